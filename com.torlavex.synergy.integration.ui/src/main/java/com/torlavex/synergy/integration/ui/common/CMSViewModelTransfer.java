/*
 * Converts arrays of CMSViewModel to bytes for SWT drag-and-drop and the clipboard, and rebuilds
 * them on the other side. javaToNative writes a count and then one record per model through
 * writeResource. nativeToJava reads the count and calls readResource that many times, so the two
 * record layouts must match field for field. Each record holds the node's type and five strings,
 * then its parent's type and five strings. From these, readResource builds a new model with at
 * most one level of parent, and getInstance hands out one shared object.
 */
package com.torlavex.synergy.integration.ui.common;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSElement;
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;

public class CMSViewModelTransfer extends ByteArrayTransfer {
	public static final String TYPENAME = "CMSResourceTransfer"; //$NON-NLS-1$

	/**
	 * Registers TYPENAME with SWT to get its platform ID; getTypeNames and getTypeIds return the
	 * name and this ID as a matching pair.
	 */
	public static final int TYPEID = registerType(TYPENAME);

	private static CMSViewModelTransfer instance = new CMSViewModelTransfer();

	String _name = "";
	String _version = "";
	String _type = "";

	String _instance = "";
	String _owner = "";

	String _status = "";
	String release = "";
	String platform = "";
	String purpose = "";

	String _created = "";
	String _modified = "";

	String _taskString = "";
	String _comment = "";

	/**
	 * @return Returns the instance.
	 */
	public static CMSViewModelTransfer getInstance() {
		return instance;
	}

	@Override
	public void javaToNative(Object data, TransferData transferData) {
		// Rejects null, non-array or empty data and unsupported formats before the cast below.
		if (!isCMSViewModel(data) || !isSupportedType(transferData)) {
			DND.error(2001);
		}

		CMSViewModel[] resources = (CMSViewModel[]) data;
		int resourceCount = resources.length;

		try {
			// write data to a byte array and then ask super to convert to pMedium
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(out);
			// The layout is the count first, then the records: for two models this is writeInt(2)
			// followed by two records, each an int plus five strings for the node and an int plus
			// five strings for its parent.
			dataOut.writeInt(resourceCount);
			for (int i = 0; i < resources.length; i++) {
				writeResource(dataOut, resources[i]);
			}
			dataOut.close();
			out.close();

			byte[] bytes = out.toByteArray();
			// The superclass copies the finished byte array into the platform transfer data.
			super.javaToNative(bytes, transferData);

		} catch (IOException e) {
		}
	}

	@Override
	public Object nativeToJava(TransferData transferData) {
		// The superclass returns the raw bytes placed by javaToNative, or null when there is
		// nothing to read.
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		if (bytes == null)
			return null;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		try {

			// read the data from the byte array
			int count = in.readInt();
			// Entries can stay null, since readResource returns null for change requests, task
			// queries and names containing NONE, so callers must check each element.
			CMSViewModel[] results = new CMSViewModel[count];
			for (int i = 0; i < count; i++) {
				results[i] = readResource(in);
			}
			return results;

		} catch (IOException e) {
			return null;
		}
	}

	protected String[] getTypeNames() {
		return new String[] { TYPENAME };
	}

	protected int[] getTypeIds() {
		return new int[] { TYPEID };
	}

	private boolean isCMSViewModel(Object object) {
		if (object == null || !(object instanceof CMSViewModel[]) || ((CMSViewModel[]) object).length == 0) {
			return false;
		}
		return true;
	}

	/**
	 * SWT calls this to check data before transferring it, and it accepts only a non-empty
	 * CMSViewModel array.
	 */
	protected boolean validate(Object object) {
		return isCMSViewModel(object);
	}

