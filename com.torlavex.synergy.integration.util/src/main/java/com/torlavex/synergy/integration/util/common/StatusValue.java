/*
 * Holds fixed Synergy CCM status strings as compile-time constants, for comparing against or
 * passing as status values.
 */
package com.torlavex.synergy.integration.util.common;

/**
 * Synergy status options for each object type
 * <hr>
 */
public final class StatusValue {

    /**
     * Private, so code outside the class cannot create an instance; the class is used only through
     * its static fields.
     */
    private StatusValue() {
        // Throwing here also blocks creation through reflection or from inside the class;
        // getClass() yields StatusValue, so the message names it.
        throw new RuntimeException("Do not create instances of " + getClass().getName());
    }

    //
    // CCM object status options.
    //
    public static final String CHECKPOINT = "checkpoint";
    /**
     * Each value is the exact lowercase status text. The class holds constants only and cannot be
     * instantiated.
     */
    public static final String COMPLETED = "completed";
    public static final String DELETED_BASELINE = "deleted_baseline";
    public static final String INTEGRATE = "integrate";
    public static final String PREP = "prep";
    /**
     * Several states come in plain, _baseline and _folder forms, such as prep, prep_baseline and
     * prep_folder; each form is a separate string, so matching one never matches the others.
     */
    public static final String PREP_BASELINE = "prep_baseline";
    public static final String PREP_FOLDER = "prep_folder";
    public static final String PUBLIC = "public";
    public static final String PUBLISHED_BASELINE = "published_baseline";
    public static final String READONLY = "readonly";
    public static final String READONLY_FOLDER = "readonly_folder";
    public static final String REJECTED = "rejected";
    public static final String RELEASED = "released";
    public static final String SHARED = "shared";
    public static final String SHARED_FOLDER = "shared_folder";
    public static final String SQA = "sqa";
    /**
     * As static final String literals, these values are inlined into the classes that use them at
     * compile time, so changing one means recompiling those classes.
     */
    public static final String TASK_ASSIGNED = "task_assigned";
    public static final String TEST = "test";
    public static final String TEST_BASELINE = "test_baseline";
    public static final String VISIBLE = "visible";
    public static final String WORKING = "working";
    public static final String WORKING_FOLDER = "working_folder";
}
