/*
 * Stand-in (stubs/synergy), not the CM product: receives the progress of a running command.
 */
package com.torlavex.cm.util.event;

public interface ProgressListener {
	/** progress: an object with public getPercentComplete() and getMessage(). */
	void progressUpdate(Object progress);

	void close();
}
