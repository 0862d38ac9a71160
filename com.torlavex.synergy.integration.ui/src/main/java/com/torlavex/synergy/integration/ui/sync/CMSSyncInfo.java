/*
 * Ties a local resource to CMSVariant base and remote variants and a CMSVariantComparator,
 * restricting Team SyncInfo to these types.
 */
package com.torlavex.synergy.integration.ui.sync;

import org.eclipse.core.resources.IResource;
import org.eclipse.team.core.synchronize.SyncInfo;

public class CMSSyncInfo  extends SyncInfo  {

    public CMSSyncInfo (IResource local, CMSVariant base, CMSVariant remote, CMSVariantComparator comparator) {
    super(local, base, remote, comparator);
    }
}
