/*
 * Wraps one history entry (a CMSHistoryResource) as a tree element for a version history view. The
 * constructor passes the entry's fields to the superclass and keeps the entry itself, and the
 * date, comment, resource, task and parallel accessors read and write that same object.
 * getImageName, getImage, getImageDescriptor and isCurrent each build a key of the form name +
 * delimiter + version:type:instance and compare it with this element's four-part name to mark the
 * version currently in the workspace. getContentsFile asks the CMApi session for a file holding
 * the entry's source, and getContents reads that file into memory and then deletes it.
 */
package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSHistoryResource;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CMUtil;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * One node in the history view, holding the connection-level fields in the superclass and the
 * history-only data (dates, comment, parallel flag, links to other versions, attached workspace
 * resource) in historyresource.
 */
public class CMSHistoryElement extends CMSElement {

	static final long serialVersionUID = 1227432449485513459L;
	/**
	 * Stored by reference from the constructor, so the setters below write into the caller's
	 * CMSHistoryResource and any other holder of it sees the change.
	 */
	CMSHistoryResource historyresource = null;

	/**
	 * The pl paths are returned when both the entry and the plugin are in parallel mode, cur when
	 * the entry matches the workspace resource, and disabled when the name branch in the image
	 * methods fails.
	 */
	private String historypointimage = "images/historypointrows.gif"; //$NON-NLS-1$
	private String historypointplimage = "images/historypointrowspl.gif"; //$NON-NLS-1$
	private String historypointimagecur = "images/historypointrowscur.gif"; //$NON-NLS-1$
	private String historypointplimagecur = "images/historypointrowsplcur.gif"; //$NON-NLS-1$
	private String historypointimagedisabled = "images/historypointrowsdisabled.gif"; //$NON-NLS-1$
	private String historypointplimagedisabled = "images/historypointrowsdisabledpl.gif"; //$NON-NLS-1$

	/**
	 * The entry's comment goes to the superclass as the description and its type as the type
	 * string. The dates are not passed here, so getDateCreated and getDateModified are overridden
	 * to read them from the entry.
	 */
	public CMSHistoryElement(CMSHistoryResource cmshistoryresource)
			throws CmsException {
		super(cmshistoryresource.connectionName, cmshistoryresource.name,
				cmshistoryresource.version, cmshistoryresource.type,
				cmshistoryresource.instance, cmshistoryresource.status,
				cmshistoryresource.owner, cmshistoryresource.release,
				cmshistoryresource.task, cmshistoryresource.comment,
				ICMSElement.HISTORYITEM);

		// The check runs after the superclass call, so an empty or null connection name is still
		// handed to the superclass before this CmsException is thrown.
		if (cmshistoryresource.connectionName == null
				|| cmshistoryresource.connectionName.length() <= 0) {

			//if there is no connection in this request
			//a exception is thrown to the caller to be handled
			//accordingly.
			throw new CmsException("Connection NCannot not be  empty or null."); //$NON-NLS-1$
		}
		historyresource = cmshistoryresource;
		// Copies the entry's task into the inherited task field so getAssociatedTasks, and the
		// Task column in getLabel, reflect it.
		associatedTaskString = cmshistoryresource.task;
	}

