/*
 * Stand-in (stubs/synergy), not the CM product: a project version - its members, directories,
 * work area and the commands run on it.
 */
package com.torlavex.cm.objectapi;

import com.torlavex.cm.objectapi.Parts.Cmd;
import com.torlavex.cm.objectapi.Parts.WorkAreaProperties;
import com.torlavex.cm.standin.Db.Rec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Project extends VersionedObject {
	public enum CheckOutScope {
		PROJECT_ONLY, PROJECT_AND_ALL_SUBPROJECTS
	}

	public Project(ClientSessionContext s, Rec r, Collection<?> names) {
		super(s, r, names);
	}

	public List<Object> getMembers(ClientSessionContext c, Directory dir, Collection<?> names) {
		return of(c, c.db.members(id, dir.id), names);
	}

	public List<Object> getMembers(ClientSessionContextImpl c, Directory dir, Collection<?> names) {
		return getMembers((ClientSessionContext) c, dir, names);
	}

	public Directory getRootDirectory(ClientSessionContext c, Collection<?> names) {
		return new Directory(c, c.db.get(c.db.rootOf(id)), names);
	}

	public Directory getRootDirectory(ClientSessionContextImpl c, Collection<?> names) {
		return getRootDirectory((ClientSessionContext) c, names);
	}

	public List<Object> getSubprojects(ClientSessionContext c, boolean recursive, Collection<?> names) {
		List<Rec> l = new ArrayList<Rec>();
		for (Rec r : recursive ? c.db.hierarchy(id) : c.db.members(id, 0)) {
			if (r.kind.equals("project")) {
				l.add(r);
			}
		}
		return of(c, l, names);
	}

	public List<Object> getSubprojects(ClientSessionContextImpl c, boolean recursive, Collection<?> names) {
		return getSubprojects((ClientSessionContext) c, recursive, names);
	}

	public WorkAreaProperties getWorkAreaProperties(ClientSessionContext c) {
		return new WorkAreaProperties(c.db.get(id));
	}

	public WorkAreaProperties getWorkAreaProperties(ClientSessionContextImpl c) {
		return getWorkAreaProperties((ClientSessionContext) c);
	}

	public void setPurpose(ClientSessionContext c, String purpose, boolean subprojects) {
		c.db.setPurpose(id, purpose, subprojects);
	}

	public void setPurpose(ClientSessionContextImpl c, String purpose, boolean subprojects) {
		setPurpose((ClientSessionContext) c, purpose, subprojects);
	}

	public Cmd getProjectCopyCmd(ClientSessionContext c) {
		return new Cmd(c, "copy").with("project", this);
	}

	public Cmd getProjectCopyCmd(ClientSessionContextImpl c) {
		return getProjectCopyCmd((ClientSessionContext) c);
	}

	public Cmd getProjectGetWorkAreaConflictsCmd(ClientSessionContext c) {
		return new Cmd(c, "conflicts").with("project", this);
	}

	public Cmd getProjectGetWorkAreaConflictsCmd(ClientSessionContextImpl c) {
		return getProjectGetWorkAreaConflictsCmd((ClientSessionContext) c);
	}

	public Cmd getProjectSetWorkAreaPropertiesCmd(ClientSessionContext c, WorkAreaProperties p) {
		return new Cmd(c, "workarea").with("project", this).with("properties", p);
	}

	public Cmd getProjectSetWorkAreaPropertiesCmd(ClientSessionContextImpl c, WorkAreaProperties p) {
		return getProjectSetWorkAreaPropertiesCmd((ClientSessionContext) c, p);
	}

	public Cmd getProjectUpdateMembersCmd(ClientSessionContext c) {
		return new Cmd(c, "update").with("project", this);
	}

	public Cmd getProjectUpdateMembersCmd(ClientSessionContextImpl c) {
		return getProjectUpdateMembersCmd((ClientSessionContext) c);
	}

	public Cmd getVersionedObjectCreateCmd(ClientSessionContext c, Directory dir) {
		return new Cmd(c, "create").with("project", this).with("directory", dir);
	}

	public Cmd getCreateMemberCmd(ClientSessionContextImpl c, Directory dir) {
		return getVersionedObjectCreateCmd(c, dir);
	}

	public void moveMember(ClientSessionContext c, VersionedObject member, Directory to, Project p, Task t) {
		c.db.move(id, member.id, to.id, null);
	}

	public void moveMember(ClientSessionContextImpl c, VersionedObject member, Directory to, Project p, Task t) {
		moveMember((ClientSessionContext) c, member, to, p, t);
	}

	public VersionedObject recommend(ClientSessionContext c, VersionedObject member, Collection<?> names) {
		return (VersionedObject) of(c, c.db.recommend(member.id), names);
	}

	public VersionedObject recommend(ClientSessionContextImpl c, VersionedObject member, Collection<?> names) {
		return recommend((ClientSessionContext) c, member, names);
	}

	public void removeMember(ClientSessionContext c, VersionedObject member, Task t) {
		c.db.removeMember(id, member.id);
	}

	public void removeMember(ClientSessionContextImpl c, VersionedObject member, Task t) {
		removeMember((ClientSessionContext) c, member, t);
	}

	public void useVersion(ClientSessionContext c, VersionedObject member, String version) {
		c.db.useVersion(id, member.id, version);
	}

	public void useVersion(ClientSessionContextImpl c, VersionedObject member, String version) {
		useVersion((ClientSessionContext) c, member, version);
	}
}
