/*
 * Compares CMS resources for Team synchronization by matching their four-part names as plain
 * strings. The local-versus-remote form builds the local name from TeamPlugin resource details and
 * the connection's delimiter. The base-versus-remote form compares the content identifiers of two
 * CMSVariants. Any argument that is not a CMSVariant, missing resource details, or a CMS error is
 * reported through UIPlugin and yields false. Whether comparison is three-way is fixed at
 * construction.
 */
package com.torlavex.synergy.integration.ui.sync;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.core.resources.IResource;
import org.eclipse.team.core.variants.IResourceVariant;
import org.eclipse.team.core.variants.IResourceVariantComparator;

public class CMSVariantComparator implements IResourceVariantComparator {

    /**
     * Set once by the constructor and returned unchanged by isThreeWay.
     */
    boolean threeWay=false;

    public CMSVariantComparator(boolean threeway)  {
        this.threeWay = threeway;
    }

    /* (non-Javadoc)
     * @see org.eclipse.team.core.variants.IResourceVariantComparator#compare(org.eclipse.core.resources.IResource, org.eclipse.team.core.variants.IResourceVariant)
     */
    public boolean compare(IResource local, IResourceVariant remote) {

        if (remote instanceof CMSVariant == false) {
            UIPlugin.reportMessage("Unable to compare. Invalid remote resourc.", Message.ERROR);
            return false;
        }

        CMSResource cmsresource = null;
        String delim = "";
        String localfpname = "";
        String remotefpname = "";

        try {
            cmsresource = TeamPlugin.getResourceDetails(local);
            if (cmsresource == null) {
                UIPlugin.reportMessage("Unable to compare. ", Message.ERROR);
                return false;
            }

            delim = CorePlugin.getDelimiter(cmsresource.connectionName);
            // Example: with delimiter "~", name "main.c", version "3", type "csrc" and instance
            // "1", this yields "main.c~3:csrc:1", which must match the remote's four-part name
            // character for character.
            localfpname = cmsresource.name + delim + cmsresource.version + ":" + cmsresource.type + ":" + cmsresource.instance;

            CMSVariant rvar = (CMSVariant) remote;
            remotefpname = rvar.getContentIdentifier();

            // compareTo is exact and case-sensitive, so even a case difference counts as a
            // mismatch.
            if (localfpname.compareTo(remotefpname) != 0)
                return true;

        } catch (CmsException e) {
            UIPlugin.reportMessage("Unable to compare. " + e.toString(), Message.ERROR);
            return false;
        } catch (BlankPasswordException e) {
            UIPlugin.reportMessage("Unable to compare. " + e.toString(), Message.ERROR);
            return false;
        }
        return false;
    }

    public boolean compare(IResourceVariant base, IResourceVariant remote) {

        if (base instanceof CMSVariant == false) {
            UIPlugin.reportMessage("Unable to compare. Invalid remote resourc.", Message.ERROR);
            return false;
        }

        if (remote instanceof CMSVariant == false) {
            UIPlugin.reportMessage("Unable to compare. Invalid remote resourc.", Message.ERROR);
            return false;
        }

        String basefpname = "";
        String remotefpname = "";

        CMSVariant bvar = (CMSVariant) base;
        basefpname = bvar.getContentIdentifier();

        CMSVariant rvar = (CMSVariant) remote;
        remotefpname = rvar.getContentIdentifier();

        // Same exact-string rule as the local form: identical four-part names give false, any
        // difference gives true.
        if (basefpname.compareTo(remotefpname) == 0)
            return false;

        return true;
    }

    public boolean isThreeWay()  {
        return threeWay ;
    }

}
