/*
 * Adapts a CMSViewModel to the Eclipse Team resource-variant and storage interfaces so the
 * synchronize framework can name, identify and read a repository object. Name, tooltip and content
 * identifier come straight from the model. Contents and image come from the model's view element
 * when there is one. The variant serves as its own storage, so both getStorage forms return this,
 * and contents are fetched anew on each getContents call.
 */
package com.torlavex.synergy.integration.ui.sync;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.team.core.TeamException;
import org.eclipse.team.core.variants.IResourceVariant;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class CMSVariant implements IResourceVariant, IStorage {

    /**
     * The wrapped model; every method reads through it without a null check, so a variant must be
     * built with a non-null model.
     */
    CMSViewModel model = null;

    /**
     * Constructor for CMSVariant.
     */
    public CMSVariant(CMSViewModel element) {
        this.model = element;
    }

    /**
     * @see org.eclipse.team.core.variants.IResourceVariant#getName()
     */
    public String getName() {
        return model.getName();
    }

    /**
     * @see org.eclipse.team.core.variants.IResourceVariant#isContainer()
     */
    public boolean isContainer() {
        // Only a type string exactly equal to "dir" (compareTo is case-sensitive) makes a
        // container; any other type is treated as a file.
        if (model.getTypeString().compareTo("dir") == 0)
            return true;
        return false;
    }

    /**
     * @see org.eclipse.team.core.variants.IResourceVariant#getStorage(IProgressMonitor)
     */
    public IStorage getStorage(IProgressMonitor monitor) throws TeamException {
        return this;
    }

    /**
     * @see org.eclipse.team.core.variants.IResourceVariant#getContentIdentifier()
     */
    public String getContentIdentifier() {
        // The four-part name is also what CMSVariantComparator compares, so two variants with
        // equal four-part names count as the same content there.
        return model.getFourPartName();
    }

    /**
     * @see org.eclipse.team.core.variants.IResourceVariant#asBytes()
     */
    public byte[] asBytes() {
        return null;
    }

    /**
     * @see org.eclipse.core.resources.IStorage#getContents()
     */
    public InputStream getContents() throws CoreException {
        // Returns null when the model has no view element or the fetch fails; CMS and
        // blank-password failures are shown to the user as error messages rather than thrown as
        // CoreException.
        CMSViewElement element = model.getViewElement();
        if (element != null) {
            try {
                return element.getContents();
            } catch (CmsException e) {
                UIPlugin.reportMessage(e.toString(), Message.ERROR);
                return null;
            } catch (BlankPasswordException e) {
                UIPlugin.reportMessage(e.toString(), Message.ERROR);
                return null;
            }
        }
        return null;
    }

    /**
     * @see org.eclipse.core.resources.IStorage#getFullPath()
     */
    public IPath getFullPath() {
        return null;
    }

    /**
     * @see org.eclipse.core.resources.IStorage#isReadOnly()
     */
    public boolean isReadOnly() {
        return false;
    }

    public IStorage getStorage() throws CoreException {
        return this;
    }

    /**
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(Class)
     */
    public Object getAdapter(Class adapter) {
        if (adapter == IWorkbenchAdapter.class) {
            return null;
        }
        return null;
    }

    public boolean exists() {
        return false;
    }

    public ImageDescriptor getImageDescriptor() {
        // The image comes from the view element, giving null when the model has none.
        CMSViewElement element = model.getViewElement();
        if (element != null) {
            return element.getImageDescriptor();
        }
        return null;
    }

    public IPersistableElement getPersistable() {
        return null;
    }

    public String getToolTipText() {
        return model.getLabel();
    }
}