	/**
	 * Returns the icon path for this entry, or null after logging and reporting when the
	 * delimiter, the four-part name or the resource details cannot be read.
	 */
	@Override
	public String getImageName() {
		IResource res = historyresource.getResource();
		String fourPartName = ""; //$NON-NLS-1$
		String resourceName = ""; //$NON-NLS-1$
		String delimiter = ""; //$NON-NLS-1$
		try {
			delimiter = CorePlugin.getDelimiter(connectionName);
			fourPartName = getFourPartName();
		} catch (CmsException exp) {
			UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(exp.toString(), Message.ERROR);
			return null;
		} catch (BlankPasswordException exp) {
			UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(exp.toString(), Message.ERROR);
			return null;
		}

		// With a workspace resource attached, the key comes from that resource's CMS details.
		// Without one it comes from this entry's own fields. Example: name foo.c, delimiter -,
		// version 3, type ascii, instance 1 gives foo.c-3:ascii:1.
		if (res != null) {
			CMSResource cmsresource = null;
			try {
				cmsresource = TeamPlugin.getResourceDetails(res);
			} catch (CmsException exp) {
				UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
						Message.ERROR);
				UIPlugin.reportMessage(exp.toString(), Message.ERROR);
				return null;
			}
			resourceName = cmsresource.name + delimiter + cmsresource.version
					+ ":" + cmsresource.type + ":" + cmsresource.instance; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} else {
			resourceName = historyresource.name + delimiter
					+ historyresource.version + ":" + historyresource.type //$NON-NLS-1$
					+ ":" + historyresource.instance; //$NON-NLS-1$
		}

