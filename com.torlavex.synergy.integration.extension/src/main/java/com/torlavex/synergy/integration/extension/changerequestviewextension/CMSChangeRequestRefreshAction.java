/*
 * Refreshes the selected items of the change request tree by passing each TreeItem to the view's
 * refreshElement, in selection order. isEnabled requires a view with a model and a non-empty
 * selection whose items all carry a model that is not DUMMY. run repeats the view, model and
 * viewer checks and returns quietly when any of them is missing.
 */
package com.torlavex.synergy.integration.extension.changerequestviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestViewer;
import com.torlavex.synergy.integration.ui.changerequestview.ICMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.TreeItem;

public class CMSChangeRequestRefreshAction implements ICMSChangeRequestAction 
{
	/**
	 * Refreshes each selected element.
	 */
	public void run(CMSChangeRequestAction action)
	{
		
		int j;
        CMSChangeRequestView myview = action.getChangeRequestView();
        if (myview == null) return;

        CMSViewModel model = myview.getModel();
        if (model == null) return;

        CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
        if (viewer == null) return;

        TreeItem[] sellist = viewer.getTree().getSelection();
		
        // An empty selection leaves the loop unrun, so nothing is refreshed.
        for (j = 0; j < sellist.length; j++)
        {
            myview.refreshElement(sellist[j]);
        }
		return;
	}

	public boolean isEnabled(CMSChangeRequestAction action) 
	{
		int n;

        CMSChangeRequestView myview = action.getChangeRequestView();
        if (myview == null) return false;

        CMSViewModel model = myview.getModel();
        if (model == null) return false;

        CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
			
        TreeItem[] sellist = viewer.getTree().getSelection();
		if (sellist.length <= 0) return false;
		
		// Models are gathered first and then checked; one null or DUMMY item disables the action
		// for the whole selection.
		CMSViewModel [] mdlArray = new CMSViewModel[sellist.length];
		for (n = 0; n < sellist.length; n++)
			mdlArray[n] = (CMSViewModel)sellist[n].getData();
		
		for (int nm2 = 0; nm2 < mdlArray.length; nm2++) 
		{			
			CMSViewModel mdl = mdlArray[nm2];
			if (mdl == null) return false;
			
			if (mdl.getType() == ICMSElement.DUMMY) return false;
		}
		
		return true;
	}
	
	/**
	 * An empty image name means no icon and returns null.
	 */
	public ImageDescriptor getImageDescriptor(String image) 
	{
        if (image.length() > 0)
            return ExtensionPlugin.getDefault().getImageDescriptor(image);
        else
            return null;
	}

    /**
     * The label and tooltip pass the given text through unchanged.
     */
    public String getLabel(String text) 
    {
        return text;
    }

	public String getToolTips(String text)
    {
        return text;
	}
}
