/*
 * Instantiates every class contributed to the double-click action extension point and picks one
 * ICMSDoubleClickListener from them. Contributions whose class does not implement the interface
 * are dropped silently, while a failure to create any of them aborts the whole load. The first
 * listener in registry order whose name differs from the default name is returned. Otherwise the
 * first one found is returned, or null when none was contributed.
 */
package com.torlavex.synergy.integration.ui.common;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class CMSViewDoubleClickActionLoader 
{

	private	static	final	String	EXTENSION_POINT = "com.torlavex.synergy.integration.ui.cmsdoubleclickaction";
	private	static	final	String	CLASS_ATTRIBUTE	= "class";
	
	CMSViewDoubleClickActionLoader()
	{
		
	}
	
	public static ICMSDoubleClickListener loadExtensionPlugins( ) throws CmsException
	{

		IExtensionRegistry    xRegistry = Platform.getExtensionRegistry( );
		IExtensionPoint	xExtensionPoint = xRegistry.getExtensionPoint(EXTENSION_POINT);

		if ( xExtensionPoint == null )
		{
			throw new CmsException("Unable to resolve extension-point: " + EXTENSION_POINT);
		}

		IConfigurationElement[]    members = xExtensionPoint.getConfigurationElements( );
		ArrayList<Object> list = new ArrayList<Object>();
		Object obj = null;
		
		for ( int index = 0; index < members.length; ++index)
		{
			IConfigurationElement elem = members[index];

			if ( elem != null )
			{
				// A CoreException or any Error from one contribution is traced, logged and shown
				// to the user, then rethrown as CmsException, so nothing is returned even if the
				// other contributions loaded.
				try {
					obj = elem.createExecutableExtension(CLASS_ATTRIBUTE);
					if (obj instanceof ICMSDoubleClickListener ) {
						list.add(obj);
					}
				} catch (CoreException c) {
					String msg = c.toString();
					UIPlugin.traceMessage(msg, "CMSViewDoubleClickActionLoader");
					UIPlugin.logMessage(msg, "CMSViewDoubleClickActionLoader", Message.ERROR);
					UIPlugin.reportMessage(msg, Message.ERROR);
					throw new CmsException(msg);
				} catch (java.lang.Error e) {
					String msg = e.toString();
					UIPlugin.traceMessage(msg, "CMSViewDoubleClickActionLoader");
					UIPlugin.logMessage(msg, "CMSViewDoubleClickActionLoader", Message.ERROR);
					UIPlugin.reportMessage(msg, Message.ERROR);
					throw new CmsException(msg);
				} 	 	    		
	    	}
		}

       
		// prefer a contributed listener over the default one
		String name = "";
		ICMSDoubleClickListener aux;
        // Example: contributions [default, custom] yield custom, [custom, default] also yield
        // custom, and [default] alone yields default.
        for (int i = 0; i < list.size(); i++) {
      	  aux = (ICMSDoubleClickListener)list.get(i);
      	  name = aux.getName();
      	  if (name.compareTo("Synergy Double Click Action") != 0) {
      	      return (ICMSDoubleClickListener)list.get(i); 	
      	  }
        }
        if (list.size() > 0) return (ICMSDoubleClickListener)list.get(0);
        
		return null;
	}
}
