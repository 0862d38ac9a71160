package com.torlavex.synergy.integration.connection;

import com.torlavex.integration.wswb.core.CMSRegisteredConnection;
import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.common.CMSPasswordManager;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;
import com.torlavex.synergy.integration.util.eventlistener.ISynergyCMEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * ConnectionPlugin controls the plug-in life cycle and keeps the registered
 * connections, loading them on activation and storing them on deactivation.
*/
public class ConnectionPlugin extends Plugin {
	
    
    /**
     * Shared instance, set by the constructor and read by all the static helpers.
     */
    private static ConnectionPlugin instance; // The shared instance.
    private ResourceBundle resourceBundle;
    /**
     * Keys are upper-cased connection names; values hold plain passwords while running and
     * encrypted bytes once stored.
     */
    private HashMap<String, CMSRegisteredConnectionNew> connectionMap = new HashMap<String, CMSRegisteredConnectionNew>(); // Dictionary of registered connections.
    private static ArrayList<String> messageList = new ArrayList<String>(); // List of stored messages.
    public boolean isLinux = false; // Is the operating system Linux OS?
    private ISynergyCMEventListener synergyCMEventListener = null;
    private ISynergyCMEventListener taskQueryCompletionListener = null;

	public static CMSRegisteredConnectionNew connectionnew = null;

	
    public void setSynergyCMTaskEventListener (ISynergyCMEventListener inSynergyCMEventListener){
    	synergyCMEventListener = inSynergyCMEventListener;
    }

    public ISynergyCMEventListener getSynergyCMTaskEventListener(){
    	return synergyCMEventListener;
    }
    
    public void setTaskQueryCreateCompletionListener (ISynergyCMEventListener inSynergyCMEventListener){
    	taskQueryCompletionListener = inSynergyCMEventListener;
    }

    public ISynergyCMEventListener getTaskQueryCreationCompletionListener(){
    	return taskQueryCompletionListener;
    }
    

    /**
     * The constructor.
     */
    public ConnectionPlugin() {
    	
        // getDefault returns the most recently constructed instance; it stays null until this
        // constructor runs.
        instance = this;
        try {
            resourceBundle= ResourceBundle.getBundle("com.torlavex.synergy.integration.connection.ConnectionPluginResources");
        } catch (MissingResourceException x) {
            resourceBundle = null;
        }
        
        //	test the OS
        String os = System.getProperty("os.name");
		// Linux is detected by a substring of os.name.
		if(os.indexOf("Linux")>=0){
			isLinux = true;
		}
    }

		/**
     * This method is called upon plug-in activation; it loads the registered connections.
     * @param context -- the BundleContext of this plug-in.
     * @throws Exception -- if the plug-in cannot be started.
     */
    public void start(BundleContext context) throws Exception {
        // The parent start must run first so the state location used by getRegisteredConnections
        // is available.
        super.start(context);
        getRegisteredConnections();

    }
    
