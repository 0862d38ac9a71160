package com.torlavex.synergy.integration.ui.historyview;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSHistoryElement;
import com.torlavex.synergy.integration.ui.model.CMSModelHelper;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSHistoryViewOptionsData;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides the content for the history viewer.
 * This should have a single model.
 * 
 * <p>Key features: </p>
 * <ul>
 * <li> Provides elements to the history viewer, filtered by the history options</li>
 * </ul> 
 */
public class CMSHistoryContentProvider implements IStructuredContentProvider, IPropertyChangeListener
{
	CMSHistoryViewer viewer;
	CMSHistoryView view =  null;
	
	/**
	 * Constructor of the CMSHistoryContentProvider with the view
	 * @param inview The view for the this contentprovider
	 */	
	public CMSHistoryContentProvider(CMSHistoryView inview)
	{
		view = inview;
	}
	
	/*
	 * @see IContentProvider#inputChanged(Viewer, Object, Object)
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput) 
	{
	}
	
	/* (non-Javadoc)
	 * @see IContentProvider#dispose()
	 */
	public void dispose() 
	{
	}
	
	/* (non-Javadoc)
	 * Method declared on IStructuredContentProvider
	 */
	public Object[] getElements(Object parent) 
	{
		// Get the Options for this Viewer
		CMSHistoryViewOptionsData data = UIPlugin.getHistoryOptions();
		CMSViewModel mdl = (CMSViewModel) parent;
		// A null input gives null rather than an empty array.
		if( mdl == null )
			return null;
		ArrayList<CMSViewModel> list = mdl.getChildrenList();
		ArrayList<CMSViewModel> childrenlist = new ArrayList <CMSViewModel>();
		if(list != null)
		{
			if(list.size() > 0)
			{
			// Just get Parallel computed
			if( UIPlugin.getParallelMode() || data.FILTERPARALLELONLY )
			{
				// Find the version matching the workspace resource
				
				CMSViewModel currentVersion = getCurrentVersion(list);
				// When no version matches the workspace resource, all elements are returned and
				// the working-state and date filters are skipped.
				if( currentVersion == null)
					return mdl.getElements();
				try
				{
					CMSModelHelper helper = new CMSModelHelper();
					// Parallel computation must run before the parallel-only filter further down,
					// which reads isParallel from these elements.
					helper.computeParallel(currentVersion, list);
				}
				catch(CmsException e)
				{
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					return mdl.getElements();
				}
			}
			// Filter all criteria turned on
			if( data.FILTERALL )
			{
				// FILTERALL takes precedence over the working-state and date filters.
				// Parallel-only filtering applies only when none of the three is set.
				return mdl.getElements();
			}
			else if( data.FILTERWORKINGONLY )
			{
				int sz = list.size();
				CMSViewModel mdln;
				CMSHistoryElement el;
				for(int k = 0;k < sz;k++) 
				{
					mdln = list.get(k);
					el = (CMSHistoryElement) mdln.getNodeElement();
					if( el.isWorkingState(el.getStatus()))
					{
						childrenlist.add(mdln);
					}
				}
				return childrenlist.toArray();
			}
			else if( data.FILTERDATE )
			{
				String dateFromText = data.DATEFROM;
								
				String dateToText = data.DATETO;
								
				// The default pattern and locale of SimpleDateFormat are used, so both the option
				// dates and the element creation dates must be in that format.
				SimpleDateFormat fmt = new SimpleDateFormat();
				Date fromdate = null;
				Date todate = null;
				if( dateFromText.length() > 0 )
				{
					try{
						fromdate = fmt.parse(dateFromText);
					}
					catch(ParseException pe)
					{
						// A bound that cannot be parsed is treated as absent, which leaves the
						// range open on that side.
						UIPlugin.reportMessage("Invalid format for Created On field ", Message.WARNING);
						fromdate = null;
					}
				}
				if( dateToText.length() > 0 )
				{
					try{
						todate = fmt.parse(dateToText);
					}
					catch(ParseException pe)
					{
						UIPlugin.reportMessage("Invalid format for Created On field ", Message.WARNING);
						todate = null;
					}
				}
				
				int sz = list.size();
				CMSViewModel mdln;
				CMSHistoryElement el;
				for(int k = 0;k < sz;k++) 
				{
					mdln = list.get(k);
					el = (CMSHistoryElement) mdln.getNodeElement();
					java.util.Date eldate  = null;
					if( el.getDateCreated().length() > 0 )
					{
						try{
							eldate =fmt.parse(el.getDateCreated());
						}
						catch(ParseException pe)
						{
							UIPlugin.reportMessage(pe.toString(), Message.WARNING);
							eldate = null;
						}
					}
					// Elements with no creation date, or one that cannot be parsed, are always
					// kept.
					if( eldate == null )
					{
						childrenlist.add(mdln);
						continue;
					}
					// Both bounds are inclusive. An element outside a fully set range matches none
					// of the branches and is dropped.
					if( (fromdate != null && todate !=null) 
							&& ( fromdate.compareTo(eldate) <= 0 && todate.compareTo(eldate) >=0))
					{
						childrenlist.add(mdln);
					}
					else if((fromdate == null && todate==null) )
					{
						childrenlist.add(mdln);
					}
					else if( (fromdate == null) && (eldate.compareTo(todate) <= 0))
					{
						childrenlist.add(mdln);
					}
					else if( (todate == null) && (eldate.compareTo(fromdate) >= 0))
					{
						childrenlist.add(mdln);
					}
				}
				return childrenlist.toArray();
				
			}
			// Without a view every element is returned, including when parallel-only filtering is
			// on.
			if(view == null )
			{
				return mdl.getElements();
			}
			// With parallel-only filtering keep just the parallel versions
			if( data.FILTERPARALLELONLY )
			{
				ArrayList<CMSViewModel> plist = new ArrayList<CMSViewModel>();
				CMSViewModel mymdl;
				for(int k=0;k<list.size();k++)
				{
					mymdl = list.get(k);
					CMSHistoryElement myel = (CMSHistoryElement) mymdl.getNodeElement();
					if( myel.isParallel() )
						plist.add(mymdl);
				}
				return plist.toArray();
			}
			else
			{
				return mdl.getElements();
			}
		}
		}
		// If there is no children let us return an empty refernce
		
		return new ArrayList<Object>(0).toArray();
	}
	
