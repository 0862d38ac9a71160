/*
 * Wraps a task's id, its underlying object and a map of named attributes, exposing each attribute
 * through its own getter, with key names matching ATTRIBUTES.
 */
package com.torlavex.synergy.integration.util.common;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * A Synergy Task that can be used outside the Synergy bridge
 */
public final class SynergyTask {    
    /**
     * Arrays.asList gives a fixed-size list, so adding or removing names throws, although entries
     * can still be replaced.
     */
    public static final Collection<String> ATTRIBUTES = 
        Arrays.asList("task_synopsis", "release",
            "task_description", "resolver", "platform", "priority");
    
    
    
    private final Map<String, String> attributes;
    private final Object synergyTask;
    private final String id;
    
    /**
     * The map reference is kept as given, so later changes to it show through the getters, and a
     * null map makes each attribute getter throw.
     */
    public SynergyTask(String taskId, Object taskFromSynergy, Map<String, String> taskAttributes) {
        attributes = taskAttributes;
        synergyTask = taskFromSynergy;
        id = taskId;
    }
    
    public Object getSynergyTaskObject() {
        return synergyTask;
    }
    
    public String getDescription() {
        // Map.get yields null when the key is absent, and the same holds for the other attribute
        // getters.
        return attributes.get("task_description");
    }

    
    public String getSynopsis() {
        return attributes.get("task_synopsis");
    }

    
    public String getRelease() {
        return attributes.get("release");
    }

    
    public String getResolver() {
        return attributes.get("resolver");
    }

    
    public String getPlatform() {
        return attributes.get("platform");
    }

    
    public String getPriority() {
        return attributes.get("priority");
    }

    
    public String getTaskId() {
        return id;
    }

    
    
}
