/*
 * Tests syntax colouring and double-click selection. The colour provider records each key it is
 * asked for and returns a colour whose red value is that key's one-based position in the list.
 * This lets each token's colour be traced back to its key.
 */
package net.sf.caltanix.editor.idl;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.List;

import net.sf.caltanix.editor.ColorProvider;
import net.sf.caltanix.editor.Colors;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.junit.Test;

public class IDLScannerTest {

	@Test
	public void coloursKeywordsTypesStringsCommentsAndPreprocessorLines() {
		List<String> keys = new ArrayList<String>();
		ColorProvider colors = new ColorProvider(null) {
			public Color getColor(String key) {
				keys.add(key);
				// A red value of n therefore identifies the n-th key requested.
				return new Color(keys.size(), 0, 0);
			}
		};
		IDLScanner scanner = new IDLScanner(colors);
		// Text that no rule matches gets this token, which uses the plain text colour.
		scanner.setDefaultReturnToken(new org.eclipse.jface.text.rules.Token(new TextAttribute(colors.getColor(Colors.C_TEXT))));
		String text = "#pragma prefix \"x\"\ninterface longName { string s = 'c'; }; // end";
		scanner.setRange(new Document(text), 0, text.length());
		StringBuilder seen = new StringBuilder();
		for (IToken token = scanner.nextToken(); !token.isEOF(); token = scanner.nextToken()) {
			// Whitespace tokens are skipped and not checked for a colour.
			if (token.isWhitespace())
				continue;
			String key = keys.get(((TextAttribute) token.getData()).getForeground().getRed() - 1);
			// Records each token's text followed by its colour key.
			seen.append(text, scanner.getTokenOffset(), scanner.getTokenOffset() + scanner.getTokenLength()).append('=').append(key).append(' ');
		}
		// The preprocessor line, including its newline, is one token. longName is plain text
		// although it starts with "long", and 'c' is coloured as a string.
		assertEquals("#pragma prefix \"x\"\n=idl_preproc interface=idl_keyword longName=idl_text {=idl_text string=idl_type s=idl_text "
				+ "==idl_text 'c'=idl_string ;=idl_text }=idl_text ;=idl_text // end=idl_comment ", seen.toString());
	}

	@Test
	public void doubleClickSelectsTheIdentifier() {
		ITextViewer viewer = mock(ITextViewer.class);
		when(viewer.getDocument()).thenReturn(new Document("long my_name2;"));
		// The caret is at offset 8, inside my_name2.
		when(viewer.getSelectedRange()).thenReturn(new Point(8, 0));
		new IDLDoubleClickStrategy().doubleClicked(viewer);
		// The selection starts at offset 5 and spans 8 characters: all of my_name2, underscore and
		// digit included.
		verify(viewer).setSelectedRange(5, 8);
	}
}
