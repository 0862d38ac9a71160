/*
 * A JFace action for the task view whose behavior comes from a delegate class named by the "class"
 * attribute of a plugin configuration element. getDelegate creates that delegate on first need and
 * caches it. setMenuName, setToolTip, setImage and isEnabled each call getDelegate first; when
 * loading fails, the label and tooltip setters fall back to the plain configured text, and
 * setImage leaves the image unchanged. run does nothing but show a notice while the work-offline
 * preference is set; otherwise it hands itself to the delegate, or with no delegate shows a dialog
 * naming the selected tree item or the action text.
 */
package com.torlavex.synergy.integration.ui.taskview;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.TreeItem;

public class CMSTaskAction extends Action {

	/**
	 * setMenuName and setToolTip use label and tooltip as fallbacks and as input to the delegate,
	 * and each does nothing while its string is empty; setImage passes the image names to the
	 * delegate.
	 */
	public String label = "";
	public String imageName = "";
	public String disabledImageName = "";
	public String group = "";
	public String tooltip = "";
	/**
	 * toggle gates setToggleState, and togglestate is written only there.
	 */
	public boolean toggle = false;
	public boolean togglestate = false;
	public String attribute = "";

	public String pluginName = "";
	public String pluginID = "";
	public String menuID = "";

	private static final String CLASS_ATTRIBUTE = "class";

	CMSTaskView view;
	CMSTaskViewer viewer;

	/**
	 * Stays null until getDelegate succeeds; invoked marks that a load was attempted.
	 */
	ICMSTaskAction delegate = null;

	boolean invoked = false;

	IConfigurationElement configuration = null;

	public CMSTaskAction(IConfigurationElement inConfiguration,
			CMSTaskView inView, CMSTaskViewer inViewer) {
		view = inView;
		viewer = inViewer;
		configuration = inConfiguration;
	}

	public CMSTaskView getTaskView() {
		return view;
	}

	public CMSTaskViewer getTaskViewer() {
		return viewer;
	}

