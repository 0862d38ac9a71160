/*
 * Stand-in (stubs/synergy), not the CM product: the release this install reports, the setting
 * "release" of its etc/ccm.properties (7.1 unless set).
 */
package com.torlavex.cm.client_util;

import com.torlavex.cm.standin.Db;

public final class CcmBranding {
	private CcmBranding() {
	}

	public static String getRelease() {
		return Db.settings().getProperty("release", "7.1").trim();
	}
}
