package com.torlavex.synergy.integration.ui.decorator;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/** 
 * Loader for IAuxDecorator interface implementations
 * defined as an Extension to the extension point be provided by a PlugIn.
 * 
 * <p>Key features: </p>
 * <ul>
 *   <li> Logs the status and error message at required level.</li>
 * </ul>
 * 
 *    
 * @see com.torlavex.synergy.integration.ui.decorator.IAuxDecorator
 */
public class DecoratorExtensionLoader 
{	
	/** 
	 * DecoratorExtensionLoader instance
	 */
	DecoratorExtensionLoader()
	{
		super();	    
	}
	
	private static final String EXTENSION_POINT = "com.torlavex.synergy.integration.ui.teamdecorator"; 	//$NON-NLS-1$
	private static final String LABEL_ATTRIBUTE = "label"; 											//$NON-NLS-1$
	private static final String CLASS_ATTRIBUTE = "class"; 											//$NON-NLS-1$
		
	/** 
	 * Create the plug-ins that has defined as extension for this extension-point.
	 * A decorator other than the "Synergy Decorator" is preferred; otherwise the
	 * first loaded decorator is returned.
	 * 
	 * @return IAuxDecorator the chosen decorator, or null if none is defined
	 * @throws CmsException
	 */
	public static IAuxDecorator loadExtensionPlugins() throws CmsException 
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// The registry returns null when no installed plug-in declares this extension point, so a
		// missing declaration is reported as a CmsException rather than an empty result.
		IExtensionPoint extensionPoint = registry.getExtensionPoint( EXTENSION_POINT );
		if( extensionPoint==null ) 
		{
			throw new CmsException("Unable to resolve extension-point: "+ EXTENSION_POINT); 			//$NON-NLS-1$
		}
        IConfigurationElement[] members  = extensionPoint.getConfigurationElements();
        ArrayList<Object> list = new ArrayList<Object>();

        for (int m= 0; m < members.length; m++) {
			IConfigurationElement member= members[m];
			String name= member.getAttribute( LABEL_ATTRIBUTE );
			if (member != null) {
				try	{
					// Each member is instantiated from its "class" attribute. Objects that do not
					// implement IAuxDecorator are skipped without any message, and the member's
					// label becomes the decorator name.
					Object callback= member.createExecutableExtension( CLASS_ATTRIBUTE );	
					if (callback instanceof IAuxDecorator)	{
						((IAuxDecorator)callback).setDecoratorName(name);
						list.add(callback);
					}
				} catch( CoreException ex ) {
					// A failure on any one member aborts the whole load, so members after it are
					// never instantiated.
					String message = ex.toString();
					UIPlugin.traceMessage (message, "DecoratorExtensionLoader");
					UIPlugin.logMessage (message, "DecoratorExtensionLoader", Message.ERROR);
					UIPlugin.reportMessage (message, Message.ERROR);
					throw new CmsException( message );
				} catch( Error ex ) {
					String message = ex.toString();
					UIPlugin.traceMessage (message, "DecoratorExtensionLoader");
					UIPlugin.logMessage (message, "DecoratorExtensionLoader", Message.ERROR);
					UIPlugin.reportMessage (message, Message.ERROR);
					throw new CmsException( message );
				}
			}	
		}   
        // The first decorator in registry order whose name is not exactly "Synergy Decorator"
        // wins. Only when every decorator has that name is the first one returned.
        for(int i=0;i<list.size();i++)
        {
        	IAuxDecorator aux = (IAuxDecorator)list.get(i);
        	String name = aux.getDecoratorName();
        	if( name.compareTo("Synergy Decorator") != 0)
        	{
        		return (IAuxDecorator)list.get(i);
        	}
        }
        if(list.size() > 0)
        {
        	return (IAuxDecorator)list.get(0);
        }
        // Null is returned when no member produced an IAuxDecorator.
        return null;	
	}

}
