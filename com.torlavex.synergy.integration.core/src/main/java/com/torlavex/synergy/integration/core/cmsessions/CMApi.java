/*
 * Routes Synergy operations from the plugin to per-connection DC objects: each public method turns
 * a connection name into a CCMDCObject through getDCObject, sometimes rewrites its arguments, and
 * delegates the work. getDCObject derives a lower-cased key from the connection's '$'-separated
 * connect string, then creates and caches the object on first use. cleanDCObject, stop and
 * shutdown are the ways entries leave that cache. Argument preparation includes CMUtil.pathFix on
 * work-area paths, stripping a DCM delimiter prefix from task numbers, and building or parsing
 * query formats marked with "$$$$", "@@@@", "*****" and "$$$$$". Most public methods are
 * synchronized on the instance, and getDCObject is too, so the cache map is only read or changed
 * while holding that lock.
 */
package com.torlavex.synergy.integration.core.cmsessions;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.cmsessions.CCMDCObject;
import com.torlavex.synergy.integration.connection.cmsessions.CCMDCObjectFactory;
import com.torlavex.synergy.integration.connection.cmsessions.CCMDCObjectNoSession;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CMUtil;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;
import com.torlavex.synergy.integration.util.common.NoSuchAttachmentException;
import com.torlavex.synergy.integration.util.common.SynergyAttachment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Entry point for Synergy operations on named connections. Each call resolves the connection name
 * to a cached DC object. Most methods are synchronized on this instance, so those calls run one at
 * a time.
 */
public class CMApi
{

	/**
	 * Keys are lower-cased connection IDs built from the connect string, not connection names.
	 */
	private HashMap<String, CCMDCObject> dcConnectionMap = null;

	/**
	 * Starts with an empty cache. DC objects are added lazily by getDCObject and never created
	 * here, so constructing a CMApi contacts no server.
	 */
	public CMApi()
	{
		dcConnectionMap = new HashMap<String, CCMDCObject>();
	}

	/**
	 * Drops the cached DC object for a connection without shutting it down; stop() calls shutdown
	 * first. It parses the connect string the same way getDCObject does, so the key matches. It
	 * always returns true, and a malformed connect string throws.
	 */
	private synchronized boolean cleanDCObject(String connectionName) throws CmsException
	{
		// The key is derived from the connect string as it is now. It matches a cached entry only
		// while that string still has the same user, host, database and install path fields as
		// when the object was cached.
		String connectString = ConnectionPlugin.getConnectString(connectionName);
		String remaining = connectString;

		// loc <= 0 rejects two cases: no '$' at all (loc is -1) and a '$' at index 0, which would
		// mean an empty user name.
		int loc = remaining.indexOf("$");
		if (loc <= 0)
		{
			throw new CmsException("Cannot delete connection. Invalid connection information " + connectString);
		}

		// Trace: for "u$x$h$/db$/inst$y$rest", username is "u" and remaining becomes
		// "x$h$/db$/inst$y$rest". Each later step cuts one more field from the front in the same
		// way.
		String username = remaining.substring(0, loc);
		remaining = remaining.substring(loc + 1);

		// Skip the next field
		loc = remaining.indexOf("$");
		// Later fields are checked with loc < 0 only, so they may be empty. For example,
		// "u$$h$/db$/inst$y$" passes with an empty second field.
		if (loc < 0)
		{
			throw new CmsException("Cannot delete connection. Invalid connection information " + connectString);
		}
		remaining = remaining.substring(loc + 1);

		// Get Engine Host
		loc = remaining.indexOf("$");
		if (loc < 0)
		{
			throw new CmsException("Cannot delete connection. Invalid connection information " + connectString);
		}

		String engineHost = remaining.substring(0, loc);
		remaining = remaining.substring(loc + 1);

		// Get DataBase Path
		loc = remaining.indexOf("$");
		if (loc < 0)
		{
			throw new CmsException("Cannot delete connection. Invalid connection information " + connectString);
		}

		String databasePath = remaining.substring(0, loc);
		remaining = remaining.substring(loc + 1);

		// Get Synergy Install Path
		loc = remaining.indexOf("$");
		if (loc < 0)
		{
			throw new CmsException("Cannot delete connection. Invalid connection information " + connectString);
		}

		// After this step remaining starts at the sixth field. The sixth field must still end in
		// '$', but its value is not used.
		String synergyInstallPath = remaining.substring(0, loc);
		remaining = remaining.substring(loc + 1);

		// Skip the next field
		loc = remaining.indexOf("$");
		if (loc < 0)
		{
			throw new CmsException("Cannot delete connection. Invalid connection information " + connectString);
		}

		// Whatever follows the sixth '$' is dropped and plays no part in the key.
		remaining = remaining.substring(loc + 1);

		// calculate the connectionID
		String connectionID = username + "$" + engineHost + "$" + databasePath + "$" + synergyInstallPath;

		connectionID = connectionID.toLowerCase();

		// A key that is not cached is not an error; nothing is removed.
		dcConnectionMap.remove(connectionID);

		return true;

	}

	/**
	 * Needs only the install path; no connection or cache entry is involved.
	 */
	public boolean isClientTrusted(String synergyPath) throws CmsException
	{
		// Touches neither the cache nor any registered connection, so it needs no instance lock.
		// The no-session object is obtained from the install path alone.
		CCMDCObjectNoSession dcNoSession = CCMDCObjectNoSession.getInstance(synergyPath);

		boolean trusted = false;

		trusted = dcNoSession.isClientTrusted();

		return trusted;
	}

	/**
	 * Returns the cached DC object for the connection, creating it on first use. The cache key
	 * comes from the connect string, which must hold at least six '$'-terminated fields with a
	 * non-empty first field. The second and sixth fields are not used. Returns null if no
	 * connection is registered under the upper-cased name.
	 */
	private synchronized CCMDCObject getDCObject(String connectionName) throws CmsException
	{
		// The connect string is parsed again on every call, even when the object is already
		// cached. A malformed string therefore throws before the cache is consulted, and a cached
		// object cannot be reached through a bad string.
		String connectString = ConnectionPlugin.getConnectString(connectionName);
		String remaining = connectString;
		// Get Username

		int loc = remaining.indexOf("$");
		// Only the first field must be non-empty. Host, database and install path may be empty
		// strings and still form a key such as "user$$$".
		if (loc <= 0)
		{
			throw new CmsException("Cannot connect to Synergy. Invalid connection information " + connectString);
		}

		// Trace: for "Alice$p$Host1$/db/x$/opt/inst$z$", the fields read below are "Alice",
		// "Host1", "/db/x" and "/opt/inst", while "p" and "z" are skipped.
		String username = remaining.substring(0, loc);
		remaining = remaining.substring(loc + 1);

		// Skip the next field
		loc = remaining.indexOf("$");
		if (loc < 0)
		{
			throw new CmsException("Cannot connect to Synergy. Invalid connection information " + connectString);
		}
		remaining = remaining.substring(loc + 1);

		// Get Engine Host
		loc = remaining.indexOf("$");
		if (loc < 0)
		{
			throw new CmsException("Cannot connect to Synergy. Invalid connection information " + connectString);
		}

		String engineHost = remaining.substring(0, loc);
		remaining = remaining.substring(loc + 1);

		// Get DataBase Path
		loc = remaining.indexOf("$");
		if (loc < 0)
		{
			throw new CmsException("Cannot connect to Synergy. Invalid connection information " + connectString);
		}

		String databasePath = remaining.substring(0, loc);
		remaining = remaining.substring(loc + 1);

		// Get Synergy Install Path
		loc = remaining.indexOf("$");
		if (loc < 0)
		{
			throw new CmsException("Cannot connect to Synergy. Invalid connection information " + connectString);
		}

		// The install path is the last field that goes into the key. It becomes the fourth
		// '$'-joined part of the connection ID.
		String synergyInstallPath = remaining.substring(0, loc);
		remaining = remaining.substring(loc + 1);

		// Skip the next field
		loc = remaining.indexOf("$");
		if (loc < 0)
		{
			throw new CmsException("Cannot connect to Synergy. Invalid connection information " + connectString);
		}

		// Only the presence of the sixth '$' is checked here; remaining is not read after this
		// point.
		remaining = remaining.substring(loc + 1);

		// calculate the connectionID
		String connectionID = username + "$" + engineHost + "$" + databasePath + "$" + synergyInstallPath;

		// Lower-casing makes the key case-insensitive. For example, "User$a$Host$/db$/inst$b$..."
		// gives "user$host$/db$/inst". cleanDCObject derives the same key, and the two must stay
		// in step or its remove finds nothing.
		connectionID = connectionID.toLowerCase();

		// On a hit, the cached object is returned without checking whether it is still registered
		// or started. Login state is handled by start, not here.
		CCMDCObject dc = dcConnectionMap.get(connectionID);

		if (dc == null)
		{
			// Registered connections are keyed by the upper-cased name, unlike the lower-cased
			// cache key.
			String upperName = connectionName;
			upperName = upperName.toUpperCase();
			CMSRegisteredConnectionNew connection = CorePlugin.getDefault()
					.getConnectionMap().get(upperName);
			if (connection == null)
			{
				ConnectionPlugin.traceMessage("Cannot retrieve connection " + connectionName, getClass().getName());
				ConnectionPlugin.logMessage("Cannot retrieve connection " + connectionName, getClass().getName(),
						Message.ERROR);
				return null;
			}

			// ConnectionUtils is obtained through its getInstance accessor, while a new factory is
			// created on each cache miss. The class loader comes from the connection name, not
			// from the derived ID.
			ConnectionUtils connectionUtils = ConnectionUtils.getInstance();
			CCMDCObjectFactory dcObjectFactory = new CCMDCObjectFactory();

			// The factory is given the class loader registered for this connection name.
			dc = dcObjectFactory.get(connectionName, connectionUtils.getClassLoader(connectionName));

			// A factory failure throws instead of returning null. A null result from this method
			// therefore means only that no registered connection was found.
			if (dc == null)
			{
				throw new CmsException("Cannot connect to Synergy. Failed to create DC Connection object"
						+ connectString);
			}

			// The cache is keyed by the derived ID, not the connection name. Two connection names
			// with the same user, host, database path and install path therefore share one DC
			// object.
			dcConnectionMap.put(connectionID, dc);
		}

		return dc;
	}

