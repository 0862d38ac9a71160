/*
 * Turns JUnit run events into one XML fragment per test class, then writes one report file per
 * class. For each test, JUnitCore calls testStarted, then testFailure if the test fails, then
 * testFinished. testStarted resets the timer and the failure. testFinished appends a testcase
 * element to the buffer for the test's class and updates that class's counts. The listener keeps
 * only one current test. write runs after the whole run and wraps each buffer in a testsuite
 * document.
 */
package com.torlavex.synergy.integration.tests;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.runner.Description;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

/**
 * Writes one JUnit XML report a test class into a folder (TEST-&lt;class&gt;.xml, in the form
 * Maven's surefire writes), so that the platform tests run inside the workbench are reported
 * like any other Maven test run.
 */
class Reports extends RunListener {

	/**
	 * Maps each class name to its testcase elements, in the order the classes first finished a
	 * test.
	 */
	private final Map<String, StringBuilder> cases = new LinkedHashMap<String, StringBuilder>();
	/**
	 * Per class, index 0 counts finished tests and index 1 counts the tests that recorded a
	 * failure.
	 */
	private final Map<String, int[]> counts = new LinkedHashMap<String, int[]>();
	private long started;
	private Failure failure;

	@Override
	public void testStarted(Description description) {
		started = System.currentTimeMillis();
		failure = null;
	}

	@Override
	public void testFailure(Failure failure) {
		this.failure = failure;
	}

	@Override
	public void testFinished(Description description) {
		String cls = description.getClassName();
		StringBuilder xml = cases.computeIfAbsent(cls, c -> new StringBuilder());
		int[] count = counts.computeIfAbsent(cls, c -> new int[2]);
		count[0]++;
		xml.append("  <testcase name=\"").append(escape(description.getMethodName())).append("\" classname=\"")
				.append(escape(cls)).append("\" time=\"").append((System.currentTimeMillis() - started) / 1000.0).append('"');
		if (failure == null) {
			xml.append("/>\n");
			return;
		}
		count[1]++;
		// String.valueOf turns a null failure message into the text "null" before it is escaped.
		xml.append(">\n    <failure message=\"").append(escape(String.valueOf(failure.getMessage()))).append("\" type=\"")
				.append(escape(failure.getException().getClass().getName())).append("\">")
				.append(escape(failure.getTrace())).append("</failure>\n  </testcase>\n");
	}

	/** Writes the reports of the tests run so far into folder. */
	void write(File folder) throws IOException {
		folder.mkdirs();
		for (Map.Entry<String, StringBuilder> each : cases.entrySet()) {
			int[] count = counts.get(each.getKey());
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<testsuite name=\"" + escape(each.getKey()) + "\" tests=\""
					+ count[0] + "\" failures=\"" + count[1] + "\" errors=\"0\" skipped=\"0\">\n" + each.getValue() + "</testsuite>\n";
			Files.writeString(new File(folder, "TEST-" + each.getKey() + ".xml").toPath(), xml);
		}
	}

	private static String escape(String text) {
		// & is replaced first so the entities added afterwards are not escaped twice. The regex
		// then drops control characters other than tab, newline and carriage return.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "");
	}
}
