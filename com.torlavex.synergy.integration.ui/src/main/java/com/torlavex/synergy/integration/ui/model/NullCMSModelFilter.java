/*
 * Filter that hides nothing: it hands back all of the model's children as an array.
 */
package com.torlavex.synergy.integration.ui.model;

public class NullCMSModelFilter implements ICMSModelFilter {
	/**
	 * Default name until setFilterName replaces it.
	 */
	private String name = NullCMSModelFilter.class.getSimpleName();
	
	public Object[] getChildren(CMSViewModel model) {
		return model.getChildrenList().toArray();
	}

	public String getFilterName() {
		return name;
	}

	public void setFilterName(String newName) {
		name = newName;
	}
}