	/**
	 * The cached delegate is returned only when invoked is set and the delegate is non-null, so a
	 * failed load is tried again on every later call, logging and reporting the error each time.
	 */
	public ICMSTaskAction getDelegate() throws CmsException {

		if (invoked && (delegate != null)) {
			return delegate;
		}

		invoked = true;

		try {

			if (configuration == null) {
				String message = "Invalid Configuration element. Cannot load plugin";
				invoked = false;
				UIPlugin.traceMessage(message, this.getClass().getName());
				UIPlugin.logMessage(message, this.getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage(message, Message.ERROR);
				throw new CmsException(message);
			}
			Object callback = configuration
					.createExecutableExtension(CLASS_ATTRIBUTE);

			if ((callback instanceof ICMSTaskAction)) {
				delegate = (ICMSTaskAction) callback;
			} else {
				String message = "Callback class '" + callback.getClass().getName()
						+ "' is not derived form ICMSTaskAction";
				UIPlugin.traceMessage(message, this.getClass().getName());
				UIPlugin.logMessage(message, this.getClass().getName(), Message.ERROR);
				UIPlugin.reportMessage(message, Message.ERROR);
				throw new CmsException(message);
			}

		} catch (CoreException ex) {
			String message = ex.toString();
			UIPlugin.traceMessage(message, this.getClass().getName());
			UIPlugin.logMessage(message, this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(message, Message.ERROR);
			throw new CmsException(message);
		} catch (Error ex) {
			String message = ex.toString();
			UIPlugin.traceMessage(message, this.getClass().getName());
			UIPlugin.logMessage(message, this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(message, Message.ERROR);
			throw new CmsException(message);
		}

		return delegate;

	}

	/**
	 * Runs the action.
	 * 
	 */
	public void run() {
		if (UIPlugin.preferencenew.WORKOFFLINE) {
			MessageDialog.openInformation(UIPlugin
					.getDefault().getShell(),
					"Synergy",
					"You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.");
			return;
		}

		// run never calls getDelegate itself, so the delegate is used only if an earlier call to a
		// setter or isEnabled loaded it.
		if (delegate != null) {
			delegate.run(this); // pass action as hook
		} else {
			TreeItem[] sellist = viewer.getTree().getSelection();

			if (sellist.length > 0) {
				// Only the first selected item is used, and its tree data is cast to CMSViewModel.
				CMSViewModel mdl = (CMSViewModel) sellist[0].getData();

				MessageDialog.openInformation(UIPlugin
						.getDefault().getShell(), "Synergy",
						"Selected action item - " + mdl.getName());
			} else {
				MessageDialog.openInformation(UIPlugin
						.getDefault().getShell(), "Synergy",
						"Selected action - " + getText());
			}
		}
	}

	/**
	 * With a loaded delegate the shown text is whatever the delegate's getLabel returns for label.
	 */
	public void setMenuName() {
		if (label.length() > 0) {
			try {
				getDelegate();
			} catch (CmsException e) {
				UIPlugin.traceMessage("Cannot load class " + "class", this
						.getClass().getName());

				UIPlugin.logMessage("Cannot load class " + "class", this
						.getClass().getName(), Message.ERROR);

				setText(label);
				return;
			}
			if (delegate == null) {
				{
					UIPlugin.traceMessage("Cannot load class " + "class", this
							.getClass().getName());

					UIPlugin.logMessage("Cannot load class " + "class", this
							.getClass().getName(),
							Message.ERROR);

					setText(label);
				}
			} else {
				String newlabel = delegate.getLabel(label);
				setText(newlabel);
			}
		}
	}

	/**
	 * Mirrors setMenuName, using the delegate's getToolTips to derive the shown tooltip from
	 * tooltip.
	 */
	public void setToolTip() {
		if (tooltip.length() > 0) {
			try {
				getDelegate();
			} catch (CmsException e) {
				UIPlugin.traceMessage("Cannot load class " + "class", this
						.getClass().getName());

				UIPlugin.logMessage("Cannot load class " + "class", this
						.getClass().getName(), Message.ERROR);

				setToolTipText(tooltip);
				return;
			}

			if (delegate == null) {
				{
					UIPlugin.traceMessage("Cannot load class " + "class", this
							.getClass().getName());

					UIPlugin.logMessage("Cannot load class " + "class", this
							.getClass().getName(),
							Message.ERROR);

					setToolTipText(tooltip);
				}
			} else {
				String newtooltip = delegate.getToolTips(tooltip);
				setToolTipText(newtooltip);
			}
		}
	}

	/**
	 * Unlike the text setters, this runs even when the image names are empty.
	 */
	public void setImage() {
		try {
			getDelegate();
		} catch (CmsException e) {
			{
				UIPlugin.traceMessage("Cannot load class " + "class", this
						.getClass().getName());

				UIPlugin.logMessage("Cannot load class " + "class", this
						.getClass().getName(), Message.ERROR);

			}
			return;
		}

		if (delegate == null) {
			{
				UIPlugin.traceMessage("Cannot load class " + "class", this
						.getClass().getName());

				UIPlugin.logMessage("Cannot load class " + "class", this
						.getClass().getName(), Message.ERROR);
				return;
			}
		}
		// isEnabled calls getDelegate again, which now returns the cached delegate; a null
		// descriptor keeps the current image.
		if (isEnabled()) {
			ImageDescriptor descriptor = delegate
					.getImageDescriptor(imageName);
			if (descriptor != null) {
				setImageDescriptor(descriptor);
			}
		} else {
			ImageDescriptor descriptor = delegate
					.getImageDescriptor(disabledImageName);
			if (descriptor != null) {
				setImageDescriptor(descriptor);
			}
		}
	}

	/*
	 * @returns a boolean value to indicate menu item state
	 */
	public boolean isEnabled() {
		// A load failure is swallowed here and gives false; otherwise the delegate decides, given
		// this action.
		boolean retVal = false;
		try {
			getDelegate();
		} catch (CmsException e) {
			retVal = false;
		}

		if (delegate == null) {
			{
				retVal = false;
			}
		} else {
			retVal = delegate.isEnabled(this);
		}
		return retVal;
	}

	/**
	 * For "Default Task Mode" the state argument is ignored: with getDefTaskMode true and state
	 * false, togglestate still becomes true.
	 */
	public void setToggleState(String name, boolean state) {
		if (toggle) {
			if (name.compareTo("Default Task Mode") == 0) {
				if (UIPlugin.getDefTaskMode()) {
					togglestate = true;
				} else
					togglestate = false;
			} else
				togglestate = state;
		}
	}

}
