/*
 * A node of a product's detail tree with getters only, so deserialization sets its fields;
 * subItems starts empty rather than null, so a row with no children can be looped over without a
 * null check.
 */
package com.belvinor.parse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of a product's details: type "header", "text", "longtext", "html" (value is HTML) or
 * "extension" (subItems open as a further level).
 */
public class EcommerceProductDetail implements Serializable {
	private String type;
	private String label;
	private String value;
	private ArrayList<EcommerceProductDetail> subItems = new ArrayList<EcommerceProductDetail>();

	public String getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public ArrayList<EcommerceProductDetail> getSubItems() {
		return subItems;
	}
}
