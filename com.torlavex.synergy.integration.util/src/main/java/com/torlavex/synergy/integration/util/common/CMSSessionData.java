package com.torlavex.synergy.integration.util.common;

import java.io.Serializable;

/**
  * This class is for storing default values of a session.
  */
public class CMSSessionData implements Serializable
{
	/**
	 * Changing this value makes stored session data fail to deserialize.
	 */
	static final long serialVersionUID = 9109983779350270253L;
	
	/**
	  * The last used Release the user has specified.
	  */
	public String lastUsedRelease = "";
	
	/**
	  * The last Priority the user has specified.
	  */
	public String lastUsedPriority = "";
	
	/**
	  * The last Subsystem the user has specified.
	  */
	public String lastUsedSubSystem = "";
	
	/**
	  * The last Platform the user has specified.
	  */
	public String lastUsedPlatform = "";
	
	/**
	  * The last Purpose the user has specified.
	  */
	public String lastUsedPurpose = "";	

	/**
	  * Constructor for this class
	  */	
	public CMSSessionData()
	{
	  // The constructor overwrites the empty initializers, so every new instance starts with "Any"
	  // in all five fields.
	  this.lastUsedRelease = "Any";
	  this.lastUsedPriority = "Any";
	  this.lastUsedSubSystem = "Any";
	  this.lastUsedPlatform = "Any";
	  this.lastUsedPurpose = "Any";
	}
}