	/**
	 * Logs in only when the DC object is not yet started. An object that is already started counts
	 * as success.
	 */
	public synchronized boolean start(String connectionName) throws CmsException, BlankPasswordException
	{
		// On the first start the result is the login outcome. A failed login leaves the object
		// cached but not started, so the next start call tries to log in again with the same
		// cached object.
		boolean result = false;

		CCMDCObject dc = getDCObject(connectionName);
		if (!dc.isStarted())
		{
			if (dc.login())
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		else
		{
			result = true;
		}
		return result;
	}

	/**
	 * Starts every registered connection in map order. The first exception ends the loop and
	 * leaves the remaining connections unstarted.
	 */
	public synchronized void startAll() throws CmsException, BlankPasswordException
	{
		// The map is raw, so each value is cast to CMSRegisteredConnectionNew. Each entry's
		// connectionName field, not its map key, is what gets passed to start.
		HashMap map = CorePlugin.getDefault().getConnectionMap();
		int len = map.size();
		if (len > 0)
		{
			Iterator it = CorePlugin.getDefault().getConnectionMap().values().iterator();
			while (it.hasNext())
			{
				CMSRegisteredConnectionNew connection = (CMSRegisteredConnectionNew) it.next();
				String connectionName = connection.connectionName;
				// start is synchronized as well. Java monitors are reentrant, so calling it here
				// while this method already holds the lock does not block.
				start(connectionName);
			}
		}
	}

	/**
	 * Shuts the DC object down and drops it from the cache, so the next call for this connection
	 * builds and logs in a new one. If no object was cached, getDCObject creates one first just to
	 * shut it down.
	 */
	public synchronized boolean stop(String connectionName) throws CmsException
	{
		// The steps are fetch, shut down, then remove from the cache. If shutdown throws,
		// cleanDCObject is never reached and the entry stays cached.
		boolean result = false;
		CCMDCObject dc = getDCObject(connectionName);
		dc.shutdown();
		cleanDCObject(connectionName);
		result = true;
		return result;
	}

	/**
	 * Stops every registered connection in map order. The first exception ends the loop.
	 */
	public synchronized void stopAll() throws CmsException
	{
		// This works from the registered connections, not the cache. A cached object whose key no
		// longer matches any registered connect string is left alone; shutdown is the method that
		// reaches every cached object.
		HashMap map = CorePlugin.getDefault().getConnectionMap();
		int len = map.size();
		if (len > 0)
		{
			Iterator it = CorePlugin.getDefault().getConnectionMap().values().iterator();
			while (it.hasNext())
			{
				CMSRegisteredConnectionNew connection = (CMSRegisteredConnectionNew) it.next();
				String connectionName = connection.connectionName;
				stop(connectionName);
			}
		}
	}

	/**
	 * Every argument after the connection is passed on in the same order, and connectionName is
	 * given to the DC object as well.
	 */
	public synchronized CMSResource checkoutProject(String connectionName, String projFourPartName, String purpose,
			String release, String comment, String newVersion, boolean coSubprojects, String newWorkArea,
			IProgressMonitor monitor) throws CmsException, BlankPasswordException
	{

		if (projFourPartName == null)
		{
			throw new CmsException("Cannot check out project. Input project specification is null.");
		}

		// A null project specification is rejected; a null comment is replaced by a fixed text.
		if (comment == null)
		{
			comment = "Checked Out From Eclipse.";
		}
		// The connection is resolved only after the argument checks, so a null project
		// specification fails without creating or touching a cache entry.
		CCMDCObject dc = getDCObject(connectionName);
		CMSResource newproject = dc.checkoutProject(connectionName, projFourPartName, purpose, release, comment,
				newVersion, coSubprojects, newWorkArea, monitor);
		return newproject;
	}

	/**
	 * The change request URL is fetched before the try block. A failure in getChangeRequestURL is
	 * thrown to the caller instead of being shown in a dialog.
	 */
	public synchronized void showCRProperties(String connectionName, String crID) throws CmsException,
			BlankPasswordException
	{
		CCMDCObject dc = getDCObject(connectionName);
		String crURL = dc.getChangeRequestURL(crID);
		// On Windows the URL is handed to the system handler through rundll32. Elsewhere firefox
		// is used if "which" finds it (exit code 0). Any failure is shown in a dialog, not thrown.
		String osName = System.getProperty("os.name");
		try
		{
			if (osName.startsWith("Windows"))
			{
				// The process is started and not waited on; its exit status is never read.
				Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + crURL);
			}
			else
			{
				// The candidate list has one entry. The loop stops at the first name that "which"
				// finds, so more names could be added in order of preference.
				String[] browsers = { "firefox" };
				String browser = null;

				for (int count = 0; count < browsers.length && browser == null; count++)
				{

					// waitFor blocks until "which" exits, and this happens while the CMApi lock is
					// held.
					if (Runtime.getRuntime().exec(new String[] { "which", browsers[count] }).waitFor() == 0)
					{
						browser = browsers[count];
					}

				}

				// This Exception is caught by the handler below and reported in the dialog, like
				// any failure to start a process.
				if (browser == null)
					throw new Exception("Could not find web browser");

				else
					Runtime.getRuntime().exec(new String[] { browser, crURL });
			}
		}
		catch (Exception e)
		{
			// A null parent uses a default frame. showMessageDialog is modal, so this call blocks
			// until the user dismisses it, still holding the instance lock.
			JOptionPane.showMessageDialog(null, "Error attempting to launch web browser:" + "\n" + e.getLocalizedMessage());
		}
	}

	/**
	 * Returns the sub-projects of the given project as CMSResource objects. The list is never
	 * null, though it may be empty.
	 */
	public synchronized List<CMSResource> getProjectHierarchy(String connectionName, String projFourPartName)
			throws CmsException, BlankPasswordException
	{
		// The project specification is placed between single quotes in the query text exactly as
		// given. A null specification becomes the text "null" here, because no check comes first.
		String queryCommand = " hierarchy_project_members('" + projFourPartName + "', none) ";
		// Fields are separated by "$$$$" and each record ends with "@@@@"; the parsing below reads
		// them in this order.
		String format = "%name$$$$%version$$$$%status$$$$%instance$$$$%type$$$$%owner$$$$%create_time$$$$%modify_time$$$$%task$$$$%release$$$$%purpose" +
		"@@@@";
		String arr1[] = null;
		ArrayList<CMSResource> projectList = new ArrayList<CMSResource>();

		try
		{
			arr1 = projectQuery(connectionName, queryCommand, format);
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("Error during project query", getClass().getName());
			ConnectionPlugin.logMessage("Unable to retrieving sub projects. " + e.toString(), getClass().getName(),
					Message.ERROR);
			// Query failures are logged and give an empty list. The three-argument overload
			// rethrows instead.
			return projectList;
		}
		catch (BlankPasswordException e)
		{
			ConnectionPlugin.traceMessage("Error during project query", getClass().getName());
			ConnectionPlugin.logMessage("Unable to retrieving sub projects. " + e.toString(), getClass().getName(),
					Message.ERROR);
			return projectList;
		}

		// A null query result also gives an empty list instead of null.
		if (arr1 == null)
		{
			return projectList;
		}
		int ind = -1;
		for (int i = 0; i < arr1.length; i++)
		{
			String result = arr1[i];
			// Each returned entry must contain "@@@@"; any text after it is dropped.
			ind = result.indexOf("@@@@");
			result = result.substring(0, ind);
			// The record is trimmed after it is cut at "@@@@", so whitespace around it is gone
			// before the fields are split.
			result = result.trim();
			CMSResource cmsresource = new CMSResource();
			cmsresource.connectionName = connectionName;
			ind = result.indexOf("$$$$");
			// ind > 0 skips both a missing separator and an empty field at index 0. Example: if
			// the name is empty, the record starts with "$$$$", every later check also finds index
			// 0, no field is set, and the whole record ends up in projectPurpose.
			if (ind > 0)
			{
				cmsresource.name = result.substring(0, ind);
				// ind + 4 moves past the four-character separator to the start of the next field.
				result = result.substring(ind + 4);
			}

			ind = result.indexOf("$$$$");
			if (ind > 0)
			{
				cmsresource.version = result.substring(0, ind);
				result = result.substring(ind + 4);
			}

			ind = result.indexOf("$$$$");
			if (ind > 0)
			{
				cmsresource.status = result.substring(0, ind);
				result = result.substring(ind + 4);
			}

			ind = result.indexOf("$$$$");
			if (ind > 0)
			{
				cmsresource.instance = result.substring(0, ind);
				result = result.substring(ind + 4);
			}

			ind = result.indexOf("$$$$");
			if (ind > 0)
			{
				cmsresource.type = result.substring(0, ind);
				result = result.substring(ind + 4);
			}

			ind = result.indexOf("$$$$");
			if (ind > 0)
			{
				cmsresource.owner = result.substring(0, ind);
				result = result.substring(ind + 4);
			}

			ind = result.indexOf("$$$$");
			if (ind > 0)
			{
				// The create and modify times are kept as the text the server printed; no date
				// parsing is done.
				cmsresource.dateCreated = result.substring(0, ind);
				result = result.substring(ind + 4);
			}

			ind = result.indexOf("$$$$");
			if (ind > 0)
			{
				cmsresource.dateModified = result.substring(0, ind);
				result = result.substring(ind + 4);
			}

			ind = result.indexOf("$$$$");
			if (ind > 0)
			{
				cmsresource.task = result.substring(0, ind);
				result = result.substring(ind + 4);
			}

			ind = result.indexOf("$$$$");
			if (ind > 0)
			{
				cmsresource.release = result.substring(0, ind);
				result = result.substring(ind + 4);
			}

			// the purpose is the last field: the record was cut at its "@@@@"
			cmsresource.projectPurpose = result;

			projectList.add(cmsresource);

		}

		return projectList;
	}

