/*
 * Stand-in for the CM system (stubs/synergy), not the product itself: the database behind the
 * stand-in client API. Everything a database holds is kept in one file in the connection's
 * database path; every call reads it (it changes under other class loaders too) and the calls
 * that change it write it back. Work areas are real folders on disk.
 */
package com.torlavex.cm.standin;

import com.torlavex.cm.objectapi.helper.Attribute;

import java.io.*;
import java.nio.file.*;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;

public final class Db {
	public static final String DELIM = "~";
	private static final Map<String, Db> OPEN = new HashMap<String, Db>();
	private static final List<String> TIMES = Arrays.asList("create_time", "modify_time", "est_completion_date", "completion_date");

	/** A project, directory, file version, task, change request, baseline or saved query. */
	public static final class Rec implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public String kind;
		public final LinkedHashMap<String, Object> a = new LinkedHashMap<String, Object>();
		final HashMap<String, String> types = new HashMap<String, String>();
		final HashMap<String, ArrayList<Integer>> rel = new HashMap<String, ArrayList<Integer>>();
		LinkedHashMap<Integer, Integer> members; // project: member -> the directory holding it
		public int root;
		public String wa;
		public boolean maintain;
		byte[] data;

		public String string(String k) {
			Object v = a.get(k);
			return v == null ? "" : v.toString();
		}

