/*
 * Stand-in (stubs/synergy), not the CM product: what every controlled object offers. Each call
 * taking a session has an overload for the session class itself, as the connection layer looks
 * methods up with either.
 */
package com.torlavex.cm.objectapi;

import com.torlavex.cm.objectapi.helper.Attribute;
import com.torlavex.cm.standin.Db.Rec;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;

public class ControlledObject extends CmObject {
	public ControlledObject(ClientSessionContext s, Rec r, Collection<?> names) {
		super(s, r, names);
	}

	public void delete(ClientSessionContext c) {
		c.db.delete(id);
	}

	public void delete(ClientSessionContextImpl c) {
		delete((ClientSessionContext) c);
	}

	public void deleteAttribute(ClientSessionContext c, String name) {
		c.db.deleteAttribute(id, name);
	}

	public void deleteAttribute(ClientSessionContextImpl c, String name) {
		deleteAttribute((ClientSessionContext) c, name);
	}

	public void setAttribute(ClientSessionContext c, Attribute a) {
		c.db.setAttribute(id, a.getName(), a.getBaseType(), a.getValue());
	}

	public void setAttribute(ClientSessionContextImpl c, Attribute a) {
		setAttribute((ClientSessionContext) c, a);
	}

	public void relate(ClientSessionContext c, String relation, CmObject to) {
		c.db.relate(id, relation, to.id, true);
	}

	public void relate(ClientSessionContextImpl c, String relation, CmObject to) {
		relate((ClientSessionContext) c, relation, to);
	}

	public void relate(ClientSessionContext c, String relation, ControlledObject to) {
		relate(c, relation, (CmObject) to);
	}

	public void unrelate(ClientSessionContextImpl c, String relation, CmObject to) {
		c.db.relate(id, relation, to.id, false);
	}

	public void unrelate(ClientSessionContext c, String relation, ControlledObject to) {
		c.db.relate(id, relation, to.id, false);
	}

	public List<Object> findUseInProjects(ClientSessionContext c, Collection<?> names) {
		return of(c, c.db.projectsUsing(id), names);
	}

	public List<Object> findUseInProjects(ClientSessionContextImpl c, Collection<?> names) {
		return findUseInProjects((ClientSessionContext) c, names);
	}

	public List<Object> getPredecessors(ClientSessionContext c, Collection<?> names) {
		return of(c, c.db.predecessors(id), names);
	}

	public List<Object> getPredecessors(ClientSessionContextImpl c, Collection<?> names) {
		return getPredecessors((ClientSessionContext) c, names);
	}

	public List<Object> getSuccessors(ClientSessionContext c, Collection<?> names) {
		return of(c, c.db.related(id, "successor"), names);
	}

	public List<Object> getSuccessors(ClientSessionContextImpl c, Collection<?> names) {
		return getSuccessors((ClientSessionContext) c, names);
	}

	/** A temporary file with the object's contents. */
	public String getTempSourcePath(ClientSessionContext c) throws IOException {
		Rec r = c.db.get(id);
		File dir = Files.createTempDirectory("ccm_src").toFile();
		File f = new File(dir, r.string("name"));
		Files.write(f.toPath(), c.db.contents(id));
		dir.deleteOnExit();
		f.deleteOnExit();
		return f.getPath();
	}

	public String getTempSourcePath(ClientSessionContextImpl c) throws IOException {
		return getTempSourcePath((ClientSessionContext) c);
	}

	public String getWorkAreaPath(ClientSessionContext c) {
		return c.db.workAreaPath(id);
	}

	public String getWorkAreaPath(ClientSessionContextImpl c) {
		return getWorkAreaPath((ClientSessionContext) c);
	}
}