	private CMSViewModel readResource(DataInputStream dataIn) throws IOException {
		CMSViewModel model = null;
		CMSElement element;

		//SOURCE
		int type = dataIn.readInt();

		// Fields are read in exactly the order writeResource wrote them: four-part name,
		// connection, associated tasks, task number, CR number.
		String fpname = dataIn.readUTF();

		String connectionName = dataIn.readUTF();

		String associatedTasks = dataIn.readUTF();
		String taskID = dataIn.readUTF();
		String crID = dataIn.readUTF();

		//PARENT
		int parentType = dataIn.readInt();
		String parentFpname = dataIn.readUTF();
		String parentConnectionName = dataIn.readUTF();
		String parentAssociatedTasks = dataIn.readUTF();
		String parentTaskID = dataIn.readUTF();
		String parentCRID = dataIn.readUTF();

		CMSViewModel parent = null;
		if (parentType == -1)
			parent = null;

		// All twelve fields are read before any early return, so a skipped record still leaves the
		// stream at the start of the next one.
		try {
			if (type == ICMSElement.PROBLEM) {
				return null;
			} else if (type == ICMSElement.TASKQUERY) {
				return null;
			} else if (fpname.indexOf("NONE") >= 0) { //$NON-NLS-1$
				return null;
			}

			element = new CMSElement(connectionName, fpname);
			CMSViewElement viewElement = new CMSViewElement(element);
			viewElement.setAssociatedTaskString(associatedTasks);
			viewElement.setTaskNumber(taskID);
			viewElement.setCRNumber(crID);
			model = new CMSViewModel(viewElement);
			model.setType(type);

			// A parent type of -1, written when there was no parent, or a connection node is not
			// rebuilt, so such a model ends up without a parent.
			if (parentType != -1 && parentType != ICMSElement.CONNECTION) {
				//create the parent
				CMSElement parentElement;
				// A change-request parent is built from its CR number with empty remaining
				// arguments, and any other parent is built from its four-part name.
				if (parentType == ICMSElement.PROBLEM)
					parentElement = new CMSElement(parentConnectionName, parentCRID, "", ""); //$NON-NLS-1$
				else
					parentElement = new CMSElement(parentConnectionName, parentFpname);
				CMSViewElement parentViewElement = new CMSViewElement(parentElement);
				parentViewElement.setAssociatedTaskString(parentAssociatedTasks);
				parentViewElement.setTaskNumber(parentTaskID);
				parentViewElement.setCRNumber(parentCRID);
				parent = new CMSViewModel(parentViewElement);
				parent.setType(parentType);

				//set the parent
				model.setParent(parent);
			}

		} catch (CmsException e) {
			// A failure while building one model drops only that entry: null is returned and the
			// loop in nativeToJava goes on to the next record.
			UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return null;
		} catch (BlankPasswordException e) {
			UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return null;
		}
		return model;
	}

	/**
	 * The field order here must match readResource exactly, or every record after the first
	 * mismatch is read wrongly.
	 */
	private void writeResource(DataOutputStream dataOut, CMSViewModel resource) throws IOException {
		dataOut.writeInt(resource.getType());

		String connectionName = resource.getConnectionName();

		try {
			CMApi api;
			api = UIPlugin.getCCMObject(connectionName);

			// With no session for the connection, the whole transfer fails, because the
			// IOException ends the loop in javaToNative.
			if (api == null) {
				UIPlugin.reportMessage("Unable to access Synergy", Message.ERROR); //$NON-NLS-1$
				throw new IOException("Unable to access Synergy"); //$NON-NLS-1$
			}

			dataOut.writeUTF(resource.getFourPartName());
			dataOut.writeUTF(connectionName);
			dataOut.writeUTF(resource.getAssociatedTasks());
			dataOut.writeUTF(resource.getTaskNumber());
			dataOut.writeUTF(resource.getCRNumber());

		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			throw new IOException(e.toString());
		}
		// The parent is recorded only when it exists and has a node element; otherwise the
		// placeholder branch below keeps the record length fixed.
		if (resource.getParent() != null && resource.getParent().getNodeElement() != null) {
			CMSViewModel parent = resource.getParent();
			// A task-query grouping node is replaced by its own parent, so the recorded parent is
			// the node above the query.
			if (parent.getType() == ICMSElement.TASKQUERY) {
				parent = parent.getParent();
			}

			dataOut.writeInt(parent.getType());
			String parentConnectionName = parent.getConnectionName();
			dataOut.writeUTF(parent.getFourPartName());
			dataOut.writeUTF(parentConnectionName);
			dataOut.writeUTF(parent.getAssociatedTasks());
			dataOut.writeUTF(parent.getTaskNumber());
			dataOut.writeUTF(parent.getCRNumber());
		} else {
			//no parent: write empty values for all parent fields read back in readResource
			dataOut.writeInt(-1);
			dataOut.writeUTF("");
			dataOut.writeUTF("");
			dataOut.writeUTF("");
			dataOut.writeUTF("");
			dataOut.writeUTF("");
		}
	}
}
