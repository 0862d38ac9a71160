package com.torlavex.synergy.integration.util.eventlistener;

import java.util.EventListener;

/**
 * A listener which listen on CMSession changes
 */
public interface CMSessionListener extends EventListener {
    /**
     * Called once for each session change, with the connection and its running state.
     */
    void sessionChanged(CMSessionEvent e);
}
