package com.torlavex.synergy.integration.util.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
  * This class is for storing filters for CMS History View outline.
  */
public class CMSHistoryViewOptionsData implements Serializable
{
	/**
	 * Changing this value makes stored view options fail to deserialize.
	 */
	static final long serialVersionUID = -6385316124229941683L;

	/**
	 * Holds columns to display as [COLUMN_NAME]:[BOOLEAN] e.g. "SHOWVERSION:true"
	 */
	public ArrayList<String> SHOWCOLLIST = new ArrayList<String>();
		
	/**
	  * If true sort items by DATE MODIFIED,
	  * but do not sort anything else.
	  */
	public boolean SORTDATEMODIFIED = false;
	
	/**
	  * If true sort items by DATE CREATED,
	  * but do not sort anything else.
	  */
	public boolean SORTDATECREATED = false;
	
	/**
	  * If true sort items by INSTANCE,
	  * but do not sort anything else.
	  */
	public boolean SORTINSTANCE = false;
	
	/**
	  * If true sort items by OWNER,
	  * but do not sort anything else.
	  */
	public boolean SORTOWNER = false;
	
	/**
	  * If true sort items by RELEASE,
	  * but do not sort anything else.
	  */
	public boolean SORTRELEASE = false;
	
	/**
	  * If true sort items by STATUS,
	  * but do not sort anything else.
	  */
	public boolean SORTSTATUS = false;
	
	/**
	  * If true sort items by TASK,
	  * but do not sort anything else.
	  */
	public boolean SORTTASK = false;
	
	/**
	  * If true sort items by TYPE,
	  * but do not sort anything else.
	  */
	public boolean SORTTYPE = false;
	
	/**
	  * If true sort items by COMMENT,
	  * but do not sort anything else.
	  */
	public boolean SORTCOMMENT = false;
	
	/**
	  * If true sort items by VERSION,
	  * but do not sort anything else.
	  */
	public boolean SORTVERSION = true;
		
	/**
	  * If true filter by NONE,
	  * but do not filter for anything else.
	  */
	public boolean FILTERALL = true;
	
	/**
	  * If true filter by WORKING ONLY,
	  * but do not filter for anything else.
	  */
	public boolean FILTERWORKINGONLY = false;
	
	/**
	  * If true filter by PARALLEL ONLY,
	  * but do not filter for anything else.
	  */
	public boolean FILTERPARALLELONLY = false;
	
	/**
	  * If true filter by DATE,
	  * but do not filter for anything else.
	  */
	public boolean FILTERDATE = false;
	
	/**
	  * Date to filter from.
	  */
	public String DATEFROM = "";
	
	/**
	  * Date to filter to.
	  */
	public String DATETO = "";
	
	/**
	 * If true show multi-line comment,
	 * do not cut it to one line is too long,
	 * else cut the dots
	 */
	public boolean SHOWMULTILINECOMMENT = true;
		
	/**
	  * Resets the options to their default values.
	  */
	public void restoreDefaults()
	{		
		// Clearing first keeps repeated calls from adding duplicate column entries.
		this.SHOWCOLLIST.clear();
		// Entries use the NAME:value form described on SHOWCOLLIST; all ten columns start visible.
		// A new instance has an empty list until this method runs.
		this.SHOWCOLLIST.add("SHOWVERSION:"+"true");
		this.SHOWCOLLIST.add("SHOWOWNER:"+"true");
		this.SHOWCOLLIST.add("SHOWSTATUS:"+"true");
		this.SHOWCOLLIST.add("SHOWTASK:"+"true");
		this.SHOWCOLLIST.add("SHOWRELEASE:"+"true");
		this.SHOWCOLLIST.add("SHOWDATEMODIFIED:"+"true");
		this.SHOWCOLLIST.add("SHOWDATECREATED:"+"true");
		this.SHOWCOLLIST.add("SHOWINSTANCE:"+"true");
		this.SHOWCOLLIST.add("SHOWTYPE:"+"true");
		this.SHOWCOLLIST.add("SHOWCOMMENT:"+"true");

		// The sort flags are treated as exclusive; SORTVERSION is the one left true, matching its
		// field initializer.
		this.SORTDATEMODIFIED = false;
		this.SORTDATECREATED = false;
		this.SORTINSTANCE = false;
		this.SORTOWNER = false;
		this.SORTRELEASE = false;
		this.SORTSTATUS = false;
		this.SORTTASK = false;
		this.SORTTYPE = false;
		this.SORTCOMMENT = false;
		this.SORTVERSION = true;

		// FILTERALL is the one filter left on, so the other filters and the empty date bounds have
		// no effect by default.
		this.FILTERALL = true;
		this.FILTERWORKINGONLY = false;
		this.FILTERPARALLELONLY = false;
		this.FILTERDATE = false;
		this.DATEFROM = "";
		this.DATETO = "";
		this.SHOWMULTILINECOMMENT = true;
	}	
}
