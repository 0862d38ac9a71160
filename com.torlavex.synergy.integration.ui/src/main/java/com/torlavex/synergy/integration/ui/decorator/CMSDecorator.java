/*
 * Shows each workspace resource's state in the CMS repository by decorating its icon and label,
 * handing the actual drawing to an optional extension decorator that is loaded lazily into static
 * UIPlugin fields. decorateImage and decorateText run the same cascade of checks: offline, no
 * resource, no project, no repository provider, linked, ignored, uncontrolled. Only then do they
 * build the project's four-part name and look up the resource's details, first from stored
 * properties and then from a database directory query. Results are written back through
 * TeamPlugin, either as resource details or as an uncontrolled mark, so later decorations can read
 * them without a new query. The constructor registers the decorator for state changes, which are
 * turned into label events fired later on the display thread, and dispose removes that
 * registration.
 */
package com.torlavex.synergy.integration.ui.decorator;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.IResourceStateListener;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;

/**
 * Default decorator of CMSIntegration.
 */
public class CMSDecorator extends LabelProvider implements ILabelDecorator,
		IResourceStateListener {

	/**
	 * holds the delimiter of the connection used to query the database
	 */
	private String delim = "";

	CMSResource cmsresourcestatus = null;
	/**
	 * Read once when the class is loaded, from the os.name system property.
	 */
	public final static String os = System.getProperty("os.name");

	/**
	 * Creates a new<code>CMSDecorator</code>.
	 */
	public CMSDecorator() {
		// Registering here means stateChanged receives notifications for the whole life of the
		// decorator; dispose must remove the listener, or the plugin keeps a reference to this
		// instance.
		UIPlugin.getDefault().addProviderListener(this);
	}

	/**
	 * Gets the stored CMS details of the resource represented by an object.
	 * 
	 * @param element
	 *            an object to get the information from
	 * 
	 * @return the stored details, or an empty <b>CMSResource</b> if they
	 *         cannot be read.
	 */
	private CMSResource getResourceProperty(Object element) {
		// A CmsException is turned into an empty CMSResource rather than null, so callers treat a
		// failed read like a resource with no stored connection name or version; a null returned
		// by TeamPlugin passes through unchanged.
		IResource res = getResource(element);
		CMSResource cmsresource = null;
		try {
			cmsresource = TeamPlugin.getResourceDetails(res);
		} catch (CmsException e) {
			return new CMSResource();
		}
		return cmsresource;
	}

	/**
	 * Gets the project details for an object representing a project
	 * 
	 * @param element
	 *            object representing resource
	 * 
	 * @return information about a project, encapsulated by a
	 *         <b>CMSResource</b> instance, or null if the object is not a
	 *         project.
	 */
	private CMSResource getProjectProperty(Object element) {
		IResource res = getResource(element);
		CMSResource cmsresource = null;
		// Only projects are looked up, and any other resource type yields null, while a failed
		// lookup yields an empty CMSResource. Both cases send the project branch of the decorate
		// methods to the uncontrolled path.
		if (res.getType() == IResource.PROJECT) {
			try {
				cmsresource = TeamPlugin.getProjectDetails(res
						.getProject());
			} catch (CmsException e) {
				return new CMSResource();
			}
		}
		return cmsresource;
	}

	/**
	 * Gets the IResource represented by an object
	 * 
	 * @param object
	 *            object representing resource
	 * 
	 * @return the resource, or null if the object is not adaptable to one
	 */
	private IResource getResource(Object object) {
		// The direct IResource check comes first, so actual resources are returned as they are and
		// never adapted; any other object, such as a plain String, gives null, and the decorate
		// methods then return their input unchanged.
		if (object instanceof IResource) {
			return (IResource) object;
		}
		if (object instanceof IAdaptable) {
			return ((IAdaptable) object)
					.getAdapter(IResource.class);
		}
		return null;
	}

	/**
	 * wrapper for BaseLabelProvider.fireLabelProviderChanged method
	 * 
	 * @param events
	 */
	public void postLabelEvents(final LabelProviderChangedEvent[] events) {
		// A null or empty array schedules nothing.
		if (events != null && events.length > 0) {
			// asyncExec queues the firing on the display thread and returns at once, so
			// stateChanged can be called from a background job without blocking. The array is
			// captured rather than copied, so the caller must not reuse it afterwards.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					for (int i = 0; i < events.length; i++)
						CMSDecorator.this.fireLabelProviderChanged(events[i]);
				}
			});
		}
	}

	/**
	 * unregisters this decorator as provider listener
	 */
	public void dispose() {
		// Removing the listener before the superclass disposal stops further stateChanged calls
		// from queueing events for a disposed provider.
		UIPlugin.getDefault().removeProviderListener(this);
		super.dispose();
	}

	/**
	 * IResourceStateListener implementation
	 * 
	 * @param resources
	 * @param monitor
	 */
	public void stateChanged(IResource[] resources, IProgressMonitor monitor) {
		// The resources array must not be null. Each resource gets one event, so three resources
		// give three events, all fired in order inside a single queued runnable.
		if (resources.length > 0) {
			LabelProviderChangedEvent[] events = new LabelProviderChangedEvent[resources.length];
			for (int i = 0; i < resources.length; i++)
				events[i] = new LabelProviderChangedEvent(this, resources[i]);
			postLabelEvents(events);
		}
	}

	/**
	 * called to decorate the image for a resource
	 * 
	 * @param image
	 * @param element
	 * 
	 * @return the decorated image
	 */
	public Image decorateImage(final Image image, final Object element) {
		// make sure that we can do work on line
		if (UIPlugin.preferencenew.WORKOFFLINE) {
			// The offline preference short-circuits before any repository, property or database
			// access, so the icon is left exactly as given.
			return image;
		}
		// get the resource to decorate
		IResource resource = getResource(element);
		if (resource == null) { // better to be safe than sorry !
			return image;
		}

		// load an extension decorator, if it exists
		if (UIPlugin.auxdecorator == null && !UIPlugin.decoratorloaded) {
			try {
				UIPlugin.decoratorloaded = true;
				UIPlugin.auxdecorator = DecoratorExtensionLoader
						.loadExtensionPlugins();
			} catch (CmsException e) {
				UIPlugin.auxdecorator = null;
				UIPlugin.decoratorloaded = false;
				UIPlugin.reportMessage("Cannot load decorator extension "
						+ e.toString(), Message.ERROR);
			}
		}
		// A local copy keeps one decorator for the rest of this call even if the static field is
		// replaced meanwhile.
		IAuxDecorator auxdecorator = UIPlugin.auxdecorator;

		IProject eclipseProj = resource.getProject();
		// Only the workspace root has no project. It still gets the extension's uncontrolled
		// decoration, with null details.
		if (eclipseProj == null) {
			//this is workspace root, don't do anything more
			UIPlugin
					.traceMessage("This is the workspace root, no need for decoration", //$NON-NLS-1$ //$NON-NLS-2$
							this.getClass().getName());
			if (auxdecorator != null) {
				Image newimage = auxdecorator.decorateUnControlledImage(
						null, image, resource.getType());
				return newimage;
			}
			return image;
		}

		//see if this resource is controlled
		CMSRepositoryProvider provider = (CMSRepositoryProvider) RepositoryProvider
				.getProvider(eclipseProj, TeamPlugin.getTypeId());
		// A null provider means the project is not mapped to this plugin's team type, so the
		// resource is decorated as uncontrolled without any further lookups.
		if (provider == null) {
			//let extension decorate
			UIPlugin.traceMessage("Invalid provider, no need for decoration", //$NON-NLS-1$ //$NON-NLS-2$
					this.getClass().getName());
			if (auxdecorator != null) {
				Image newimage = auxdecorator.decorateUnControlledImage(
						null, image, resource.getType());
				return newimage;
			}
			return image;
		}

		// is linked?
		if (UIPlugin.getDefault().isLinked(resource)) {
			if (auxdecorator != null) {
				Image newimage = auxdecorator.decorateLinkedImage(null, image,
						resource.getType());
				return newimage;
			}
			return image;
		}

		boolean ignored = false;

		ignored = TeamPlugin.isIgnored(resource);

		if (ignored) {
			UIPlugin.traceMessage("this resource "
					+ resource.getLocation()
					+ " , is ignored", this.getClass().getName());
			if (auxdecorator != null) {
				Image newimage = auxdecorator.decorateIgnoredImage(null,
						image, resource.getType());
				return newimage;
			}
			return image;
		}

		boolean uncontrolled = false;

		try {
			// retrieve the persistent property
			String syncFlag = resource
					.getPersistentProperty(TeamPlugin.SYNC_FLAG);

			// if SYNC_FLAG exist and set on TRUE
			if (syncFlag != null) {
				// Only the exact, case-sensitive value TRUE on the resource itself skips the
				// isUncontrolled query. A value such as "true", or an absent property, asks
				// TeamPlugin.
				if (syncFlag.compareTo("TRUE") == 0) {
					uncontrolled = false;
				} else {
					uncontrolled = TeamPlugin.isUncontrolled(resource);
				}
			} else
				uncontrolled = TeamPlugin.isUncontrolled(resource);
		} catch (CmsException e) {
			// Any failure while reading the flag or querying control state leaves the icon
			// undecorated.
			return image;
		} catch (CoreException e) {
			return image;
		}

		if (uncontrolled) {
			UIPlugin.traceMessage("this resource "
					+ resource.getLocation()
					+ " , is uncontrolled", this.getClass().getName());
			if (auxdecorator != null) {
				Image newimage = auxdecorator.decorateUnControlledImage(null,
						image, resource.getType());
				return newimage;
			}
			return image;
		}

		IProject project = resource.getProject();
		if (project == null) {
			return image;
		}
		CMSResource prjresource = null;

		try {
			// Project details supply the connection name, and without one the method falls through
			// to return the plain image at the end.
			prjresource = TeamPlugin.getProjectDetails(project);
		} catch (CmsException e) {
			return image;
		}

		// do the work
		if (prjresource != null
				&& prjresource.connectionName.length() != 0) {
			// gets the project's delimiter
			String delim = "";
			try {
				// This local delim is separate from the field of the same name, which only
				// getResourceDetailsFromCache assigns.
				delim = CorePlugin.getDelimiter(prjresource.connectionName);
			} catch (CmsException e) {
				return image;
			} catch (BlankPasswordException e) {
				UIPlugin
						.reportMessage(
								"Cannot get delimiter. Unable to use appropriate decoration. See log for details.",
								Message.WARNING);
				UIPlugin.logMessage("Cannot get delimiter. "
						+ "Unable to use appropriate decoration."
						+ e.toString(), this.getClass().getName(),
						Message.ERROR);
				return image;
			}

			String pfpname = "";

			if (resource.getType() == IResource.PROJECT) {
				// The four-part project name is name + delimiter + version:type:instance. For
				// example, name app, delimiter "-", version 1.0, type project and instance 1 give
				// app-1.0:project:1.
				pfpname = prjresource.name + delim
						+ prjresource.version + ":" + prjresource.type //$NON-NLS-1$
						+ ":" + prjresource.instance;
			}

			else {
				CMSResource resourcedetails = null;
				try {
					resourcedetails = TeamPlugin
							.getResourceDetails(resource);
				} catch (CmsException e) {
					return image;
				}

				// A stored four-part name is used only if it is longer than one character; an
				// empty or one-character value is rebuilt from the project details as above.
				if (resourcedetails.projectFourPartName != null
						&& resourcedetails.projectFourPartName.length() > 1)
					pfpname = resourcedetails.projectFourPartName;
				else {
					pfpname = prjresource.name + delim
							+ prjresource.version + ":" + prjresource.type //$NON-NLS-1$
							+ ":" + prjresource.instance;
				}
			}

			// the resource and project properties, retrieved below
			CMSResource cmsresource = null;
			CMSResource pcmsresource = null;

			// Stored properties are tried first. Only when both connection name and version are
			// empty is a fresh lookup made: projects ask TeamPlugin with the extra true argument,
			// while files and folders use the database directory query.
			cmsresource = getResourceProperty(element);

			if (cmsresource == null
					|| (cmsresource.connectionName.length() <= 0 && cmsresource.version
							.length() <= 0)) {
				if (resource.getType() == IResource.PROJECT) {
					try {
						cmsresource = TeamPlugin
								.getResourceDetails(resource, true);
					} catch (CmsException e) {
						cmsresource = null;
					}
				} else
					cmsresource = getResourceDetailsFromCache(resource, pfpname);
			}

			// A project is decorated as controlled only when both its project properties and its
			// resource details have a connection name or a version. The extension receives the
			// project properties, while files and folders receive their own resource details.
			if (resource.getType() == IResource.PROJECT) {
				pcmsresource = getProjectProperty(element);

				if (pcmsresource != null
						&& (pcmsresource.connectionName.length() > 0 || pcmsresource.version
								.length() > 0)) {
					if (cmsresource != null) {
						if ((cmsresource.connectionName.length() > 0)
								|| (cmsresource.version.length() > 0)) {
							try {
								// Storing the details lets the next decoration find them through
								// getResourceProperty without another query. A store failure is
								// reported, but decoration still goes ahead.
								TeamPlugin.storeResourceDetails(resource,
										cmsresource);
							} catch (CmsException e) {
								UIPlugin.reportMessage(
										"Cannot set resource "
												+ resource.getName()
												+ " property. See log for details.",
										Message.WARNING);
								UIPlugin.logMessage("Cannot set resource "
										+ resource.getName()
										+ " property. " + e.toString(),
										this.getClass().getName(),
										Message.ERROR);
							}

							Image newimage = null;
							if (auxdecorator != null) {
								newimage = auxdecorator
										.decorateControlledImage(
												pcmsresource, image,
												resource.getType());
							} else
								newimage = image;
							return newimage;
						}
					}

					// This path marks the resource as uncontrolled persistently and returns the
					// plain icon, without calling the extension's uncontrolled decoration.
					try {
						TeamPlugin.storeResourceAsUncontrolled(resource);
						return image;
					} catch (CmsException e) {
						UIPlugin.reportMessage("Cannot set resource "
								+ resource.getName()
								+ " as uncontrolled. See log for details.",
								Message.WARNING);
						UIPlugin.logMessage("Cannot set resource "
								+ resource.getName()
								+ " as uncontrolled. " + e.toString(),
								this.getClass().getName(),
								Message.ERROR);
						return image;
					}
				}
				// Reached when the project properties are missing or carry neither a connection
				// name nor a version.
				try {
					TeamPlugin.storeResourceAsUncontrolled(resource);
					return image;
				} catch (CmsException e) {
					UIPlugin.reportMessage("Cannot set resource "
							+ resource.getName()
							+ " as uncontrolled. See log for details.",
							Message.WARNING);
					UIPlugin.logMessage("Cannot set resource "
							+ resource.getName()
							+ " as uncontrolled. " + e.toString(),
							this.getClass().getName(),
							Message.ERROR);
					return image;
				}
			}

			else if ((resource.getType() == IResource.FOLDER)
					|| (resource.getType() == IResource.FILE)) {
				if (cmsresource != null) {
					if ((cmsresource.connectionName.length() > 0)
							|| (cmsresource.version.length() > 0)) {
						try {
							TeamPlugin.storeResourceDetails(resource,
									cmsresource);
						} catch (CmsException e) {
							UIPlugin.reportMessage("Cannot set resource "
									+ resource.getName()
									+ " property. See log for details.",
									Message.WARNING);
							UIPlugin.logMessage("Cannot set resource "
									+ resource.getName() + " property. "
									+ e.toString(), this.getClass()
									.getName(),
									Message.ERROR);
						}

						Image newimage = null;
						if (auxdecorator != null) {
							newimage = auxdecorator.decorateControlledImage(
									cmsresource,
									image,
									resource.getType());
						} else
							newimage = image;
						return newimage;
					}
				}
				try {
					TeamPlugin.storeResourceAsUncontrolled(resource);
					return image;
				} catch (CmsException e) {
					UIPlugin.reportMessage("Cannot set resource "
							+ resource.getName()
							+ " as uncontrolled. See log for details.",
							Message.WARNING);
					UIPlugin.logMessage("Cannot set resource "
							+ resource.getName()
							+ " as uncontrolled. " + e.toString(),
							this.getClass().getName(),
							Message.ERROR);
					return image;
				}
			}
		}
		// Reached when the project has no details or no connection name, or when the resource is
		// neither a project, a folder nor a file.
		return image;
	}

	/**
	 * Called to allow a decorator to provide a text label for an object.
	 * 
	 * @param text
	 * @param element
	 * 
	 * @return the decorated label
	 */
	public String decorateText(final String text, final Object element) {
		// make sure that we can do work online
		if (UIPlugin.preferencenew.WORKOFFLINE) {
			return text;
		}
		// get the resource to decorate
		IResource resource = getResource(element);
		if (resource == null) // better to be safe than sorry !
		{
			return text;
		}

		// load an extension decorator, if it exists
		if (UIPlugin.auxdecorator == null && !UIPlugin.decoratorloaded) {
			try {
				UIPlugin.decoratorloaded = true;
				UIPlugin.auxdecorator = DecoratorExtensionLoader
						.loadExtensionPlugins();
			} catch (CmsException e) {
				UIPlugin.auxdecorator = null;
				UIPlugin.decoratorloaded = false;
				UIPlugin.reportMessage("Cannot load decorator extension "
						+ e.toString(), Message.ERROR);
			}
		}
		IAuxDecorator auxdecorator = UIPlugin.auxdecorator;

		// check if the resource is valid
		IResource proj = getResource(element).getProject();
		if (proj == null) { // workspace root
			return text;
		}

		//see if this resource is controlled
		CMSRepositoryProvider provider = (CMSRepositoryProvider) RepositoryProvider
				.getProvider(getResource(element).getProject(),
						TeamPlugin.getTypeId());
		if (provider == null) {
			//let extension decorate
			UIPlugin.traceMessage("Invalid provider, no need for decoration", //$NON-NLS-1$ //$NON-NLS-2$
					this.getClass().getName());
			if (auxdecorator != null) {
				String label = auxdecorator.decorateUnControlledLabel(null,
						text, resource.getType());
				return label;
			}
			return text;
		}

		//is linked?
		if (UIPlugin.getDefault().isLinked(resource)) {
			if (auxdecorator != null) {
				String label = auxdecorator.decorateLinkedLabel(null, text,
						resource.getType());
				return label;
			}
			return text;
		}

		boolean ignored = false;

		ignored = TeamPlugin.isIgnored(resource);

		if (ignored) {
			UIPlugin.traceMessage("this resource "
					+ resource.getLocation()
					+ " , is ignored", this.getClass().getName());
			if (auxdecorator != null) {
				String label = auxdecorator.decorateIgnoredLabel(null, text,
						resource.getType());
				return label;
			}
			return text;
		}

		boolean uncontrolled = false;

		try {
			// retrieve the persistent property
			String syncFlag = resource.getProject().getPersistentProperty(
					TeamPlugin.SYNC_FLAG);

			// if SYNC_FLAG exist and set on TRUE
			if (syncFlag != null) {
				if (syncFlag.compareTo("TRUE") == 0) {
					uncontrolled = false;
				} else {
					uncontrolled = TeamPlugin.isUncontrolled(resource);
				}
			} else
				uncontrolled = TeamPlugin.isUncontrolled(resource);
		} catch (CmsException e) {
			return text;
		} catch (CoreException e) {
			return text;
		}

		if (uncontrolled) {
			UIPlugin.traceMessage("this resource "
					+ resource.getLocation()
					+ " , is uncontrolled", this.getClass().getName());
			if (auxdecorator != null) {
				String label = auxdecorator.decorateUnControlledLabel(null,
						text, resource.getType());
				return label;
			}
			return text;
		}

		IProject project = resource.getProject();
		if (project == null) {
			// Unlike decorateImage, a resource without a project is reported to the user as an
			// error here.
			UIPlugin.reportMessage(
					"The project is not mapped. Share the project again.",
					Message.ERROR);
			return text;
		}
		CMSResource prjresource = null;

		try {
			prjresource = TeamPlugin.getProjectDetails(project);
		} catch (CmsException e) {
			return text;
		}

		// do the work
		if (prjresource != null
				&& prjresource.connectionName.length() != 0) {
			// gets the project's delimiter
			String delim = "";
			try {
				delim = CorePlugin.getDelimiter(prjresource.connectionName);
			} catch (CmsException e) {
				return text;
			} catch (BlankPasswordException e) {
				UIPlugin
						.reportMessage(
								"Cannot get delimiter. Unable to use appropriate decoration. See log for details.",
								Message.WARNING);
				UIPlugin.logMessage("Cannot get delimiter. "
						+ "Unable to use appropriate decoration."
						+ e.toString(), this.getClass().getName(),
						Message.ERROR);
				return text;
			}

			String pfpname = "";

			if (resource.getType() == IResource.PROJECT) {
				pfpname = prjresource.name + delim
						+ prjresource.version + ":" + prjresource.type //$NON-NLS-1$
						+ ":" + prjresource.instance;
			}

			else {
				CMSResource resourcedetails = null;
				// The same four-part name rule as in decorateImage applies: a stored name longer
				// than one character wins, otherwise it is rebuilt from the project details.
				try {
					resourcedetails = TeamPlugin
							.getResourceDetails(resource);
				} catch (CmsException e) {
					return text;
				}

				if (resourcedetails.projectFourPartName != null
						&& resourcedetails.projectFourPartName.length() > 1)
					pfpname = resourcedetails.projectFourPartName;
				else {
					pfpname = prjresource.name + delim
							+ prjresource.version + ":" + prjresource.type //$NON-NLS-1$
							+ ":" + prjresource.instance;
				}
			}

			// the resource and project properties, retrieved below
			CMSResource cmsresource = null;
			CMSResource pcmsresource = null;
			// The label starts empty and is only returned after it has been set to the incoming
			// text or to the extension's result.
			String label = "";

			cmsresource = getResourceProperty(element);

			if (cmsresource == null
					|| (cmsresource.connectionName.length() <= 0 && cmsresource.version
							.length() <= 0)) {
				if (resource.getType() == IResource.PROJECT) {
					try {
						cmsresource = TeamPlugin
								.getResourceDetails(resource, true);
					} catch (CmsException e) {
						cmsresource = null;
					}
				} else
					cmsresource = getResourceDetailsFromCache(resource, pfpname);
			}

			// The same decision as in decorateImage applies: projects need both project properties
			// and resource details, and the extension gets the project properties.
			if (resource.getType() == IResource.PROJECT) {
				pcmsresource = getProjectProperty(element);

				if (pcmsresource != null
						&& (pcmsresource.connectionName.length() > 0 || pcmsresource.version
								.length() > 0)) {
					if (cmsresource != null) {
						if ((cmsresource.connectionName.length() > 0)
								|| (cmsresource.version.length() > 0)) {
							try {
								TeamPlugin.storeResourceDetails(resource,
										cmsresource);
							} catch (CmsException e) {
								UIPlugin.reportMessage(
										"Cannot set resource "
												+ resource.getName()
												+ " as uncontrolled. See log for details.",
										Message.WARNING);
								UIPlugin.logMessage("Cannot set resource "
										+ resource.getName()
										+ " as uncontrolled. "
										+ e.toString(), this
										.getClass().getName(),
										Message.ERROR);
							}

							// Without an extension decorator, a controlled resource keeps its
							// plain text.
							label = text;
							if (auxdecorator != null) {
								label = auxdecorator.decorateControlledLabel(
										pcmsresource, text,
										resource.getType());
							}
							return label;
						}
					}

					try {
						TeamPlugin.storeResourceAsUncontrolled(resource);
						return text;
					} catch (CmsException e) {
						UIPlugin.reportMessage("Cannot set resource "
								+ resource.getName()
								+ " as uncontrolled. See log for details.",
								Message.WARNING);
						UIPlugin.logMessage("Cannot set resource "
								+ resource.getName()
								+ " as uncontrolled. " + e.toString(),
								this.getClass().getName(),
								Message.ERROR);
						return text;
					}
				}

				try {
					TeamPlugin.storeResourceAsUncontrolled(resource);
					return text;
				} catch (CmsException e) {
					UIPlugin.reportMessage("Cannot set resource "
							+ resource.getName()
							+ " as uncontrolled. See log for details.",
							Message.WARNING);
					UIPlugin.logMessage("Cannot set resource "
							+ resource.getName()
							+ " as uncontrolled. " + e.toString(),
							this.getClass().getName(),
							Message.ERROR);
					return text;
				}
			}

			else if ((resource.getType() == IResource.FOLDER)
					|| (resource.getType() == IResource.FILE)) {
				if (cmsresource != null) {
					if ((cmsresource.connectionName.length() > 0)
							|| (cmsresource.version.length() > 0)) {
						try {
							TeamPlugin.storeResourceDetails(resource,
									cmsresource);
						} catch (CmsException e) {
							UIPlugin.reportMessage("Cannot set resource "
									+ resource.getName()
									+ " as uncontrolled. See log for details.",
									Message.WARNING);
							UIPlugin.logMessage("Cannot set resource "
									+ resource.getName()
									+ " as uncontrolled. "
									+ e.toString(), this
									.getClass().getName(),
									Message.ERROR);
						}

						label = text;
						if (auxdecorator != null) {
							label = auxdecorator.decorateControlledLabel(
									cmsresource, text, resource.getType());
						}
						return label;
					}
				}

				try {
					TeamPlugin.storeResourceAsUncontrolled(resource);
					return text;
				} catch (CmsException e) {
					UIPlugin.reportMessage("Cannot set resource "
							+ resource.getName()
							+ " as uncontrolled. See log for details.",
							Message.WARNING);
					UIPlugin.logMessage("Cannot set resource "
							+ resource.getName()
							+ " as uncontrolled. " + e.toString(),
							this.getClass().getName(),
							Message.ERROR);
					return text;
				}
			}
		}
		// Reached under the same conditions as the final return in decorateImage.
		return text;
	}

	/**
	 * Queries the database for the members of the resource's container,
	 * stores the details of every matching workspace member and returns the
	 * entry matching the resource.
	 * 
	 * @param res
	 * @param pfpname
	 * 
	 * @return a match, or null if no match is found
	 */
	private CMSResource getResourceDetailsFromCache(final IResource res,
			final String pfpname) {
		// The attribute order fixes the column indexes read below, with path at 0 through
		// modify_time at 11. Reordering this array means changing those indexes too.
		final String[] resultAttrs = { "path", "name", "version", "instance",
				"status", "type", "owner", "task", "release", "purpose",
				"create_time", "modify_time" };

		CMSResource cmsresource = null;
		final IResource pres;
		IPath path = null;
		IResource[] res_set = null;
		try {
			// For a project, its own location and members are queried; for a file or folder, its
			// parent's. One database query therefore covers every sibling at once.
			if (res.getType() == IResource.PROJECT) {
				path = res.getLocation();
				res_set = ((IContainer) res).members();
			} else {
				pres = res.getParent();
				res_set = ((IContainer) pres).members();
				path = pres.getLocation();
			}
		} catch (CoreException e) {
			// A CoreException from members(), for example on an inaccessible container, is
			// reported and yields null.
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return null;
		}
		final IPath finalpath = path;
		final String finalname = res.getName();

		if (res_set == null) {
			return null;
		}

		// IResource.getLocation returns null when the location cannot be determined, and no query
		// is possible without it.
		if (path == null) {
			return null;
		}

		// The query uses the operating-system form of the container path.
		final String pathString = path.toOSString();
		// get the delimiter
		String connectionName = "";
		IProject prj = res.getProject();
		CMSResource prjResource = null;
		try {
			prjResource = TeamPlugin.getProjectDetails(prj);
		} catch (CmsException e) {
			UIPlugin.reportMessage("Cannot get project details for mapped project "
					+ prj.getName() + ". See log for more details.", Message.ERROR);
			UIPlugin.logMessage("Cannot get project details for mapped project " + prj.getName() + ". " + e.toString(),
					this.getClass().getName(), Message.ERROR);
			return null;
		}
		if (prjResource == null) {
			return null;
		}

		connectionName = prjResource.connectionName;

		final String connectionNameFinal = connectionName;

		CMApi api = null;
		try {
			api = UIPlugin.getCCMObject(connectionNameFinal);
			// This assigns the delim field, which the runnable below reads to build four-part
			// names for project rows, so it must be set before showWhile runs.
			delim = CorePlugin.getDelimiter(connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return null;
		} catch (BlankPasswordException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return null;
		}

		final CMApi finalapi = api;
		final ArrayList<CMSResource> memberList = new ArrayList<CMSResource>();
		// showWhile runs the runnable synchronously, so memberList is complete before the matching
		// loop below reads it.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run() {
				try {
					List list = finalapi.getDirInfo(connectionNameFinal, pathString,
							pfpname, resultAttrs);
					// A null result leaves memberList empty, and the method then returns null.
					if (list == null) {
						return;
					}
					for (int i = 0; i < list.size(); i++) {
						List strlist = (List) list.get(i);
						CMSResource _cmsresource = new CMSResource();
						_cmsresource.path = strlist.get(0).toString();
						_cmsresource.name = strlist.get(1).toString();
						_cmsresource.version = strlist.get(2).toString();
						_cmsresource.instance = strlist.get(3).toString();
						_cmsresource.status = strlist.get(4).toString();
						_cmsresource.type = strlist.get(5).toString();
						_cmsresource.owner = strlist.get(6).toString();
						_cmsresource.task = strlist.get(7).toString();
						_cmsresource.release = strlist.get(8).toString();
						_cmsresource.projectPurpose = strlist.get(9)
								.toString();
						_cmsresource.dateCreated = strlist.get(10).toString();
						_cmsresource.dateModified = strlist.get(11).toString();
						_cmsresource.connectionName = connectionNameFinal;
						// Rows of type project get their own four-part name; for example, name
						// lib, version 2 and instance 1 with delimiter "-" give lib-2:project:1.
						// Other rows inherit the caller's pfpname.
						if (_cmsresource.type.compareTo("project") == 0) {
							_cmsresource.projectFourPartName = _cmsresource.name
									+ delim + _cmsresource.version + ":"
									+ _cmsresource.type + ":"
									+ _cmsresource.instance;
						} else {
							_cmsresource.projectFourPartName = pfpname;
						}
						// create the full path/name
						IPath newPath = new Path(finalpath.toOSString());
						newPath = newPath.append(_cmsresource.name);
						_cmsresource.path = newPath.toOSString();
						memberList.add(_cmsresource);
					}
				} catch (CmsException e) {
					// A failure whose message mentions a missing valid work area ends the query
					// quietly with no rows; any other failure is logged and shown to the user.
					if (e.getMessage() != null
							&& e.getMessage()
							.indexOf(
									"Files must be in a valid work area in order to map them to to a database counterpart") >= 0) {
						return;
					} else {
						String exceptionStr = "Cannot retrieve information from database. " + e.toString();
						UIPlugin.logMessage(exceptionStr,
								this.getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(exceptionStr, Message.ERROR);
						return;
					}
				} catch (BlankPasswordException e) {
					String exceptionStr = "Cannot retrieve information from database. " + e.toString();
					UIPlugin.logMessage(exceptionStr, this.getClass().getName(),
							Message.ERROR);
					UIPlugin.reportMessage(exceptionStr, Message.ERROR);
					return;
				}
			}
		});

		// Each returned row is stored on every workspace member whose name matches it
		// case-insensitively, so one query fills the stored properties of the whole container. The
		// row matching the requested resource is returned, and when several rows match, the last
		// one wins.
		for (int k = 0; k < memberList.size(); k++) {
			CMSResource tres = memberList.get(k);
			if (tres != null) {
				String myname = tres.name;

				if (finalname.compareToIgnoreCase(myname) == 0) {
					cmsresource = tres;
				}
				for (int g = 0; g < res_set.length; g++) {
					String wrkname = res_set[g].getName();
					if (myname.compareToIgnoreCase(wrkname) == 0) {
						// A failure to store one member's details is skipped, so the remaining
						// members are still stored.
						try {
							TeamPlugin.storeResourceDetails(res_set[g],
									tres);
						} catch (CmsException e1) {
						}
					}
				}
			}
		}
		// Null means no returned row matched the requested resource's name.
		return cmsresource;
	}

}
