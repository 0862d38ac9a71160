package com.torlavex.synergy.integration.tests.mylyn;

import static org.junit.Assert.assertEquals;

import org.eclipse.mylyn.internal.tasks.core.TaskActivityManager;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.junit.Test;

/** Activating a Synergy task makes it the connection's default task. */
public class MylynActivateTaskTest {

	@Test
	public void activatedTaskBecomesTheDefaultTask() throws Exception {
		TaskRepository repository = MylynFixture.repository("Mylyn Activate");
		MylynFixture.createTask("Mylyn Activate", "Mylyn not active", "low");
		String id = MylynFixture.createTask("Mylyn Activate", "Mylyn active", "low");
		ITask task = MylynFixture.MODEL.createTask(repository, id);
		MylynFixture.TASK_LIST.addTask(task);
		// tasks.core's activity manager calls the activation listeners contributed to its extension point
		new TaskActivityManager(MylynFixture.MANAGER, MylynFixture.TASK_LIST).activateTask(task);
		assertEquals(id, MylynFixture.defaultTask("Mylyn Activate"));
	}
}
