package com.torlavex.synergy.integration.team;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFileModificationValidator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.team.IMoveDeleteHook;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.team.core.RepositoryProvider;

/**
 * File: CMSRepositoryProvider.java
 * Repository provider
 * 
 */
 public class CMSRepositoryProvider extends RepositoryProvider {
	
	/**
	 * Keyed by a parent resource; each value is the Set of that parent's directly controlled
	 * children.
	 */
	private Map fControlledResources;
	/**
	 * Static, so one hook and one validator are shared by every provider instance. Both stay null
	 * until the static setters run.
	 */
	private static IMoveDeleteHook moveDeleteHook;
	private static IFileModificationValidator fileModificationValidator;
	int retcode = -1;
	
	/**
	 * The constructor, initialize fControlledResources
	 */
	public CMSRepositoryProvider() {
		super();
		fControlledResources = new HashMap(1);
	}

	/*
	 * @see RepositoryProvider#configureProject()
	 */
	public void configureProject()throws CoreException {
		TeamPlugin.traceMessage( "Called configureProject() " , this.getClass().getName());
		
		IProject[] prj ;
		prj  = new IProject[1];
		prj[0] = getProject();
		for( int i = 0; i < prj.length; i++){
		}
	}

	/*
	 * @see RepositoryProvider#getID()
	 */
	public String getID() {
		return TeamPlugin.getTypeId();
	}

	/*
	 * @see RepositoryProvider#canHandleLinkedResources()
	 */
	public boolean canHandleLinkedResources(){
		return true;
	}
	
	/*
	 * @see RepositoryProvider#deconfigure()
	 */
	public void deconfigure() throws CoreException {
		TeamPlugin.traceMessage( "Called deconfigure() project", this.getClass().getName());
		try {
			TeamPlugin.deleteProjectDetails(getProject());
		} catch (com.torlavex.synergy.integration.util.common.CmsException e) {
			// The CmsException is wrapped as a CoreException, the only checked type that
			// deconfigure declares.
			Status status = new Status(IStatus.ERROR, 
					TeamPlugin.getDefault().getBundle().getSymbolicName(), 
					IStatus.ERROR, e.toString(), null);
			throw new CoreException(status);
		}
		// Cleared only after the project details are deleted. If deletion throws, the cache keeps
		// its entries.
		fControlledResources.clear();
	}

	public boolean isControlled(IResource resource) {

		// null is never controlled
		if (resource == null)
			return false;

		// if this provider is not mapped to the resource's project then it's
		// not controlled
		IProject project = getProject();
		if (project == null)
			return false;
		// A resource from another project is never controlled. equals returns false when
		// otherProject is null.
		IProject otherProject = resource.getProject();
		if (!project.equals(otherProject))
			return false;

		// check of the resources is directly cached by this provider.
		Set tree = (Set) fControlledResources.get(resource.getParent());
		if (tree == null) {
			// cache missed.
			return false;

		} else {
			// cache hit
			return tree.contains(resource);
		}
	}
	/**
	 * @return the move delete hook
	 */
	public IMoveDeleteHook getMoveDeleteHook() {
		// Returns the shared static hook, which is null until setMoveDeleteHook has been called.
		return moveDeleteHook;
	}
	
	/**
	 * @return the file modification validator
	 */
	public IFileModificationValidator getFileModificationValidator() {
		return fileModificationValidator;
	}
	
	/**
	 * Set the Move Delete Hook
	 * @param hook Move Delete Hook
	 */
	public static void setMoveDeleteHook(IMoveDeleteHook hook) {
		TeamPlugin.traceMessage("Setting Move Delete Hook." , "CMSRepositoryProvider");
		moveDeleteHook = hook;
	}
	
	/**
	 * Sets the File Modification Validator
	 * @param hook File Modification Validator
	 */
	public static void setFileModificationValidator(IFileModificationValidator hook) {
		TeamPlugin.traceMessage("Setting File Modification Validator." , "CMSRepositoryProvider");
		fileModificationValidator = hook;
	}
	
}
