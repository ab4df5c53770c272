/*
 * Check-box table of compiler ids whose check marks mirror and edit the compiler list of a
 * CompileOptions given as the viewer input. Setting the input stores the options and checks the
 * ids they already enable. Each later check or uncheck adds or removes that id in the same list,
 * so the options object changes in place.
 */
package net.sf.caltanix.compiler;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Checkbox table listing the IDL compilers; checked ones are enabled in the
 * current compile options.
 */
public class IDLCompilerViewer extends CheckboxTableViewer {

	/**
	 * Null until a CompileOptions input is set; a check event before then would throw
	 * NullPointerException.
	 */
	private CompileOptions options;
	
	public IDLCompilerViewer(Composite composite){
		super(new Table(composite, SWT.CHECK));
		setContentProvider(new IDLCompilerContentProvider());
		setLabelProvider(new IDLCompilerLabelProvider());
		Table t = this.getTable();
		
		t.setHeaderVisible(true);
		
		this.addCheckStateListener(new ICheckStateListener (){
			public void checkStateChanged(CheckStateChangedEvent evt){
				if(evt.getChecked()){
					options.getCompilers().add(evt.getElement());
				} else {
					options.getCompilers().remove(evt.getElement());
				}
			}
		});
		
		TableColumn c1 = new TableColumn(t, SWT.NONE);
		c1.setText("Name");
		c1.setWidth(100);
		
		c1 = new TableColumn(t, SWT.NONE);
		c1.setText("Target Language");
		c1.setWidth(100);
		
		c1 = new TableColumn(t, SWT.NONE);
		c1.setText("Source Language");
		c1.setWidth(100);

		c1 = new TableColumn(t, SWT.NONE);
		c1.setText("Source Version");
		c1.setWidth(100);
		
	}
	
	protected void inputChanged(Object input, Object oldInput){
		super.inputChanged(input, oldInput);
		// Any other input keeps the previous options and leaves the check marks unchanged.
		if(input instanceof CompileOptions) {
			options = (CompileOptions)input;
			updateCheckedItems();
		}
	}
	
	private void updateCheckedItems(){
		this.setCheckedElements(options.getCompilers().toArray());
	}
}
