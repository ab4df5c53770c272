/*
 * Tests content assist and quick fixes for the IDL editor. For content assist, a mocked editor
 * supplies a model parsed from the same document that the mocked viewer returns, and proposals are
 * requested at several offsets. The correction processor and a compound processor are driven
 * through mocked quick-assist contexts, each giving a document and an offset. Applying a proposal
 * edits the document, and the tests then compare the resulting text.
 */
package net.sf.caltanix.editor.idl;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;

import net.sf.caltanix.editor.IDLEditor;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.junit.Test;

public class AssistTest {

	/**
	 * Appends each proposal's display string followed by ';', so an empty array gives "".
	 */
	private static String labels(ICompletionProposal[] proposals) {
		StringBuilder s = new StringBuilder();
		for (ICompletionProposal p : proposals)
			s.append(p.getDisplayString()).append(';');
		return s.toString();
	}

	@Test
	public void proposesKeywordsAndDeclaredNamesForThePrefix() {
		// The trailing "zz in" places an unknown word and then a partial keyword after the module.
		Document document = new Document(IDLFileTest.BANK + "zz in");
		IDLEditor editor = mock(IDLEditor.class);
		when(editor.getIDLFile()).thenReturn(new IDLFile(document, null));
		ITextViewer viewer = mock(ITextViewer.class);
		when(viewer.getDocument()).thenReturn(document);
		IDLContentAssistProcessor processor = new IDLContentAssistProcessor(editor);

		// Three characters into "Account" the prefix is "Acc", which matches only the declared
		// name Account.
		assertEquals("Account;", labels(processor.computeCompletionProposals(viewer, IDLFileTest.BANK.indexOf("Account") + 3)));
		// Length minus 3 is just after "zz"; that prefix matches no keyword or name.
		assertEquals("", labels(processor.computeCompletionProposals(viewer, document.getLength() - 3)));
		// At the end the prefix is "in", which matches three keywords, listed in this order.
		ICompletionProposal[] proposals = processor.computeCompletionProposals(viewer, document.getLength());
		assertEquals("in;inout;interface;", labels(proposals));
		// Applying "interface" replaces the typed prefix "in" with the whole keyword.
		proposals[2].apply(document);
		assertEquals(IDLFileTest.BANK + "zz interface", document.get());
	}

	/**
	 * A context whose viewer returns the given document and whose offset is the given one.
	 */
	private static IQuickAssistInvocationContext context(IDocument document, int offset) {
		ISourceViewer viewer = mock(ISourceViewer.class);
		when(viewer.getDocument()).thenReturn(document);
		IQuickAssistInvocationContext context = mock(IQuickAssistInvocationContext.class);
		when(context.getSourceViewer()).thenReturn(viewer);
		when(context.getOffset()).thenReturn(offset);
		return context;
	}

	@Test
	public void insertsAMissingSemicolonAtTheProblem() {
		Document document = new Document("module M {\n  typedef long T\n};");
		IDLCorrectionProcessor processor = new IDLCorrectionProcessor();
		// Offset 2 is inside "module", away from the problem, so nothing is offered.
		assertEquals(0, processor.computeQuickAssistProposals(context(document, 2)).length);
		// The missing ';' is reported at T, the last token before it, so the fix is offered there.
		ICompletionProposal[] proposals = processor.computeQuickAssistProposals(context(document, document.get().indexOf("T\n")));
		assertEquals("Insert ';';", labels(proposals));
		// The ';' goes directly after T.
		proposals[0].apply(document);
		assertEquals("module M {\n  typedef long T;\n};", document.get());
		assertEquals(0, processor.computeQuickAssistProposals(context(document, 2)).length);
	}

	@Test
	public void compoundProcessorMergesProposalsAndErrorMessages() {
		IQuickAssistProcessor failing = mock(IQuickAssistProcessor.class);
		when(failing.getErrorMessage()).thenReturn("no spelling");
		IQuickAssistProcessor other = mock(IQuickAssistProcessor.class);
		when(other.computeQuickAssistProposals(null)).thenReturn(null);
		when(other.getErrorMessage()).thenReturn("none");
		CompoundAssistProcessor compound = new CompoundAssistProcessor();
		compound.add(failing);
		compound.add(new IDLCorrectionProcessor());
		compound.add(other);
		Document document = new Document("native N");
		// Offset 8 is the end of "native N", where the ';' is missing.
		IQuickAssistInvocationContext context = context(document, 8);
		when(failing.computeQuickAssistProposals(context)).thenReturn(null);
		when(other.computeQuickAssistProposals(context)).thenReturn(null);
		// Both mocks return null proposals, so only the correction processor's fix is listed.
		assertEquals("Insert ';';", labels(compound.computeQuickAssistProposals(context)));
		// The error messages are joined with a newline in the order the processors were added; the
		// correction processor adds nothing to them.
		assertEquals("no spelling\nnone", compound.getErrorMessage());
		// A compound with no processors returns an empty array rather than null.
		assertEquals(Arrays.asList(), Arrays.asList(new CompoundAssistProcessor().computeQuickAssistProposals(context)));
	}
}
