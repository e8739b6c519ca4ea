/*
 * A tree node of refine options; getRootCategory searches it depth first to find the parent of a
 * chosen option id.
 */
package com.belvinor.parse;

import java.io.Serializable;
import java.util.ArrayList;

/** An option of a refine category; it may hold options of its own (a category tree). */
public class EcommerceSubCategory implements Serializable {
	private String id;
	private String caption;
	private ArrayList<EcommerceSubCategory> options = new ArrayList<EcommerceSubCategory>();

	public String getId() {
		return id;
	}

	public String getCaption() {
		return caption;
	}

	public ArrayList<EcommerceSubCategory> getOptions() {
		return options;
	}

	/**
	 * The sub-category whose options hold the id: this one when a direct option has it, else the
	 * first match further down, else null.
	 */
	public EcommerceSubCategory getRootCategory(String id) {
		// For the tree A{B{C}}, A.getRootCategory("C") sees B is not "C", recurses into B, where C
		// matches, and returns B; A.getRootCategory("B") returns A, and an unknown id returns
		// null.
		for (EcommerceSubCategory subCat : options) {
			if (subCat.getId().equals(id)) {
				return this;
			}
			EcommerceSubCategory rootCategory = subCat.getRootCategory(id);
			if (rootCategory != null) {
				return rootCategory;
			}
		}
		return null;
	}
}
