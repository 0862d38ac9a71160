/*
 * Models a configured connection as a CONNECTION element whose settings live in a
 * CMSRegisteredConnectionNew held by the instance. Most setters and getters read or write that
 * settings object directly. The connection name is kept in the inherited connectionName field,
 * which the label and four-part name use. getLabel asks CorePlugin for the connection's delimiter
 * under a busy cursor and joins name, delimiter and user name.
 */
package com.torlavex.synergy.integration.ui.model;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

public class CMSConnection extends CMSElement
{
	static final long serialVersionUID = 5798363541014180199L;
	/**
	 * Created by the full and copying constructors. After the name-only constructor it stays null,
	 * so the delegating accessors need one of the other two constructors.
	 */
	CMSRegisteredConnectionNew connectionObject = null;
	
	public CMSConnection(   String  connectionName,
	        				String 	userName,
	        				String 	password,
	        				String  synergyInstallPath,
	        				String  databasePath,
	        				String  engineHost,
							String  clientHome,
							String  clientDatabase,
							String  dynamicEngineHost,
							boolean dynamicEngineConfig,
							boolean savePassword,
							boolean isDefault,
							String  ccmDelim)
							throws CmsException
	{
		super(connectionName);
		connectionObject = new CMSRegisteredConnectionNew();
		connectionObject.connectionName = connectionName;
		connectionObject.userName = userName;
		connectionObject.synergyInstallPath = synergyInstallPath;
		connectionObject.databasePath = databasePath;
		connectionObject.engineHost = engineHost;
		connectionObject.dynamicEngineHost = dynamicEngineHost;
		connectionObject.clientHome = clientHome;
		connectionObject.clientDatabase = clientDatabase;
		connectionObject.dynamicEngineConfig = dynamicEngineConfig;
		connectionObject.savePassword = savePassword;
		connectionObject.isDefault = isDefault;
		connectionObject.ccmDelim = ccmDelim;
		setName(connectionName);
		setType(ICMSElement.CONNECTION);
	}
	
	/**
	 * Copies each field into a fresh settings object, so later setters on this connection leave
	 * conn unchanged.
	 */
	public  CMSConnection(CMSRegisteredConnectionNew conn) throws CmsException
	{
		super(conn.connectionName);
		connectionObject = new CMSRegisteredConnectionNew();
		connectionObject.connectionName = conn.connectionName;
		connectionObject.userName = conn.userName;
		connectionObject.synergyInstallPath = conn.synergyInstallPath;
		connectionObject.databasePath = conn.databasePath;
		connectionObject.engineHost = conn.engineHost;
		connectionObject.dynamicEngineHost = conn.dynamicEngineHost;
		connectionObject.clientHome = conn.clientHome;
		connectionObject.clientDatabase = conn.clientDatabase;
		connectionObject.dynamicEngineConfig = conn.dynamicEngineConfig;
		connectionObject.savePassword = conn.savePassword;
		connectionObject.isDefault = conn.isDefault;
		connectionObject.ccmDelim = conn.ccmDelim;
		setName(connectionObject.connectionName);
		setType(ICMSElement.CONNECTION);
	}

	public CMSConnection(String  connectionName)  throws CmsException
	{
		super(connectionName);
		setName(connectionName);
		setType(ICMSElement.CONNECTION);
	}
	/**
	 * Writes through the superclass setter and also sets the connectionName field that
	 * getConnectionName, getFourPartName and getLabel read.
	 */
	public void	setConnectionName(String  _connectionName)
	{
		super.setConnectionName(_connectionName);
		connectionName = _connectionName;
	}

	// the type of a connection is fixed
	public void	setType(int newType)
	{
		// Because this override ignores its argument, the setType calls in the constructors also
		// end here, and setType(BASELINE) still stores CONNECTION.
		super.setType(ICMSElement.CONNECTION);
	}

	public void	setUserName(String serName)
	{
		connectionObject.userName = serName;
	}

	public void	setSynergyInstallPath(String  synergyInstallPath)
	{
		connectionObject.synergyInstallPath = synergyInstallPath;
	}

	public void	setDdatabasePath(String  databasePath)
	{
		connectionObject.databasePath = databasePath;
	}

	public void	setEngineHost(String  engineHost)
	{
		connectionObject.engineHost = engineHost;
	}

	public void	setClientHome(String clientHome)
	{
		connectionObject.clientHome = clientHome;
	}

	public void	setClientDatabase(String clientDatabase)
	{
		connectionObject.clientDatabase = clientDatabase;
	}

	public void setSavePassword(boolean savePassword)
	{
		connectionObject.savePassword = savePassword;
	}

	public void setDelimiter(String delimiter)
	{
		connectionObject.ccmDelim = delimiter;
	}

	public void setdefault(boolean defValue)
	{
		connectionObject.isDefault = defValue;
	}

	public String getConnectionName()
	{
		return connectionName;
	}

	public String getUserName()
	{
		return connectionObject.userName;
	}

	public String getSynergyInstallPath()
	{
		return connectionObject.synergyInstallPath;
	}

	public String getDdatabasePath()
	{
		return connectionObject.databasePath;
	}

	public String setEngineHost()
	{
		return connectionObject.engineHost;
	}

	public String getClientHome(String clientHome)
	{
		return connectionObject.clientHome;
	}

	public String getClientDatabase()
	{
		return connectionObject.clientDatabase;
	}

	public boolean getSavePassword()
	{
		return connectionObject.savePassword;
	}
	
	/**
	 * Default connections get their own icon; every other connection uses the plain one.
	 */
	public String getImageName()
	{
		String filename = "";
		if (connectionObject.isDefault)
			filename = "images/connectiondefault.gif";
		else
			filename = "images/connection.gif";
		return filename;
	}

	public String	getDelimiter()
	{
		return connectionObject.ccmDelim;
	}

	public boolean	getdefault()
	{
		return connectionObject.isDefault;
	}

	/**
	 * The four-part name of a connection is just its connection name.
	 */
	public String getFourPartName() throws BlankPasswordException, CmsException
	{
		return connectionName;
	}

	/**
	 * Renaming through the four-part name goes via setConnectionName, so both the superclass value
	 * and the connectionName field change.
	 */
	public void setFourPartName(String newFPName)
	throws BlankPasswordException, CmsException
	{
		setConnectionName(newFPName);
	}

	/**
	 * Errors are caught inside the Runnable and rethrown afterwards, so a BlankPasswordException
	 * reaches the caller as a CmsException carrying its text. For example, name "db1", delimiter
	 * "/" and user "u1" give "db1/u1".
	 */
	public String getLabel() throws BlankPasswordException, CmsException
	{
		// These fields persist between calls, so they are cleared first; otherwise error text from
		// an earlier call would be thrown again. They are fields because the anonymous Runnable
		// cannot assign local variables.
		tempdelim = "";
		temperror = "";
		// fetch the delimiter while showing the busy cursor
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			  public void run() {
		    		try
		    		{
		    			tempdelim = CorePlugin.getDelimiter(connectionName);
		    		}
		    		catch(CmsException e)
		    		{
		    			tempdelim = "";
		    			temperror = e.toString();
		    		}
		    		catch(BlankPasswordException e)
		    		{
		    			tempdelim = "";
		    			temperror = e.toString();
		    		}
			  }
		});
		
		if(temperror.length() > 0)
			throw new CmsException(temperror);
		String delim = tempdelim;
		return (connectionName + delim + connectionObject.userName);
	}
}
