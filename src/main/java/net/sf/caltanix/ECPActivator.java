/*
 * Eclipse UI plugin activator. It keeps a static reference to its single instance and loads an
 * optional resource bundle for looking up strings. It also builds, on first request, a map from
 * compiler extension id to its configuration element, and logs exceptions to the plugin log. The
 * constructor must run before getDefault or getResourceString is used, because both read the
 * static instance it sets.
 */
package net.sf.caltanix;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class ECPActivator extends AbstractUIPlugin {
	
	public static final String PLUGIN_ID = "net.sf.caltanix.ui";
	
	//The shared instance.
	private static ECPActivator plugin;
	private ResourceBundle resourceBundle;
	/**
	 * Null until the first getCompilerPlugins call, then filled once and reused.
	 */
	private Map compilerPlugins;
	
	/**
	 * The constructor.
	 */
	public ECPActivator() {
		super();
		// getResourceString goes through getDefault, so calling it before this constructor runs
		// throws NullPointerException.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("net.sf.caltanix.ECPluginResources");
		} catch (MissingResourceException x) {
			// With no bundle, getResourceString returns every key unchanged.
			resourceBundle = null;
		}
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		setDefaultPreferences();
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static ECPActivator getDefault() {
		return plugin;
	}
	
	public static String getResourceString(String key) {
		ResourceBundle bundle = ECPActivator.getDefault().getResourceBundle();
		try {
			// Returns the key itself when there is no bundle or the key is absent, e.g. "label.x"
			// gives back "label.x".
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException x) {
			return key;
		}
	}

	public static void setDefaultPreferences(){
	} ;

	public ResourceBundle getResourceBundle(){
		return resourceBundle;
	}
	public Map getCompilerPlugins(){
		// Built on first call only, so extensions added to the registry later are not seen.
		if ( compilerPlugins == null ) {
			compilerPlugins = new HashMap();
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			// Reads the "net.sf.caltanix.ui.compiler" extension point. With duplicate ids, the
			// later element replaces the earlier one.
			IConfigurationElement[]	elements = registry.getConfigurationElementsFor(PLUGIN_ID + ".compiler");
			for (int i = 0; i < elements.length; i++){
				compilerPlugins.put(elements[i].getAttribute("id"), elements[i]);
			}
		}
		return compilerPlugins;
	}
	public void log(Exception e){
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}
}
