/*
 * Stand-in (stubs/synergy), not the CM product: a started CM client - login, the current task
 * and its listeners, and the client's own windows (plain windows showing what the database holds).
 */
package com.torlavex.cm.ccm_client.remote;

import com.torlavex.cm.objectapi.ClientSessionContext;
import com.torlavex.cm.objectapi.ClientSessionContextImpl;
import com.torlavex.cm.objectapi.CmRootImpl;
import com.torlavex.cm.objectapi.Directory;
import com.torlavex.cm.objectapi.Project;
import com.torlavex.cm.objectapi.Task;
import com.torlavex.cm.objectapi.VersionedObject;
import com.torlavex.cm.standin.Db;
import com.torlavex.cm.standin.Db.Rec;
import com.torlavex.cm.standin.Windows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public final class CcmClientControllerImpl {
	private final ClientSessionContextImpl session;
	private final Db db;
	private final String user;
	private final List<Object[]> listeners = new ArrayList<Object[]>(); // {Integer id, listener}; never hashed
	private int nextId = 1;

	private CcmClientControllerImpl(Db db, String user) {
		this.db = db;
		this.user = user;
		this.session = new ClientSessionContextImpl(db, user, this);
	}

	/** Logs in; a wrong password, an unknown user or a missing database path ends in an exception. */
	public static CcmClientControllerImpl newInstance(CcmClientStartupStrategy s, boolean start) throws IOException {
		if (s.user == null || s.user.isEmpty() || s.database == null || s.database.isEmpty()) {
			throw new IllegalArgumentException("Login needs a user name and a database path");
		}
		Db db = Db.open(s.database);
		db.login(s.user, s.password == null ? "" : s.password, CmRootImpl.getInstance().isClientTrusted());
		return new CcmClientControllerImpl(db, s.user);
	}

	public ClientSessionContextImpl getClientSessionContext() {
		return session;
	}

	public Task getCurrentTask() {
		Integer t = db.current(user);
		return t == null ? null : new Task(session, db.get(t), null);
	}

	/** Sets (null: clears) the current task and tells the listeners, from a thread of its own. */
	public void setCurrentTask(Task task) {
		db.setCurrent(user, task == null ? 0 : task.id);
		List<Object[]> now = new ArrayList<Object[]>(listeners);
		Thread t = new Thread(() -> {
			for (Object[] l : now) {
				try {
					if (task == null) {
						((CcmClientTaskEventListener) l[1]).currentTaskCleared();
					} else {
						((CcmClientTaskEventListener) l[1]).currentTaskChanged(task);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}, "stand-in task events");
		t.setDaemon(true);
		t.start();
	}

	public Integer addTaskEventListener(CcmClientTaskEventListener l) throws IOException, ClassNotFoundException {
		listeners.add(new Object[] { nextId, held(l) });
		return nextId++;
	}

	/**
	 * The stub as a client process holds it: read back from its serialized form, the RMI runtime
	 * counts the reference and keeps the listener exported (a stub handed over in-process is not counted).
	 */
	@SuppressWarnings("unchecked")
	private static <T> T held(T stub) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(stub);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (T) in.readObject();
		}
	}

	public void removeTaskEventListener(Integer id) {
		listeners.removeIf(l -> id.equals(l[0]));
	}

	public void prepareForExit() {
		listeners.clear();
	}

	public Boolean isSupportForChangeRequestsPresent() {
		return Boolean.TRUE;
	}

	public void completeTask(Task task) {
		db.completeTask(task.id);
	}

	public void undoCheckOut(String path, Task task) {
		db.undoCheckout(path);
	}

	public void sync(Project p) {
		db.sync(p.id, null, new ArrayList<String>());
	}

	public void sync(Project p, List<?> ignored) {
		db.sync(p.id, ignored, new ArrayList<String>());
	}

	// ---- the client's own windows

	private String text(ClientSessionContext c, int id) {
		Rec r = db.get(id);
		return r.kind.equals("file") ? new String(db.contents(id)) : db.describe(id);
	}

	public void compare(VersionedObject a, VersionedObject b) {
		Windows.show("Compare " + a + " with " + b, a + ":\n" + text(session, a.id) + "\n\n" + b + ":\n" + text(session, b.id));
	}

	/** Merges a into b under the task: a new version of b in its project, a successor of both. */
	public void merge(VersionedObject a, VersionedObject b, Task task) {
		db.merge(user, a.id, b.id, task == null ? 0 : task.id);
	}

	public void compareWithPredecessor(String path) {
		Rec r = db.locate(path).obj;
		List<Rec> preds = r == null ? new ArrayList<Rec>() : db.predecessors(r.id);
		if (preds.isEmpty()) {
			throw new IllegalArgumentException(path + " has no predecessor");
		}
		Windows.show("Compare " + path + " with its predecessor", Db.fpn(r) + ":\n" + text(session, r.id) + "\n\n"
				+ Db.fpn(preds.get(0)) + ":\n" + text(session, preds.get(0).id));
	}

	public void detectMembershipConflicts(Project p, boolean subprojects) {
		StringBuilder b = new StringBuilder();
		for (Rec m : subprojects ? db.hierarchy(p.id) : db.members(p.id, 0)) {
			Rec newer = db.recommend(m.id);
			if (newer.id != m.id) {
				b.append(Db.fpn(m)).append(": newer version ").append(Db.fpn(newer)).append('\n');
			}
		}
		Windows.show("Membership conflicts of " + p, b.length() == 0 ? "none" : b.toString());
	}

	public void showHistory(VersionedObject o) {
		Windows.show("History of " + o, db.historyText(o.id));
	}

	public void showProperties(VersionedObject o) {
		Windows.show("Properties of " + o, db.describe(o.id));
	}

	public void showProperties(Directory o) {
		showProperties((VersionedObject) o);
	}

	public void showProperties(Project o) {
		showProperties((VersionedObject) o);
	}

	public void showProperties(Task o) {
		Windows.show("Properties of task " + db.get(o.id).string("name"), db.describe(o.id));
	}

	/** The main window: what the database holds, and forms for a new change request and a new baseline. */
	public void showMainWindow() {
		Windows.show("Synergy " + db.dir, db.overview(user));
		Windows.ask("New change request", new String[] { "Synopsis", "Resolver" }, v -> db.createChangeRequest(user, v[0], v[1]));
		Windows.ask("New baseline", new String[] { "Name", "Projects (four-part names)" }, v -> db.createBaseline(user, v[0], v[1]));
	}

	public void createTaskQuery(CompletionNotifier stub) throws IOException, ClassNotFoundException {
		CompletionNotifier notifier = held(stub);
		Windows.ask("Define task query", new String[] { "Query name", "Query string" }, v -> {
			if (v[0].isEmpty()) {
				throw new IllegalArgumentException("The query needs a name");
			}
			db.saveQuery(user, v[0], v[1], false);
			try {
				notifier.completed(v[0]);
			} catch (RemoteException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		});
	}

	/** Creates a project; without a name, the client's window asks for one. */
	public void createProject(String name, String version) {
		if (name != null) {
			db.createProject(user, name, version == null ? "1" : version, "", "", null, "", 0);
			return;
		}
		Windows.ask("Create project", new String[] { "Name", "Version", "Release", "Purpose" },
				v -> db.createProject(user, v[0], v[1], v[2], v[3], null, "", 0));
	}
}
