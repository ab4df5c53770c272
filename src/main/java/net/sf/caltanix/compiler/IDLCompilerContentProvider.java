/*
 * Supplies the compiler ids shown in the compiler table. It lists the ids stored in the plugin's
 * dialog settings under "net.sf.caltanix.compilers", then the ids of the registered compiler
 * extensions. The input element is ignored, and an id found in both sources appears twice.
 */
package net.sf.caltanix.compiler;

import java.util.ArrayList;
import java.util.Map;

import net.sf.caltanix.ECPActivator;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class IDLCompilerContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement){
		ArrayList allElements = new ArrayList();
		IDialogSettings d = ECPActivator.getDefault().getDialogSettings();
		String[] s = d.getArray("net.sf.caltanix.compilers");
		if(s != null) {
			for (int i = 0; i < s.length; i++){
				allElements.add(s[i]);
			}
		}
		Map m = ECPActivator.getDefault().getCompilerPlugins();
		if(m != null) allElements.addAll(m.keySet());
		return allElements.toArray();
	}											
	public void dispose(){};											 
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput){};
}
