/*
 * Stand-in (stubs/synergy), not the CM product: a change request and the tasks related to it.
 */
package com.torlavex.cm.crapi;

import com.torlavex.cm.objectapi.ClientSessionContext;
import com.torlavex.cm.objectapi.ControlledObject;
import com.torlavex.cm.objectapi.Task;
import com.torlavex.cm.objectapi.helper.Attribute;
import com.torlavex.cm.objectapi.helper.RelationshipType;
import com.torlavex.cm.standin.Db.Rec;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;

public class ChangeRequest extends ControlledObject {
	public ChangeRequest(ClientSessionContext s, Rec r, Collection<?> names) {
		super(s, r, names);
	}

	public List<Object> getAssociatedTasks(ClientSessionContext c, Collection<?> names) {
		return of(c, c.db.related(id, "associated_task"), names);
	}

	public Attribute getAttribute(ClientSessionContext c, String name) {
		return c.db.attribute(c.db.get(id), name, null);
	}

	public Attribute getAttribute(CrapiContext c, String name) {
		return getAttribute((ClientSessionContext) c, name);
	}

	public String getChangeRequestNumber(ClientSessionContext c) {
		return c.db.get(id).string("name");
	}

	public String getChangeRequestNumber(CrapiContext c) {
		return getChangeRequestNumber((ClientSessionContext) c);
	}

	/** A page showing what the database holds on the change request. */
	public URL getShowChangeRequestUrl(ClientSessionContext c) throws IOException {
		File f = new File(c.db.dir, "cr" + c.db.get(id).string("name") + ".html");
		String text = c.db.describe(id).replace("&", "&amp;").replace("<", "&lt;");
		Files.write(f.toPath(), ("<html><body><pre>" + text + "</pre></body></html>").getBytes("UTF-8"));
		return f.toURI().toURL();
	}

	public URL getShowChangeRequestUrl(CrapiContext c) throws IOException {
		return getShowChangeRequestUrl((ClientSessionContext) c);
	}

	public void relateTask(ClientSessionContext c, Task task, RelationshipType type) {
		c.db.relate(id, type.name().toLowerCase(), task.id, true);
	}

	public void unrelateTask(ClientSessionContext c, Task task, RelationshipType type) {
		c.db.relate(id, type.name().toLowerCase(), task.id, false);
	}
}
