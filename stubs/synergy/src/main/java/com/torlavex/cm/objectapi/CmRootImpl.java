/*
 * Stand-in (stubs/synergy), not the CM product: the entry point of the object API and its
 * utilities. Each call taking a session has an overload for the session class itself, as the
 * connection layer looks methods up with either.
 */
package com.torlavex.cm.objectapi;

import com.torlavex.cm.client_util.CcmBranding;
import com.torlavex.cm.objectapi.Parts.Cmd;
import com.torlavex.cm.objectapi.Parts.DcmDatabaseInfo;
import com.torlavex.cm.objectapi.Parts.Purpose;
import com.torlavex.cm.objectapi.Parts.WALocation;
import com.torlavex.cm.objectapi.query.Query;
import com.torlavex.cm.standin.Db;
import com.torlavex.cm.standin.Db.Rec;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public final class CmRootImpl {
	private static final CmRootImpl INSTANCE = new CmRootImpl();
	static final Predicate<Rec> ANY = r -> !r.kind.equals("query"), PROJECTS = r -> r.kind.equals("project"), TASKS = r -> r.kind.equals("task"),
			VERSIONED = r -> "file dir project".contains(r.kind), QUERIES = r -> r.kind.equals("query");

	public static CmRootImpl getInstance() {
		return INSTANCE;
	}

	/** Whether a login without password is accepted: the setting client.trusted of etc/ccm.properties. */
	public Boolean isClientTrusted() {
		return Boolean.valueOf(Db.settings().getProperty("client.trusted", "false").trim());
	}

	public BaselineUtils baselineUtils() {
		return new BaselineUtils();
	}

	public ControlledObjectUtils controlledObjectUtils() {
		return new ControlledObjectUtils();
	}

	public DatabaseUtils databaseUtils() {
		return new DatabaseUtils();
	}

	public DcmUtils dcmUtils() {
		return new DcmUtils();
	}

	public ProjectUtils projectUtils() {
		return new ProjectUtils();
	}

	public PurposeUtils purposeUtils() {
		return new PurposeUtils();
	}

	public QueryUtils queryUtils() {
		return new QueryUtils();
	}

	public SavedQueryUtils savedQueryUtils() {
		return new SavedQueryUtils();
	}

	public TaskUtils taskUtils() {
		return new TaskUtils();
	}

	public VersionedFileUtils versionedFileUtils() {
		return new VersionedFileUtils();
	}

	public VersionedObjectUtils versionedObjectUtils() {
		return new VersionedObjectUtils();
	}

	static List<Object> query(ClientSessionContext c, String query, Predicate<Rec> kinds, Collection<?> names) {
		return CmObject.of(c, c.db.query(query, c.user, kinds), names);
	}

	/** One row per object, ordered by name, then version, so that the versions of a name stand together. */
	static List<String> formatted(ClientSessionContext c, String query, Predicate<Rec> kinds, String format) {
		List<String> l = new ArrayList<String>();
		List<Rec> found = c.db.query(query, c.user, kinds);
		found.sort(Comparator.comparing((Rec r) -> r.string("name")).thenComparing(r -> r.string("version")));
		for (Rec r : found) {
			l.add(c.db.format(r, format, null));
		}
		return l;
	}

	public static final class BaselineUtils {
		public List<Object> queryBaselines(ClientSessionContext c, String query, Collection<?> names) {
			return query(c, query, r -> r.kind.equals("baseline"), names);
		}

		public List<Object> queryBaselines(ClientSessionContextImpl c, String query, Collection<?> names) {
			return queryBaselines((ClientSessionContext) c, query, names);
		}
	}

	public static final class ControlledObjectUtils {
		public CmObject identify(ClientSessionContext c, String name, String type, String version, String instance, Collection<?> names) {
			return CmObject.of(c, c.db.identify(name, type, version, instance), names);
		}

		public CmObject identify(ClientSessionContextImpl c, String name, String type, String version, String instance,
				Collection<?> names) {
			return identify((ClientSessionContext) c, name, type, version, instance, names);
		}

		public List<Object> query(ClientSessionContext c, Query q, Collection<?> names) {
			return CmRootImpl.query(c, q.getQueryString(), q.isChangeRequestQuery() ? r -> r.kind.equals("problem") : ANY, names);
		}

		public List<Object> queryObjects(ClientSessionContext c, String query, Collection<?> names) {
			return CmRootImpl.query(c, query, ANY, names);
		}

		public List<String> queryFormatted(ClientSessionContext c, String query, String format) {
			return formatted(c, query, ANY, format);
		}

		public List<String> queryFormatted(ClientSessionContextImpl c, String query, String format) {
			return formatted(c, query, ANY, format);
		}
	}

	public static final class DatabaseUtils {
		/** Runs a command line of the CM client's command interface (the program sends ccm ls). */
		public String executeCommand(ClientSessionContext c, String directory, String command) {
			return c.db.command(command);
		}

		public String executeCommand(ClientSessionContextImpl c, String directory, String command) {
			return executeCommand((ClientSessionContext) c, directory, command);
		}

		public List<String> getActiveReleases(ClientSessionContext c) {
			return c.db.list("releases");
		}

		public List<String> getActiveReleases(ClientSessionContextImpl c) {
			return c.db.list("releases");
		}

		public String getProductVersion(ClientSessionContext c) {
			return CcmBranding.getRelease();
		}

		public String getProductVersion(ClientSessionContextImpl c) {
			return CcmBranding.getRelease();
		}

		public List<String> getSystemFileFilters(ClientSessionContext c) {
			return c.db.list("ignore");
		}

		public List<String> getSystemFileFilters(ClientSessionContextImpl c) {
			return c.db.list("ignore");
		}

		public List<String> getValidPlatformsForTasks(ClientSessionContext c) {
			return c.db.list("platforms");
		}

		public List<String> getValidPlatformsForTasks(ClientSessionContextImpl c) {
			return c.db.list("platforms");
		}

		public List<String> getValidPrioritiesForTasks(ClientSessionContext c) {
			return c.db.list("priorities");
		}

		public List<String> getValidPrioritiesForTasks(ClientSessionContextImpl c) {
			return c.db.list("priorities");
		}

		public List<String> getValidResolversForTasks(ClientSessionContext c) {
			return c.db.list("users");
		}

		public List<String> getValidResolversForTasks(ClientSessionContextImpl c) {
			return c.db.list("users");
		}

		public List<String> getValidSubsystemsForTasks(ClientSessionContext c) {
			return c.db.list("subsystems");
		}

		public List<String> getValidSubsystemsForTasks(ClientSessionContextImpl c) {
			return c.db.list("subsystems");
		}

		public String getVersionDelimiter(ClientSessionContext c) {
			return Db.DELIM;
		}

		public String getVersionDelimiter(ClientSessionContextImpl c) {
			return Db.DELIM;
		}
	}

	/** Distributed CM: this database names its objects by its id and '#'. */
	public static final class DcmUtils {
		/**
		 * This always returns true, whatever the database, where the real call reports whether
		 * distributed CM is set up for that database.
		 */
		public Boolean isDcmConfigured(ClientSessionContext c) {
			return Boolean.TRUE;
		}

		public Boolean isDcmConfigured(ClientSessionContextImpl c) {
			return Boolean.TRUE;
		}

		public String getDelimiter(ClientSessionContext c) {
			return "#";
		}

		public String getDelimiter(ClientSessionContextImpl c) {
			return "#";
		}

		public String getDcmDelimiter(ClientSessionContextImpl c) {
			return "#";
		}

		public String getLocalDcmDatabaseId(ClientSessionContextImpl c) {
			return c.db.id;
		}

		public DcmDatabaseInfo getLocalDcmDatabaseInformation(ClientSessionContext c) {
			return new DcmDatabaseInfo(c.db.id);
		}

		public DcmDatabaseInfo getLocalDcmDatabaseInformation(ClientSessionContextImpl c) {
			return new DcmDatabaseInfo(c.db.id);
		}
	}

	public static final class ProjectUtils {
		public Cmd getProjectCreateCmd(ClientSessionContext c) {
			return new Cmd(c, "newproject");
		}

		public Cmd getProjectCreateCmd(ClientSessionContextImpl c) {
			return new Cmd(c, "newproject");
		}

		public Cmd getCreateProjectCmd(ClientSessionContextImpl c) {
			return new Cmd(c, "newproject");
		}

		public String[] queryObjectsFormatted(ClientSessionContext c, String query, String format) {
			return formatted(c, query, PROJECTS, format).toArray(new String[0]);
		}

		public String[] queryObjectsFormatted(ClientSessionContextImpl c, String query, String format) {
			return queryObjectsFormatted((ClientSessionContext) c, query, format);
		}
	}

	public static final class PurposeUtils {
		private static List<Purpose> purposes(List<String> names) {
			List<Purpose> l = new ArrayList<Purpose>();
			for (String n : names) {
				l.add(new Purpose(n));
			}
			return l;
		}

		public List<Purpose> getValidPurposes(ClientSessionContext c, String release) {
			return purposes(c.db.purposes(null, false));
		}

		public List<Purpose> getValidPurposes(ClientSessionContextImpl c, String release) {
			return getValidPurposes((ClientSessionContext) c, release);
		}

		public List<Purpose> getPurposesForRelease(ClientSessionContext c, String release) {
			return purposes(c.db.purposes(release, false));
		}

		public List<Purpose> getPurposesForRelease(ClientSessionContextImpl c, String release) {
			return getPurposesForRelease((ClientSessionContext) c, release);
		}

		/** The purposes a developer may use: those of working and shared projects. */
		public List<Purpose> getPurposesForReleaseForUser(ClientSessionContext c, String release) {
			return purposes(c.db.purposes(release, true));
		}

		public List<Purpose> getPurposesForReleaseForUser(ClientSessionContextImpl c, String release) {
			return getPurposesForReleaseForUser((ClientSessionContext) c, release);
		}
	}

	public static final class QueryUtils {
		public Query getControlledObjectQuery() {
			return new Query("", false);
		}

		public Query getChangeRequestQuery() {
			return new Query("", true);
		}
	}

	/** Saved queries: the user's own, and those other users saved (shared). */
	public static final class SavedQueryUtils {
		private static List<Rec> saved(ClientSessionContext c, String name, boolean mine) {
			List<Rec> l = new ArrayList<Rec>();
			for (Rec r : c.db.query("type='query'", c.user, QUERIES)) {
				if (r.string("owner").equals(c.user) == mine && (name == null || r.string("name").equals(name))) {
					l.add(r);
				}
			}
			return l;
		}

		public List<Object> getAllMyQueries(ClientSessionContext c, Collection<?> names) {
			return CmObject.of(c, saved(c, null, true), names);
		}

		public List<Object> getAllMyQueries(ClientSessionContextImpl c, Collection<?> names) {
			return getAllMyQueries((ClientSessionContext) c, names);
		}

		public List<Object> getAllSharedQueries(ClientSessionContext c, Collection<?> names) {
			return CmObject.of(c, saved(c, null, false), names);
		}

		public List<Object> getAllSharedQueries(ClientSessionContextImpl c, Collection<?> names) {
			return getAllSharedQueries((ClientSessionContext) c, names);
		}

		public Object getMyQuery(ClientSessionContext c, String name, Collection<?> names) {
			List<Object> l = CmObject.of(c, saved(c, name, true), names);
			return l.isEmpty() ? null : l.get(0);
		}

		public Object getMyQuery(ClientSessionContextImpl c, String name, Collection<?> names) {
			return getMyQuery((ClientSessionContext) c, name, names);
		}

		public Object getSharedQuery(ClientSessionContext c, String name, Collection<?> names) {
			List<Object> l = CmObject.of(c, saved(c, name, false), names);
			return l.isEmpty() ? null : l.get(0);
		}

		public Object getSharedQuery(ClientSessionContextImpl c, String name, Collection<?> names) {
			return getSharedQuery((ClientSessionContext) c, name, names);
		}
	}

	public static final class TaskUtils {
		public Task getTask(ClientSessionContext c, String number, Collection<?> names) {
			return new Task(c, c.db.task(number, null), names);
		}

		public Task getTask(ClientSessionContextImpl c, String number, Collection<?> names) {
			return getTask((ClientSessionContext) c, number, names);
		}

		public Task getTask(ClientSessionContext c, String number, String instance, Collection<?> names) {
			return new Task(c, c.db.task(number, instance), names);
		}

		public Task getTask(ClientSessionContextImpl c, String number, String instance, Collection<?> names) {
			return getTask((ClientSessionContext) c, number, instance, names);
		}

		public Cmd getTaskCreateCmd(ClientSessionContext c, String synopsis) {
			return new Cmd(c, "taskcreate").with("task_synopsis", synopsis);
		}

		public Cmd getTaskCreateCmd(ClientSessionContextImpl c, String synopsis) {
			return getTaskCreateCmd((ClientSessionContext) c, synopsis);
		}

		public List<Object> queryTasks(ClientSessionContext c, String query, Collection<?> names) {
			return query(c, query, TASKS, names);
		}

		public List<Object> queryTasks(ClientSessionContextImpl c, String query, Collection<?> names) {
			return query(c, query, TASKS, names);
		}
	}

	public static final class VersionedFileUtils {
		/**
		 * Where a path lies; for a path that is not controlled, a 6.x client has no location at all. A
		 * folder in a work area that is no directory of the project has no database counterpart: the
		 * CM system refuses to map it.
		 */
		public WALocation getObjectsFromWorkAreaPath(ClientSessionContext c, String path, Collection<?> names) {
			Db.Loc l = c.db.locate(path);
			if (l.obj == null && new File(path).isDirectory()) {
				throw new IllegalArgumentException(path + ": Files must be in a valid work area in order to map them to to a database counterpart. Could not map file system path to database object.");
			}
			return l.obj == null && CcmBranding.getRelease().startsWith("6.") ? null : new WALocation(c, l, names);
		}

		public WALocation getObjectsFromWorkAreaPath(ClientSessionContextImpl c, String path, Collection<?> names) {
			return getObjectsFromWorkAreaPath((ClientSessionContext) c, path, names);
		}

		public WALocation getObjectsFromWorkAreaPathNoSync(ClientSessionContext c, String path, Collection<?> names) {
			return getObjectsFromWorkAreaPath(c, path, names);
		}

		public WALocation getObjectsFromWorkAreaPathNoSync(ClientSessionContextImpl c, String path, Collection<?> names) {
			return getObjectsFromWorkAreaPath((ClientSessionContext) c, path, names);
		}
	}

	public static final class VersionedObjectUtils {
		public Cmd getVersionedObjectCreateCmd(ClientSessionContext c) {
			return new Cmd(c, "create");
		}

		public Cmd getVersionedObjectCreateCmd(ClientSessionContextImpl c) {
			return new Cmd(c, "create");
		}

		public List<Object> queryObjects(ClientSessionContext c, String query, Collection<?> names) {
			return query(c, query, VERSIONED, names);
		}

		public List<Object> queryObjects(ClientSessionContextImpl c, String query, Collection<?> names) {
			return query(c, query, VERSIONED, names);
		}

		public String[] queryObjectsFormatted(ClientSessionContext c, String query, String format) {
			return formatted(c, query, VERSIONED, format).toArray(new String[0]);
		}

		public String[] queryObjectsFormatted(ClientSessionContextImpl c, String query, String format) {
			return queryObjectsFormatted((ClientSessionContext) c, query, format);
		}
	}
}