    /**
     * This method is called when the plug-in is stopped; it stores the registered connections.
     * @param context
     */
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // Stores the map, converting passwords to encrypted bytes, after the parent stop has run.
        storeRegisteredConnections();
    }
    
    /**
     * Returns the shared instance.
     */
    public static ConnectionPlugin getDefault() {
        return instance;
    }

    /**
     * Returns the string from the plugin's resource bundle,
     * or 'key' if not found.
     */
    public static String getResourceString(String key) {
        // Requires the shared instance. A missing bundle or key yields the key itself, for example
        // "title" for an absent key "title".
        ResourceBundle bundle= ConnectionPlugin.getDefault().getResourceBundle();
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

    
    public void getConnectionTreeState(){
    }

    /**
     * This method is used for tracing; write the message in the IDE's log file as well as diplay it on the console.
     * @param msg -- information about the current operations. For example: "tracing on", "creating new instance", "update value", etc.
     * @param classInfo -- the source class name info, formatted as follows: package.className.
     */
    public static void traceMessage(String msg, String classInfo) {
		// Requires the shared instance; before construction the request is dropped silently.
		if(ConnectionPlugin.getDefault() == null){return;} // If the plug-in is not running, disregard tracing request.
		if(!ConnectionPlugin.getDefault().isDebugging()){return;} //if it's not in debug mode, get out; plug-in debug mode is set in the .options file. 
    	//Extract the trace filter. Used to isolate certain portions of code for debugging.
    	String traceFilter = Platform.getDebugOption( "com.ibm.rational.synergy.integration.connection/debug/filter");
    	if (traceFilter == null){return;} // no filter defined, nothing matches
      	//Trace only if the filter starts with "*" or with the class name.
    	if (traceFilter.indexOf("*")==0){ 
    		// wildcard: trace every class
        }else{
        	// Trace only when the filter starts with classInfo. For example, filter "com.a.B"
        	// traces classInfo "com.a.B" and also "com.a", but not "com.a.C".
        	if(!(traceFilter.indexOf(classInfo)==0)){
        		return;
        	}
        }
		IStatus st = new Status(IStatus.INFO,classInfo,0,msg,null);
		ConnectionPlugin.getDefault().getLog().log(st);
		//format info display to = "class: message"
		System.out.println(classInfo + ":" + msg);
    }
    
    /** 
     * This method is used for logging; write an information/warning/error message in the log file,
     * together with plug-in provider, name, id and version.
     * @param msg -- the message to log.
     * @param classInfo -- the source class name info, formatted as follows: package.className.
     * @param type -- 10 for information, 20 for warning, 30 for error; other values are ignored.
     */
	public static void logMessage(String msg, String classInfo, int type) {
		IStatus st = null;
		
        // Only 10, 20 and 30 map to a severity. Any other type leaves st null and nothing is
        // logged. Requires the shared instance to exist.
        if(type == Message.INFORMATION) 
        	st = ConnectionPlugin.getDefault().createStatus(IStatus.INFO, msg);
        if(type == Message.WARNING) 
        	st = ConnectionPlugin.getDefault().createStatus(IStatus.WARNING, msg);
        if(type == Message.ERROR) 
        	st = ConnectionPlugin.getDefault().createStatus(IStatus.ERROR, msg);
        //if no predefined type, disregard the request, return    
        if(st == null) return;
        CoreException ex = new CoreException(st);
        if (ex==null) return;
        // Wraps the status with bundle details; the logged message reads "msg::classInfo".
        MultiStatus ms = ConnectionPlugin.getDefault().getServiceInfo(ex, classInfo);
		if (ms==null) return;
		//write the log to the file
		ConnectionPlugin.getDefault().getLog().log(ms);
	}

	
    Status createStatus(int severity, String msg) {
		// The status code is set to the severity value as well.
		return new Status(severity, getBundle().getSymbolicName(),severity, msg, null);
	}
	
	/**
	 * A non-CoreException object is logged as an error whose message is obj.toString(). Every
	 * child status takes the severity of the wrapped exception.
	 */
	MultiStatus getServiceInfo (Object obj, String className){
		CoreException exception = null;
		if (obj instanceof CoreException) {
			exception = (CoreException) obj;
		} else {
			Status st = createStatus(IStatus.ERROR, obj.toString());
			exception = new CoreException(st);
		}
		
		MultiStatus vitalInfoStatus = new MultiStatus(getBundle().getSymbolicName(), exception
				.getStatus().getSeverity(), exception.getMessage() + "::" + className, exception);

		vitalInfoStatus.add(createStatus(exception.getStatus().getSeverity(),
				"Plug-in Provider:.... "
						+ getBundle().getSymbolicName()));
		vitalInfoStatus.add(createStatus(exception.getStatus().getSeverity(),
				"Plug-in Name:....... "
						+ getBundle().getSymbolicName()));
		vitalInfoStatus.add(createStatus(exception.getStatus().getSeverity(),
				"Plug-in ID:........... "
						+ getBundle().getSymbolicName()));
		String version = getBundle().getHeaders().get("Bundle-Version");
		vitalInfoStatus.add(createStatus(exception.getStatus().getSeverity(),
				"Version:.............. "
						+ version));
		
		return vitalInfoStatus;
	}


	/** 
     * Returns the registered connections of this workspace, keyed by upper-case connection name.
     */
	public HashMap<String, CMSRegisteredConnectionNew> getConnectionMap(){
        return connectionMap;		
	}
	
	/** 
     * Sets the registered connections of this workspace.
     */
	public void setConnectionMap(HashMap<String, CMSRegisteredConnectionNew> map){
        connectionMap = map;		
	}
	
	private void getRegisteredConnections(){
		
		IPath path = ConnectionPlugin.getDefault().getStateLocation();
		String strDest = path.toString()+File.separator+"_connections";
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream( new FileInputStream(strDest));
		
		} catch (StreamCorruptedException e) {
            logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
            traceMessage(e.toString(), this.getClass().getName());
            return;
		} catch (FileNotFoundException e) {
            traceMessage(e.toString(), this.getClass().getName());
			// could be a brand new workspace
		    if(File.separator.equals("/")){
		    // Unix-like OS
		    	strDest = path.toString() + "\\_connections";
				try {
					in = new ObjectInputStream( new FileInputStream(strDest));
			
				} catch (StreamCorruptedException e1) {
		            logMessage(e1.toString(),this.getClass().getName(),Message.ERROR);
		            traceMessage(e1.toString(), this.getClass().getName());
		            return;
				} catch (FileNotFoundException e1) {
				    //check older versions of the plugin; bundle names have changed
				    IPath oldPluginPath = path.removeLastSegments(1);
				    oldPluginPath = oldPluginPath.append("com.torlavex.synergy.integration.connection");
	                strDest = oldPluginPath.toString() + "\\_connections";
	                try {
						in = new ObjectInputStream( new FileInputStream(strDest));
				
					} catch (StreamCorruptedException e12) {
			            logMessage(e12.toString(),this.getClass().getName(),Message.ERROR);
			            traceMessage(e12.toString(), this.getClass().getName());
			            return;
					} catch (FileNotFoundException e12) {
					    //check older versions of the plugin; bundle names have changed
					    IPath oldestPluginPath = path.removeLastSegments(1);
					    oldestPluginPath = oldestPluginPath.append("com.torlavex.integration.eclipse.synergycm.connection");
		                strDest = oldestPluginPath.toString() + "\\_connections";
		                try {
							in = new ObjectInputStream( new FileInputStream(strDest));
					
						} catch (StreamCorruptedException e13) {
				            logMessage(e13.toString(),this.getClass().getName(),Message.ERROR);
				            traceMessage(e13.toString(), this.getClass().getName());
				            return;
						} catch (FileNotFoundException e13) {
							// could be a brand new workspace
				            traceMessage(e13.toString(), this.getClass().getName());
				            return;
						} catch (IOException e13) {
				            logMessage(e13.toString(),this.getClass().getName(),Message.ERROR);
				            traceMessage(e13.toString(), this.getClass().getName());
				            return;
						}
					} catch (IOException e12) {
			            logMessage(e12.toString(),this.getClass().getName(),Message.ERROR);
			            traceMessage(e12.toString(), this.getClass().getName());
			            return;
					}
				} catch (IOException e1) {
		            logMessage(e1.toString(),this.getClass().getName(),Message.ERROR);
		            traceMessage(e1.toString(), this.getClass().getName());
		            return;
				}
		    
		    }else{
		    //Windows OS	
		    //check older versions of the plugin; bundle names have changed
			    IPath oldPluginPath = path.removeLastSegments(1);
			    oldPluginPath = oldPluginPath.append("com.torlavex.synergy.integration.connection");
                strDest = oldPluginPath.toString() + File.separator + "_connections";
                try {
					in = new ObjectInputStream( new FileInputStream(strDest));
			
				} catch (StreamCorruptedException e1) {
		            logMessage(e1.toString(),this.getClass().getName(),Message.ERROR);
		            traceMessage(e1.toString(), this.getClass().getName());
		            return;
				} catch (FileNotFoundException e1) {
				    //check older versions of the plugin; bundle names have changed
				    IPath oldestPluginPath = path.removeLastSegments(1);
				    oldestPluginPath = oldestPluginPath.append("com.torlavex.integration.eclipse.synergycm.connection");
	                strDest = oldestPluginPath.toString() + "\\_connections";
	                try {
						in = new ObjectInputStream( new FileInputStream(strDest));
				
					} catch (StreamCorruptedException e13) {
			            logMessage(e13.toString(),this.getClass().getName(),Message.ERROR);
			            traceMessage(e13.toString(), this.getClass().getName());
			            return;
					} catch (FileNotFoundException e13) {
						// could be a brand new workspace
			            traceMessage(e13.toString(), this.getClass().getName());
			            return;
					} catch (IOException e13) {
			            logMessage(e13.toString(),this.getClass().getName(),Message.ERROR);
			            traceMessage(e13.toString(), this.getClass().getName());
			            return;
					}
				} catch (IOException e1) {
		            logMessage(e1.toString(),this.getClass().getName(),Message.ERROR);
		            traceMessage(e1.toString(), this.getClass().getName());
		            return;
				}
		    }
		} catch (IOException e) {
            logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
            traceMessage(e.toString(), this.getClass().getName());
            return;
		}
		// The map is replaced by whatever readObject returns. If any read fails, the method
		// returns with an empty map.
		connectionMap = null;		
		if (in!=null){
			try {
				connectionMap = (HashMap<String, CMSRegisteredConnectionNew>) Cast.uncheckedCast(in.readObject());
			} catch (OptionalDataException e) {
                logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
                traceMessage(e.toString(), this.getClass().getName());
				return;
			} catch (ClassNotFoundException e) {
                logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
                traceMessage(e.toString(), this.getClass().getName());
				return;
			} catch (IOException e) {
                logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
                traceMessage(e.toString(), this.getClass().getName());
				return;
			} finally {
				if (connectionMap == null) {
					connectionMap = new HashMap<String, CMSRegisteredConnectionNew>();
				}
				try {
					in.close();
				} catch (IOException e) {
	                traceMessage(e.toString(), this.getClass().getName());
				}
			}
			
		}
		//	Decrypt passwords
		CMSPasswordManager pmgr = new CMSPasswordManager();
		// Reaching here requires a successfully deserialized map; every open failure above has
		// already returned.
		int len = connectionMap.size();
		ArrayList<CMSRegisteredConnectionNew> templist = new ArrayList<CMSRegisteredConnectionNew>();
		ArrayList<CMSRegisteredConnectionNew> otherlist = new ArrayList<CMSRegisteredConnectionNew>();
		if(len>0){
		    //check for older versions of connections
			String os = System.getProperty("os.name");
			for (Iterator it = connectionMap.values().iterator(); it.hasNext(); ) {
			    CMSRegisteredConnectionNew connectionnew = null;
			    Object obj = it.next();
			    // Entries written by older plug-ins are CMSRegisteredConnection objects. The
			    // failed cast marks them for conversion below.
			    try{  connectionnew = (CMSRegisteredConnectionNew) obj;}
			    catch(ClassCastException e){connectionnew = null; logMessage("Converted to new CMSRegisteredConnection data type",this.getClass().getName(),Message.INFORMATION);}
			    if(connectionnew == null){
			        //older CMSRegisteredConnection entry; convert it
			        //to CMSRegisteredConnectionNew
			        CMSRegisteredConnection conn = (CMSRegisteredConnection) obj;
			        connectionnew = new CMSRegisteredConnectionNew();
			        connectionnew.connectionName = conn.connectionName;
			        connectionnew.userName = conn.userName;
			        connectionnew.password = conn.password;
			        connectionnew.bytes = conn.bytes;
			        connectionnew.synergyInstallPath = conn.synergyInstallPath;
			        connectionnew.databasePath  = conn.databasePath;
			        connectionnew.engineHost = conn.engineHost;
			        connectionnew.clientHome = conn.clientHome;
			        connectionnew.clientDatabase = conn.clientDatabase;
			        connectionnew.savePassword = conn.savePassword;
			        connectionnew.isDefault = conn.isDefault;
			        connectionnew.ccmDelim = conn.ccmDelim;
			    }
			    // On Linux only entries whose userName equals the current user.name go on to the
			    // decryption pass. The others stay in the map without their passwords decrypted;
			    // older entries among them are replaced by their converted copies.
			    if(os.indexOf("Linux")>=0){
			    	String linuxusername = System.getProperty("user.name");
			    	if(connectionnew.userName.compareTo(linuxusername)==0){
			    		templist.add(connectionnew);
			    	}else if(connectionnew != obj){
			    		otherlist.add(connectionnew);
			    	}
				}else{
					templist.add(connectionnew);
				}
			}
			
			for(int j=0;j<otherlist.size();j++){
				connectionMap.put(otherlist.get(j).connectionName.toUpperCase(), otherlist.get(j));
			}
			for(int j=0;j<templist.size();j++){
			    CMSRegisteredConnectionNew connectionnew = null;
	            try{  connectionnew = templist.get(j);}
	            catch(ClassCastException e){ logMessage("Converted to new CMSRegisteredConnection data type",this.getClass().getName(),Message.INFORMATION); connectionnew = null;}
	            if(connectionnew == null){
	                //older CMSRegisteredConnection entry; convert it
	                //to CMSRegisteredConnectionNew
	                CMSRegisteredConnection conn = (CMSRegisteredConnection) templist.get(j);
	                connectionnew = new CMSRegisteredConnectionNew();
	                connectionnew.connectionName = conn.connectionName;
	                connectionnew.userName = conn.userName;
	                connectionnew.password = conn.password;
	                connectionnew.bytes = conn.bytes;
	                connectionnew.synergyInstallPath = conn.synergyInstallPath;
	                connectionnew.databasePath  = conn.databasePath;
	                connectionnew.engineHost = conn.engineHost;
	                connectionnew.clientHome = conn.clientHome;
	                connectionnew.clientDatabase = conn.clientDatabase;
	                connectionnew.savePassword = conn.savePassword;
	                connectionnew.isDefault = conn.isDefault;
	                connectionnew.ccmDelim = conn.ccmDelim;
	        	    }

				String key = connectionnew.connectionName;
				key = key.toUpperCase();
				if(connectionnew.savePassword){
					try {
					    // When savePassword is set but no bytes were stored, the password is
					    // blanked and the flag is kept true, so the password has to be entered
					    // again. storeRegisteredConnections writes this same state for an empty
					    // saved password.
					    if(connectionnew.bytes != null){
						String decryptedpassword = pmgr.decrypt(connectionnew.bytes);
						connectionnew.password = decryptedpassword;
					    }else{
						//	No byte stream present
						//	enforce for password to be displayed upon committing/checking out from the repository
						connectionnew.password = "";
						connectionnew.savePassword = true;
					    }
						
					
					} catch (CmsException e) {
		                // If decryption fails, the saved password is dropped completely, so the
		                // next store does not write undecryptable bytes again.
		                logMessage("Failed to decryp password for " + connectionnew.connectionName + "; " + e.toString(),this.getClass().getName(),Message.ERROR);
						connectionnew.password = "";
						connectionnew.savePassword = false;
						connectionnew.bytes = null;
					}
				}
				//	Fill in the connections map for easy retreival
				connectionMap.put(key, connectionnew);
			}
		}
	}
	
    

    /**
     * Reads the Synergy install path from the plug-in's etc/ccm.server.properties file.
     * @return -- the Synergy installation path, or an empty string if it cannot be read
     */
	public String getSynergyCMInstallPath(){
		String ccmpath = "";
		URL url = getBundle().getEntry("/");
		URL resolvedUrl = null;
	    //Return folder where plugin is installed
		try {
			resolvedUrl = FileLocator.resolve(url);
		} catch (IOException e) {
			logMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. " + e.toString(),this.getClass().getName(),Message.ERROR);
			return "";
		}
		// The install path is the folder where the plug-in is resolved on disk, with
		// etc/ccm.server.properties appended.
		if(resolvedUrl == null) return "";
		String pluginPath = resolvedUrl.getPath();
		Path propertiespath = new Path(pluginPath);
		propertiespath = (Path) propertiespath.append("etc");
		propertiespath = (Path) propertiespath.append("ccm.server.properties");
		
		File propertiesfile = new File(propertiespath.toString());
    	if(!propertiesfile.exists()){
    		logMessage("Unable to locate ccm.server.properties file. Check Integration's installation.",this.getClass().getName(),Message.ERROR);
    		return "";
    	}
    	
    	FileInputStream instream = null;
		try {
			// If opening fails, instream stays null, load below throws, and the catch turns this
			// into an empty result.
			instream = new FileInputStream(propertiespath.toString());
		} catch (Exception e){
			
		}

		//read the properties file off disk
		Properties ccmproperties = new Properties();
		try{
			ccmproperties.load(instream);
			
		}catch(Exception e){
			logMessage("Unable to read from ccm.server.properties file. Please check Integration's installation.",this.getClass().getName(),Message.ERROR);
			return "";
		}finally{
			if(instream != null){
				try {
					instream.close();
				} catch (IOException e) {
				}
			}
		}
		
		// A file without local.ccm.home also gives "".
		ccmpath = ccmproperties.getProperty("local.ccm.home", "");
		return ccmpath;
	}

	private void storeRegisteredConnections(){
		int len = getDefault().connectionMap.size();
		if(len>0){
			CMSRegisteredConnectionNew conn;
			CMSRegisteredConnectionNew updateCconn;
			String name;
			CMSPasswordManager pmgr = new CMSPasswordManager();
			for(Iterator it = getDefault().connectionMap.values().iterator();it.hasNext();){
				conn = ((CMSRegisteredConnectionNew)(it.next()));
				name = conn.connectionName;
				name = name.toUpperCase();
				updateCconn = new CMSRegisteredConnectionNew();
				updateCconn.ccmDelim = conn.ccmDelim;
				updateCconn.clientDatabase = conn.clientDatabase;
				updateCconn.clientHome = conn.clientHome;
				
				updateCconn.connectionName = conn.connectionName;
				updateCconn.databasePath = conn.databasePath;
				// The dynamic engine fields are copied only when dynamicEngineConfig is set.
				// Otherwise the copy keeps the defaults of a new CMSRegisteredConnectionNew.
				if(conn.dynamicEngineConfig){
					updateCconn.dynamicEngineHost = conn.dynamicEngineHost;
					updateCconn.dynamicEngineConfig = true;
				}
				updateCconn.engineHost = conn.engineHost;
				updateCconn.isDefault = conn.isDefault;
				updateCconn.password = conn.password;
				updateCconn.savePassword = conn.savePassword;
				updateCconn.synergyInstallPath = conn.synergyInstallPath;
				updateCconn.userName = conn.userName;
				if(updateCconn != null){
					if(updateCconn.savePassword){
						//	Encrypt password
						if(updateCconn.password.length()>0){
							try {
								byte[] encryptedpassword = pmgr.encrypt(updateCconn.password);
								updateCconn.bytes = encryptedpassword;
								updateCconn.password = "";
							
							} catch (CmsException e) {
			                    // If encryption fails, the connection is stored with no saved
			                    // password, and the failure is logged as a warning (type 20).
			                    logMessage("Cannot save password for Connection -"+conn.connectionName + ". " + e.toString(),this.getClass().getName(),Message.WARNING);
								updateCconn.password = "";
								updateCconn.savePassword = false;
								updateCconn.bytes = null;
							}
						}else{
							updateCconn.password = "";
							updateCconn.savePassword = true;
							updateCconn.bytes = null;
							
						}
					}else{
						// When the password is not to be saved, neither the plain text nor the
						// bytes are written.
						updateCconn.password = "";
						updateCconn.savePassword = false;
						updateCconn.bytes = null;
					}
					// The key is the upper-cased connection name, the same form used when loading.
					// Replacing the value of a key already present is not a structural change, so
					// the iteration over values() continues. The live map ends up holding the
					// copies, where any saved password is kept only as encrypted bytes and
					// password is "".
					getDefault().connectionMap.put(name,updateCconn);
				}
			}
		}
		IPath path = ConnectionPlugin.getDefault().getStateLocation();
		String strDest = path.toString()+File.separator+"_connections";
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream( new FileOutputStream(strDest));
		} catch (StreamCorruptedException e) {
            logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
            traceMessage(e.toString(), this.getClass().getName());
            return;
		} catch (FileNotFoundException e) {
            logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
            traceMessage(e.toString(), this.getClass().getName());
            return;
		} catch (IOException e) {
            logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
            traceMessage(e.toString(), this.getClass().getName());
            return;
		}
		if (connectionMap != null) {
			try {
				out.writeObject(connectionMap);

			} catch (IOException e) {
                logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
                traceMessage(e.toString(), this.getClass().getName());
				return;
			} finally {
				try {
					out.close();
				} catch (IOException e) {
	                logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
				}
			}
		}
	}
	
	/**
	 * Returns the name of the first connection flagged isDefault in HashMap iteration order, or
	 * "NONE" when there is none. Requires the shared instance.
	 */
	public static String getDefaultConnection(){
		int len;
		String connectionName = "NONE";
		len = ConnectionPlugin.getDefault().connectionMap.size();
		if(len>0){
			CMSRegisteredConnectionNew conn;
			for(Iterator it = ConnectionPlugin.getDefault().connectionMap.values().iterator();it.hasNext();){
				conn = ((CMSRegisteredConnectionNew)(it.next()));
				if(conn.isDefault){
					connectionName = conn.connectionName;
					return connectionName;				
				}
			}
		}
		return connectionName;
	}
	
	public static String getConnectString(String connectionName){
		String result = "";
		connectionName = connectionName.toUpperCase();
		// Lookup is by upper-cased name, matching the keys set when loading and storing.
		CMSRegisteredConnectionNew connection = ConnectionPlugin.getDefault().getConnectionMap().get(connectionName);
		if(connection !=null){
			// Seven fields joined by "$", for example "u$p$host$/db$/inst$/home$/cdb". The
			// password is the decrypted one after loading and "" after storeRegisteredConnections
			// has run. An unknown name gives "".
			result = connection.userName + "$"+ connection.password + "$" + connection.engineHost+ "$" + connection.databasePath + "$" + connection.synergyInstallPath + "$" + connection.clientHome + "$" + connection.clientDatabase;
		}
		return result;
	}
	
	/**
	 * The list is static, so messages are shared by all callers until clearMessage empties it.
	 */
	public static void storeMessage(String arg){
		messageList.add(arg);
	}

	/**
	 * Returns the live list, not a copy, so a later clearMessage also empties what the caller
	 * holds.
	 */
	public static ArrayList getStoredMessage(){
		return messageList;
	}
	public static void clearMessage(){
		messageList.clear();
	}

}
