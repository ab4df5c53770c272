/*
 * Eclipse new-file wizard that creates a .idl file, fills it with an empty module named after the
 * file, then selects it and opens it in an editor. addPages keeps the inherited creation page, and
 * performFinish creates the file through that page, renders IdlModuleTemplate and writes the
 * bytes. Errors while writing or opening are shown in dialogs rather than aborting the wizard.
 */
package net.sf.caltanix.wizards;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

import net.sf.caltanix.template.IdlModule;
import net.sf.caltanix.template.IdlModuleTemplate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

public class NewIDLFileWizard extends BasicNewFileResourceWizard {

	private WizardNewFileCreationPage mainPage;

	@Override
	public void addPages() {
		super.addPages();

		// Relies on the superclass having added its creation page first; mainPage stays null
		// otherwise, and performFinish uses it.
		IWizardPage page = getPages()[0];
		if (page instanceof WizardNewFileCreationPage) {
			mainPage = (WizardNewFileCreationPage) page;
			((WizardNewFileCreationPage) page).setFileExtension("idl");
		}
	}

	@Override
	public boolean performFinish() {
		// A null file ends finish with false, so the wizard stays open.
		IFile file = mainPage.createNewFile();
		if (file == null) {
			return false;
		}

		IdlModule module = new IdlModule();
		// "My.Types.idl" becomes "My.Types", then "My_Types", since dots are not allowed in the
		// module name.
		module.moduleName = file.getName().substring(0,
				file.getName().lastIndexOf('.')).replace('.', '_');

		// Built directly, so the template uses the system line separator.
		IdlModuleTemplate template = new IdlModuleTemplate();
		String buffer = template.generate(module);

		IWorkbenchWindow dw = getWorkbench().getActiveWorkbenchWindow();
		try {
			// Encodes with the file's own charset, update flags 0 and no progress monitor.
			file.setContents(new ByteArrayInputStream(buffer.getBytes(Charset.forName(file.getCharset()))), 0,
					null);
		} catch (CoreException e) {
			// On failure the file exists but keeps its previous contents, and finish still
			// continues.
			ErrorDialog.openError(getShell(),
					"Unable to set file contents", e.getMessage(), new Status(
							IStatus.ERROR, "net.sf.caltanix.ui", e
									.getMessage()));
		}

		selectAndReveal(file);
		try {
			// The editor opens only when both an active window and an active page exist.
			if (dw != null) {
				IWorkbenchPage page = dw.getActivePage();
				if (page != null) {
					IDE.openEditor(page, file, true);
				}
			}
		} catch (PartInitException e) {
			ErrorDialog.openError(dw.getShell(), "Unable to open new file", e
					.getMessage(),
					new Status(IStatus.ERROR, "net.sf.caltanix.ui", e
							.getMessage()));
		}

		// Returns true even after a write or open error, so the wizard closes.
		return true;
	}

	protected void initializeDefaultPageImageDescriptor() {
		// Loads the wizard banner image from the plugin's icons folder.
		ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin(
				"net.sf.caltanix.ui", "icons/newfile_wiz.png");
		setDefaultPageImageDescriptor(desc);
	}

}
