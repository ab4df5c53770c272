/*
 * Selects the identifier under a double-click by moving the start back and the end forward over
 * characters that IDLScanner.isIdentifierPart accepts.
 */
package net.sf.caltanix.editor.idl;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * A double-click selects the IDL identifier under it.
 */
public class IDLDoubleClickStrategy implements ITextDoubleClickStrategy {

	public void doubleClicked(ITextViewer viewer) {
		IDocument document = viewer.getDocument();
		int start = viewer.getSelectedRange().x, end = start;
		try {
			while (start > 0 && IDLScanner.isIdentifierPart(document.getChar(start - 1)))
				start--;
			while (end < document.getLength() && IDLScanner.isIdentifierPart(document.getChar(end)))
				end++;
		} catch (BadLocationException e) {
			return;
		}
		// When no identifier character touches the click position, the selection is left
		// unchanged.
		if (end > start)
			viewer.setSelectedRange(start, end - start);
	}
}
