/*
 * Uploads and downloads task attachments through the Synergy connector's attachment handler, each
 * test on its own started connection and repository from MylynFixture. Uploaded files are read
 * back from the task data the connector builds, then fetched as a stream. Failures are expected as
 * CoreException: a download of an id the task lacks, and an upload to a task number never created.
 * The last test checks that an upload leaves alone a user's file of the same name in the working
 * directory.
 */
package com.torlavex.synergy.integration.tests.mylyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.mylyn.internal.tasks.core.data.FileTaskAttachmentSource;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.AbstractTaskAttachmentHandler;
import org.eclipse.mylyn.tasks.core.data.TaskAttachmentMapper;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.junit.Test;

/** An attachment uploaded to a task is listed in its data and downloaded again. */
public class MylynAttachmentTest {

	@Test
	public void uploadedAttachmentIsDownloadedAgain() throws Exception {
		TaskRepository repository = MylynFixture.repository("Mylyn Attach");
		String id = MylynFixture.createTask("Mylyn Attach", "Mylyn attachments", "low");
		ITask task = MylynFixture.MODEL.createTask(repository, id);
		AbstractTaskAttachmentHandler handler = MylynFixture.connector().getTaskAttachmentHandler();
		FileTaskAttachmentSource source = new FileTaskAttachmentSource(MylynFixture.tempFile("notes.txt", "attached text"));
		source.setDescription("the notes");
		// An empty comment and no attachment attribute; the handler takes the file name and
		// description from the source.
		handler.postContent(repository, task, source, "", null, new NullProgressMonitor());

		// The first attachment of a task sits under the attachment prefix with suffix "1".
		TaskAttribute attachment = MylynFixture.connector().getTaskData(repository, id, new NullProgressMonitor())
				.getRoot().getAttribute(TaskAttribute.PREFIX_ATTACHMENT + "1");
		TaskAttachmentMapper mapper = TaskAttachmentMapper.createFrom(attachment);
		assertEquals("notes.txt", mapper.getFileName());
		assertEquals("the notes", mapper.getDescription());
		// The stream is closed by try-with-resources even when the content check fails.
		try (InputStream in = handler.getContent(repository, task, attachment, new NullProgressMonitor())) {
			assertEquals("attached text", new String(in.readAllBytes()));
		}

		// an attachment the task does not hold fails the download instead of handing on no stream
		mapper.setAttachmentId("missing.txt");
		// The mapper's change only reaches the attribute once applied back to it.
		mapper.applyTo(attachment);
		try {
			// close() is reached only if getContent wrongly returns a stream.
			handler.getContent(repository, task, attachment, new NullProgressMonitor()).close();
			fail("downloaded an attachment the task does not hold");
		} catch (CoreException expected) {
		}
	}

	@Test
	public void uploadToATaskSynergyDoesNotHoldFails() throws Exception {
		TaskRepository repository = MylynFixture.repository("Mylyn Attach None");
		// 999 was never created on this connection's new database, so the upload has no task to
		// attach to.
		ITask task = MylynFixture.MODEL.createTask(repository, "999");
		FileTaskAttachmentSource source = new FileTaskAttachmentSource(MylynFixture.tempFile("lost.txt", "lost"));
		source.setDescription("lost");
		try {
			MylynFixture.connector().getTaskAttachmentHandler().postContent(repository, task, source, "", null, new NullProgressMonitor());
			fail("a failed upload was reported as done");
		} catch (CoreException expected) {
		}
	}

	@Test
	public void uploadLeavesAFileOfTheSameNameInTheWorkingDirectory() throws Exception {
		TaskRepository repository = MylynFixture.repository("Mylyn Attach Cwd");
		ITask task = MylynFixture.MODEL.createTask(repository, MylynFixture.createTask("Mylyn Attach Cwd", "cwd", "low"));
		// A file with the upload's name in the working directory, whose content must not be
		// overwritten by the upload.
		File own = new File(System.getProperty("user.dir"), "mylyn-attach-own.txt");
		Files.writeString(own.toPath(), "the user's own");
		FileTaskAttachmentSource source = new FileTaskAttachmentSource(MylynFixture.tempFile(own.getName(), "attached"));
		source.setDescription("attached");
		try {
			MylynFixture.connector().getTaskAttachmentHandler().postContent(repository, task, source, "", null, new NullProgressMonitor());
			assertEquals("the user's own", Files.readString(own.toPath()));
		} finally {
			// Deleted in finally, so a failed check leaves no file behind in the working
			// directory.
			own.delete();
		}
	}
}
