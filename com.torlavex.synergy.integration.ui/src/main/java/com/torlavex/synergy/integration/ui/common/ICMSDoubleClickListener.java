/*
 * Sets the callback contract for double-clicks in the task, history, repository and change-request
 * views. Each view calls the overload for its own type and passes the clicked model, and a
 * listener carries a name that can be read and set.
 */
package com.torlavex.synergy.integration.ui.common;

import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;

public interface ICMSDoubleClickListener {

	public void performDoubleClick(CMSViewModel model, CMSTaskView taskView);

	public void performDoubleClick(CMSViewModel model, CMSHistoryView historyView);

	public void performDoubleClick(CMSViewModel model, CMSRepositoryView repositoryView);

	public void performDoubleClick(CMSViewModel model, CMSChangeRequestView changeRequestView);

	public String getName();

	public void setName(String name);

}
