/*
 * Feeds the Eclipse compare editor a comparison of two, or optionally three,
 * CMSResourceEditionNode editions. prepareInput first sets the pane labels and window title from
 * the nodes. It then runs a Differencer whose contentsEqual asks teamEqual first and falls back to
 * the default content check only when teamEqual cannot decide. Because getChildren returns null,
 * each node is compared as a single leaf, and the result is one DiffNode. The pane labels are set
 * again whenever the selection in the diff viewer changes.
 */
package com.torlavex.synergy.integration.ui.compare;

import com.torlavex.synergy.integration.ui.UIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

public class CMSCompareEditorInput extends CompareEditorInput {

	private CMSResourceEditionNode left;

	private CMSResourceEditionNode right;

	private CMSResourceEditionNode ancestor;

	private static final int NODE_EQUAL = 0;

	private static final int NODE_NOT_EQUAL = 1;

	private static final int NODE_UNKNOWN = 2;

	public static final String FOLDER_TYPE = "FOLDER"; //$NON-NLS-1$

	/**
	 * This constructor leaves left, right and ancestor null, so prepareInput returns null until
	 * the nodes are supplied some other way.
	 */
	public CMSCompareEditorInput(
			CompareConfiguration config) {
		super(config);
	}

	public CMSCompareEditorInput(CMSResourceEditionNode left, CMSResourceEditionNode right) {
		this(left, right, null);
	}
	
	public CMSCompareEditorInput(CMSResourceEditionNode left, CMSResourceEditionNode right, CMSResourceEditionNode ancestor) {
		super(new CompareConfiguration());
		this.left = left;
		this.right = right;
		this.ancestor = ancestor;
		
	}

	/**
	 * Used for the title when both sides have the same name. It takes the left name, else the
	 * right name, else "".
	 */
	private String guessResourceName() {
		if (left != null) {
			return left.getName();
		} else if (right != null) { 
			return right.getName();
		} else {
			return "";
		}
	}

	/**
	 * If an ancestor exists, the title is just its name. Otherwise, for left "a.c" at version 2
	 * and right "b.c" at version 3, the title is "Comparing a.c-2 and b.c-3". When the names match
	 * it is "Comparing a.c-2 and 3". Only prepareInput calls this, after it has checked that both
	 * sides are non-null.
	 */
	private void initLabels() {
		CompareConfiguration cc = getCompareConfiguration();
		setLabels(cc, new StructuredSelection());
			
		String title = null;
		if (ancestor != null) {
			title = ancestor.getName();
		} else {			
			String leftName = null;
			if (left != null) 
				leftName = left.getName();
			
			String rightName = null;
			if (right != null)
				rightName = right.getName();
			
				if ((leftName) != null && !leftName.equals(rightName)) { 
					title = new StringBuilder("Comparing ").
									append(leftName).
									append("-").
									append(left.getVersion()).
									append(" and ").
									append(rightName).
									append("-").
									append(right.getVersion()).
									toString();
				} else {
					
					title = new StringBuilder("Comparing ").
									append(this.guessResourceName()).
									append("-").
									append(left.getVersion()).
									append(" and ").
									append(right.getVersion()).
									toString();
				}
			
		}
		this.setTitle(title);
	}

	/**
	 * Labels and images come from whichever of the three nodes are non-null. A null side keeps
	 * whatever the configuration already held.
	 */
	protected void setLabels(CompareConfiguration cc, IStructuredSelection selection) {
		if (left != null) {
			cc.setLeftLabel(left.getLabel());
			cc.setLeftImage(left.getImage());
		}
		
		if (right != null) {
			cc.setRightLabel(right.getLabel());
			cc.setRightImage(right.getImage());
		}
		
		if (ancestor != null) {
			cc.setAncestorLabel(ancestor.getLabel());
			cc.setAncestorImage(ancestor.getImage());
		}
	}

	/**
	 * Editions fetched from the repository are only viewed, so the editor never asks to save.
	 */
	public boolean isSaveNeeded() { 
		return false;
	}
	
