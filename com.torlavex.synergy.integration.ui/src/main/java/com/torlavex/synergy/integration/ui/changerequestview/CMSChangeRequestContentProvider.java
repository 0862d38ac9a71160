/*
 * Supplies the change request tree with CMSViewModel nodes. getElements and getChildren copy a
 * node's child iterator into an array, and hasChildren asks the node directly. The viewer passed
 * to inputChanged is kept so that propertyChange can refresh it. inputChanged must therefore have
 * run before any property event arrives.
 */
package com.torlavex.synergy.integration.ui.changerequestview;

import com.torlavex.synergy.integration.ui.model.CMSViewModel;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides content for CMS Change Request View 
 */

public class CMSChangeRequestContentProvider implements IStructuredContentProvider, ITreeContentProvider
{
    private CMSChangeRequestViewer viewer;
    
    public CMSChangeRequestContentProvider() { 
        
    }
    
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof CMSViewModel) {
            return getChildren(inputElement);
        }
        // An input that is not a CMSViewModel produces an empty tree.
        return new Object[0];
    }

    /**
     * Refreshes the viewer
     */
    public void propertyChange(PropertyChangeEvent event) {
        viewer.refresh();
    }

    public Object[] getChildren(Object parentElement) {
        if(parentElement instanceof CMSViewModel)
        {
            ArrayList children = new ArrayList();
            if (((CMSViewModel)parentElement).getChildren()!=null)
            {
                for(Iterator i=((CMSViewModel)parentElement).getChildren();i.hasNext();)
                	children.add(i.next());
                return children.toArray();
            }
        }
        // Returns null, not an empty array, when the element is not a model or has no child
        // iterator.
        return null;
    }

    public Object getParent(Object element) {
        // No parent is tracked, so the tree can only be walked downward from the input.
        return null;
    }

    public boolean hasChildren(Object element) {
        if (element instanceof CMSViewModel)
            return  ((CMSViewModel)element).hasChildren();
        else
            return ((CMSViewModel)element).hasChildren();
    }

    public void dispose() {
        // nop
    }

    public void inputChanged(Viewer inViewer, Object oldInput, Object newInput) {
        // The cast requires this provider to be attached to a CMSChangeRequestViewer.
        this.viewer = (CMSChangeRequestViewer) inViewer;            
    }
}
