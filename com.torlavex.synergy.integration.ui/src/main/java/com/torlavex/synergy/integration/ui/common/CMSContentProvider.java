/*
 * Feeds a JFace tree lazily from CMSViewModel nodes. An unexpanded node yields no children at
 * first and starts an expansion. When that expansion's refresh callback fires, the viewer gets the
 * filtered child count and the first child. The viewer then pulls further children one index at a
 * time through updateElement. Every child list passes through the current filter. setChildNode
 * counts its own nesting and defers deep updates.
 */
package com.torlavex.synergy.integration.ui.common;

import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.model.ICMSModelFilter;
import com.torlavex.synergy.integration.ui.model.NullCMSModelFilter;

import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class CMSContentProvider implements ITreeContentProvider, ILazyTreeContentProvider
{
    /**
     * Depth of nested setChildNode calls beyond which updates are posted to the display queue
     * instead of run at once.
     */
    private static final int NESTING_LIMT = 10;
    
    private final TreeViewer treeViewer;
    private final CMSTreeView theView;
    
    private int setChildNestingLevel = 0;
    
    /**
     * setFilter replaces null with NullCMSModelFilter, so this field is never null.
     */
    private ICMSModelFilter filter = new NullCMSModelFilter();
    
    public CMSContentProvider(TreeViewer treeViewer, CMSTreeView repositoryView)
    {
        this.treeViewer = treeViewer;
        this.theView = repositoryView;
    }
    
    public void setFilter(ICMSModelFilter newFilter)
    {
        if (newFilter == null)
        {
            filter = new NullCMSModelFilter();
        }
        else
        {
            filter = newFilter;
        }
    }
    
    public Object[] getElements(Object inputElement)
    {
        return getChildren(inputElement);
    }

    /**
     * Returns an empty array for non-model input and for an unexpanded model; in the latter case
     * it also starts expansion, whose callback fills the viewer later.
     */
    public Object[] getChildren(Object parentElement)
    {
        if (parentElement instanceof CMSViewModel)
        {
            CMSViewModel model = (CMSViewModel) parentElement;
            if (model.isExpanded())
            {
                return filter.getChildren(model);
            }
            else
            {
                expandElement(model);
            }
        }
        return new Object[0];
    }

    public boolean hasChildren(Object element)
    {
        if (element instanceof CMSViewModel)
        {
            CMSViewModel model = (CMSViewModel) element;
            // An expanded node checks its own child list rather than the filter; an unexpanded one
            // answers from mayHaveChildren without loading anything.
            return model.isExpanded() ? !model.getChildrenList().isEmpty() : model.mayHaveChildren();
        }
        return false;
    }

    public Object getParent(Object element)
    {
        if (element instanceof CMSViewModel)
        {
            CMSViewModel model = (CMSViewModel) element;
            return model.getParent();
        }
        return null;
    }

    public void updateChildCount(Object element, int currentChildCount)
    {
        if (element instanceof CMSViewModel)
        {
            CMSViewModel model = (CMSViewModel)  element;
            if (model.isExpanded())
            {
                // Calls setChildCount only when the filtered count differs from the count the
                // viewer already has.
                Object[] nodes = filter.getChildren(model);
                int actualChildCount = nodes.length;
                if (actualChildCount != currentChildCount)
                {
                    treeViewer.setChildCount(model, actualChildCount);
                }
            }
            else
            {
                expandElement(model);
            }
        }
    }

    public void updateElement(Object parent, int index)
    {
        if (parent instanceof CMSViewModel)
        {
            final CMSViewModel model = (CMSViewModel) parent;
            if (model.isExpanded())
            {
                Object[] nodes = filter.getChildren(model);
                // An index past the end of the filtered children, such as one left from a larger
                // earlier count, is ignored.
                if (index < nodes.length)
                {
                    setChildNode(model, index, (CMSViewModel) nodes[index]);
                }
            }
        }
    }

    public void dispose()
    {
        // Disposal of the provider is the point where the owning view saves its data.
        theView.storeViewData();
    }

    public void inputChanged(Viewer inViewer, Object oldInput, Object newInput)
    {
    }
    
    private void setChildNode(final CMSViewModel parent, final int index, final CMSViewModel child)
    {
        // Viewer calls made inside the update can re-enter through updateElement, so the counter
        // tracks how deep these calls are nested. With a limit of 10, the 11th nested call is
        // queued rather than run.
        ++setChildNestingLevel;
        try
        {
            Runnable updateChildNode = new Runnable()
            {
                public void run()
                {
                    // Checked inside the runnable because a deferred run may happen after the tree
                    // widget has been disposed.
                    if (! treeViewer.getControl().isDisposed())
                    {
                        treeViewer.replace(parent, index, child);
                        if (child.isExpanded())
                        {
                            // An expanded child reports its exact filtered count; an unexpanded
                            // one only reports whether it may have children.
                            treeViewer.setChildCount(child, filter.getChildren(child).length);
                        }
                        else
                        {
                            treeViewer.setHasChildren(child, child.mayHaveChildren());
                        }
                    }
                }
            };
            
            if (setChildNestingLevel > NESTING_LIMT)
            {
            	// Posting with asyncExec unwinds the current stack before the update runs, which
            	// keeps deep nesting bounded.
            	Display.getCurrent().asyncExec(updateChildNode);
            }
            else
            {
            	updateChildNode.run();
            }
        }
        finally
        {
            --setChildNestingLevel;
        }
        
    }

    
    private void expandElement(final CMSViewModel element)
    {
        // Passing the first child to setChildNode starts the viewer's lazy requests for the rest;
        // an empty result only sets the count to zero.
        element.expand(new CMSViewModel.ModelRefreshedListener()
        {
            public void modelRefreshed(CMSViewModel model)
            {
                if (! treeViewer.getControl().isDisposed())
                {
                    Object[] nodes = filter.getChildren(model);
                    treeViewer.setChildCount(model, nodes.length);
                    if (nodes.length > 0)
                    {
                        setChildNode(model, 0, (CMSViewModel) nodes[0]);
                    }
                }
            }
        });
    }
}
