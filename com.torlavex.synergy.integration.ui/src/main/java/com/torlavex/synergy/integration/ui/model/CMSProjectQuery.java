/*
 * Represents a named project query node of type PROJECTQUERY whose label is simply its name.
 */
package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;

public class CMSProjectQuery extends CMSElement {

    static final long serialVersionUID = -7808831878090650981L;

    public CMSProjectQuery(String connectionName, String _name) throws CmsException {
        super (connectionName);
        this.name = _name;
        this.type = ICMSElement.PROJECTQUERY;
    }


    @Override
    public String getImageName() {
        // Only the exact name Static Projects gets the static icon; any other name gets the
        // working one.
        if (name.compareTo("Static Projects") == 0)
            return "images/staticprojectquery.gif";
        else
            return "images/workingprojectquery.gif";
    }

    @Override
    public String getLabel() throws BlankPasswordException, CmsException {
        return getName();
    }



}
