/*
 * Sets up the source viewer of an IDLEditor: coloring per partition type, double-click handling,
 * hovers, content assist, reconciling and quick assist. Colors come from the editor's shared
 * ColorProvider. One IDLScanner, created lazily by getScanner, is reused by every partition that
 * is colored like code. The preference store given to the constructor decides whether the
 * reconciler runs spell checking and whether spelling corrections join the quick-assist
 * processors.
 */
package net.sf.caltanix.editor.idl;

import net.sf.caltanix.editor.ColorProvider;
import net.sf.caltanix.editor.Colors;
import net.sf.caltanix.editor.IDLEditor;
import net.sf.caltanix.editor.NonRuleBasedDamagerRepairer;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DefaultTextHover;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.quickassist.QuickAssistAssistant;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.reconciler.Reconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.DefaultAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.texteditor.spelling.SpellingCorrectionProcessor;
import org.eclipse.ui.texteditor.spelling.SpellingReconcileStrategy;
import org.eclipse.ui.texteditor.spelling.SpellingService;

/**
 * IDLConfiguration class defines IDL coloring schemes on workbench.
 */
public class IDLConfiguration extends TextSourceViewerConfiguration {

	private IDLDoubleClickStrategy doubleClickStrategy;

	private IDLScanner scanner;

	private ColorProvider colorManager;

