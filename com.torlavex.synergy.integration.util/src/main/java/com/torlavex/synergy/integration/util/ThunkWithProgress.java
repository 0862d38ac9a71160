/*
 * Deferred computation of a value that reports its progress to the Eclipse progress monitor it is
 * given.
 */
package com.torlavex.synergy.integration.util;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ThunkWithProgress<T> {

    T getValue(IProgressMonitor progressMonitor);
}
