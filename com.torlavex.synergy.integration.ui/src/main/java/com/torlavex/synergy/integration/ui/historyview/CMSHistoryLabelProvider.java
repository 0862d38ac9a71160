package com.torlavex.synergy.integration.ui.historyview;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.ui.model.CMSHistoryElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Provides the label for the history viewer.
 * This should provide the attribute of a single ViewModel.
 * 
 * <p>Key features: </p>
 * <ul>
 * <li> Provides label for each attribute for the history viewer</li>
 * </ul> 
 */
public class CMSHistoryLabelProvider extends LabelProvider implements ITableLabelProvider
{
	public CMSHistoryView view = null;
	
	/**
	 * Constructor of the CMSHistoryLabelProvider with the specified view
	 * @param v The view using this labelprovider
	 */	
	public CMSHistoryLabelProvider(CMSHistoryView v)
	{
		view = v;
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object obj, int index)
	{
		// A null element or negative column index yields an empty label.
		if( obj == null || index < 0 )
			return "";
		if( obj instanceof CMSViewModel)
		{
			CMSViewModel el = (CMSViewModel) obj;
			if( el == null)
				return "";
			ICMSElement e = el.getNodeElement();
			if( e== null ) 
				return "";
			// Text is produced only for history elements when a view is present; anything else
			// shows an empty string.
			if( e instanceof CMSHistoryElement && view != null)
			{
				ArrayList lst = view.getColumnHeaders();
				// Columns beyond the current headers ask the element for its label with an empty
				// column name.
				if( index >= lst.size() )
					return ((CMSHistoryElement)e).getLabel("");
				return ((CMSHistoryElement)e).getLabel(lst.get(index).toString());
			}
		}
		return "";
	}
		
	/* (non-Javadoc)
	 * org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object obj, int index) 
	{
		if( obj instanceof CMSViewModel)
		{
			CMSViewModel el = (CMSViewModel) obj;
			if( el == null )
				return null;
			// Only the first column shows an image.
			if( index == 0 )
				return el.getImage();
		}
		return null;
	}
}
