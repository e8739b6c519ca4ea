/*
 * A mutable bean made field by field; it is Serializable but declares no serialVersionUID, so
 * changing its fields changes the computed one and earlier serialized forms no longer read.
 */
package com.belvinor.parse;

import java.io.Serializable;

/** One selected refine value: an option id, or a price bound ("MinPrice"/"MaxPrice"), or "true". */
public class ECommerceRefineValue implements Serializable {
	private String id;
	private String caption;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
