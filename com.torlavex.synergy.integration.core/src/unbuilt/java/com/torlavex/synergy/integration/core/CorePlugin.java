/*
 * Acts as the Eclipse plugin entry point for the core bundle and owns one static CMApi, which
 * start creates and stop shuts down. Nearly every other method forwards to the ConnectionPlugin
 * singleton for the connection map, event listeners, stored messages and logging. The constructor
 * records the instance that getDefault returns, so static helpers that go through getDefault or
 * getCCMObject need the platform to have built and started the plugin first.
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
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class CorePlugin extends Plugin {
	/**
	 * Static and set only in start, so it stays null until the bundle has started.
	 */
	private static CMApi cmApi;

	@Deprecated
	public static final String os = System.getProperty("os.name");
	 
	// The shared instance
	private static CorePlugin instance; 
	
	public Map<String, CMSRegisteredConnectionNew> getConnectionMap(){ 
		return ConnectionPlugin.getDefault().getConnectionMap();
	} 
	 
	/**
	 * Bundle.getEntry gives null when the bundle has no such entry, and this method passes that
	 * straight back.
	 */
	public URL getConnectionPluginURL(){  
		URL url; 
		url = ConnectionPlugin.getDefault().getBundle().getEntry("/");
		return url;
	}
	
	public CMSResource getResourceDetails(IResource resource) {
		CMSResource res= new CMSResource();
		return res;
	}

	public String getSynergyCMInstallPath() {
			return ConnectionPlugin.getDefault().getSynergyCMInstallPath();
	}
	 
	public void setConnectionMap(Map<String, CMSRegisteredConnectionNew> map) { 
		ConnectionPlugin.getDefault().setConnectionMap(map);
	} 

	public void setSynergyCMTaskEventListener(ISynergyCMEventListener inSynergyCMEventListener){ 
		ConnectionPlugin.getDefault().setSynergyCMTaskEventListener(inSynergyCMEventListener);
	}

	public void setTaskQueryCreateCompletionListener(ISynergyCMEventListener inSynergyCMEventListener){ 
		ConnectionPlugin.getDefault().setTaskQueryCreateCompletionListener(inSynergyCMEventListener);
	} 
	 
	/**
	 * Despite its name, this forwards to ConnectionPlugin.setTaskCreationListener.
	 */
	public void setTaskQueryCreationListener(ISynergyCMEventListener inSynergyCMEventListener){ 
		ConnectionPlugin.getDefault().setTaskCreationListener(inSynergyCMEventListener);
	}

	public CorePlugin() {
		super(); 
		instance = this;
	}
  
	/**
	 * The Plugin contract needs super.start to run before this bundle does its own setup.
	 */
	public void start(BundleContext context) throws Exception { 
		super.start(context);
		cmApi = new CMApi();

		if (cmApi == null){  
			throw new Exception("Cannot instantiate Api classes");
		}
	}
 
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Uses the CMApi built in start, so it depends on start having run.
		cmApi.shutdown();
	}
 
	public static void clearMessage() {
		ConnectionPlugin.clearMessage();
	} 
 
	public static CMApi getCCMObject() {
		return cmApi;
	}
 
	public static CorePlugin getDefault() {
		return instance;
	}
 
	public static String getDefaultConnection(){ 
		return ConnectionPlugin.getDefaultConnection();
	}

	/**
	 * Needs start to have run, because the version delimiter comes from the static CMApi.
	 */
	public static String getDelimiter(String connectionName) throws CmsException, BlankPasswordException {
		CMApi api = getCCMObject();
		return api.getVersionDelimiter(connectionName); 
	}   

	public static List<String> getStoredMessage(){ 
		return ConnectionPlugin.getStoredMessage();
	}
 
	public static String getUserName(String connectionName){  
	 
		String userName = ""; 
		// Keys are matched in upper case, so "dev" looks up "DEV"; an unknown name leaves the
		// result as "".
		connectionName = connectionName.toUpperCase();
		CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew) CorePlugin.getDefault().getConnectionMap().get(connectionName);
			
		if(con != null){
				userName = con.userName;
		}
		return userName;
	}  
	
	 
	/**
	 * Uses the default-locale SHORT date-time pattern; DateFormat.parse reads from the start and
	 * may ignore trailing text. Empty input returns false without parsing.
	 */
	public static boolean isValidDate(String dateText) { 
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		if (!dateText.isEmpty()){
			try {
				dateFormat.parse(dateText);
				return true;
			} catch (ParseException pe) {
				return false;
			}
			
		} else {
			return false;
		}
		
	} 
	
	public static void logMessage(String msg, String classInfo, int type ){
		ConnectionPlugin.logMessage(msg,  classInfo,  type);
	}
	
	public static void storeMessage(String arg){
		ConnectionPlugin.storeMessage(arg);
	}

	public static void traceMessage(String msg, String classInfo){
		ConnectionPlugin.traceMessage(msg,  classInfo);
	}
}
