/*
 * Shows the compile options of a project or file as check boxes, text fields and a compiler table,
 * and writes the edited values back when the page is confirmed. createContents loads a
 * CompileOptions for the adapted resource into the options field and builds every control from it.
 * performOk copies each control's state into that same object and saves it to the same resource,
 * so it relies on createContents having run first.
 */
package net.sf.caltanix.compiler;

import net.sf.caltanix.ECPActivator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * The compile options of a project or an .idl file, kept by CompileOptions.
 */
public class CompileOptionsPropertyPage extends PropertyPage {

	private IResource resource;
	private CompileOptions options;
	/**
	 * custom is created only when the resource is an IFile and stays null for a project, which is
	 * why performOk tests it.
	 */
	private Button custom, stubs, skeletons, ties;
	private Text outputDirectory, includes;

	protected Control createContents(Composite parent) {
		resource = getElement().getAdapter(IResource.class);
		options = CompileOptions.load(resource);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		if (resource instanceof IFile)
			custom = checkbox(composite, "Use file-specific settings", options.customOptions);
		stubs = checkbox(composite, "Generate stubs", options.generateStubs);
		skeletons = checkbox(composite, "Generate skeletons", options.generateSkeletons);
		ties = checkbox(composite, "Generate ties", options.generateTies);
		outputDirectory = text(composite, "Output directory:", options.outputDirectory);
		// The include list is shown joined with ';', the separator performOk splits on, so the
		// list [a, b] appears as "a;b".
		includes = text(composite, "Include paths (separated by ';'):", String.join(";", options.getIncludes()));
		IDLCompilerViewer viewer = new IDLCompilerViewer(composite);
		// The compiler table spans both grid columns and takes the spare space in both directions.
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		viewer.setInput(options);
		return composite;
	}

	private static Button checkbox(Composite parent, String label, boolean checked) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(label);
		button.setSelection(checked);
		// A check box spans both columns, while each text field shares its row with a label.
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return button;
	}

	private static Text text(Composite parent, String label, String value) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		// A null value shows as an empty field rather than failing in setText.
		text.setText(value == null ? "" : value);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}

	public boolean performOk() {
		if (custom != null)
			options.customOptions = custom.getSelection();
		options.generateStubs = stubs.getSelection();
		options.generateSkeletons = skeletons.getSelection();
		options.generateTies = ties.getSelection();
		options.outputDirectory = outputDirectory.getText().trim();
		// The list returned by getIncludes is cleared and refilled in place; blank entries and
		// surrounding spaces are dropped, so " a; ;b " yields [a, b].
		options.getIncludes().clear();
		for (String include : includes.getText().split(";"))
			if (include.trim().length() > 0)
				options.getIncludes().add(include.trim());
		try {
			options.save(resource);
		} catch (CoreException e) {
			ECPActivator.getDefault().log(e);
			// A failed save is logged, and false tells the dialog that the page did not complete.
			return false;
		}
		return true;
	}
}
