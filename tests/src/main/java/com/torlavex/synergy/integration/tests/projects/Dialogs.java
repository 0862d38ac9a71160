package com.torlavex.synergy.integration.tests.projects;

import com.torlavex.synergy.integration.tests.OnDisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

/**
 * Answers the dialogs a job opens the way a user does, so that a test never waits on a modal
 * dialog: in each dialog that opens, the controls labelled with the given texts are chosen in order
 * (a button pressed, a check box toggled, a radio button selected, a combo, list or table item
 * selected); a dialog still open 30 s after it appeared is closed.
 */
final class Dialogs {
	private Dialogs() {
	}

	/** Runs job on the calling thread; returns the titles of the dialogs that opened. */
	static List<String> answer(Callable<?> job, String... labels) throws Exception {
		Display display = PlatformUI.getWorkbench().getDisplay();
		List<String> seen = new CopyOnWriteArrayList<String>();
		Map<Shell, Long> open = new HashMap<Shell, Long>();
		Set<Shell> before = new HashSet<Shell>();
		boolean[] done = { false };
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			if (done[0]) {
				return;
			}
			display.timerExec(200, poll[0]);
			for (Shell shell : display.getShells()) {
				if (before.contains(shell) || !shell.isVisible() || shell.isDisposed()) {
					continue;
				}
				if (!open.containsKey(shell)) {
					open.put(shell, System.currentTimeMillis());
					seen.add(shell.getText());
					for (String label : labels) {
						if (!shell.isDisposed()) {
							choose(shell, label);
						}
					}
				} else if (System.currentTimeMillis() - open.get(shell) > 30000) {
					shell.close();
				}
			}
		};
		display.syncExec(() -> {
			before.addAll(Arrays.asList(display.getShells()));
			display.timerExec(200, poll[0]);
		});
		try {
			job.call();
		} finally {
			display.syncExec(() -> done[0] = true);
		}
		return new ArrayList<String>(seen);
	}

	/** Runs job on the UI thread and returns its result. */
	static <T> T ui(Callable<T> job) throws Exception {
		return OnDisplay.call(job);
	}

	/** Chooses the first control under c labelled so; false if there is none. */
	static boolean choose(Control c, String label) {
		if (c instanceof Button && c.isEnabled() && label.equals(((Button) c).getText().replace("&", ""))) {
			Button b = (Button) c;
			if ((b.getStyle() & SWT.RADIO) != 0) {
				for (Control sibling : b.getParent().getChildren()) {
					if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) {
						((Button) sibling).setSelection(false);
					}
				}
				b.setSelection(true);
			} else if ((b.getStyle() & SWT.CHECK) != 0) {
				b.setSelection(!b.getSelection());
			}
			return select(b);
		}
		if (c instanceof Combo && ((Combo) c).indexOf(label) >= 0) {
			((Combo) c).select(((Combo) c).indexOf(label));
			return select(c);
		}
		if (c instanceof org.eclipse.swt.widgets.List && ((org.eclipse.swt.widgets.List) c).indexOf(label) >= 0) {
			((org.eclipse.swt.widgets.List) c).select(((org.eclipse.swt.widgets.List) c).indexOf(label));
			return select(c);
		}
		if (c instanceof Table) {
			Table table = (Table) c;
			for (int i = 0; i < table.getItemCount(); i++) {
				for (int col = 0; col < Math.max(1, table.getColumnCount()); col++) {
					if (label.equals(table.getItem(i).getText(col))) {
						table.setSelection(i);
						return select(c);
					}
				}
			}
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				if (choose(child, label)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean select(Control c) {
		c.notifyListeners(SWT.Selection, new Event());
		return true;
	}
}
