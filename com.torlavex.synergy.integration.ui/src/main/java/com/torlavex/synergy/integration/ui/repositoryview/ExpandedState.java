package com.torlavex.synergy.integration.ui.repositoryview;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.Cast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Contains the state of which nodes are expanded in the model. It can be
 * stored on disk and retrieved again at a later date to apply the state to the
 * tree. This object is immutable.
 */

public final class ExpandedState
{

	/**
	 * The collection of paths that are expanded.
	 */
	private final Collection<TreePath> expandedPaths;



	/**
	 * Creates an empty tree expanded state.
     */
	public ExpandedState()
	{
		// retrieveExpandedState adds decoded paths to this list after construction, so it must
		// stay a modifiable list.
		this.expandedPaths = new ArrayList<TreePath>();
	}



	/**
	 * Creates a tree expanded state that represents that state of the given
	 * tree.
	 * 
	 * @param tree      the tree to read
     */
	public ExpandedState(final TreeViewer tree)
	{
		// The paths are captured once; later expansion changes in the viewer do not affect this
		// object.
		this.expandedPaths = createExpandedPaths(tree);
	}



	/**
	 * Returns a string representation of this object. This method should be used
	 * only for debugging
	 * 
	 * @return a String representation of this object
	 */
	@Override
	public String toString()
	{
		final StringBuilder result = new StringBuilder();

		result.append(getClass().getSimpleName());
		result.append('[');

		String delimiter = "";

		// Entries are separated by "; ", with none before the first, e.g. ExpandedState[a; a\b].
		for (final TreePath path : this.expandedPaths) {
			result.append(delimiter);
			result.append(encodePath(path));

			delimiter = "; ";
		}

		result.append(']');

		return result.toString();
	}



	/**
	 * Returns whether the given element is expanded in this tree expanded
	 * state.
	 * 
	 * @param element
	 *            the element to check
	 * 
	 * @return true if the element is expanded, else false
     */
	public boolean isExpanded(final CMSViewModel element)
	{
		// Matching is by name segments, not identity, so a node rebuilt with the same labels still
		// counts as expanded.
		final TreePath elementPath = getElementPath(element);
		return this.expandedPaths.contains(elementPath);
	}



	/**
	 * Returns a collection of nodes that have been expanded in the given root
	 * node.
	 * 
	 * @param modelRoot
	 *            the root node to provide the nodes for
	 * 
	 * @return a collection of expanded nodes
     */
	public Collection<CMSViewModel> getExpandedNodes(final CMSViewModel modelRoot)
	{
		final Map<TreePath, CMSViewModel> nodeLookup = new HashMap<TreePath, CMSViewModel>();

		// The empty path stands for the root, so the upward recursion in insertNodeLookupElement
		// always ends at modelRoot.
		nodeLookup.put(TreePath.EMPTY, modelRoot);

		for (final TreePath path : this.expandedPaths) {
			// All paths are resolved before any is read, so ancestors found for one path are
			// reused by the others.
			insertNodeLookupElement(path, nodeLookup);
		}

		final Collection<CMSViewModel> result =
					new ArrayList<CMSViewModel>(this.expandedPaths.size());

		for (final TreePath path : this.expandedPaths) {
			final CMSViewModel node = nodeLookup.get(path);

			// Paths whose nodes no longer exist in the model are skipped, so the result can be
			// shorter than the stored state.
			if (node != null) {
				result.add(nodeLookup.get(path));
			}
		}

		return result;
	}