	protected Object prepareInput(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		// A three-way compare needs both an ancestor and the USETHREEWAYCOMPARE preference. With
		// an ancestor but the preference off, a two-way diff runs and the ancestor is still passed
		// along.
		boolean threeWay = ancestor != null && UIPlugin.preferencenew.USETHREEWAYCOMPARE;
		
		if ((right != null) && (left != null)) {
			initLabels();
	
			Differencer d = new Differencer() {
				protected boolean contentsEqual(Object input1, Object input2) {
					int compare = teamEqual(input1, input2);
					if (compare == NODE_EQUAL)
						return true;
					if (compare == NODE_NOT_EQUAL)
						return false;
					return super.contentsEqual(input1, input2);
				}
	
				protected void updateProgress(IProgressMonitor progressMonitor, Object node) {
					if (node instanceof CMSResourceEditionNode) {
						CMSResourceEditionNode element = (CMSResourceEditionNode) node;
						progressMonitor.subTask( new StringBuilder(
								"Comparing versions...").
								append(element.getName()).toString()); 
						progressMonitor.worked(1);
					}
				}
	
				// returns null -> do not get any children by default
				protected Object[] getChildren(Object input) {
					return null;
				}
				
				// data is the parent container, which is null at the top level, and the returned
				// DiffNode becomes the result of the comparison.
				protected Object visit(Object data, int result,
						Object ancestor, Object left, Object right) {
					return new DiffNode((IDiffContainer) data, result,
							(CMSResourceEditionNode) ancestor,
							(CMSResourceEditionNode) left,
							(CMSResourceEditionNode) right);
				}
			};
	
			Object[] result = new Object[1];
			monitor.beginTask(
							"Comparing",
							30);
			// The sub-monitor uses all 30 parent units but reports on its own 0-100 scale. The
			// finally block closes it even when findDifferences throws.
			IProgressMonitor sub = new SubProgressMonitor(monitor, 30);
			sub.beginTask("Comparing",
					100);
			try {
	
				result[0] = d.findDifferences(threeWay, sub, null, ancestor, left, right);
	
			} finally {
				sub.done();
			}
			return result[0];
		}
		return null;
	}	
	
	/**
	 * Returns NODE_EQUAL for two folders and NODE_NOT_EQUAL for two different types. When both
	 * names are non-empty, the result depends on the version strings, so "3" against "3" is
	 * NODE_EQUAL. Anything else, including a null side, gives NODE_UNKNOWN, which hands the
	 * decision to the default content comparison.
	 */
	protected int teamEqual(Object inLeft, Object inRight) {
		CMSResourceEditionNode leftEdition = (CMSResourceEditionNode) inLeft;
		CMSResourceEditionNode rightEdition = (CMSResourceEditionNode) inRight;
		
		if (leftEdition == null || rightEdition == null) {
			return NODE_UNKNOWN;
		}
		
		if (leftEdition.getType().compareTo(CMSCompareEditorInput.FOLDER_TYPE) == 0 && leftEdition.getType().compareTo(rightEdition.getType()) == 0) {
			return NODE_EQUAL;		
		}
		
		if (leftEdition.getType().compareTo(rightEdition.getType()) != 0) {
			return NODE_NOT_EQUAL;
		}
	
		if (leftEdition.getName().length() > 0 && rightEdition.getName().length() > 0) {
			if (leftEdition.getVersion().compareTo(rightEdition.getVersion()) == 0) {
				return NODE_EQUAL;		
			} else {
				return NODE_NOT_EQUAL;
			}
		}
		return NODE_UNKNOWN;
	}
	
	/**
	 * @see CompareEditorInput#createDiffViewer
	 */	
	public Viewer createDiffViewer(Composite parent) {
		Viewer viewer = super.createDiffViewer(parent);
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				CompareConfiguration cc = getCompareConfiguration();
				setLabels(cc, (IStructuredSelection) event.getSelection());
			}
		}
		);
		return viewer;
	}	
}
