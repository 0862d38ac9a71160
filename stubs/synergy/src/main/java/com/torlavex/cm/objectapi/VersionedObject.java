/*
 * Stand-in (stubs/synergy), not the CM product: a version of a file (and, below, of a directory
 * or project): check-out, check-in, history, tasks and contents.
 */
package com.torlavex.cm.objectapi;

import com.torlavex.cm.objectapi.Parts.Cmd;
import com.torlavex.cm.objectapi.Parts.HistoryEntry;
import com.torlavex.cm.standin.Db.Rec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VersionedObject extends ControlledObject {
	public VersionedObject(ClientSessionContext s, Rec r, Collection<?> names) {
		super(s, r, names);
	}

	public void checkIn(ClientSessionContext c, String comment, String state, Task task) {
		c.db.checkin(id, comment, state, task == null ? 0 : task.id);
	}

	public void checkIn(ClientSessionContextImpl c, String comment, String state, Task task) {
		checkIn((ClientSessionContext) c, comment, state, task);
	}

	public void checkIn(ClientSessionContext c, String comment, Task task) {
		checkIn(c, comment, "", task);
	}

	public void checkIn(ClientSessionContextImpl c, String comment, Task task) {
		checkIn((ClientSessionContext) c, comment, "", task);
	}

	public void expandKeywords(Project project) {
		session.db.expandKeywords(id, project.id);
	}

	/** Every version of the object, oldest first. */
	public List<Object> getHistory(ClientSessionContext c, Collection<?> names) {
		List<Object> l = new ArrayList<Object>();
		for (Rec r : c.db.history(id)) {
			l.add(new HistoryEntry(c, r, names));
		}
		return l;
	}

	public List<Object> getHistory(ClientSessionContextImpl c, Collection<?> names) {
		return getHistory((ClientSessionContext) c, names);
	}

	/** The versions a new check-out of this one would be parallel to: its existing successors. */
	public List<Object> getParallelsForCheckOut(ClientSessionContext c, Project p, Task t, Collection<?> names) {
		return of(c, c.db.parallels(id), names);
	}

	public List<Object> getParallelsForCheckOut(ClientSessionContextImpl c, Project p, Task t, Collection<?> names) {
		return getParallelsForCheckOut((ClientSessionContext) c, p, t, names);
	}

	public List<Object> getTasks(ClientSessionContext c, Collection<?> names) {
		return of(c, c.db.relatedTo(id, "associated_cv"), names);
	}

	public List<Object> getTasks(ClientSessionContextImpl c, Collection<?> names) {
		return getTasks((ClientSessionContext) c, names);
	}

	public Cmd getVersionedObjectCheckOutCmd(ClientSessionContext c, Project p) {
		return new Cmd(c, "checkout").with("object", this).with("project", p);
	}

	public Cmd getVersionedObjectCheckOutCmd(ClientSessionContextImpl c, Project p) {
		return getVersionedObjectCheckOutCmd((ClientSessionContext) c, p);
	}

	public Cmd getVersionedObjectCheckOutAsMemberCmd(ClientSessionContextImpl c, Project p) {
		return getVersionedObjectCheckOutCmd((ClientSessionContext) c, p);
	}

	public void renameAsMemberNoKeywordExpansion(ClientSessionContext c, String name, Project p, Task t) {
		c.db.move(p.id, id, 0, name);
	}

	public void renameAsMemberNoKeywordExpansion(ClientSessionContextImpl c, String name, Project p, Task t) {
		renameAsMemberNoKeywordExpansion((ClientSessionContext) c, name, p, t);
	}

	public void setSourceFromFile(ClientSessionContext c, String path) throws IOException {
		c.db.setContents(id, Files.readAllBytes(Paths.get(path)));
	}

	public void setSourceFromFile(ClientSessionContextImpl c, String path) throws IOException {
		setSourceFromFile((ClientSessionContext) c, path);
	}
}
