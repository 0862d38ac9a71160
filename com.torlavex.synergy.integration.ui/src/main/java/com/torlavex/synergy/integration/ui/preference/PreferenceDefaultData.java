/*
 * Keeps the plugin's preference settings as public, serializable fields whose defaults come from
 * the field initializers. The constructor creates both lists empty, so decoratorOrderList stays
 * empty until restoreDefaults fills it. The string constants "0" to "6" are the entries
 * restoreDefaults puts in that list.
 */
package com.torlavex.synergy.integration.ui.preference;

import java.io.Serializable;
import java.util.ArrayList;

public class PreferenceDefaultData implements Serializable
{

	//notify contexts
	public static final String VERSION = "0";
	public static final String TYPE = "1";
	public static final String OWNER = "2";
	public static final String TASK = "3";
	public static final String RELEASE = "4";
	public static final String INSTANCE = "5";
	public static final String STATUS = "6";
	
	
	/**
	 * Changing this value makes earlier serialized instances fail to deserialize.
	 */
	static final long serialVersionUID = -1695849941743335823L;
		
	//Member variables
	public boolean NOTIFYPARALLELCHEKCOUT = true;
	public boolean USETHREEWAYCOMPARE = true;
	public boolean USEAUTOCHECKOUT = true;
	public boolean PROMPTTOADDNEWFILES = true;
	public boolean SHOWVERSION = true ;
	public boolean SHOWINSTANCE = false;
	public boolean SHOWTYPE = false;
	public boolean SHOWTASK = false;
	public boolean SHOWRELEASE = false;
	public boolean SHOWOWNER = false;
	public boolean SHOWSTATUS = false;
	public boolean PERSISTREPOSITORYVIEW = true;
	public boolean PERSISTTASKVIEW = true;
	public boolean ENABLEOPENPROJECTORDER = false;
	
	/**
	 * restoreDefaults leaves this list untouched, so its entries survive a reset.
	 */
	public ArrayList<String> PROJECTNATURELIST = null;
	public ArrayList<String> decoratorOrderList = null;
	
	
	public PreferenceDefaultData()
	{
		PROJECTNATURELIST = new ArrayList<String>();
		decoratorOrderList = new ArrayList<String>();
	}
	
	/**
	 * These values repeat the field initializers; change both together so a reset matches a fresh
	 * object.
	 */
	public void restoreDefaults()
	{
		NOTIFYPARALLELCHEKCOUT = true;
		USETHREEWAYCOMPARE = true;
		USEAUTOCHECKOUT = true;
		PROMPTTOADDNEWFILES = true;
		SHOWVERSION = true ;
		SHOWINSTANCE = false;
		SHOWTYPE = false;
		SHOWTASK = false;
		SHOWRELEASE = false;
		SHOWOWNER = false;
		SHOWSTATUS = false;
		PERSISTREPOSITORYVIEW = true;
		PERSISTTASKVIEW = true;
		ENABLEOPENPROJECTORDER = false;
		
		// Clears the list, then inserts "0" through "6" at indices 0 to 6.
		decoratorOrderList.clear();
		// The bound 7 equals the count of constants VERSION to STATUS, so each gets one entry.
		for(int i = 0; i < 7; i++)
		{
			decoratorOrderList.add(i, "" + i);
		}
	}
}
