package com.torlavex.synergy.integration.ui.model;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CMSElementType;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.RtcDbConfigurationData;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.BasicUpdateableReference;
import com.torlavex.synergy.integration.util.UpdateableReference;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

/**
 * This class encapsulates connection information and operations. This class is
 * derived from CMSElement.
 */
public class CMSConnection extends CMSElement
{

	private static final long serialVersionUID = 1L;

	/**
	 * Object containing the required connection attributes.
	 */
	private final CMSRegisteredConnectionNew connectionObject = new CMSRegisteredConnectionNew();

	/**
	 * Creates a new object representing a Synergy connection.
	 * 
	 * @param conn
	 *            Object containing information on a Synergy connection.
	 */
	public CMSConnection(CMSRegisteredConnectionNew conn)
	{
		// The super constructor rejects a null or empty connection name with
		// IllegalArgumentException and sets the name to "dummy" and the type to DUMMY. Lines below
		// overwrite both.
		super(conn.connectionName);
		// Fields are copied into this object's own connectionObject, so the setters below never
		// change the caller's conn instance.
		this.connectionObject.connectionName = conn.connectionName;
		this.connectionObject.userName = conn.userName;
		this.connectionObject.synergyInstallPath = conn.synergyInstallPath;
		this.connectionObject.databasePath = conn.databasePath;
		this.connectionObject.engineHost = conn.engineHost;
		this.connectionObject.dynamicEngineHost = conn.dynamicEngineHost;
		this.connectionObject.clientHome = conn.clientHome;
		this.connectionObject.clientDatabase = conn.clientDatabase;
		this.connectionObject.dynamicEngineConfig = conn.dynamicEngineConfig;
		this.connectionObject.savePassword = conn.savePassword;
		this.connectionObject.isDefault = conn.isDefault;
		this.connectionObject.ccmDelim = conn.ccmDelim;
		// Replaces the "dummy" name set by the super constructor, so the element is shown under
		// its connection name.
		this.setName(this.connectionObject.connectionName);
		// This call is still needed even though the override ignores its argument. The super
		// constructor assigns the type field directly, bypassing setType, and leaves it at DUMMY.
		this.setType(CMSElementType.CONNECTION);
	}

	/**
	 * Sets the object type to the CMS element type. Since the object contains
	 * Synergy connection information connection information type is always set
	 * to Synergy connection.
	 * 
	 * @param newType
	 *            The type of the CMS element.
	 */
	@Override
	public void setType(CMSElementType newType)
	{
		// The argument is ignored, so a connection element always stays CONNECTION whatever
		// callers pass.
		super.setType(CMSElementType.CONNECTION);
	}

	/**
	 * Sets the current user name of the Synergy session.
	 * 
	 * @param serName
	 *            The new user name.
	 */
	public void setUserName(String serName)
	{
		this.connectionObject.userName = serName;
	}

	/**
	 * Sets the path where Synergy is installed on the local machine.
	 * 
	 * @param synergyInstallPath
	 *            The path where Synergy is installed on the local machine.
	 */
	public void setSynergyInstallPath(String synergyInstallPath)
	{
		this.connectionObject.synergyInstallPath = synergyInstallPath;
	}

	/**
	 * Sets the path where Synergy database resides on the local machine.
	 * 
	 * @param databasePath
	 *            The path where Synergy database resides on the local machine.
	 */
	public void setDdatabasePath(String databasePath)
	{
		this.connectionObject.databasePath = databasePath;
	}

	/**
	 * Sets the host where Synergy engine is installed locally.
	 * 
	 * @param engineHost
	 *            Host where Synergy engine is installed locally.
	 */
	public void setEngineHost(String engineHost)
	{
		this.connectionObject.engineHost = engineHost;
	}

	/**
	 * Sets the path where Synergy client home folder resides locally.
	 * 
	 * @param clientHome
	 *            Path where Synergy client home folder resides locally.
	 */
	public void setClientHome(String clientHome)
	{
		this.connectionObject.clientHome = clientHome;
	}

	/**
	 * Sets the path where Synergy client database resides locally.
	 * 
	 * @param clientDatabase
	 *            Path where Synergy client database resides locally.
	 */
	public void setClientDatabase(String clientDatabase)
	{
		this.connectionObject.clientDatabase = clientDatabase;
	}

	/**
	 * Sets the value of the password saving flag. If the flag is set the
	 * password is saved.
	 * 
	 * @param savePassword
	 *            <b>true</b> saves the password of false without saving.
	 */
	public void setSavePassword(boolean savePassword)
	{
		this.connectionObject.savePassword = savePassword;
	}

	/**
	 * Sets the delimiter.
	 * 
	 * @param delimiter
	 *            object name delimiter
	 */
	public void setDelimiter(String delimiter)
	{
		this.connectionObject.ccmDelim = delimiter;
	}

	/**
	 * Sets the default property of the connection.
	 * 
	 * @param defValue
	 *            default value
	 */
	public void setdefault(boolean defValue)
	{
		this.connectionObject.isDefault = defValue;
	}

	/**
	 * @return the user name part of the Synergy connection.
	 */
	public String getUserName()
	{
		return this.connectionObject.userName;
	}

	/**
	 * @return The path where Synergy is installed on the local machine.
	 */
	public String getSynergyInstallPath()
	{
		return this.connectionObject.synergyInstallPath;
	}

	/**
	 * Gets the path where Synergy database resides on the local machine.
	 * 
	 * @return The path where Synergy database resides on the local machine.
	 */
	public String getDdatabasePath()
	{
		return this.connectionObject.databasePath;
	}

