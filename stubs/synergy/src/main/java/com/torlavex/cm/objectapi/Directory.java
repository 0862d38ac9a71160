/*
 * Stand-in (stubs/synergy), not the CM product: a directory of a project.
 */
package com.torlavex.cm.objectapi;

import com.torlavex.cm.standin.Db.Rec;

import java.util.Collection;

public class Directory extends VersionedObject {
	public Directory(ClientSessionContext s, Rec r, Collection<?> names) {
		super(s, r, names);
	}

	public String getWorkAreaPath(ClientSessionContext c, Project p) {
		return c.db.path(p.id, id);
	}

	public String getWorkAreaPath(ClientSessionContextImpl c, Project p) {
		return getWorkAreaPath((ClientSessionContext) c, p);
	}
}
