/*
 * Holds four relationship name strings as constants; the private constructor throws, so the class
 * is used only through its static fields.
 */
package com.torlavex.synergy.integration.util.common;

public final class RelationshipName {

    private RelationshipName() {
        throw new RuntimeException("Do not create instances of " + getClass().getName());
    }

    public static final String ASSOCIATED_CV = "associated_cv";
    public static final String SUCCESSOR = "successor";
    public static final String FIX = "fix";
    public static final String ASSOCIATED_MYLYN_CONTEXT = "associated_mylyn_context";
}
