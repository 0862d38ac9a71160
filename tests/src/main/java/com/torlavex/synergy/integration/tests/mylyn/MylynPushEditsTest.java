/*
 * Synchronizes a one-task query once to bring the task into the task list, edits its due date
 * locally, then runs a user-started synchronize that must push the edit to Synergy. The task's
 * modification date is moved forward so the task list's copy counts as the newer one.
 */
package com.torlavex.synergy.integration.tests.mylyn;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Date;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.mylyn.internal.tasks.core.RepositoryQuery;
import org.eclipse.mylyn.internal.tasks.core.sync.SynchronizeQueriesJob;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.junit.Test;

import com.torlavex.synergy.integration.util.common.CMUtil;

/** A task edited in the task list (a new due date) reaches Synergy when the user synchronizes. */
public class MylynPushEditsTest {

	@Test
	public void locallyEditedTaskIsPushedOnSynchronize() throws Exception {
		TaskRepository repository = MylynFixture.repository("Mylyn Push");
		String id = MylynFixture.createTask("Mylyn Push", "Mylyn push me", "high");
		RepositoryQuery query = (RepositoryQuery) MylynFixture.MODEL.createRepositoryQuery(repository);
		// The query's URL is a condition selecting only the new task's number.
		query.setUrl("task_number='" + id + "'");
		MylynFixture.TASK_LIST.addQuery(query);
		// The first synchronize fills the query with the task; the fixture also sets a fresh data
		// path.
		MylynFixture.synchronize(repository, query);
		ITask task = query.getChildren().iterator().next();

		// the local edit: the task list's copy is now newer than Synergy's
		Date due = CMUtil.getDateFromString("03/15/30 02:30 PM");
		task.setDueDate(due);
		// Moved 120000 ms, two minutes, past the last modification date.
		task.setModificationDate(new Date(task.getModificationDate().getTime() + 120000));
		SynchronizeQueriesJob job = new SynchronizeQueriesJob(MylynFixture.TASK_LIST, MylynFixture.DATA, MylynFixture.MODEL,
				MylynFixture.connector(), repository, Collections.singleton(query));
		// Marks the synchronize as started by the user.
		job.setUser(true);
		job.run(new NullProgressMonitor());

		String pushed = MylynFixture.connector().getTaskData(repository, id, new NullProgressMonitor()).getRoot().getAttribute("duedate").getValue();
		// Compared as parsed dates, not as text.
		assertEquals(due, CMUtil.getDateFromString(pushed));
	}
}
