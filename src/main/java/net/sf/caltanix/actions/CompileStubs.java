/*
 * Workbench object action that compiles the selected files. selectionChanged gathers the IFile
 * items from the selection, either directly or through an IResource adapter, and enables the
 * action only if it finds at least one. run then handles each file in turn: it loads the file's or
 * the project's compile options and fills in the output and working directories. It then creates a
 * new instance of each enabled compiler extension and compiles that single file with it.
 */
package net.sf.caltanix.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.caltanix.ECPActivator;
import net.sf.caltanix.compiler.CompileOptions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 *	Compiles the selected files with the compilers enabled for them.
 */
public class CompileStubs implements IObjectActionDelegate {

	/**
	 * Null when the last selection held no files; run reads its length directly, so run relies on
	 * the action being enabled only after a selection with files.
	 */
	private IFile[] selectedFiles;
	
	public CompileStubs() {
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		Map compilerPlugins = ECPActivator.getDefault().getCompilerPlugins();
		// With no compiler extensions registered, returns silently without any dialog.
		if (compilerPlugins.size() == 0) return;
		for (int i = 0; i < selectedFiles.length; i ++){

			IFile f = selectedFiles[i];
			
			String path = f.getLocation().toOSString();
			
			CompileOptions p = CompileOptions.load(f);
			// File-level options are used only when the file's CUSTOM_OPTIONS is true; otherwise
			// the project's own entry replaces them entirely.
			if(!p.customOptions) p = CompileOptions.load(f.getProject());
			// An absent or empty output directory defaults to the file's folder, e.g.
			// /ws/proj/idl/a.idl gives /ws/proj/idl.
			if(p.outputDirectory == null || p.outputDirectory.length() < 1) 
					p.outputDirectory = f.getParent().getLocation().toOSString();
				
			// Always set to the project's location on disk.
			p.workingDirectory = f.getProject().getLocation().toOSString();
				
			List compilers = 	p.getCompilers();
			// After the dialog the file is effectively skipped, since the loop below has nothing
			// to run.
			if (compilers.size() == 0) {
				ErrorDialog dlg =
					new ErrorDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Unable to compile",
						"No compilers enabled for " + f.toString(),
						new Status(IStatus.ERROR, ECPActivator.PLUGIN_ID, "Enable a compiler in the file's or the project's IDL Compiler properties."),
						IStatus.ERROR);
				dlg.open();
			}
			for(int j = 0; j < compilers.size(); j++){
				IConfigurationElement config = (IConfigurationElement)compilerPlugins.get(compilers.get(j));
				// Ids with no registered extension are skipped silently.
				if(config == null) continue;
				try {
					// Instantiates the class named by the "compilerClass" attribute; if that
					// fails, the CoreException is logged and the next compiler is tried.
					net.sf.caltanix.compiler.Compiler compiler =
						(net.sf.caltanix.compiler.Compiler)config.createExecutableExtension("compilerClass");
					ArrayList sources = new ArrayList();
					// Each compile call gets a one-element list holding this file's OS path.
					sources.add(path);
					compiler.compile(sources, p);
					// Refreshes the whole project after each compiler so the workspace picks up
					// files written to disk.
					f.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
				} catch (CoreException x) {
					ECPActivator.getDefault().log(x);
				}
			}
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		ArrayList newFiles = new ArrayList();
		
		// A non-structured selection leaves the list empty and disables the action.
		if (selection != null && selection instanceof IStructuredSelection) {
		
			IStructuredSelection ss= (IStructuredSelection) selection;
			for (Iterator i = ss.iterator(); i.hasNext(); ) {
				Object el= i.next();
				IFile file = null;
				if (el instanceof IFile)
					file = (IFile)el;
				else if (el instanceof IAdaptable) {
					IAdaptable adaptable = (IAdaptable)el;
					IResource res = adaptable.getAdapter(IResource.class);
					if (res instanceof IFile)
						file = (IFile)res;
				}

				if (file != null) {
					newFiles.add(file);
				}
			}
		}
		
		if (newFiles.isEmpty()) {
			selectedFiles = null;
			action.setEnabled(false);
		} else {
			selectedFiles = (IFile[])newFiles.toArray(new IFile[newFiles.size()]);
			action.setEnabled(true);
		}
	}

	/**
	 * Sets the active part for this delegate.
	 *
	 * @param action action proxy that handles presentation portion of the action
	 * @param targetPart new part target
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}
}
