package net.sf.caltanix.editor;

import java.util.HashMap;
import java.util.Map;

import net.sf.caltanix.ECPActivator;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.themes.IThemeManager;

/**
 * Manages a list of Colors for the IDL editor.
 */
@SuppressWarnings( { "unchecked", "unused" })
public class ColorProvider {

	
	/** Map from color names to Colors */
	protected Map fColorTable = new HashMap(10);
    private IThemeManager themeManager;
    // Any theme or preference change empties the whole cache, so the next getColor re-reads each
    // name from the current theme's color registry.
    private final IPropertyChangeListener propertyListener = new IPropertyChangeListener() {
		public void propertyChange(final PropertyChangeEvent event) {
			fColorTable.clear();
		}
	};
	private final IDLEditor editor;

	/**
	 * Creates a new color provider. The colors are taken from the current
	 * theme of the editor's workbench.
	 * @param editor 
	 */
	public ColorProvider(IDLEditor editor) {
		this.editor = editor;
	}

	/**
	 * Unregisters the property change listener.
	 */
	public void dispose() {
		// The theme manager is still null if getColor was never called, and then nothing was
		// registered on it.
		ECPActivator.getDefault().getPreferenceStore().removePropertyChangeListener(propertyListener);
		if (themeManager != null) {
			themeManager.removePropertyChangeListener(propertyListener);
		}
	}

	/**
	 * Return a specific color given a certain color name
	 * 
	 * @param color_string
	 *            name of the color in the theme's color registry
	 * @return Color the color registered under the given name
	 */
	public Color getColor(String color_string) {
		// A name the registry doesn't know is cached as null, so it is looked up again on every
		// call.
		Color color = (Color) fColorTable.get(color_string);
		if (color == null) {
			color = getThemeManager().getCurrentTheme().getColorRegistry().get(color_string);
			fColorTable.put(color_string, color);
		}
		return color;
	}

	/**
	 * @return the workbench theme manager, registering the listener on first use
	 */
	private IThemeManager getThemeManager() {
		if (themeManager == null) {
			// Resolved on first use and not in the constructor, which runs from initializeEditor
			// before the editor has a site.
			themeManager = editor.getSite().getWorkbenchWindow().getWorkbench().getThemeManager();
			themeManager.addPropertyChangeListener(propertyListener);
		}
		return themeManager;
	}

}
