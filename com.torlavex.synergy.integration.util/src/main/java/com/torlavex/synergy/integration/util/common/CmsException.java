package com.torlavex.synergy.integration.util.common;

/**
 * scm-main
 * <hr>
 * An exception thrown in the case that there is an error or failure when calling CAI functions or IOUtils methods
 */
public class CmsException extends Exception {

    private static final long serialVersionUID = 1L;

    // Constants for severity levels for an exception.
    /** CM/Synergy equivalent of the Java exception class */
    public static final String SEVERITY_LEVEL_ERROR = "E";

    private final String synopsis; // this is a human-readable error message.
    private final String stackString; // this is the CM/Synergy roll-back stack
    private final String severity; // error severity

    /** Default constructor **/
    public CmsException() {
        // The message, synopsis and stack string are all "", and there is no cause.
        this("");
    }

    /**
     * Constructor
     * 
     * @param error
     *            The error string to display
     */
    public CmsException(String error) {
        // The stack string is "" and there is no cause.
        this(error, SEVERITY_LEVEL_ERROR, "", null);
    }

    public CmsException(String error, Throwable t) {
        // The error text is stored as the stack string too. CMUtil passes ex.toString(), so
        // message, synopsis and stack string are the same text.
        this(error, SEVERITY_LEVEL_ERROR, error, t);
    }

    public CmsException(String error, String errorType, String stackTrace, Throwable cause) {
        super(error, cause);
        this.synopsis = error;
        this.severity = errorType;
        this.stackString = stackTrace;
    }

    /**
     * Get the error severity
     * 
     * @return The error severity
     */
    public String getErrorType() {
        return severity;
    }

    /**
     * @return One-line description of the error, short enough to be displayed in a status bar.
     */
    public String getSynopsis() {
        return synopsis;
    }

    /**
     * @return Contents of the CM/Synergy stack.
     */
    public String getStackTraceString() {
        return stackString;
    }

    @Override
    public String toString() {
        // For this class, Throwable.toString gives "<class name>: message". The code below reduces
        // it to just the message.
        String str = super.toString();
        //
        // remove the class name from toString(), for example:
        // classname:_error_string_
        // to
        // _error_string_
        //
        String className = CmsException.class.getName();
        int classNameIndex = str.indexOf(className);
        if (classNameIndex != -1) {
            // remove the class name
            int len = className.length();
            // With an empty message the string is exactly the class name, which is then returned
            // unchanged because it has no ":".
            if (str.length() > len) {
                str = str.substring(len);
            }
            str = str.trim();

            // remove delimiter (e.g. ":")
            int delimiterIndex = str.indexOf(":");
            if (delimiterIndex != -1 && str.length() > delimiterIndex) {
                str = str.substring(delimiterIndex + 1);
                str = str.trim();
            }
        }

        return str;
    }
}
