/*
 * Gives the table text for each compiler id. The id is looked up in the activator's compiler
 * plug-in map, and the column index picks an attribute of the configuration element found there.
 */
package net.sf.caltanix.compiler;

import net.sf.caltanix.ECPActivator;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The columns of IDLCompilerViewer, from the attributes of each compiler id's extension.
 */
public class IDLCompilerLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * Indexed by column, so a table with more than four columns would index past this array.
	 */
	private static final String[] ATTRIBUTES = { "name", "targetLanguage", "sourceLanguage", "sourceVersion" };

	public String getColumnText(Object element, int columnIndex) {
		IConfigurationElement config = (IConfigurationElement) ECPActivator.getDefault().getCompilerPlugins().get(element);
		// An id with no registered element shows itself in the first column and empty text in the
		// others.
		if (config == null)
			return columnIndex == 0 ? String.valueOf(element) : "";
		return config.getAttribute(ATTRIBUTES[columnIndex]);
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
}
