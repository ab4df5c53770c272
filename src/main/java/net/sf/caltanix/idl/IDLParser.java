/*
 * Turns IDL text into a tree of Elements under one Specification. parse tokenizes the whole text
 * into a list of positioned tokens, then consumes it through the index p with peek, accept and
 * expect. definition handles one construct at a time and calls the type, name and expression
 * helpers, which may call back into definition for bodies. Only named declarations become
 * Elements; imports, typeid, typeprefix and parameters are checked but not stored. Every error
 * goes through fail, which records a Problem and throws, so at most one problem is recorded.
 */
package net.sf.caltanix.idl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A recursive descent parser for CORBA IDL. Comments and preprocessor lines are skipped. It stops
 * at the first syntax error, which it adds to the Specification's problems; what was parsed
 * before the error stays in the model.
 */
public class IDLParser {

	/** the basic type names */
	public static final String[] TYPES = { "any", "boolean", "char", "double", "fixed", "float", "long", "Object",
			"octet", "short", "string", "unsigned", "ValueBase", "void", "wchar", "wstring" };

	/** the other reserved words */
	public static final String[] KEYWORDS = { "abstract", "attribute", "case", "component", "const", "consumes",
			"context", "custom", "default", "emits", "enum", "eventtype", "exception", "factory", "FALSE", "finder",
			"getraises", "home", "import", "in", "inout", "interface", "local", "module", "multiple", "native",
			"oneway", "out", "primarykey", "private", "provides", "public", "publishes", "raises", "readonly",
			"sequence", "setraises", "struct", "supports", "switch", "TRUE", "truncatable", "typedef", "typeid",
			"typeprefix", "union", "uses", "valuetype" };

