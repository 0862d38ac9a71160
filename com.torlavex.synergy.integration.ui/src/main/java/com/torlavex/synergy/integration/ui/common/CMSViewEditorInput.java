/*
 * Presents a CMSViewElement as a read-only editor input that is also its own storage, so an editor
 * reads the element's contents from the server through getContents rather than from a workspace
 * file. Equality and hashing are delegated to the element, so the workbench can find an open
 * editor for the same element again. exists returning false and getPersistable returning null keep
 * the input out of recent-file lists and out of editor state kept between sessions.
 */
package com.torlavex.synergy.integration.ui.common;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class CMSViewEditorInput 
                      implements IWorkbenchAdapter, IStorageEditorInput,
							IStorage 
{
	
	/**
	 * Must not be null: equals, hashCode, getName and the other accessors dereference it without a
	 * check.
	 */
	CMSViewElement	element;

	/**
	 * Constructor for CMSViewEditorInput.
	 */
	public CMSViewEditorInput(CMSViewElement el) 
	{
		this.element = el;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() 
	{
		return false;
	}

	public boolean equals(Object o) {
		if (!(o instanceof CMSViewEditorInput))
			return false;
		CMSViewEditorInput input = (CMSViewEditorInput) o;
		// Two inputs are equal when their elements are equal, which agrees with hashCode below.
		return element.equals(input.element);
	}

	public int hashCode() {
		return element.hashCode();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) 
	{
		// Only the workbench adapter is offered; any other adapter request gets null.
		if (adapter == IWorkbenchAdapter.class)
			return this;
		else
			return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object o) {
		return new Object[0];
	}

	/*
	 * Returns the extension of the element name.
	 */
	public String getContentType() 
	{
		String name = element.getName();
		// lastIndexOf gives -1 when there is no dot, and adding 1 makes it 0. So "build.xml" gives
		// "xml", "Makefile" gives the whole name, and "a." gives an empty string.
		return name.substring(name.lastIndexOf('.')+1);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IStorage#getFullPath()
	 */
	public IPath getFullPath() {
		// There is no workspace path, because the content lives on the server.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() 
	{
		return element.getImageDescriptor();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
	 */
	public ImageDescriptor getImageDescriptor(Object object) 
	{
		return element.getImageDescriptor();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 */
	public String getLabel(Object o) 
	{
		return getName();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	public String getName() 
	{
		return element.getName();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
	 */
	public Object getParent(Object o) {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IStorageEditorInput#getStorage()
	 */
	public IStorage getStorage() throws CoreException 
	{
		// The input serves as its own IStorage, so getContents below provides the editor's data.
		return this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText() 
	{
		String ttext = "";
		String label = "";
		try 
		{
			// If the label cannot be obtained, either catch builds a plain tooltip from the
			// element's parts instead.
			label = element.getLabel();
		} 
		catch (CmsException e) 
		{
			String error = "Cannot get Synergy delimiter.";
			UIPlugin.logMessage(error + e.toString(),
									this.getClass().getName(),
									Message.ERROR);
			UIPlugin.reportMessage(error + "See log for more details.",
									Message.ERROR);
			// For example connection "c1", project "proj" version "1.0", path "src/a.c" and
			// version "2" give "c1 -- [proj:1.0] src/a.c:2".
			ttext =
				element.getConnectionName()
					+ " -- ["
					+ element.getProjectName()
					+ ":"
					+ element.getProjectVersion()
					+ "] "
					+ element.getRelativePath()
					+ ":"
					+ element.getVersion();
			return ttext;
		}
		catch (BlankPasswordException e) 
		{
			String error = "Cannot get Synergy delimiter.";
			UIPlugin.logMessage(error + e.toString(),
									this.getClass().getName(),
									Message.ERROR);
			UIPlugin.reportMessage(error + "See log for more details.",
									Message.ERROR);
			ttext =
				element.getConnectionName()
					+ " -- ["
					+ element.getProjectName()
					+ ":"
					+ element.getProjectVersion()
					+ "] "
					+ element.getRelativePath()
					+ ":"
					+ element.getVersion();
			return ttext;
		}

		// In the normal case the result is the connection name in brackets, two spaces, then the
		// label, such as "[ c1 ]  label".
		ttext = "[ "
					+ element.getConnectionName()
					+ " ]  "
					+ label;		
		return ttext;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IStorage#getContents()
	 */
	public InputStream getContents() throws CoreException 
	{
		// failure is set by whichever catch runs. The throw after the try is reached only through
		// a catch, so failure is not null there.
		Exception failure = null;
		try 
		{
			return element.getContents();
		} 
		catch (CmsException e) 
		{
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			failure = e;
		} catch (BlankPasswordException e) 
		{
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			failure = e;
		}
		// Reached only after a failure has been reported; the failure is passed on to the editor.
		throw new CoreException(new Status(IStatus.ERROR, this.getClass().getName(),
									failure.toString(), failure));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IStorage#isReadOnly()
	 */
	public boolean isReadOnly() {
		// Editors treat the input as not savable, since its contents come from a stream obtained
		// from the server.
		return true;
	}

}
