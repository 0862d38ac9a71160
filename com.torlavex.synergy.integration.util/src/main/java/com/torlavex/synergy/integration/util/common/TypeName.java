/*
 * Gathers type name strings as constants; the private constructor throws, so the class is used
 * only through its static fields.
 */
package com.torlavex.synergy.integration.util.common;

public final class TypeName {
    private TypeName() {
        throw new RuntimeException("Do not create instances of " + getClass().getName());
    }

    public static final String ADMIN = "admin";
    public static final String BASELINE = "baseline";
    public static final String BINARY = "binary";
    /**
     * The constant's name and value differ: CHANGE_REQUEST holds "problem", so code matching a
     * type string must compare against this value, not the name.
     */
    public static final String CHANGE_REQUEST = "problem";
    public static final String DATABASE_DEFINITION = "dcmdbdef";
    public static final String DIR = "dir";
    public static final String FOLDER = "folder";
    /**
     * FOLDER_TEMPLATE and TRANSFER_SET likewise hold short forms, "folder_temp" and "tset".
     */
    public static final String FOLDER_TEMPLATE = "folder_temp";
    public static final String MAKEFILE = "makefile";
    public static final String PROCESS = "processdef";
    public static final String PROCESS_RULE = "process_rule";
    public static final String PROJECT = "project";
    public static final String PROJECT_GROUPING = "project_grouping";
    public static final String RELEASE = "releasedef";
    public static final String SYMLINK = "symlink";
    public static final String TASK = "task";
    public static final String TRANSFER_SET = "tset";
}
