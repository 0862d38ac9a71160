/*
 * Connects Eclipse workspace projects to a Synergy repository through the Team RepositoryProvider
 * and keeps each resource's repository metadata in Eclipse persistent properties. Metadata is
 * written as one "::"-joined string by storeProjectDetails and storeResourceDetails and split back
 * into a CMSResource by getProjectDetails and getResourceDetails. mapProject makes sure the
 * Synergy project has a work area, creating it if needed. If that area differs from the project's
 * location, it moves the project there. It then stores the details and maps the provider, and it
 * removes the stored project details again if mapping fails. isIgnored and getSubtreeMembers
 * decide which resources take part. Most static methods read the shared instance through
 * getDefault, so the plugin must have been constructed before they are called.
 */
package com.torlavex.synergy.integration.team;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.Team;
import org.eclipse.team.core.TeamException;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class TeamPlugin extends Plugin   {
	// The shared instance.
	private static TeamPlugin plugin;
	// Resource bundle.
	private ResourceBundle resourceBundle;

	/**
	 * Public plugin id; it is separate from NATURE_ID, which getTypeId returns and which serves as
	 * the property qualifier and the provider id.
	 */
	public static final String ID = "com.torlavex.integration.eclipse.synergycm.team";
	private static final String NATURE_ID = "com.torlavex.integration.eclipse.synergycm.team.cmsnature";

	// persistent property names
	public static QualifiedName SYNC_FLAG = new QualifiedName(TeamPlugin.getTypeId(), "sync_flag");
	/**
	 * Holds a resource's "::"-joined details string, or the literal "Uncontrolled" written by
	 * storeResourceAsUncontrolled.
	 */
	public static QualifiedName RESOURCE_DETAILS = new QualifiedName(TeamPlugin.getTypeId(), "resource_status");
	/**
	 * The project-level twin of RESOURCE_DETAILS, in the same "::" format; it is read only through
	 * getProjectDetails.
	 */
	private static QualifiedName PROJECT_DETAILS = new QualifiedName(TeamPlugin.getTypeId(), "project_details");
	/**
	 * Holds the CMSResource projectFourPartName and is stored on both projects and resources;
	 * getResourceDetails looks for it on parents when the resource has none.
	 */
	private static QualifiedName PFP_DETAILS = new QualifiedName(TeamPlugin.getTypeId(), "pfp_details");

	/**
	 * Set once in the constructor from os.name; isIgnored decides Linux behaviour from
	 * CorePlugin.os instead.
	 */
	public boolean isLinux = false;	
	
	// a container for system file filters
	public static List systemFileFiltersList;	
	/**
	 * The constructor.
	 */
	public TeamPlugin()  {
		super();
		// Publishes the shared instance returned by getDefault; the static helpers call
		// getDefault().getClass(), so they need this assignment to have run.
		plugin = this;
		try   {
			resourceBundle = ResourceBundle.getBundle("com.torlavex.synergy.integration.team.TeamPluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle is tolerated; getResourceString then returns each key unchanged.
			resourceBundle = null;
		}
		String os = System.getProperty("os.name");
		// A substring test, so any os.name value containing "Linux" sets the flag.
		if(os.indexOf("Linux") >= 0)
			isLinux = true;
	}	
	
	/**
	 * This method is called upon plug-in activation
	 * @param context A <code>BundleContext</code>
	 * @throws Exception From the super class.
	 */
	public void start(BundleContext context) throws Exception {
	    super.start(context);
	}
	
	/**
	 * This method is called when the plug-in is stopped.
	 * @param context A <code>BundleContext</code>
	 * @throws Exception From the super class.
	 */
	public void stop(BundleContext context) throws Exception {
	    super.stop(context);   
	}
	
	/**
	 * Returns the shared instance.
	 * @return TeamPlugin
	 */
	public static TeamPlugin getDefault()   {
		return plugin;
	}
	
	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key)   {
		// Needs the shared instance to exist; a key absent from the bundle, or a null bundle,
		// yields the key itself.
		ResourceBundle bundle = TeamPlugin.getDefault().getResourceBundle();
		try   {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}
	
	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle()   {
		return resourceBundle;
	}
	
	/**
	 * Returns the team type (nature) id.
	 */
	public static String getTypeId()  {
		// NATURE_ID is a compile-time constant, so the static QualifiedName fields can call this
		// during class initialisation.
		return NATURE_ID;
	}

	public static void traceMessage(String msg, String classInfo)   {
		// Tracing and logging are delegated to CorePlugin; the classInfo argument names the caller
		// in the output.
		CorePlugin.traceMessage(msg, classInfo);
	}

	public static void logMessage(String msg, String classInfo, int type)   {
		CorePlugin.logMessage(msg, classInfo, type);
	}

	public static void deleteProjectDetails(IProject project)  throws CmsException  {
		traceMessage("Called deleteProjectProperty()",TeamPlugin.getDefault().getClass().getName());

    try
    {
      // In the Eclipse resources API, a null value removes the property. Only PROJECT_DETAILS is
      // cleared here; PFP_DETAILS stays on the project.
      project.setPersistentProperty(PROJECT_DETAILS,null);
    }
    catch (CoreException e) {
    	traceMessage("Error in calling deleteProjectProperty() "+e.toString(),TeamPlugin.getDefault().getClass().getName());
      logMessage(e.toString(), TeamPlugin.getDefault().getClass().getName(), Message.ERROR);
      throw new CmsException(e.toString());
    }
	}
	
	
	public static void deleteResourceDetails(IResource resource)  throws CmsException  {
		traceMessage("Called storeResourceProperty()",TeamPlugin.getDefault().getClass().getName());
    try
    {
      // Removes the stored details string and wraps any CoreException as CmsException, so callers
      // deal with a single exception type.
      resource.setPersistentProperty(RESOURCE_DETAILS,null);
    }
    catch (CoreException e) {
			throw new CmsException(e.toString());
    }
	}

	public static void deleteResourceDetails(java.util.Collection resources)  {
		traceMessage("Called resetResourcePersistence() ",TeamPlugin.getDefault().getClass().getName());
    // Null or empty input does nothing. Every element must be an IResource. A failure on one
    // element is traced and logged, and the loop goes on with the rest.
    if ((resources != null) && (!resources.isEmpty()))
    {
			java.lang.Object[] elements= resources.toArray();
			for (int i = 0; i < elements.length; i++)  {
				IResource r = (IResource)elements[i];
				try  {
					deleteResourceDetails(r);
				} catch (CmsException e)  {
					  traceMessage("Cannot clear the persistance property of resource "+r.getLocation().toString(),TeamPlugin.getDefault().getClass().getName());
						logMessage("Cannot clear the persistance property of resource "+r.getLocation().toString(), TeamPlugin.getDefault().getClass().getName(), Message.ERROR);
				}
			}
    }
	}
	
	/*
	 * Method getSubtreeMembers.
	 * @return Collection
	 */
	public static Collection<IResource> getSubtreeMembers(final IResource resource)  {
		// Collects the resource and every descendant that isIgnored does not exclude, using a
		// HashSet so each resource appears once. The visitor always returns true, so children of
		// an ignored folder are still visited; isIgnored rejects them through its parent walk.
		// Types other than file, folder and project, such as the workspace root, are traversed but
		// never added.
		traceMessage("Called getSubtreeMembers()",TeamPlugin.getDefault().getClass().getName());
    java.util.Set<IResource> resources = new java.util.HashSet<IResource>(1);
    
    IResourceVisitor visitor = new IResourceVisitor()  {
      public boolean visit(IResource visited) throws CoreException {
				switch (visited.getType())  {
			 		case IResource.FILE:
				 	case IResource.FOLDER:
					case IResource.PROJECT:
						if (!TeamPlugin.isIgnored(visited))  {
			    	   resources.add(visited);
						}
			       return true;
				  default:
				     return true;
				}
      }
    }; 
  
    try  {
      // If the traversal throws, the error is logged and the set gathered so far is returned,
      // which may be partial.
      resource.accept(visitor);
    } catch (CoreException e)  {  
			traceMessage("Error in calling resource.accept() "+e.toString(),TeamPlugin.getDefault().getClass().getName());
      logMessage(e.toString(), TeamPlugin.getDefault().getClass().getName(), Message.ERROR);
     }
    return resources;
  }
  
  /**
   * Method isIgnored.
   * @param res
   * @return boolean
   */
  public static boolean isIgnored (IResource res)  {
    // Tests run in order: derived flag, the Team ignore hint, the work-area id file name, user
    // filters, then the derived and ignore state of every ancestor. Once ignored is set, no later
    // test can clear it.
    boolean ignored = false;
				
		if (res.isDerived())
    {
     ignored = true;
    }			
    
    if(Team.isIgnoredHint(res))
    {
      ignored = true;
    }	
		
		String waidFileName="_ccmwaid.inf";
		// The id file is dot-prefixed on Linux and underscore-prefixed elsewhere. indexOf accepts
		// any name containing it, so a copy such as "x.ccmwaid.inf.bak" is also ignored.
		if(CorePlugin.os.indexOf("Linux") >= 0)
			waidFileName = ".ccmwaid.inf";

		if(res.getName().indexOf(waidFileName) >= 0)  {
			ignored = true;
			try  {
				// Side effect: the matching file is marked team-private. A failure is only traced,
				// and the resource is still reported as ignored.
				res.setTeamPrivateMember(true);
			} catch(CoreException e)  {
				TeamPlugin.traceMessage(e.toString(),TeamPlugin.getDefault().getClass().getName());			
			}
		}
		
		// find out if resource matches any of the system file filters
		if(systemFileFiltersList != null && systemFileFiltersList.size() > 0)  {
			 for(int i=0; i<systemFileFiltersList.size(); ++i)  {
				 String currentFilter = (String) systemFileFiltersList.get(i);
				 // get resource name
				 String resName = res.getName();
				 // Empty filters are skipped. Only "*" is a wildcard; everything else is quoted
				 // literally. For example, "*.class" splits with limit -1 into "" and ".class",
				 // giving the regex \Q\E.*\Q.class\E, which matches "Foo.class". A filter without
				 // "*" must equal the whole name.
				 if(currentFilter.length() >= 1 )  {
					 // need to convert filter to a regular expr
					 String[] parts = currentFilter.split("\\*", -1);
					 StringBuilder regex = new StringBuilder();
					 for(int j=0; j<parts.length; ++j)  {
						 if(j > 0)
							 regex.append(".*");
						 regex.append(Pattern.quote(parts[j]));
					 }
					 currentFilter = regex.toString();
					 
					 Pattern pattern;
					 // Matching ignores case except on Linux. matches() must cover the entire
					 // name, not just part of it.
					 if(CorePlugin.os.indexOf("Linux") < 0)
						 pattern = Pattern.compile(currentFilter,
					                                            Pattern.CASE_INSENSITIVE);
					 else
						 pattern = Pattern.compile(currentFilter);
					 Matcher matcher = pattern.matcher(resName);
					 if (matcher.matches())  {
						 	ignored = true;
						 	// The first matching filter settles the result, so the remaining
						 	// filters are not tried.
						 	break;
					 }
				 }
			 }
		}				
			
		IResource pres = null;		
		// Climbs parent by parent until an ancestor is derived or hint-ignored, or until getParent
		// returns null above the workspace root.
		if (!ignored)  {
			pres = res.getParent();
			while (!ignored)  {
				if(pres != null)  {
					if (pres.isDerived())  {
					 	ignored = true;
					}
					
					if(Team.isIgnoredHint(pres))  {
					 	ignored = true;
					}	
		
					pres = pres.getParent();
				} else
					break;
			}
		}
    return (ignored);

  }
	
	
	public static boolean unMapProject(IProject cmsproject, IProgressMonitor monitor) throws CmsException  {
		try  {
			// Removes the provider mapping; a TeamException is logged and reported as false rather
			// than thrown.
			RepositoryProvider.unmap(cmsproject);
		}  catch (TeamException e)  {
			logMessage(e.toString(), "TeamPlugin", Message.ERROR);
			return false;
    }
		return true;	
	}
	
	/*
	 * Method mapProject.
	 * @return boolean
	 */
	public static boolean mapProject(IProgressMonitor monitor, CMSResource wrkprj, IProject cmsproject) throws CmsException  {

		// Both arguments are required; a null either way is reported with the same message.
		if(cmsproject == null || wrkprj == null)
			throw new CmsException("Null IProject value was passed in parameter. Cannot map project.");
		
    // A blank or null connection name takes the else branch at the end, which throws.
    if(wrkprj.connectionName != null && wrkprj.connectionName.length() > 0)  {
			// get connection properties
			String connectionName = wrkprj.connectionName;

			String oldwa;

			// get the path of the workspace project
      IPath workspacePath = null;
      // getLocation returns null when the project's file-system location cannot be determined, and
      // mapping cannot go on without it.
      workspacePath = cmsproject.getLocation();
      if(workspacePath == null)
      	throw new CmsException("Project path is null for "+cmsproject.getName()+". Cannot map project.");

			String delim=""; 
			try
			{
				// The delimiter joins name and version in the object spec used below. With name
				// "app", delimiter "~", version "1.0" and instance "1", the spec is
				// "app~1.0:project:1".
				delim = CorePlugin.getCCMObject().getDelimiter(connectionName);
			}
			catch (CmsException e)
			{
				throw e;
			}
			catch (BlankPasswordException e)
			{
				throw new CmsException( e.toString() );
			}
			
			if (monitor != null)   {
				monitor.subTask("Sharing workspace project " + cmsproject.getName() + " with Synergy PROJECT "+ wrkprj.name+delim+wrkprj.version);
			}	

			// The loop asks for the work area at most three times. If the first query finds a
			// path, cntr becomes 3, the test 3<3 fails and the loop exits. Each miss creates the
			// work area and repeats, with cntr going 1, 2, 3. After three misses the loop ends
			// with oldwa still short and processing continues.
			oldwa = "";
			int cntr=1;			   	
			do { 
				try
				{
					oldwa = CorePlugin.getCCMObject().getWaPath(connectionName, wrkprj.name+delim+wrkprj.version+":project:"+wrkprj.instance);
				} catch (CmsException e) {
						String strmsg = "Cannot get work area information for project \""+wrkprj.name+"\"";
					    traceMessage(strmsg+e.toString(),TeamPlugin.getDefault().getClass().getName());
					    logMessage(strmsg+e.toString(), TeamPlugin.getDefault().getClass().getName(), Message.ERROR);
					    throw e;
				} catch (BlankPasswordException e)  {
						String strmsg = "Cannot get work area information for project \""+wrkprj.name+"\"";
						traceMessage(strmsg+e.toString(),TeamPlugin.getDefault().getClass().getName());
						logMessage(strmsg+e.toString(), TeamPlugin.getDefault().getClass().getName(), Message.ERROR);
						throw new CmsException(e.toString());
				}
				
				// A result shorter than two characters, such as an empty string, is taken to mean
				// the project has no work area.
				if(oldwa.length() < 2){
					if (monitor != null)   {
						monitor.subTask("Synergy project's work area is not maintained. Synchronizing work area, please wait.");
					}
				
					// command2 appears only in the trace output; the work area is actually created
					// through createWA.
					String command2 = " work_area -wa  -project  "+"\""+wrkprj.name+delim+wrkprj.version+":project:"+wrkprj.instance+"\"";
					traceMessage("Work are not maintained. Synchronizing "+command2,TeamPlugin.getDefault().getClass().getName());
					try
					{
						 CorePlugin.getCCMObject().createWA(connectionName, wrkprj.name+delim+wrkprj.version+":project:"+wrkprj.instance);
					} catch (CmsException e) {
						    String strmsg = "Error syncing project workarea for project \""+wrkprj.name+delim+wrkprj.version+"\"";
						    traceMessage(strmsg+e.toString(),TeamPlugin.getDefault().getClass().getName());
						    logMessage(strmsg+e.toString(), TeamPlugin.getDefault().getClass().getName(), Message.ERROR);
						    throw e;
					} catch (BlankPasswordException e)  {
						    String strmsg = "Error syncing project workarea for project \""+wrkprj.name+delim+wrkprj.version+"\"";
						    traceMessage(strmsg+e.toString(),TeamPlugin.getDefault().getClass().getName());
						    logMessage(strmsg+e.toString(), TeamPlugin.getDefault().getClass().getName(), Message.ERROR);
						    throw new CmsException(e.toString());
					}
					traceMessage("Running "+command2,TeamPlugin.getDefault().getClass().getName());
			  } else {
			    	cntr=cntr+2;
			  }
			} while (cntr++ < 3); 

			String fileseparator = System.getProperty("file.separator");

			// The project folder sits inside the work area under the project name, for example
			// work area "/wa" and name "app" give "/wa/app".
			oldwa += fileseparator + wrkprj.name;
			// check to see if the created Project path and CM Project Work Area are same
			
			Path synergyPath = new Path(oldwa);
			File synergyPathFile = synergyPath.toFile();
			File workspacePathFile = workspacePath.toFile();

			String synergypathstr, workspacePathstr;
			try
			{
				// Canonical paths let symlinked or relative spellings compare equal; a resolution
				// failure becomes a CmsException.
				synergypathstr = synergyPathFile.getCanonicalPath();
				workspacePathstr = workspacePathFile.getCanonicalPath();
			}
			catch (IOException ioe)
			{
				throw new CmsException( ioe.getMessage() );
			}
		
			// Both sides are canonicalised and compared as files, so symlinked or relative
			// spellings of one folder count as the same location and the project is not moved.
			// Letter case is ignored only where the platform's file comparison ignores it.
			if (new File(workspacePathstr).equals(new File(synergypathstr))) {
				TeamPlugin.traceMessage("Refreshing project. Created project " +wrkprj.name+" and CM project work area are same "+oldwa,TeamPlugin.getDefault().getClass().getName());
			} else {
			    TeamPlugin.traceMessage("Created project "+wrkprj.name+" and CM project work area are different. ",TeamPlugin.getDefault().getClass().getName());
      	TeamPlugin.traceMessage("Workspace project path: " + workspacePath.toString()+", Synergy project path:"+synergyPath.toString(),TeamPlugin.getDefault().getClass().getName());
				
				// move the ccmwaid.inf file one level up while the project is relocated
				String ccmwaidFileName = (File.separatorChar == '/') ? ".ccmwaid.inf" :  "_ccmwaid.inf" ; 

		 	 	// With synergyPath "/wa/app", the id file "/wa/app/.ccmwaid.inf" is moved to
		 	 	// "/wa/.ccmwaid.inf" for the duration of the move.
		 	 	File ccmwaidFile = synergypathstr.endsWith(File.separator) ? 
         		new File(synergypathstr+ccmwaidFileName) : 
         		new File(synergypathstr + File.separator + ccmwaidFileName);
		 	 	IPath rootpath = synergyPath.removeLastSegments(1);
		 		File target = (rootpath.toString()).endsWith(File.separator) ?
      		 	new File(rootpath.toString()+ccmwaidFileName) :
				 	new File(rootpath.toString() + File.separator + ccmwaidFileName);	
		 		if(ccmwaidFile.exists())
		 			ccmwaidFile.renameTo(target);
				
				File rootDir = new File (synergypathstr);
				if (rootDir.exists())   {
					// File.delete removes a directory only if it is empty, so this succeeds only
					// when nothing but the moved-out id file was in the work-area folder.
					rootDir.delete();
				}
				
				IProjectDescription desc = null;
				
				try  {
					desc = cmsproject.getDescription();
				}   catch (CoreException ex)  {
					throw new CmsException(ex.toString());
				}
				
				TeamPlugin.traceMessage("Changing location in project desc ",TeamPlugin.getDefault().getClass().getName());
				if(desc == null)   {
					TeamPlugin.traceMessage("Project Desc is null",TeamPlugin.getDefault().getClass().getName());
					throw new CmsException("Project Desc is null. Cannot map project.");
				}
				// The new location is the non-canonical work-area path built from oldwa, not the
				// canonical string that was compared.
				desc.setLocation(synergyPath);

				try   {
					TeamPlugin.traceMessage("Moving project to "+synergyPath.toString(),TeamPlugin.getDefault().getClass().getName());
					// force is true and no progress monitor is passed. After the move the id file
					// is put back inside the project folder, and a deep refresh makes the
					// workspace see the files now on disk.
					cmsproject.move(desc, true, null);

					target.renameTo(ccmwaidFile);
					cmsproject.refreshLocal(IResource.DEPTH_INFINITE, monitor); 
				}  catch(CoreException ex)  {
					traceMessage (ex.toString(), TeamPlugin.getDefault().getClass().getName());
					throw new CmsException(ex.toString());
				}	
      }
			
			if(monitor != null)
			monitor.subTask("Team sharing workspace project with Synergy project.");
			
			try {		
			
				// Details are stored before mapping so they are present once the provider is
				// attached. A CmsException from storing escapes directly, while a mapping
				// TeamException first removes PROJECT_DETAILS.
				storeProjectDetails(cmsproject, wrkprj);
			
				RepositoryProvider.map(cmsproject, getTypeId());
			
				return true;
				} catch (TeamException e) {
					// clean up persistant properties
					deleteProjectDetails(cmsproject);
				
					traceMessage (e.toString(), TeamPlugin.getDefault().getClass().getName());
					throw new CmsException(e.toString());
				}
			}  
    else
    {
			throw new CmsException("Cannot identify Connection name. Cannot map project.");
    }
		}

	public static void storeProjectDetails(IProject project, CMSResource cmsresource)  throws CmsException {

		if(cmsresource != null && project != null)   {
			// Eleven fields joined by "::" in a fixed order that the getters split positionally. A
			// null field is written as the text "null", and a field containing "::" would shift
			// every later field on read.
			String details = cmsresource.connectionName+"::"+cmsresource.name+"::"+cmsresource.version+"::"+cmsresource.status+"::"+cmsresource.instance+"::"+
												cmsresource.type+"::"+cmsresource.owner+"::"+cmsresource.dateCreated+"::"+cmsresource.dateModified+"::"+
												cmsresource.task+"::"+cmsresource.release;

			traceMessage("Called storeProjectDetails()",TeamPlugin.getDefault().getClass().getName());
	  	if(project == null)
				throw new CmsException("Cannot get project to store project details.");
	    try
	    {			
		    project.setPersistentProperty(PROJECT_DETAILS, details);
		    // A null projectFourPartName removes PFP_DETAILS, since a null value deletes a
		    // persistent property.
		    project.setPersistentProperty(PFP_DETAILS, cmsresource.projectFourPartName);
	    }
	    catch (CoreException e) {
	    	traceMessage("Error in calling setpersistentProperty() "+e.toString(),TeamPlugin.getDefault().getClass().getName());
        logMessage("Error in calling setpersistentProperty() "+e.toString(), TeamPlugin.getDefault().getClass().getName(), Message.ERROR);
        throw new CmsException(e.toString());
	    }
		}
		else
		  throw new CmsException("Null parameters passed.");
	}	
	
	
	/**
	 * Writes the same eleven-field format as storeProjectDetails, but under RESOURCE_DETAILS,
	 * together with the resource's PFP_DETAILS.
	 */
	public static void storeResourceDetails(IResource resource, CMSResource cmsresource)  throws CmsException {
		if(resource == null)
		  throw new CmsException("Null IResource parameters passed.");		
		if(cmsresource == null)
		  throw new CmsException("Null CMSResource parameters passed.");		  
			String details = cmsresource.connectionName+"::"+cmsresource.name+"::"+cmsresource.version+"::"+cmsresource.status+"::"+cmsresource.instance+"::"+
												cmsresource.type+"::"+cmsresource.owner+"::"+cmsresource.dateCreated+"::"+cmsresource.dateModified+"::"+
												cmsresource.task+"::"+cmsresource.release;

			traceMessage("Called storeResourceDetails()",TeamPlugin.getDefault().getClass().getName());
	    try
	    {			
		    resource.setPersistentProperty(RESOURCE_DETAILS, details);
		    resource.setPersistentProperty(PFP_DETAILS, cmsresource.projectFourPartName);
	    }
	    catch (CoreException e) {
	    	traceMessage("Error in calling setpersistentProperty() "+e.toString(),TeamPlugin.getDefault().getClass().getName());
        logMessage("Error in calling setpersistentProperty() "+e.toString(), TeamPlugin.getDefault().getClass().getName(), Message.ERROR);
        throw new CmsException(e.toString());
	    }
	}	
	
	public static void storeResourceAsUncontrolled(IResource resource)  throws CmsException {
		if(resource == null)
		  throw new CmsException("Null IResource parameters passed.");		
			traceMessage("Called storeResourceDetails()",TeamPlugin.getDefault().getClass().getName());
	    try
	    {			
		    // Replaces any details with the marker string and leaves PFP_DETAILS untouched;
		    // getResourceDetails turns the marker into a name of "Uncontrolled".
		    resource.setPersistentProperty(RESOURCE_DETAILS, "Uncontrolled");
	    }
	    catch (CoreException e) {
 		    throw new CmsException(e.toString());
	    }
	}	
	
	
	public static boolean isUncontrolled(IResource resource) throws CmsException  {
		if(resource == null)
		  throw new CmsException("Null IResource parameters passed.");		

		String details = "";
		
	  try
	  {			
		  details = resource.getPersistentProperty(RESOURCE_DETAILS);
	  }
	  catch (CoreException e) {
			   throw new CmsException(e.toString());
	  }
	  // The comparison is exact and case-sensitive, and an absent property yields false.
	  if(details != null && details.compareTo("Uncontrolled") == 0)
			return true;
		else
			return false;
	}
	
	/**
	 * The one-argument overload either returns a new object or throws, so cmsresource is never
	 * null. With real false, the stored details are therefore returned, read a second time. With
	 * real true, the repository is asked for the resource's current properties, using the
	 * connection name stored on its project and the resource's OS path.
	 */
	public static CMSResource getResourceDetails(IResource resource, boolean real) throws CmsException  {
  	
  	CMSResource cmsresource = getResourceDetails(resource);
  	
  	if(real == false && cmsresource != null)
      return getResourceDetails(resource);

    // query the repository for the current properties of the resource
    IProject prj = resource.getProject();
  	
  	CMSResource lres = getProjectDetails(prj);
    String connectionName = lres.connectionName;

		CMApi api = CorePlugin.getCCMObject();
  					
    // getLocation can be null for resources without a local file-system location.
    String path = resource.getLocation().toOSString();

    try
    {
      cmsresource = api.getObjectProperties(connectionName, path);
      return cmsresource;
    }
    catch (CmsException e)
    {
      throw e;
    }
    catch (BlankPasswordException e)
    {
      throw new CmsException(e.toString());
    }
  }
	
	
	public static CMSResource getResourceDetails(IResource resource) throws CmsException   {
		if(resource == null) {
		  throw new CmsException("Null IResource parameters passed.");		
		}
		
		// Returns a CMSResource built only from stored properties, with no repository access; a
		// null resource throws.
		traceMessage("Called getResourceDetails()",TeamPlugin.getDefault().getClass().getName());
		String details = "";
		String pfpname = "";
	  try  {			
		  details = resource.getPersistentProperty(RESOURCE_DETAILS);
	  } catch (CoreException e) {
		    traceMessage("Error in calling getResourceDetails() "+e.toString(),TeamPlugin.getDefault().getClass().getName());
        logMessage("Error in calling getResourceDetails() "+e.toString(), TeamPlugin.getDefault().getClass().getName(), Message.ERROR);
        throw new CmsException(e.toString());
	  }

	  // find the project details - look for a parent project
	  try  {			
			IResource pres = resource;
			// look up persistent property
			pfpname = pres.getPersistentProperty(PFP_DETAILS);
			// Stops at the first non-empty PFP_DETAILS, at the project (whose value is read and
			// then the search ends), or when getParent returns null.
			while(pfpname == null || pfpname.length() < 1)  {
				// go up parent
				pres = pres.getParent();
				if(pres == null) // reached root, break
					break;
				else  {
					pfpname = pres.getPersistentProperty(PFP_DETAILS);
					if(pres.getType() == IResource.PROJECT)   { 
						// reached a project, could not find a pfp, break. Since projects are mapped.
						break;
					}
				}
			}			
    } catch (CoreException e) {
	    traceMessage("Error in calling getResourceDetails() "+e.toString(),TeamPlugin.getDefault().getClass().getName());
      logMessage("Error in calling getResourceDetails() "+e.toString(), TeamPlugin.getDefault().getClass().getName(), Message.ERROR);
      // Unlike a failed details read, which throws, a failure while searching for the PFP is
      // logged and yields an empty name.
      pfpname = "";
    }					
			
		if(pfpname == null)
			pfpname = "";
		CMSResource cmsresource = new CMSResource();
		cmsresource.projectFourPartName = pfpname;
		// With no stored details, only projectFourPartName is set and every other field keeps the
		// CMSResource default.
		if (details != null)  {
			if(details.compareTo("Uncontrolled") != 0)  {
				// a ::b::c::d  . Check for ::
					int ind = -1;

					// Fields are cut one "::" at a time; whatever is left at the end becomes
					// release. "c::app::1::w::2::t::o::d1::d2::9::r" fills all eleven fields.
					// "c::app" sets connectionName "c", then finds no more separators, so name
					// stays default and release becomes "app".
					ind = details.indexOf("::");
					if(ind >= 0)  {
						cmsresource.connectionName = details.substring(0,ind);
						details = details.substring(ind+2);
		 			}
					ind = details.indexOf("::");
					if(ind >= 0)  {
		 				cmsresource.name = details.substring(0, ind);
					 	details = details.substring(ind+2);
				  }
				 	ind = details.indexOf("::");
		 			if(ind >= 0)  {
						cmsresource.version = details.substring(0, ind);
		 				details = details.substring(ind+2);
		 			}
		 			ind = details.indexOf("::");
		 			if(ind >= 0)  {
		 			    cmsresource.status = details.substring(0, ind);
		 			    details = details.substring(ind+2);
		 			}
		 			ind = details.indexOf("::");
		 			if(ind >= 0)  {
		 			    cmsresource.instance = details.substring(0, ind);
		 			    details = details.substring(ind+2);
		 			}
		 			ind = details.indexOf("::");
		 			if(ind >= 0)  {
		 			    cmsresource.type = details.substring(0, ind);
		 			    details = details.substring(ind+2);
		 			}
		 			ind = details.indexOf("::");
		 			if(ind >= 0)  {
		 			    cmsresource.owner = details.substring(0, ind);
		 			    details = details.substring(ind+2);
		 			}
		 			ind = details.indexOf("::");
		 			if(ind >= 0)  {
		 			    cmsresource.dateCreated = details.substring(0, ind);
		 			    details = details.substring(ind+2);
		 			}
		 			ind = details.indexOf("::");
		 			if(ind >= 0)  {
		 			    cmsresource.dateModified = details.substring(0, ind);
		 			    details = details.substring(ind+2);
		 			}
		 			ind = details.indexOf("::");
		 			if(ind >= 0)  {
		 			    cmsresource.task = details.substring(0, ind);
		 			    details = details.substring(ind+2);
		 			}
		 			cmsresource.release = details;
		 	} else  {
		 			cmsresource.name = "Uncontrolled";
		  }
	  }
		return cmsresource;
	}

	/**
	 * Same parsing as getResourceDetails, but from PROJECT_DETAILS on the project only, with no
	 * parent search.
	 */
	public static CMSResource getProjectDetails(IProject resource) throws CmsException  {
		if(resource == null) {
		  throw new CmsException("Null IResource parameters passed.");		
		}
		
		traceMessage("Called getProjectDetails()",TeamPlugin.getDefault().getClass().getName());
		
		String details = "";
		String pfpname = "";
	  try  {
		  details = resource.getPersistentProperty(PROJECT_DETAILS);
	  } catch (CoreException e) {
		    traceMessage("Error in calling getProjectDetails() "+e.toString(),TeamPlugin.getDefault().getClass().getName());
        throw new CmsException(e.toString());
	  }

	  try  {			
		   pfpname = resource.getPersistentProperty(PFP_DETAILS);
    } catch (CoreException e) {
	    traceMessage("Error in calling getResourceDetails() "+e.toString(),TeamPlugin.getDefault().getClass().getName());
      logMessage("Error in calling getResourceDetails() "+e.toString(), TeamPlugin.getDefault().getClass().getName(), Message.ERROR);
      pfpname = "";
    }					
			
		if(pfpname == null)
			pfpname = "";

		CMSResource cmsresource = new CMSResource();		
		
		// Absent or "Uncontrolled" details both give a default CMSResource with no name marker and
		// no PFP. A mapped project's PFP is attached only when its details parse.
		if (details != null && details.compareTo("Uncontrolled") != 0)  {
			// a ::b::c::d  . Check for ::
			int ind = -1;
	
			ind = details.indexOf("::");
			if(ind >= 0)   {
				cmsresource.connectionName = details.substring(0,ind);
				details = details.substring(ind+2);
			}
			ind = details.indexOf("::");
			if(ind >= 0)   {
		 		cmsresource.name = details.substring(0, ind);
		 		details = details.substring(ind+2);
		 	}
			ind = details.indexOf("::");
			if(ind >= 0)   {
				cmsresource.version = details.substring(0, ind);
				details = details.substring(ind+2);
			}
	 		ind = details.indexOf("::");
	 		if(ind >= 0)	  {
	 		    cmsresource.status = details.substring(0, ind);
	 		    details = details.substring(ind+2);
	 		}
	 		ind = details.indexOf("::");
	 		if(ind >= 0)	  {
	 		    cmsresource.instance = details.substring(0, ind);
	 		    details = details.substring(ind+2);
	 		}
	 		ind = details.indexOf("::");
	 		if(ind >= 0)	{
	 		    cmsresource.type = details.substring(0, ind);
	 		    details = details.substring(ind+2);
	 		}
	 		ind = details.indexOf("::");
	 		if(ind >= 0)	{
	 		    cmsresource.owner = details.substring(0, ind);
	 		    details = details.substring(ind+2);
	 		}
	 		ind = details.indexOf("::");
	 		if(ind >= 0)	{
	 		    cmsresource.dateCreated = details.substring(0, ind);
	 		    details = details.substring(ind+2);
	 		}
	 		ind = details.indexOf("::");
	 		if(ind >= 0)	{
	 		    cmsresource.dateModified = details.substring(0, ind);
	 		    details = details.substring(ind+2);
	 		}
	 		ind = details.indexOf("::");
	 		if(ind >= 0)	{
	 		    cmsresource.task = details.substring(0, ind);
	 		    details = details.substring(ind+2);
	 		}
	 		cmsresource.release = details;
		  // PFP_DETAILS is attached only inside this branch; when details are absent or
		  // "Uncontrolled", the fetched PFP name is dropped.
		  cmsresource.projectFourPartName = pfpname;
	  }
		return cmsresource;
	}
	
public boolean isLinked (IResource res)  {
	
   if (res.isLinked() ) return true;

   // Besides the resource's own flag, only the top-level folder of its project-relative path is
   // checked. "lib/x.jar" under a linked "lib" is true, a file directly in the project tests a
   // folder handle of its own name, and the project itself has no segment and gives false.
   String linkedParentName = res.getProjectRelativePath().segment(0);
   if (linkedParentName==null) return false;

   IFolder linkedParent = res.getProject().getFolder(linkedParentName);
   if (linkedParent==null) return false;

   return linkedParent.isLinked();
   } 	

}
