/*
 * Builds completion proposals for the IDL editor. The identifier prefix ending at the caret is
 * read from the document, and candidates come from the parser's keyword and type lists and from
 * every element name in the editor's current model. Those starting with the prefix become
 * proposals that replace it. Context information, auto-activation and error messages are not
 * supported.
 */
package net.sf.caltanix.editor.idl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import net.sf.caltanix.editor.IDLEditor;
import net.sf.caltanix.idl.Element;
import net.sf.caltanix.idl.IDLParser;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Proposes the IDL keywords and the names declared in the editor's model that start with the word
 * before the caret.
 */
public class IDLContentAssistProcessor implements IContentAssistProcessor {

	private final IDLEditor editor;

	public IDLContentAssistProcessor(IDLEditor editor) {
		this.editor = editor;
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		IDocument document = viewer.getDocument();
		String prefix;
		try {
			int start = offset;
			// Walks back over identifier characters, so for "interf" typed before the caret the
			// prefix is "interf" and start lies six characters before the offset.
			while (start > 0 && IDLScanner.isIdentifierPart(document.getChar(start - 1)))
				start--;
			prefix = document.get(start, offset - start);
		} catch (BadLocationException e) {
			// An offset outside the document yields no proposals.
			return null;
		}
		// The TreeSet drops duplicates, such as a declared name equal to a keyword, and keeps the
		// proposals in sorted order.
		TreeSet<String> words = new TreeSet<String>(Arrays.asList(IDLParser.KEYWORDS));
		words.addAll(Arrays.asList(IDLParser.TYPES));
		IDLFile file = editor.getIDLFile();
		// Without a model, only keywords and types are offered.
		if (file != null)
			addNames(file.getSpecification().getChildren(), words);

		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		// An empty prefix matches every word, so invoking assist after a space lists them all.
		for (String word : words)
			if (word.startsWith(prefix))
				proposals.add(new CompletionProposal(word, offset - prefix.length(), prefix.length(), word.length()));
		return proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	/**
	 * Names are collected depth-first, so names declared inside modules and interfaces are offered
	 * too.
	 */
	private static void addNames(List<Element> elements, TreeSet<String> names) {
		for (Element e : elements) {
			names.add(e.getName());
			addNames(e.getChildren(), names);
		}
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