	/**
	 * A helper method for getExpandedNodes().
	 * 
	 * Inserts the element referred to by the given path into the given node
	 * map, thus creating a connection between that element and the given model.
	 * 
	 * @param path
	 *            a tree path referring to an element in the tree
	 * @param nodeLookup
	 *            a map connecting the element in that path with the node in the
	 *            tree that it refers to
     */
	private void insertNodeLookupElement(final TreePath path, final Map<TreePath, CMSViewModel> nodeLookup)
	{
		// The empty path is the seeded root, and a path already resolved needs no second search of
		// the children.
		if (path.equals(TreePath.EMPTY) || nodeLookup.containsKey(path))
			return;

		final TreePath parentPath = path.getParentPath();
		CMSViewModel parentNode = nodeLookup.get(parentPath);

		if (parentNode == null) {
			// Ancestors are resolved first, one level per call, until a mapped path or the root is
			// reached.
			insertNodeLookupElement(parentPath, nodeLookup);

			parentNode = nodeLookup.get(parentPath);

			// If an ancestor no longer exists, this path cannot exist either and is left out of
			// the map.
			if (parentNode == null) {
				return;
			}
		}

		final Object nodeName = path.getLastSegment();
		final Iterator<CMSViewModel> i = parentNode.getChildren();

		while (i.hasNext()) {
			final CMSViewModel child = i.next();

			// The first child whose name matches wins, so siblings with equal labels all resolve
			// to the first one.
			if (getNameForElement(child).equals(nodeName)) {
				nodeLookup.put(path, child);
				break;
			}
		}
	}



