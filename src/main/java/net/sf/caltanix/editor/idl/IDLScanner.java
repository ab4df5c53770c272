/*
 * Colours IDL text with rules tried in order at each position: line comments and preprocessor
 * lines run to the end of the line, quoted strings and character literals follow, then whitespace,
 * then words. The word rule gives keywords and basic type names from IDLParser their own colours
 * and other identifiers plain text. Each colour is looked up in the ColorProvider by its key.
 */
package net.sf.caltanix.editor.idl;

import net.sf.caltanix.editor.ColorProvider;
import net.sf.caltanix.editor.Colors;
import net.sf.caltanix.idl.IDLParser;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Scans IDL code for keywords, basic types, literals, line comments and preprocessor lines.
 */
public class IDLScanner extends RuleBasedScanner {

	/** letters, digits and '_' make up IDL identifiers */
	public static boolean isIdentifierPart(char c) {
		// Content assist and double-click use the same test, so all three agree on where an
		// identifier starts and ends.
		return Character.isLetterOrDigit(c) || c == '_';
	}

	public IDLScanner(ColorProvider provider) {
		IToken keyword = token(provider, Colors.C_KEYWORD);
		IToken type = token(provider, Colors.C_TYPE);
		IToken string = token(provider, Colors.C_STRING);

		// other identifiers are plain text as a whole, so no keyword is found inside them
		WordRule words = new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				// A word cannot start with a digit, so numbers are not coloured by the word rule.
				return Character.isLetter(c) || c == '_';
			}

			public boolean isWordPart(char c) {
				return isIdentifierPart(c);
			}
		}, token(provider, Colors.C_TEXT));
		for (String word : IDLParser.KEYWORDS)
			words.addWord(word, keyword);
		for (String word : IDLParser.TYPES)
			words.addWord(word, type);

		// A matching rule consumes its whole token, and the comment and preprocessor rules come
		// first, so a keyword inside such a line keeps that line's colour; the '\\' escape keeps
		// \" from ending a string.
		setRules(new IRule[] { new EndOfLineRule("//", token(provider, Colors.C_COMMENT)),
				new EndOfLineRule("#", token(provider, Colors.C_PREPROCESSOR)),
				new SingleLineRule("\"", "\"", string, '\\'), new SingleLineRule("'", "'", string, '\\'),
				new WhitespaceRule(Character::isWhitespace), words });
	}

	private static IToken token(ColorProvider provider, String key) {
		// Only the foreground is set, so the background and style stay at their defaults.
		return new Token(new TextAttribute(provider.getColor(key)));
	}
}
