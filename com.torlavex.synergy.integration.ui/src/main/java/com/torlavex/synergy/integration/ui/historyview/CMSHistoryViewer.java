package com.torlavex.synergy.integration.ui.historyview;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * Extends the functionality of the Table Viwer by storing the parent
 * view reference in order to be accessed via extension plugins 
 * through the ICMSHistoryAction
 */
public class CMSHistoryViewer extends TableViewer
{
	/**
	 * Owning view; extension actions reach it through getView(), so every constructor must set it.
	 */
	CMSHistoryView view;
	
	public CMSHistoryViewer(Composite parent, CMSHistoryView inview)
	{
		super(parent);
		view = inview;
	}

	public CMSHistoryViewer(Composite parent, int style, CMSHistoryView inview)
	{
		super(parent, style);
		view = inview;
	}

	public CMSHistoryViewer(Table table, CMSHistoryView inview)
	{
		super(table);
		view = inview;
	}
	public CMSHistoryView getView()
	{
		return view;
	}
	/**
	 * Method setSorter.
	 * @param colName
	 * @param order
	 * This method enables the column sorting based on the column name
	 * in the desired ascending or descending order
	 */
	public void setSorter(String colName, String order)
	{
		// Replacing the sorter makes the viewer re-sort its current rows by the new column and
		// order.
		CMSHistoryColumnSorter sorter = new CMSHistoryColumnSorter(colName, order);
		this.setSorter(sorter);
	}
}
