package com.torlavex.synergy.integration.util.common;

/**
 * A class that is thrown in case of a failure related to the
 * connection to the client
 */
public class ConnectionException extends CmsException {

    /**
     * Generated serial version UID
     */
    private static final long serialVersionUID = 1L;


    /**
     * Create a new <code>ConnectionException</code> with a given error message.
     * @param error The error message.
     */
    public ConnectionException (String error) {
        super (error);
    }

    /**
     * Create a new <code>ConnectionException</code> with a given error message and
     * a linked exception.
     * @param error The error message.
     */
    public ConnectionException (String error, Throwable cause) {
        super (error, cause);
    }

}
