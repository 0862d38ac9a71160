/*
 * Builds the initial page of the CM perspective. It adds the plug-in's toolbar action set, then
 * arranges platform views and CM views in tabbed folders around the editor area, and adds Show
 * View shortcuts for the four CM views. The workbench calls createInitialLayout, which runs
 * defineActions before defineLayout. A folder placed relative to another folder must be created
 * after it, because the placement refers to that folder's id.
 */
package com.torlavex.synergy.integration.ui.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The CMSPerspective implements the <code>IPerspectiveFactory</code>
 * interface. It contains the layout of the
 * <code>IPerspectiveFactory</code>.
 * 
 *
 */

public class CMSPerspective implements IPerspectiveFactory 
{
	/**
	 * Constructor for CMSPerspective.
	 */
	public CMSPerspective()
	{
		super();
	}

	/**
	 * @see IPerspectiveFactory#createInitialLayout(IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout)
	{
		defineActions(layout);
		defineLayout(layout);
		return;
	}


	/**
	 * perspective sub-layout design
	 * 
	 * @param layout
	 */
	public void defineLayout(IPageLayout layout)
	{
		// Every folder is placed, directly or through another folder, relative to this id. The
		// ratio gives the top or left side of each split its share of the reference area; for
		// example, the explorer folder takes the left 20% of the editor area.
		String editorArea = layout.getEditorArea();
		
		// default layout
		IFolderLayout explorer = layout.createFolder("explorer", IPageLayout.LEFT, 0.2f, editorArea);
		explorer.addView("org.eclipse.jdt.ui.PackageExplorer");
		explorer.addView("org.eclipse.ui.views.ResourceNavigator");
		
		// Splits the explorer folder: the explorer keeps the top 65%, and the outline and type
		// hierarchy get the bottom 35%.
		IFolderLayout outline = layout.createFolder("outline", IPageLayout.BOTTOM, (float).65, "explorer");
		outline.addView("org.eclipse.ui.views.ContentOutline");
		outline.addView("org.eclipse.jdt.ui.TypeHierarchy");
		
		// bottom
		IFolderLayout console = layout.createFolder("console", IPageLayout.BOTTOM, (float).80, editorArea);
		// The folder created above leaves the editor area the top 80%. It holds the console, CM
		// history and problems views as tabs.
		console.addView("org.eclipse.ui.console.ConsoleView");
		console.addView("com.torlavex.synergy.integration.ui.historyview.cmshistoryview");
		console.addView("org.eclipse.ui.views.ProblemView");
		
		// right
		IFolderLayout repository = layout.createFolder("repository", IPageLayout.RIGHT, (float).75, editorArea);
		// The repository folder takes the right 25% of what remains of the editor area.
		repository.addView("com.torlavex.synergy.integration.ui.repositoryview.cmsrepositoryview");
		repository.addView("org.eclipse.ui.views.BookmarkView");
		
		// task and other tab view views
		IFolderLayout task = layout.createFolder("task", IPageLayout.BOTTOM, (float).70, "repository");
		// The task folder takes the bottom 30% of the repository folder.
		task.addView("com.torlavex.synergy.integration.ui.taskview.cmstaskview"); 
		task.addView("org.eclipse.ui.views.TaskList");
		
		// change request view
		IFolderLayout changerequest = layout.createFolder("changerequest", IPageLayout.BOTTOM, (float).55, "repository");
		// This folder is created after the task split, so it divides the repository's remaining
		// top 70% in a 55/45 ratio. That places change requests between the repository and task
		// folders.
		changerequest.addView("com.torlavex.synergy.integration.ui.changerequestview.cmschangerequestview"); 

		// create menu shortcuts for launching the following views
		layout.addShowViewShortcut("com.torlavex.synergy.integration.ui.repositoryview.cmsrepositoryview"); 
		// Shortcuts list these views in the Show View menu while this perspective is active.
		layout.addShowViewShortcut("com.torlavex.synergy.integration.ui.taskview.cmstaskview");
		layout.addShowViewShortcut("com.torlavex.synergy.integration.ui.historyview.cmshistoryview");
		layout.addShowViewShortcut("com.torlavex.synergy.integration.ui.changerequestview.cmschangerequestview"); 
		
		layout.setEditorAreaVisible(true);

		return;
	}

	/**
	 *  perspective action design
	 * 
	 * @param layout
	 */
	public void defineActions(IPageLayout layout)
	{
		layout.addActionSet("com.torlavex.synergy.integration.ui.toolbar.toolbaractionset"); 
		return;
	}

}
