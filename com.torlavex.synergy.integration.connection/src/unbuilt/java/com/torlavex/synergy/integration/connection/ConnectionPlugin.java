/*
 * Runs as an Eclipse plug-in singleton that owns the registered CMS connections, kept in a map
 * keyed by upper-cased connection name. On start it deserializes that map from a "_connections"
 * file, probing the state location and then sibling folders named after other bundle ids, converts
 * entries of the older connection type and decrypts saved passwords. On stop it encrypts saved
 * passwords and serializes the map back to the state location. Static helpers read connection data
 * and the default connection from that map and route log and trace output through the singleton,
 * so it must be constructed before most of them are called.
 */
package com.torlavex.synergy.integration.connection;

import com.torlavex.integration.wswb.core.CMSRegisteredConnection;
import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.common.CMSPasswordManager;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.Environment;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;
import com.torlavex.synergy.integration.util.eventlistener.ISynergyCMEventListener;

import java.io.Closeable;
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
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class ConnectionPlugin extends Plugin {

	/**
	 * Set by the constructor and read by getDefault; the static helpers that call getDefault
	 * without a null check (logMessage, getConnectionData, getDefaultConnection,
	 * getResourceString) need it set first.
	 */
	private static ConnectionPlugin instance;
	/**
	 * Null when the properties bundle could not be found; getResourceString then echoes the key
	 * back.
	 */
	private ResourceBundle resourceBundle;
	/**
	 * Static, so it is shared by all plugin instances; storeMessage appends, clearMessage empties,
	 * and getStoredMessage hands out this same live list rather than a copy.
	 */
	private static final List<String> messageList = new ArrayList<String>();
	private ISynergyCMEventListener synergyCMEventListener;// The task event
	// listener
	private ISynergyCMEventListener taskQueryCompletionListener;
	private ISynergyCMEventListener	taskCreationListener;
	public static CMSRegisteredConnectionNew connectionnew;
	
	/**
	 * Keys are connection names in upper case, as written by getRegisteredConnections and
	 * storeRegisteredConnections and looked up by getConnectionData; the reference is replaced by
	 * the restore step and by setConnectionMap.
	 */
	private Map<String, CMSRegisteredConnectionNew> connectionMap =
		new HashMap<String, CMSRegisteredConnectionNew>();

	/**
	 * Immutable snapshot of one connection's settings, built by getConnectionData; serverUrl is
	 * filled from the connection's engine host.
	 */
	public final static class ConnectionData {
		public final String userName;
		public final String password;
		public final String databasePath;
		public final String serverUrl;
		public final String synergyInstallPath;
		public final String clientHome;
		public final String clientDatabase;

		public ConnectionData(String userName, String password, String databasePath, String serverUrl, String synergyInstallPath, String clientHome, String clientDatabase) {
			this.userName = userName;
			this.password = password;
			this.databasePath = databasePath;
			this.serverUrl = serverUrl;
			this.synergyInstallPath = synergyInstallPath;
			this.clientHome = clientHome;
			this.clientDatabase = clientDatabase;
		}

		@Override
		public String toString() {
			// Joins the fields with "$" in an order that differs from the constructor, since
			// serverUrl comes before databasePath: user "u", password "p", host "h", database
			// "/db", install "/i", home "/c" and client database "cdb" give "u$p$h$/db$/i$/c$cdb".
			// The password appears in plain text and a null field shows as "null".
			String str = userName + "$"
				+ password + "$"
				+ serverUrl + "$"
				+ databasePath
				+ "$" + synergyInstallPath
				+ "$" + clientHome
				+ "$" + clientDatabase;
			return str;
		}
	}

	public ConnectionPlugin() {
		super();
		// Publishes the singleton before anything else so later static calls made through
		// getDefault see this instance.
		instance = this;
		try {
			// A missing bundle is not fatal: the field is left null and resource lookups fall back
			// to the key.
			resourceBundle =
				ResourceBundle.getBundle("com.torlavex.synergy.integration.connection.ConnectionPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	public Map<String, CMSRegisteredConnectionNew> getConnectionMap() {
		// Returns the live map, so changes made by callers are what stop later persists.
		return connectionMap;
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * Gets the Synergy installation path.
	 * 
	 * @return String, indicating Synergy installation path.
	 */
	public String getSynergyCMInstallPath() {

		// Resolves the bundle root to a local URL and reads the local.ccm.home property from
		// etc/ccm.server.properties under it, returning an empty string after each failure.
		URL url = getBundle().getEntry("/");
		URL resolvedUrl;
		try {
			resolvedUrl = FileLocator.resolve(url);
		} catch (IOException ioe) {
			logMessage("Unable to locate Synergy installation path. Cannot read plugin's install path. "
					   + ioe.toString(), this.getClass().getName(), Message.ERROR);
			return "";

		}

		if (resolvedUrl == null) {
			return "";
		}

		String pluginPath = resolvedUrl.getPath();

		Path propertiespath = new Path(pluginPath);

		// For a plug-in resolved to /opt/p/ the file read is /opt/p/etc/ccm.server.properties.
		propertiespath = (Path) propertiespath.append("etc");
		propertiespath = (Path) propertiespath.append("ccm.server.properties");

		java.io.File propertiesfile = new java.io.File(propertiespath.toString());
		if (!propertiesfile.exists()) {
			logMessage("Unable to locate ccm.server.properties file. Check Integration's installation.", this.getClass().getName(),
					   Message.ERROR);
			return "";
		}

		// If opening fails despite the existence check, instream stays null, Properties.load
		// throws, and the catch below logs the read error and returns an empty string; closeStream
		// ignores the null.
		FileInputStream instream = null;
		try {
			instream = new FileInputStream(propertiespath.toString());
		} catch (Exception e) {
		}  // the file was checked to exist above

		Properties ccmproperties = new Properties();
		try {
			ccmproperties.load(instream);
		} catch (Exception e) {
			logMessage("Unable to read from ccm.server.properties file. Please check Integration's installation.",
					   this.getClass().getName(), Message.ERROR);
			return "";
		} finally {
			closeStream(instream);
		}
		// A file without that key yields an empty string, the same result as each failure above.
		return ccmproperties.getProperty("local.ccm.home", "");
	}

	public ISynergyCMEventListener getSynergyCMTaskEventListener() {
		return synergyCMEventListener;
	}

	public ISynergyCMEventListener getTaskCreationListener() {
		return taskCreationListener;
	}
	
	
	public ISynergyCMEventListener getTaskQueryCreationCompletionListener() {
		return taskQueryCompletionListener;
	}

	public void setConnectionMap(Map<String, CMSRegisteredConnectionNew> map) {
		// Replaces the map reference; the new map is what storeRegisteredConnections serializes on
		// stop, and its keys must be upper-cased names for getConnectionData to find them.
		connectionMap = map;
	}

	public void setSynergyCMTaskEventListener(ISynergyCMEventListener inSynergyCMEventListener) {
		synergyCMEventListener = inSynergyCMEventListener;
	}

	/**
	 * @param inTaskCreationListener
	 */
	public void setTaskCreationListener(ISynergyCMEventListener inTaskCreationListener) {
		taskCreationListener = inTaskCreationListener;
	}

	public void setTaskQueryCreateCompletionListener(ISynergyCMEventListener inSynergyCMEventListener) {
		taskQueryCompletionListener = inSynergyCMEventListener;
	}

	public void start(BundleContext context) throws Exception {
		// The framework start runs first, then the saved connections are loaded into
		// connectionMap.
		super.start(context);
		getRegisteredConnections();
	}

	public void stop(BundleContext context) throws Exception {
		// Saving happens after the framework stop, so map changes made up to this point are
		// written.
		super.stop(context);
		storeRegisteredConnections();
	}

	/**
	 * 
	 * Restores the registered connections persisted using serialization
	 */
	@SuppressWarnings("unchecked")
	private void getRegisteredConnections() {
		// Tries up to four locations in turn, moving on only when the file is missing: the state
		// folder with the native separator, then on systems using "/" the same folder with a
		// literal "\_connections" file name, then sibling folders named after two other bundle
		// ids. A corrupt stream or other I/O error logs an error and returns, leaving the map as
		// it was.
		IPath path = getDefault().getStateLocation();
		// With a state location of /ws/.metadata/.plugins/x the first try is
		// /ws/.metadata/.plugins/x/_connections.
		String strDest = path.toString() + File.separator + "_connections";
		ObjectInputStream in;
		try {
			in = new ObjectInputStream(new FileInputStream(strDest));
		} catch (StreamCorruptedException ioe) {
			logMessage(ioe.toString(), this.getClass().getName(), Message.ERROR);
			traceMessage(ioe.toString(), this.getClass().getName());
			return;
		} catch (FileNotFoundException fe) {
			traceMessage(fe.toString(), this.getClass().getName());

			if (java.io.File.separator.equals("/")) {
				// connections persisted on Windows use a backslash in the file name
				strDest = path.toString() + "\\_connections";
				try {
					in = new ObjectInputStream(new FileInputStream(strDest));
				} catch (StreamCorruptedException ioe) {
					logMessage(ioe.toString(), this.getClass().getName(), Message.ERROR);
					traceMessage(ioe.toString(), this.getClass().getName());
					return;
				} catch (FileNotFoundException e) {

					// The path is still the current state location here, so dropping its last
					// segment and appending another bundle id names a sibling folder:
					// ".../.plugins/<current id>" becomes
					// ".../.plugins/com.torlavex.synergy.integration.connection".
					path = path.removeLastSegments(1);

					// fall back to the state location of older plugin versions
					path = path.append("com.torlavex.synergy.integration.connection");
					strDest = path.toString() + "\\_connections";

					try {
						in = new ObjectInputStream(new FileInputStream(strDest));
					} catch (StreamCorruptedException ioe) {
						logMessage(ioe.toString(), this.getClass().getName(), Message.ERROR);
						traceMessage(ioe.toString(), this.getClass().getName());
						return;
					} catch (FileNotFoundException fi) {

						// path now names the first sibling folder, so removing its last segment
						// again gives the .plugins parent before the next id is appended.
						path = path.removeLastSegments(1);
						path = path.append("com.torlavex.integration.eclipse.synergycm.connection");
						strDest = path.toString() + "\\_connections";
						try {
							in = new ObjectInputStream(new FileInputStream(strDest));
						} catch (StreamCorruptedException ioe) {
							logMessage(ioe.toString(), this.getClass().getName(), Message.ERROR);
							traceMessage(ioe.toString(), this.getClass().getName());

							return;

						} catch (FileNotFoundException e1) {
							// Not finding the file anywhere is only traced, not logged as an
							// error, and the map keeps its current contents.
							traceMessage(e1.toString(), this.getClass().getName());

							return;
						} catch (IOException ie) {
							logMessage(ie.toString(), this.getClass().getName(), Message.ERROR);
							traceMessage(ie.toString(), this.getClass().getName());

							return;
						}

					} catch (IOException e1) {
						logMessage(e1.toString(), this.getClass().getName(), Message.ERROR);
						traceMessage(e1.toString(), this.getClass().getName());

						return;
					}

				} catch (IOException ie) {
					logMessage(ie.toString(), this.getClass().getName(), Message.ERROR);
					traceMessage(ie.toString(), this.getClass().getName());

					return;
				}
			}

			else {
				// Reached on systems whose separator is not "/"; the retry with a backslash file
				// name is skipped and the first sibling folder is joined with the native
				// separator.
				path = path.removeLastSegments(1);

				// fall back to the state location of older plugin versions
				path = path.append("com.torlavex.synergy.integration.connection");
				strDest = path.toString() + File.separator + "_connections";

				try {
					in = new ObjectInputStream(new FileInputStream(strDest));
				} catch (StreamCorruptedException ioe) {
					logMessage(ioe.toString(), this.getClass().getName(), Message.ERROR);
					traceMessage(ioe.toString(), this.getClass().getName());
					return;
				} catch (FileNotFoundException e) {
					path = path.removeLastSegments(1);
					path = path.append("com.torlavex.integration.eclipse.synergycm.connection");
					// The second sibling folder is the final location on this branch; its file
					// name is joined with a literal backslash.
					strDest = path.toString() + "\\_connections";
					try {
						in = new ObjectInputStream(new FileInputStream(strDest));
					} catch (StreamCorruptedException ioe) {
						logMessage(ioe.toString(), this.getClass().getName(), Message.ERROR);
						traceMessage(ioe.toString(), this.getClass().getName());
						return;
					} catch (FileNotFoundException fi) {
						traceMessage(fi.toString(), this.getClass().getName());
						return;
					} catch (IOException ie) {
						logMessage(ie.toString(), this.getClass().getName(), Message.ERROR);
						traceMessage(ie.toString(), this.getClass().getName());
						return;
					}
				} catch (IOException e) {
					logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
					traceMessage(e.toString(), this.getClass().getName());
					return;
				}

			}
		} catch (IOException e) {
			logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			traceMessage(e.toString(), this.getClass().getName());
			return;
		}

		// Cleared before reading so the finally block can tell whether readObject produced a map;
		// on any read failure, including the returns below, it installs an empty HashMap, so
		// earlier contents are dropped and the field is not left null.
		connectionMap = null;
		try
		{
			// The deserialized object is cast unchecked; its values may still be of the older
			// connection type, which is why the loop below casts each value itself.
			connectionMap = Cast.<Map<String, CMSRegisteredConnectionNew>>uncheckedCast(in.readObject());
		} catch (OptionalDataException e) {
			logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			traceMessage(e.toString(), this.getClass().getName());
			return;
		} catch (ClassNotFoundException e) {
			logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			traceMessage(e.toString(), this.getClass().getName());
			return;
		} catch (IOException e) {
			logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			traceMessage(e.toString(), this.getClass().getName());
			return;
		} finally {
			// Closing in finally covers both the successful read and each early return from the
			// catches.
			closeStream(in);
			if (connectionMap == null) {
				connectionMap = new HashMap<String, CMSRegisteredConnectionNew>();
			}
		}

		CMSPasswordManager pmgr = new CMSPasswordManager();

		// templist collects entries whose passwords get decrypted; otherlist collects converted
		// entries of other users that only need to be written back in the new type.
		List<CMSRegisteredConnectionNew> templist =
			new ArrayList<CMSRegisteredConnectionNew>();
		List<CMSRegisteredConnectionNew> otherlist =
			new ArrayList<CMSRegisteredConnectionNew>();
		int len = connectionMap.size();
		if (len > 0) {
			// Entries are only collected here; writing back into connectionMap waits until this
			// loop ends so the map is not changed while its values are iterated.
			for (Object obj : connectionMap.values()) {

				// older serialized connections are of the previous data type
				// and are converted to the new one

				CMSRegisteredConnectionNew newConnection;
				try {
					// The cast succeeds for entries already of the new type; an older-type entry
					// throws ClassCastException and is converted below. An object of neither type
					// makes the second cast throw ClassCastException, which is not caught in this
					// method.
					newConnection = (CMSRegisteredConnectionNew) obj;
				} catch (ClassCastException e) {
					logMessage("Converted to new CMSRegisteredConnection data type", this.getClass().getName(), Message.INFORMATION);
					newConnection = null;
				}

				if (newConnection == null) {
					// Copies the fields listed here from the older type; fields not copied, such
					// as the dynamic engine settings, keep the new object's defaults.
					CMSRegisteredConnection conn = (CMSRegisteredConnection) obj;
					newConnection = new CMSRegisteredConnectionNew();
					newConnection.connectionName = conn.connectionName;
					newConnection.userName = conn.userName;
					newConnection.password = conn.password;
					newConnection.bytes = conn.bytes;
					newConnection.synergyInstallPath = conn.synergyInstallPath;
					newConnection.databasePath = conn.databasePath;
					newConnection.engineHost = conn.engineHost;
					newConnection.clientHome = conn.clientHome;
					newConnection.clientDatabase = conn.clientDatabase;
					newConnection.savePassword = conn.savePassword;
					newConnection.isDefault = conn.isDefault;
					newConnection.ccmDelim = conn.ccmDelim;

				}

				// on non-Windows systems only the current user's connections are decrypted; the
				// others stay in the map, converted to the new type
				if (!(Environment.isWindowsOS())) {
					String userName =
						System.getProperty("user.name");
					// With user.name "build", a connection whose userName is "build" goes on to
					// decryption; one for "admin" is written back only if it was converted, since
					// newConnection differs from obj only after conversion.
					if (newConnection.userName.equals(userName)) {
						templist.add(newConnection);
					} else if (newConnection != obj) {
						otherlist.add(newConnection);
					}
				} else {
					templist.add(newConnection);
				}

			} // ends iterator

			// Each converted entry replaces the map value under its upper-cased name; its password
			// bytes are kept as they are, still encrypted.
			for (CMSRegisteredConnectionNew other : otherlist) {
				connectionMap.put(other.connectionName.toUpperCase(), other);
			}
			int listLen = templist.size();
			for (int index = 0; index < listLen; index++) {

				CMSRegisteredConnectionNew newConnection;
				try {
					newConnection = (CMSRegisteredConnectionNew) templist.get(index);
				} catch (ClassCastException e) {
					logMessage("Converted to new CMSRegisteredConnection data type", this.getClass().getName(), Message.INFORMATION);
					newConnection = null;
				}

				if (newConnection == null) {
					CMSRegisteredConnection conn = (CMSRegisteredConnection) templist.get(index);
					newConnection = new CMSRegisteredConnectionNew();
					newConnection.connectionName = conn.connectionName;
					newConnection.userName = conn.userName;
					newConnection.password = conn.password;
					newConnection.bytes = conn.bytes;
					newConnection.synergyInstallPath = conn.synergyInstallPath;
					newConnection.databasePath = conn.databasePath;
					newConnection.engineHost = conn.engineHost;
					newConnection.clientHome = conn.clientHome;
					newConnection.clientDatabase = conn.clientDatabase;
					newConnection.savePassword = conn.savePassword;
					newConnection.isDefault = conn.isDefault;
					newConnection.ccmDelim = conn.ccmDelim;

				}

				// Upper-casing makes lookups through getConnectionData ignore case: a connection
				// named "Dev1" is stored under "DEV1" and found by "dev1".
				String key = newConnection.connectionName;
				key = key.toUpperCase();

				// Only connections with savePassword set are touched; others keep whatever
				// password field was deserialized.
				if (newConnection.savePassword) {
					try {
						// A saved-password entry with no encrypted bytes gets an empty password
						// but keeps savePassword true, matching how storeRegisteredConnections
						// writes an empty saved password.
						if (newConnection.bytes != null) {
							String decryptedpassword = pmgr.decrypt(newConnection.bytes);
							newConnection.password = decryptedpassword;
						}
						else {
							newConnection.password = "";
							newConnection.savePassword = true;
						}
					} catch (CmsException cse) {
						// On a decryption failure the saved password is dropped entirely, so the
						// entry no longer saves one and the next stop writes it without bytes.
						logMessage("Failed to decryp password for "
								   + newConnection.connectionName + "; " + cse.toString(), this.getClass()
																											  .getName(),
								   Message.ERROR);
						newConnection.password = "";
						newConnection.savePassword = false;
						newConnection.bytes = null;
					}
				}
				connectionMap.put(key, newConnection);
			}
		}
	}

	/**
	 * Persists the registered connections using serialization
	 */
	private void storeRegisteredConnections() {

		int len;
		// Builds a fresh copy of each connection so that only the encrypted bytes, never the plain
		// password, reach the file.
		len = getDefault().connectionMap.size();
		if (len > 0) {
			CMSPasswordManager pmgr = new CMSPasswordManager();
			// Each copy replaces its original under the upper-cased name, so after stop the
			// in-memory map holds the blanked copies rather than the decrypted ones.
			for (Object element : getDefault().connectionMap.values()) {
				CMSRegisteredConnectionNew conn = (CMSRegisteredConnectionNew) element;
				String name = conn.connectionName;
				name = name.toUpperCase();
				CMSRegisteredConnectionNew updateCconn = new CMSRegisteredConnectionNew();
				updateCconn.ccmDelim = conn.ccmDelim;
				updateCconn.clientDatabase = conn.clientDatabase;
				updateCconn.clientHome = conn.clientHome;
				updateCconn.connectionName = conn.connectionName;
				updateCconn.databasePath = conn.databasePath;

				// Dynamic engine settings are copied only when enabled; otherwise the copy keeps
				// the new object's defaults for them.
				if (conn.dynamicEngineConfig) {
					updateCconn.dynamicEngineHost = conn.dynamicEngineHost;
					updateCconn.dynamicEngineConfig = true;
				}

				updateCconn.engineHost = conn.engineHost;
				updateCconn.isDefault = conn.isDefault;
				updateCconn.password = conn.password;
				updateCconn.savePassword = conn.savePassword;
				updateCconn.synergyInstallPath = conn.synergyInstallPath;
				updateCconn.userName = conn.userName;

				// Three outcomes: a non-empty saved password is encrypted into bytes, an empty
				// saved password keeps savePassword true with no bytes, and an unsaved or
				// unencryptable one is stored with savePassword false and no bytes; the password
				// field ends blank in each case.
				if (updateCconn.savePassword) {
					if (!updateCconn.password.isEmpty()) {
						try {
							byte[] encryptedpassword = pmgr.encrypt(updateCconn.password);
							updateCconn.bytes = encryptedpassword;
							updateCconn.password = "";
						} catch (CmsException cse) {
							logMessage("Cannot save password for Connection -"
									   + conn.connectionName + ". " + cse.toString(), this.getClass()
																					   .getName(),
									   Message.WARNING);
							updateCconn.password = "";
							updateCconn.savePassword = false;
							updateCconn.bytes = null;
						}
					} else {

						updateCconn.password = "";
						updateCconn.savePassword = true;
						updateCconn.bytes = null;
					}
				} else {
					updateCconn.password = "";
					updateCconn.savePassword = false;
					updateCconn.bytes = null;
				}
				getDefault().connectionMap.put(name, updateCconn);
			}

		}
		IPath path = getDefault().getStateLocation();
		// Written only to the current state location with the native separator; the other folders
		// probed by getRegisteredConnections are read but not written by this code.
		String strDest = path.toString() + File.separator + "_connections";

		ObjectOutputStream out;
		try {
			// Opening the file truncates any existing copy; if opening fails the error is logged
			// and nothing is written.
			out = new ObjectOutputStream(new FileOutputStream(strDest));
		} catch (StreamCorruptedException e) {
			logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			traceMessage(e.toString(), this.getClass().getName());
			return;
		} catch (FileNotFoundException e) {
			logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			traceMessage(e.toString(), this.getClass().getName());
			return;
		} catch (IOException e) {
			logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			traceMessage(e.toString(), this.getClass().getName());
			return;
		}

		if (connectionMap != null) {
			try {
				// After a write failure the stream is closed and the method returns early.
				out.writeObject(connectionMap);
			} catch (IOException e) {
				logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
				traceMessage(e.toString(), this.getClass().getName());
				closeStream(out);
				return;
			}
		}
		closeStream(out);
	}

	/**
	 * Null-tolerant close used for both input and output streams; a close failure is logged and
	 * traced rather than thrown, so callers carry on.
	 */
	private void closeStream(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
			logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			traceMessage(e.toString(), this.getClass().getName());
		}
	}

	/**
	 * @param severity
	 * @param msg
	 * @return
	 */
	Status createStatus(int severity, String msg) {
		// The severity doubles as the status code, and the plugin id is the bundle's symbolic
		// name.
		return new Status(severity, getBundle().getSymbolicName(), severity, msg, null);
	}

	/**
	 * @param obj
	 * @param className
	 * @return
	 */
	MultiStatus getServiceInfo(Object obj, String className) {
		// Wraps any non-CoreException argument in an ERROR CoreException built from its toString,
		// then builds a MultiStatus whose message is the exception message, "::" and className,
		// with four children at the same severity: three lines labelled provider, name and id,
		// each showing the symbolic name, and one with the Bundle-Version header.
		CoreException exception = null;
		if (obj instanceof CoreException) {
			exception = (CoreException) obj;
		} else {
			Status st = createStatus(Status.ERROR, obj.toString());
			exception = new CoreException(st);
		}
		MultiStatus vitalInfoStatus =
			new MultiStatus(getBundle().getSymbolicName(), exception.getStatus()
																	.getSeverity(), exception.getMessage() + "::"
				+ className, exception);
		vitalInfoStatus.add(createStatus(exception.getStatus().getSeverity(), "Plug-in Provider:.... "
				+ getBundle().getSymbolicName()));
		vitalInfoStatus.add(createStatus(exception.getStatus().getSeverity(), "Plug-in Name:....... "
				+ getBundle().getSymbolicName()));
		vitalInfoStatus.add(createStatus(exception.getStatus().getSeverity(), "Plug-in ID:........... "
				+ getBundle().getSymbolicName()));
		String version = (String) getBundle().getHeaders().get("Bundle-Version");
		vitalInfoStatus.add(createStatus(exception.getStatus().getSeverity(), "Version:.............. "
				+ version));
		return vitalInfoStatus;
	}

	/**
	 * clears the stored messages.
	 */
	public static void clearMessage() {
		// Callers holding the list from getStoredMessage see it emptied too.
		messageList.clear();
	}

	/**
	 * given the name of a connection to a CMS database, return its connect
	 * string
	 * 
	 * @param connectionName
	 *        name of the connection
	 * @return the connect string. The string is empty, if the connection does
	 *         not exist.
	 * @deprecated replaced by {@link #getConnectionData(String)}
	 */
	@Deprecated
	public static String getConnectString(String connectionName) {
		// Delegates to getConnectionData and returns the "$"-joined form from
		// ConnectionData.toString, or an empty string for an unknown name.
		ConnectionData data = getConnectionData(connectionName);
		if (data == null) {
			return "";
		}
		return data.toString();
	}

	public static ConnectionData getConnectionData(String connectionName) {
		// The name is upper-cased to match the map keys, so lookup ignores case; a null name
		// throws NullPointerException, and a name with no entry returns null.
		CMSRegisteredConnectionNew connection = getDefault().getConnectionMap()
															 .get(connectionName.toUpperCase());
		if (connection == null) {
			return null;
		} else {
			return new ConnectionData(
				connection.userName,
				connection.password,
				connection.databasePath,
				connection.engineHost,
				connection.synergyInstallPath,
				connection.clientHome,
				connection.clientDatabase
			);
		}
	}

	/**
	 * gets plugin instance.
	 * 
	 * @return the plugin.
	 */
	public static ConnectionPlugin getDefault() {
		// Null until the constructor runs.
		return instance;
	}

	/**
	 * @return String - name of default connection
	 */
	public static String getDefaultConnection() {
		// Returns the first connection flagged isDefault in HashMap iteration order, which is
		// unspecified if several carry the flag, or "NONE" when the map is empty or none is
		// flagged; the name keeps its stored case.
		String connectionName = "NONE";
		int len = getDefault().connectionMap.size();
		if (len > 0) {
			for (Object element : getDefault().connectionMap.values()) {
				CMSRegisteredConnectionNew conn = (CMSRegisteredConnectionNew) element;
				if (conn.isDefault) {
					connectionName = conn.connectionName;
					break;
				}

			}
		}
		return connectionName;
	}

	/**
	 * searches for the resource string corresponding to key.
	 * 
	 * @param key
	 *        the key for which to get the resource string.
	 * @returns the corresponding resource string or the key, if no such resource
	 *          exists.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = getDefault().getResourceBundle();
		try {
			// A missing bundle and a missing key both yield the key itself, so callers get the key
			// back rather than an exception.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * retrieves messages from this plugin.
	 * 
	 * @return the list of messages stored so far.
	 */
	public static List<String> getStoredMessage() {
		// The live static list is returned, so later storeMessage and clearMessage calls show
		// through it.
		return messageList;
	}

	/**
	 * @param msg
	 * @param classInfo
	 * @param type
	 *        10 = info, 20 = warning, 30 = error; other values are not logged
	 */
	public static void logMessage(String msg, String classInfo, int type) {
		// Maps the message type onto the matching Status severity; any other type returns without
		// logging. The status is then wrapped with bundle details by getServiceInfo and written to
		// the plugin log, so getDefault must be non-null here.
		Status st;
		if (type == Message.INFORMATION) {
			st = getDefault().createStatus(Status.INFO, msg);
		} else if (type == Message.WARNING) {
			st = getDefault().createStatus(Status.WARNING, msg);
		} else if (type == Message.ERROR) {
			st = getDefault().createStatus(Status.ERROR, msg);
		} else {
			return;
		}

		CoreException ex = new CoreException(st);
		MultiStatus ms = getDefault().getServiceInfo(ex, classInfo);
		if (ms == null) {
			return;
		}

		getDefault().getLog().log(ms);
	}

	/**
	 * @param arg
	 */
	public static void storeMessage(String arg) {
		// Appends without removing duplicates; entries stay until clearMessage.
		messageList.add(arg);
	}

	/**
	 * Trace message
	 * 
	 * @param msg
	 * @param classInfo
	 */
	public static void traceMessage(String msg, String classInfo) {

		/**
		 * Check for default plugin instance
		 */
		if (getDefault() == null) {
			// Unlike logMessage, tracing quietly does nothing before the plugin exists.
			return;
		}

		// The plug-in's debugging mode is off, return
		if (!getDefault().isDebugging()) {
			return;
		}

		// Constrain debug messages based on name of the class that makes the
		// trace attempt.
		String traceFilter = Platform.getDebugOption("com.ibm.rational.synergy.integration.connection/debug/filter");
		if (traceFilter == null) {
			return; // no filter defined, nothing matches
		}
		// indexOf(...) == 0 means the filter begins with "*" or with classInfo, so a filter of
		// "a.b.C" passes classInfo "a.b" and "a.b.C" but not "a.b.C.D". Matching messages go to
		// both the plugin log and standard output.
		if (traceFilter.indexOf("*") == 0 || traceFilter.indexOf(classInfo) == 0) {
			Status st = new Status(Status.INFO, classInfo, 0, msg, null);
			getDefault().getLog().log(st);
			System.out.println(classInfo + ":" + msg);
		}
	}
}
