/*
 * Stand-in (stubs/synergy), not the CM product: a task - its properties, the versions associated
 * with it and the task it fixes.
 */
package com.torlavex.cm.objectapi;

import com.torlavex.cm.objectapi.helper.Attribute;
import com.torlavex.cm.standin.Db.Rec;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class Task extends ControlledObject {
	public Task(ClientSessionContext s, Rec r, Collection<?> names) {
		super(s, r, names);
	}

	public void associateObject(ClientSessionContext c, VersionedObject o) {
		c.db.relate(id, "associated_cv", o.id, true);
	}

	public void associateObject(ClientSessionContextImpl c, VersionedObject o) {
		associateObject((ClientSessionContext) c, o);
	}

	public void disassociateObject(ClientSessionContext c, VersionedObject o) {
		c.db.relate(id, "associated_cv", o.id, false);
	}

	public void disassociateObject(ClientSessionContextImpl c, VersionedObject o) {
		disassociateObject((ClientSessionContext) c, o);
	}

	public List<Object> getAssociatedObjects(ClientSessionContext c, Collection<?> names) {
		return of(c, c.db.related(id, "associated_cv"), names);
	}

	private String get(ClientSessionContext c, String name) {
		return c.db.get(id).string(name);
	}

	private void set(ClientSessionContext c, String name, Object value) {
		c.db.setAttribute(id, name, null, value);
	}

	public String getDisplayName(ClientSessionContext c) {
		return get(c, "name");
	}

	public String getDisplayName(ClientSessionContextImpl c) {
		return getDisplayName((ClientSessionContext) c);
	}

	public String getTaskId(ClientSessionContext c) {
		return get(c, "name");
	}

	public String getTaskId(ClientSessionContextImpl c) {
		return getTaskId((ClientSessionContext) c);
	}

	/** null when the task has no priority. */
	public String getPriority(ClientSessionContext c) {
		String v = get(c, "priority");
		return v.isEmpty() ? null : v;
	}

	public String getPriority(ClientSessionContextImpl c) {
		return getPriority((ClientSessionContext) c);
	}

	public String getResolver(ClientSessionContext c) {
		return get(c, "resolver");
	}

	public String getResolver(ClientSessionContextImpl c) {
		return getResolver((ClientSessionContext) c);
	}

	public String getSynopsis(ClientSessionContext c) {
		return get(c, "task_synopsis");
	}

	public String getSynopsis(ClientSessionContextImpl c) {
		return getSynopsis((ClientSessionContext) c);
	}

	public void setSynopsis(ClientSessionContext c, String v) {
		set(c, "task_synopsis", v);
	}

	public void setSynopsis(ClientSessionContextImpl c, String v) {
		setSynopsis((ClientSessionContext) c, v);
	}

	public void setDescription(ClientSessionContext c, String v) {
		set(c, "task_description", v);
	}

	public void setDescription(ClientSessionContextImpl c, String v) {
		setDescription((ClientSessionContext) c, v);
	}

	public void setPriority(ClientSessionContext c, String v) {
		set(c, "priority", v);
	}

	public void setPriority(ClientSessionContextImpl c, String v) {
		setPriority((ClientSessionContext) c, v);
	}

	public void setSubsystem(ClientSessionContext c, String v) {
		set(c, "task_subsys", v);
	}

	public void setSubsystem(ClientSessionContextImpl c, String v) {
		setSubsystem((ClientSessionContext) c, v);
	}

	public void setEstimatedTime(ClientSessionContext c, String v) {
		set(c, "est_duration", v);
	}

	public void setEstimatedTime(ClientSessionContextImpl c, String v) {
		setEstimatedTime((ClientSessionContext) c, v);
	}

	public void setEstimatedDate(ClientSessionContext c, Date v) {
		set(c, "est_completion_date", v);
	}

	public void setEstimatedDate(ClientSessionContextImpl c, Date v) {
		setEstimatedDate((ClientSessionContext) c, v);
	}

	public void setAttributes(ClientSessionContext c, Collection<?> attributes) {
		for (Object a : attributes) {
			setAttribute(c, (Attribute) a);
		}
	}

	public void setAttributes(ClientSessionContextImpl c, Collection<?> attributes) {
		setAttributes((ClientSessionContext) c, attributes);
	}

	/** A completed task can be named as the task another task fixes. */
	public Boolean canBeFixed(ClientSessionContext c) {
		return get(c, "status").equals("completed");
	}

	public Boolean canBeFixed(ClientSessionContextImpl c) {
		return canBeFixed((ClientSessionContext) c);
	}

	public Task getFixedTask(ClientSessionContext c, Collection<?> names) {
		List<Object> l = of(c, c.db.related(id, "fixed_task"), names);
		return l.isEmpty() ? null : (Task) l.get(0);
	}

	public Task getFixedTask(ClientSessionContextImpl c, Collection<?> names) {
		return getFixedTask((ClientSessionContext) c, names);
	}

	public void setFixedTask(ClientSessionContext c, Task fixed) {
		c.db.setRelated(id, "fixed_task", fixed == null ? 0 : fixed.id);
	}

	public void setFixedTask(ClientSessionContextImpl c, Task fixed) {
		setFixedTask((ClientSessionContext) c, fixed);
	}

	public void removeFixedTask(ClientSessionContext c) {
		c.db.setRelated(id, "fixed_task", 0);
	}

	public void removeFixedTask(ClientSessionContextImpl c) {
		removeFixedTask((ClientSessionContext) c);
	}
}
