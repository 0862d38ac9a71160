/*
 * Drives the Synergy History view of one file, always on the display thread, to check a compare,
 * the three merge actions, a manual merge in the compare editor and Use Version. Each test gets a
 * fresh HistoryFixture in share(), and close() shuts every editor before closing the fixture. The
 * merge helper selects the other version first and the current one second, and queues a "Yes"
 * answer before the action runs. Merges build on each other: each one checks in its result, so the
 * next merge sees a newer current version.
 */
package com.torlavex.synergy.integration.tests.history;

import static com.torlavex.synergy.integration.tests.history.HistoryFixture.action;
import static com.torlavex.synergy.integration.tests.history.HistoryFixture.answerNextDialog;
import static com.torlavex.synergy.integration.tests.history.HistoryFixture.onDisplay;
import static com.torlavex.synergy.integration.tests.history.HistoryFixture.page;
import static com.torlavex.synergy.integration.tests.history.HistoryFixture.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;

/** Comparing and merging versions of a file from the Synergy History view, and using one. */
public class HistoryMergeTest {
	/**
	 * Recreated before each test, so no version made by one test is seen by another.
	 */
	private HistoryFixture f;

	@Before
	public void share() throws Exception {
		f = new HistoryFixture("HistMerge");
	}

	@After
	public void close() throws Exception {
		onDisplay(() -> {
			// false discards unsaved editor content, such as a compare editor left open by a
			// manual merge, so the next test starts with no editors.
			page().closeAllEditors(false);
			return null;
		});
		f.close();
	}

	/** 1 has no ancestor among the two: a two-way compare of the changes of 2. */
	@Test
	public void compareOfAVersionAndItsSuccessorShowsTheChange() throws Exception {
		onDisplay(() -> {
			CMSHistoryView view = f.showHistory();
			select(view, "1", "2");
			action(view, "Compare", true).run();
			// The active editor is the one Compare just opened; its compare result is taken as the
			// top-level diff node.
			ICompareInput result = (ICompareInput) ((CompareEditorInput) page().getActiveEditor().getEditorInput()).getCompareResult();
			// A plain CHANGE, with no conflict or direction bits, is what a two-way compare
			// without an ancestor reports.
			assertEquals(Differencer.CHANGE, result.getKind());
			return null;
		});
	}

	/** Each merge makes a new version of the current one that is also a successor of the other. */
	@Test
	public void mergesLeaveTheSuccessorLink() throws Exception {
		onDisplay(() -> {
			// Merging 2 into 3 yields version 4 with both as predecessors; the conflicting lines
			// land in the file between markers, 3's above 2's.
			merge("Merge Automatically", "2", "3");
			assertEquals(List.of("a.txt~2:ascii:1", "a.txt~3:ascii:1"), f.predecessors("4"));
			assertEquals("base\nsecond\n<<<<<<< a.txt~3:ascii:1\nv3\n=======\nv2\n>>>>>>> a.txt~2:ascii:1\n", Files.readString(f.path()));
			f.api.checkin(f.connection, f.path().toString(), "merged");

			// Keep Current makes 5 from 4 with 4's content, still linked to 2.
			merge("Merge, Keep Current", "2", "4");
			assertEquals(List.of("a.txt~2:ascii:1", "a.txt~4:ascii:1"), f.predecessors("5"));
			f.api.checkin(f.connection, f.path().toString(), "kept");

			// Replace Current makes 6 from 5 but with 1's content, so the file falls back to the
			// two lines of version 1.
			merge("Merge, Replace Current", "1", "5");
			assertEquals(List.of("a.txt~1:ascii:1", "a.txt~5:ascii:1"), f.predecessors("6"));
			assertEquals("base\nsecond\n", Files.readString(f.path()));
			f.api.checkin(f.connection, f.path().toString(), "replaced");

			// the compare editor's edit and save of the local file
			CMSHistoryView view = f.showHistory();
			select(view, "3", "6");
			action(view, "Merge Manually...", true).run();
			IFile file = f.file;
			// validateEdit must succeed before setContents, since the file can only be written
			// once it is editable.
			assertTrue(ResourcesPlugin.getWorkspace().validateEdit(new IFile[] { file }, null).isOK());
			file.setContents(new ByteArrayInputStream("base\nsecond\nv3\n".getBytes()), true, true, null);
			// Saving the manual merge makes version 7, a successor of both 3 and 6.
			assertEquals(List.of("a.txt~3:ascii:1", "a.txt~6:ascii:1"), f.predecessors("7"));
			return null;
		});
	}

	/**
	 * Use Version on 2 writes 2's content to the project's file, checked on disk.
	 */
	@Test
	public void useVersionPutsTheVersionInTheProject() throws Exception {
		onDisplay(() -> {
			CMSHistoryView view = f.showHistory();
			select(view, "2");
			action(view, "Use Version", true).run();
			assertEquals("base\nsecond\nv2\n", Files.readString(f.path()));
			return null;
		});
	}

	/**
	 * The order of selection gives the roles: other first, current second.
	 */
	private void merge(String action, String other, String current) throws Exception {
		CMSHistoryView view = f.showHistory();
		select(view, other, current);
		// Queued before run(), because the action opens the dialog this answers.
		answerNextDialog("Yes");
		action(view, action, true).run();
	}
}
