package com.torlavex.synergy.integration.extension.taskviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSTask;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.model.ICMSModelFilter;

import java.util.ArrayList;

/**
 * This will manage the filter
 */
public class CMSTaskFilter implements
		ICMSModelFilter
{
    private String name="";

	/**
	 * Default Constructor
	 */
	public CMSTaskFilter()
	{
	}

	/**
	 * Only a type 260 node that has a parent is filtered. In default task mode it shows at most
	 * the first default task (type 230) found under its type 300 children, or nothing if there is
	 * none; a query not yet expanded has its tasks fetched first, as an expand does. Otherwise, and
	 * for every other node, all children are returned.
	 */
	public Object[] getChildren(com.torlavex.synergy.integration.ui.model.CMSViewModel model)
	{
		if (model.parent!=null && model.getType() == ICMSElement.CONNECTION)
		{
			ArrayList<CMSViewModel> list = new ArrayList<CMSViewModel>();
			// in default task mode only the default task is shown
			if (UIPlugin.getDefTaskMode())
			{
				ArrayList chdlist = model.getChildrenList();

				for (int l = 0; l < chdlist.size(); l++)
				{
					CMSViewModel mdl = (CMSViewModel)chdlist.get(l);

					if (mdl!=null && mdl.getType() == ICMSElement.TASKQUERY)
					{
			 			ArrayList qChdlst = mdl.getChildrenList();
						// a query never expanded holds only its placeholder (460)
						if (qChdlst.size() == 1 && ((CMSViewModel)qChdlst.get(0)).getType() == ICMSElement.DUMMY)
							qChdlst = UIPlugin.getTaskViewInstance().getViewer().expandQuery(mdl).getChildrenList();
						for (int i=0; i<qChdlst.size(); i++)
						{
                   			CMSViewModel tmdl  = (CMSViewModel)qChdlst.get(i);

				 			if (tmdl!=null && tmdl.getType()==ICMSElement.TASK)
						 	{
						 		CMSTask task = (CMSTask)tmdl.getNodeElement();
						 		if (task!=null)
									if (task.getDefault())
								 	{
										list.add(tmdl);
										return list.toArray();
							  		}
                        	}
                    	}
					}
				}
				return list.toArray();
			}
			else
				return model.getChildrenList().toArray();
		}
		else
			return model.getChildrenList().toArray();
	}

    public String getFilterName()
    {
        return name;
    }

    public void setFilterName(String filterName)
    {
        name = filterName;        
    }
}
