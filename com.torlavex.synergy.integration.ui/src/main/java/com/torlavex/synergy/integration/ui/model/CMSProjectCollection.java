/*
 * Models a project collection as a tree node whose icon and label come from local fields alone.
 * The status passed to the constructor picks the static or working image, and an unrecognised
 * status is traced, logged and reported as a warning before the working image is used.
 */
package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

/**
 * Project collection node with type code 330; status is taken from the constructor argument.
 */
public class CMSProjectCollection extends CMSElement {

    static final long serialVersionUID = 2089628695792234151L;

    public CMSProjectCollection(String connectionName, String name, String _status) throws CmsException {
        // The type is fixed by the super call, and status is assigned afterwards because only
        // getImageName reads it.
        super (connectionName, name, ICMSElement.PROJECTSCOLLECTION);
        this.status = _status;
    }

    @Override
    public String getImageName() {

        // Static is tested first, so a status accepted by both checks shows the static image.
        if (isStaticState (status))
            return "images/staticprojectcollection.gif";
        else if (isWorkingState (status)) {
            return "images/workingprojectcollection.gif";
        }
        else {
            // Unlike CMSProject, an unrecognised state here falls back to the working image.
            String message = "The state " + status + " is not recognized as working or static. No image associated with it. Treating as working.";
            UIPlugin.traceMessage(message,
                    this.getClass().getName());
            UIPlugin.logMessage(message, this.getClass().getName(), Message.WARNING);
            UIPlugin.reportMessage(message, Message.WARNING);
            return "images/workingprojectcollection.gif";
        }
    }


    @Override
    public String getLabel() throws BlankPasswordException, CmsException {

        // No delimiter lookup or busy cursor is needed, since the label is only the name.
        return getName();
    }

}
