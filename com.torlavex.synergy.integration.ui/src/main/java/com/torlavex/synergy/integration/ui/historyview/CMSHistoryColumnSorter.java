package com.torlavex.synergy.integration.ui.historyview;

import java.util.Comparator;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Table sorter for sorting any of the attribute.
 * 
 * 
 * <p>Key features: </p>
 * <ul>
 * <li> Sorts the table w.r.t. available attributes</li>
 * </ul> 
 */
 
public class CMSHistoryColumnSorter extends ViewerSorter
{
	private String sortingColumn = "";
	/**
	 * "1" means descending order; any other value sorts ascending.
	 */
	private String order= "0";
	
	
	/**
	 * Constructor of the CMSHistoryColumnSorter with the specified column name and sorting order, 
	 * Assigns the colName to the sortingColumn and inorder to order
	 * @param colName Name of the column
	 * @param inorder 0|1 to indicate sorting order
	 */	
	public CMSHistoryColumnSorter(String colName, String inorder )
	{
		order = inorder;
		sortingColumn = colName;
	}
	
	/**
	 * Sets the column name according to which the sorting should happen
	 * @param colName Name of the attribute
	 */
	public void setSortingColumn(String colName)
	{
		sortingColumn = colName;
	}
	
	/**
	 * Returns the column name according to which the sorting should happen
	 * @return String returns the attribute name
	 */
	public String getSortingColumn()
	{
		return sortingColumn;
	}
	
	/**
	 * Compare the objects for sorting according to the specified column name
	 * @param viewer selects the viewer for which the action should apply
	 * @param o1 viewer element
	 * @param o2 viewer element
	 * @return int 0 element are equals, >0 element o1 is igreater than o2, <0 element o1 is less than o2
	 */
	public int compare(Viewer viewer, Object o1, Object o2)
	{
		CMSViewModel el1 = null;
		CMSViewModel el2= null;
		
		
		if( o1 instanceof CMSViewModel)
		{
			el1 = (CMSViewModel) o1;
		}
		if( o2 instanceof CMSViewModel)
		{
			el2 = (CMSViewModel) o2;
		}
		// The operands are swapped to reverse the order. This happens before the null check, so
		// non-model elements still compare as equal in either direction.
		if(order.compareTo("1") == 0)
		{
			CMSViewModel temp = el1;
			el1 = el2;
			el2 = temp;
		}
				
		// Elements that are not CMSViewModel compare as equal to everything.
		if(el1 == null || el2== null)
			return 0;
		// Column names must match the headers exactly. An unknown column makes all rows compare as
		// equal.
		if(sortingColumn.compareTo("Version") == 0)
		{
			// Version and Release use a numeric-prefix comparison, so "10" sorts after "9" instead
			// of before it as plain text would.
			return getAlphaNumericCompareResult(el1.getVersion(),el2.getVersion());
		}
		else if(sortingColumn.compareTo("Status") == 0)
		{
			return getCompareResult(el1.getStatus(),el2.getStatus());
		
		}
		else if(sortingColumn.compareTo("Owner") == 0)
		{
			return getCompareResult(el1.getOwner(),el2.getOwner());
		}
		else if(sortingColumn.compareTo("Task") == 0)
		{
			return getCompareResult(el1.getAssociatedTasks(),el2.getAssociatedTasks());
		}
		else if(sortingColumn.compareTo("Release") == 0)
		{
			return getAlphaNumericCompareResult(el1.getRelease(),el2.getRelease());
		}
		else if(sortingColumn.compareTo("Created On") == 0)
		{
			return getCompareResult(el1.getCreatedDate(),el2.getCreatedDate());
		}
		else if(sortingColumn.compareTo("Instance") == 0)
		{
			return getCompareResult(el1.getInstance(),el2.getInstance());
		}
		else if(sortingColumn.compareTo("Comment") == 0)
		{
			return getCompareResult(el1.getComment(),el2.getComment());
		}
		else if(sortingColumn.compareTo("Type") == 0)
		{
			return getCompareResult(el1.getTypeString(),el2.getTypeString());
		}
		return 0;
	}
	
	/**
	 * Delegates the method call to the comparator returned by
	 * ViewerSorter.getComparator for doing a comparision.
	 * @param obj1 Object 1 to be sorted
	 * @param obj2 Object 2 to be sorted
	 * @return int as specified by Comparator.compare
	 */
	int getCompareResult(Object obj1, Object obj2)
	{
		return ((Comparator) getComparator()).compare(obj1, obj2);
	}
	
	/**
	 * Gets the result of comparing str1 and str2. 
	 * First compare if the first parts are numeric and sorting results as numbers. 
	 * If the substrings are not numeric, sorts as a string
	 * @param str1 String 1 to be sorted
	 * @param str2 String 2 to be sorted
	 * @return int as specified byComparator.compare
	 */
	int getAlphaNumericCompareResult(String str1, String str2 )
	{
		try
		{
			// Both strings must start with a digit. Otherwise the NumberFormatException falls
			// through to a plain string comparison.
			Integer.parseInt(str1.substring(0,1));
			Float f1 = getFirstNumericValue(str1);
			Integer.parseInt(str2.substring(0,1));
			Float f2 = getFirstNumericValue(str2);
			// Equal numeric prefixes fall back to the full string. For example, "2.1" and "2.10"
			// both have the prefix 2, so the text decides.
			if( f1.compareTo(f2) !=0)
			{
				return f1.compareTo(f2);
			}
		}
		catch(NumberFormatException e)
		{
			
		}
		catch(StringIndexOutOfBoundsException e)
		{
		}
			return getComparator().compare(str1, str2);
	}
	
	int getDateCompareResult(String str1, String str2)
	{
		return 0;
	}
	
	/**
	 * Get the first numeric number in a string looks for continuous digits
	 * @param input the input string
	 * @return float Result of the first int string
	 */
	private float getFirstNumericValue(String input)
	{
		String num = "";
		String temp;
		// Digits are collected up to the first non-digit, so "12a3" gives 12 and a sign is never
		// included. A prefix too long for an int throws NumberFormatException, which the caller
		// handles with a string comparison.
		for(int i = 0; i <input.length(); i++)
		{
			temp = String.valueOf(input.charAt(i));
			try
			{
				Integer.parseInt(temp);
			}
			catch(NumberFormatException e)
			{
				break;
			}
			num += temp;
		}
		return Integer.parseInt(num);
	}
}