		List<Integer> rel(String name) {
			return rel.computeIfAbsent(name, k -> new ArrayList<Integer>());
		}
	}

	public static final class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		final LinkedHashMap<String, String> users = new LinkedHashMap<String, String>();
		final HashMap<String, List<String>> lists = new HashMap<String, List<String>>();
		final LinkedHashMap<String, String> purposes = new LinkedHashMap<String, String>(); // purpose -> project status
		final TreeMap<Integer, Rec> recs = new TreeMap<Integer, Rec>();
		final HashMap<String, Integer> current = new HashMap<String, Integer>();
		int next = 1, tasks = 1, crs = 1;
	}

	/** Where a work-area path lies: its project, the object there (null if uncontrolled) and its directory. */
	public static final class Loc {
		public Rec project, obj, dir;
	}

	public interface Op<T> {
		T run(Data d) throws Exception;
	}

	public static synchronized Db open(String path) throws IOException {
		File dir = new File(path).getCanonicalFile();
		return OPEN.computeIfAbsent(dir.getPath(), k -> new Db(dir));
	}

	public final File dir;
	public final String id;
	private final File file;
	private final String lock, versionKey;
	private Data data;
	private String stamp = "";

	private Db(File dir) {
		this.dir = dir;
		this.id = dir.getName();
		this.file = new File(dir, "standin.db");
		// class loaders do not share statics, but they share interned strings and system properties
		this.lock = ("com.torlavex.cm.standin:" + dir).intern();
		this.versionKey = lock + ":version";
	}

	/** The stand-in install's settings: etc/ccm.properties, found through the jar's class path. */
	public static Properties settings() {
		Properties p = new Properties();
		try (InputStream in = Db.class.getClassLoader().getResourceAsStream("ccm.properties")) {
			if (in != null) {
				p.load(in);
			}
		} catch (IOException e) {
			// no settings: defaults
		}
		return p;
	}

	public static List<String> setting(String key) {
		List<String> l = new ArrayList<String>();
		for (String s : settings().getProperty(key, "").split(",")) {
			if (s.trim().length() > 0) {
				l.add(s.trim());
			}
		}
		return l;
	}

	public <T> T read(Op<T> op) {
		return tx(op, false);
	}

	public <T> T write(Op<T> op) {
		return tx(op, true);
	}

	private <T> T tx(Op<T> op, boolean save) {
		synchronized (lock) {
			try {
				String now = System.getProperty(versionKey, "0") + ":" + file.lastModified() + ":" + file.length();
				if (data == null || !now.equals(stamp)) {
					data = file.exists() ? load() : fresh();
					stamp = now;
				}
				T result = op.run(data);
				if (save) {
					store();
				}
				return result;
			} catch (RuntimeException e) {
				data = null; // drop what the failed call changed
				throw e;
			} catch (Exception e) {
				data = null;
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
	}

	private Data load() throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			return (Data) in.readObject();
		}
	}

	private void store() throws IOException {
		dir.mkdirs();
		File tmp = new File(dir, "standin.db.tmp");
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
			out.writeObject(data);
		}
		Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		String v = String.valueOf(Long.parseLong(System.getProperty(versionKey, "0")) + 1);
		System.setProperty(versionKey, v);
		stamp = v + ":" + file.lastModified() + ":" + file.length();
	}

	/** A new database holds the definitions of the install's etc/ccm.properties and nothing else. */
	private static Data fresh() {
		Data d = new Data();
		for (String k : new String[] { "releases", "priorities", "platforms", "subsystems", "ignore" }) {
			d.lists.put(k, setting(k));
		}
		for (String p : setting("purposes")) {
			int i = p.lastIndexOf(':');
			d.purposes.put(i < 0 ? p : p.substring(0, i), i < 0 ? "working" : p.substring(i + 1));
		}
		return d;
	}

	// ---- users and the current task

	public void login(String user, String password, boolean trusted) {
		write(d -> {
			String known = d.users.get(user);
			if (known == null && !d.users.isEmpty()) {
				throw new IllegalArgumentException("User " + user + " is not a user of database " + dir);
			}
			if (known != null && !known.equals(password) && !(trusted && password.isEmpty())) {
				throw new IllegalArgumentException("Login refused: wrong password for user " + user);
			}
			d.users.putIfAbsent(user, password);
			return null;
		});
	}

	public List<String> list(String name) {
		return read(d -> name.equals("users") ? new ArrayList<String>(d.users.keySet())
				: name.equals("purposes") ? new ArrayList<String>(d.purposes.keySet())
						: new ArrayList<String>(d.lists.getOrDefault(name, Collections.<String>emptyList())));
	}

	public List<String> purposes(String release, boolean developer) {
		return read(d -> {
			if (release != null && release.length() > 0 && !d.lists.get("releases").contains(release)) {
				throw new IllegalArgumentException("Release " + release + " is not defined");
			}
			List<String> l = new ArrayList<String>();
			d.purposes.forEach((p, status) -> {
				if (!developer || status.equals("working") || status.equals("shared")) {
					l.add(p);
				}
			});
			return l;
		});
	}

	public Integer current(String user) {
		return read(d -> {
			Integer t = d.current.get(user);
			return t != null && d.recs.containsKey(t) ? t : null;
		});
	}

	public void setCurrent(String user, int task) {
		write(d -> task == 0 ? d.current.remove(user) : d.current.put(user, rec(d, task).id));
	}

	// ---- records

	public Rec get(int id) {
		return read(d -> rec(d, id));
	}

	static Rec rec(Data d, int id) {
		Rec r = d.recs.get(id);
		if (r == null) {
			throw new IllegalArgumentException("Object " + id + " no longer exists in the database");
		}
		return r;
	}

	public static String fpn(Rec r) {
		return r.string("name") + DELIM + r.string("version") + ":" + r.string("type") + ":" + r.string("instance");
	}

	private Rec add(Data d, String kind, String name, String version, String type, String instance, String user) {
		Rec r = new Rec();
		r.id = d.next++;
		r.kind = kind;
		Date now = new Date();
		r.a.put("name", name);
		r.a.put("version", version);
		r.a.put("type", type);
		r.a.put("instance", instance);
		r.a.put("owner", user);
		r.a.put("create_time", now);
		r.a.put("modify_time", now);
		r.a.put("created_in", id);
		d.recs.put(r.id, r);
		return r;
	}

	private static void touch(Rec r) {
		r.a.put("modify_time", new Date());
	}

	public Rec identify(String name, String type, String version, String instance) {
		return read(d -> {
			for (Rec r : d.recs.values()) {
				if (r.string("name").equals(name) && r.string("type").equals(type) && r.string("version").equals(version)
						&& (instance == null || instance.length() == 0 || r.string("instance").equals(instance))) {
					return r;
				}
			}
			throw new IllegalArgumentException("Object " + name + DELIM + version + ":" + type + ":" + instance + " does not exist");
		});
	}

	static Rec byFpn(Data d, String fpn) {
		for (Rec r : d.recs.values()) {
			if (fpn(r).equals(fpn.trim())) {
				return r;
			}
		}
		throw new IllegalArgumentException("Object " + fpn + " does not exist");
	}

	public Rec task(String number, String instance) {
		String n = number.substring(number.indexOf('#') + 1).trim();
		return read(d -> {
			for (Rec r : d.recs.values()) {
				if (r.kind.equals("task") && r.string("name").equals(n) && (instance == null || r.string("instance").equals(instance))) {
					return r;
				}
			}
			throw new IllegalArgumentException("Task " + number + " does not exist");
		});
	}

	private static List<Rec> family(Data d, Rec r) {
		List<Rec> l = new ArrayList<Rec>();
		for (Rec o : d.recs.values()) {
			if (o.kind.equals(r.kind) && o.string("name").equals(r.string("name")) && o.string("type").equals(r.string("type"))
					&& o.string("instance").equals(r.string("instance"))) {
				l.add(o);
			}
		}
		return l;
	}

	private static String instance(Data d, String kind, String name, String type) {
		Set<String> used = new HashSet<String>();
		for (Rec o : d.recs.values()) {
			if (o.kind.equals(kind) && o.string("name").equals(name) && o.string("type").equals(type)) {
				used.add(o.string("instance"));
			}
		}
		int i = 1;
		while (used.contains(String.valueOf(i))) {
			i++;
		}
		return String.valueOf(i);
	}

	public List<Rec> history(int id) {
		return read(d -> family(d, rec(d, id)));
	}

	public List<Rec> predecessors(int id) {
		return read(d -> preds(d, id));
	}

	private static List<Rec> preds(Data d, int id) {
		List<Rec> l = new ArrayList<Rec>();
		for (Rec o : d.recs.values()) {
			if (o.rel("successor").contains(id)) {
				l.add(o);
			}
		}
		return l;
	}

	public List<Rec> related(int id, String name) {
		return read(d -> recs(d, rec(d, id).rel(name)));
	}

	/** The records that hold id in their relationship name (tasks of a version, change requests of a task). */
	public List<Rec> relatedTo(int id, String name) {
		return read(d -> {
			List<Rec> l = new ArrayList<Rec>();
			for (Rec o : d.recs.values()) {
				if (o.rel(name).contains(id)) {
					l.add(o);
				}
			}
			return l;
		});
	}

	private static List<Rec> recs(Data d, List<Integer> ids) {
		List<Rec> l = new ArrayList<Rec>();
		for (Integer i : ids) {
			if (d.recs.containsKey(i)) {
				l.add(d.recs.get(i));
			}
		}
		return l;
	}

	public void relate(int from, String name, int to, boolean add) {
		write(d -> {
			List<Integer> l = rec(d, from).rel(name);
			rec(d, to);
			if (!add) {
				l.remove((Integer) to);
			} else if (!l.contains(to)) {
				l.add(to);
			}
			return null;
		});
	}

	public void setRelated(int from, String name, int to) {
		write(d -> {
			List<Integer> l = rec(d, from).rel(name);
			l.clear();
			if (to != 0) {
				l.add(rec(d, to).id);
			}
			return null;
		});
	}

	public List<Rec> projectsUsing(int id) {
		return read(d -> using(d, id));
	}

	private static List<Rec> using(Data d, int id) {
		List<Rec> l = new ArrayList<Rec>();
		for (Rec p : d.recs.values()) {
			if (p.kind.equals("project") && (p.root == id || p.members.containsKey(id))) {
				l.add(p);
			}
		}
		return l;
	}

	// ---- attributes

	/** The names of the records of kind that hold id in their relationship rel, comma-separated (a version's tasks, a task's change requests). */
	private static String namesHolding(Data d, String kind, String rel, int id) {
		StringBuilder b = new StringBuilder();
		for (Rec o : d.recs.values()) {
			if (o.kind.equals(kind) && o.rel(rel).contains(id)) {
				b.append(b.length() > 0 ? "," : "").append(o.string("name"));
			}
		}
		return b.toString();
	}

	/** The value of an attribute, computed where the database derives it; "" or null when unset. */
	static Object value(Data d, Rec r, String name, Rec project) {
		switch (name) {
		case "cvtype":
			return r.a.get("type");
		case "subsystem":
			return r.a.get("task_subsys");
		case "objectname":
			return fpn(r);
		case "displayname":
			if (r.kind.equals("baseline")) {
				return r.string("created_in") + "#" + r.string("name"); // a baseline is named by its database, as DCM does
			}
			return r.kind.equals("task") || r.kind.equals("problem") ? r.string("name") : r.string("name") + DELIM + r.string("version");
		case "task_number":
		case "problem_number":
			return r.kind.equals(name.equals("task_number") ? "task" : "problem") ? r.string("name") : null;
		case "task":
			return r.kind.equals("task") ? r.string("name") : namesHolding(d, "task", "associated_cv", r.id);
		case "change_request":
			return r.kind.equals("task") ? namesHolding(d, "problem", "associated_task", r.id) : r.a.get(name);
		case "wa_path":
			return r.kind.equals("project") && r.maintain ? r.wa : null;
		case "path":
			return project == null ? null : path(d, project, r.id, !project.maintain);
		case "project":
			List<Rec> ps = using(d, r.id);
			return r.kind.equals("project") ? r.string("name") : ps.isEmpty() ? null : ps.get(0).string("name");
		case "size":
			return r.a.containsKey("size") ? r.a.get("size") : r.data == null ? null : String.valueOf(r.data.length);
		default:
			return r.a.get(name);
		}
	}

	public Attribute attribute(Rec r, String name, Rec project) {
		return read(d -> attr(d, r, name, project));
	}

	static Attribute attr(Data d, Rec r, String name, Rec project) {
		Object v = value(d, r, name, project);
		String type = r.types.getOrDefault(name, TIMES.contains(name) || v instanceof Date ? "time" : "string");
		return Attribute.buildAttribute(name, type, v == null ? "time".equals(type) ? null : "" : v);
	}

	/** The named attributes of a record keyed by name (the cached attributes); without names, all it has. */
	public Map<String, Attribute> attributes(int id, Collection<?> names) {
		return read(d -> {
			Rec r = rec(d, id);
			Map<String, Attribute> m = new LinkedHashMap<String, Attribute>();
			Collection<?> all = names;
			if (all == null) {
				Set<Object> s = new LinkedHashSet<Object>(r.a.keySet());
				s.addAll(Arrays.asList("task", "displayname", "cvtype", "status", "release", "purpose", "comment"));
				all = s;
			}
			for (Object n : all) {
				m.put(n.toString(), attr(d, r, n.toString(), null));
			}
			return m;
		});
	}

	public void setAttribute(int id, String name, String type, Object value) {
		write(d -> {
			Rec r = rec(d, id);
			Object v = value;
			if ("time".equals(type) && value instanceof String) {
				try {
					v = new SimpleDateFormat().parse((String) value);
				} catch (ParseException e) {
					throw new IllegalArgumentException("Not a time value for " + name + ": " + value);
				}
			}
			r.a.put(name.equals("cvtype") ? "type" : name.equals("subsystem") ? "task_subsys" : name, v);
			if (type != null) {
				r.types.put(name, type);
			}
			touch(r);
			return null;
		});
	}

	public void deleteAttribute(int id, String name) {
		write(d -> {
			Rec r = rec(d, id);
			if (Arrays.asList("name", "version", "type", "instance", "owner", "create_time").contains(name)) {
				throw new IllegalArgumentException("Attribute " + name + " cannot be deleted");
			}
			r.a.remove(name);
			r.types.remove(name);
			return null;
		});
	}

	// ---- queries

	public List<Rec> query(String query, String user, Predicate<Rec> kinds) {
		return read(d -> {
			Predicate<Rec> p = new QueryParser(query, d, user).parse();
			List<Rec> l = new ArrayList<Rec>();
			for (Rec r : d.recs.values()) {
				if (kinds.test(r) && p.test(r)) {
					l.add(r);
				}
			}
			return l;
		});
	}

	/** One line per object: each %attr replaced by its value, <void> when it has none. */
	public String format(Rec r, String format, Rec project) {
		return read(d -> format(d, r, format, project));
	}

	static String format(Data d, Rec r, String format, Rec project) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			int j = i + 1;
			while (c == '%' && j < format.length() && (Character.isLetterOrDigit(format.charAt(j)) || format.charAt(j) == '_')) {
				j++;
			}
			if (j == i + 1) {
				b.append(c);
				continue;
			}
			Object v = value(d, r, format.substring(i + 1, j), project);
			b.append(v instanceof Date ? new SimpleDateFormat().format((Date) v) : v == null || v.toString().isEmpty() ? "<void>" : v);
			i = j - 1;
		}
		return b.toString();
	}

	/** The one command line the program sends: ccm ls -R "dir@project" -f format. */
	public String command(String command) {
		int q1 = command.indexOf('"'), q2 = command.indexOf('"', q1 + 1), f = command.indexOf(" -f ", q2);
		if (!command.trim().startsWith("ccm ls") || q2 < 0 || f < 0) {
			throw new IllegalArgumentException("Unsupported command: " + command);
		}
		String spec = command.substring(q1 + 1, q2), format = command.substring(f + 4).trim();
		return read(d -> {
			Rec p = byFpn(d, spec.substring(spec.indexOf('@') + 1));
			Rec dir = dirAt(d, p, spec.substring(0, spec.indexOf('@')));
			StringBuilder b = new StringBuilder();
			for (int m : below(p, dir.id)) {
				b.append(format(d, rec(d, m), format, p)).append('\n');
			}
			return b.toString();
		});
	}

	private static List<Integer> below(Rec p, int dir) {
		List<Integer> l = new ArrayList<Integer>();
		p.members.forEach((m, parent) -> {
			if (parent == dir) {
				l.add(m);
				l.addAll(below(p, m));
			}
		});
		return l;
	}

	private static Rec dirAt(Data d, Rec p, String relative) {
		Rec cur = null;
		for (String seg : relative.replace('\\', '/').split("/")) {
			if (seg.isEmpty()) {
				continue;
			}
			Rec next = cur == null ? rec(d, p.root) : child(d, p, cur.id, seg);
			if (next == null || (cur == null && !next.string("name").equals(seg))) {
				throw new IllegalArgumentException("No directory " + relative + " in project " + fpn(p));
			}
			cur = next;
		}
		return cur == null ? rec(d, p.root) : cur;
	}

	// ---- projects and work areas

	public Rec createProject(String user, String name, String version, String release, String purpose, String platform,
			String comment, int task) {
		return write(d -> {
			Rec p = newProject(d, user, name, version, release, purpose, null);
			if (platform != null) {
				p.a.put("platform", platform);
			}
			p.a.put("comment", comment == null ? "" : comment);
			Rec root = add(d, "dir", name, "1", "dir", instance(d, "dir", name, "dir"), user);
			root.a.put("status", "integrate");
			p.root = root.id;
			if (task != 0) {
				rec(d, task).rel("associated_cv").add(p.id);
			}
			syncWa(d, p, null, new ArrayList<String>());
			return p;
		});
	}

	private Rec newProject(Data d, String user, String name, String version, String release, String purpose, Rec from) {
		for (Rec o : d.recs.values()) {
			if (o.kind.equals("project") && o.string("name").equals(name) && o.string("version").equals(version)) {
				throw new IllegalArgumentException("Project of same name and version already exists: " + fpn(o));
			}
		}
		String pur = purpose == null || purpose.isEmpty() ? from != null ? from.string("purpose") : d.purposes.keySet().iterator().next() : purpose;
		String rel = release == null || release.isEmpty() ? from != null ? from.string("release") : "" : release;
		if (!d.purposes.containsKey(pur)) {
			throw new IllegalArgumentException("Purpose " + pur + " is not defined");
		}
		if (!rel.isEmpty() && !d.lists.get("releases").contains(rel)) {
			throw new IllegalArgumentException("Release " + rel + " is not defined");
		}
		Rec p = add(d, "project", name, version, "project", from == null ? "1" : from.string("instance"), user);
		p.a.put("status", d.purposes.get(pur));
		p.a.put("purpose", pur);
		p.a.put("release", rel);
		p.members = from == null ? new LinkedHashMap<Integer, Integer>() : new LinkedHashMap<Integer, Integer>(from.members);
		p.root = from == null ? 0 : from.root;
		p.wa = new File(dir, "wa" + File.separator + name + DELIM + version).getPath();
		p.maintain = true;
		return p;
	}

	/** Checks out (copies) a project: a new version using the same members, with its own work area. */
	public Rec copyProject(String user, int src, String version, String purpose, String release, String wa, String comment,
			boolean subprojects, List<String> log) {
		return write(d -> copy(d, user, rec(d, src), version, purpose, release, wa, comment, subprojects, log));
	}

	private Rec copy(Data d, String user, Rec from, String version, String purpose, String release, String wa, String comment,
			boolean subprojects, List<String> log) throws IOException {
		Rec p = newProject(d, user, from.string("name"), version == null || version.isEmpty() ? user : version, release, purpose, from);
		p.a.put("comment", comment == null ? "" : comment);
		if (wa != null && wa.length() > 1) {
			p.wa = new File(wa).getCanonicalPath();
		}
		for (Map.Entry<Integer, Integer> e : from.members.entrySet()) {
			Rec m = rec(d, e.getKey());
			if (subprojects && m.kind.equals("project")) {
				Rec sub = copy(d, user, m, p.string("version"), purpose, release, null, comment, true, log);
				p.members.remove(m.id);
				p.members.put(sub.id, e.getValue());
			}
		}
		log.add("Checked out project " + fpn(from) + " to " + fpn(p));
		syncWa(d, p, null, log);
		return p;
	}

	public void setWorkArea(int project, String wa, boolean maintain, List<String> log) {
		write(d -> {
			Rec p = rec(d, project);
			if (wa != null && wa.length() > 0) {
				p.wa = new File(wa).getCanonicalPath();
			}
			p.maintain = maintain;
			syncWa(d, p, null, log);
			return null;
		});
	}

	/** Brings a project's work area up to date: the database versions out, working files' contents in. */
	public void sync(int project, Collection<?> ignored, List<String> log) {
		write(d -> {
			syncWa(d, rec(d, project), ignored, log);
			return null;
		});
	}

	private void syncWa(Data d, Rec p, Collection<?> ignored, List<String> log) throws IOException {
		if (!p.maintain) {
			return;
		}
		new File(path(d, p, p.root, false)).mkdirs();
		for (int m : below(p, p.root)) {
			Rec r = rec(d, m);
			File f = new File(path(d, p, m, false));
			if (ignored != null && ignored.contains(f.getName()) || r.kind.equals("project")) {
				continue;
			}
			if (r.kind.equals("dir")) {
				f.mkdirs();
			} else if (r.string("status").equals("working") && f.exists()) {
				r.data = Files.readAllBytes(f.toPath());
			} else {
				put(f, r);
				log.add("Copied " + fpn(r) + " to " + f);
			}
		}
	}

	private static void put(File f, Rec r) throws IOException {
		f.getParentFile().mkdirs();
		f.setWritable(true);
		Files.write(f.toPath(), r.data == null ? new byte[0] : r.data);
		f.setWritable(r.string("status").equals("working"));
	}

	public String path(int project, int id) {
		return read(d -> path(d, rec(d, project), id, false));
	}

	/** A member's path: in the project's work area, or relative to it (starting with the root directory). */
	static String path(Data d, Rec p, int id, boolean relative) {
		if (id == p.root) {
			return relative ? rec(d, id).string("name") : p.wa + File.separator + rec(d, id).string("name");
		}
		Integer parent = p.members.get(id);
		if (parent == null) {
			throw new IllegalArgumentException(fpn(rec(d, id)) + " is not a member of " + fpn(p));
		}
		return path(d, p, parent, relative) + File.separator + rec(d, id).string("name");
	}

	/** The work-area path of an object in the first maintained project using it, "" when none. */
	public String workAreaPath(int id) {
		return read(d -> {
			for (Rec p : using(d, id)) {
				if (p.maintain) {
					return path(d, p, id, false);
				}
			}
			return "";
		});
	}

	public Loc locate(String path) {
		return read(d -> locate(d, path));
	}

	private static Loc locate(Data d, String path) throws IOException {
		String f = new File(path).getCanonicalPath();
		Loc l = new Loc();
		for (Rec p : d.recs.values()) {
			if (p.kind.equals("project") && p.maintain && (f.equals(p.wa) || f.startsWith(p.wa + File.separator))
					&& (l.project == null || p.wa.length() >= l.project.wa.length())) {
				l.project = p;
			}
		}
		if (l.project == null) {
			throw new IllegalArgumentException(path + " is not in the work area of a project");
		}
		String rest = f.substring(l.project.wa.length());
		if (rest.isEmpty()) {
			l.obj = l.project;
			return l;
		}
		String[] segs = rest.substring(1).split(java.util.regex.Pattern.quote(File.separator));
		Rec cur = null;
		for (int i = 0; i < segs.length; i++) {
			l.dir = cur;
			cur = cur == null ? rec(d, l.project.root) : child(d, l.project, cur.id, segs[i]);
			if (cur == null || (l.dir == null && !cur.string("name").equals(segs[i]))) {
				cur = null;
				l.dir = i == segs.length - 1 ? l.dir : null;
				break;
			}
		}
		l.obj = cur;
		return l;
	}

	private static Rec child(Data d, Rec p, int dir, String name) {
		for (Map.Entry<Integer, Integer> e : p.members.entrySet()) {
			if (e.getValue() == dir && rec(d, e.getKey()).string("name").equals(name)) {
				return rec(d, e.getKey());
			}
		}
		return null;
	}

	/** The members in a directory of the project; all its members for directory 0. */
	public List<Rec> members(int project, int dir) {
		return read(d -> {
			Rec p = rec(d, project);
			List<Rec> l = new ArrayList<Rec>();
			p.members.forEach((m, parent) -> {
				if (parent == dir || dir == 0) {
					l.add(rec(d, m));
				}
			});
			return l;
		});
	}

	public int rootOf(int project) {
		return read(d -> rec(d, project).root);
	}

	public List<Rec> hierarchy(int project) {
		return read(d -> recs(d, new ArrayList<Integer>(hierarchy(d, rec(d, project)))));
	}

	/** Members of the project hierarchy: its members and, all the way down, those of its subprojects. */
	static Set<Integer> hierarchy(Data d, Rec p) {
		Set<Integer> s = new LinkedHashSet<Integer>();
		for (int m : p.members.keySet()) {
			if (s.add(m) && rec(d, m).kind.equals("project")) {
				s.addAll(hierarchy(d, rec(d, m)));
			}
		}
		return s;
	}

	public void setPurpose(int project, String purpose, boolean subprojects) {
		write(d -> {
			Rec p = rec(d, project);
			if (!d.purposes.containsKey(purpose)) {
				throw new IllegalArgumentException("Purpose " + purpose + " is not defined");
			}
			for (Rec r : subprojects ? recs(d, new ArrayList<Integer>(hierarchy(d, p))) : Collections.<Rec>emptyList()) {
				if (r.kind.equals("project")) {
					r.a.put("purpose", purpose);
					r.a.put("status", d.purposes.get(purpose));
				}
			}
			p.a.put("purpose", purpose);
			p.a.put("status", d.purposes.get(purpose));
			touch(p);
			return null;
		});
	}

	// ---- files and directories

	/** Creates a file or directory in a project's directory; a file takes its contents from the work area. */
	public Rec create(String user, int project, int dir, String name, String type, int task) {
		return write(d -> {
			Rec p = project == 0 ? null : rec(d, project);
			if (p != null && child(d, p, dir, name) != null) {
				throw new IllegalArgumentException(name + " already exists in " + path(d, p, dir, false));
			}
			String t = type == null || type.isEmpty() ? typeOf(name) : type;
			String kind = t.equals("dir") ? "dir" : t.equals("project") ? "project" : "file";
			Rec r = add(d, kind, name, "1", t, instance(d, kind, name, t), user);
			r.a.put("status", "working");
			r.a.put("release", p == null ? "" : p.string("release"));
			r.data = new byte[0];
			if (task != 0) {
				rec(d, task).rel("associated_cv").add(r.id);
			}
			if (p != null) {
				p.members.put(r.id, dir);
				File f = new File(path(d, p, r.id, false));
				if (kind.equals("dir")) {
					f.mkdirs();
				} else if (f.exists()) {
					r.data = Files.readAllBytes(f.toPath());
				} else if (p.maintain) {
					put(f, r);
				}
			}
			return r;
		});
	}

	private static String typeOf(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "java":
		case "xml":
		case "html":
			return ext;
		case "class":
		case "jar":
		case "zip":
		case "gif":
		case "png":
		case "jpg":
		case "pdf":
			return "binary";
		default:
			return "ascii";
		}
	}

	public Rec checkout(String user, int id, int project, int task, String comment) {
		return write(d -> {
			Rec r = rec(d, id), p = rec(d, project);
			if (r.kind.equals("project")) {
				return r;
			}
			if (p.root != id && !p.members.containsKey(id)) {
				throw new IllegalArgumentException(fpn(r) + " is not a member of " + fpn(p));
			}
			if (r.string("status").equals("working")) {
				throw new IllegalStateException(fpn(r) + " is already checked out");
			}
			int v = 0;
			for (Rec o : family(d, r)) {
				v = Math.max(v, o.string("version").matches("\\d+") ? Integer.parseInt(o.string("version")) : 0);
			}
			Rec n = add(d, r.kind, r.string("name"), String.valueOf(v + 1), r.string("type"), r.string("instance"), user);
			n.a.put("status", "working");
			n.a.put("release", p.string("release").isEmpty() ? r.string("release") : p.string("release"));
			n.a.put("comment", comment == null ? "" : comment);
			n.data = r.data;
			r.rel("successor").add(n.id);
			replace(d, p, r, n);
			if (task != 0) {
				rec(d, task).rel("associated_cv").add(n.id);
			}
			File f = new File(path(d, p, n.id, false));
			if (p.maintain && !f.exists()) {
				put(f, n);
			}
			f.setWritable(true);
			return n;
		});
	}

	private static void replace(Data d, Rec p, Rec old, Rec now) {
		LinkedHashMap<Integer, Integer> m = new LinkedHashMap<Integer, Integer>();
		p.members.forEach((k, v) -> m.put(k == old.id ? now.id : k, v == old.id ? now.id : v));
		p.members = m;
		p.root = p.root == old.id ? now.id : p.root;
	}

	/** Checks in a working version; its contents come from the work area when a project maintains it. */
	public void checkin(int id, String comment, String state, int task) {
		write(d -> checkin(d, rec(d, id), comment, state, task));
	}

	private Void checkin(Data d, Rec r, String comment, String state, int task) throws IOException {
		if (!r.string("status").equals("working")) {
			throw new IllegalStateException(fpn(r) + " is not checked out");
		}
		for (Rec p : using(d, r.id)) {
			File f = new File(path(d, p, r.id, false));
			if (p.maintain && f.isFile()) {
				r.data = Files.readAllBytes(f.toPath());
				f.setWritable(false);
			}
		}
		r.a.put("status", state == null || state.isEmpty() ? "integrate" : state);
		if (comment != null && comment.length() > 0) {
			r.a.put("comment", comment);
		}
		if (task != 0 && !rec(d, task).rel("associated_cv").contains(r.id)) {
			rec(d, task).rel("associated_cv").add(r.id);
		}
		touch(r);
		return null;
	}

	/** Deletes an object; a working version gives its place in projects back to its predecessor. */
	public void delete(int id) {
		write(d -> {
			Rec r = rec(d, id);
			List<Rec> preds = preds(d, id);
			for (Rec p : using(d, id)) {
				if (!preds.isEmpty()) {
					replace(d, p, r, preds.get(0));
					File f = new File(path(d, p, preds.get(0).id, false));
					if (p.maintain && preds.get(0).kind.equals("file")) {
						put(f, preds.get(0));
					}
				} else {
					p.members.remove(id);
				}
			}
			for (Rec o : d.recs.values()) {
				for (List<Integer> l : o.rel.values()) {
					l.remove((Integer) id);
				}
			}
			d.current.values().remove(id);
			d.recs.remove(id);
			return null;
		});
	}

	public void undoCheckout(String path) {
		Loc l = locate(path);
		if (l.obj == null || !l.obj.string("status").equals("working")) {
			throw new IllegalStateException(path + " is not checked out");
		}
		delete(l.obj.id);
	}

	public void useVersion(int project, int id, String version) {
		write(d -> {
			Rec p = rec(d, project), r = rec(d, id);
			for (Rec o : family(d, r)) {
				if (o.string("version").equals(version)) {
					use(d, p, r, o);
					return null;
				}
			}
			throw new IllegalArgumentException("No version " + version + " of " + fpn(r));
		});
	}

	private static void use(Data d, Rec p, Rec old, Rec now) throws IOException {
		replace(d, p, old, now);
		if (p.maintain && now.kind.equals("file")) {
			put(new File(path(d, p, now.id, false)), now);
		}
	}

	/**
	 * Merges version from into version to under the task: to is checked out in the project using it, the new
	 * version holds the changes both made since their nearest common ancestor (both sides between conflict
	 * markers where they changed the same lines) and is a successor of from as well.
	 */
	public Rec merge(String user, int from, int to, int task) {
		return write(d -> {
			Rec f = rec(d, from), t = rec(d, to);
			List<Rec> ps = using(d, to);
			if (!t.kind.equals("file") || ps.isEmpty()) {
				throw new IllegalArgumentException(fpn(t) + " is not a file version used in a project");
			}
			Rec a = ancestor(d, f, t), n = checkout(user, to, ps.get(0).id, task, "");
			List<String> out = merge3(lines(a), lines(t), lines(f), fpn(t), fpn(f));
			n.data = String.join("\n", out).getBytes("UTF-8");
			f.rel("successor").add(n.id);
			if (ps.get(0).maintain) {
				put(new File(path(d, ps.get(0), n.id, false)), n);
			}
			return n;
		});
	}

	private static List<String> lines(Rec r) throws IOException {
		return Arrays.asList(new String(r == null || r.data == null ? new byte[0] : r.data, "UTF-8").split("\n", -1));
	}

	/** The nearest version that both a and b are or descend from; null when none. */
	private static Rec ancestor(Data d, Rec a, Rec b) {
		Set<Integer> ofB = new HashSet<Integer>(), seen = new HashSet<Integer>();
		Deque<Rec> todo = new ArrayDeque<Rec>(Collections.singleton(b));
		while (!todo.isEmpty()) {
			Rec r = todo.poll();
			if (ofB.add(r.id)) {
				todo.addAll(preds(d, r.id));
			}
		}
		todo.add(a);
		while (!todo.isEmpty()) {
			Rec r = todo.poll();
			if (ofB.contains(r.id)) {
				return r;
			}
			if (seen.add(r.id)) {
				todo.addAll(preds(d, r.id));
			}
		}
		return null;
	}

	/** Three-way merge by lines: between the base lines both sides kept, a change only one side made is taken. */
	static List<String> merge3(List<String> base, List<String> ours, List<String> theirs, String ourName, String theirName) {
		int[] mo = match(base, ours), mt = match(base, theirs);
		List<String> out = new ArrayList<String>();
		for (int b = 0, o = 0, t = 0;;) {
			int s = b;
			while (s < base.size() && (mo[s] < 0 || mt[s] < 0)) {
				s++;
			}
			int oe = s < base.size() ? mo[s] : ours.size(), te = s < base.size() ? mt[s] : theirs.size();
			List<String> bc = base.subList(b, s), oc = ours.subList(o, oe), tc = theirs.subList(t, te);
			if (oc.equals(bc) || oc.equals(tc)) {
				out.addAll(tc);
			} else if (tc.equals(bc)) {
				out.addAll(oc);
			} else {
				out.add("<<<<<<< " + ourName);
				out.addAll(oc);
				out.add("=======");
				out.addAll(tc);
				out.add(">>>>>>> " + theirName);
			}
			if (s == base.size()) {
				return out;
			}
			out.add(base.get(s));
			b = s + 1;
			o = oe + 1;
			t = te + 1;
		}
	}

	/** For each line of a, the line of b it is paired with in a longest common subsequence; -1 when none. */
	private static int[] match(List<String> a, List<String> b) {
		int[][] l = new int[a.size() + 1][b.size() + 1];
		for (int i = a.size() - 1; i >= 0; i--) {
			for (int j = b.size() - 1; j >= 0; j--) {
				l[i][j] = a.get(i).equals(b.get(j)) ? l[i + 1][j + 1] + 1 : Math.max(l[i + 1][j], l[i][j + 1]);
			}
		}
		int[] m = new int[a.size()];
		Arrays.fill(m, -1);
		for (int i = 0, j = 0; i < a.size() && j < b.size();) {
			if (a.get(i).equals(b.get(j))) {
				m[i++] = j++;
			} else if (l[i + 1][j] >= l[i][j + 1]) {
				i++;
			} else {
				j++;
			}
		}
		return m;
	}

	/** The newest checked-in descendant of a version (itself if none). */
	public Rec recommend(int id) {
		return read(d -> recommend(d, rec(d, id)));
	}

	private static Rec recommend(Data d, Rec r) {
		Rec best = r;
		for (Rec s : recs(d, r.rel("successor"))) {
			Rec b = s.string("status").equals("working") ? null : recommend(d, s);
			best = b != null && b.id > best.id ? b : best;
		}
		return best;
	}

	/** Reconfigures: every checked-in member under a directory takes its newest checked-in version. */
	public void update(int project, int dir, boolean recurse, List<String> log) {
		write(d -> {
			Rec p = rec(d, project);
			List<Integer> scope = recurse ? below(p, dir == 0 ? p.root : dir) : new ArrayList<Integer>();
			if (!recurse) {
				p.members.forEach((m, parent) -> {
					if (parent == (dir == 0 ? p.root : dir)) {
						scope.add(m);
					}
				});
			}
			for (int m : scope) {
				Rec r = rec(d, m), now = r.kind.equals("file") && !r.string("status").equals("working") ? recommend(d, r) : r;
				if (now != r) {
					use(d, p, r, now);
					log.add("Updated " + fpn(r) + " to " + fpn(now));
				}
			}
			return null;
		});
	}

	public List<Rec> parallels(int id) {
		return read(d -> recs(d, rec(d, id).rel("successor")));
	}

	public void removeMember(int project, int id) {
		write(d -> {
			Rec p = rec(d, project);
			File f = new File(path(d, p, id, false));
			for (int m : below(p, id)) {
				p.members.remove(m);
			}
			p.members.remove(id);
			if (p.maintain && f.exists()) {
				try (java.util.stream.Stream<Path> all = Files.walk(f.toPath())) {
					all.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(x -> {
						x.setWritable(true);
						x.delete();
					});
				}
			}
			return null;
		});
	}

	public void move(int project, int id, int dir, String name) {
		write(d -> {
			Rec p = rec(d, project), r = rec(d, id);
			File from = new File(path(d, p, id, false));
			if (name != null) {
				r.a.put("name", name);
			}
			if (dir != 0) {
				p.members.put(id, dir);
			}
			File to = new File(path(d, p, id, false));
			if (p.maintain && from.exists() && !from.equals(to)) {
				to.getParentFile().mkdirs();
				Files.move(from.toPath(), to.toPath());
			}
			touch(r);
			return null;
		});
	}

	public byte[] contents(int id) {
		return read(d -> {
			Rec r = rec(d, id);
			for (Rec p : using(d, r.id)) {
				File f = new File(path(d, p, r.id, false));
				if (p.maintain && r.string("status").equals("working") && f.isFile()) {
					return Files.readAllBytes(f.toPath());
				}
			}
			return r.data == null ? new byte[0] : r.data;
		});
	}

	public void setContents(int id, byte[] data) {
		write(d -> rec(d, id).data = data);
	}

	/** Replaces %attr% keywords in a file's work-area copy with the object's attributes. */
	public void expandKeywords(int id, int project) {
		write(d -> {
			Rec r = rec(d, id);
			File f = new File(path(d, rec(d, project), id, false));
			String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
			for (String k : new String[] { "name", "version", "type", "instance", "owner", "status", "release", "task" }) {
				text = text.replace("%" + k + "%", String.valueOf(value(d, r, k, null)));
			}
			f.setWritable(true);
			Files.write(f.toPath(), text.getBytes("UTF-8"));
			f.setWritable(r.string("status").equals("working"));
			return null;
		});
	}

	/** Work-area files that differ from the database: missing, changed or not controlled. */
	public List<String[]> conflicts(int project, int start, boolean missing, boolean uncontrolled, Collection<?> ignored) {
		return read(d -> {
			Rec p = rec(d, project);
			List<String[]> l = new ArrayList<String[]>();
			int top = start == 0 || start == project ? p.root : start;
			List<Integer> scope = below(p, top);
			scope.add(0, top);
			for (int m : scope) {
				Rec r = rec(d, m);
				File f = new File(path(d, p, m, false));
				if (r.kind.equals("file") && !f.exists() && missing) {
					l.add(new String[] { "missing", f.getPath() });
				} else if (r.kind.equals("file") && f.isFile() && !Arrays.equals(Files.readAllBytes(f.toPath()), r.data)) {
					l.add(new String[] { r.string("status").equals("working") ? "working" : "changed", f.getPath() });
				}
				String[] names = r.kind.equals("dir") ? f.list() : null;
				for (String n : names == null || !uncontrolled ? new String[0] : names) {
					if (child(d, p, m, n) == null && !(ignored != null && (ignored.contains(n) || ignored.contains(new File(f, n).getPath())))) {
						l.add(new String[] { "uncontrolled", new File(f, n).getPath() });
					}
				}
			}
			return l;
		});
	}

	/** Resolves one conflict: the work area takes the database's copy, or the database the work area's. */
	public void resolve(int project, String[] conflict, boolean toWorkArea, String user, int task) throws IOException {
		Loc l = locate(conflict[1]);
		if (toWorkArea) {
			if (l.obj != null && l.obj.kind.equals("file")) {
				write(d -> {
					put(new File(conflict[1]), rec(d, l.obj.id));
					return null;
				});
			}
		} else if (conflict[0].equals("missing")) {
			removeMember(project, l.obj.id);
		} else if (conflict[0].equals("uncontrolled")) {
			String name = new File(conflict[1]).getName();
			Rec r = create(user, project, l.dir == null ? rec(project).root : l.dir.id, name,
					new File(conflict[1]).isDirectory() ? "dir" : null, task);
			if (r.kind.equals("dir")) {
				for (String[] c : conflicts(project, r.id, false, true, null)) {
					resolve(project, c, false, user, task);
				}
			}
		} else {
			Rec r = conflict[0].equals("working") ? l.obj : checkout(user, l.obj.id, project, task, "");
			setContents(r.id, Files.readAllBytes(Paths.get(conflict[1])));
		}
	}

	private Rec rec(int id) {
		return get(id);
	}

	// ---- tasks and change requests

	public Rec createTask(String user, Map<String, String> props) {
		return write(d -> {
			Rec t = add(d, "task", String.valueOf(d.tasks++), "1", "task", "probtrac", user);
			String resolver = props.getOrDefault("resolver", "");
			t.a.put("resolver", resolver.isEmpty() ? user : resolver);
			t.a.put("status", "task_assigned");
			props.forEach((k, v) -> {
				if (!k.equals("resolver") && v != null) {
					t.a.put(k, v);
				}
			});
			return t;
		});
	}

	/** Completes a task: its working versions are checked in, the task takes the status completed. */
	public void completeTask(int task) {
		write(d -> {
			Rec t = rec(d, task);
			for (Rec r : recs(d, t.rel("associated_cv"))) {
				if (r.kind.equals("file") && r.string("status").equals("working")) {
					checkin(d, r, "", "", 0);
				}
			}
			t.a.put("status", "completed");
			t.a.put("completion_date", new Date());
			touch(t);
			return null;
		});
	}

	public Rec createChangeRequest(String user, String synopsis, String resolver) {
		return write(d -> {
			Rec c = add(d, "problem", String.valueOf(d.crs++), "1", "problem", "probtrac", user);
			c.a.put("problem_synopsis", synopsis);
			c.a.put("resolver", resolver == null || resolver.isEmpty() ? user : resolver);
			c.a.put("crstatus", "assigned");
			return c;
		});
	}

	/** A baseline of projects given by their four-part names, separated by commas. */
	public Rec createBaseline(String user, String name, String projects) {
		return write(d -> {
			Rec b = add(d, "baseline", name, "1", "baseline", instance(d, "baseline", name, "baseline"), user);
			b.a.put("status", "published_baseline");
			b.a.put("release", "");
			for (String p : projects.split(",")) {
				if (p.trim().length() > 0) {
					b.rel("baseline_project").add(byFpn(d, p).id);
				}
			}
			return b;
		});
	}

	public Rec saveQuery(String user, String name, String query, boolean changeRequests) {
		return write(d -> {
			new QueryParser(query, d, user).parse();
			Rec q = add(d, "query", name, "1", "query", instance(d, "query", name, "query"), user);
			q.a.put("query_string", query);
			q.a.put("return_type", changeRequests ? "problem" : "task");
			return q;
		});
	}

	// ---- what the client's own windows show

	public String describe(int id) {
		return read(d -> {
			Rec r = rec(d, id);
			StringBuilder b = new StringBuilder(fpn(r) + "\n\n");
			Set<String> names = new TreeSet<String>(r.a.keySet());
			names.addAll(Arrays.asList("task", "displayname"));
			for (String n : names) {
				Object v = value(d, r, n, null);
				b.append(n).append(" = ").append(v instanceof Date ? new SimpleDateFormat().format((Date) v) : v).append('\n');
			}
			for (Map.Entry<String, ArrayList<Integer>> e : r.rel.entrySet()) {
				for (Rec o : recs(d, e.getValue())) {
					b.append(e.getKey()).append(" -> ").append(fpn(o)).append('\n');
				}
			}
			if (r.kind.equals("project")) {
				b.append("\nwork area: ").append(r.maintain ? r.wa : "not maintained").append("\nmembers:\n");
				for (int m : below(r, r.root)) {
					b.append("  ").append(path(d, r, m, true)).append("  ").append(fpn(rec(d, m))).append("  ")
							.append(rec(d, m).string("status")).append('\n');
				}
			}
			return b.toString();
		});
	}

	public String historyText(int id) {
		return read(d -> {
			StringBuilder b = new StringBuilder();
			for (Rec r : family(d, rec(d, id))) {
				b.append(fpn(r)).append("  ").append(r.string("status")).append("  ").append(r.string("owner")).append("  task ")
						.append(value(d, r, "task", null)).append("  ").append(r.string("comment")).append('\n');
				for (Rec p : preds(d, r.id)) {
					b.append("    predecessor ").append(fpn(p)).append('\n');
				}
			}
			return b.toString();
		});
	}

	public String overview(String user) {
		return read(d -> {
			StringBuilder b = new StringBuilder("Database " + dir + ", user " + user + "\n");
			Integer cur = d.current.get(user);
			b.append("current task: ").append(cur == null || !d.recs.containsKey(cur) ? "none" : fpn(d.recs.get(cur))).append('\n');
			for (String kind : new String[] { "project", "task", "problem", "baseline", "query" }) {
				b.append('\n').append(kind).append(":\n");
				for (Rec r : d.recs.values()) {
					if (r.kind.equals(kind)) {
						b.append("  ").append(fpn(r)).append("  ").append(r.string("status")).append(r.string("crstatus")).append("  ")
								.append(r.string("task_synopsis")).append(r.string("problem_synopsis")).append(r.string("query_string")).append('\n');
					}
				}
			}
			return b.toString();
		});
	}
}
