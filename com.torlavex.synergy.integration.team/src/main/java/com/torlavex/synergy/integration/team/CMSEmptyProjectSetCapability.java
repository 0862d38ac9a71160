/*
 * A fallback project set capability that only reports that project sets are unavailable without
 * the UI. Every import and export hook (addToWorkspace, asReference, confirmOverwrite) logs a
 * warning through TeamPlugin and then throws a TeamException, so callers get a failure rather than
 * an empty result. The two notification hooks only log the same warning and return normally.
 * CMSRepositoryProviderType hands out a new instance when no extension supplies one. The loader
 * keeps only contributed classes that are instances of this type.
 */
package com.torlavex.synergy.integration.team;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.core.ProjectSetSerializationContext;
import org.eclipse.team.core.TeamException;
import com.torlavex.synergy.integration.util.common.Message;

public class CMSEmptyProjectSetCapability
	extends org.eclipse.team.core.ProjectSetCapability
{

	/**
	 * The warning is logged before the throw so it is recorded even if the caller catches and
	 * discards the exception.
	 */
	public IProject[] addToWorkspace(String[] referenceStrings, ProjectSetSerializationContext context, IProgressMonitor monitor) throws TeamException{
			TeamPlugin.logMessage("This feature is not available in non-ui mode. ", getClass().getName(), Message.WARNING);		
			throw new TeamException("This feature is not available in non-ui mode.");
	}

	public String[] asReference(IProject[] providerProjects, org.eclipse.team.core.ProjectSetSerializationContext context, org.eclipse.core.runtime.IProgressMonitor monitor) throws org.eclipse.team.core.TeamException
	{
			TeamPlugin.logMessage("This feature is not available in non-ui mode. ", getClass().getName(), Message.WARNING);		
			throw new TeamException("This feature is not available in non-ui mode.");		 
	}
	
	protected IProject[] confirmOverwrite(org.eclipse.team.core.ProjectSetSerializationContext context, IProject[] projects) throws TeamException
	{
			TeamPlugin.logMessage("This feature is not available in non-ui mode. ", getClass().getName(), Message.WARNING);		
			throw new TeamException("This feature is not available in non-ui mode.");	 
	}
	
	/**
	 * Being static, this hides the superclass method rather than overriding it. getClass() cannot
	 * be called in a static context, so the class name is passed as a literal.
	 */
	public static void ensureBackwardsCompatible(org.eclipse.team.core.RepositoryProviderType type, org.eclipse.team.core.ProjectSetCapability capability)
	{
		TeamPlugin.logMessage("This feature is not available in non-ui mode. ", "CMSEmptyProjectSetCapability", Message.WARNING);
	}
	
	public void projectSetCreated(File file, ProjectSetSerializationContext context, IProgressMonitor monitor)
	{
		TeamPlugin.logMessage("This feature is not available in non-ui mode. ", getClass().getName(), Message.WARNING);
	}

}
