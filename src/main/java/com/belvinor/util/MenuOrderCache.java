/*
 * Stores one shopping bag as JSON under a fixed file name and copies its item count into the
 * CART_COUNT preference. No bag is held in memory: every change reads the file back, edits that
 * fresh copy and writes the whole bag again. clearShoppingBagIfOneDayOld, when called, deletes the
 * file once it is more than a day old.
 */
package com.belvinor.util;

import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.ProductItem;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.parse.SubMenu;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the menu order's shopping bag in the app's files between screens and launches. A bag left
 * untouched for a day is thrown away. The number of items goes to the "CART_COUNT" preference,
 * which the menu's cart badge shows.
 */
public class MenuOrderCache {
	private static final String LOGID = MenuOrderCache.class.getSimpleName();
	private static final String SHOPPING_BAG_JSON = "shopping_bag.json";
	private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

	/**
	 * Properties the ShoppingBag class does not declare are skipped, so such JSON still loads
	 * instead of falling back to an empty bag.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public void saveShoppingBagToCache(ShoppingBag shoppingBag) {
		try {
			FileLoader.cacheJSONResponseAsFile(objectMapper.writeValueAsString(shoppingBag), SHOPPING_BAG_JSON);
			ALCUtils.setIntPreference("CART_COUNT", shoppingBag.getItems().size());
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}

	/** The cached bag, or a new empty one when none is cached. */
	public ShoppingBag getShoppingBagFromCache() {
		String json = FileLoader.getCacheJSONResponseFileAsString(SHOPPING_BAG_JSON);
		if (json != null) {
			try {
				return objectMapper.readValue(json, ShoppingBag.class);
			} catch (IOException e) {
				ALCUtils.debugLog(LOGID, "Can't read the cached bag: " + e);
			}
		}
		return new ShoppingBag();
	}

	/**
	 * Puts one more of the menu item into the cached bag, at its special price when it has one.
	 */
	public void addToShoppingBag(ProductItem newItem, SubMenu subMenu) {
		ShoppingBag shoppingBag = getShoppingBagFromCache();
		ProductItem bagItem = null;
		for (ProductItem item : shoppingBag.getItems()) {
			if (item.getProductId().equals(newItem.getProductId())) {
				bagItem = item;
				break;
			}
		}
		if (bagItem != null) {
			bagItem.setQuantity(bagItem.getQuantity() + 1);
		} else {
			// The menu price is read only for an item new to the bag. A non-empty special price
			// wins, an empty price becomes 0, and a non-numeric one makes parseDouble throw before
			// anything is saved.
			String price = ALCUtils.isNotEmpty(subMenu.getSpecialPrice()) ? subMenu.getSpecialPrice() : subMenu.getPrice();
			newItem.setPrice(ALCUtils.isNotEmpty(price) ? Double.parseDouble(price) : 0);
			shoppingBag.getItems().add(newItem);
		}
		// The total is recomputed over the whole bag. For example, 2.5 times 2 plus 4.0 times 1
		// gives 9.0.
		double totalPrice = 0;
		for (ProductItem item : shoppingBag.getItems()) {
			totalPrice += item.getPrice() * item.getQuantity();
		}
		shoppingBag.setTotalPrice(totalPrice);
		saveShoppingBagToCache(shoppingBag);
	}

	public void clearShoppingBagIfOneDayOld() {
		File bagFile = new File(FileCache.getFilePath(SHOPPING_BAG_JSON));
		// The file must be strictly older than ONE_DAY, 86,400,000 ms.
		if (bagFile.exists() && System.currentTimeMillis() - bagFile.lastModified() > ONE_DAY) {
			bagFile.delete();
			ALCUtils.setIntPreference("CART_COUNT", -1);
		}
	}
}