	/**
	 * @return Host where Synergy engine is installed locally.
	 */
	public String setEngineHost()
	{
		return this.connectionObject.engineHost;
	}

	/**
	 * @return Path where Synergy client home folder resides locally.
	 */
	public String getClientHome(String clientHome)
	{
		return this.connectionObject.clientHome;
	}

	/**
	 * @return Path where Synergy client database resides locally.
	 */
	public String getClientDatabase()
	{
		return this.connectionObject.clientDatabase;
	}

	/**
	 * @return If the value returned is <b>true</b> the password is saved,
	 *         if it returns <b>false</b> the password should be asked for at
	 *         connection.
	 */
	public boolean getSavePassword()
	{
		return this.connectionObject.savePassword;
	}

	/**
	 * Returns the name (path) of the image file representing the Synergy
	 * connection.
	 * 
	 * @return Path of the image file.
	 */
	@Override
	public String getImageName()
	{
		// Icon changes for a default connection
		if (this.connectionObject.isDefault)
			return "images/connectiondefault.gif";
		else
			return "images/connection.gif";
	}

	/**
	 * Gets the object name delimiter.
	 * 
	 * @return The object name delimiter.
	 */
	public String getDelimiter()
	{
		return this.connectionObject.ccmDelim;
	}

	/**
	 * Checks if the connection is default or not.
	 * 
	 * @return <b>true</b>if the connection is default, <b>false</b>
	 *         otherwise .
	 */
	public boolean getdefault()
	{
		return this.connectionObject.isDefault;
	}

	/**
	 * Returns the path name of the Synergy connection object in Synergy 4-part
	 * format.
	 * 
	 * @return The path of the connection.
	 */
	@Override
	public String getFourPartName() throws BlankPasswordException, CmsException
	{
		// A connection has no real four-part name, so its connection name stands in and no
		// delimiter lookup is made.
		return this.getConnectionName();
	}

	/**
	 * Sets the four part name of the object.
	 * 
	 * @param newFPName
	 *            The four part name of the object.
	 */
	@Override
	public void setFourPartName(String newFPName)
			throws BlankPasswordException, CmsException
	{
		// Only the connection name inherited from CMSElement changes. The display name and
		// connectionObject.connectionName keep their old values.
		this.setConnectionName(newFPName);
	}

	/**
	 * Gets the label text of the connection to be displayed in the UI.
	 * 
	 * @return The label text of the CMS element.
	 */
	@Override
	public String getLabel()
			throws BlankPasswordException, CmsException
	{
		final UpdateableReference<String> delimiter = BasicUpdateableReference.create();

		// we capture and rethrow the exception because we are using the
		// BusyIndicator
		final UpdateableReference<CmsException> exceptionOccured =
				BasicUpdateableReference.create();
		// The delimiter lookup runs synchronously inside the runnable, so the references hold
		// their values once showWhile returns.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					// Checked exceptions cannot leave Runnable.run. They are stored in
					// exceptionOccured and rethrown after the busy indicator ends.
					delimiter.setValue(CorePlugin.getDelimiter(getConnectionName()));
				}
				catch (CmsException ex)
				{
					exceptionOccured.setValue(ex);

					String message = "Cannot not retrieve information from database. " + ex;
					UIPlugin.logMessage(message, this.getClass().getName(),
							Message.ERROR);
					// Unlike the CMSElement variants, a failed lookup is both logged and shown to
					// the user before being rethrown.
					UIPlugin.reportMessage(message, Message.ERROR);
				}
				catch (com.torlavex.synergy.integration.util.common.BlankPasswordException ex)
				{
					// convert to ccm specific exception
					exceptionOccured.setValue(new CmsException(ex.toString(), ex));

					String message = "Cannot not retrieve information from database. " + ex;
					UIPlugin.logMessage(message, this.getClass().getName(),
							Message.ERROR);
					UIPlugin.reportMessage(message, Message.ERROR);
				}
			}

		});
		// A BlankPasswordException from the lookup reaches the caller as a CmsException wrapping
		// it.
		if (exceptionOccured.getValue() != null)
			throw (CmsException)exceptionOccured.getValue();
		String delim = delimiter.getValue();

		// Base label is connection name, delimiter, then user name. For example, "prod", "-" and
		// "u1" give "prod-u1".
		String tempLabel = this.getConnectionName() + delim +
				this.connectionObject.userName;
		try
		{
			// The suffix is only attempted for a session that is already started, so building a
			// label never starts one.
			boolean isAlreadyStarted = CorePlugin.getCCMObject().isStarted(
					this.getConnectionName());
			if (isAlreadyStarted)// existing session so try to display real name
			// of CR tool
			{
				// The session data is looked up by connectionObject.connectionName, not
				// getConnectionName(). The two differ after setFourPartName.
				RtcDbConfigurationData crtoolData = RtcDbConfigurationData.getDataForSession(this.connectionObject.connectionName);
				if (crtoolData != null)
				{
					String crtool = crtoolData.getRtcInstance();
					// A suffix is appended only when the instance is non-null and not "cs" and a
					// display name exists. For example, "prod-u1" becomes "prod-u1 (Tool)".
					if (crtool != null && !crtool.equals("cs") &&
							(crtoolData.getCrToolDisplayName() != null))
					{
						tempLabel = tempLabel + " (" +
								crtoolData.getCrToolDisplayName() + ")";
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure here is only logged. The label falls back to the base form without the
			// suffix and nothing is thrown.
			UIPlugin.logMessage("Could not get cr tool display name.",
					this.getClass().getName(), Message.ERROR);
		}

		return tempLabel;
	}
}