		// The parallel test is nested in this branch, so a parallel entry still gets the plain cur
		// or non-cur icon when UIPlugin parallel mode is off.
		if (this.name.compareTo(getName()) == 0) {
			if (historyresource.isParallel() && UIPlugin.getParallelMode()) {
				// A match means this history entry is the version the workspace resource currently
				// holds.
				if (fourPartName.compareTo(resourceName) == 0) {
					return historypointplimagecur;
				} else {
					return historypointplimage;
				}
			}
			if (fourPartName.compareTo(resourceName) == 0) {
				return historypointimagecur;
			} else {
				return historypointimage;
			}
		} else {
			if (historyresource.isParallel() && UIPlugin.getParallelMode()) {
				return historypointplimagedisabled;
			} else {
				return historypointimagedisabled;
			}
		}
	}

	/**
	 * Same choice as getImageName, but it reads the four-part name before the delimiter and
	 * returns a new SWT Image from the plugin's descriptor. Under SWT rules the caller owns each
	 * returned Image and must dispose it.
	 */
	public Image getImage() {
		String fourPartName = ""; //$NON-NLS-1$
		String resourceName = ""; //$NON-NLS-1$
		String delimiter = ""; //$NON-NLS-1$
		try {
			fourPartName = getFourPartName();
		} catch (CmsException exp) {
			UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(exp.toString(), Message.ERROR);
			return null;
		} catch (BlankPasswordException exp) {
			UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(exp.toString(), Message.ERROR);
			return null;
		}

		try {
			delimiter = CorePlugin.getDelimiter(connectionName);
		} catch (CmsException exp) {
			UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(exp.toString(), Message.ERROR);
			return null;
		} catch (BlankPasswordException exp) {
			UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(exp.toString(), Message.ERROR);
			return null;
		}

		// Resource details are fetched only after both lookups above have succeeded, so a failure
		// in either one skips the call to TeamPlugin.
		IResource res = historyresource.getResource();
		if (res != null) {
			CMSResource cmsresource = null;
			try {
				cmsresource = TeamPlugin.getResourceDetails(res);
			} catch (CmsException exp) {
				UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
						Message.ERROR);
				UIPlugin.reportMessage(exp.toString(), Message.ERROR);
				return null;
			}
			resourceName = cmsresource.name + delimiter + cmsresource.version
					+ ":" + cmsresource.type + ":" + cmsresource.instance; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} else {
			resourceName = historyresource.name + delimiter
					+ historyresource.version + ":" + historyresource.type //$NON-NLS-1$
					+ ":" + historyresource.instance; //$NON-NLS-1$

		}
		// Mirrors the decision in getImageName, so a change to the icon rules has to be made in
		// all three image methods to keep them in step.
		if (this.name.compareTo(getName()) == 0) {
			if (historyresource.isParallel() && UIPlugin.getParallelMode()) {
				if (fourPartName.compareTo(resourceName) == 0) {
					return UIPlugin.getDefault()
							.getImageDescriptor(historypointplimagecur)
							.createImage();
				} else {
					return UIPlugin.getDefault()
							.getImageDescriptor(historypointplimage)
							.createImage();
				}
			}
			if (fourPartName.compareTo(resourceName) == 0) {
				return UIPlugin.getDefault()
						.getImageDescriptor(historypointimagecur)
						.createImage();
			} else {
				return UIPlugin.getDefault()
						.getImageDescriptor(historypointimage).createImage();
			}
		} else {
			if (historyresource.isParallel() && UIPlugin.getParallelMode()) {
				return UIPlugin.getDefault()
						.getImageDescriptor(historypointplimagedisabled)
						.createImage();
			} else {
				return UIPlugin.getDefault()
						.getImageDescriptor(historypointimagedisabled)
						.createImage();
			}
		}
	}

	/**
	 * Same choice again, but it returns the shared descriptor without creating an Image, so
	 * nothing needs disposing.
	 */
	public ImageDescriptor getImageDescriptor() {
		IResource res = historyresource.getResource();
		String fourPartName = ""; //$NON-NLS-1$
		String resourceName = ""; //$NON-NLS-1$
		String delimiter = ""; //$NON-NLS-1$
		try {
			delimiter = CorePlugin.getDelimiter(connectionName);
		} catch (CmsException exp) {
			UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(exp.toString(), Message.ERROR);
			return null;
		} catch (BlankPasswordException exp) {
			UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(exp.toString(), Message.ERROR);
			return null;
		}

		try {
			fourPartName = getFourPartName();
		} catch (CmsException exp) {
			UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(exp.toString(), Message.ERROR);
			return null;
		} catch (BlankPasswordException exp) {
			UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(exp.toString(), Message.ERROR);
			return null;
		}

		if (res != null) {
			CMSResource cmsresource = null;
			try {
				cmsresource = TeamPlugin.getResourceDetails(res);
			} catch (CmsException exp) {
				UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
						Message.ERROR);
				UIPlugin.reportMessage(exp.toString(), Message.ERROR);
				return null;
			}
			resourceName = cmsresource.name + delimiter + cmsresource.version
					+ ":" + cmsresource.type + ":" + cmsresource.instance; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} else {
			resourceName = historyresource.name + delimiter
					+ historyresource.version + ":" + historyresource.type //$NON-NLS-1$
					+ ":" + historyresource.instance; //$NON-NLS-1$

		}

		if (this.name.compareTo(getName()) == 0) {
			if (historyresource.isParallel() && UIPlugin.getParallelMode()) {
				if (fourPartName.compareTo(resourceName) == 0) {
					return UIPlugin.getDefault().getImageDescriptor(
							historypointplimagecur);
				} else {
					return UIPlugin.getDefault().getImageDescriptor(
							historypointplimage);

				}
			}
			if (fourPartName.compareTo(resourceName) == 0) {
				return UIPlugin.getDefault().getImageDescriptor(
						historypointimagecur);
			} else {
				return UIPlugin.getDefault().getImageDescriptor(
						historypointimage);

			}
		} else {
			if (historyresource.isParallel() && UIPlugin.getParallelMode()) {
				return UIPlugin.getDefault().getImageDescriptor(
						historypointplimagedisabled);

			} else {
				return UIPlugin.getDefault().getImageDescriptor(
						historypointimagedisabled);
			}
		}
	}

	/**
	 * Maps a column title to a field by exact, case-sensitive match. Any other title yields an
	 * empty string, and a null title throws NullPointerException on the first compareTo.
	 */
	public String getLabel(String colName) {
		if (colName.compareTo("Version") == 0) { //$NON-NLS-1$
			return getVersion();

		} else if (colName.compareTo("Status") == 0) { //$NON-NLS-1$
			return getStatus();

		} else if (colName.compareTo("Owner") == 0) { //$NON-NLS-1$
			return getOwner();

		} else if (colName.compareTo("Task") == 0) { //$NON-NLS-1$
			return getAssociatedTasks();

		} else if (colName.compareTo("Release") == 0) { //$NON-NLS-1$
			return getRelease();

		} else if (colName.compareTo("Created On") == 0) { //$NON-NLS-1$
			return getDateCreated();

		} else if (colName.compareTo("Modified On") == 0) { //$NON-NLS-1$
			return getDateModified();

		} else if (colName.compareTo("Instance") == 0) { //$NON-NLS-1$
			return getInstance();

		} else if (colName.compareTo("Comment") == 0) { //$NON-NLS-1$
			return getDescription();

		} else if (colName.compareTo("Type") == 0) { //$NON-NLS-1$
			return getTypeString();
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Reads straight from the shared entry. The value is null until something assigns it there or
	 * calls setDateModified.
	 */
	@Override
	public String getDateModified() {
		return historyresource.dateModified;
	}

	@Override
	public String getDateCreated() {
		return historyresource.dateCreated;
	}

	public void setDateModified(String datemodified) {
		historyresource.dateModified = datemodified;
	}

	public void setDateCreated(String datecreated) {
		historyresource.dateCreated = datecreated;
	}

	/**
	 * Returns the file name produced by ccmApi.getSourceFile. The result is an empty string for
	 * dir entries and for a failed source fetch, and null when the four-part name or the CMApi
	 * session cannot be obtained.
	 */
	public String getContentsFile() {
		String contents = ""; //$NON-NLS-1$
		// Directory entries have no source to fetch, so no session call is made for them.
		if (getTypeString().compareTo("dir") == 0) { //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
		String fourPartName = ""; //$NON-NLS-1$
		try {
			fourPartName = getFourPartName();
		} catch (CmsException exp) {
			UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(exp.toString(), Message.ERROR);
			return null;
		} catch (BlankPasswordException exp) {
			UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(exp.toString(), Message.ERROR);
			return null;
		}

		CMApi ccmApi = null;
		try {
			ccmApi = UIPlugin.getCCMObject(connectionName);
		} catch (CmsException exp) {
			UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(exp.toString(), Message.ERROR);
			return null;
		}

		// The four-part name is read a second time here. A failure at this point is caught by the
		// handlers below and gives an empty string, not null.
		try {
			contents = ccmApi.getSourceFile(connectionName, this
					.getFourPartName());
		} catch (CmsException exp) {

			// The trace message leaves out the exception text. The log and the user report both
			// include it.
			UIPlugin.traceMessage("Error getting content of object " //$NON-NLS-1$
					+ fourPartName, this.getClass().getName());

			UIPlugin.logMessage("Error getting content of object " //$NON-NLS-1$
					+ fourPartName + ". " + exp.toString(), this.getClass() //$NON-NLS-1$
					.getName(), Message.ERROR);

			UIPlugin.reportMessage("Error getting content of object " //$NON-NLS-1$
					+ fourPartName + ". " + exp.toString(), Message.ERROR); //$NON-NLS-1$

			return ""; //$NON-NLS-1$
		} catch (BlankPasswordException exp) {

			UIPlugin.traceMessage("Error getting content of object " //$NON-NLS-1$
					+ fourPartName, this.getClass().getName());

			UIPlugin.logMessage("Error getting content of object " //$NON-NLS-1$
					+ fourPartName + ". " + exp.toString(), this.getClass() //$NON-NLS-1$
					.getName(), Message.ERROR);

			UIPlugin.reportMessage("Error getting content of object " //$NON-NLS-1$
					+ fourPartName + ". " + exp.toString(), Message.ERROR); //$NON-NLS-1$

			return ""; //$NON-NLS-1$
		}

		return contents;
	}

	/**
	 * Reads the whole fetched file into memory one byte at a time and returns it as a
	 * ByteArrayInputStream. Only a null from getContentsFile is screened out, so an empty file
	 * name goes on to the FileInputStream open. Each failure prints the error and returns null.
	 */
	public InputStream getContents() {

		String contentFile = getContentsFile();
		if (contentFile == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		FileInputStream filestream = null;
		try {
			filestream = new FileInputStream(contentFile);
		} catch (FileNotFoundException exp) {
			System.out.println(exp.toString());
			return null;
		}

		int byteRead = -1;
		try {
			byteRead = filestream.read();
		} catch (IOException exp) {
			// The stream is closed before returning on a read error, and close failures are
			// ignored so the original error is the one printed.
			try { filestream.close(); } catch (IOException closeexp) { }
			System.out.println(exp.toString());
			return null;
		}
		while (byteRead != -1) {
			bos.write(byteRead);
			try {
				byteRead = filestream.read();
			} catch (IOException exp) {
				try { filestream.close(); } catch (IOException closeexp) { }

				System.out.println(exp.toString());
				return null;
			}
		}
		// A failed close returns null before the deletion below, so the file is removed only after
		// a complete read and close.
		try {
			filestream.close();

		} catch (IOException exp) {
			System.out.println(exp.toString());
			return null;
		}

		// the temporary copy of the source file is no longer needed
		CMUtil.deleteFile(contentFile);

		return new ByteArrayInputStream(bos.toByteArray());
	}

	/**
	 * Tells whether this entry is the version the attached workspace resource now holds. Unlike
	 * the image methods it throws, not returns null: a BlankPasswordException is rethrown as a
	 * CmsException carrying its text.
	 */
	public boolean isCurrent() throws CmsException {
		IResource res = historyresource.getResource();
		String fourPartName = ""; //$NON-NLS-1$
		String resourceName = ""; //$NON-NLS-1$
		String delimiter = ""; //$NON-NLS-1$
		try {
			delimiter = CorePlugin.getDelimiter(connectionName);
			fourPartName = getFourPartName();

		} catch (CmsException exp) {
			UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(exp.toString(), Message.ERROR);
			throw exp;
		} catch (BlankPasswordException exp) {
			UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(exp.toString(), Message.ERROR);
			throw new CmsException(exp.toString());
		}

		// Here the key always comes from TeamPlugin.getResourceDetails on the attached resource,
		// with no use of this entry's own fields as in the image methods.
		CMSResource cmsresource = null;
		try {
			cmsresource = TeamPlugin.getResourceDetails(res);
		} catch (CmsException exp) {
			UIPlugin.logMessage(exp.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(exp.toString(), Message.ERROR);
			throw exp;
		}
		resourceName = cmsresource.name + delimiter + cmsresource.version + ":" //$NON-NLS-1$
				+ cmsresource.type + ":" + cmsresource.instance; //$NON-NLS-1$
		// Exact string equality, so a different delimiter or instance text counts as not current.
		if (fourPartName.compareTo(resourceName) == 0) {
			return true;

		}
		return false;
	}

	public IResource getResource() {
		return historyresource.getResource();
	}

	public void setResource(IResource res) {
		historyresource.setResource(res);
	}

	/**
	 * Reads the comment from the shared entry, so a later setComment shows here.
	 */
	@Override
	public String getComment() {
		return historyresource.comment;
	}

	public void setComment(String incomment) {
		historyresource.comment = incomment;
	}

	public String getAssociatedTask() {
		return historyresource.task;
	}

	/**
	 * The parallel flag picks between the pl and plain icons in the three image methods.
	 */
	public boolean isParallel() {
		return historyresource.isParallel();
	}

	public void setParallel(boolean inparallel) {
		historyresource.setParallel(inparallel);
	}

	/**
	 * Returns a new ArrayList copied from the entry's predecessor list, or null when the entry has
	 * none, so changes to the returned list do not reach the entry.
	 */
	public ArrayList getPredecessor() {
		return historyresource.getPredecessor() == null ? null : new ArrayList(historyresource.getPredecessor());
	}

	/**
	 * Copies the successor list in the same way, with the same null case.
	 */
	public ArrayList getSuccessor() {
		return historyresource.getSuccessor() == null ? null : new ArrayList(historyresource.getSuccessor());
	}
}
