package com.torlavex.synergy.integration.tests;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;

/** The text of the program's "Synergy" console. */
public final class SynergyConsole {

	private SynergyConsole() {
	}

	/** The console's document, read on the display thread as the console view reads it; "" before the console opens. */
	public static String text() throws Exception {
		return OnDisplay.call(() -> {
			for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
				if ("Synergy".equals(console.getName())) {
					Object document = MessageConsole.class.getMethod("getDocument").invoke(console);
					return (String) document.getClass().getMethod("get").invoke(document);
				}
			}
			return "";
		});
	}
}
