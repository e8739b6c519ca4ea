/*
 * Shows one item or place taken from GlobalVariables' selected SubMenu. onCreate either shows it
 * at once or, for a scanned item, first fetches it through SubMenuActivity's MenusReplyHandler and
 * getMenusURL. In that case the reply's first SubMenu replaces both mSubMenu and the global
 * selection before showMenuItem fills the view. showMenuItem binds the texts, loads the image and
 * wires the Add to bag and map buttons. Those handlers read mSubMenu when tapped, so they act on
 * the item shown last.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.MenuInfo;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.ProductItem;
import com.belvinor.parse.SubMenu;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.MenuOrderCache;

/**
 * The detail of the selected menu item or directory place (GlobalVariables' selected SubMenu):
 * title, price, address, description and image. With a cart, "Add to bag" puts the item into the
 * cached shopping bag; a place with a location opens on the map. A scanned item holds only its id,
 * so its detail is fetched first.
 */
@SuppressLint("HandlerLeak")
public class MenuDetailActivity extends BaseActivity {

	private final String LOGID = MenuDetailActivity.class.getSimpleName();

	private SubMenu mSubMenu;
	private View loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRootActivity = false;
		addActivityLayout("activity_menu_detail");
		loadingView = findViewById(ALCUtils.getResourceId("id", "loading_view"));

		mSubMenu = GlobalVariables.getInstance().getSelectedSubMenu();
		// A scanned SubMenu is shown only after the reply arrives, so showMenuItem must not run on
		// it before then.
		if (mSubMenu.isFromQRSCan()) {
			requestToGetMenuItem();
		} else {
			showMenuItem();
		}
	}

	/**
	 * Asks for the scanned item by its id.
	 */
	private void requestToGetMenuItem() {
		loadingView.setVisibility(View.VISIBLE);
		// The handler hides loadingView and reports failures itself; only a reply that parses
		// reaches onMenuInfo.
		getHttpConnection().setHandler(new SubMenuActivity.MenusReplyHandler(this, loadingView) {
			@Override
			void onMenuInfo(MenuInfo menuInfo) {
				// Only the first SubMenu in the reply is used and other MultiTierMenu kinds are
				// skipped. The cart flag moves from the menu level onto the item because the Add
				// to bag button reads it from the item.
				for (MultiTierMenu multiTierMenu : menuInfo.getMultiTierMenuList()) {
					if (multiTierMenu instanceof SubMenu) {
						mSubMenu = (SubMenu) multiTierMenu;
						mSubMenu.setUsingCart(menuInfo.isUsingCart());
						GlobalVariables.getInstance().setSelectedSubMenu(mSubMenu);
						showMenuItem();
						return;
					}
				}
				ALCUtils.debugLog(LOGID, "Scanned Item Not Found");
				showToastMessage("Item not found");
			}
		});
		// cid=0 with mid asks for the one item by its id, e.g. menu id 57 appends cid=0&mid=57
		// after the restaurant and type parameters.
		getHttpConnection().get(SubMenuActivity.getMenusURL(getIntent(), "cid=0&mid=" + mSubMenu.getMenuID()));
	}

	private void showMenuItem() {
		setHeaderTitle(mSubMenu.getTitle());
		setText("menu_detail_title", mSubMenu.getTitle(), ALCSettings.TITLE_FONT_COLOR);
		// A special price is shown with the normal price beside it.
		String price = mSubMenu.getPrice();
		// Example: special 8.50 with price 10.00 shows as "8.50 (was 10.00)"; with no special
		// price the normal price stands alone.
		if (ALCUtils.isNotEmpty(mSubMenu.getSpecialPrice())) {
			price = String.format("%s (was %s)", mSubMenu.getSpecialPrice(), mSubMenu.getPrice());
		}
		setText("menu_detail_price", price, ALCSettings.TITLE_FONT_COLOR);
		setText("menu_detail_address", mSubMenu.getAddress(), ALCSettings.DESCRIPTION_FONT_COLOR);
		setText("menu_detail_description", mSubMenu.getDescription(), ALCSettings.DESCRIPTION_FONT_COLOR);

		ImageView image = (ImageView) findViewById(ALCUtils.getResourceId("id", "menu_detail_image"));
		if (ALCUtils.isNotEmpty(mSubMenu.getOriginalImageURL())) {
			// The cache name joins menu id and image date, e.g. id 57 with date 3 gives
			// menuo57_3.png, so a new image date gives a new cache file. The same name goes into
			// the view's tag; with no image URL the view keeps its layout visibility.
			String cacheName = String.format("menuo%s_%s.png", mSubMenu.getMenuID(), mSubMenu.getImageDate());
			image.setVisibility(View.VISIBLE);
			image.setTag(cacheName);
			ImageLoader.getInstance().DisplayImage(mSubMenu.getOriginalImageURL(), this, image, cacheName,
					new SimpleImageLoadingListener());
		}

		Button addToBag = (Button) findViewById(ALCUtils.getResourceId("id", "btn_add_to_bag"));
		// Hidden with GONE when the menu uses no cart; the listener is set either way.
		addToBag.setVisibility(mSubMenu.isUsingCart() ? View.VISIBLE : View.GONE);
		addToBag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToShoppingBag();
			}
		});

		// NaN marks a missing coordinate, so both must be real numbers before the map button
		// appears in the header's second right slot.
		if (!Double.isNaN(mSubMenu.getLatitude()) && !Double.isNaN(mSubMenu.getLongitude())) {
			ImageButton mapButton = getHeaderRightBtn2(40, 37);
			mapButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_map_switch"));
			mapButton.setVisibility(View.VISIBLE);
			mapButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startBasicMapActivity();
				}
			});
		}
	}

	private void setText(String id, String text, int color) {
		TextView view = (TextView) findViewById(ALCUtils.getResourceId("id", id));
		view.setText(text);
		view.setTextColor(color);
		// Empty text hides the view with GONE, so blank fields take no space.
		view.setVisibility(ALCUtils.isNotEmpty(text) ? View.VISIBLE : View.GONE);
	}

	/**
	 * One more of the item in the cached bag, at its special price when it has one.
	 */
	private void addToShoppingBag() {
		ProductItem bagItem = new ProductItem();
		// Only id and name are set on the new ProductItem; the SubMenu is passed along so
		// MenuOrderCache has the rest of the item.
		bagItem.setProductId(mSubMenu.getMenuID());
		bagItem.setProductName(mSubMenu.getTitle());
		new MenuOrderCache().addToShoppingBag(bagItem, mSubMenu);
		showToastMessage(String.format("%s added to your bag", mSubMenu.getTitle()));
	}

	private void startBasicMapActivity() {
		Intent mapIntent = new Intent(this, BasicMapActivity.class);
		// tab_type is the one SubMenuActivity put in this screen's intent; the coordinates go in
		// as doubles.
		mapIntent.putExtra("type", getIntent().getStringExtra("tab_type"));
		mapIntent.putExtra("title", mSubMenu.getTitle());
		mapIntent.putExtra("address", mSubMenu.getAddress());
		mapIntent.putExtra("latitude", mSubMenu.getLatitude());
		mapIntent.putExtra("longitude", mSubMenu.getLongitude());
		startActivity(mapIntent);
	}

	@Override
	public void onBackPressed() {
		// A pushed screen: back returns to the list.
		finish();
	}
}
