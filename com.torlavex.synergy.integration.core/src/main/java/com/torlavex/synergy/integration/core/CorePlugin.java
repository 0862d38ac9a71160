/*
 * Eclipse plug-in activator for the core bundle. It builds one shared CMApi when the bundle starts
 * and shuts it down when the bundle stops. Listener registration, the connection map, the install
 * path, tracing, logging and the stored-message list are all passed on to the ConnectionPlugin
 * singleton. The constructor stores itself in a static field, so getDefault and the static helpers
 * depend on the platform having created the plug-in first. getCCMObject returns null until start
 * has run.
 */
package com.torlavex.synergy.integration.core;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.eventlistener.ISynergyCMEventListener;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class CorePlugin extends Plugin {

	/**
	 * Set by the constructor and returned by getDefault, which gives static callers such as
	 * getUserName a way to reach the instance methods.
	 */
	private static CorePlugin      instance;
	public static final String     os        = System
	                                             .getProperty("os.name");
	private static CMApi           cmApi     = null;
	public boolean                 isLinux   = false;

	public CorePlugin() {
		instance = this;
		// The check is a substring match on the os.name property, so any name containing "Linux"
		// sets isLinux.
		if (os.indexOf("Linux") >= 0)
			isLinux = true;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(final BundleContext context) throws Exception {

		super.start(context);
		// The static field holds one CMApi for the whole bundle, and getCCMObject and getDelimiter
		// read it.
		cmApi = new CMApi();
		if (cmApi == null) {
			throw new Exception("Cannot instantiate Api classes");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(final BundleContext context) throws Exception {
		super.stop(context);
		// The superclass stop runs before the CMApi is shut down. cmApi must have been set by
		// start, or this call throws a NullPointerException.
		cmApi.shutdown();
	}

	/**
	 * Returns CorePlugin instance
	 * 
	 * @return CorePlugin
	 */
	public static CorePlugin getDefault() {
		return instance;
	}

	/**
	 * @param inSynergyCMEventListener
	 */
	public void setSynergyCMTaskEventListener(
			ISynergyCMEventListener inSynergyCMEventListener) {

		ConnectionPlugin.getDefault().setSynergyCMTaskEventListener(
				inSynergyCMEventListener);

	}

	/**
	 * @param inSynergyCMEventListener
	 */
	public void setTaskQueryCreateCompletionListener(
			ISynergyCMEventListener inSynergyCMEventListener) {
		ConnectionPlugin.getDefault().setTaskQueryCreateCompletionListener(
				inSynergyCMEventListener);
	}

	/**
	 * @return HashMap<String, CMSRegisteredConnectionNew>
	 */
	public HashMap<String, CMSRegisteredConnectionNew> getConnectionMap() {

		return ConnectionPlugin.getDefault().getConnectionMap();
	}

	/**
	 * @param map
	 */
	public void setConnectionMap(HashMap<String, CMSRegisteredConnectionNew> map) {
		ConnectionPlugin.getDefault().setConnectionMap(map);

	}

	/**
	 * @param connectionName
	 * @return
	 */
	public static String getUserName(String connectionName) {
		String userName = "";
		// Lookups are made in upper case, so entries in the connection map must use upper-case
		// keys to be found. For example, "dev" is looked up as "DEV". A null connectionName throws
		// here.
		connectionName = connectionName.toUpperCase();
		CMSRegisteredConnectionNew _connection = CorePlugin
				.getDefault().getConnectionMap().get(connectionName);
		if (_connection != null) {
			userName = _connection.userName;
		}
		// Returns an empty string when no connection is registered under the name, never null from
		// this branch.
		return userName;
	}

	/**
	 * @return CMApi
	 */
	public static CMApi getCCMObject() {
		return cmApi;
	}

	/**
	 * @return String
	 */
	public static String getDefaultConnection() {
		return ConnectionPlugin.getDefaultConnection();
	}

	/**
	 * @param dateText
	 * @return
	 */
	public static boolean isValidDate(String dateText) {
		// The no-argument SimpleDateFormat uses the default locale's short date-and-time pattern,
		// so text in another pattern fails to parse and yields false.
		SimpleDateFormat fmt = new SimpleDateFormat();
		// Empty text is treated as invalid without trying to parse it.
		if (dateText.length() > 0) {
			try {
				fmt.parse(dateText);
				return true;
			} catch (ParseException e) {
				return false;
			}
		} else
			return false;
	}

	/**
	 * @param resource
	 * @return CMSResource
	 */
	public CMSResource getResourceDetails(final IResource resource) {
		final CMSResource res = new CMSResource();
		return res;
	}

	/**
	 * 
	 * @return Get the synergy installation path
	 */
	public String getSynergyCMInstallPath() {
		return ConnectionPlugin.getDefault().getSynergyCMInstallPath();
	}

	public static void traceMessage(String msg, String classInfo) {
		ConnectionPlugin.traceMessage(msg, classInfo);
	}

	public static void logMessage(String msg, String classInfo, int type) {
		ConnectionPlugin.logMessage(msg, classInfo, type);
	}

	public URL getConnectionPluginURL() {

		// Resolves the root entry "/" of the ConnectionPlugin's bundle, not this bundle.
		URL url = ConnectionPlugin.getDefault().getBundle().getEntry("/");
		return url;
	}

	public static void storeMessage(String arg) {
		ConnectionPlugin.storeMessage(arg);
	}

	public static ArrayList getStoredMessage() {
		return ConnectionPlugin.getStoredMessage();
	}

	public static void clearMessage() {
		ConnectionPlugin.clearMessage();
	}

	public static String getDelimiter(String connectionName)
			throws CmsException, BlankPasswordException {

		// Relies on start having created the shared CMApi. Before that, api is null and the call
		// below throws a NullPointerException.
		CMApi api = getCCMObject();
		return api.getVersionDelimiter(connectionName);
	}
}
