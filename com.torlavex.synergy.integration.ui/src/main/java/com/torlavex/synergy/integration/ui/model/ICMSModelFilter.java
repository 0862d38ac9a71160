package com.torlavex.synergy.integration.ui.model;

/**
 * This interface defines the filtering of the model data.
 * 
 *
 */
public interface ICMSModelFilter {
	/**
	 * Returns the name of the filter.
	 * 
	 * @return collection filter name
	 */
	public String getFilterName();
	
	/**
	 * Sets the name of the filter
	 * 
	 * @param name - collection filter name
	 */
	public void setFilterName(String name);
	
	/**
	 * Returns the filtered children of this object in this context.
	 * 
	 * @param object
	 * @return filtered children
	 */
	public Object[] getChildren(CMSViewModel object);
}
