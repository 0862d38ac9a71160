package com.torlavex.synergy.integration.ui.refactor;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.team.IMoveDeleteHook;
import org.eclipse.core.resources.team.IResourceTree;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;

/**
 * CMSMoveDeleteHook provides a means for implementing various operations. <br>
 */
public class CMSMoveDeleteHook implements IMoveDeleteHook {
	/**
	 * Result of UIPlugin.forceDefTask, written from inside the display-thread Runnables. 0 means
	 * no default task has been obtained yet, and the loop keeps asking. -1 means forceDefTask
	 * threw and the caller must stop. Any other value ends the loop and lets the operation go
	 * ahead.
	 */
	int _forcetask=0;
	/**
	 * Connection of the resource being processed. The parent lookups and the resource lookup each
	 * overwrite it, so its value at the repository call is the one written last by the method. The
	 * file and folder methods set it from the resource's own record just before acting.
	 */
	String connectionName="";
	/**
	 * Synergy session handle from UIPlugin.getCCMObject, replaced before each repository call. The
	 * private helpers assign it inside syncExec and test it for null afterwards to detect that the
	 * lookup failed.
	 */
	CMApi api=null;
	/**
	 * Set to true whenever a file, folder or project move is refused because the workbench is in
	 * offline mode.
	 */
	boolean cancelled=false;

	/**
	 * Deletes a controlled folder from Synergy with unuse and then removes it from the workspace
	 * tree. Uncontrolled, ignored and linked folders are handed back to the platform by returning
	 * false. Repository failures are reported to the tree through tree.failed, so the folder stays
	 * in the workspace.
	 */
	public boolean deleteFolder(IResourceTree tree, IFolder folder,
			int updateFlags, IProgressMonitor monitor) {
		// Offline mode never contacts the repository. handleOfflineFunction returns true only when
		// a CoreException occurs while it rewrites Synergy properties; in that case the delete is
		// failed. Otherwise the method returns false and the platform deletes the folder normally.
		if(UIPlugin.preferencenew.WORKOFFLINE==true){
			if(handleOfflineFunction(folder)){
				tree.failed(new Status(IStatus.ERROR,TeamPlugin.getTypeId(),0,"Cannot update Synergy properties for folder "+folder.getFullPath().toOSString(),null));
				return true;
			}
			return false;
		}
		final String thisconnectionname;
		CMSResource pResource;
		// This method is called when a folder is deleted in the workspace
		if (!folder.exists() || !folder.isAccessible()) {
			// A folder that is missing or inaccessible in the workspace returns true without
			// deletedFolder or failed. The hook claims the operation, but nothing is changed in
			// the tree.
			UIPlugin.reportMessage("Folder " + folder.getLocation().toOSString()
							+ " does not exist or is not accessible",
					Message.ERROR);
			return true;
		}

		//if the folder does not exist in local filesystem mark it as deleted
		File lfsFile=folder.getLocation().toFile();
		// The workspace still knows the folder but the disk no longer has it. Only the workspace
		// entry is dropped, and the repository is not touched.
		if(lfsFile.exists()==false)
		{
			UIPlugin.reportMessage("Source folder " + folder.getLocation().toOSString()+ " does not exist in local file system.",Message.INFORMATION);
			tree.deletedFolder(folder);
			return true;
		}
		
		// Without the FORCE bit, an out-of-sync subtree triggers a one-level refresh. Only a
		// refresh that throws aborts the delete; after a successful refresh the method carries on
		// with the deletion.
		boolean force = (updateFlags & IResource.FORCE) != 0;
		if (!force) {
			boolean inSync = tree.isSynchronized(folder, IResource.DEPTH_INFINITE);
			
			if (!inSync) {
				UIPlugin.reportMessage("Folder - " + folder.getFullPath()
								+ " is out of sync with local file system. Refreshing...",Message.ERROR);

				try {
					folder.refreshLocal(IResource.DEPTH_ONE, monitor);
				} catch (CoreException ex) {
					UIPlugin.reportMessage("Error in refreshing resource "+ex.toString(),Message.ERROR);
					Status status = new Status(
							IStatus.ERROR,
							TeamPlugin.getTypeId(),
							0,
							"Folder "
									+ folder.getFullPath()
									+ " is out of sync with the local file system. ",
							null);
					tree.failed(status);
					return true;
				}
			}
		}
		
		boolean uncontrolled = false;

		//If folder is uncontrolled then do nothing just return false
		//Return false if the folder is ignored specified in team properties
		try {
			// If either status query throws a CmsException, the method returns true with no
			// tree.failed call, so the folder is left in place. An ignored folder returns false,
			// which lets the platform delete it.
			uncontrolled = TeamPlugin.isUncontrolled(folder);
			if(TeamPlugin.isIgnored(folder))
				return false;
			
		} catch (CmsException e) {
			String str="Cannot get folder status. ";
			str=str+e.toString();
			UIPlugin.reportMessage(str,Message.ERROR);
			return true;//error case
		}
		
		// Uncontrolled folders have no repository object, so the platform's default delete is
		// enough.
		if (uncontrolled) {
			return false;
		}

		if(folder.isLinked()){
			//linked folders are left to the default handling
			return false;
		}
		
		//checking for parallel checkout
		String out="";
		// The parallel-checkout probe runs only when the parent has a Synergy record whose status
		// is not "working". getParallelOnCheckOut returns "TRUE" or a message. For "TRUE" nothing
		// is reported; any other string, including an empty one, is logged twice, and it is also
		// shown in a dialog when NOTIFYPARALLELCHEKCOUT is set. If the probe throws, the method
		// returns false and the platform performs the delete.
		String pout="";
		final IResource parent = folder.getParent();
		if(parent != null)
		{
			String parentname=parent.getLocation().toOSString();
			pResource=getSynchronizedResource(parent);
			if(pResource!=null && pResource.status.compareTo("working")!=0){
				
				// This overwrites the shared connectionName with the parent's connection. The
				// folder's own record replaces it again before the repository call.
				connectionName = pResource.connectionName;
				try {
					api=UIPlugin.getCCMObject(connectionName);
					pout=api.getParallelOnCheckOut(connectionName,parentname);
					
				} catch (CmsException e) {
					String str=e.toString();
					UIPlugin.reportMessage(str, Message.ERROR);
					return false;
				} catch (BlankPasswordException e) {
					String str=e.toString();
					UIPlugin.reportMessage(str, Message.ERROR);
					return false;
				}
				out=pout;
				if(UIPlugin.preferencenew.NOTIFYPARALLELCHEKCOUT==true && pout.compareTo("TRUE")!=0)
					UIPlugin.showMessage(out,Message.INFORMATION);
				if(pout.compareTo("TRUE")!=0)
				{
					UIPlugin.reportMessage("Checking out of " +parentname+ " results in parallel.",Message.INFORMATION);
					UIPlugin.reportMessage(pout,Message.INFORMATION);
				}
			}
			

		}
		
		UIPlugin.traceMessage("Deleting folder " + folder.getLocation().toOSString(),this.getClass().getName());
		UIPlugin.reportMessage("Deleting folder " + folder.getLocation().toOSString(),Message.INFORMATION);
		// getSynchronizedResource refreshes the folder from disk and may rewrite its cached
		// details. A null result hands the delete to the platform.
		CMSResource sResource = getSynchronizedResource(folder);
		if(sResource==null)
			return false;
		connectionName=sResource.connectionName;

		// _forcetask is reset to 0 so that the loop below runs. The connection is copied into a
		// final local because the anonymous Runnable can only capture final locals.
		_forcetask=0; 
		thisconnectionname=connectionName ;
		// syncExec runs the loop on the display thread and blocks this thread until the loop ends,
		// so _forcetask is settled when it is tested below. forceDefTask is called again for as
		// long as it returns 0.
		Display.getDefault().syncExec(new Runnable() 
		{ 
			public void run() 
			{ 
				while(_forcetask==0)
				{ 							
					try 
					{ 
						_forcetask = UIPlugin.forceDefTask(thisconnectionname); 
					} 
					catch (CmsException e)
					{ 
						UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR); 
						UIPlugin.reportMessage(e.toString(), Message.ERROR); 
						_forcetask = -1; 
						return; 
					} 
				} 
			} 
		});
		// No default task could be obtained. The method returns true without tree.failed, so the
		// folder stays in the workspace and in the repository.
		if (_forcetask == -1) 
		{ 
			String str = "You must have a default task to perform this operation."; 
			UIPlugin.reportMessage(str, Message.ERROR); 
			return true; 
		}
		
		// Local history has to be captured before tree.deletedFolder runs, because afterwards the
		// files are no longer in the workspace to be copied.
		boolean keepHistory = (updateFlags & IResource.KEEP_HISTORY) != 0;
		if (keepHistory) {
			addAllFilesToHistory(tree, folder);
		}
		
		Set<IResource> resources = new HashSet<IResource>(1);

