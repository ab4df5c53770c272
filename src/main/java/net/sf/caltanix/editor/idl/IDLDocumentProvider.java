/*
 * Creates the documents of the IDL editor and the IDLFile model of each. createDocument attaches a
 * partitioner that puts block comments in their own partition, then registers an IDLFile keyed by
 * the editor input. disposeElementInfo removes that entry, and getIDLFile looks it up by the same
 * input object.
 */
package net.sf.caltanix.editor.idl;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.FileDocumentProvider;

/**
 * Document provider of the IDL editor: puts block comments in the "_idl_comment" partition and
 * keeps an IDLFile for each connected input.
 */
public class IDLDocumentProvider extends FileDocumentProvider {

	/**
	 * Keyed by the element passed to createDocument, which getIDLFile expects to be the editor
	 * input.
	 */
	private final Map<Object, IDLFile> files = new HashMap<Object, IDLFile>();

	protected IDocument createDocument(Object element) throws CoreException {
		IDocument document = super.createDocument(element);
		if (document != null) {
			RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
			// The true argument lets an unterminated comment run to the end of the document, and
			// (char) 0 gives the rule no escape character.
			scanner.setPredicateRules(new IPredicateRule[] { new MultiLineRule("/*", "*/", new Token("_idl_comment"), (char) 0, true) });
			IDocumentPartitioner partitioner = new FastPartitioner(scanner, new String[] { "_idl_comment" });
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
			// Only file inputs get a workspace file, so other inputs get a model that sets no
			// markers.
			files.put(element, new IDLFile(document, element instanceof IFileEditorInput ? ((IFileEditorInput) element).getFile() : null));
		}
		return document;
	}

	/**
	 * Dropping the entry means no model is kept for an input after its document is released.
	 */
	protected void disposeElementInfo(Object element, ElementInfo info) {
		files.remove(element);
		super.disposeElementInfo(element, info);
	}

	public IDLFile getIDLFile(IEditorInput input) {
		return files.get(input);
	}
}
