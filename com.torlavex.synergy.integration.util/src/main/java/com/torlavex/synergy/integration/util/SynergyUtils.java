/*
 * Chooses the name of the work-area id file for the running platform: the underscore-prefixed name
 * when Environment.isWindowsOS is true, and the dot-prefixed name otherwise.
 */
package com.torlavex.synergy.integration.util;

public final class SynergyUtils {

    public static final String WINDOWS_CCMWAID_INF = "_ccmwaid.inf";
    public static final String UNIX_CCMWAID_INF = ".ccmwaid.inf";

    private SynergyUtils() {
        throw new RuntimeException(new StringBuilder().append("Do not create instances of ")
                .append(getClass().getName()).toString());
    }

    public static String getWorkAreaIdFileName() {
        return Environment.isWindowsOS() ? WINDOWS_CCMWAID_INF : UNIX_CCMWAID_INF;
    }
}