	/**
	 * Get the current version of the model
	 * @param mylist 	List of CMSViewModel for which the computation should be done
	 * @return CMSViewModel 	the element whose four-part name matches the workspace resource, or null
	 */
	private CMSViewModel getCurrentVersion( ArrayList mylist)
	{
		// Find the element whose four-part name matches the workspace resource
		CMSViewModel mymdl = null;
		// The result is the first element whose four-part name equals the workspace resource's
		// name, or null if none does.
		for( int k=0;k<mylist.size();k++)
		{
			mymdl =(CMSViewModel) mylist.get(k);
			CMSHistoryElement el = (CMSHistoryElement)mymdl.getNodeElement();
			IResource res = el.getResource();
			String connectionName = el.getConnectionName();
			String delimiter = "";
			String str1 = "";
			try
			{
				// A delimiter failure aborts the whole search, whereas a four-part-name failure
				// below skips only that element.
				delimiter = CorePlugin.getDelimiter(connectionName);
			}
			catch(CmsException e){
				UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage(e.toString(), Message.ERROR);
				return null;
			}
			catch(BlankPasswordException e)
			{
				UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage(e.toString(), Message.ERROR);
				return null;
			}
			try
			{
				str1 = el.getFourPartName();
			}
			catch(CmsException e){
				UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage(e.toString(), Message.ERROR);
				continue;
			}
			catch(BlankPasswordException e)
			{
				UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage(e.toString(), Message.ERROR);
				continue;
			}
			CMSResource cmsresource = null;
			String str2 = "";
			try
			{
				cmsresource = TeamPlugin.getResourceDetails(res);
				// For example, name "a.c", version "2", type "t" and instance "1" with delimiter
				// "-" give "a.c-2:t:1".
				str2 = cmsresource.name + delimiter + cmsresource.version + ":" + cmsresource.type + ":" + cmsresource.instance;
			}
			catch(CmsException e)
			{
				UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage(e.toString(), Message.ERROR);
				return null;
			}
			if( str1.compareTo(str2) == 0)
				return mymdl;
			// The variable is reset so that a loop ending without a match returns null.
			mymdl = null;
		}
		return mymdl;
	}
	
	/**
	 * Fired when any property change occur, refreshes the Viewer
	 * 
	 * @param evt PropertyChangeEvent
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		viewer.refresh();
	}
	
}
