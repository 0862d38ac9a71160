package com.torlavex.synergy.integration.tests;

import java.awt.Frame;

/** The CM client's own windows, which the stand-in opens with Swing. */
public final class ClientWindow {

	private ClientWindow() {
	}

	/** Waits for the CM client's window of this title, and closes it. */
	public static boolean close(String title) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			for (Frame frame : Frame.getFrames()) {
				if (frame.isVisible() && title.equals(frame.getTitle())) {
					frame.dispose();
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}
}
