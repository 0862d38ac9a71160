/*
 * Stand-in (stubs/synergy), not the CM product: a query string and the kind of objects it returns.
 */
package com.torlavex.cm.objectapi.query;

import com.torlavex.cm.crapi.ChangeRequest;
import com.torlavex.cm.objectapi.Task;

public class Query {
	private String queryString = "";
	private final boolean changeRequests;

	public Query(String queryString, boolean changeRequests) {
		this.queryString = queryString;
		this.changeRequests = changeRequests;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public String getQueryString() {
		return queryString;
	}

	/** The class of the objects the query returns: crapi.ChangeRequest or objectapi.Task. */
	public Class<?> getReturnType() {
		return changeRequests ? ChangeRequest.class : Task.class;
	}

	public boolean isChangeRequestQuery() {
		return changeRequests;
	}
}
