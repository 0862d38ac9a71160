/*
 * Puts uncontrolled workspace files and folders under Synergy control, both from a menu selection
 * and from new resources found by a workspace change listener. run groups the selected resources
 * by repository provider, warns when checking out a parent folder would be parallel, makes sure a
 * default task is set for the connection on the display thread, and then schedules a Job per
 * provider group that calls AddObject on each root. AddObject first calls getProjectWA, which sets
 * the projectwa field, and then descends into folders; createCMObject needs that field and creates
 * any missing parent directories first. resourceChanged collects added or replaced uncontrolled
 * resources into changed, and processResources asks the user through a wizard before scheduling a
 * similar Job. The jobs share resources, errorString, projectwa, connectionName and _forcetask
 * with the action, and they synchronize on the action instance.
 */
package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.preference.PreferenceDefaultDataNew2;
import com.torlavex.synergy.integration.ui.wizards.SelectResourceWizard;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;

public class AddObjectAction extends CCMAction implements
		IResourceChangeListener {
	String filesset = "";
	String result = "";
	/**
	 * Resources whose views are refreshed after an add: AddObject puts in every resource it
	 * visits, and the jobs put in the nearest controlled ancestor; it stays null until run or
	 * processResources creates it.
	 */
	Set<IResource> resources = null;
	/**
	 * Work area path of the current project, written by getProjectWA on each AddObject call;
	 * createCMObject compares parent paths against it, so it holds a stale value unless AddObject
	 * has just run.
	 */
	String projectwa = "";
	/**
	 * Set to false when the user cancels the add wizard in processResources, which then stops
	 * before scheduling any job.
	 */
	boolean retresult = true;
	/**
	 * Session property key under which getProjectWA caches the work area path on the project.
	 */
	private QualifiedName PROJECT_WA = new QualifiedName(TeamPlugin.getTypeId(),
			"project_wa");
	/**
	 * Accumulated error text for add failures; run's job compares its length before and after to
	 * decide whether to open an error dialog, and it is only cleared at the start of run.
	 */
	String errorString = "";
	/**
	 * Connection for which a default task was last forced; run and processResources reset it to
	 * empty so the first connection they meet always goes through forceDefTask.
	 */
	String connectionName = "";
	boolean ref = true;
	/**
	 * Uncontrolled resources gathered by the delta visitor in resourceChanged and consumed by
	 * processResources.
	 */
	ArrayList<IResource> changed = new ArrayList<IResource>();
	/**
	 * Result of UIPlugin.forceDefTask: 0 means ask again, -1 marks a CmsException, and any other
	 * value lets the add go on.
	 */
	int _forcetask = 0;
	/**
	 * Resource being visited by the delta visitor, kept in a field so the anonymous visitor can
	 * assign it.
	 */
	IResource resource;

	/**
	 * Adds objects recursively passed as selection.
	 */
	public void run(IAction action) {
		// Per-run state is reset here; the scheduled jobs read and write these same fields later.
		filesset = "";
		result = "";
		resources = new HashSet<IResource>(1);
		connectionName = "";
		errorString = "";
		// Selected resources grouped by repository provider; each group is handled on its own and
		// gets its own Job.
		final Hashtable<RepositoryProvider, List<IResource>> table = getProviderMapping(getSelectedResources());
		Iterator iter = table.keySet().iterator();
		while (iter.hasNext()) {
			final CMSRepositoryProvider lprovider = (CMSRepositoryProvider) iter
					.next();
			// A null key aborts the whole run, including provider groups not handled yet.
			if (lprovider == null) {
				UIPlugin.traceMessage("The provider is not valid ", this
						.getClass().getName());
				UIPlugin.reportMessage("The provider is not valid ",
						Message.ERROR);
				UIPlugin.logMessage("The provider is not valid ", this
						.getClass().getName(), Message.ERROR);
				return;
			}
			List<IResource> llist = table.get(lprovider);
			final IResource[] providerResources = llist
					.toArray(new IResource[llist.size()]);
			String pout = "";
			// Parent folders that are not already in "working" status are asked whether checking
			// them out would be parallel; any answer other than "TRUE" is reported, and it is also
			// shown in a dialog when the NOTIFYPARALLELCHEKCOUT preference is set.
			for (int i = 0; i < llist.size(); i++) {
				IResource parent = llist.get(i).getParent();
				if (parent != null) {
					final String parentname = parent.getLocation().toOSString();
					CMSResource pResource = UIPlugin.getSynchronizedResource(parent);
					if (pResource != null) {
						final String connectionName = pResource.connectionName;
						if (pResource.status.compareTo("working") != 0) {
							try {
								CMApi api = UIPlugin.getCCMObject(connectionName);
								pout = api.getParallelOnCheckOut(connectionName,
										parentname);
							} catch (CmsException e) {
								String str = e.toString();
								UIPlugin.reportMessage(str,
										Message.ERROR);
								// A failed query skips only this parent; the other parents and the
								// add itself still go ahead.
								continue;
							} catch (BlankPasswordException e) {
								String str = e.toString();
								UIPlugin.reportMessage(str, Message.ERROR);
								continue;
							}
							final String out = pout;
							if (UIPlugin.preferencenew.NOTIFYPARALLELCHEKCOUT && pout.compareTo("TRUE") != 0) {
								UIPlugin.showMessage(out, Message.INFORMATION);
							}
							if (pout.compareTo("TRUE") != 0) {
								UIPlugin.reportMessage("Checking out of " + parentname + " results in parallel.", Message.INFORMATION);
								UIPlugin.reportMessage(pout,Message.INFORMATION);
							}
						}
					}
				}
			}

			// The project of the first resource in the group supplies the sync check, the
			// connection and the project used by the job.
			IProject prj = providerResources[0].getProject();
			// When checkIfSyncNeeded returns true, the whole run stops and no job is scheduled for
			// this group or any later group.
			if (checkIfSyncNeeded(prj)) {
				return;
			}
			String newconnectionName = "";
			CMSResource lcmsresource = null;
			try {
				lcmsresource = TeamPlugin.getProjectDetails(prj);
			} catch (CmsException e1) {
				UIPlugin.reportMessage("Cannot get project information for "
						+ prj.getName(), Message.ERROR);
				continue;
			}
			newconnectionName = lcmsresource.connectionName;
			// forceDefTask runs only when this group's connection differs from the previous one,
			// so groups that share a connection are asked once.
			if (connectionName.compareTo(newconnectionName) != 0) {
				connectionName = newconnectionName;
				_forcetask = 0;
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// syncExec runs the loop on the display thread and waits until it
						// finishes; a return of 0 asks again, and a CmsException sets -1 to leave
						// the loop.
						while (_forcetask == 0) {
							try {
								_forcetask = UIPlugin
										.forceDefTask(connectionName);
							} catch (CmsException e) {
								UIPlugin.logMessage(e.toString(),this.getClass().getName(),
												Message.ERROR);
								_forcetask = -1;
								return;
							}
						}
					}
				});
				// A failure to set a task ends the entire run rather than skipping just this
				// provider group.
				if (_forcetask == -1) {
					return;
				}
			}

			// create a new Job for this task.
			Job newJob = new Job("Adding Uncontrolled Objects") {
				public IStatus run(IProgressMonitor monitor) {
					// Locking on the action instance stops a run job and a processResources job
					// from using the shared fields at the same time.
					synchronized (AddObjectAction.this) {
					// Only errors added by this job, counted from this offset, trigger the error
					// dialog at the end.
					int errorStart = errorString.length();
					ArrayList<IResource> list = new ArrayList<IResource>();
					// The descendant list only sizes the progress bar; AddObject walks the tree
					// again on its own.
					for (int k = 0; k < providerResources.length; k++) {
						IResource rootResource = providerResources[k];
						list = UIPlugin.computeChildrenList(rootResource, list);
					}
					// Total work is the descendant count plus 3; for example, a folder with 4
					// descendants gives 7 units.
					monitor.beginTask("Adding Uncontrolled Objects to Synergy",
							list.size() + 3);
					monitor.worked(1);
					CMSRepositoryProvider provider = (CMSRepositoryProvider) RepositoryProvider
							.getProvider(prj, TeamPlugin.getTypeId());
					if (provider == null) {
						UIPlugin
								.traceMessage(
										"Cannot add resources. The project "
												+ prj.getName()
												+ " is not shared properly.",
										this.getClass().getName());
						UIPlugin
								.reportMessage(
										"Cannot add resources. The project "
												+ prj.getName()
												+ " is not shared properly.",
										Message.ERROR);
						return Status.CANCEL_STATUS;
					}
					CMSResource cmsresource = null;
					try {
						cmsresource = TeamPlugin.getProjectDetails(prj);
					} catch (CmsException e) {
						UIPlugin.reportMessage(
								"Cannot get project details for "
										+ prj.getName(),
								Message.ERROR);
						return Status.CANCEL_STATUS;
					}
					String projectspec = "";
					CMApi api = null;
					String delimiter = "";
					// Kept in the shared field because createCMObject checks parents with
					// connectionName rather than with cmsresource.
					connectionName = cmsresource.connectionName;
					try {
						delimiter = CorePlugin
								.getDelimiter(cmsresource.connectionName);
					} catch (CmsException e) {
						UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(e.toString(),
								Message.ERROR);
						return Status.CANCEL_STATUS;
					} catch (BlankPasswordException e) {
						UIPlugin.logMessage(e.toString(), this.getClass().getName(),
								Message.ERROR);
						UIPlugin.reportMessage(e.toString(),
								Message.ERROR);
						return Status.CANCEL_STATUS;
					}
					try {
						api = UIPlugin.getCCMObject(cmsresource.connectionName);
					} catch (CmsException e) {
						UIPlugin.logMessage(e.toString(), this.getClass().getName(),
								Message.ERROR);
						UIPlugin.reportMessage(e.toString(),
								Message.ERROR);
						return Status.CANCEL_STATUS;
					}
					// Project spec is name, delimiter, version, then type and instance after
					// colons; for example name "app", delimiter "-", version "1.0", type
					// "project", instance "1" gives "app-1.0:project:1".
					projectspec = cmsresource.name + delimiter + cmsresource.version + ":" + cmsresource.type + ":"
							  + cmsresource.instance;
					// The command text is only used in the trace message below; the work area
					// itself comes from getWaPath.
					String command = " work_area -show  -project  " + "\"" + projectspec + "\"";
					String wa = "";
					try {
						wa = api.getWaPath(cmsresource.connectionName, projectspec);
					} catch (CmsException e) {
						UIPlugin.traceMessage("Error getting workarea path", this.getClass().getName());
						UIPlugin.reportMessage("Cannot add resources. Unable to get project work area details" + e.toString(), Message.ERROR);
						UIPlugin.logMessage("Cannot add resources. Unable to get project work area details"
										+ e.toString(), this.getClass().getName(),Message.ERROR);
						return Status.CANCEL_STATUS;
					} catch (BlankPasswordException e) {
						UIPlugin.traceMessage("Error getting workarea path", this.getClass().getName());
						UIPlugin.reportMessage("Cannot add resources. Unable to get project work area details" + e.toString(), Message.ERROR);
						UIPlugin.logMessage("Cannot add resources. Unable to get project work area details"
										+ e.toString(), this.getClass().getName(),Message.ERROR);
						return Status.CANCEL_STATUS;
					}
					monitor.subTask("Getting project location...");
					UIPlugin.traceMessage("Executing " + command + " -result- "+ wa, this.getClass().getName());

					for (int k = 0; k < providerResources.length; k++) {
						IResource res = providerResources[k];
						String str = res.getLocation().toString();
						String substr = str;
						String prop = System.getProperty("file.separator");
						if (prop.compareTo("\\") == 0) {
							substr = substr.replace('/', '\\');
						} else if (prop.compareTo("/") == 0) {
							substr = substr.replace('\\', '/');
						}
						String capsubstr = substr;
						capsubstr = capsubstr.toUpperCase();
						String capwa = wa;
						capwa = capwa.toUpperCase();
						int index = capsubstr.indexOf(capwa);
						if (index == 0) {
							substr = substr.substring(wa.length());
						}
						// After a successful add, the loop climbs from the parent until it finds a
						// controlled ancestor and records it as a refresh root; if none is
						// controlled, the last container before getParent returns null is
						// recorded.
						if (AddObject(cmsresource, res, monitor)) {
							// need to refresh
							IContainer ancestor = res.getParent();
							System.out.println("This resource will be refreshed: " + res.getLocation().toString());
							while (ancestor != null) {
								System.out.println("This is parent being addedd: " + ancestor.getLocation().toString());
								IResource current = ancestor;
								ancestor = ancestor.getParent();
								try {
									// When isUncontrolled throws, the loop moves on to the next
									// ancestor; if that happens at the top container, the null
									// check below is skipped and nothing is recorded for this
									// chain.
									if (!TeamPlugin.isUncontrolled(current)) {
										resources.add(current);
										break;
									} 
								} catch (CmsException e) {
										UIPlugin.logMessage("Cannot find whether the resource "
														+ current.getName() + " is Uncontrolled. " + e.toString(),
														this.getClass().getName(), Message.ERROR);
										// continue checking for parents that are uncontrolled..
										continue;
								}
								if (ancestor == null) {
									//the root was encountered
									resources.add(current);
								}
							} // while(ancestor)
						}// if(addobject)
					}// for loop for providerResources
					monitor.subTask("Refreshing workspace project...");
					try {
						// A failed refresh is only traced; the view refresh below still runs.
						prj.refreshLocal(IResource.DEPTH_INFINITE, null);
					} catch (CoreException e) {
						UIPlugin.traceMessage("Cannot refresh project after adding object", this.getClass().getName());
					}

					//refresh all the views
					if (resources.size() > 0) {
						// getLowestLevelResources reduces the collected set before the resource
						// refresh, and the views are refreshed for the single connection in
						// connectionName.
						ArrayList<IResource> lowlist = UIPlugin
								.getLowestLevelResources(resources
										.toArray(new IResource[resources
												.size()]));
						ArrayList<String> clist = new ArrayList<String>();
						clist.add(connectionName);
						UIPlugin.syncRefreshViews(null, clist);
						UIPlugin.refreshResource(lowlist
								.toArray(new IResource[lowlist.size()]));
					}
					if (errorString.length() > errorStart) {
						// The job runs off the display thread, so the dialog is posted with
						// asyncExec and the job does not wait for it to close.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog
										.openError(
												UIPlugin.getDefault().getShell(),
												"Synergy",
												"There were problems in adding files. See Synergy Console and error log for details.");
							}
						});
					}
					monitor.done();
					return Status.OK_STATUS;
					}
				}
			};
			// Scheduling returns at once, so the loop moves on to the next provider group while
			// this job waits for the lock.
			newJob.schedule();
		} // while (iter.hasNext())
	}

	/**
	 * Adds objects recursively to Synergy.
	 */
	public boolean AddObject(CMSResource cmsresource, IResource object, IProgressMonitor monitor) {
		// In offline mode no Synergy call is made; the result comes from handleOfflineFunction for
		// this resource alone, and folders are not descended.
		if (UIPlugin.preferencenew.WORKOFFLINE) {
			return handleOfflineFunction(object);
		}
		// Linked resources are refused, which counts as a failure in the caller's recursion.
		if (TeamPlugin.getDefault().isLinked(object)) {
			return false;
		}
		UIPlugin.reportMessage("Adding "+object.getLocation().toOSString()+" to Synergy", Message.INFORMATION);
		monitor.subTask("Adding \n" + UIPlugin.getDisplayPath(object));
		monitor.worked(1);
		IProject prj = object.getProject();
		if (prj != null) {
			// The work area is fetched from the server again on every call, including each
			// recursive call for children; if prj is null, the previous projectwa is reused.
			projectwa = getProjectWA(cmsresource, prj);
		}
		// An empty work area, which getProjectWA returns for every failure or a path shorter than
		// 2 characters, stops the add for this resource.
		if (projectwa.length() <= 0) {
			UIPlugin.traceMessage("Cannot add object "
					+ object.toString() + ", project mapping incorrect ",
					this.getClass().getName());
			UIPlugin.reportMessage("Cannot add " + object.getLocation()
					+ " project mapping incorrect", Message.INFORMATION);
			return false;
		}

		// add this resource to map of resources.
		resources.add(object);
		CMApi api = null;
		try {
			api = UIPlugin.getCCMObject(cmsresource.connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return false;
		}

		// Ignored resources count as success, so they never make a parent folder's result false.
		if (object.getType() == IResource.FOLDER && TeamPlugin.isIgnored(object)) {
			UIPlugin.traceMessage("This resource "
					+ object.getLocation() + " , is ignored", this
					.getClass().getName());
			UIPlugin.reportMessage("Ignored resource "
					+ object.getLocation(), Message.INFORMATION);
			return true;
		}

		if (TeamPlugin.isIgnored(object)) {
			UIPlugin.traceMessage("This resource " + object.getLocation()
					+ " , is ignored", this.getClass().getName());
			UIPlugin.reportMessage("Ignored resource " + object.getLocation(),
					Message.INFORMATION);
			return true;
		}

		// If the object is a file, add it and return.
		if (object.getType() == IResource.FILE) {
			boolean fileAlreadyControlled = false;
			try {
				fileAlreadyControlled = api.fileIsControlled(
						cmsresource.connectionName, object.getLocation()
								.toString());

			} catch (CmsException e) {
				return createCMObject(cmsresource, object.getLocation().toString(), 0);

			} catch (BlankPasswordException e) {
				UIPlugin.reportMessage(e.toString(), Message.ERROR);
				UIPlugin.logMessage(e.toString(), this.getClass().getName(),
						Message.ERROR);
				return false;
			}

			if (!fileAlreadyControlled) {
				return createCMObject(cmsresource, object.getLocation()
						.toString(), 0);
			} else {
				// A file that is already controlled is only a warning and counts as success.
				UIPlugin.reportMessage(object.getLocation().toOSString()+ " is already controlled.", Message.WARNING);
				return true;
			}
		}

		// It's a container, add and then recursively call the same thing on its
		// children
		if (!object.isDerived()) {
			if (!createCMObject(cmsresource, object.getLocation().toString(), 1))
				return false;
		} else {
			UIPlugin.reportMessage("Ignored resource "
					+ object.getLocation(), Message.INFORMATION);
			return true;
		}

		// Every non-file resource type is a container, so this cast holds after the file branch
		// has returned.
		IContainer container = (IContainer) object;

		IResource[] members = (IResource[]) null;

		try {
			members = container.members();
		} catch (CoreException ex) {
			UIPlugin.traceMessage("Error in getting members " + ex.toString(),
					this.getClass().getName());
		}

		// members stays null only when members() threw, and that counts as failure.
		if (members == null) {
			return false;
		}

		if (members.length == 0) {
			return true;
		}

		// Every child is tried even after one fails; for example, with three children where the
		// second fails, all three are attempted and the folder returns false.
		boolean allAdded = true;
		for (int i = 0; i < members.length; i++) {
			if (!AddObject(cmsresource, members[i], monitor)) {
				allAdded = false;
			}
		}
		return allAdded;
	}

	/**
	 * Creates Folders and files in CM and Adds to task.
	 */
	private boolean createCMObject(CMSResource cmsresource, String object,
			int type) {
		// if the parent of the object is the project work area then return
		// true.
		String tempstr = object.toString();
		// The object's parent path is compared with the work area, using the platform separator
		// and ignoring case; an object directly inside the work area returns true without any
		// create, and this also ends the recursive creation of parents.
		Path temppath = new Path(tempstr);
		temppath = (Path) temppath.removeLastSegments(1);
		tempstr = temppath.toString();
		String fileseparator = System.getProperty("file.separator");
		if (fileseparator.compareTo("\\") == 0) {
			tempstr = tempstr.replace('/', '\\');
		} else if (fileseparator.compareTo("/") == 0) {
			tempstr = tempstr.replace('\\', '/');
		}
		if (tempstr.compareToIgnoreCase(projectwa) == 0) {
			return true;
		}

		System.out.println("creating object .." + object);
		if (fileseparator.compareTo("\\") == 0) {
			object = object.replace('/', '\\');
		} else if (fileseparator.compareTo("/") == 0) {
			object = object.replace('\\', '/');
		}

		Path path = new Path(object);
		String command = "";
		CMApi api = null;
		try {
			api = UIPlugin.getCCMObject(cmsresource.connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return false;
		}
		// Objects already controlled succeed without a create.
		if (isObjectInCM(object, cmsresource.connectionName))
			return true;
		// Parent path of the object, checked below and created first when it is missing from
		// Synergy.
		String parent = path.removeLastSegments(1).toString();
		if (type == 1) {
			// If this resource is a directory.
			command = " create -t dir  " + "\"" + object + "\"";
			try {
				// A path with a single segment has no parent to create under, so it fails.
				if (path.segmentCount() == 1) {
					return false;
				}
				// Missing parents are created top-down by recursion; with work area W and object
				// W/a/b/f.txt where neither a nor b is controlled, the call for b recurses to a,
				// which returns true at the work-area check without a create, then b is created,
				// then f.
				if (!isObjectInCM(parent, connectionName)) {
					if (!createCMObject(cmsresource, path.removeLastSegments(1).toString(), 1))
						return false;
				}
				api.create(cmsresource.connectionName, object, "dir");
			} catch (CmsException e) {
				// Every Synergy message fails the create. Some known ones are also appended to
				// errorString and shown with the console focused.
				String str = e.getMessage();
				// The first two messages fail silently because Synergy has already reported them
				// elsewhere.
				if (str.indexOf("obsolete work area") >= 0) {
					return false;
				} else if (str.indexOf("Operation failed; see Message View.") >= 0) {
					return false;
				} else if (str.indexOf("does not allow parallel checkout within the release") >= 0) {
					errorString += "\n"
							+ "Cannot add add "+ object.toString()
							+ ". Parallel checkout within the release is not allowed";
					// The whole accumulated errorString is shown with focus, not just the line
					// appended here.
					UIPlugin.reportMessageWithFocus(errorString, Message.ERROR);
					return false;
				}else if (str.indexOf("is already associated with another task") >= 0)
				{
					errorString += "\n" + " The parent object of "
							+ object.toString()
							+ " is already associated with another task. Change current task."; 
					UIPlugin.reportMessageWithFocus(errorString, Message.ERROR);
					return false;
				} else if (str.indexOf("The name contains the following illegal leading character:") >= 0)
				{
					errorString += "\n"
							+ "Cannot add add "+ object.toString()
							+ ". Object contains a Synergy delimiter. Change the file name or change Synergy delimiter and try again."; 
					UIPlugin.reportMessageWithFocus(errorString, Message.ERROR);
					return false;
				} else {
					UIPlugin.reportMessage(str, Message.ERROR);
					return false;
				}
			} catch (BlankPasswordException e) {
				errorString += "\n" + "Cannot add add "
						+ object.toString() + ". " + e.toString();
				UIPlugin.reportMessage(errorString, Message.ERROR);
				return false;
			}
			// Traced only after a successful create; every failure path has already returned.
			UIPlugin.traceMessage("Executing " + command, this.getClass()
					.getName());
		} else {
			// Files are created with a null type, leaving the type to the create call.
			command = " create \"" + object + "\"";
			// If this resource is a file
			try {
				// A path with one segment or none fails before any server call.
				if (path.segmentCount() <= 1) {
					return false;
				}

				// Same parent check as for directories, again using the field connectionName.
				if (!isObjectInCM(parent, connectionName)) {
					if (!createCMObject(cmsresource, path.removeLastSegments(1).toString(), 1))
						return false;
				}

				api.create(cmsresource.connectionName, object, null);
			} catch (CmsException e) {
				String str = e.getMessage();
				if (str.indexOf("obsolete work area") >= 0) {
					return false;
				} else if (str.indexOf("Operation failed; see Message View.") >= 0) {
					return false;
				} else if (str.indexOf("Directory already associated with different task") >= 0) {
					UIPlugin.reportMessageWithFocus(str, Message.ERROR);
					return false;
				} else if (str.indexOf("does not allow parallel checkout within the release") >= 0) {
					errorString += "\n"
							+ "Cannot add add "+ object.toString()
							+ ". Parallel checkout within the release is not allowed";
					UIPlugin.reportMessageWithFocus(errorString, Message.ERROR);
					return false;
				} else if (str.indexOf("The name contains the following illegal leading character:") >= 0)
				{
					errorString += "\n"
							+ "Cannot add add "+ object.toString()
							+ ". Object contains a Synergy delimiter. Change the file name or change Synergy delimiter and try again."; 
					UIPlugin.reportMessageWithFocus(errorString, Message.ERROR);
					return false;
				} else {
					UIPlugin.reportMessage(str, Message.ERROR);
					return false;
				}
			} catch (BlankPasswordException e) {
				// A missing password fails this file and is both shown with focus and logged.
				UIPlugin.reportMessageWithFocus(e.toString(),
						Message.ERROR);
				UIPlugin.logMessage(e.toString(), this.getClass().getName(),
						Message.ERROR);
				return false;
			}
			UIPlugin.traceMessage("Executing " + command, this.getClass()
					.getName());
		}
		UIPlugin.reportMessage("Created "+object+" in Synergy", Message.INFORMATION);
		return true;
	}

	/**
	 * @param folder -
	 *            absolute folder path.
	 */
	private boolean isObjectInCM(String folder, String connectionName) {
		CMApi api = null;
		try {
			api = UIPlugin.getCCMObject(connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
		}
		String fpName = "";
		try {
			// Any exception from the controlled check falls through, so the method returns false
			// and callers go on to create the object.
			return api.fileIsControlled(connectionName, folder);
		} catch (CmsException e) {
		} catch (BlankPasswordException e) {
		}
		if (fpName != null && fpName.length() > 0) {
			return true;
		}

		return false;
	}

	/** Gets the work area of the corresponding project. */
	private String getProjectWA(CMSResource cmsresource, IProject prj) {
		String wa = "";
		String delimiter = "";
		try {
			delimiter = CorePlugin.getDelimiter(cmsresource.connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";
		} catch (BlankPasswordException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";
		}
		CMApi api = null;
		try {
			delimiter = CorePlugin.getDelimiter(cmsresource.connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";
		} catch (BlankPasswordException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";
		}
		try {
			api = UIPlugin.getCCMObject(cmsresource.connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";
		}
		// Same project spec format as the add jobs build for their work area lookup.
		String strprojspec = cmsresource.name + delimiter + cmsresource.version + ":"
						+ cmsresource.type + ":" + cmsresource.instance;
		String command = " wa /s  " + "\"" + strprojspec + "\"";
		try {
			wa = api.getWaPath(cmsresource.connectionName, strprojspec);
		} catch (Exception e) {
			UIPlugin.traceMessage("Error retrieving project work area. "+ e.toString(), this.getClass().getName());
			UIPlugin.logMessage("Error retrieving project work area. "+ e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage("Error retrieving project work area. "+ e.toString(), Message.ERROR);
			return "";
		}
		UIPlugin.traceMessage("Executing " + command + "-" + wa, this.getClass().getName());

		// A path shorter than 2 characters counts as no work area.
		if (wa.length() < 2) {
			return "";
		}
		// The field is set before the session property is written, so it holds the new path even
		// when the method then returns an empty string after that write fails.
		projectwa = wa;
		try {
			prj.setSessionProperty(PROJECT_WA, projectwa);
		} catch (CoreException ex) {
			UIPlugin.traceMessage("Error in setting project session properties "+ ex.toString(),	this.getClass().getName());
			UIPlugin.logMessage("Error in setting project session properties "+ ex.toString(),	this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage("Error in setting project session properties "+ ex.toString(), Message.ERROR);
			return "";
		}
		return projectwa;
	}

	@Override
	public boolean isEnabled() {
		PreferenceDefaultDataNew2 prefdata = UIPlugin.preferencenew;
		// The add action is disabled in offline mode, even though AddObject has an offline branch.
		if (prefdata.WORKOFFLINE)
			return false;
		Hashtable<RepositoryProvider, List<IResource>> table = getProviderMapping(getSelectedResources());
		Iterator iter = table.keySet().iterator();
		// Only the first provider group of the selection is checked; later groups do not affect
		// the result.
		if (iter.hasNext()) {
			CMSRepositoryProvider provider = (CMSRepositoryProvider) iter
					.next();
			if (provider == null) {
				UIPlugin.traceMessage("Provider is null", this.getClass().getName());
				UIPlugin.reportMessage("Provider is null", Message.ERROR);
				UIPlugin.logMessage("Provider is null", this.getClass().getName(), Message.ERROR);
				return false;
			}

			List<IResource> list = table.get(provider);
			IResource[] providerResources = list.toArray(new IResource[list
					.size()]);

			// A linked first resource disables the action for the whole selection.
			if (TeamPlugin.getDefault().isLinked(providerResources[0])) {
				return false;
			}

			int sz = list.size();
			if (sz < 1)
				return false;
			// check if it is a workarea or file in the workarea.
			for (int i = 0; i < sz; i++) {
				String str = providerResources[i].getLocation().toString();

				String waidFileName = "_ccmwaid.inf";
				// The work area id file name starts with a dot when os contains "Linux" and with
				// an underscore otherwise.
				if (os.indexOf("Linux") >= 0) {
					waidFileName = ".ccmwaid.inf";
				}

				// Any selected resource whose location contains the id file name disables the
				// action, and as a side effect that resource is marked team-private.
				if (str.indexOf(waidFileName) >= 0) {
					try {
						providerResources[i].setTeamPrivateMember(true);
					} catch (CoreException e) {
						UIPlugin.traceMessage(e.getMessage(),this.getClass().getName());
					}
					return false;

				}
			}
			return true;
		}
		return false;
	}

	public void resourceChanged(final IResourceChangeEvent event) {
		// The delta is visited and the prompt is shown on the display thread, and the thread that
		// sent the notification waits until this is done.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {

				if (UIPlugin.preferencenew.WORKOFFLINE) {
					return;
				}

				if (!UIPlugin.preferencenew.PROMPTTOADDNEWFILES) {
					return;
				}

				// Only POST_CHANGE events are handled; other event types are ignored.
				if (event.getType() != IResourceChangeEvent.POST_CHANGE) {
					return;
				}

				IResourceDelta rootDelta = event.getDelta();

				if (rootDelta == null) {
					return;
				}

				// Cleared so that each event starts from an empty collection.
				changed.clear();
				IResourceDeltaVisitor visitor = new IResourceDeltaVisitor() {
					public boolean visit(IResourceDelta delta) {

						if (delta == null) {
							return true;
						}

						resource = delta.getResource();

						if (resource == null) {
							return true;
						}

						// Projects that were opened or closed are not descended; other projects
						// are, so their changed children get visited.
						if (resource.getType() == IResource.PROJECT) {
							if ((delta.getFlags() & IResourceDelta.OPEN) != 0) {
								return false;
							} else {
								return true;
							}
						}

						CMSResource cmres = null;
						boolean passwordMissing = false;

						try {
							// Returning false for an ignored resource skips its whole subtree.
							if (TeamPlugin.isIgnored(resource)) {
								return false;
							}

							IProject prj = resource.getProject();
							if (prj == null) {
								return true;
							}
							CMSResource presource = TeamPlugin
										.getProjectDetails(prj);
							if (presource != null
										&& presource.connectionName.length() > 0) {
								String connection = presource.connectionName;
								CMApi api = UIPlugin
											.getCCMObject(connection);
								// Properties are fetched from the server for every visited
								// resource in a shared project with a connection, not only for
								// added ones.
								cmres = api.getObjectProperties(connection,
											resource.getLocation().toOSString());
							}

						} catch (CmsException e) {
						} catch (BlankPasswordException e) {
							passwordMissing = true;
						}

						try {
							// For every visited resource, not only new ones, missing properties or
							// an empty version or type cause the cached details to be dropped and
							// the resource to be stored as uncontrolled, unless the password was
							// missing. The isUncontrolled checks below rely on this.
							if (!passwordMissing && ((cmres == null) || (cmres.version.length() < 1)	|| (cmres.type.length() < 1))){
								TeamPlugin	.deleteResourceDetails(resource);
								TeamPlugin.storeResourceAsUncontrolled(resource);
							}
						} catch (CmsException e) {
						}

						// Only added resources, or changed ones with the REPLACED flag, are
						// collected, and only when they are stored as uncontrolled.
						if ((delta.getKind() == IResourceDelta.ADDED)
								|| (delta.getKind() == IResourceDelta.ADDED_PHANTOM)) {
							try {
								if (TeamPlugin.isUncontrolled(resource)) {
									changed.add(resource);
								}
							} catch (CmsException e) {
							}
						} else if (delta.getKind() == IResourceDelta.CHANGED) {
							if ((delta.getFlags() & IResourceDelta.REPLACED) != 0) {
								try {
									if (TeamPlugin.isUncontrolled(resource)) {
										changed.add(resource);
									}
								} catch (CmsException e) {
								}
								return true;
							} else {
								return true;
							}
						} else
							return true;
						return true;
					}
				};

				try {
					// Visiting failures are reported, and the resources collected before the
					// failure are still processed.
					rootDelta.accept(visitor);
				} catch (CoreException e1) {
					UIPlugin.reportMessage(e1.toString(),Message.ERROR);
				}
				if (changed.size() > 0) {
					processResources();
				}
			}
		});
	}

	private void processResources() {
		// The preference is checked again because processResources reads it separately from
		// resourceChanged.
		if (!UIPlugin.preferencenew.PROMPTTOADDNEWFILES) {
			return;
		}

		if (changed.size() <= 0) {
			return;
		}

		// keep non-project resources of shared projects that are not ignored
		ArrayList<IResource> newList = new ArrayList<IResource>();
		// Projects are dropped, and only resources in projects shared with this team provider are
		// kept.
		for (int i = 0; i < changed.size(); i++) {
			IResource changedResource = changed.get(i);
			if (changedResource.getType() == IResource.PROJECT)
				continue;
			IProject prj = changedResource.getProject();
			if (prj != null) {
				CMSRepositoryProvider provider = (CMSRepositoryProvider) RepositoryProvider
							.getProvider(prj, TeamPlugin.getTypeId());
				if (provider != null && !TeamPlugin.isIgnored(changedResource))
					newList.add(changedResource);
			}
		}

		if (newList.size() <= 0) {
			changed.clear();
			newList.clear();
			return;
		}

		IResource[] fileset = newList.toArray(new IResource[newList.size()]);
		// get project
		IResource firstResource = fileset[0];
		// The first resource's project fixes the connection shown in the wizard, even when the
		// resources come from several projects.
		IProject project = firstResource.getProject();
		if (project == null) {
			return;
		}
		CMSResource lcmsresource = null;
		try {
			lcmsresource = TeamPlugin.getProjectDetails(project);
		} catch (CmsException e) {
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
						Message.ERROR);
			return;
		}
		connectionName = lcmsresource.connectionName;

		SelectResourceWizard wizard = new SelectResourceWizard(connectionName);
		wizard.header = "Add To Synergy";
		wizard.message = "Click 'Add' to control new files/folders under Synergy.";

		for (int j = 0; j < (fileset.length); j++) {
			// The wizard starts with every candidate; its resset, as changed by the user, becomes
			// the list that is added.
			wizard.resset.add(fileset[j]);
		}

		wizard.showtaskbox = false;
		wizard.showcommentbox = false;
		retresult = true;

		CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(),	wizard, "Add");

		// Cancel drops all collected resources, so they are not offered again until another change
		// event.
		if (dialog.open() != Window.OK) {
			changed.clear();
			newList.clear();
			retresult = false;
			UIPlugin.traceMessage("processResources(), User cancells to add files to CM", this.getClass().getName());
		}

		if (!retresult) {
			return;
		}
		UIPlugin.traceMessage("processResources(), User chooses to add files to CM", this.getClass().getName());

		newList.clear();
		changed.clear();
		final ArrayList<IResource> selected = wizard.resset;

		final IResource[] providerResources = selected.toArray(new IResource[selected.size()]);
		// The same parallel checkout warning as in run is given for each selected resource's
		// parent before the job starts.
		for (int m = 0; m < selected.size(); m++) {
			String pout = "";
			IResource parent = selected.get(m).getParent();
			if (parent != null) {
				final String parentname = parent.getLocation().toOSString();
				CMSResource pResource = UIPlugin.getSynchronizedResource(parent);
				if (pResource != null) {
					final String connectionName = pResource.connectionName;
					if (pResource.status.compareTo("working") != 0) {
						try {
							CMApi api = UIPlugin.getCCMObject(connectionName);
							pout = api.getParallelOnCheckOut(connectionName,parentname);
						} catch (CmsException e) {
							String str = e.toString();
							UIPlugin.reportMessage(str, Message.ERROR);
							continue;
						} catch (BlankPasswordException e) {
							String str = e.toString();
							UIPlugin.reportMessage(str, Message.ERROR);
							continue;
						}
						final String out = pout;
						if (UIPlugin.preferencenew.NOTIFYPARALLELCHEKCOUT
								&& pout.compareTo("TRUE") != 0) {
							UIPlugin.showMessage(out, Message.INFORMATION);
						}
						if (pout.compareTo("TRUE") != 0) {
							UIPlugin.reportMessage("Checking out of " + parentname
									+ " results in parallel.",
									Message.INFORMATION);
							UIPlugin.reportMessage(pout, Message.INFORMATION);
						}
					}
				}
			}
		}

		// Emptied so the job forces a default task for the first connection it meets.
		connectionName = "";
		// processResources can run before run has ever created the set.
		if (resources == null) {
			resources = new HashSet<IResource>(1);
		}

		// create a new Job for this task.

		Job newJob = new Job("Adding Uncontrolled Files") {
			public IStatus run(IProgressMonitor monitor) {
				synchronized (AddObjectAction.this) {

				// Each selected resource gets its own project lookup, task check, work area lookup
				// and add.
				for (int i = 0; i < selected.size(); i++) {
					IProject localprj = selected.get(i).getProject();

					CMSResource lcmsresource = null;

					try {
						lcmsresource = TeamPlugin.getProjectDetails(localprj);
					} catch (CmsException e) {
						UIPlugin.reportMessage(
								"Cannot get project details. " + e.toString(),
								Message.ERROR);
						UIPlugin.logMessage(
								"Cannot get project details. " + e.toString(),
								this.getClass().getName(),
								Message.ERROR);
						continue;
					}

					String newconnectionName = lcmsresource.connectionName;
					// If forcing a task fails, only this resource is skipped; connectionName
					// already holds the new value, so later resources on the same connection are
					// not asked again.
					if (connectionName.compareTo(newconnectionName) != 0) {
						connectionName = newconnectionName;
						_forcetask = 0;
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								while (_forcetask == 0) {
									try {
										_forcetask = UIPlugin.forceDefTask(connectionName);
									} catch (CmsException e) {
										UIPlugin.reportMessage(e.toString(),Message.ERROR);
										UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
										_forcetask = -1;
										return;
									}
								}
							}
						});
						if (_forcetask == -1) {
							continue;
						}
					}

					// Refresh roots are collected per resource and refreshed straight after its
					// add.
					resources.clear();
					CMSRepositoryProvider provider = (CMSRepositoryProvider) RepositoryProvider
							.getProvider(localprj);
					if (provider == null) {
						UIPlugin
								.traceMessage(
										"Cannot add resources. The project "
												+ localprj.getName()
												+ " is not shared properly.",
										this.getClass().getName());
						UIPlugin
								.reportMessage(
										"Cannot add resources. The project "
												+ localprj.getName()
												+ " is not shared properly.",
										Message.ERROR);
						UIPlugin
								.logMessage(
										"Cannot add resources. The project "
												+ localprj.getName()
												+ " is not shared properly.",
										this.getClass().getName(),
										Message.ERROR);
						// A project that is not shared ends the whole job, leaving the remaining
						// selected resources unprocessed.
						return Status.CANCEL_STATUS;
					}
					monitor.beginTask("Adding Uncontrolled Objects to Synergy",
							providerResources.length + 3);
					monitor.worked(1);
					CMSResource cmsresource = null;
					try {
						cmsresource = TeamPlugin.getProjectDetails(localprj);
					} catch (CmsException e) {
						UIPlugin.reportMessage("Cannot get project details. "
								+ e.toString(), Message.ERROR);
						UIPlugin.logMessage("Cannot get project details. "
								+ e.toString(), this.getClass().getName(),
								Message.ERROR);
						return Status.CANCEL_STATUS;
					}
					connectionName = cmsresource.connectionName;

					String delimiter = "";
					try {
						delimiter = CorePlugin.getDelimiter(cmsresource.connectionName);
					} catch (CmsException e) {
						UIPlugin.logMessage(e.toString(), this.getClass().getName(),
								Message.ERROR);
						UIPlugin.reportMessage(e.toString(),
								Message.ERROR);
						return Status.CANCEL_STATUS;
					} catch (BlankPasswordException e) {
						UIPlugin.logMessage(e.toString(), this.getClass().getName(),
								Message.ERROR);
						UIPlugin.reportMessage(e.toString(),
								Message.ERROR);
						return Status.CANCEL_STATUS;
					}

					String command;
					String projectspec = cmsresource.name + delimiter
							+ cmsresource.version + ":" + cmsresource.type
							+ ":" + cmsresource.instance;
					command = " work_area -show  -project  " + "\""
							+ projectspec + "\"";
					String wa = "";
					CMApi api = null;
					try {
						api = UIPlugin.getCCMObject(cmsresource.connectionName);
					} catch (CmsException e) {
						UIPlugin.logMessage(e.toString(), this.getClass().getName(),
								Message.ERROR);
						UIPlugin.reportMessage(e.toString(),
								Message.ERROR);
						return Status.CANCEL_STATUS;
					}
					try {
						wa = api.getWaPath(cmsresource.connectionName, projectspec);
					} catch (CmsException e) {
						UIPlugin.traceMessage("Error getting workarea path", this.getClass().getName());
						UIPlugin.reportMessage("Cannot add resources. Unable to get project work area details"
								+ e.toString(), Message.ERROR);
						UIPlugin.logMessage("Cannot add resources. Unable to get project work area details"
								+ e.toString(), this.getClass().getName(),Message.ERROR);
						return Status.CANCEL_STATUS;
					} catch (BlankPasswordException e) {
						UIPlugin.traceMessage("Error getting workarea path",this.getClass().getName());
						UIPlugin.reportMessage(	"Cannot add resources. Unable to get project work area details"
										+ e.toString(), Message.ERROR);
						UIPlugin.logMessage("Cannot add resources. Unable to get project work area details"
										+ e.toString(), this.getClass().getName(),Message.ERROR);
						return Status.CANCEL_STATUS;
					}

					monitor.subTask("Getting project location...");
					UIPlugin.traceMessage("Executing " + command + " -result- "+ wa, this.getClass().getName());

					IResource res = selected.get(i);
					String str = res.getLocation().toString();
					String substr = str;
					String prop = System.getProperty("file.separator");
					if (prop.compareTo("\\") == 0) {
						substr = substr.replace('/', '\\');
					} else if (prop.compareTo("/") == 0) {
						substr = substr.replace('\\', '/');
					}
					int index = substr.indexOf(wa);
					if (index == 0) {
						substr = substr.substring(wa.length());
					}
					// A name containing the delimiter is only traced and appended to errorString;
					// AddObject still runs, and this job does not open the error dialog at its
					// end.
					if (delimiter.length() > 0 && res.getName().indexOf(delimiter) >= 0) {
					UIPlugin.traceMessage("Cannot add to repository. The resource "	+ str
									+ " contains Synergy delimiter. Change the file name or change Synergy delimiter and try again.",this.getClass().getName());
					errorString += "\n" + "Cannot add to repository. The resource " + str
									+ " contains Synergy delimiter. Change the file name or change Synergy delimiter and try again.";

					}
					monitor.worked(1);
					// On success the nearest controlled ancestor, or the top container when no
					// ancestor is controlled, becomes the refresh root for this resource alone.
					if (AddObject(cmsresource, res, monitor)) {
						// need to refresh
						IContainer ancestor = res.getParent();
						resources.clear();
						while (ancestor != null) {
							System.out.println("This is parent being added: "+ ancestor.getLocation().toString());
							IResource current = ancestor;
							ancestor = ancestor.getParent();
							try {
								if (!TeamPlugin.isUncontrolled(current)) {
									resources.add(current);
									break;
								} 
							} catch (CmsException e) {
								UIPlugin.logMessage(e.toString(), this.getClass().getName(),Message.ERROR);
								// continue checking for parents that are uncontrolled..
								continue;
							}
							if (ancestor == null) {
								// the root was encountered
								resources.add(current);
							}
						} // while(ancestor)
						monitor.subTask("Refreshing Views...");

						if (resources.size() > 0) {
							ArrayList<IResource> lowlist = UIPlugin
									.getLowestLevelResources(resources
											.toArray(new IResource[resources
													.size()]));
							ArrayList<String> connectionNames = new ArrayList<String>();
							connectionNames.add(connectionName);
							UIPlugin.syncRefreshViews(null, connectionNames);
							UIPlugin.refreshResource(lowlist
									.toArray(new IResource[lowlist.size()]));
						}
					} else
						continue;
					monitor.worked(1);
				}
				monitor.done();
				return Status.OK_STATUS;
				}
			}
		};
		newJob.schedule();
	}

	/**
	 * @param res -
	 *            the resource for which offline function is executed
	 * @return -return <code> true </code> if reading or updating the
	 *         resource properties failed. return <code> false </code>,
	 *         otherwise.
	 */
	private boolean handleOfflineFunction(IResource res) {
		IContainer parent = res.getParent();
		String details = "";
		try {
			details = res
					.getPersistentProperty(TeamPlugin.RESOURCE_DETAILS);
			// Only resources that have stored details change anything: their parent is made
			// writable, gets SYNC_FLAG "TRUE" and has its own details cleared; resources without
			// details also yield false.
			if (details != null && details.length() > 0) {
				// make parent writable
				ResourceAttributes parentAttrs = parent
						.getResourceAttributes();
				parentAttrs.setReadOnly(false);
				parent.setResourceAttributes(parentAttrs);
				parent.setPersistentProperty(TeamPlugin.SYNC_FLAG, "TRUE");
				parent
						.setPersistentProperty(
								TeamPlugin.RESOURCE_DETAILS, null);
			}
		} catch (CoreException e) {
			details = "";
			// This true is what AddObject passes back to its caller in offline mode.
			return true;
		}
		return false;

	}
}