		// deleteCMObject forces the default task a second time and then runs unuse on the folder's
		// OS path. Only on success is the folder removed from the tree.
		if(deleteCMObject(connectionName,folder.getLocation().toOSString(),monitor))
		{
			tree.deletedFolder(folder);
			
			// The parent's parent is refreshed, or the parent itself when it has none. Example:
			// deleting /proj/src/util has parent /proj/src, so /proj is refreshed.
			IResource parent1 = folder.getParent();
			IResource pres1=null;
			if(parent1.getParent()!=null)
				pres1=parent1.getParent();
			else
				pres1=parent1;
		
			resources.add(pres1);
			UIPlugin.refreshResource(resources.toArray(new IResource[resources.size()]), null);
			return true;
		}
		else
		{
			// If unuse fails, tree.failed records the error and the method still returns true. The
			// platform then leaves the folder on disk and in the workspace.
			UIPlugin.reportMessage("Delete folder failed ",Message.ERROR);
			Status status = new Status(IStatus.ERROR,TeamPlugin.getTypeId(), 0,"Cannot delete folder "+ folder.getFullPath().toOSString() + " from the Synergy database",null);
			tree.failed(status);
			return true;
		}
		
	}

	/**
	 * Moves or renames a controlled folder in Synergy and then records the subtree move on the
	 * tree. The resource change listener is detached at the start and reattached before each
	 * return below. The source must be controlled and not linked or ignored, the destination
	 * parent must be neither ignored nor linked, and both ends must use the same connection.
	 */
	public boolean moveFolder(IResourceTree tree, IFolder source,IFolder destination, int updateFlags, IProgressMonitor monitor) {
		CMSResource pResource;
		
		UIPlugin.getDefault().removeResourceChangeListener();
		UIPlugin.reportMessage("Move folder. Renaming "+source.getLocation().toString()+" to "+destination.getLocation().toString(),Message.INFORMATION);
		// Moves are always refused offline, unlike deletes. The method reports the refusal, sets
		// cancelled, fails the tree and returns true, so nothing moves.
		if(UIPlugin.preferencenew.WORKOFFLINE==true){
			UIPlugin.reportMessageWithFocus ("Moving or renaming files/folders is not allowed while in offline mode because it would cause irreconcilable conflicts with the Synergy database.\n" +
			   		"If you wish to move the file, either return to online mode or disconnect the project from Synergy.",
					Message.ERROR);
			cancelled=true;
			UIPlugin.reportMessage("Source " + source.getLocation().toOSString()
					+ " does not exist or is not accessible", Message.ERROR);
			Status status = new Status(
					IStatus.ERROR,
					TeamPlugin.getTypeId(),
					0,
					"Moving or renaming files/folders is not allowed while in offline mode because it would cause irreconcilable conflicts with the Synergy database.\n" +
			   		"If you wish to move the file, either return to online mode or disconnect the project from Synergy.",
					null);
			tree.failed(status);
			UIPlugin.getDefault().addResourceChangeListener();
			return true;
		}
		final String thisconnectionname;

		// This method is called when a folder is renamed/moved in the workspace
		if (!source.exists() || !source.isAccessible()) {
			// A missing or inaccessible source fails the move with a status naming the source
			// path.
			UIPlugin.reportMessage("Source " + source.getLocation().toOSString()
							+ " does not exist or is not accessible",
					Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			Status status = new Status(
					IStatus.ERROR,
					TeamPlugin.getTypeId(),
					0,
					"Source " + source.getLocation().toOSString()
					+ " does not exist or is not accessible",
					null);
			tree.failed(status);
			return true;

		}

		// An existing destination returns true without tree.failed, so the platform performs no
		// move.
		if (destination.exists()) {
			UIPlugin.reportMessage("Destination " + destination.getLocation().toOSString() + " already exists. Choose a different destination.",	Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			return true;
		}

		//if the folder does not exist in local filesystem mark it as deleted
		File lfsFile=source.getLocation().toFile();
		// The source folder exists in the workspace but not on disk. It is recorded as deleted
		// instead of moved, and no destination is created.
		if(lfsFile.exists()==false)
		{
			UIPlugin.reportMessage("Source folder " + source.getLocation().toOSString()+ " does not exist in local file system.",Message.INFORMATION);
			UIPlugin.getDefault().addResourceChangeListener();
			tree.deletedFolder(source);
			return true;
		}

		// This is the same FORCE and sync handling as deleteFolder, except that a refresh failure
		// also reattaches the listener.
		boolean force = (updateFlags & IResource.FORCE) != 0;
		if (!force) {
			boolean inSync = tree.isSynchronized(source, IResource.DEPTH_INFINITE);

			if (!inSync) {
				UIPlugin.reportMessage("Folder - " + source.getFullPath()
								+ " is out of sync with local file system. Refreshing...", Message.ERROR);

				try {
					source.refreshLocal(IResource.DEPTH_ONE, monitor);
				} catch (CoreException ex) {
					UIPlugin.reportMessage("Error in refreshing resource "+ ex.toString(), Message.ERROR);
					Status status = new Status(
							IStatus.ERROR,
							TeamPlugin.getTypeId(),
							0,
							"Folder "
									+ source.getFullPath()
									+ " is out of sync with the local file system. ",
							null);
					tree.failed(status);
					UIPlugin.getDefault().addResourceChangeListener();
					return true;
				}
			}
		}
		
		// Unlike deleteFolder, a status error here fails the tree with the exception text rather
		// than returning silently.
		boolean uncontrolled = false;//if source not controlled then is not necessary to be taken into account
		
		try {
			uncontrolled = TeamPlugin.isUncontrolled(source);
		} catch (CmsException e) {
			String str="Cannot get folder status. ";
			str=str+e.toString();
			UIPlugin.reportMessage(str,Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			Status status = new Status(
					IStatus.ERROR,
					TeamPlugin.getTypeId(),
					0,
					"Cannot get folder status. "
					+ e.toString(),
					null);
			tree.failed(status);
			return true;
		}
		// Uncontrolled and linked folders are moved by the platform's default handling.
		if(uncontrolled)
		{
			UIPlugin.getDefault().addResourceChangeListener();
			return false;
		}
		if(source.isLinked()){
			//linked folders are left to the default handling
			UIPlugin.getDefault().addResourceChangeListener();
			return false;
		}
	    
		//checking for parallel checkout
		String out="";
		// Both parents are probed for parallel checkout, first the source's and then the
		// destination's, using the same rules as deleteFolder. Each probe overwrites
		// connectionName, so the shared field holds the destination parent's connection until the
		// source record resets it.
		String pout="";
		final IResource sParent = source.getParent();
		if(sParent != null)
		{
			String parentname=sParent.getLocation().toOSString();
			pResource=getSynchronizedResource(sParent);
			if(pResource!=null && pResource.status.compareTo("working")!=0){
				
				connectionName = pResource.connectionName;
				try {
					api=UIPlugin.getCCMObject(connectionName);
					pout=api.getParallelOnCheckOut(connectionName,parentname);
					
				} catch (CmsException e) {
					String str=e.toString();
					UIPlugin.reportMessage(str, Message.ERROR);
					UIPlugin.getDefault().addResourceChangeListener();
					return false;
				} catch (BlankPasswordException e) {
					String str=e.toString();
					UIPlugin.reportMessage(str, Message.ERROR);
					UIPlugin.getDefault().addResourceChangeListener();
					return false;
				}
				out=pout;
				if(UIPlugin.preferencenew.NOTIFYPARALLELCHEKCOUT==true && pout.compareTo("TRUE")!=0)
					UIPlugin.showMessage(out,Message.INFORMATION);
				if(pout.compareTo("TRUE")!=0)
				{
					UIPlugin.reportMessage("Checking out of " +parentname+ " results in parallel.",Message.INFORMATION);
					UIPlugin.reportMessage(pout,Message.INFORMATION);
				}
			}
			

		}
		String dout="";
		// If the destination-parent probe throws, the method returns false, which still lets the
		// platform move the folder on disk without a repository update.
		final IResource dParent = destination.getParent();
		if(dParent != null)
		{
			String parentname=dParent.getLocation().toOSString();
			pResource=getSynchronizedResource(dParent);
			if(pResource!=null && pResource.status.compareTo("working")!=0){
				
				connectionName = pResource.connectionName;
				try {
					api=UIPlugin.getCCMObject(connectionName);
					dout=api.getParallelOnCheckOut(connectionName,parentname);
					
				} catch (CmsException e) {
					String str=e.toString();
					UIPlugin.reportMessage(str, Message.ERROR);
					UIPlugin.getDefault().addResourceChangeListener();
					return false;
				} catch (BlankPasswordException e) {
					String str=e.toString();
					UIPlugin.reportMessage(str, Message.ERROR);
					UIPlugin.getDefault().addResourceChangeListener();
					return false;
				}
				out=dout;
				if(UIPlugin.preferencenew.NOTIFYPARALLELCHEKCOUT==true && dout.compareTo("TRUE")!=0)
					UIPlugin.showMessage(out,Message.INFORMATION);
				if(dout.compareTo("TRUE")!=0)
				{
					UIPlugin.reportMessage("Checking out of " +parentname+ " results in parallel.",Message.INFORMATION);
					UIPlugin.reportMessage(dout,Message.INFORMATION);
				}
			}
			

		}

		//If source is ignored folder then do nothing just return false
		//Return false if the source is ignored specified in team properties
		if(TeamPlugin.isIgnored(source)){
			// An ignored source is moved by the platform as an ordinary folder.
			UIPlugin.getDefault().addResourceChangeListener();
			return false;
		}
		
		//If destination is ignored or linked then report an error
		if(TeamPlugin.isIgnored(destination.getParent()) ||  destination.getParent().isLinked() ){
			// A controlled folder cannot be placed under an ignored or linked parent, because the
			// repository move would have no matching controlled location. The move is failed.
			String str="Can move controlled resource to ignored folder or linked folder. Try copy instead.";
			UIPlugin.reportMessage(str,Message.ERROR);
			UIPlugin.logMessage(str, this.getClass().getName(), Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			Status status = new Status(
					IStatus.ERROR,
					TeamPlugin.getTypeId(),
					0,
					"Can move controlled resource to ignored folder or linked folder. Try copy instead.",
					null);
			tree.failed(status);
			return true;
		}
		
		// The source's Synergy record supplies the connection used for the move. Without that
		// record the move is failed rather than handed to the platform.
		CMSResource sResource = getSynchronizedResource(source);
		CMSResource dProjectResource=null;
		if(sResource==null){
			UIPlugin.getDefault().addResourceChangeListener();
			Status status = new Status(
					IStatus.ERROR,
					TeamPlugin.getTypeId(),
					0,
					"Cannot get folder status. ",
					null);
			tree.failed(status);
			return true;
		}
		connectionName=sResource.connectionName;
		// The destination project's record gives the target connection. A lookup error or a null
		// result fails the move.
		IProject dprj = destination.getProject();
		try {
			dProjectResource=TeamPlugin.getProjectDetails(dprj);
		} catch (CmsException e1) {
			UIPlugin.reportMessage(e1.toString(),Message.ERROR);
			UIPlugin.logMessage(e1.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			Status status = new Status(
					IStatus.ERROR,
					TeamPlugin.getTypeId(),
					0,
					e1.toString(),
					null);
			tree.failed(status);
			return true;
		}
		if(dProjectResource==null){
			String str="Cannot get destination project information";
			UIPlugin.reportMessage(str,Message.ERROR);
			UIPlugin.logMessage(str, this.getClass().getName(), Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			Status status = new Status(
					IStatus.ERROR,
					TeamPlugin.getTypeId(),
					0,
					"Cannot get destination project information",
					null);
			tree.failed(status);
			return true;
		}
		
		String dconnectionname=dProjectResource.connectionName;
		// Connection names must match exactly, because compareTo is case-sensitive. Example: a
		// source on "conn1" and a destination on "conn2", or on "Conn1", are refused.
		if(connectionName.compareTo(dconnectionname)!=0)
		{
			String str="Cannot move resources across Connections. Try copy instead.";
			UIPlugin.reportMessage(str,Message.ERROR);
			UIPlugin.logMessage(str, this.getClass().getName(), Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			Status status = new Status(
					IStatus.ERROR,
					TeamPlugin.getTypeId(),
					0,
					"Cannot move resources across Connections. Try copy instead.",
					null);
			tree.failed(status);
			return true;
		}
		// The default task is forced on the display thread, as in deleteFolder. Here a failure
		// also fails the tree with a status.
		_forcetask=0; 
		thisconnectionname=connectionName ;
		Display.getDefault().syncExec(new Runnable() 
		{ 
			public void run() 
			{ 
				while(_forcetask==0)
				{ 							
					try 
					{ 
						_forcetask = UIPlugin.forceDefTask(thisconnectionname); 
					} 
					catch (CmsException e)
					{ 
						UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR); 
						UIPlugin.reportMessage(e.toString(), Message.ERROR); 
						_forcetask = -1; 
						return; 
					} 
				} 
			} 
		});
		if (_forcetask == -1) 
		{ 
			String str = "You must have a default task to perform this operation."; 
			UIPlugin.reportMessage(str, Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			Status status = new Status(
					IStatus.ERROR,
					TeamPlugin.getTypeId(),
					0,
					"You must have a default task to perform this operation.",
					null);
			tree.failed(status);
			return true;
		}

		// With KEEP_HISTORY set, every file under the source is added to local history before the
		// move.
		boolean keepHistory = (updateFlags & IResource.KEEP_HISTORY) != 0;
		if (keepHistory) {
			addAllFilesToHistory(tree, source);
		}
		
		Set<IResource> resources = new HashSet<IResource>(1);
		
		// A successful repository move is mirrored with movedFolderSubtree, and then the stored
		// timestamps are recomputed under both the source and destination containers. A failed
		// move only fails the tree.
		if(moveCMObject(connectionName,source.getLocation().toOSString(),destination.getLocation().toOSString(),monitor))
		{	
			tree.movedFolderSubtree(source, destination);    
			updateTimestamps(tree, source);
			updateTimestamps(tree, destination);
		}
		else
		{
			UIPlugin.reportMessage("Move folder failed ",Message.ERROR);
			Status status = new Status(IStatus.ERROR,TeamPlugin.getTypeId(), 0,"Cannot rename/move folder "+ source.getFullPath().toOSString() + " in the Synergy database",null);
			tree.failed(status);
		}
		
		// The refresh below runs whether or not the move succeeded, and the method returns true in
		// both cases.
		IResource parent1 = source.getParent();
		IResource pres1=null;
		if(parent1.getParent()!=null)
			pres1=parent1.getParent();
		else
			pres1=parent1;
		
		IResource parent2 = destination.getParent();
		IResource pres2=null;
		if(parent2.getParent()!=null)
			pres2=parent2.getParent();
		else
			pres2=parent2;
			
		// The HashSet merges equal entries. Example: renaming /p/a/x to /p/a/y gives /p for both
		// ends, so only one resource is refreshed.
		resources.add(pres1);
		resources.add(pres2);
	
			resources.add(pres1);
			resources.add(pres2);
			UIPlugin.refreshResource(resources.toArray(new IResource[resources.size()]), null);
			UIPlugin.getDefault().addResourceChangeListener();
			return true;
			
		
	}


	/**
	 * Moves a Synergy project to a new work area. The new location is first set in the repository,
	 * and then the location the repository reports back is recorded on the tree. A pure rename,
	 * where the location is unchanged, returns false so that the platform performs it.
	 */
	public boolean moveProject(IResourceTree tree, IProject source,IProjectDescription description, int updateFlags,IProgressMonitor monitor) {
		UIPlugin.getDefault().removeResourceChangeListener();
		String newworkarea="";
		// Both flags start true and are cleared by the case-insensitive comparisons below.
		boolean ismoveproject=true;
		boolean isrenameproject=true;
		String resultedwa="";
		// The offline refusal matches moveFolder: it sets cancelled, fails the tree and reattaches
		// the listener.
		if(UIPlugin.preferencenew.WORKOFFLINE==true){
			UIPlugin.reportMessageWithFocus ("Moving or renaming files/folders is not allowed while in offline mode because it would cause irreconcilable conflicts with the Synergy database.\n" +
									   		"If you wish to move the file, either return to online mode or disconnect the project from Synergy.",
											Message.ERROR);
			cancelled=true;
			UIPlugin.reportMessage("Source " + source.getLocation().toOSString()
					+ " does not exist or is not accessible", Message.ERROR);
			Status status = new Status(
					IStatus.ERROR,
					TeamPlugin.getTypeId(),
					0,
					"Moving or renaming files/folders is not allowed while in offline mode because it would cause irreconcilable conflicts with the Synergy database.\n" +
			   		"If you wish to move the file, either return to online mode or disconnect the project from Synergy.",
					null);
			tree.failed(status);
			UIPlugin.getDefault().addResourceChangeListener();
			return true;
		}
		final String thisconnectionname;

		// A source that is not a project returns true without tree.failed, so no move takes place.
		if (source == null || source.getType() != IResource.PROJECT) {
			UIPlugin.reportMessage("Null project details. Cannot move project",Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			return true;
		}
		CMSResource cmsresource=null;
		try {
			// The project's Synergy record supplies the repository name, version, instance and
			// connection used below. A CmsException returns true without a failed status.
			cmsresource=TeamPlugin.getProjectDetails(source);
		} catch (CmsException e2) {
			UIPlugin.reportMessage(e2.toString(),Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			return true;
		}
		if(cmsresource==null){
			UIPlugin.reportMessage("Null project details. Cannot move project",Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			tree.failed(new Status(IStatus.ERROR,TeamPlugin.getTypeId(),0,"Null project details. Cannot move project",null));
			return true;
		}
		// The default task is forced on the display thread before any repository change, as in the
		// other hook methods.
		connectionName = cmsresource.connectionName;
		_forcetask=0; 
		thisconnectionname=connectionName ;
		Display.getDefault().syncExec(new Runnable() 
		{ 
			public void run() 
			{ 
				while(_forcetask==0)
				{ 							
					try 
					{ 
						_forcetask = UIPlugin.forceDefTask(thisconnectionname); 
					} 
					catch (CmsException e)
					{ 
						UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR); 
						UIPlugin.reportMessage(e.toString(), Message.ERROR); 
						_forcetask = -1; 
						return; 
					} 
				} 
			} 
		});
		if (_forcetask == -1) 
		{ 
			String str = "You must have a default task to perform this operation.";
			UIPlugin.reportMessage(str, Message.ERROR); 
			UIPlugin.getDefault().addResourceChangeListener();
			Status status = new Status(
					IStatus.ERROR,
					TeamPlugin.getTypeId(),
					0,
					str,
					null);
			tree.failed(status);
			return true;
		}
		
		CMSRepositoryProvider provider;
		
		// The project's repository name is compared with the requested name to decide whether this
		// is a rename.
		String orgprojectname=cmsresource.name;
		String newprojectname=description.getName();
		String orgworkarea=source.getLocation().toOSString();
		URI locURI=description.getLocationURI();
		// The new work area is taken from the description's location URI. When no location is set,
		// the platform default is used: the workspace location plus the new name. Example:
		// workspace /ws, new name app2 and no URI give /ws/app2.
		IPath pt=(locURI==null)?null:new Path(locURI.getPath());
		if(pt==null)
			pt=Platform.getLocation().append(newprojectname);
		newworkarea=pt.toOSString();
		
		UIPlugin.traceMessage("Moving project from "+orgworkarea+" to "+newworkarea,this.getClass().getName());
		UIPlugin.reportMessage("Project's original work area location "+orgworkarea,Message.INFORMATION);
		UIPlugin.reportMessage("Project's new work area location "+newworkarea,Message.INFORMATION);
		monitor.subTask("Checking for rename and move operations...");
		
		// The comparisons ignore case. Example: /ws/App and /ws/app count as the same location, so
		// no move is made and the method falls through to return false.
		if(orgworkarea.compareToIgnoreCase(newworkarea)==0){
			UIPlugin.reportMessage("Project's old and new work area location are same. "+newworkarea,Message.INFORMATION);
			ismoveproject=false;
		}
		if(orgprojectname.compareToIgnoreCase(newprojectname)==0){
			UIPlugin.reportMessage("Project's old and new name are same ",Message.INFORMATION);
			isrenameproject=false;
		}
		
		if(ismoveproject)
		UIPlugin.reportMessage("Project will be moved to "+newworkarea,Message.INFORMATION);
		if(isrenameproject)
		UIPlugin.reportMessage("Project will be renamed to "+newprojectname,Message.INFORMATION);
			
		String delim="";
		try {
			// The connection's delimiter is needed to build the project's full repository name
			// below. Errors from this lookup fail the tree.
			delim=CorePlugin.getDelimiter(connectionName);
		} catch (CmsException e1) {
			UIPlugin.reportMessage(e1.toString(),Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			Status status = new Status(
					IStatus.ERROR,
					TeamPlugin.getTypeId(),
					0,
					e1.toString(),
					null);
			tree.failed(status);
			return true;
		} catch (BlankPasswordException e1) {
			UIPlugin.reportMessage(e1.toString(),Message.ERROR);
			UIPlugin.logMessage(e1.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			Status status = new Status(
					IStatus.ERROR,
					TeamPlugin.getTypeId(),
					0,
					e1.toString(),
					null);
			tree.failed(status);
			return true;
		}
		
		
		// The project must be mapped to this team provider. Without a provider the method returns
		// true without tree.failed.
		provider = (CMSRepositoryProvider) RepositoryProvider.getProvider(
				source, TeamPlugin.getTypeId());
		if (provider == null) {
			UIPlugin.reportMessage("Incorrect project mapping. Cannot retrieve project details from project\'s persistant property. ",Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			return true;
		}
		monitor.subTask("Retrieving project properties...");
		// Each setCanceled(false) clears the monitor's cancel flag at that moment.
		monitor.setCanceled(false);
		if (ismoveproject) {
			monitor.beginTask("Moving project "+ source.getName()+". Please wait...",IProgressMonitor.UNKNOWN);
			UIPlugin.reportMessage("Changing repository project work area. ",Message.INFORMATION);
			// The full name joins name, delimiter, version, ":project:" and instance. Example:
			// name app, delimiter "-", version 1.0 and instance 1 give app-1.0:project:1.
			String projectfpname=cmsresource.name+delim+cmsresource.version+":project"+":"+cmsresource.instance;
			//Now set a new working location for the project in Synergy.
			monitor.subTask("Setting project location in database...");
			monitor.setCanceled(false);
			
			try {
				api=UIPlugin.getCCMObject(connectionName);
				// setWaPath asks Synergy to place the work area at newworkarea. Either exception
				// fails the tree before anything in the workspace changes.
				api.setWaPath(connectionName, newworkarea, projectfpname);
			} catch (CmsException e) {
				UIPlugin.reportMessage("Error setting workarea. "+e.toString(), Message.ERROR);
				UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
				UIPlugin.getDefault().addResourceChangeListener();
				Status status = new Status(
						IStatus.ERROR,
						TeamPlugin.getTypeId(),
						0,
						"Error setting workarea. "+e.toString(),
						null);
				tree.failed(status);
				return true;
			} catch (BlankPasswordException e) {
				UIPlugin.reportMessage(e.toString(),Message.ERROR);
				UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
				UIPlugin.getDefault().addResourceChangeListener();
				Status status = new Status(
						IStatus.ERROR,
						TeamPlugin.getTypeId(),
						0,
						e.toString(),
						null);
				tree.failed(status);
				return true;
			}
			monitor.setCanceled(false);
			
			try {
				// The work area is read back from the repository, and the original project name is
				// appended to it. Example: getWaPath returning /ws/new for project app gives
				// /ws/new/app. That path, not newworkarea, becomes the description's location.
				String resultwa=api.getWaPath(connectionName, projectfpname);
				resultedwa=resultwa+File.separator+cmsresource.name;
				monitor.setCanceled(false);
				monitor.subTask("Refreshing project tree..");
				monitor.setCanceled(false);
				
				description.setLocation(new Path(resultedwa));
				monitor.setCanceled(false);
				
				// movedProjectSubtree records the move using the adjusted description, so the
				// workspace points at the path Synergy reported.
				tree.movedProjectSubtree(source, description);
			
				monitor.setCanceled(false);
			} catch (CmsException e) {
				UIPlugin.reportMessage("Error getting workarea. "+e.toString(), Message.ERROR);
				UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
				UIPlugin.getDefault().addResourceChangeListener();
				Status status = new Status(
						IStatus.ERROR,
						TeamPlugin.getTypeId(),
						0,
						"Error getting workarea. "+e.toString(),
						null);
				tree.failed(status);
				return true;
			} catch (BlankPasswordException e) {
				UIPlugin.reportMessage(e.toString(),Message.ERROR);
				UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
				UIPlugin.getDefault().addResourceChangeListener();
				Status status = new Status(
						IStatus.ERROR,
						TeamPlugin.getTypeId(),
						0,
						e.toString(),
						null);
				tree.failed(status);
				return true;
			}
			
			// The location change was handled here, so the platform must not move the project
			// again.
			UIPlugin.getDefault().addResourceChangeListener();
			return true;
		}
		
		// The location is unchanged, so the platform performs the rename through its default
		// handling.
		UIPlugin.getDefault().addResourceChangeListener();
		return false;
	}




	/**
	 * Deletes a controlled file from Synergy with unuse and removes it from the tree, following
	 * the same steps and return rules as deleteFolder. The differences are the single-level sync
	 * check and that only this one file goes into local history.
	 */
	public boolean deleteFile(IResourceTree tree, IFile file, int updateFlags,IProgressMonitor monitor) {
		final String thisconnectionname;
		CMSResource pResource;
		// This method is called when a file is deleted in any project in the workspace
		UIPlugin.reportMessage("Delete file. "+file.getLocation().toString(),Message.INFORMATION);

		// Offline handling is the same as for folders: the tree is failed only when
		// handleOfflineFunction hits a CoreException.
		if(UIPlugin.preferencenew.WORKOFFLINE==true){
			if(handleOfflineFunction(file)){
				tree.failed(new Status(IStatus.ERROR,TeamPlugin.getTypeId(),0,"Cannot update Synergy properties for file "+file.getFullPath().toOSString(),null));
				return true;
			}
			return false;
		}
		
		// A missing or inaccessible file returns true without failed, so it stays in the
		// workspace.
		if (!file.exists() || !file.isAccessible()) {
			UIPlugin.reportMessage("File " + file.getLocation().toOSString()
							+ " does not exist or is not accessible",
					Message.ERROR);
			return true;
		}
		
		//if the file does not exist in local filesystem mark it as deleted
		File lfsFile=file.getLocation().toFile();
		// The file is gone from disk, so only the workspace entry is removed.
		if(lfsFile.exists()==false)
		{
			UIPlugin.reportMessage("Source file " + file.getLocation().toOSString()+ " does not exist in local file system.",Message.INFORMATION);
			tree.deletedFile(file);
			return true;
		}

		boolean force = (updateFlags & IResource.FORCE) != 0;
		if (!force) {
			// Sync is checked at depth one, which for a file covers only the file itself.
			boolean inSync = tree.isSynchronized(file, IResource.DEPTH_ONE);

			if (!inSync) {
				UIPlugin.reportMessage("File - " + file.getFullPath()
								+ " is out of sync with local file system. Refreshing...",Message.ERROR);

				try {
					file.refreshLocal(IResource.DEPTH_ONE, monitor);
				} catch (CoreException ex) {
					UIPlugin.reportMessage("Error in refreshing resource "+ex.toString(),Message.ERROR);
					Status status = new Status(
							IStatus.ERROR,
							TeamPlugin.getTypeId(),
							0,
							"File "
									+ file.getFullPath()
									+ " is out of sync with the local file system. ",
							null);
					tree.failed(status);
					return true;
				}
			}
		}

		boolean uncontrolled = false;

		//if file is not controlled then do nothing just return false
		//return false if file ignored specified in team properties
		try {
			// Ignored files return false so the platform deletes them. A status error returns true
			// with no failed status.
			uncontrolled = TeamPlugin.isUncontrolled(file);
			if(TeamPlugin.isIgnored(file))
				return false;
		} catch (CmsException e) {
			String str="Cannot get file status. ";
			str=str+e.toString();
			UIPlugin.reportMessage(str,Message.ERROR);
			return true;//error case

		}
		if (uncontrolled)
			return false;

		// Linked files are deleted by the platform's default handling.
		if(file.isLinked()){
			//linked files are left to the default handling
			return false;
		}

		//checking for parallel checkout
		String pout="";
		final IResource parent = file.getParent();
		if(parent != null)
		{
			String parentname=parent.getLocation().toOSString();
			pResource=getSynchronizedResource(parent);
			// The parallel probe only applies to a parent that has a record and a status other
			// than "working". A probe error returns false, so the platform deletes the file.
			if(pResource!=null && pResource.status.compareTo("working")!=0){
				
				connectionName = pResource.connectionName;
				try {
					api=UIPlugin.getCCMObject(connectionName);
					pout=api.getParallelOnCheckOut(connectionName,parentname);
					
				} catch (CmsException e) {
					String str=e.toString();
					UIPlugin.reportMessage(str, Message.ERROR);
					return false;
				} catch (BlankPasswordException e) {
					String str=e.toString();
					UIPlugin.reportMessage(str, Message.ERROR);
					return false;
				}
				// Unlike the other methods, this one shows the notice dialog through syncExec so
				// that it runs on the display thread. pout is copied into a final local for the
				// Runnable.
				final String out=pout;
				if(UIPlugin.preferencenew.NOTIFYPARALLELCHEKCOUT==true && pout.compareTo("TRUE")!=0)
					Display.getDefault().syncExec(new Runnable() { 
						public void run() {
							UIPlugin.showMessage(out,Message.INFORMATION);
						}
					});
				if(pout.compareTo("TRUE")!=0)
				{
					UIPlugin.reportMessage("Checking out of " +parentname+ " results in parallel.",Message.INFORMATION);
					UIPlugin.reportMessage(pout,Message.INFORMATION);
				}
			}

		}

		UIPlugin.traceMessage("Deleting file " + file.getLocation().toOSString(),this.getClass().getName());
		UIPlugin.reportMessage("Deleting file " + file.getLocation().toOSString(),Message.INFORMATION);
		// The file's own record resets connectionName after the parent probe. A null record hands
		// the delete to the platform.
		CMSResource sResource = getSynchronizedResource(file);
		if(sResource==null)
			return false;
		connectionName=sResource.connectionName;
		
		// The default task is forced on the display thread before deleting. A result of -1 returns
		// true with no failed status.
		_forcetask=0; 
		thisconnectionname=connectionName ;
		Display.getDefault().syncExec(new Runnable() 
		{ 
			public void run() 
			{ 
				while(_forcetask==0)
				{ 							
					try 
					{ 
						_forcetask = UIPlugin.forceDefTask(thisconnectionname); 
					} 
					catch (CmsException e)
					{ 
						UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR); 
						UIPlugin.reportMessage(e.toString(), Message.ERROR); 
						_forcetask = -1; 
						return; 
					} 
				} 
			} 
		});
		if (_forcetask == -1) 
		{ 
			String str = "You must have a default task to perform this operation."; 
			UIPlugin.reportMessage(str, Message.ERROR); 
			return true; 
		}

		
		// A single file needs only one addToLocalHistory call, made before it leaves the tree.
		boolean keepHistory = (updateFlags & IResource.KEEP_HISTORY) != 0;
		if (keepHistory) {
			tree.addToLocalHistory(file);
		}
		

		Set<IResource> resources = new HashSet<IResource>(1);

		// On success the file is removed from the tree and the parent's parent is refreshed.
		// Example: deleting /p/src/A.java refreshes /p.
		if(deleteCMObject(connectionName,file.getLocation().toOSString(),monitor)){
			tree.deletedFile(file);
			IResource parent1 = file.getParent();
			IResource pres1=null;
			if(parent1.getParent()!=null)
				pres1=parent1.getParent();
			else
				pres1=parent1;


			resources.add(pres1);
			UIPlugin.refreshResource(resources.toArray(new IResource[resources.size()]), null);
			return true;
		}
		else{
			// If unuse fails, the tree is failed and the file is kept.
			UIPlugin.reportMessage("Delete file failed ",Message.ERROR);
			Status status = new Status(IStatus.ERROR,TeamPlugin.getTypeId(), 0,"Cannot delete file "+ file.getFullPath().toOSString() + " from the Synergy database",null);
			tree.failed(status);
			return true;
		}
	}


	/**
	 * Never contacts Synergy. Returning false lets the platform delete the project, and the
	 * messages state that the repository project and work area are left alone.
	 */
	public boolean deleteProject(IResourceTree tree, IProject project,int updateFlags, IProgressMonitor monitor) {
		UIPlugin.traceMessage("Deleting project "+project.getName()
				+" at "+project.getLocation().toOSString(),this.getClass().getName());
		// Delete the project without deleting it from synergy
		UIPlugin.reportMessage("Deleting project '"
				+ project.getName()
				+ " at "+project.getLocation().toOSString()
				+"'. The project will not be deleted from Synergy database.",Message.INFORMATION);
		UIPlugin.reportMessage("Deleting project '"
				+ project.getName()
				+"'. The project will not be deleted from the Synergy database or workarea",Message.INFORMATION);
		return false;
	}


	/**
	 * Moves or renames a controlled file in Synergy and records the move on the tree. It follows
	 * moveFolder's sequence, but several refusals here, such as an ignored destination or a
	 * connection mismatch, return true without tree.failed.
	 */
	public boolean moveFile(IResourceTree tree, IFile source,IFile destination, int updateFlags, IProgressMonitor monitor) {
		CMSResource pResource;   
		// Offline moves are refused before the listener is detached, as in moveFolder.
		if(UIPlugin.preferencenew.WORKOFFLINE==true){
			UIPlugin.reportMessageWithFocus ("Moving or renaming files/folders is not allowed while in offline mode because it would cause irreconcilable conflicts with the Synergy database.\n" +
					   		"If you wish to move the file, either return to online mode or disconnect the project from Synergy.",
							Message.ERROR);
			cancelled=true;
			UIPlugin.reportMessage("Source " + source.getLocation().toOSString()
					+ " does not exist or is not accessible", Message.ERROR);
			Status status = new Status(
					IStatus.ERROR,
					TeamPlugin.getTypeId(),
					0,
					"Moving or renaming files/folders is not allowed while in offline mode because it would cause irreconcilable conflicts with the Synergy database.\n" +
			   		"If you wish to move the file, either return to online mode or disconnect the project from Synergy.",
					null);
			tree.failed(status);
			UIPlugin.getDefault().addResourceChangeListener();
			return true;
		}
		final String thisconnectionname;

		// The listener is detached for the rest of the move, and each return below reattaches it.
		UIPlugin.getDefault().removeResourceChangeListener();
		UIPlugin.reportMessage("Move file. Renaming "+source.getLocation().toString()+" to "+destination.getLocation().toString(),Message.INFORMATION);
		// This method is called when a file is renamed/moved in the workspace
		if (!source.exists() || !source.isAccessible()) {
			UIPlugin.reportMessage("Source " + source.getLocation().toOSString()+ " does not exist or is not accessible",Message.ERROR);
			Status status = new Status(
					IStatus.ERROR,
					TeamPlugin.getTypeId(),
					0,
					"Source " + source.getLocation().toOSString()
					+ " does not exist or is not accessible",
					null);
			tree.failed(status);
			UIPlugin.getDefault().addResourceChangeListener();
			return true;
		}

		// An existing destination returns true without tree.failed, so the file stays where it is.
		if (destination.exists()) {
			UIPlugin.reportMessage("Destination "+destination.getLocation().toOSString()+" already exists. Choose a different destination.", Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			return true;
		}

		//if the file does not exist in local filesystem mark it as deleted
		File lfsFile=source.getLocation().toFile();
		// The file is gone from disk, so the source is marked deleted and no destination file
		// appears.
		if(lfsFile.exists()==false)
		{
			UIPlugin.reportMessage("Source file " + source.getLocation().toOSString()+ " does not exist in local file system.",Message.INFORMATION);
			UIPlugin.getDefault().addResourceChangeListener();
			tree.deletedFile(source);
			return true;
		}
		// Without FORCE, an out-of-sync file is refreshed. Only a refresh that throws fails the
		// move.
		boolean force = (updateFlags & IResource.FORCE) != 0;

		if (!force) {
			boolean inSync = tree.isSynchronized(source,IResource.DEPTH_ONE);

			if (!inSync) {
				UIPlugin.reportMessage("File - " + source.getFullPath()
						+ " is out of sync with local file system. Refreshing...",Message.ERROR);

				try {
					source.refreshLocal(IResource.DEPTH_ONE, monitor);
				} catch (CoreException ex) {
					UIPlugin.reportMessage("Error in refreshing resource "
							+ ex.toString(), Message.ERROR);

					Status status = new Status(
							IStatus.ERROR,
							TeamPlugin.getTypeId(),
							0,
							"File "
							+ source.getFullPath()
							+ " is out of sync with the local file system. ",
							null);
					tree.failed(status);
					UIPlugin.getDefault().addResourceChangeListener();
					return true;
				}
			}
		}

		//checking for parallel checkout
		String out="";
		String pout="";
		// In this method the source parent is probed before the file's controlled status is
		// checked. A probe error therefore returns false even for files that would otherwise be
		// handled here.
		final IResource sParent = source.getParent();
		if(sParent != null)
		{
			String parentname=sParent.getLocation().toOSString();
			pResource=getSynchronizedResource(sParent);
			if(pResource!=null && pResource.status.compareTo("working")!=0){
				
				connectionName = pResource.connectionName;
				try {
					api=UIPlugin.getCCMObject(connectionName);
					pout=api.getParallelOnCheckOut(connectionName,parentname);
					
				} catch (CmsException e) {
					String str=e.toString();
					UIPlugin.reportMessage(str, Message.ERROR);
					UIPlugin.getDefault().addResourceChangeListener();
					return false;
				} catch (BlankPasswordException e) {
					String str=e.toString();
					UIPlugin.reportMessage(str, Message.ERROR);
					UIPlugin.getDefault().addResourceChangeListener();
					return false;
				}
				out=pout;
				if(UIPlugin.preferencenew.NOTIFYPARALLELCHEKCOUT==true && pout.compareTo("TRUE")!=0)
					UIPlugin.showMessage(out,Message.INFORMATION);
				if(pout.compareTo("TRUE")!=0)
				{
					UIPlugin.reportMessage("Checking out of " +parentname+ " results in parallel.",Message.INFORMATION);
					UIPlugin.reportMessage(pout,Message.INFORMATION);
				}
			}
		}

		// Ignored, uncontrolled or linked sources are moved by the platform. A status error
		// returns true with no failed status.
		boolean uncontrolled = false;

		try {
			//If source is uncontrolled then do nothing just return false
			uncontrolled = TeamPlugin.isUncontrolled(source);
			//Return false if the source is ignored specified in team properties
			if(TeamPlugin.isIgnored(source)){
				UIPlugin.getDefault().addResourceChangeListener();
				return false;
			}
		} catch (CmsException e) {
			String str="Cannot get file status. ";
			str=str+e.toString();
			UIPlugin.reportMessage(str,Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			return true;//error case
		}
		if(uncontrolled)
		{
			UIPlugin.getDefault().addResourceChangeListener();
			return false;
		}

		if(source.isLinked()){
			//linked files are left to the default handling
			UIPlugin.getDefault().addResourceChangeListener();
			return false;
		}

		// The destination parent is probed with the same rules as the source parent, overwriting
		// connectionName again.
		final IResource dParent = destination.getParent();
		if(dParent != null)
		{
			final String parentname=dParent.getLocation().toOSString();
			pResource=getSynchronizedResource(dParent);
			if(pResource!=null && pResource.status.compareTo("working")!=0){
				
				connectionName = pResource.connectionName;
				try {
					api=UIPlugin.getCCMObject(connectionName);
					pout=api.getParallelOnCheckOut(connectionName,parentname);
					
				} catch (CmsException e) {
					String str=e.toString();
					UIPlugin.reportMessage(str, Message.ERROR);
					UIPlugin.getDefault().addResourceChangeListener();
					return false;
				} catch (BlankPasswordException e) {
					String str=e.toString();
					UIPlugin.reportMessage(str, Message.ERROR);
					UIPlugin.getDefault().addResourceChangeListener();
					return false;
				}
				out=pout;
				if(UIPlugin.preferencenew.NOTIFYPARALLELCHEKCOUT==true && pout.compareTo("TRUE")!=0)
					UIPlugin.showMessage(out,Message.INFORMATION);
				if(pout.compareTo("TRUE")!=0)
				{
					UIPlugin.reportMessage("Checking out of " +parentname+ " results in parallel.",Message.INFORMATION);
					UIPlugin.reportMessage(pout,Message.INFORMATION);
				}
			}

		}

		//If destination is ignored or linked then report an error
		if(TeamPlugin.isIgnored(destination.getParent()) ||  destination.getParent().isLinked() ){
			// An ignored or linked destination parent is refused. The method returns true without
			// tree.failed, so the file does not move.
			String str="Can move controlled resource to ignored folder or linked folder. Try copy instead.";
			UIPlugin.reportMessage(str,Message.ERROR);
			UIPlugin.logMessage(str, this.getClass().getName(), Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			return true;
		}

		UIPlugin.traceMessage("Moving file " + source.getLocation().toOSString()+ " to "+destination.getLocation().toOSString(),this.getClass().getName());
		UIPlugin.reportMessage("Moving file " + source.getLocation().toOSString()+ " to "+  destination.getLocation().toOSString(),Message.INFORMATION);

		// A source with no record fails the tree, and then the destination project's connection
		// must match the source's exactly.
		CMSResource sResource = getSynchronizedResource(source);
		CMSResource dProjectResource=null;
		if(sResource==null){
			UIPlugin.getDefault().addResourceChangeListener();
			Status status = new Status(
					IStatus.ERROR,
					TeamPlugin.getTypeId(),
					0,
					"Cannot get file status. ",
					null);
			tree.failed(status);
			return true;
		}
		connectionName=sResource.connectionName;
		IProject dprj = destination.getProject();
		try {
			dProjectResource=TeamPlugin.getProjectDetails(dprj);
		} catch (CmsException e1) {
			UIPlugin.reportMessage(e1.toString(),Message.ERROR);
			UIPlugin.logMessage(e1.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			return true;
		}
		if(dProjectResource==null){
			String str="Cannot get destination project information";
			UIPlugin.reportMessage(str,Message.ERROR);
			UIPlugin.logMessage(str, this.getClass().getName(), Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			return true;
		}

		String dconnectionname=dProjectResource.connectionName;
		if(connectionName.compareTo(dconnectionname)!=0)
		{
			String str="Cannot move resources across Connections. Try copy instead.";
			UIPlugin.reportMessage(str,Message.ERROR);
			UIPlugin.logMessage(str, this.getClass().getName(), Message.ERROR);
			UIPlugin.getDefault().addResourceChangeListener();
			return true;
		}
		// The default task is forced on the display thread. A result of -1 returns true with no
		// failed status.
		_forcetask=0; 
		thisconnectionname=connectionName ;
		Display.getDefault().syncExec(new Runnable() 
		{ 
			public void run() 
			{ 
				while(_forcetask==0)
				{ 							
					try 
					{ 
						_forcetask = UIPlugin.forceDefTask(thisconnectionname); 
					} 
					catch (CmsException e)
					{ 
						UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR); 
						UIPlugin.reportMessage(e.toString(), Message.ERROR); 
						_forcetask = -1; 
						return; 
					} 
				} 
			} 
		});
		if (_forcetask == -1) 
		{ 
			String str = "You must have a default task to perform checkout operation."; 
			UIPlugin.reportMessage(str, Message.ERROR); 
			UIPlugin.getDefault().addResourceChangeListener();
			return true; 
		}

		// Local history of the source is saved before the move removes it from its old path.
		boolean keepHistory = (updateFlags & IResource.KEEP_HISTORY) != 0;
		if (keepHistory) {
			tree.addToLocalHistory(source);
		}
	
		Set<IResource> resources = new HashSet<IResource>(1);

		// On a successful repository move, the tree records the file move and stores a timestamp
		// computed from the file now at the destination.
		if(moveCMObject(connectionName,source.getLocation().toOSString(),destination.getLocation().toOSString(),monitor))
		{
			tree.movedFile(source, destination);
			tree.updateMovedFileTimestamp(destination,tree.computeTimestamp(destination));
		}
		else
		{
			// A failed repository move fails the tree. The refresh below still runs and the method
			// returns true.
			UIPlugin.reportMessage("Move file failed ",Message.ERROR);
			Status status = new Status(IStatus.ERROR,TeamPlugin.getTypeId(), 0,"Cannot rename/move file "+ source.getFullPath().toOSString() + " in the Synergy database",null);
			tree.failed(status);
		}

		
		// The grandparents of the source and destination are refreshed. They are merged into one
		// entry when both paths share the same grandparent.
		IResource parent1 = source.getParent();
		IResource pres1=null;
		if(parent1.getParent()!=null)
			pres1=parent1.getParent();
		else
			pres1=parent1;

		IResource parent2 = destination.getParent();
		IResource pres2=null;
		if(parent2.getParent()!=null)
			pres2=parent2.getParent();
		else
			pres2=parent2;

		resources.add(pres1);
		resources.add(pres2);
		UIPlugin.refreshResource(resources.toArray(new IResource[resources.size()]), null);
		UIPlugin.getDefault().addResourceChangeListener();

		return true;
		
	}
   


   /**
    * Adds every file under the container to local history through the tree before a delete or
    * move. Any CoreException from the walk is traced and rethrown as an unchecked
    * RuntimeException, which aborts the calling hook method.
    */
   private void addAllFilesToHistory(final IResourceTree tree, IContainer container) {
	   try {
		   // Add every file below the container to the local history
		   class KeepVisitor implements IResourceVisitor {
			   public boolean visit(IResource resource) {
				   // Only files have history. Returning true lets the walk descend into every
				   // subfolder.
				   if (resource.getType() == IResource.FILE) {
					   tree.addToLocalHistory((IFile) resource);
				   }
				   
				   return true;
			   }          
		   }
		   
		   // Member flags 0 use the default member set, so team-private members are not visited.
		   container.accept(new KeepVisitor(), IResource.DEPTH_INFINITE, 0);
	   } catch (CoreException ex) {
		   UIPlugin.traceMessage("Exception in calling container.accept() "+ ex.toString(),this.getClass().getName());
		   throw new RuntimeException();
	   }
   }




   /**
    * Recomputes and stores the moved-file timestamp for every file under the container. Unlike
    * addAllFilesToHistory, a CoreException here is only traced, and the move still counts as done.
    */
   private void updateTimestamps(final IResourceTree tree, IContainer container) {
	   try {
		   class UpdateVisitor implements IResourceVisitor {
			   public boolean visit(IResource resource) {
				   if (resource.getType() == IResource.FILE) {
					   IFile file = (IFile) resource;

					   // computeTimestamp reads the file's current state on disk. Storing that
					   // value keeps the tree from treating the moved file as out of sync.
					   tree.updateMovedFileTimestamp(file, tree.computeTimestamp(file));
				   }

				   return true;
			   }          
		   }
		   // INCLUDE_TEAM_PRIVATE_MEMBERS makes the walk reach team-private files as well as
		   // normal ones.
		   container.accept(new UpdateVisitor(), IResource.DEPTH_INFINITE,IContainer.INCLUDE_TEAM_PRIVATE_MEMBERS);

	   } catch (CoreException e) {
		   UIPlugin.traceMessage(e.toString(),this.getClass().getName());
	   }
   }

   /**
    * Runs Synergy's unuse on the given OS path after forcing a default task. It returns true only
    * when unuse completes without throwing, and callers remove the resource from the tree only on
    * true.
    */
   private boolean deleteCMObject(final String inConnectionName,String fileset,IProgressMonitor monitor)
   {
	   String str="";
	   
	   Path pt=new Path(fileset);
	   // The display form of the path feeds the progress monitor's subtask text.
	   String path=UIPlugin.getDisplayPath(pt, 4);
	   if(monitor!=null)
	   {
		   monitor.subTask("Deleting "+path);
	   }


	   try {
		   // The session is obtained on the calling thread here, unlike the other helpers, which
		   // fetch it inside syncExec.
		   api=UIPlugin.getCCMObject(inConnectionName);
	   } catch (CmsException e3) {
		   UIPlugin.reportMessage(e3.toString(), Message.ERROR);
		   return false;
	   }

	   // This forces the default task a second time; the calling hook method has already done so
	   // once. A result of -1 also reattaches the resource change listener.
	   _forcetask=0; 
	   Display.getDefault().syncExec(new Runnable() 
	   { 
		   public void run() 
		   { 
			   while(_forcetask==0)
			   { 							
				   try 
				   { 
					   _forcetask = UIPlugin.forceDefTask(inConnectionName); 
				   } 
				   catch (CmsException e)
				   { 
					   UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR); 
					   UIPlugin.reportMessage(e.toString(), Message.ERROR); 
					   _forcetask = -1; 
					   return; 
				   } 
			   } 
		   } 
	   });
	   if (_forcetask == -1) 
	   { 
		   str = "You must have a default task to perform this operation."; 
		   UIPlugin.reportMessage(str, Message.ERROR); 
		   UIPlugin.getDefault().addResourceChangeListener();
		   return false; 
	   }

	   try {
		   UIPlugin.traceMessage("Deleting (unuse) " + fileset,this.getClass().getName());
		   UIPlugin.reportMessage("Deleting "+fileset,Message.INFORMATION);
		   // unuse receives the full OS path. Either exception is reported and yields false, so
		   // the caller fails the tree.
		   api.unuse(inConnectionName, fileset);
	   } catch (CmsException e2) {
		   UIPlugin.reportMessage(e2.toString(),Message.ERROR);
		   return false;
	} catch (BlankPasswordException e) {
		UIPlugin.reportMessage(e.toString(),Message.ERROR);
		return false;
	}
   UIPlugin.reportMessage(("Removed " + fileset + " from Synergy"),Message.INFORMATION);
   return true;
   }

   /**
    * Checks out the given object, which moveCMObject passes wrapped in quotes, after forcing a
    * default task. It returns false when no task, no session or the checkout fails. A
    * parallel-checkout probe error only logs and does not stop the checkout.
    */
   private boolean Checkout(final String inConnectionName,
		   String fileset,
		   IProgressMonitor monitor) {
	   final String thisconnectionname;
	   String str="";
	   Path path=new Path(fileset);
	   final String msg=UIPlugin.getDisplayPath(path, 4);
	   
	   if(monitor!=null)
	   {
		   monitor.subTask("Checking out "+msg);
	   }

	   // The default task is forced on the display thread, using the same loop as the hook
	   // methods.
	   _forcetask=0; 
	   thisconnectionname=inConnectionName ;
	   Display.getDefault().syncExec(new Runnable() 
	   { 
		   public void run() 
		   { 
			   while(_forcetask==0)
			   { 							
				   try 
				   { 
					   _forcetask = UIPlugin.forceDefTask(thisconnectionname); 
				   } 
				   catch (CmsException e)
				   { 
					   UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR); 
					   UIPlugin.reportMessage(e.toString(), Message.ERROR); 
					   _forcetask = -1; 
					   return; 
				   } 
			   } 
		   } 
	   });
	   if (_forcetask == -1) 
	   { 
		   str = "You must have a default task to perform checkout operation."; 
		   UIPlugin.reportMessage(str, Message.ERROR); 
		   UIPlugin.getDefault().addResourceChangeListener();
		   return false; 
	   }
	   else
	   {
		   String comments="";
		   
		   // The session is fetched on the display thread. A CmsException nulls api, and the null
		   // test that follows returns false.
		   Display.getDefault().syncExec(new Runnable() 
		   { 
			   public void run() 
			   { 
				   try {
					   api=UIPlugin.getCCMObject(inConnectionName);
				   } catch (CmsException e3) {
					   UIPlugin.reportMessage(e3.toString(), Message.ERROR);
					   api=null;
				   }
			   } 
		   });
		   if(api==null){
			   return false;
		   }
		   
		   //checking for parallel checkout
		   String pout="";
		   try {
			   // If the probe throws, pout stays "". Because "" is not "TRUE", the
			   // parallel-checkout message is still reported.
			   pout=api.getParallelOnCheckOut(inConnectionName,fileset);
		   } catch (CmsException e1) {
			   UIPlugin.reportMessage(e1.toString(),Message.ERROR);
			   UIPlugin.logMessage(e1.toString(), this.getClass().getName(), Message.ERROR);
		   } catch (BlankPasswordException e1) {
			   UIPlugin.reportMessage(e1.toString(),Message.ERROR);
			   UIPlugin.logMessage(e1.toString(), this.getClass().getName(), Message.ERROR);
		   }
		   // The probe result here is only reported and never blocks the checkout.
		   if(pout.compareTo("TRUE")!=0)
		   {
			   UIPlugin.reportMessage("Checking out of " +fileset+ " results in parallel.",Message.INFORMATION);

		   }

		   CMSResource outstr=null;
		   
		   try {
			   
			   UIPlugin.traceMessage("Checking out " + fileset,this.getClass().getName());
			   UIPlugin.reportMessage("Checking out "+fileset,Message.INFORMATION);
			   // The checkout uses an empty comment. The returned record's name and version are
			   // reported below.
			   outstr= api.checkout(inConnectionName, fileset, comments);
		   } catch (CmsException e2) {
			   UIPlugin.reportMessage(e2.toString(),Message.ERROR);
			   return false;
		} catch (BlankPasswordException e) {
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			return false;
		}
	    UIPlugin.reportMessage("Object "+outstr.name+" checked out to "+ outstr.version,Message.INFORMATION);
	   }
	   return true;

   }

   /**
    * Creates a directory object in Synergy at the given path. When the repository says the parent
    * path is unknown, it first creates the parent recursively and then retries. It returns false
    * on other errors or when no segments remain to remove.
    */
   private boolean createCMDir(final String inConnectionName,String objectsource,IProgressMonitor monitor) {
	   // Create a new dir in Synergy
	   String command="";
	   Path path=new Path(objectsource);
	   if(monitor!=null)
	   {
		   monitor.subTask("Creating directory " +UIPlugin.getDisplayPath(path, 4));
	   }

	   // This command string is used only in the trace message after a successful create. The
	   // actual work is done by api.create.
	   command=" create -t dir  \""+objectsource+"\"";
	   // The session is fetched on the display thread, and a CmsException nulls api so that the
	   // test below returns false.
	   Display.getDefault().syncExec(new Runnable() 
	   { 
		   public void run() 
		   { 
			   try {
				   api=UIPlugin.getCCMObject(inConnectionName);
			   } catch (CmsException e3) {
				   UIPlugin.reportMessage(e3.toString(), Message.ERROR);
				   api=null;
			   }
		   } 
	   });
	   if(api==null){
		   return false;
	   }
	   try {
		   UIPlugin.traceMessage("Creating folder " + objectsource,this.getClass().getName());
		   UIPlugin.reportMessage("Creating folder "+objectsource,Message.INFORMATION);
		   // The object type "dir" makes Synergy create a directory object at objectsource.
		   api.create(inConnectionName,objectsource, "dir");
	   } catch (CmsException ex) {
		   String str=ex.getMessage();
		   UIPlugin.reportMessage(str, Message.ERROR);
		   // The exception message text chooses the recovery. A parallel-checkout refusal stops
		   // immediately, and each of the four missing-path messages leads to creating the parent
		   // first.
		   if(str.indexOf("does not allow parallel checkout within the release")>=0){
			   return false;
		   }
			   else
				   if(str.indexOf("Path does not exist:")>=0
						   ||str.indexOf("Specified directory object cannot be identified")>=0
						   ||str.indexOf("Referenced object version could not be identified")>=0
						   ||str.indexOf("Could not map file system path to database object.")>=0)
				   {
					   // The parent path is created first, then this directory is retried.
					   // Example: creating /ws/p/a/b when /ws/p/a is unknown fails with "Path does
					   // not exist:". The method then creates /ws/p/a and calls itself again for
					   // /ws/p/a/b. Path.toString passes forward-slash paths to these calls.
					   if(path.segmentCount()>0){
							   if(createCMDir(inConnectionName,path.removeLastSegments(1).toString(),monitor)){
								   return createCMDir(inConnectionName,path.toString(),monitor);
							   }
								   else
									   return false;
						   } 
		   else
			   return false;
				   }
		   // Any other CmsException message gives false without a retry.
		   return false;
	} catch (BlankPasswordException e) {
		String str=e.getMessage();
		UIPlugin.reportMessage(str, Message.ERROR);
		return false;
	}
	// Reached only when create returned normally.
	UIPlugin.traceMessage("Executing "+command,this.getClass().getName());
	return true;
   }

   /**
    * Moves a repository object from one OS path to another and confirms the result by checking
    * that the destination is controlled. On known error messages it creates the destination's
    * parent directory or checks out the source, then retries the whole move recursively.
    */
   private boolean moveCMObject(final String inConnectionName,String objectsource,String objectdest,IProgressMonitor monitor) {
	   Path path=new Path(objectdest);
	   monitor.subTask("Updating Synergy Repository ");
	   
	   // The session is fetched on the display thread, and a null api after syncExec means the
	   // lookup threw.
	   Display.getDefault().syncExec(new Runnable() 
	   { 
		   public void run() 
		   { 
			   try {
				   api=UIPlugin.getCCMObject(inConnectionName);
			   } catch (CmsException e3) {
				   UIPlugin.reportMessage(e3.toString(), Message.ERROR);
				   api=null;
			   }
		   } 
	   });
	   if(api==null){
		   return false;
	   }

		 // trying to rename but actually attempts to change case only
		 if(objectsource.compareToIgnoreCase(objectdest)==0){
			 // Paths that differ only in case are not moved. Example: /ws/p/Foo.java to
			 // /ws/p/foo.java gives compareToIgnoreCase of 0, so the method returns false and the
			 // caller fails the tree.
			 UIPlugin.reportMessage("Synergy does not support renaming that only changes the case of an object.",Message.INFORMATION);
			return false;
		 }

	   try {
		   // After moveObject returns, the result is whatever fileIsControlled reports for the
		   // destination path. Either exception from that check gives false.
		   api.moveObject(inConnectionName,objectsource,objectdest);
		   
		   try {
			   return api.fileIsControlled(inConnectionName,objectdest);
		   } catch (CmsException e1) {
			   UIPlugin.reportMessage(e1.toString(),Message.ERROR);
			   return false;
		} catch (BlankPasswordException e) {
			UIPlugin.reportMessage(e.toString(),Message.INFORMATION);
			return false;
		}

	} catch (CmsException ex) {
		   String str=ex.getMessage();
		   // A missing-path message means the destination's parent is unknown to Synergy. The
		   // parent is created with createCMDir, and the move is retried only if that creation
		   // succeeds.
		   if((str.indexOf("Path does not exist:")>=0)||(str.indexOf("Specified directory object cannot be identified")>=0)||(str.indexOf("Referenced object version could not be identified")>=0)||(str.indexOf("Could not map file system path to database object.")>=0)){
			   monitor.setTaskName("Creating repository directories");
			   String dispname=UIPlugin.getDisplayPath(path.removeLastSegments(1), 3);
			   monitor.subTask("Creating new directory " +dispname);
			   UIPlugin.reportMessage("Creating new directory "+path.removeLastSegments(1).toString(),Message.INFORMATION);
			   if(createCMDir(inConnectionName,path.removeLastSegments(1).toString(),monitor)){
				   return moveCMObject(inConnectionName,objectsource,objectdest,monitor);
			   }else
				   return false;

			} else
				// the object must be checked out before it can be moved
				if(str.indexOf("The name and version of the object version cannot be changed:")>=0){
					// The object must be checked out before its name can change. The source is
					// checked out with its path in quotes, and the move is retried on success.
					UIPlugin.reportMessage("Checking out "+objectsource,Message.INFORMATION);
					if(Checkout(inConnectionName,"\""+objectsource+"\"",monitor)){
						return moveCMObject(inConnectionName,objectsource,objectdest,monitor);
					}
						else return false;
				} else 
					// a file with the destination name already exists
					if(str.indexOf("A file exists in the destination directory with this name")>=0){
						// A name clash at the destination is reported and the move is abandoned.
						UIPlugin.reportMessage(str,Message.INFORMATION);
						UIPlugin.reportMessage("Cannot change the file "+objectsource+". Choose a different destination name.",Message.INFORMATION);
						return false;
					} else
						if(str.indexOf("Referenced object version not within a project with a visible work area")>=0){
							UIPlugin.reportMessage(str,Message.INFORMATION);
							return false;
						}
		   // Any unrecognised CmsException message is reported and falls through to return false.
		   UIPlugin.reportMessage(str,Message.INFORMATION);
	} catch (BlankPasswordException e) {
		UIPlugin.reportMessage(e.toString(),Message.INFORMATION);
		return false;
	}
	   
	   return false;

   }

   /**
    * Returns the Synergy record for a resource after a full-depth local refresh. It takes the
    * cached details, then makes a second lookup called with true. When the versions differ, the
    * second result is stored and returned. Any exception gives null.
    */
   private CMSResource getSynchronizedResource(IResource res){
	   CMSResource cresource = null;

	   try {
		   // A CmsException on the cached lookup is reported and gives null before any refresh
		   // takes place.
		   cresource = TeamPlugin.getResourceDetails(res);
	   } catch (CmsException e) {
		   UIPlugin.reportMessage("Cannot get file status. "+e.toString(),Message.ERROR);
		   return null;
	   }
	   try {
		   // The refresh reaches every descendant of the resource, so calling this on a folder or
		   // project syncs the whole subtree with the disk.
		   res.refreshLocal(IResource.DEPTH_INFINITE, null);
		   CMSResource lcmsresource=TeamPlugin.getResourceDetails(res,true);
		   // With no cached details, the second lookup's result is returned as it stands and
		   // nothing is stored.
		   if(cresource==null)
			   return lcmsresource;
		   // Versions are compared as strings. Example: cached "3" and looked-up "4" differ, so
		   // the looked-up record replaces the cached one and is returned.
		   if(lcmsresource.version.compareTo(cresource.version)!=0){
			   TeamPlugin.storeResourceDetails(res, lcmsresource);
			   cresource=lcmsresource;
		   }
	   } catch (CoreException e) {
		   UIPlugin.reportMessage(e.toString(),Message.ERROR);
		   return null;
	   } catch (CmsException e) {

		   // A CmsException from the second lookup or the store yields null without a message,
		   // unlike the CoreException branch above.
		   return null;
	   }
	   return cresource;
   }

   /**
    * Called for offline deletes. When the resource carries Synergy details, it makes the project
    * writable, sets the project's SYNC_FLAG to "TRUE" and clears the project's own details
    * property. It returns true only when one of these steps throws a CoreException.
    */
   private boolean handleOfflineFunction(IResource res){
	   IContainer project = res.getProject();
	   String details = "";
	   boolean uncontrolled = false;
	   try {
		   // The details are read from the resource itself, but the properties below are written
		   // on its project.
		   details = res.getPersistentProperty(TeamPlugin.RESOURCE_DETAILS);
		   if (details != null && details.length() > 0) {
			   // Read-only is cleared on the project before its properties are rewritten.
			   ResourceAttributes projAttrs = project.getResourceAttributes();
			   projAttrs.setReadOnly(false);
			   project.setResourceAttributes(projAttrs);
			   project.setPersistentProperty(TeamPlugin.SYNC_FLAG,"TRUE");
    	    			 
			   project.setPersistentProperty(TeamPlugin.RESOURCE_DETAILS,null);
			  
		   }
		   
	   } catch (CoreException e) {
		   // A CoreException sets the flag that makes the caller fail the delete.
		   details = "";
		   uncontrolled = true;
	   }
	   // true makes deleteFolder and deleteFile fail the tree. false lets the platform delete the
	   // resource normally.
	   if (uncontrolled) {
    	   return true;
	   }
	   return false;
   }


}
