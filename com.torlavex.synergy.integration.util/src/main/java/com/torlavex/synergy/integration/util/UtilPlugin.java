package com.torlavex.synergy.integration.util;

import com.torlavex.synergy.integration.util.eventlistener.CMSessionEvent;
import com.torlavex.synergy.integration.util.eventlistener.CMSessionListener;
import com.torlavex.synergy.integration.util.eventlistener.CMSessionListenerAdapter;

import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class UtilPlugin extends Plugin {
    // The shared instance.
    private static UtilPlugin plugin;

    // Resource bundle.
    private ResourceBundle resourceBundle;

    private ArrayList<String> completeTaskList = new ArrayList<String>();
    private ArrayList<String> clearedTaskList = new ArrayList<String>();
    private ArrayList<String> changedTaskList = new ArrayList<String>();
    // A list for all listeners whom should be notified if the cmsess is
    // changed.
    private CMSessionListenerAdapter cmsessionListenerAdapter;

    /**
     * constructor.
     */
    public UtilPlugin() {
        super();
        // The static field holds the most recently constructed instance, and getDefault returns
        // it.
        plugin = this;
        try {
            resourceBundle = ResourceBundle
                    .getBundle("com.torlavex.synergy.integration.util.UtilPluginResources");
        } catch (MissingResourceException x) {
            // With no bundle, getResourceString returns each key unchanged.
            resourceBundle = null;
        }
    }

    public void setCompleteTaskEvent(String taskfpname) {
        completeTaskList.add(taskfpname);
    }

    public void setClearedTaskEvent(String taskfpname) {
        clearedTaskList.add(taskfpname);
    }

    public void setChangedTaskEvent(String taskfpname) {
        changedTaskList.add(taskfpname);
    }

    /**
     * This method is called upon plug-in activation
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);

        // The adapter exists only between start and stop. Before start or after stop,
        // getCMSessionListeners, addCMSessionListener and sessionChanged throw
        // NullPointerException.
        setCMSessionListenerAdapter(new CMSessionListenerAdapter());
    }

    /**
     * This method is called when the plug-in is stopped
     */
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // Clearing empties the adapter's listener set, which also empties any set previously
        // returned by getCMSessionListeners.
        removeCMSessionListenerAdapter();
    }

    public Set<CMSessionListener> getCMSessionListeners() {
        // This returns the adapter's live set, not a copy.
        return cmsessionListenerAdapter.getCMSessionListener();
    }

    /**
     * @return the cmsessionListenerAdapter
     */
    public CMSessionListenerAdapter getCMSessionListenerAdapter() {
        return cmsessionListenerAdapter;
    }

    /**
     * @param cmsessionListenerAdapter the cmsessionListenerAdapter to set
     */
    public void setCMSessionListenerAdapter(CMSessionListenerAdapter cmsessionListenerAdapter) {
        this.cmsessionListenerAdapter = cmsessionListenerAdapter;
    }

    public void addCMSessionListener(CMSessionListener listener) {
        cmsessionListenerAdapter.addCMSessionListener(listener);
    }

    public void removeCMSessionListenerAdapter() {
        if (cmsessionListenerAdapter != null) {
            cmsessionListenerAdapter.clear();
        }
        cmsessionListenerAdapter = null;
    }

    public void sessionChanged(Object connection, Object success) {
        // success must be a Boolean. null fails on unboxing, and any other type throws
        // ClassCastException.
        CMSessionEvent event = new CMSessionEvent(connection, (Boolean) success);
        cmsessionListenerAdapter.sessionChanged(event);
    }

    /**
     * Returns the shared instance.
     */
    public static UtilPlugin getDefault() {
        return plugin;
    }

    /**
     * Returns the string from the plugin's resource bundle, or 'key' if not
     * found.
     */
    public static String getResourceString(String key) {
        // getDefault must be non-null, so this works only after the plugin has been constructed.
        ResourceBundle bundle = UtilPlugin.getDefault().getResourceBundle();
        try {
            return (bundle != null) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Returns the plugin's resource bundle,
     */
    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }
}
