/*
 * Stand-in (stubs/synergy), not the CM product: the smaller objects the client hands out -
 * commands, work-area locations and properties, history entries, conflicts, saved queries,
 * baselines, purposes and progress reports.
 */
package com.torlavex.cm.objectapi;

import com.torlavex.cm.objectapi.command.WorkAreaConflictResolutionStrategy;
import com.torlavex.cm.objectapi.helper.Attribute;
import com.torlavex.cm.objectapi.query.Query;
import com.torlavex.cm.standin.Db;
import com.torlavex.cm.standin.Db.Rec;
import com.torlavex.cm.util.event.MessageListener;
import com.torlavex.cm.util.event.ProgressListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Parts {
	private Parts() {
	}

	/** A command: its settings, then execute(). Listeners are kept in lists and removed by identity. */
	public static final class Cmd {
		private final ClientSessionContext c;
		private final String kind;
		private final Map<String, Object> p = new HashMap<String, Object>();
		private final List<Object> messages = new ArrayList<Object>(), progress = new ArrayList<Object>();

		Cmd(ClientSessionContext c, String kind) {
			this.c = c;
			this.kind = kind;
		}

		Cmd with(String key, Object value) {
			p.put(key, value);
			return this;
		}

		public void setName(String v) {
			p.put("name", v);
		}

		public void setType(String v) {
			p.put("type", v);
		}

		public void setVersion(String v) {
			p.put("version", v);
		}

		public void setComment(String v) {
			p.put("comment", v);
		}

		public void setPurpose(String v) {
			p.put("purpose", v);
		}

		public void setRelease(String v) {
			p.put("release", v);
		}

		public void setPlatform(String v) {
			p.put("platform", v);
		}

		public void setResolver(String v) {
			p.put("resolver", v);
		}

		public void setPriority(String v) {
			p.put("priority", v);
		}

		public void setSubsystem(String v) {
			p.put("task_subsys", v);
		}

		public void setDescription(String v) {
			p.put("task_description", v);
		}

		public void setWorkAreaPath(String v) {
			p.put("workarea", v);
		}

		public void setTask(Task v) {
			p.put("task", v);
		}

		public void setScope(Project.CheckOutScope v) {
			p.put("scope", v);
		}

		public void setReturnAttributes(Collection<?> v) {
			p.put("return", v);
		}

		public void setIgnoredFiles(Collection<?> v) {
			p.put("ignored", v);
		}

		public void setStartingMember(VersionedObject v) {
			p.put("start", v);
		}

		public void setDirectory(Directory v) {
			p.put("directory", v);
		}

		public void setCheckForMissingFiles(boolean v) {
			p.put("missing", v);
		}

		public void setCheckForUncontrolledFiles(boolean v) {
			p.put("uncontrolled", v);
		}

		public void setRecurse(boolean v) {
			p.put("recurse", v);
		}

		public void setIncludeSubprojects(boolean v) {
			p.put("subprojects", v);
		}

		public void addMessageListener(MessageListener l) {
			messages.add(l);
		}

		public void addProgressMessageListener(MessageListener l) {
			messages.add(l);
		}

		public void addProgressListener(ProgressListener l) {
			progress.add(l);
		}

		public void removeMessageListener(MessageListener l) {
			messages.removeIf(o -> o == l);
		}

		public void removeProgressListener(ProgressListener l) {
			progress.removeIf(o -> o == l);
		}

		private String s(String key) {
			Object v = p.get(key);
			return v == null ? null : v.toString();
		}

		private int id(String key) {
			Object v = p.get(key);
			return v == null ? 0 : v instanceof Integer ? (Integer) v : ((CmObject) v).id;
		}

		private boolean flag(String key) {
			return Boolean.TRUE.equals(p.get(key));
		}

		private void report(int percent, String message) {
			for (Object l : progress) {
				((ProgressListener) l).progressUpdate(new Progress(percent, message));
			}
		}

		public Object execute() throws Exception {
			List<String> log = new ArrayList<String>();
			Collection<?> ret = (Collection<?>) p.get("return");
			Object result = null;
			Db db = c.db;
			report(0, kind);
			switch (kind) {
			case "checkout":
				result = CmObject.of(c, db.checkout(c.user, id("object"), id("project"), id("task"), s("comment")), ret);
				break;
			case "copy":
				result = CmObject.of(c, db.copyProject(c.user, id("project"), s("version"), s("purpose"), s("release"), s("workarea"),
						s("comment"), p.get("scope") == Project.CheckOutScope.PROJECT_AND_ALL_SUBPROJECTS, log), ret);
				break;
			case "newproject":
				result = CmObject.of(c, db.createProject(c.user, s("name"), s("version"), s("release"), s("purpose"), s("platform"),
						s("comment"), id("task")), ret);
				break;
			case "create":
				result = CmObject.of(c, db.create(c.user, id("project"), id("directory"), s("name"), s("type"), id("task")), ret);
				break;
			case "taskcreate":
				Map<String, String> props = new HashMap<String, String>();
				for (String k : new String[] { "task_synopsis", "resolver", "release", "priority", "platform", "task_description", "task_subsys" }) {
					props.put(k, s(k));
				}
				result = CmObject.of(c, db.createTask(c.user, props), ret);
				break;
			case "conflicts":
				WorkAreaConflictList l = new WorkAreaConflictList(id("project"));
				for (String[] x : db.conflicts(id("project"), id("start"), flag("missing"), flag("uncontrolled"), (Collection<?>) p.get("ignored"))) {
					l.add(new WorkAreaConflict(id("project"), x));
					log.add(x[0] + ": " + x[1]);
				}
				result = l;
				break;
			case "workarea":
				WorkAreaProperties w = (WorkAreaProperties) p.get("properties");
				db.setWorkArea(id("project"), w.path, w.maintain.booleanValue(), log);
				break;
			case "update":
				db.update(id("project"), id("directory"), flag("recurse") || !p.containsKey("recurse"), log);
				break;
			default: // resolve one conflict
				String[] x = (String[]) p.get("conflict");
				Integer task = db.current(c.user);
				db.resolve(id("project"), x, p.get("strategy") == WorkAreaConflictResolutionStrategy.UPDATE_WORK_AREA_FROM_DATABASE,
						c.user, task == null ? 0 : task);
				log.add("Resolved " + x[0] + ": " + x[1]);
			}
			for (String line : log) {
				for (Object m : messages) {
					((MessageListener) m).messageReceived(line);
				}
			}
			report(100, kind + " done");
			return result;
		}
	}

	public static final class Progress {
		private final int percent;
		private final String message;

		Progress(int percent, String message) {
			this.percent = percent;
			this.message = message;
		}

		public Integer getPercentComplete() {
			return percent;
		}

		public String getMessage() {
			return message;
		}
	}

	/** What lies at a work-area path: the object (null if not controlled), its project and directory. */
	public static final class WALocation {
		private final CmObject obj;
		private final Project project;
		private final Directory dir;

		WALocation(ClientSessionContext c, Db.Loc l, Collection<?> names) {
			obj = l.obj == null ? null : CmObject.of(c, l.obj, names);
			project = (Project) CmObject.of(c, l.project, names);
			Rec d = l.dir != null ? l.dir : l.obj != null && l.obj.kind.equals("dir") ? l.obj : c.db.get(l.project.root);
			dir = new Directory(c, d, names);
		}

		public CmObject getControlledObject() {
			return obj;
		}

		public Project getProject() {
			return project;
		}

		public Directory getDirectory() {
			return dir;
		}

		public DirectoryEntry getDirectoryEntry() {
			return new DirectoryEntry(dir);
		}

		public Map<String, Attribute> getAttributes() {
			return obj == null ? new HashMap<String, Attribute>() : obj.getAttributes();
		}
	}

	public static final class DirectoryEntry {
		private final Directory owner;

		DirectoryEntry(Directory owner) {
			this.owner = owner;
		}

		public Directory getOwner(ClientSessionContext c, Collection<?> names) {
			return owner;
		}

		public Directory getOwner(ClientSessionContextImpl c, Collection<?> names) {
			return owner;
		}
	}

	public static final class WorkAreaProperties {
		String path;
		Boolean maintain;

		WorkAreaProperties(Rec project) {
			maintain = project.maintain;
		}

		public Boolean getMaintainWorkArea() {
			return maintain;
		}

		public void setMaintainWorkArea(Boolean maintain) {
			this.maintain = maintain;
		}

		public void setWorkAreaPath(String path) {
			this.path = path;
		}
	}

	public static final class HistoryEntry {
		private final VersionedObject version;
		private final List<Object> predecessors, successors;

		HistoryEntry(ClientSessionContext c, Rec r, Collection<?> names) {
			version = (VersionedObject) CmObject.of(c, r, names);
			predecessors = CmObject.of(c, c.db.predecessors(r.id), names);
			successors = CmObject.of(c, c.db.related(r.id, "successor"), names);
		}

		public VersionedObject getHistoryObject() {
			return version;
		}

		public VersionedObject getHistoryObjectWithAttributes() {
			return version;
		}

		public List<Object> getPredecessors() {
			return predecessors;
		}

		public List<Object> getSuccessors() {
			return successors;
		}
	}

	/** The conflicts between a work area and the database; both ways of resolving all of them. */
	public static final class WorkAreaConflictList extends ArrayList<Object> {
		private static final long serialVersionUID = 1L;
		private final int project;

		WorkAreaConflictList(int project) {
			this.project = project;
		}

		public void updateDatabaseFromWorkArea(ClientSessionContext s, Task task) throws Exception {
			for (Object o : this) {
				s.db.resolve(project, ((WorkAreaConflict) o).conflict, false, s.user, task == null ? 0 : task.id);
			}
		}

		public void updateDatabaseFromWorkArea(ClientSessionContextImpl s, Task task) throws Exception {
			updateDatabaseFromWorkArea((ClientSessionContext) s, task);
		}

		public void updateWorkAreaFromDatabase(ClientSessionContextImpl s) throws Exception {
			for (Object o : this) {
				s.db.resolve(project, ((WorkAreaConflict) o).conflict, true, s.user, 0);
			}
		}
	}

	public static final class WorkAreaConflict {
		private final int project;
		final String[] conflict;

		WorkAreaConflict(int project, String[] conflict) {
			this.project = project;
			this.conflict = conflict;
		}

		public Cmd getWorkAreaConflictResolveCmd(ClientSessionContext s, WorkAreaConflictResolutionStrategy strategy) {
			return new Cmd(s, "resolve").with("project", project).with("conflict", conflict).with("strategy", strategy);
		}

		public Cmd getWorkAreaConflictResolveCmd(ClientSessionContextImpl s, WorkAreaConflictResolutionStrategy strategy) {
			return getWorkAreaConflictResolveCmd((ClientSessionContext) s, strategy);
		}

		public String toString() {
			return conflict[0] + ": " + conflict[1];
		}
	}

	public static final class SavedQuery extends ControlledObject {
		SavedQuery(ClientSessionContext s, Rec r, Collection<?> names) {
			super(s, r, names);
		}

		public Query getQuery(ClientSessionContext c) {
			Rec r = c.db.get(id);
			return new Query(r.string("query_string"), r.string("return_type").equals("problem"));
		}

		public Query getQuery(ClientSessionContextImpl c) {
			return getQuery((ClientSessionContext) c);
		}

		public Query getCachedQuery(ClientSessionContext c) {
			return getQuery(c);
		}

		public Query getCachedQuery(ClientSessionContextImpl c) {
			return getQuery((ClientSessionContext) c);
		}
	}

	public static final class Baseline extends ControlledObject {
		Baseline(ClientSessionContext s, Rec r, Collection<?> names) {
			super(s, r, names);
		}

		public List<Object> getProjects(ClientSessionContext c, Collection<?> names) {
			return of(c, c.db.related(id, "baseline_project"), names);
		}

		public List<Object> getProjects(ClientSessionContextImpl c, Collection<?> names) {
			return getProjects((ClientSessionContext) c, names);
		}
	}

	public static final class Purpose {
		private final String name;

		Purpose(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String toString() {
			return name;
		}
	}

	public static final class DcmDatabaseInfo {
		private final String id;

		DcmDatabaseInfo(String id) {
			this.id = id;
		}

		public String getDatabaseId() {
			return id;
		}
	}
}
