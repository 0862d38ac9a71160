/*
 * Wraps a CMSViewElement so the compare framework can read its name, type, image, label and
 * contents. Each node is a leaf. Equality and hashing use the name only, so two versions of the
 * same file match as the same element when the framework pairs nodes.
 */
package com.torlavex.synergy.integration.ui.compare;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.InputStream;

import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.IStructureComparator;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;

public class CMSResourceEditionNode implements IStructureComparator, ITypedElement, IStreamContentAccessor {

	private CMSViewElement resource;

	public CMSResourceEditionNode(CMSViewElement resourceEdition) {
		resource = resourceEdition;
	}

	/**
	 * Compared against another ITypedElement, only names count, so different versions of one file
	 * are equal, which matches hashCode.
	 */
	public boolean equals(Object other) {
		if (other instanceof CMSViewElement) {
			return resource.equals(other);
		}
		if (other instanceof ITypedElement) {
			String otherName = ((ITypedElement) other).getName();
			return getName().equals(otherName);
		}

		return super.equals(other);
	}

	public Object[] getChildren() {
		return null;
	}

	/**
	 * A null resource gives null. Repository errors and blank-password errors are logged and
	 * reported to the user, and the method then returns null instead of throwing.
	 */
	public InputStream getContents() throws CoreException {
		if (resource == null)
			return null;
    try
    {
    return resource.getContents();
    }
    catch(CmsException e)
    {
      UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
      UIPlugin.reportMessage(e.toString(), Message.ERROR);
    }
    catch(BlankPasswordException e)
    {
      UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
      UIPlugin.reportMessage(e.toString(), Message.ERROR);
    }  
    return null;
	}

	public Image getImage() {
		return resource.getImage();
	}

	/**
	 * The Synergy delimiter is looked up for each connection. For connection "c1", name "foo.c",
	 * delimiter "-" and version "3", the label is " (c1)  foo.c-3".
	 */
	public String getLabel() {
		String delim = "";
		String label = "";
		String version = "";
		String connectionName = resource.getConnectionName();
		try { 
			delim = CorePlugin.getDelimiter(connectionName);
			label = resource.getName();
			version = resource.getVersion();
		} catch (CmsException e) {
			String error = "Cannot get Synergy delimiter.";
			UIPlugin.logMessage(error + e.toString(), getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(error + "See log for more details.", Message.ERROR);
			return new StringBuilder(String.valueOf(connectionName)).
							append(" -- [").
							append(resource.getProjectName()).
							append(":").
							append(resource.getProjectVersion()).
							append("] ").
							append(resource.getRelativePath()).
							append(":").
							append(resource.getVersion()).
							toString();

		} catch (BlankPasswordException e) {
			String error = "Cannot get Synergy delimiter.";
			UIPlugin.logMessage(error + e.toString(), getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(error + "See log for more details.", Message.ERROR);
			return new StringBuilder(String.valueOf(connectionName)).
							append(" -- [").
							append(resource.getProjectName()).
							append(":").
							append(resource.getProjectVersion()).
							append("] ").
							append(resource.getRelativePath()).
							append(":").
							append(resource.getVersion()).
							toString();

		}
		label = new StringBuilder(" (").
						append(connectionName).
						append(")  ").
						append(label).
						append(delim).
						append(version).
						toString();
		return label;
	}

	/**
	 * A null resource yields "", and teamEqual then gives NODE_UNKNOWN for a pair that includes
	 * this node.
	 */
	public String getName() {
		return resource == null ? "" : resource.getName();
	}


	public String getVersion() {
		return resource == null ? "" : resource.getVersion();
	}

	public CMSViewElement getRemoteResource() {
		return resource;
	}

	/**
	 * "dir" is mapped to FOLDER_TYPE so that teamEqual treats two directories as equal. "project"
	 * is mapped to a fixed marker string. Every other type string is returned unchanged.
	 */
	public String getType() {
		String type = resource.getTypeString();
		if (type.compareTo("dir") == 0) {
			return CMSCompareEditorInput.FOLDER_TYPE; 
		}
		if (type.compareTo("project") == 0) {
			return "???";
		}
		return type;
	}
	
	/**
	 * Uses the name, consistent with equals when it is compared against a typed element.
	 */
	public int hashCode() {
		return getName().hashCode();
	}

}
