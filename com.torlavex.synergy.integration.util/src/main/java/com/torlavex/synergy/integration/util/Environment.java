package com.torlavex.synergy.integration.util;

/**
 * Facts about the machine the plug-ins run on.
 */
public final class Environment {

    private Environment() {
        throw new RuntimeException("Do not create instances of " + getClass().getName());
    }

    /**
     * True when os.name names a Windows system.
     */
    public static boolean isWindowsOS() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }
}