	/**
	 * RESERVED joins both lists, so neither a keyword nor a basic type name is accepted as an
	 * identifier.
	 */
	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(TYPES));
	static {
		RESERVED.addAll(Arrays.asList(KEYWORDS));
	}

	/**
	 * start and end are text offsets with end exclusive; line is 1-based and col is 0-based from
	 * the start of its line.
	 */
	private static class Token {
		final String image;
		final int start, end, line, col;

		Token(String image, int start, int line, int col) {
			this.image = image;
			this.start = start;
			this.end = start + image.length();
			this.line = line;
			this.col = col;
		}

		boolean isIdentifier() {
			// Any token beginning with a letter or '_' counts, reserved words included; numbers
			// and punctuation do not.
			return image.length() > 0 && (Character.isLetter(image.charAt(0)) || image.charAt(0) == '_');
		}
	}

	/**
	 * Thrown only by fail, to unwind the recursion back to parse.
	 */
	private static class SyntaxError extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	private final String text;
	private final List<Token> tokens = new ArrayList<Token>();
	private final Specification specification = new Specification();
	/**
	 * An empty token placed at the end of the text; peek returns it past the last token, and its
	 * image matches no expected string.
	 */
	private Token eof;
	/**
	 * Index of the next unconsumed token.
	 */
	private int p;

	public IDLParser(String text) {
		this.text = text;
	}

	public Specification parse() {
		tokenize();
		try {
			// Top-level definitions are read until the tokens run out or the first error.
			while (p < tokens.size())
				definition(specification);
		} catch (SyntaxError e) {
			// the problem is recorded; the model keeps what was parsed before it
		}
		return specification;
	}

	private void tokenize() {
		// lineStart is the offset of the current line's first character, used to compute columns.
		int i = 0, line = 1, lineStart = 0, n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			int start = i;
			if (c == '\n') {
				line++;
				lineStart = ++i;
			} else if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '#' || text.startsWith("//", i)) {
				// '#' lines and '//' comments are skipped up to, not including, the newline, so
				// the newline branch still counts the line.
				while (i < n && text.charAt(i) != '\n')
					i++;
			} else if (text.startsWith("/*", i)) {
				// An unclosed block comment runs to the end of the text; newlines inside it still
				// advance line and lineStart.
				int end = text.indexOf("*/", i + 2);
				end = end < 0 ? n : end + 2;
				for (; i < end; i++)
					if (text.charAt(i) == '\n') {
						line++;
						lineStart = i + 1;
					}
			} else {
				// Names and numbers become one token of letters, digits, '_' and '.', so 1.5e3 or
				// .5 is a single token; a '.' starts a token only before a digit.
				if (Character.isLetterOrDigit(c) || c == '_' || c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1))) {
					while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_' || text.charAt(i) == '.'))
						i++;
				} else if (c == '"' || c == '\'') {
					// A quoted literal runs to its matching quote, a newline or the end of the
					// text; a backslash skips the next character, so "a\"b" is one token.
					for (i++; i < n && text.charAt(i) != c && text.charAt(i) != '\n'; i++)
						if (text.charAt(i) == '\\')
							i++;
					// Steps past the closing character but never beyond the end of the text.
					i = Math.min(i + 1, n);
				} else {
					// '::' is one token, and every other character stands alone, so '<<' gives two
					// tokens.
					i += text.startsWith("::", i) ? 2 : 1;
				}
				tokens.add(new Token(text.substring(start, i), start, line, start - lineStart));
			}
		}
		eof = new Token("", n, line, n - lineStart);
	}

	private Token peek() {
		return p < tokens.size() ? tokens.get(p) : eof;
	}

	private boolean at(String image) {
		return peek().image.equals(image);
	}

	private boolean accept(String image) {
		if (!at(image))
			return false;
		p++;
		return true;
	}

	private void expect(String image) {
		// The message form "'x' expected" is the one IDLCorrectionProcessor matches to offer
		// inserting x.
		if (!accept(image))
			fail("'" + image + "' expected");
	}

	/**
	 * Records the problem and stops the parse. A missing token is reported on the token it should
	 * follow; any other problem on the token found.
	 */
	private void fail(String message) {
		// For a missing ';' after "interface A {}", the problem lands on the '}'; with nothing
		// consumed yet, it lands on the current token.
		Token t = message.startsWith("'") && p > 0 ? tokens.get(p - 1) : peek();
		specification.getProblems().add(new Specification.Problem(message, t.start, t.end - t.start, t.line));
		throw new SyntaxError();
	}

	private String identifier() {
		Token t = peek();
		// The token is not consumed on failure, so the problem is reported on it.
		if (!t.isIdentifier() || RESERVED.contains(t.image))
			fail("identifier expected");
		p++;
		return t.image;
	}

	private Element open(Element parent, String kind, String name, Token first) {
		Element e = new Element(kind, name, first.start, first.line, first.col);
		// until its end is parsed, an element reaches to the end of the text
		e.setEnd(text.length());
		parent.add(e);
		return e;
	}

	private void close(Element e) {
		// The end is the end of the last consumed token, so close must be called right after the
		// token that ends the element.
		e.setEnd(tokens.get(p - 1).end);
	}

	private void end(Element e) {
		expect(";");
		close(e);
	}

	private void body(Element e) {
		expect("{");
		while (!accept("}")) {
			// At the end of the text the missing '}' is reported, rather than the failure of a
			// further definition.
			if (p >= tokens.size())
				fail("'}' expected");
			definition(e);
		}
	}

	private void definition(Element parent) {
		Token first = peek();
		if (accept("abstract") || accept("local") || accept("custom") || accept("public") || accept("private"))
			first = tokens.get(p - 1);
		// The word is read before accept consumes it, so it becomes the element's kind, e.g.
		// "interface", "const" or "typedef".
		String keyword = peek().image;
		if (accept("module")) {
			Element e = open(parent, keyword, identifier(), first);
			body(e);
			end(e);
		} else if (accept("interface") || accept("exception")) {
			Element e = open(parent, keyword, identifier(), first);
			// A forward declaration such as "interface A;" has no body.
			if (!at(";")) {
				if (accept(":"))
					scopedNames();
				body(e);
			}
			end(e);
		} else if (accept("valuetype") || accept("eventtype")) {
			Element e = open(parent, keyword, identifier(), first);
			// Only '{', ':' or 'supports' starts a value body; otherwise a type after the name
			// makes a boxed value, as in "valuetype V long;".
			if (at("{") || at(":") || at("supports")) {
				if (accept(":")) {
					accept("truncatable");
					scopedNames();
				}
				if (accept("supports"))
					scopedNames();
				body(e);
			} else if (!at(";")) {
				typeSpec(e);
			}
			end(e);
		} else if (at("struct") || at("union") || at("enum")) {
			// constructedType leaves the ';' unconsumed, since inside a typedef or member the same
			// types are followed by declarators.
			end(constructedType(parent, first));
		} else if (accept("typedef")) {
			// The typedef's names become Elements of kind "typedef"; a struct, union or enum
			// defined inline becomes an Element as well.
			typeSpec(parent);
			declarators(parent, keyword, first);
		} else if (accept("const")) {
			typeSpec(parent);
			Element e = open(parent, keyword, identifier(), first);
			expect("=");
			constExpr(false);
			end(e);
		} else if (accept("native")) {
			end(open(parent, keyword, identifier(), first));
		} else if (accept("typeid") || accept("typeprefix")) {
			scopedName();
			literal();
			expect(";");
		} else if (accept("import")) {
			// An import names either a quoted file or a scoped name.
			if (peek().image.startsWith("\""))
				literal();
			else
				scopedName();
			expect(";");
		} else if (at("readonly") || at("attribute")) {
			accept("readonly");
			expect("attribute");
			typeSpec(parent);
			// Several attributes may share one declaration, and each one's range ends at the
			// shared ';'.
			List<Element> attributes = new ArrayList<Element>();
			do {
				attributes.add(open(parent, "attribute", identifier(), first));
			} while (accept(","));
			while (accept("raises") || accept("getraises") || accept("setraises"))
				exceptionList();
			end(attributes);
		} else if (accept("factory")) {
			Element e = open(parent, "factory", identifier(), first);
			parameters();
			end(e);
		} else {
			// Any other definition is an operation or a member: a type and a name, after which a
			// '(' decides which one.
			accept("oneway");
			typeSpec(parent);
			String name = identifier();
			if (at("(")) {
				Element e = open(parent, "operation", name, first);
				parameters();
				if (accept("context")) {
					expect("(");
					do {
						literal();
					} while (accept(","));
					expect(")");
				}
				end(e);
			} else {
				// Steps back over the name so that declarators reads it again as its first name.
				p--;
				declarators(parent, "member", first);
			}
		}
	}

	/** a struct, union or enum, without the ';' that ends its definition */
	private Element constructedType(Element parent, Token first) {
		// The caller has already checked that this token is struct, union or enum.
		String keyword = tokens.get(p++).image;
		Element e = open(parent, keyword, identifier(), first);
		if (keyword.equals("enum")) {
			expect("{");
			do {
				Token t = peek();
				// An enumerator's range is just its own name token.
				close(open(e, "enumerator", identifier(), t));
			} while (accept(","));
			expect("}");
		} else if (keyword.equals("struct") && !at(";")) {
			// A struct or union followed directly by ';' is a forward declaration without a body.
			body(e);
		} else if (keyword.equals("union") && !at(";")) {
			expect("switch");
			expect("(");
			typeSpec(e);
			expect(")");
			expect("{");
			do {
				Token first2 = peek();
				// Each union branch needs at least one 'case' or 'default' label; only 'case'
				// takes an expression.
				if (!at("case") && !at("default"))
					fail("'case' expected");
				while (accept("case") || accept("default")) {
					if (tokens.get(p - 1).image.equals("case"))
						constExpr(false);
					expect(":");
				}
				typeSpec(e);
				declarators(e, "member", first2);
			} while (!accept("}"));
		}
		close(e);
		return e;
	}

	private void declarators(Element parent, String kind, Token first) {
		List<Element> elements = new ArrayList<Element>();
		do {
			elements.add(open(parent, kind, identifier(), first));
			// Each '[' opens an array dimension whose size expression is skipped.
			while (accept("[")) {
				constExpr(false);
				expect("]");
			}
		} while (accept(","));
		// All declarators of one list end at the same ';'.
		end(elements);
	}

	private void end(List<Element> elements) {
		expect(";");
		for (Element e : elements)
			close(e);
	}

	private void parameters() {
		expect("(");
		if (accept(")"))
			return;
		do {
			if (!accept("in") && !accept("out") && !accept("inout"))
				fail("'in' expected");
			// A null parent stops parameter types from creating Elements, so an inline struct
			// there fails with "type expected".
			typeSpec(null);
			identifier();
		} while (accept(","));
		expect(")");
		if (accept("raises"))
			exceptionList();
	}

	private void exceptionList() {
		expect("(");
		scopedNames();
		expect(")");
	}

	private void typeSpec(Element parent) {
		if (parent != null && (at("struct") || at("union") || at("enum"))) {
			constructedType(parent, peek());
		} else if (accept("sequence")) {
			expect("<");
			typeSpec(parent);
			if (accept(","))
				constExpr(true);
			expect(">");
		} else if (accept("string") || accept("wstring")) {
			if (accept("<")) {
				constExpr(true);
				expect(">");
			}
		} else if (accept("fixed")) {
			if (accept("<")) {
				constExpr(true);
				expect(",");
				constExpr(true);
				expect(">");
			}
		} else if (accept("unsigned")) {
			// 'unsigned' must be followed by 'short', 'long' or 'long long'.
			if (!accept("short")) {
				expect("long");
				accept("long");
			}
		} else if (accept("long")) {
			// 'long' may be followed by 'double' or by a second 'long'.
			if (!accept("double"))
				accept("long");
		} else if (Arrays.asList(TYPES).contains(peek().image)) {
			// Each remaining basic type is a single token.
			p++;
		} else if (at("::") || peek().isIdentifier() && !RESERVED.contains(peek().image)) {
			// A user-defined type is a scoped name, which may start with '::'.
			scopedName();
		} else {
			fail("type expected");
		}
	}

	private void scopedName() {
		accept("::");
		identifier();
		while (accept("::"))
			identifier();
	}

	private void scopedNames() {
		do {
			scopedName();
		} while (accept(","));
	}

	private void literal() {
		if (!peek().image.startsWith("\""))
			fail("string expected");
		p++;
	}

	/** skips a constant expression; inside '<' '>' a '>' ends it */
	private void constExpr(boolean inAngles) {
		// depth counts open parentheses, so a ',' or ')' inside them does not end the expression.
		int depth = 0, start = p;
		for (;; p++) {
			String s = peek().image;
			if (s.equals("(")) {
				depth++;
			} else if (depth > 0 && s.equals(")")) {
				depth--;
			} else if (depth == 0 && (s.equals(";") || s.equals(",") || s.equals("]") || s.equals(")")
					|| s.equals(":") || s.equals("{") || s.equals("}") || inAngles && s.equals(">")) || p >= tokens.size()) {
				// The stop token is left unconsumed; in "[N * 2]" the tokens N, * and 2 are
				// skipped and ']' stops the loop.
				break;
			}
		}
		// An empty expression, as in "const long X = ;", fails on the stop token.
		if (p == start)
			fail("expression expected");
	}
}
