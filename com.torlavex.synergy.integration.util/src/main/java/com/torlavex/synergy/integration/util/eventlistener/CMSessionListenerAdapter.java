/*
 * Keeps a set of session listeners and forwards each session event to all of them; being a
 * listener itself, it can be registered wherever a single listener is expected.
 */
package com.torlavex.synergy.integration.util.eventlistener;

import java.util.HashSet;
import java.util.Set;

public class CMSessionListenerAdapter implements CMSessionListener {
    /**
     * A HashSet, so a listener added twice is held once and the order of notification is
     * unspecified.
     */
    private Set<CMSessionListener> listeners = new HashSet<CMSessionListener>();

    public void addCMSessionListener(CMSessionListener listener) {
        listeners.add(listener);
    }

    public void removeCMSessionListener(CMSessionListener listener) {
        listeners.remove(listener);
    }

    public void sessionChanged(CMSessionEvent e) {
        for (CMSessionListener cmSessionListener : listeners) {
            cmSessionListener.sessionChanged(e);
        }
    }

    public void clear() {
        listeners.clear();
    }

    /**
     * Hands back the live set rather than a copy, so changes made through it alter who gets
     * notified.
     */
    public Set<CMSessionListener> getCMSessionListener() {
        return listeners;
    }
}