	/**
	 * This method is not synchronized itself; only the getDCObject step runs under the instance
	 * lock.
	 */
	public List getSystemFileFilters(String connectionName) throws CmsException, BlankPasswordException
	{
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getSystemFileFilters();
	}

	/**
	 * Runs the same hierarchy query with a caller-supplied format and returns the raw lines.
	 * Failures are logged, then rethrown.
	 */
	public synchronized String[] getProjectHierarchy(String connectionName, String projFourPartName, String format)
			throws CmsException, BlankPasswordException
	{
		// Uses the same query text as the list overload. The caller's format decides the layout of
		// each returned line, and no parsing is done here.
		String queryCommand = " hierarchy_project_members('" + projFourPartName + "', none) ";
		String arr[] = null;

		try
		{
			arr = projectQuery(connectionName, queryCommand, format);
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("Error during project query", getClass().getName());
			ConnectionPlugin.logMessage("Unable to retrieving sub projects. " + e.toString(), getClass().getName(),
					Message.ERROR);

			throw e;
		}
		catch (BlankPasswordException e)
		{
			ConnectionPlugin.traceMessage("Error during project query", getClass().getName());
			ConnectionPlugin.logMessage("Unable to retrieving sub projects. " + e.toString(), getClass().getName(),
					Message.ERROR);

			throw e;
		}

		// Returns what projectQuery gave, null included; the list overload turns null into an
		// empty list instead.
		return arr;
	}

	public synchronized void comparePredecessor(String connectionName, String waPath) throws CmsException,
			BlankPasswordException
	{

		// CMUtil.pathFix rewrites the path before the DC call, so the DC object only sees the
		// rewritten form.
		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		dc.compareWithPred(waPath);

	}

