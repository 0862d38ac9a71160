package com.torlavex.synergy.integration.ui.repositoryview;

import com.torlavex.synergy.integration.ui.model.CMSViewModel;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This content provider implements how the CMS data gets mapped to the tree viewer
 */
public class CMSRepositoryContentProvider
	implements IStructuredContentProvider, ITreeContentProvider
{

	/**
	 * Set in inputChanged. propertyChange needs it to be set first.
	 */
	private CMSRepositoryViewer viewer;

	/* (non-Javadoc)
	 * @see ITreeContentProvider#getParent(Object)
	 */
	public Object getParent(Object element) {
		// Always null, so the viewer cannot walk from an element up to its parent through this
		// provider.
		return null;
	}

	/* (non-Javadoc)
	 * @see IStructuredContentProvider#getElements(Object)
	 */
	public Object[] getElements(Object inputElement) {
		// Only a CMSViewModel input yields roots. Its children become the top-level items.
		if(inputElement instanceof CMSViewModel)
			return getChildren(inputElement);
		
		return new Object[0];
	}
	
	// Refreshes the viewer when a property changes
	public void propertyChange(PropertyChangeEvent event) {
		viewer.refresh();
	}
	
	/* (non-Javadoc)
	 * @see ITreeContentProvider#getChildren(Object)
	 */
	public Object[] getChildren(Object parentElement) {
		// Returns null, not an empty array, when the element is not a CMSViewModel or has no child
		// iterator.
		if(parentElement instanceof CMSViewModel)
		{
			ArrayList<Object> children = new ArrayList<Object>();
			if (((CMSViewModel)parentElement).getChildren() != null)
			{
				Iterator i = ((CMSViewModel)parentElement).getChildren();
				while (i.hasNext()) {
					children.add(i.next());			
				}
			}
			else
				return null;
				
			return children.toArray();	
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see ITreeContentProvider#hasChildren(Object)
	 */
	public boolean hasChildren(Object element) {
		if(element instanceof CMSViewModel)
		{
			// Answers from the model's own flag without building the child list.
			return ((CMSViewModel)element).hasChildren();
		}
		else
			return ((CMSViewModel)element).hasChildren();
	}	
		
	/* (non-Javadoc)
	 * @see IContentProvider#dispose()
	 */
	public void dispose() {
	}
	
	/* (non-Javadoc)
	 * @see IContentProvider#inputChanged(Viewer, Object, Object)
	 */
	public void inputChanged(Viewer inViewer, Object oldInput, Object newInput) {
		viewer = (CMSRepositoryViewer) inViewer;
	}	
}