	/**
	 * Stores this object to a file in persistent storage.
	 * 
	 * @param fileName the name of the file to store the data in
     */
	public void storeExpandedState(final String fileName)
	{
		// Nothing is written while working offline, so any file from an earlier session is left
		// unchanged.
		if (UIPlugin.preferencenew.WORKOFFLINE) {
			return;
		}

		final IPath path =
					UIPlugin.getDefault().getStateLocation();
		final File strDest = new File(path.toFile(), fileName);

		// Paths are stored as encoded strings, so the file holds only a collection of String.
		final Collection<String> expandedElements = new ArrayList<String>(this.expandedPaths.size());

		for (final TreePath treePath : this.expandedPaths) {
			expandedElements.add(encodePath(treePath));
		}

		ObjectOutputStream out = null;
		FileOutputStream fileOut = null;

		try {
			fileOut = new FileOutputStream(strDest);
			out = new ObjectOutputStream(fileOut);
			out.writeObject(expandedElements);
		} catch (final IOException ex) {
			UIPlugin.reportMessage("Cannot store repository expanded state. " + ex.toString(),  //$NON-NLS-1$
										30);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (final IOException ignore) {
					// do nothing
				}
			} else if (fileOut != null) {
				try {
					fileOut.close();
				} catch (final IOException ignore) {
					// do nothing
				}
			}
		}
	}



	/**
	 * Gets the ExpandedState contained in the given file. If the file does
	 * not exist or cannot be read, an empty state is returned.
	 * 
     * @param viewer    (not used)
     * @param fileName  the name of the file containing the data
	 */
	public static ExpandedState retrieveExpandedState(
	            final TreeViewer viewer, final String fileName)
	{
		final IPath path =
					UIPlugin.getDefault().getStateLocation();
		final File dataStore = new File(path.toFile(), fileName);

		ObjectInputStream in = null;
		FileInputStream fileIn = null;

		// A missing or unreadable file leaves the stream null, and an empty state is returned.
		try {
			fileIn = new FileInputStream(dataStore);
			in = new ObjectInputStream(fileIn);
		} catch (final FileNotFoundException e) {
			// do nothing
		} catch (final IOException ex) {
			try {
				fileIn.close();
			} catch (final IOException ignore) {
				// do nothing
			}
		}

		final ExpandedState result = new ExpandedState();

		if (in != null) {
			try {
				final Object storedValue = in.readObject();

				// Any stored value other than a collection leaves the state empty.
				if (storedValue instanceof Collection<?>) {
					final Collection<String> storedSet = Cast.uncheckedCast(storedValue);

					// Elements must be the strings written by storeExpandedState.
					for (final String encodedPath : storedSet) {
						result.expandedPaths.add(decodePath(encodedPath));
					}
				}
			} catch (final ClassNotFoundException e) {
				// ignored, an empty state is returned
			} catch (final IOException e) {
				// ignored, an empty state is returned
			} finally {
				try {
					in.close();
				} catch (final IOException ignore) {
					// do nothing
				}
			}
		}

		return result;
	}



	/**
	 * A helper method for storeExpandedState().
	 * 
	 * Encodes the given tree path into a string.
	 * 
	 * @param treePath
	 *            the input tree path
	 * 
	 * @return a representation of the tree path in string form
	 */
	private static String encodePath(final TreePath treePath)
	{
		final TreePath parent = treePath.getParentPath();

		if (parent.equals(TreePath.EMPTY)) {
			// The cast relies on segments being the String names from getNameForElement.
			return (String) treePath.getLastSegment();
		}

		// Segments are joined with a backslash from the top down, e.g. segments a, b, c give
		// a\b\c.
		return encodePath(parent) + '\\' + treePath.getLastSegment();
	}



	/**
	 * A helper method for retrieveExpandedState().
	 * 
	 * Decodes the given string form of a tree path into a tree path.
	 * 
     * @param encodedPath   the string form of the path
	 * 
     * @return the decoded path
	 */
	private static TreePath decodePath(final String encodedPath)
	{
		final int finalSeparator = encodedPath.lastIndexOf('\\');

		// A string without a backslash yields the empty path.
		if (finalSeparator == -1) {
			return TreePath.EMPTY;
		}

		final TreePath parent = decodePath(encodedPath.substring(0, finalSeparator));
		final String thisNode = encodedPath.substring(finalSeparator + 1);

		return parent.createChildPath(thisNode);
	}



	/**
	 * A helper method for isExpanded().
	 * 
	 * Creates the tree path for the given element.
	 * 
     * @param element   the element
	 * 
     * @return the tree path
	 */
	private static TreePath getElementPath(final CMSViewModel element)
	{
		// Recursion ends above the topmost ancestor, whose parent is null, so the path starts at
		// that ancestor.
		if (element == null)
			return TreePath.EMPTY;

		return getElementPath(element.getParent()).createChildPath(getNameForElement(element));
	}



	/**
	 * A helper method for the tree-reading constructor.
	 * 
     * @param tree  the tree
	 * 
	 * @return a collection of tree paths, containing one for each of the
	 *         expanded elements in the given tree
	 */
	private static Collection<TreePath> createExpandedPaths(final TreeViewer tree)
	{
		final Object[] expandedElements = tree.getExpandedElements();
		final Map<CMSViewModel, TreePath> pathLookup =
						new HashMap<CMSViewModel, TreePath>();

		// The first pass fills the map so that shared ancestors are computed only once.
		for (final Object element : expandedElements) {
			insertPathLookupElement((CMSViewModel) element, pathLookup);
		}

		final Collection<TreePath> result = new ArrayList<TreePath>();

		// The second pass keeps the order in which the viewer reported the expanded elements.
		for (final Object element : expandedElements) {
			result.add(pathLookup.get(element));
		}

		return result;
	}



	/**
	 * A helper method for createExpandedPaths().
	 * 
	 * Inserts the given element into the given path map, thus associating it
	 * with its correct tree path.
	 * 
	 * @param element
	 *            the element to insert
	 * @param pathLookup
	 *            a map used to resolve a tree path for an element
     */
	private static void insertPathLookupElement(final CMSViewModel element,
				final Map<CMSViewModel, TreePath> pathLookup)
	{
		// A null parent ends the recursion, and elements already mapped are not rebuilt.
		if (element == null || pathLookup.containsKey(element))
			return;

		TreePath parentPath = pathLookup.get(element.getParent());

		if (parentPath == null) {
			insertPathLookupElement(element.getParent(), pathLookup);

			parentPath = pathLookup.get(element.getParent());

			// Only a top-level element reaches here, and it becomes a single-segment path.
			if (parentPath == null) {
				parentPath = TreePath.EMPTY;
			}
		}

		pathLookup.put(element, parentPath.createChildPath(getNameForElement(element)));
	}



	/**
	 * Returns the name of the given element.
	 * 
     * @param element   the element for which to retrieve the name
	 * 
     * @return the name of the given element
	 */
	private static String getNameForElement(final CMSViewModel element)
	{
		// Invisible elements contribute no label, so their segment does not change when their
		// label does.
		if (element.isInvisible()) {
			return ""; //$NON-NLS-1$
		}

		return element.getLabel();
	}

}
