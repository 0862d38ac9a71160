/*
 * Stand-in (stubs/synergy), not the CM product: an object of the database as the client hands it
 * out - its record's id and the attributes read with it (the same map for the 6.5 "with
 * attributes" form and the later "cached attributes"; the object is its own controlled object).
 * It travels to listeners by value; calls taking a session work on the copy too.
 */
package com.torlavex.cm.objectapi;

import com.torlavex.cm.crapi.ChangeRequest;
import com.torlavex.cm.objectapi.helper.Attribute;
import com.torlavex.cm.standin.Db;
import com.torlavex.cm.standin.Db.Rec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CmObject implements Serializable {
	private static final long serialVersionUID = 1L;
	public final transient ClientSessionContext session;
	public final int id;
	private final String name;
	private final Map<String, Attribute> cached;

	public CmObject(ClientSessionContext session, Rec r, Collection<?> names) {
		this.session = session;
		this.id = r.id;
		this.name = Db.fpn(r);
		this.cached = session.db.attributes(r.id, names);
	}

	/** The API object for a record, by its kind. */
	public static CmObject of(ClientSessionContext s, Rec r, Collection<?> names) {
		switch (r.kind) {
		case "project":
			return new Project(s, r, names);
		case "dir":
			return new Directory(s, r, names);
		case "file":
			return new VersionedObject(s, r, names);
		case "task":
			return new Task(s, r, names);
		case "problem":
			return new ChangeRequest(s, r, names);
		case "query":
			return new Parts.SavedQuery(s, r, names);
		default:
			return new Parts.Baseline(s, r, names);
		}
	}

	public static List<Object> of(ClientSessionContext s, List<Rec> l, Collection<?> names) {
		List<Object> out = new ArrayList<Object>();
		for (Rec r : l) {
			out.add(of(s, r, names));
		}
		return out;
	}

	public CmObject getControlledObject() {
		return this;
	}

	public Map<String, Attribute> getAttributes() {
		return cached;
	}

	public Map<String, Attribute> getCachedAttributes() {
		return cached;
	}

	public Map<String, Attribute> getAttributes(ClientSessionContext c, Collection<?> names) {
		return c.db.attributes(id, names);
	}

	public String toString() {
		return name;
	}
}
