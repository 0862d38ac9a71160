/*
 * Wraps a task id, an opaque task object and a map of task attributes; each getter other than
 * getTaskId and getSynergyTaskObject reads one fixed key from that map, and those keys are the
 * ones listed in ATTRIBUTES.
 */
package com.torlavex.synergy.integration.util.common;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * scm-main
 * <hr>
 * A class for holding Synergy tasks. This class is used instead of the direct CM/Synergy task object.
 */
public final class SynergyTask {

    /**
     * Names the six keys that the getters below read, so callers can fetch exactly the attributes
     * this class exposes.
     */
    public static final Collection<String> ATTRIBUTES = Arrays.asList("task_synopsis", "release", "task_description",
            "resolver", "platform", "priority");

    private final Map<String, String> attributes;
    private final Object synergyTask;
    private final String id;

    /**
     * The map is kept as given, not copied, so later changes to it show through the getters; a key
     * missing from it makes its getter return null.
     */
    public SynergyTask(String taskId, Object taskFromSynergy, Map<String, String> taskAttributes) {
        this.attributes = taskAttributes;
        this.synergyTask = taskFromSynergy;
        this.id = taskId;
    }

    public Object getSynergyTaskObject() {
        return synergyTask;
    }

    public String getDescription() {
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
