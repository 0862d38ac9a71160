/*
 * Stand-in (stubs/synergy), not the CM product: the entry point of the change-request API.
 */
package com.torlavex.cm.crapi;

import com.torlavex.cm.objectapi.ClientSessionContext;
import com.torlavex.cm.objectapi.CmObject;
import com.torlavex.cm.objectapi.Task;

import java.util.Collection;
import java.util.List;

public final class CrRootImpl {
	private static final CrRootImpl INSTANCE = new CrRootImpl();

	public static CrRootImpl getInstance() {
		return INSTANCE;
	}

	public ChangeRequestUtils changeRequestUtils() {
		return new ChangeRequestUtils();
	}

	public static final class ChangeRequestUtils {
		/** The change requests assigned to the user; %user% stands for the user. */
		public String getAssignedToMeQueryString(ClientSessionContext c) {
			return "crstatus='assigned' and resolver='%user%'";
		}

		public String getAssignedToMeQueryString(CrapiContext c) {
			return getAssignedToMeQueryString((ClientSessionContext) c);
		}

		public List<Object> queryObjects(ClientSessionContext c, String query, Collection<?> names) {
			return CmObject.of(c, c.db.query(query, c.user, r -> r.kind.equals("problem")), names);
		}

		public List<Object> getAssociatedChangeRequests(ClientSessionContext c, Task task, Collection<?> names) {
			return CmObject.of(c, c.db.relatedTo(task.id, "associated_task"), names);
		}
	}
}
