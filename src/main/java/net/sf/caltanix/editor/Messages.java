/*
 * Loads the message bundle that IDLEditor's content assist action takes its texts from.
 */
package net.sf.caltanix.editor;

import java.util.ResourceBundle;

public class Messages {
	
	public static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("net.sf.caltanix.editor.messages");

}
