package net.sf.caltanix.editor;

import net.sf.caltanix.ECPActivator;
import net.sf.caltanix.editor.idl.IDLConfiguration;
import net.sf.caltanix.editor.idl.IDLDocumentProvider;
import net.sf.caltanix.editor.idl.IDLFile;
import net.sf.caltanix.idl.Element;
import net.sf.caltanix.idl.ModelChangedListener;
import net.sf.caltanix.idl.Specification;
import net.sf.caltanix.outline.IDLOutlinePage;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.ContentAssistAction;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * IDLEditor Class.
 */
public class IDLEditor extends TextEditor implements IDocumentListener {
	
	private ColorProvider colorManager;
	private IDLOutlinePage outlinePage;

	/**
	 * the outline selection changed listener listens to the outline selection
	 * changed, it highlights the element code in the editor if a outline element
	 * was selected
	 */
	private ISelectionChangedListener outlineSelectionChangedListener = new ISelectionChangedListener() {
		// An empty outline selection clears the highlight. A non-empty one highlights its first
		// element if that is an Element.
		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();

			if (selection.isEmpty()) {
				resetHighlightRange();
			} else {
				if (selection.getFirstElement() instanceof Element) {
					Element element = (Element) selection.getFirstElement();
					// Passing true moves the caret to the selected element.
					highlightElement(element, true);
				}
			}
		}
	};

	/**
	 * The color provider must exist before the configuration, because IDLConfiguration hands it to
	 * the scanners.
	 */
	protected void initializeEditor() {
		super.initializeEditor();
		colorManager = new ColorProvider(this);
		setSourceViewerConfiguration(new IDLConfiguration(this, colorManager, getPreferenceStore()));
		setDocumentProvider(new IDLDocumentProvider());
	}

	protected void createActions() {
		super.createActions();
		// Label and tooltip come from keys in the Messages bundle that start with this prefix.
		Action action = new ContentAssistAction(Messages.RESOURCE_BUNDLE, "ContentAssistProposal.", this);
		// Binding to the standard content assist command lets the workbench key binding trigger
		// this action.
		action.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.proposals");
		setAction("ContentAssistProposal", action);
		// Re-enabled or disabled whenever the editor's read-only state changes.
		markAsStateDependentAction("ContentAssistProposal", true);
	}

	public void dispose() {
		colorManager.dispose();
		super.dispose();
		
		// Closing the editor removes the file's problem markers, but not markers of subtypes or on
		// children. A failure is logged rather than thrown.
		if (getEditorInput() instanceof IFileEditorInput) {
			try {
				IFileEditorInput input = (IFileEditorInput) getEditorInput();
				input.getFile().deleteMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
			} catch (CoreException e) {
				ECPActivator.getDefault().log(e);
			}
		}
	}

	/*
	 * (non-Javadoc) Method declared on IAdaptable. This is used to add a enabled Content Outline Page if the AbstractTextEditor does not already support it.
	 */
	public Object getAdapter(Class adapter) {

		if (IContentOutlinePage.class.equals(adapter)) {
			// construct an outline page if necessary
			if (outlinePage == null || outlinePage.isDisposed()) {
				outlinePage = new IDLOutlinePage(this);
				outlinePage.addSelectionChangedListener(outlineSelectionChangedListener);
			}
			return outlinePage;
		} else {
			// default behavior
			return super.getAdapter(adapter);
		}

	}

	/** synchronize the selection in the outline view */
	protected void handleCursorPositionChanged() {
		super.handleCursorPositionChanged();
		// Highlights the element under the caret without moving the caret, then selects the same
		// element in the outline.
		highlightElement(computeHighlightRangeIDLElement(), false);
		synchronizeOutlinePageSelection();
	}

	/**
	 * highlight the element in the sourcecode.
	 * 
	 * @param element
	 *            the element to highlight
	 * @param moveCursor
	 *            if the cursor should be moved to the elements position.
	 */
	private void highlightElement(Element element, boolean moveCursor) {
		if (element != null) {
			IRegion highlightRegion = calculateRegion(element);
			setHighlightRange(highlightRegion.getOffset(), highlightRegion.getLength(), moveCursor);
		} else {
			resetHighlightRange();
		}
	}

	/** calculates a position in the source for the given element */
	private IRegion calculateRegion(Element element) {
		try {
			// Element lines are 1-based and document lines are 0-based. getPos is added as a
			// column. For line 3 and pos 4, the result is the offset of document line 2 plus 4.
			int offset = getIDLFile().getDocument().getLineOffset(element.getLine() - 1) + element.getPos();
			return new Region(offset, element.getLength());
		} catch (BadLocationException e) {
			// A position outside the document is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/** retrieve the editor selection and synchronize the selection in the outline page. */
	private void synchronizeOutlinePageSelection() {
		synchronizeOutlinePage(computeHighlightRangeIDLElement());
	}

	/** the outline page was closed */
	public void outlinePageClosed() {
		// Called when the outline page closes. It detaches the listener and drops the highlight
		// tied to the outline.
		if (outlinePage != null) {
			outlinePage.removeSelectionChangedListener(outlineSelectionChangedListener);
			outlinePage = null;
			resetHighlightRange();
		}
	}

	/**
	 * Synchronize the selection in the outline view with the given element.
	 * 
	 * Removes the outline selection listener while the synchronization is
	 * running to avoid loops.
	 * 
	 * @param element
	 *            element to be selected in the outline
	 */
	public void synchronizeOutlinePage(Element element) {
		if (outlinePage != null) {
			// The listener is detached during select, so the programmatic selection doesn't loop
			// back into highlightElement.
			outlinePage.removeSelectionChangedListener(outlineSelectionChangedListener);
			outlinePage.select(element);
			outlinePage.addSelectionChangedListener(outlineSelectionChangedListener);
		}
	}

	/** synchronize the selection in the outline page */
	public void synchronizeOutlinePage() {

		Element element = computeHighlightRangeIDLElement();
		synchronizeOutlinePage(element);
	}

	/** get the current highlight range of the editor */
	public Element computeHighlightRangeIDLElement() {

		ISourceViewer sourceViewer = getSourceViewer();
		if (sourceViewer == null) {
			return null;
		}
		StyledText styledText = sourceViewer.getTextWidget();
		if (styledText == null || styledText.isDisposed()) {
			return null;
		}
		int widgetOffset = sourceViewer.getVisibleRegion().getOffset();
		// The caret offset is relative to the widget. Adding the visible region start gives a
		// document offset: with a region at 120 and the caret at 5, the result is 125.
		int caret = widgetOffset + styledText.getCaretOffset();
		return getIDLElementAt(caret);
	}

	/**
	 * retrieve the element from the IDLFile at current position
	 * 
	 * @param offset
	 *            offset of the caret or selected range
	 * @return the element at the offset, or null if there is no IDL file
	 */
	private Element getIDLElementAt(int offset) {
		IDLFile idlFile = getIDLFile();
		if (idlFile == null) {
			return null;
		}
		
		return idlFile.getIDLElementAt(offset);
	}

	public IDLFile getIDLFile() {
		IDocumentProvider documentProvider = getDocumentProvider();
		// Returns null when the document provider is not the IDL one.
		if (documentProvider instanceof IDLDocumentProvider) {
			IDLDocumentProvider p = (IDLDocumentProvider) documentProvider;
			return p.getIDLFile(getEditorInput());
		}
		return null;
	}

	protected ISourceViewer createSourceViewer(final Composite parent, final IVerticalRuler ruler, final int styles) {

		// A ProjectionViewer is used so the editor can support folding. Decoration support is
		// created for this viewer.
		ISourceViewer viewer = new ProjectionViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles);
		getSourceViewerDecorationSupport(viewer);
		return viewer;

	}

	/** this method is to get access to the source viewer for superclasses. */
	public ISourceViewer getViewer() {
		return getSourceViewer();
	}

	public void documentAboutToBeChanged(final DocumentEvent event) {

	}

	public void documentChanged(final DocumentEvent event) {

		// Every edit invalidates the whole presentation, so colors are redrawn for the full text.
		getSourceViewer().invalidateTextPresentation();
	}

	public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
		super.init(site, input);
		// This relies on initializeEditor having set an IDLDocumentProvider. Otherwise getIDLFile
		// returns null here.
		IDLFile file = getIDLFile();
		file.getDocument().addDocumentListener(this);
		file.addModelChangedListener(new ModelChangedListener() {
			public void modelChanged(final Specification oldModel, final Specification newModel) {
				if (outlinePage != null) {
					// asyncExec runs the outline update on the outline's display thread.
					outlinePage.getControl().getDisplay().asyncExec(new Runnable() {
						public void run() {
							// The outline may have closed before this runs.
							if (outlinePage != null) {
								outlinePage.update();
							}
						}
					});
				}
			}
		});

	}
	
    public void doSave(final IProgressMonitor progressMonitor) {
        // The outline is refreshed after every save.
        super.doSave(progressMonitor);
        if (outlinePage != null) {
            outlinePage.update();
        }
    }
 
    public void doSaveAs() {
        super.doSaveAs();
        if (outlinePage != null) {
            outlinePage.update();
        }
    }
 
    protected void doSetInput(final IEditorInput input) throws CoreException {
        super.doSetInput(input);
        if (outlinePage != null) {
            // An open outline page follows a change of editor input.
            outlinePage.setInput(input);
        }
    }	

}
