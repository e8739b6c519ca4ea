/*
 * Holds one product's name, link, image URLs and detail rows, with getters only; images, details
 * and server_maintenance start as empty objects, so a response that leaves them out still gives
 * the screens non-null values.
 */
package com.belvinor.parse;

import java.util.ArrayList;

/** One product as the detail request answers it; filled by parseEBayProductInfo. */
public class EcommerceProductInfo {
	private ServerMaintenance server_maintenance = new ServerMaintenance();
	private String productName;
	private String detailURL;
	private String[] images = new String[0];
	private ArrayList<EcommerceProductDetail> details = new ArrayList<EcommerceProductDetail>();

	public ServerMaintenance getServer_maintenance() {
		return server_maintenance;
	}

	public String getProductName() {
		return productName;
	}

	public String getDetailURL() {
		return detailURL;
	}

	public String[] getImages() {
		return images;
	}

	public ArrayList<EcommerceProductDetail> getDetails() {
		return details;
	}
}