	public synchronized void compareDirectories(String connectionName, String fpName1, String fpName2)
			throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		dc.compareDirectories(fpName1, fpName2);

	}

	public synchronized void mergeDirectories(String connectionName, String fpName1, String fpName2)
			throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		dc.mergeDirectories(fpName1, fpName2);

	}

	public synchronized String mergeObjects(String connectionName, String fpName1, String fpName2)
			throws CmsException, BlankPasswordException
	{
		CCMDCObject dc = getDCObject(connectionName);
		// Calls mergeDirectories on the DC object, the same call that mergeDirectories above
		// makes.
		dc.mergeDirectories(fpName1, fpName2);
		// Returns the fixed marker "DCMERGE" once the merge call returns.
		return "DCMERGE";

	}

	public synchronized String checkin(String connectionName, String waPath, String comments) throws CmsException,
			BlankPasswordException
	{

		// The empty start value is overwritten by checkinObject's result. If that call throws,
		// nothing is returned.
		String output = "";
		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		output = dc.checkinObject(waPath, comments);

		return output;

	}

	public synchronized void checkinTask(String connectionName, String taskNum, String comments, String actualEffort)
			throws CmsException, BlankPasswordException
	{
		CCMDCObject dc = getDCObject(connectionName);
		// The DC method takes the actual effort before the comments, the reverse of this method's
		// parameter order.
		dc.checkinTask(taskNum, actualEffort, comments);

	}

	public synchronized CMSResource checkout(String connectionName, String waPath, String comments)
			throws CmsException, BlankPasswordException
	{

		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		CMSResource output = dc.checkoutObject(waPath, comments);
		return output;

	}
	
	
	public synchronized String getParallelOnCheckOut(String connectionName, String waPath)
	 	throws CmsException, BlankPasswordException
	 	{
	 		String output = "";
	 		waPath = CMUtil.pathFix(waPath);
	 		CCMDCObject dc = getDCObject(connectionName);
	 		output = dc.getparallelOnCheckOut(waPath);
	 		return output;
	 
	}

	public synchronized void create(String connectionName, String waPath, String type) throws CmsException,
			BlankPasswordException
	{

		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		dc.createObject(waPath, type);

	}

	public synchronized String createProject(String connectionName, String projectName, String delimiter,
			String projectVersion, String release, String purpose, String platform, String descriptionfile)
			throws CmsException, BlankPasswordException
	{

		String output = "";
		// getDCObject runs before the file is touched, so a bad connection leaves the description
		// file in place.
		CCMDCObject dc = getDCObject(connectionName);
		// The description file is read and deleted before the project is created, so it is gone
		// even if creation fails.
		String comments = CMUtil.readFile(descriptionfile);
		CMUtil.deleteFile(descriptionfile);
		// The DC call takes purpose before release, the reverse of this method's parameter order.
		// The file's text is passed as the last argument.
		output = dc.createProject(projectName, projectVersion, purpose, release, platform, comments);

		return output;

	}

	public synchronized void createWA(String connectionName, String fourPartName) throws CmsException,
			BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		dc.createWA(fourPartName);

	}

	public synchronized String[] projectQuery(String connectionName, String queryString, String format)
			throws CmsException, BlankPasswordException
	{
		// The check runs before getDCObject, so bad input never causes a DC object to be created.
		if (queryString == null || format == null)
		{
			throw new CmsException("Cannot query projects. Query string is null or format string is null.");
		}

		CCMDCObject dc = getDCObject(connectionName);
		// Both getProjectHierarchy overloads reach the DC object through this method. Any null
		// check on the returned array is left to them.
		String[] result = dc.projectQuery(queryString, format);
		return result;

	}

	public synchronized List baselineQuery(String connectionName, String queryString, ArrayList attrList)
			throws CmsException, BlankPasswordException
	{
		// Only null is rejected here; an empty query or an empty attribute list is passed on.
		if (queryString == null || attrList == null)
		{
			throw new CmsException("Cannot query baselines. Query string is null or format string is null.");
		}

		CCMDCObject dc = getDCObject(connectionName);
		// The DC result is returned as it is, typed as a raw List.
		ArrayList list = dc.baselineQuery(queryString, attrList);

		return list;
	}

	public synchronized List getProjectsForBaseline(String connectionName, String baseLineName, ArrayList attrList)
			throws CmsException, BlankPasswordException
	{
		// An empty baseline name is rejected as well as a null one.
		if (baseLineName == null || baseLineName.length() <= 0 || attrList == null)
		{
			throw new CmsException(
					"Cannot query baselien projects. Baseline name is  null or format string is null.");
		}

		CCMDCObject dc = getDCObject(connectionName);
		List coattrlist = dc.getProjectsForBaseline(baseLineName, attrList);
		// A null list from the DC object is passed back as null, so callers must check for it.
		if (coattrlist == null)
		{
			return null;
		}

		return coattrlist;
	}

	public synchronized String getFixedTask(String connectionName, String fixTaskID, String taskInstance)
			throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getFixedTask(connectionName, fixTaskID, taskInstance);

	}

	public synchronized void removeFixTask(String connectionName, String fixTaskID, String taskInstance)
			throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		dc.removeFixTask(connectionName, fixTaskID, taskInstance);

	}

	public synchronized boolean assignTaskToFix(String connectionName, String fixTaskID, String taskToBeFixedID,
			String taskInstance) throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.assignTaskToFix(connectionName, fixTaskID, taskToBeFixedID, taskInstance);
	}

	public synchronized String createTask(String connectionName, String synopsis, String resolver, String release,
			String priority, String subsystem, String platform, String estimatedeffort, String estimateddate,
			String taskDescription, List crList) throws CmsException, BlankPasswordException
	{

		// The text returned by dc.createTask must not be null, because indexOf is called on it
		// next.
		String taskNumber = "";
		CCMDCObject dc = getDCObject(connectionName);
		taskNumber = dc.createTask(synopsis, resolver, release, priority, subsystem, platform, estimatedeffort,
				estimateddate, taskDescription, crList);
		// Keeps only the text before the first ':', so "17:extra" becomes "17". A result without
		// ':' is returned whole.
		int ind = taskNumber.indexOf(":");
		if (ind >= 0)
		{
			taskNumber = taskNumber.substring(0, ind);
		}

		return taskNumber;

	}

	public synchronized void deleteTask(String connectionName, String taskNumber) throws CmsException,
			BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		// getDCMDelim goes through getDCObject again. That call hits the cache, so it parses the
		// connect string once more but creates no new object.
		String dcmdelim = getDCMDelim(connectionName);
		// An empty delimiter is skipped explicitly. Unlike the other callers, a match at position
		// 0 is also stripped, so "#42" becomes "42".
		if (dcmdelim.length() > 0)
		{
			int ind = taskNumber.indexOf(dcmdelim);
			if (ind >= 0)
			{
				taskNumber = taskNumber.substring(ind + 1);
			}
		}

		dc.deleteTask(taskNumber);

	}

	public synchronized String relateTaskAndCR(String connectionName, String taskNumber, String taskInstance,
			String crNumber, String crInstance, String problemsynopsis) throws CmsException, BlankPasswordException
	{

		String out = "";

		CCMDCObject dc = getDCObject(connectionName);
		// This check is where an unregistered connection, for which getDCObject returns null,
		// becomes a CmsException instead of a later failure.
		if (dc == null)
		{
			throw new CmsException("Cannot process request. Invalid Connection.");
		}
		out = dc.relateTaskAndCR(taskNumber, taskInstance, crNumber, crInstance, problemsynopsis);

		return out;
	}

	public synchronized String unRelateTaskAndCR(String connectionName, String taskNumber, String taskInstance,
			String crNumber, String crInstance) throws CmsException, BlankPasswordException
	{

		String out = "";

		CCMDCObject dc = getDCObject(connectionName);
		if (dc == null && dc == null)
		{
			throw new CmsException("Cannot process request. Invalid Connection.");
		}
		out = dc.unRelateTaskAndCR(taskNumber, taskInstance, crNumber, crInstance);
		return out;

	}

	public synchronized String getTaskResolver(String connectionName, String tasknumber, String taskInstance)
			throws CmsException, BlankPasswordException
	{

		String curresolver = "";

		CCMDCObject dc = getDCObject(connectionName);
		String dcmdelim = getDCMDelim(connectionName);
		if (dcmdelim == null)
		{
			dcmdelim = "";
		}
		// An empty delimiter leaves the task number unchanged, because indexOf("") is 0 and the
		// check needs a position above 0. With delimiter "#", "db1#42" becomes "42". Only one
		// character past the match is skipped, so the delimiter is taken to be one character long.
		// A delimiter at position 0 is left in place.
		int ind = tasknumber.indexOf(dcmdelim);
		if (ind > 0)
		{
			tasknumber = tasknumber.substring(ind + 1);
		}

		curresolver = dc.getTaskResolver(tasknumber, taskInstance);
		return curresolver;

	}

	public synchronized void updateTask(String connectionName, String tasknumber, String taskInstance, String synopsis,
			String resolver, String release, String priority, String subsystem, String platform,
			String estimatedEffort, String estimatedDate, String description) throws CmsException,
			BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);

		// A new formatter is built on each call, so no formatter state carries over from one call
		// to the next.
		SimpleDateFormat fmt = new SimpleDateFormat();

		Date date = null;
		// An empty date sends null. A date that does not parse throws CmsException without
		// updating the task. The no-argument SimpleDateFormat uses the default locale's pattern.
		// estimatedDate must not be null.
		if (estimatedDate.length() > 0)
		{
			try
			{
				// DateFormat.parse(String) reads from the start of the text and may stop before
				// its end, so trailing text after a valid date does not cause a ParseException.
				date = fmt.parse(estimatedDate);
			}
			catch (ParseException e)
			{
				date = null;
				throw new CmsException("Cannot update task. Invalid estimated date " + estimatedDate);
			}
		}

		// The delimiter is fetched only after the date check, so an unparsable date fails before
		// this extra lookup.
		String dcmdelim = getDCMDelim(connectionName);
		if (dcmdelim == null)
		{
			dcmdelim = "";
		}
		// Same prefix stripping as getTaskResolver.
		int ind = tasknumber.indexOf(dcmdelim);
		if (ind > 0)
		{
			tasknumber = tasknumber.substring(ind + 1);
		}

		// The DC object receives a Date or null, never the raw estimatedDate text.
		dc.updateTask(tasknumber, taskInstance, synopsis, resolver, release, priority, subsystem, platform,
				estimatedEffort, date, description);

	}

	public synchronized String[] taskQuery(String connectionName, String queryString, ArrayList<String> attrlist,
			String formatter, String token) throws CmsException, BlankPasswordException
	{

		String[] retVal = null;
		// Only queryString and attrlist are checked. formatter goes to the DC object as given,
		// null included.
		if (queryString == null || attrlist == null)
		{
			throw new CmsException("Cannot query for task. Null query or format string");
		}

		CCMDCObject dc = getDCObject(connectionName);
		retVal = dc.taskQuery(queryString, attrlist, formatter);

		return retVal;
	}

	public synchronized String[] problemQuery(String connectionName, String queryString, ArrayList<String> attrlist,
			String formatter, String token) throws CmsException, BlankPasswordException
	{

		String[] retVal = null;
		if (queryString == null || attrlist == null)
		{
			throw new CmsException("Cannot query for Change Requests. Null query or format string");
		}

		CCMDCObject dc = getDCObject(connectionName);
		retVal = dc.problemQuery(queryString, attrlist, formatter);
		return retVal;
	}

	public synchronized void update(String connectionName, String waPath, IProgressMonitor monitor)
			throws CmsException, BlankPasswordException
	{

		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		dc.doReconfigure(waPath, monitor);

	}

	public synchronized void updateProject(String connectionName, String fourPartName, IProgressMonitor monitor)
			throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		dc.reconfigureProject(fourPartName, monitor);

	}

	public synchronized boolean fileIsControlled(String connectionName, String waPath) throws CmsException,
			BlankPasswordException
	{

		// Here the connection is resolved before pathFix, the reverse of checkin and checkout.
		// Neither step depends on the other.
		CCMDCObject dc = getDCObject(connectionName);
		waPath = CMUtil.pathFix(waPath);
		return dc.isFileControlled(waPath);

	}

	public synchronized String[] getAssignedTasks(String connectionName) throws CmsException, BlankPasswordException
	{

		// This overload returns String[], while the overload that takes attributes returns a List.
		CCMDCObject dc = getDCObject(connectionName);
		return dc.doAssignedTaskQuery();

	}

	public synchronized List getAssignedTasks(String connectionName, String[] attrsToGet) throws CmsException,
			BlankPasswordException
	{
		CCMDCObject dc = getDCObject(connectionName);
		return dc.doAssignedTaskQuery(attrsToGet);

	}

	public synchronized List getCustomTasks(String connectionName, String[] attrsToGet, String queryString)
			throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		// The DC call takes the query first and then the attributes, the reverse of this method's
		// parameter order.
		return dc.doCustomTaskQuery(queryString, attrsToGet);

	}

	public synchronized List getValidPurposes(String connectionName) throws CmsException, BlankPasswordException
	{

		List plist = null;
		CCMDCObject dc = getDCObject(connectionName);
		plist = dc.getValidPurposes();
		return plist;

	}

	public synchronized List getCustomCRs(String connectionName, String queryString, String[] attrsToGet)
			throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.doCustomCRQuery(queryString, attrsToGet);

	}

	public synchronized List getPurposesforRelease(String connectionName, String release) throws CmsException,
			BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getPurposesforRelease(release);

	}

	public synchronized List getPurposesforReleaseForUser(String connectionName, String release)
			throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getPurposesForReleaseForUser(release);

	}

	public synchronized String[] getValidResolversForTasks(String connectionName) throws CmsException,
			BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getValidResolversForTasks();

	}

	public synchronized String[] getAttrValue(String connectionName, String attrName, String objFourPartName)
			throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getAttrValue(attrName, objFourPartName);

	}

	public synchronized String deleteObjectAttribute(String connectionName, String attrName, String objFourPartName)
			throws CmsException, BlankPasswordException
	{
		String out = "";
		CCMDCObject dc = getDCObject(connectionName);
		// false fills the same argument that deleteProjectAttribute fills with its subproject
		// flag.
		out = dc.deleteObjectAttribute(attrName, objFourPartName, false);
		return out;
	}

	public synchronized void deleteProjectAttribute(String connectionName, String attrName,
			String prjFourPartName, boolean subproject) throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		dc.deleteObjectAttribute(attrName, prjFourPartName, subproject);

	}

	public synchronized void modifyAttrValue(String connectionName, String attrName, String newValue,
			String objFourPartName) throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		// The attribute type sent depends on the name: "comment" is text, "is_product" is boolean,
		// and every other name is string.
		if (attrName.compareTo("comment") == 0)
		{
			// The final false fills the slot to which modifyProjectAttrValue passes its
			// subprojects flag.
			dc.modifyAttrValue(attrName, newValue, "text", objFourPartName, false);
		}
		else if (attrName.compareTo("is_product") == 0)
		{
			dc.modifyAttrValue(attrName, newValue, "boolean", objFourPartName, false);
		}
		else
		{
			dc.modifyAttrValue(attrName, newValue, "string", objFourPartName, false);
		}

	}

	public synchronized void modifyProjectAttrValue(String connectionName, String attrName, String newValue,
			String projectFourPartName, boolean subprojects) throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		// For project attributes only "comment" is text; every other name is sent as string.
		if (attrName.compareTo("comment") == 0)
		{
			dc.modifyAttrValue(attrName, newValue, "text", projectFourPartName, subprojects);
		}
		else
		{
			dc.modifyAttrValue(attrName, newValue, "string", projectFourPartName, subprojects);
		}

	}

	public synchronized void modifyProjectPurpose(String connectionName, String newpurpose,
			String projectFourPartName, boolean subprojects) throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		dc.modifyProjectPurpose(newpurpose, projectFourPartName, subprojects);

	}

	public synchronized String getCmRole(String connectionName) throws CmsException
	{

		// Always returns "developer" without contacting the server.
		return "developer";

	}

	public synchronized String getCmUserName(String connectionName) throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getUserName();

	}

	public synchronized String getCmVersion(String connectionName) throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getCmVersion();

	}

	public synchronized String getVersionDelimiter(String connectionName) throws CmsException,
			BlankPasswordException
	{

		// The registered-connection lookup uses the upper-cased name, as getDCObject does; a null
		// connection map also gives an empty string.
		String key = connectionName;
		key = key.toUpperCase();
		HashMap map = CorePlugin.getDefault().getConnectionMap();
		if (map == null)
		{
			return "";
		}

		CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew) map.get(key);
		if (con == null)
		{
			return "";
		}

		// A delimiter configured on the registered connection takes precedence; the server is
		// asked only when it is empty. An unregistered connection gives "" without contacting the
		// server.
		if (con.ccmDelim.length() > 0)
		{
			// ccmDelim is read with length(), so it must not be null. A configured value such as
			// "-" is returned without creating a DC object.
			return con.ccmDelim;
		}

		// getDCObject is called only on this path, and it may create and cache the object on first
		// use.
		CCMDCObject dc = getDCObject(connectionName);
		String delim = dc.getVersionDelim();

		return delim;

	}

	/**
	 * Same lookup as getVersionDelimiter.
	 */
	public synchronized String getDelimiter(String connectionName) throws CmsException, BlankPasswordException
	{

		String key = connectionName;
		key = key.toUpperCase();
		HashMap map = CorePlugin.getDefault().getConnectionMap();
		if (map == null)
		{
			return "";
		}

		CMSRegisteredConnectionNew con = (CMSRegisteredConnectionNew) map.get(key);
		if (con == null)
		{
			return "";
		}

		if (con.ccmDelim.length() > 0)
		{
			return con.ccmDelim;
		}
		else
		{
			CCMDCObject dc = getDCObject(connectionName);
			String delim = dc.getVersionDelim();

			return delim;
		}

	}

	public synchronized String getDefaultTask(String connectionName) throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		// The DC result must not be null, because indexOf is called on it before anything else.
		String str = dc.getDefaultTask();
		// The server's "not set" message is mapped to "NONE", the same value setDefaultTask treats
		// as a request to clear.
		if (str.indexOf("The default task is not set") >= 0)
		{
			str = "NONE";
		}
		return str;

	}

	public synchronized String[] getAssignedCRs(String connectionName) throws CmsException, BlankPasswordException
	{
		CCMDCObject dc = getDCObject(connectionName);
		return dc.doAssignedCRQuery();

	}

	public synchronized ArrayList getAssignedCRs(String connectionName, String[] attrsToGet) throws CmsException,
			BlankPasswordException
	{
		CCMDCObject dc = getDCObject(connectionName);
		// Returns the DC object's ArrayList as it is; the no-argument overload returns String[].
		return dc.doAssignedCRQuery(attrsToGet);

	}

	public synchronized List getAssociatedTasks(String connectionName, String crID) throws CmsException,
			BlankPasswordException
	{
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getAssociatedTasks(crID);

	}

	public synchronized ArrayList getDirInfo(String connectionName, String objectPath, String projectFPName,
			String[] resultAttrs) throws CmsException, BlankPasswordException
	{
		CCMDCObject dc = getDCObject(connectionName);

		ArrayList retval = dc.doDirCmd(objectPath, projectFPName, resultAttrs);
		if (retval == null)
		{
			// A null listing becomes an exception, so callers never receive null.
			throw new CmsException("Referenced object version could not be identified");
		}

		return retval;

	}

	/**
	 * Lists the project members below objectRelativePath, grouped by parent directory. Each record
	 * is wrapped as "*****%path@@@@%name@@@@...@@@@%modify_time$$$$$", and the fields are parsed
	 * back in resultAttrs order. Returns null when the command prints nothing or yields no
	 * complete record.
	 */
	public synchronized TreeMap getProjectMembers(String connectionName, String objectRelativePath,
			String projectFPName) throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		// The twelve attributes are parsed back by position below, so their order here and the
		// parsing order must match.
		String[] resultAttrs = { "path", "name", "version", "instance", "status", "type", "owner", "task",
				"release", "purpose",
				"create_time", "modify_time" };

		String format = "";

		int len = resultAttrs.length;
		if (len <= 0)
		{
			throw new CmsException("No attributes passed");
		}

		String firstattr = "";
		firstattr = resultAttrs[0];
		// path must come first because it is the grouping key and is read first.
		if (firstattr.compareTo("path") != 0)
		{
			ConnectionPlugin.logMessage("Incomplete attributes passed to getmembers() function. 'path' is is not first attribute.",
					getClass().getName(), Message.WARNING);
			throw new CmsException("Incomplete attributes passed to getmembers() function. 'path' is is not first attribute.");
		}

		format = "";
		for (int k = 0; k < resultAttrs.length; k++)
		{
			String arg = resultAttrs[k];
			if (format.length() > 0)
			{
				format = format + "@@@@%" + arg;
			}
			else
			{
				format = format + "%" + arg;
			}
		}

		format = "*****" + format + "$$$$$";

		// The path and project are joined with '@' inside double quotes, and the generated format
		// follows "-f" without quotes. For example, "src" and project P give: ccm ls -R "src@P"
		// -f *****%path@@@@%name@@@@...@@@@%modify_time$$$$$.
		String command = "ccm ls -R \"" + objectRelativePath + "@" + projectFPName + "\"  -f " + format;

		String result = "";
		try
		{
			result = dc.runCommand(command);
		}
		catch (CmsException e)
		{
			throw e;
		}

		// result must not be null, since length() is called on it. An empty output gives null, not
		// an empty map.
		if (result.length() <= 0)
		{
			return null;
		}

		TreeMap<String, ArrayList<CMSResource>> map = new TreeMap<String, ArrayList<CMSResource>>();
		int end = -1;
		int start = -1;
		String elementstr = "";

		while (result.length() > 0)
		{
			start = result.indexOf("*****");
			// Both markers are searched from the start of the remaining text. Once either is
			// missing, the rest of the output is dropped and the loop ends.
			end = result.indexOf("$$$$$");
			if (start >= 0 && end >= 0)
			{
				// start + 5 and end + 5 skip the five-character markers. Any text before a "*****"
				// is discarded along with the marker.
				elementstr = result.substring(start + 5, end);
				result = result.substring(end + 5);
				CMSResource cmsresource = new CMSResource();
				int ind = -1;
				ind = elementstr.indexOf("@@@@");
				// As in getProjectHierarchy, a field at index 0, which means an empty value, is
				// neither set nor consumed. Every later check then finds index 0 too, and the rest
				// of the record is left for dateModified.
				if (ind > 0)
				{
					cmsresource.path = elementstr.substring(0, ind);
					elementstr = elementstr.substring(ind + 4);
				}

				ind = elementstr.indexOf("@@@@");
				if (ind > 0)
				{
					cmsresource.name = elementstr.substring(0, ind);
					elementstr = elementstr.substring(ind + 4);
				}

				ind = elementstr.indexOf("@@@@");
				if (ind > 0)
				{
					cmsresource.version = elementstr.substring(0, ind);
					elementstr = elementstr.substring(ind + 4);
				}

				ind = elementstr.indexOf("@@@@");
				if (ind > 0)
				{
					cmsresource.instance = elementstr.substring(0, ind);
					elementstr = elementstr.substring(ind + 4);
				}

				ind = elementstr.indexOf("@@@@");
				if (ind > 0)
				{
					cmsresource.status = elementstr.substring(0, ind);
					elementstr = elementstr.substring(ind + 4);
				}

				ind = elementstr.indexOf("@@@@");
				if (ind > 0)
				{
					cmsresource.type = elementstr.substring(0, ind);
					elementstr = elementstr.substring(ind + 4);
				}

				ind = elementstr.indexOf("@@@@");
				if (ind > 0)
				{
					cmsresource.owner = elementstr.substring(0, ind);
					elementstr = elementstr.substring(ind + 4);
				}

				ind = elementstr.indexOf("@@@@");
				if (ind > 0)
				{
					cmsresource.task = elementstr.substring(0, ind);
					elementstr = elementstr.substring(ind + 4);
				}

				ind = elementstr.indexOf("@@@@");
				if (ind > 0)
				{
					cmsresource.release = elementstr.substring(0, ind);
					elementstr = elementstr.substring(ind + 4);
				}

				ind = elementstr.indexOf("@@@@");
				if (ind > 0)
				{
					cmsresource.projectPurpose = elementstr.substring(0, ind);
					elementstr = elementstr.substring(ind + 4);
				}

				ind = elementstr.indexOf("@@@@");
				if (ind > 0)
				{
					cmsresource.dateCreated = elementstr.substring(0, ind);
					elementstr = elementstr.substring(ind + 4);
				}

				elementstr = elementstr.trim();
				// modify_time is the last attribute, so it is the trimmed remainder after the last
				// separator, which has no trailing "@@@@".
				cmsresource.dateModified = elementstr;
				cmsresource.connectionName = connectionName;

				String pathkey = cmsresource.path;
				String filesep = System.getProperty("file.separator");
				// The key is the parent directory, upper-cased. With "/" as separator,
				// "src/a/B.java" becomes "SRC/A". The path must contain the separator, since
				// lastIndexOf returns -1 otherwise and substring throws.
				ind = pathkey.lastIndexOf(filesep);
				pathkey = pathkey.substring(0, ind);
				// Upper-casing makes "Src/A" and "src/a" share one key. The TreeMap orders its
				// keys by that upper-cased text.
				pathkey = pathkey.toUpperCase();

				// Records with the same parent directory collect in one list, in output order.
				ArrayList<CMSResource> lst = map.get(pathkey);

				if (lst == null)
				{
					lst = new ArrayList<CMSResource>();
				}

				lst.add(cmsresource);
				map.put(pathkey, lst);

				result.trim();
			}
			else
			{
				result = "";
			}
		}

		// The map is empty only when no record had both markers, so null here means that no record
		// was parsed.
		if (map.size() <= 0)
		{
			return null;
		}
		return map;
	}

	/**
	 * Uses the same record markers as the fixed-attribute overload. Each record comes back as a
	 * String[] of len values in resultAttrs order, not as a CMSResource. resultAttrs must be
	 * non-empty and start with "path".
	 */
	public synchronized TreeMap getProjectMembers(String connectionName, String objectRelativePath,
			String projectFPName, String[] resultAttrs) throws CmsException, BlankPasswordException
	{

		// Unlike the fixed overload, resultAttrs comes from the caller, so the length and
		// first-attribute checks below can fail here.
		CCMDCObject dc = getDCObject(connectionName);

		String format = "";

		// resultAttrs must not be null, because its length is read before any check.
		int len = resultAttrs.length;
		if (len <= 0)
		{
			throw new CmsException("No attributes passed");
		}

		String firstattr = "";
		firstattr = resultAttrs[0];
		if (firstattr.compareTo("path") != 0)
		{
			ConnectionPlugin.logMessage("Incomplete attributes passed to getmembers() function. 'path' is is not first attribute.",
					getClass().getName(), Message.WARNING);
			throw new CmsException("Incomplete attributes passed to getmembers() function. 'path' is is not first attribute.");
		}

		format = "";
		for (int k = 0; k < resultAttrs.length; k++)
		{
			String arg = resultAttrs[k];
			if (format.length() > 0)
			{
				format = format + "@@@@%" + arg;
			}
			else
			{
				format = format + "%" + arg;
			}
		}

		format = "*****" + format + "$$$$$";

		String command = "ccm ls -R \"" + objectRelativePath + "@" + projectFPName + "\"  -f " + format;

		String result = "";
		try
		{
			result = dc.runCommand(command);
		}
		catch (CmsException e)
		{
			throw e;
		}

		if (result.length() <= 0)
		{
			return null;
		}

		TreeMap<String, ArrayList<String[]>> map = new TreeMap<String, ArrayList<String[]>>();
		int end = -1;
		int start = -1;
		String elementstr = "";

		while (result.length() > 0)
		{
			start = result.indexOf("*****");
			end = result.indexOf("$$$$$");
			if (start >= 0 && end >= 0)
			{
				elementstr = result.substring(start + 5, end);
				result = result.substring(end + 5);

				String[] arglist = new String[len];
				for (int j = 0; j < len; j++)
				{
					String temp = "";
					// Once no separator is left, the trimmed remainder fills this slot and every
					// later one. With three attributes, "p@@@@n" gives {"p", "n", "n"}.
					start = elementstr.indexOf("@@@@");
					if (start < 0)
					{
						elementstr = elementstr.trim();
						arglist[j] = elementstr;
					}
					else
					{
						// Unlike the fixed overload, a separator at index 0 is accepted here. An
						// empty field is stored as "" and consumed, so later values keep their
						// slots.
						temp = elementstr.substring(0, start);
						elementstr = elementstr.substring(start + 4);
						arglist[j] = temp;
					}
				}

				// arglist[0] holds the path because resultAttrs[0] was checked to be "path". It
				// must contain the file separator for the substring below.
				String pathkey = arglist[0];
				String filesep = System.getProperty("file.separator");
				int ind = pathkey.lastIndexOf(filesep);
				pathkey = pathkey.substring(0, ind);
				pathkey = pathkey.toUpperCase();

				ArrayList<String[]> lst = map.get(pathkey);
				if (lst == null)
				{
					lst = new ArrayList<String[]>();
				}

				lst.add(arglist);

				for (int listIndex = 0; listIndex < lst.size(); listIndex++)
				{
					String[] strlist = lst.get(listIndex);
					for (int j = 0; j < strlist.length; j++)
					{
						System.out.println(strlist[j]);
					}
				}
				map.put(pathkey, lst);
				result.trim();
			}
			else
			{
				result = "";

			}
		}

		if (map.size() <= 0)
		{
			return null;
		}
		return map;
	}

	public synchronized CMSResource getObjectProperties(String connectionName, String waPath)
			throws CmsException, BlankPasswordException
	{

		String[] attrList = { "path", "name", "version", "instance", "status", "type", "owner", "task",
				"release", "purpose", "create_time", "modify_time" };
		CCMDCObject dc = getDCObject(connectionName);
		String[] result = dc.getObjectPropertiesFromWaPath(waPath, attrList);
		CMSResource cmsresource = new CMSResource();

		// The indices follow attrList order, so the returned array must hold at least twelve
		// entries.
		cmsresource.path = result[0];
		cmsresource.name = result[1];
		cmsresource.version = result[2];
		cmsresource.instance = result[3];
		cmsresource.status = result[4];
		cmsresource.type = result[5];
		cmsresource.owner = result[6];
		cmsresource.task = result[7];
		cmsresource.release = result[8];
		cmsresource.projectPurpose = result[9];
		cmsresource.dateCreated = result[10];
		cmsresource.dateModified = result[11];
		cmsresource.connectionName = connectionName;

		return cmsresource;

	}

	public synchronized String getDCMDelim(String connectionName) throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		// Used to strip task-number prefixes in deleteTask, getTaskResolver, updateTask,
		// associateTaskToObject, disAssociateTask and getTaskRelatedCRs. Each use goes through
		// getDCObject again.
		return dc.getDcmDelimiter();

	}

	public synchronized String getDBID(String connectionName) throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getDBID();

	}

	public synchronized String getFourPartNameFromWaPath(String connectionName, String waPath)
			throws CmsException, BlankPasswordException
	{

		waPath = CMUtil.pathFix(waPath);
		// The four attributes are requested in name, version, type, instance order, which the join
		// below depends on.
		String[] attrs = new String[4];
		attrs[0] = "name";
		attrs[1] = "version";
		attrs[2] = "type";
		attrs[3] = "instance";

		CCMDCObject dc = getDCObject(connectionName);
		// attrs is replaced by the DC result, which must hold at least four entries for the
		// indices below.
		attrs = dc.getObjectPropertiesFromWaPath(waPath, attrs);
		// Builds name + delimiter + version:type:instance. For example, "foo.c", "-", "1", "csrc",
		// "1" give "foo.c-1:csrc:1".
		String fourPartName = attrs[0] + getDelimiter(connectionName) + attrs[1] + ":" + attrs[2] + ":"
				+ attrs[3];

		return fourPartName;

	}

	public synchronized String[] getObjectProperties(String connectionName, String path,
			String pfname, String[] attrNames) throws CmsException, BlankPasswordException
	{

		// attrNames is checked before pathFix and before the cache lookup, so a null list fails
		// without touching the connection.
		if (attrNames == null)
		{
			throw new CmsException("Cannot perform the operation, attributes to be retrieved are not supplied.");
		}

		path = CMUtil.pathFix(path);
		String[] str = null;
		try
		{
			CCMDCObject dc = getDCObject(connectionName);
			// A path with '@' after its first character is treated as project-relative within
			// pfname. Any other path is treated as a work-area path.
			if (path.indexOf("@") > 0)
			{
				// pfname is used only on this branch; work-area lookups ignore it.
				str = dc.getObjectPropertiesFromRelativePath(path, pfname, attrNames);
			}
			else
			{
				str = dc.getObjectPropertiesFromWaPath(path, attrNames);
			}
			return str;

		}
		catch (CmsException e)
		{
			throw e;
		}
		catch (BlankPasswordException e)
		{
			throw e;
		}
	}

	public synchronized String[] getObjectPropertiesFromFourPartName(String connectionName,
			String fourPartName, String[] attrNames) throws CmsException, BlankPasswordException
	{

		if (attrNames == null)
		{
			throw new CmsException("Cannot perform the operation, attributes to be retrieved are not supplied.");
		}

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getObjectPropertiesFromFourPartName(fourPartName, attrNames);

	}

	public synchronized String[] getObjectPropertiesFromRelativePath(String connectionName, String path,
			String projectfourPartName, String[] attrNames) throws CmsException, BlankPasswordException
	{

		if (attrNames == null)
		{
			throw new CmsException("Cannot perform the operation, attributes to be retrieved are not supplied.");
		}

		CCMDCObject dc = getDCObject(connectionName);

		return dc.getObjectPropertiesFromRelativePath(path, projectfourPartName, attrNames);

	}

	public synchronized String[] getPredecessors(String connectionName, String waPath) throws CmsException,
			BlankPasswordException
	{

		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		// This work-area overload returns String[]; the four-part-name overload further down
		// returns a List holding the chosen attributes.
		return dc.getPredecessors(waPath);

	}

	public synchronized String getRecommendedVersion(String connectionName, String waPath) throws CmsException,
			BlankPasswordException
	{

		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getRecommendedVersion(waPath);

	}

	public synchronized String[] getReleases(String connectionName) throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getReleases();

	}

	public synchronized String[] getTaskPriorityList(String connectionName) throws CmsException,
			BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getValidPrioritiesForTasks();

	}

	public synchronized String[] getTaskSubsystemList(String connectionName) throws CmsException,
			BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getValidSubsystemsForTasks();

	}

	public synchronized String[] getTaskPlatformList(String connectionName) throws CmsException,
			BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getValidPlatformsForTasks();

	}

	public synchronized String getSourceFile(String connectionName, String fourPartName) throws CmsException,
			BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getSourcePath(fourPartName);

	}

	public synchronized String[] getSuccessors(String connectionName, String waPath) throws CmsException,
			BlankPasswordException
	{

		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getSuccessors(waPath);

	}

	public synchronized String[] getTaskRelatedObjectInfo(String connectionName, String taskNum, String format)
			throws CmsException, BlankPasswordException
	{

		if (format == null)
		{
			throw new CmsException("Cannot perform the operation. Null format string.");
		}

		CCMDCObject dc = getDCObject(connectionName);
		return dc.showTaskRelatedObjects(taskNum, format);

	}

	public synchronized String getWaPath(String connectionName, String projectFourPartName) throws CmsException,
			BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.showWA(projectFourPartName);

	}

	public synchronized String getObjectWaPath(String connectionName, String fourPartName)
			throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getWAPathFromFourPartName(fourPartName);

	}

	public synchronized void moveObject(String connectionName, String waPath, String destination)
			throws CmsException, BlankPasswordException
	{

		// Both the source and the destination go through pathFix before the move.
		waPath = CMUtil.pathFix(waPath);
		destination = CMUtil.pathFix(destination);
		CCMDCObject dc = getDCObject(connectionName);
		dc.moveObject(waPath, destination);

	}

	/**
	 * Takes the path before the connection name, the reverse of its neighbours. It is not
	 * synchronized, so only the getDCObject lookup runs under the instance lock and expandKeywords
	 * on the DC object runs without it.
	 */
	public void expandKeywords(String waPath, String connectionName) throws CmsException,
			BlankPasswordException
	{

		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		dc.expandKeywords(waPath);

	}

	public synchronized void syncUpdateDatabase(String connectionName, String path, ArrayList ignoredfiles,
			boolean ignoredUncontrolled, boolean recurseIntoSubprojects, IProgressMonitor monitor)
			throws CmsException, BlankPasswordException
	{

		path = CMUtil.pathFix(path);
		CCMDCObject dc = getDCObject(connectionName);
		dc.reconcileUDB(path, ignoredfiles, ignoredUncontrolled, recurseIntoSubprojects, monitor);

	}

	public synchronized void syncWorkArea(String connectionName, String fpName) throws CmsException,
			BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		dc.syncWorkArea(fpName);

	}

	public synchronized void syncUpdateWorkArea(String connectionName, String path,
			boolean ignoreUncontrolled, boolean recurseIntoSubprojects, IProgressMonitor monitor)
			throws CmsException, BlankPasswordException
	{

		path = CMUtil.pathFix(path);
		CCMDCObject dc = getDCObject(connectionName);
		dc.reconcileUWA(path, ignoreUncontrolled, recurseIntoSubprojects, monitor);

	}

	public synchronized void setDefaultTask(String connectionName, String taskNum) throws CmsException,
			BlankPasswordException
	{

		if (taskNum == null)
		{
			throw new CmsException("Cannot perform the operation, null task number.");
		}

		CCMDCObject dc = getDCObject(connectionName);
		// "NONE" clears the default task, matching what getDefaultTask returns when none is set.
		if (taskNum.compareTo("NONE") == 0)
		{
			dc.clearDefaultTask();
		}
		else
		{
			dc.setDefaultTask(taskNum);
		}

	}

	public synchronized boolean associateTaskToObject(String connectionName, String taskNum, String fourpartname)
			throws CmsException, BlankPasswordException
	{

		// Null and empty task numbers and object specifications are rejected before any connection
		// lookup.
		if (taskNum == null || taskNum.length() <= 0)
		{
			throw new CmsException("Cannot perform the operation, invalid task number.");
		}

		if (fourpartname == null || fourpartname.length() <= 0)
		{
			throw new CmsException("Cannot perform the operation, invalid object specification.");
		}

		try
		{
			CCMDCObject dc = getDCObject(connectionName);
			String dcmdelim = getDCMDelim(connectionName);
			if (dcmdelim == null)
			{
				dcmdelim = "";
			}
			// Same prefix stripping as getTaskResolver.
			int ind = taskNum.indexOf(dcmdelim);
			if (ind > 0)
			{
				taskNum = taskNum.substring(ind + 1);
			}
			return dc.associateTaskToObject(taskNum, fourpartname);
		}
		catch (CmsException e)
		{
			throw e;
		}
		catch (BlankPasswordException e)
		{
			throw e;
		}

	}

	public synchronized void disAssociateTask(String connectionName, String taskNum, String fourpartname)
			throws CmsException, BlankPasswordException
	{

		// Same argument checks and task-number stripping as associateTaskToObject, but nothing is
		// returned.
		if (taskNum == null || taskNum.length() <= 0)
		{
			throw new CmsException("Cannot perform the operation, invalid task number.");
		}

		if (fourpartname == null || fourpartname.length() <= 0)
		{
			throw new CmsException("Cannot perform the operation, invalid object specification.");
		}

		CCMDCObject dc = getDCObject(connectionName);
		String dcmdelim = getDCMDelim(connectionName);
		if (dcmdelim == null)
		{
			dcmdelim = "";
		}
		// Same prefix stripping as getTaskResolver.
		int ind = taskNum.indexOf(dcmdelim);
		if (ind > 0)
		{
			taskNum = taskNum.substring(ind + 1);
		}
		dc.disAssociateTask(taskNum, fourpartname);

	}

	public synchronized void setWaPath(String connectionName, String newWaPath, String fourPartName)
			throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		dc.setWaPath(newWaPath, fourPartName);

	}

	public synchronized void showProjectConflicts(String connectionName, String fourPartName)
			throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		// connectionName is passed to the DC object as well, unlike showProjectHistory below.
		dc.showProjectConflicts(connectionName, fourPartName);

	}

	public synchronized void showProjectHistory(String connectionName, String fourPartName)
			throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		dc.showProjectHistory(fourPartName);

	}

	public synchronized void showObjectHistory(String connectionName, String waPath) throws CmsException,
			BlankPasswordException
	{

		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		dc.showObjectHistory(waPath);

	}

	public synchronized void showObjectHistoryFromFourPartName(String connectionName, String fourpartname)
			throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		dc.showObjectHistoryFromFourPartName(fourpartname);

	}

	public synchronized void showPropertiesDialogFromFourPartName(String connectionName, String fourPartName)
			throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		dc.showPropertiesDialogFromFourPartName(fourPartName);

	}

	public synchronized void showPropertiesDialogFromWaPath(String connectionName, String waPath)
			throws CmsException, BlankPasswordException
	{

		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		dc.showPropertiesDialogFromWaPath(waPath);

	}

	public synchronized void showSynergyCm(String connectionName) throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		dc.showSynergyCm();

	}

	public synchronized void showTaskProperties(String connectionName, String taskNum) throws CmsException,
			BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		dc.showTaskProperties(taskNum);

	}

	public synchronized void sync(String connectionName, String fourPartName, IProgressMonitor monitor)
			throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		dc.sync(fourPartName, monitor);

	}

	/**
	 * Shuts down every cached DC object, then empties the cache. Unlike stopAll, it works from the
	 * cache, not the registered connection map.
	 */
	public synchronized void shutdown()
	{

		// The loop walks the cache's values. An object shared by several connection names sits
		// under one key, so it is shut down once.
		Iterator it = dcConnectionMap.values().iterator();

		while (it.hasNext())
		{
			CCMDCObject dc = (CCMDCObject) it.next();
			dc.shutdown();
		}
		// Once the cache is cleared, the next call for any connection builds a new DC object
		// through the factory.
		dcConnectionMap.clear();

	}

	public synchronized void undoCheckout(String connectionName, String waPath) throws CmsException,
			BlankPasswordException
	{

		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		dc.undoCheckout(waPath);

	}

	public synchronized String undoCheckoutFromFourPartName(String connectionName, String fourPartName)
			throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.undoCheckoutFromFourPartName(fourPartName);

	}

	public synchronized boolean hasPredecessor(String connectionName, String waPath) throws CmsException,
			BlankPasswordException
	{

		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		return dc.hasPredecessor(waPath);

	}

	public synchronized void unuse(String connectionName, String waPath) throws CmsException,
			BlankPasswordException
	{

		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		dc.doUnuse(waPath);

	}

	public synchronized String useRecommended(String connectionName, String waPath) throws CmsException,
			BlankPasswordException
	{
		String out = "";
		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		out = dc.useRecommended(waPath);
		return out;

	}

	public synchronized void useVersion(String connectionName, String waPath, String version)
			throws CmsException, BlankPasswordException
	{

		waPath = CMUtil.pathFix(waPath);
		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		dc.useVersion(waPath, version);

	}

	public synchronized void makeSuccessor(String connectionName, String fpNameSuccessor,
			String fpNamePredecessor) throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		// The DC object takes the predecessor first, so the arguments are passed in the reverse of
		// this method's order.
		dc.makeSuccessor(fpNamePredecessor, fpNameSuccessor);

	}
	
	public synchronized boolean hasMaintainedWorkArea(String connectionName, String projectfourpartname)
		throws CmsException, BlankPasswordException
		{
			boolean result = false;
			try
			{
				CCMDCObject dc = getDCObject(connectionName);
				result = dc.hasMaintainedWorkArea(projectfourpartname);
				return result;
			}
			catch (CmsException e)
			{
				throw e;
			}
			
			
		}

	public synchronized String[] objectQueryFormatted(String connectionName, String queryString,
			String formatString) throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.objectQueryFormatted(queryString, formatString);

	}

	public synchronized Map<String, String> getAllSavedTaskQueries(String connectionName) throws CmsException,
			BlankPasswordException
	{

		try
		{
			CCMDCObject dc = getDCObject(connectionName);
			return dc.getAllSavedTaskQueries();
		}
		catch (CmsException e)
		{
			throw e;
		}

	}

	public synchronized Map<String, String> getAllSavedCRQueries(String connectionName) throws CmsException,
			BlankPasswordException
	{
		try
		{
			CCMDCObject dc = getDCObject(connectionName);
			return dc.getAllSavedCRQueries();
		}
		catch (CmsException e)
		{
			throw e;
		}

	}

	public synchronized Map<String, String> getAllSharedTaskQueries(String connectionName) throws CmsException,
			BlankPasswordException
	{

		try
		{
			CCMDCObject dc = getDCObject(connectionName);
			return dc.getAllSharedTaskQueries();
		}
		catch (CmsException e)
		{
			throw e;
		}

	}

	/**
	 * Returns a single entry, "My Assigned Change Requests", mapped to the server's assigned-to-me
	 * query string.
	 */
	public synchronized Map<String, String> getAllSharedCRQueries(String connectionName) throws CmsException,
			BlankPasswordException
	{

		// A new map is built on each call, so changing it has no effect on other callers.
		Map<String, String> map = new HashMap<String, String>();

		String queryString = "";
		try
		{
			CCMDCObject dc = getDCObject(connectionName);
			queryString = dc.getAssignedToMeQueryString();
		}
		catch (CmsException e)
		{
			throw e;
		}
		// The fixed label is the key, and the value is whatever query string the DC object
		// returned.
		map.put("My Assigned Change Requests", queryString);
		return map;

	}

	public synchronized String getQueryStringForSavedQuery(String connectionName, String queryName)
			throws CmsException, BlankPasswordException
	{
		try
		{
			CCMDCObject dc = getDCObject(connectionName);
			return dc.getQueryStringForSavedOrSharedQuery(queryName);
		}
		catch (CmsException e)
		{
			throw e;
		}
	}

	public synchronized List getHistoryInfo(String connectionName, String file, IResource _res)
			throws CmsException, BlankPasswordException
	{
		// The empty list is replaced by the DC result, which is returned as it is, null included.
		ArrayList list = null;

		list = new ArrayList();

		file = CMUtil.pathFix(file);
		try
		{
			CCMDCObject dc = getDCObject(connectionName);
			// The rewritten path, the connection name and the resource are passed on together.
			list = dc.getHistoryInfo(connectionName, file, _res);
			return list;

		}
		catch (CmsException e)
		{
			throw e;
		}
	}

	public synchronized List getPredecessors(String connectionName, String fourpartname, String[] attrList)
			throws CmsException, BlankPasswordException
	{

		ArrayList list = null;
		try
		{
			CCMDCObject dc = getDCObject(connectionName);
			// The four-part name goes to the DC object without pathFix, together with the
			// connection name and the requested attributes.
			list = dc.getPredecessors(connectionName, fourpartname, attrList);
			return list;
		}
		catch (CmsException e)
		{
			throw e;
		}
	}

	public synchronized boolean isSupportForChangeRequestsPresent(String connectionName)
			throws CmsException, BlankPasswordException
	{

		try
		{
			CCMDCObject dc = getDCObject(connectionName);
			boolean result = dc.isSupportForChangeRequestsPresent();
			return result;
		}
		catch (CmsException e)
		{
			throw e;
		}
		catch (BlankPasswordException e)
		{
			throw e;
		}

	}

	public synchronized List<List<String>> getTaskRelatedCRs(String connectionName, String taskNumber,
			List<String> attrList) throws CmsException, BlankPasswordException
	{

		// Here the delimiter is fetched before the DC object, and both steps go through
		// getDCObject. taskNumber must not be null, because indexOf is called on it.
		String dcmdelim = getDCMDelim(connectionName);
		if (dcmdelim == null)
		{
			dcmdelim = "";
		}
		// Same prefix stripping as getTaskResolver.
		int ind = taskNumber.indexOf(dcmdelim);
		if (ind > 0)
		{
			taskNumber = taskNumber.substring(ind + 1);
		}

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getTaskRelatedCRs(taskNumber, attrList);

	}

	public synchronized void showCreateTaskQueryDialog(String connectionName) throws CmsException,
			BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		dc.showCreateTaskQueryDialog();

	}

	public synchronized void attachFileToTask(String connectionName, String taskNumber, String attachmentName,
			File attachment, Map<String, String> attrsMap) throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		dc.attachFileToTask(taskNumber, attachmentName, attachment, attrsMap);

	}

	public synchronized File getAttachmentFromTask(String connectionName, String taskNumber, String attachmentName)
			throws CmsException, BlankPasswordException, NoSuchAttachmentException
	{

		CCMDCObject dc = getDCObject(connectionName);
		// NoSuchAttachmentException is declared as well and comes up from the DC call.
		return dc.getAttachmentFromTask(taskNumber, attachmentName);

	}

	public synchronized SynergyAttachment[] getAllAttachmentsFromTask(String connectionName, String taskNumber)
			throws CmsException, BlankPasswordException
	{

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getAllAttachmentsFromTask(taskNumber);
	}

	public synchronized void updateTaskAttachment(String connectionName, String taskNumber,
			String attachmentName, File attachment) throws CmsException, BlankPasswordException,
			NoSuchAttachmentException
	{

		CCMDCObject dc = getDCObject(connectionName);
		// connectionName is passed to the DC object here, unlike attachFileToTask.
		dc.updateTaskAttachment(connectionName, taskNumber, attachmentName, attachment);

	}

}
