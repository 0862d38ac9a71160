/*
 * Describes a change in session state: the connection serves as both the event source and the
 * stored connection, and a flag tells whether a session is running.
 */
package com.torlavex.synergy.integration.util.eventlistener;

import java.util.EventObject;

/**
 * Define a CMSessionEvent according to a related session event
 */
public class CMSessionEvent extends EventObject {

    Object connection;

    boolean started;

    /**
     * The inSession argument is kept as started and read back through isSessionRunning.
     */
    public CMSessionEvent(Object connection, boolean inSession) {
        super(connection);
        this.connection = connection;
        this.started = inSession;
    }

    public boolean isSessionRunning() {
        return started;
    }

    public Object getConnection() {
        return connection;
    }
}