	private IDLEditor editor;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getTextHover(org.eclipse.jface.text.source.ISourceViewer, java.lang.String)
	 */
	public ITextHover getTextHover(final ISourceViewer sourceViewer, final String contentType) {
		return new DefaultTextHover(sourceViewer);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getAnnotationHover(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IAnnotationHover getAnnotationHover(final ISourceViewer sourceViewer) {
		return new DefaultAnnotationHover();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getOverviewRulerAnnotationHover(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IAnnotationHover getOverviewRulerAnnotationHover(final ISourceViewer sourceViewer) {
		return new DefaultAnnotationHover();
	}

	/**
	 * IDLConfiguration constructor comment.
	 * 
	 * @param editor
	 * @param colorManager
	 * @param preferenceStore
	 */
	public IDLConfiguration(final IDLEditor editor, final ColorProvider colorManager, final IPreferenceStore preferenceStore) {
		// The superclass keeps the store as fPreferenceStore, which getReconciler and
		// getQuickAssistAssistant read later.
		super(preferenceStore);
		this.editor = editor;
		this.colorManager = colorManager;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getConfiguredContentTypes(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public String[] getConfiguredContentTypes(final ISourceViewer sourceViewer) {
		// These are the partition names that the presentation reconciler and the content assistant
		// below register against; "_idl_block" gets no presentation handler here.
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE, "_idl_comment", "_idl_code", "_idl_keyword", "_idl_block" };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getDoubleClickStrategy(org.eclipse.jface.text.source.ISourceViewer, java.lang.String)
	 */
	public ITextDoubleClickStrategy getDoubleClickStrategy(final ISourceViewer sourceViewer, final String contentType) {
		// Created on the first request, then the same instance is returned for every content type.
		if (doubleClickStrategy == null)
			doubleClickStrategy = new IDLDoubleClickStrategy();
		return doubleClickStrategy;
	}

	protected IDLScanner getScanner() {
		if (scanner == null) {
			scanner = new IDLScanner(colorManager);
			// Any text that no scanner rule matches falls back to the theme's plain-text color
			// C_TEXT.
			scanner.setDefaultReturnToken(new Token(new TextAttribute(colorManager.getColor(Colors.C_TEXT))));
		}
		return scanner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getPresentationReconciler(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IPresentationReconciler getPresentationReconciler(final ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();

		// Code partitions are colored token by token by the shared scanner; the default and
		// keyword partitions below use the same scanner instance.
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(getScanner());
		reconciler.setDamager(dr, "_idl_code");
		reconciler.setRepairer(dr, "_idl_code");

		// the default partition is colored like IDL code
		dr = new DefaultDamagerRepairer(getScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		// Each comment partition is drawn in one color, the comment color Colors.C_COMMENT.
		NonRuleBasedDamagerRepairer ndr = new NonRuleBasedDamagerRepairer(new TextAttribute(colorManager.getColor(Colors.C_COMMENT)));
		reconciler.setDamager(ndr, "_idl_comment");
		reconciler.setRepairer(ndr, "_idl_comment");

		// Keyword partitions go through the same scanner, so they are colored exactly like code.
		dr = new DefaultDamagerRepairer(getScanner());
		reconciler.setDamager(dr, "_idl_keyword");
		reconciler.setRepairer(dr, "_idl_keyword");

		return reconciler;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getContentAssistant(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IContentAssistant getContentAssistant(final ISourceViewer sourceViewer) {
		ContentAssistant assistant = new ContentAssistant();

		// One processor instance serves both the keyword and the default partitions; comment and
		// code partitions get no content assist.
		IDLContentAssistProcessor processor = new IDLContentAssistProcessor(editor);
		assistant.setContentAssistProcessor(processor, "_idl_keyword");
		assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
		// The popup opens even when there are no proposals, and it may also open automatically
		// while typing, not only on request.
		assistant.setShowEmptyList(true);
		assistant.enableAutoActivation(true);
		assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		return assistant;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getReconciler(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IReconciler getReconciler(final ISourceViewer sourceViewer) {
		// A read-only editor, or a configuration without an editor, gets no reconciler at all.
		if (editor != null && editor.isEditable()) {
			if (fPreferenceStore != null && fPreferenceStore.getBoolean(SpellingService.PREFERENCE_SPELLING_ENABLED)) {
				SpellingService spellingService = EditorsUI.getSpellingService();
				// When spelling is enabled but no spelling engine is active, null is returned, not
				// the plain reconciler.
				if (spellingService.getActiveSpellingEngineDescriptor(fPreferenceStore) == null)
					return null;

				IReconcilingStrategy strategy = new SpellingReconcileStrategy(sourceViewer, spellingService);
				// The false flag makes the run non-incremental, so the whole document is checked
				// each time, 500 ms after changes stop.
				MonoReconciler reconciler = new MonoReconciler(strategy, false);
				reconciler.setDelay(500);
				return reconciler;
			} else {
				// Without spelling, a non-incremental Reconciler is returned with no strategy
				// registered here.
				Reconciler reconciler = new Reconciler();
				reconciler.setIsIncrementalReconciler(false);
				reconciler.setProgressMonitor(new NullProgressMonitor());
				reconciler.setDelay(500);
				return reconciler;
			}
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	public IQuickAssistAssistant getQuickAssistAssistant(final ISourceViewer sourceViewer) {
		QuickAssistAssistant assistant = new QuickAssistAssistant();
		CompoundAssistProcessor compoundAssistProcessor = new CompoundAssistProcessor();
		// Spelling corrections are offered only when spell checking is enabled; they are added
		// first, so their proposals come before the IDL corrections.
		if (fPreferenceStore != null && fPreferenceStore.getBoolean(SpellingService.PREFERENCE_SPELLING_ENABLED)) {
			SpellingCorrectionProcessor spellingProcessor = new SpellingCorrectionProcessor();
			compoundAssistProcessor.add(spellingProcessor);
		}
		compoundAssistProcessor.add(new IDLCorrectionProcessor());
		assistant.setQuickAssistProcessor(compoundAssistProcessor);
		// The proposal list uses fixed white and black colors from the display of the viewer's
		// text widget.
		assistant.setProposalSelectorBackground(sourceViewer.getTextWidget().getDisplay().getSystemColor(SWT.COLOR_WHITE));
		assistant.setProposalSelectorForeground(sourceViewer.getTextWidget().getDisplay().getSystemColor(SWT.COLOR_BLACK));

		return assistant;
	}

}
