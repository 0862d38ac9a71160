package com.torlavex.synergy.integration.tests;

import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Display;

/** Runs test code on the display thread (the tests run on the startup thread) and hands back its result or what it threw. */
public final class OnDisplay {

	private OnDisplay() {
	}

	public static <T> T call(Callable<T> job) throws Exception {
		Object[] result = new Object[1];
		Throwable[] failure = new Throwable[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = job.call();
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		if (failure[0] instanceof Exception) {
			throw (Exception) failure[0];
		} else if (failure[0] != null) {
			throw (Error) failure[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}
}
