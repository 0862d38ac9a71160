/*
 * Serializable record of one registered connection's settings, held in public mutable fields;
 * string fields start as empty strings rather than null, while bytes starts as null.
 */
package com.torlavex.integration.wswb.core;

import java.io.Serializable;

public class CMSRegisteredConnection implements Serializable {

	private static final long serialVersionUID = 2396268821282069309L;
	public String connectionName = "";
	public String userName = "";
	public String password = "";
	public byte [] bytes;
	public String synergyInstallPath = "";
	public String databasePath = "";
	public String engineHost = "";
	public String clientHome = "";
	public String clientDatabase = "";
	
	public boolean savePassword;
	public boolean isDefault;
	public String ccmDelim = "";
}
