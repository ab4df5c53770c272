/*
 * Tests the IDL parser through IDLFile. It checks the element tree with its kinds, names,
 * positions and lengths, and lookup of the innermost element at an offset. It also checks syntax
 * errors with their message, offset, length and line, recovery that keeps what was parsed around
 * an error, and reparsing with listener notice when the document changes. BANK also serves the
 * assist tests as a small error-free source.
 */
package net.sf.caltanix.editor.idl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.sf.caltanix.idl.Element;
import net.sf.caltanix.idl.Specification;

import org.eclipse.jface.text.Document;
import org.junit.Test;

public class IDLFileTest {

	/**
	 * The include line and the comment come first, so the elements do not start at offset 0.
	 */
	static final String BANK = "#include <orb.idl>\n"
			+ "/* accounts */\n"
			+ "module Bank {\n"
			+ "  interface Account {\n"
			+ "    void deposit(in long amount);\n"
			+ "  };\n"
			+ "};\n";

	@Test
	public void parsesTheModelAndFindsTheElementAtAnOffset() {
		IDLFile file = new IDLFile(new Document(BANK), null);
		Specification spec = file.getSpecification();
		assertTrue(spec.getProblems().isEmpty());
		Element module = spec.getChildren().get(0);
		Element account = module.getChildren().get(0);
		Element deposit = account.getChildren().get(0);
		assertEquals("module Bank", module.getKind() + " " + module.getName());
		assertEquals("interface Account", account.getKind() + " " + account.getName());
		assertEquals("operation deposit", deposit.getKind() + " " + deposit.getName());
		assertEquals(5, deposit.getLine());
		assertEquals(4, deposit.getPos());
		// The length runs from "void" up to and including the closing ';'.
		assertEquals("void deposit(in long amount);".length(), deposit.getLength());
		// An offset in the parameter list resolves to deposit, the innermost element there.
		assertSame(deposit, file.getIDLElementAt(BANK.indexOf("amount")));
		// indexOf("  };") + 3 is the ';' that closes Account, and it still belongs to Account.
		assertSame(account, file.getIDLElementAt(BANK.indexOf("  };") + 3));
		// Offset 0 is on the include line, which lies outside every element.
		assertNull(file.getIDLElementAt(0));
	}

	@Test
	public void reportsASyntaxErrorKeepingWhatWasParsedAndReparsesOnChange() {
		String text = "module M {\n  struct S { long a; };\n  interface I { void f() };\n};\n";
		Document document = new Document(text);
		IDLFile file = new IDLFile(document, null);
		Specification.Problem problem = file.getSpecification().getProblems().get(0);
		assertEquals("';' expected", problem.message);
		assertEquals(text.indexOf(") }"), problem.offset);
		assertEquals(1, problem.length);
		assertEquals(3, problem.line);
		Element module = file.getSpecification().getChildren().get(0);
		assertEquals("S", module.getChildren().get(0).getName());
		assertEquals("I", module.getChildren().get(1).getName());

		List<Specification> models = new ArrayList<Specification>();
		// The listener records each old model followed by its new model.
		file.addModelChangedListener((oldModel, newModel) -> {
			models.add(oldModel);
			models.add(newModel);
		});
		Specification before = file.getSpecification();
		// Setting new text reparses it and notifies listeners with the previous model as old and
		// the current one as new.
		document.set(text.replace(") }", "); }"));
		assertSame(before, models.get(0));
		assertSame(file.getSpecification(), models.get(1));
		assertTrue(file.getSpecification().getProblems().isEmpty());
	}

	@Test
	public void parsesTheWholeGrammar() {
		String text = "module A { module B {\n"
				+ "  typedef sequence<sequence<long>, 10> Matrix, Grid[2][3];\n"
				+ "  const unsigned long long MAX = (1 << 4) * 2;\n"
				+ "  enum Color { red, green };\n"
				+ "  union U switch (Color) { case red: case green: string<8> s; default: long l; };\n"
				+ "  typedef struct P { fixed<5, 2> f; } Q;\n"
				+ "  exception Failed { wstring why; };\n"
				+ "  native Handle;\n"
				+ "  abstract interface Base; local interface L {};\n"
				+ "  interface D : Base, ::A::B::L {\n"
				+ "    readonly attribute long double x, y;\n"
				+ "    oneway void ping(in any a, out Object o, inout ValueBase v);\n"
				+ "    Matrix get(in Color c) raises (Failed) context (\"user\", \"host\");\n"
				+ "  };\n"
				+ "  valuetype Box sequence<octet>;\n"
				+ "  valuetype V : truncatable Box supports D { public short n; factory make(in char c); };\n"
				+ "}; };\n";
		// The text uses nested modules, sequences, arrays, constant expressions, enums, unions,
		// fixed, exceptions, natives, forward and local interfaces, inheritance, attributes,
		// oneway operations, raises and context clauses, and boxed and ordinary valuetypes.
		Specification spec = new IDLFile(new Document(text), null).getSpecification();
		assertTrue(spec.getProblems().isEmpty());
		StringBuilder names = new StringBuilder();
		for (Element e : spec.getChildren().get(0).getChildren().get(0).getChildren())
			names.append(e.getKind()).append(' ').append(e.getName()).append(' ').append(e.getChildren().size()).append(',');
		// A typedef with two declarators gives two elements, and "typedef struct P ... Q" gives
		// struct P and typedef Q. D has four children: attributes x and y and operations ping and
		// get. V has state member n and factory make.
		assertEquals("typedef Matrix 0,typedef Grid 0,const MAX 0,enum Color 2,union U 2,struct P 1,typedef Q 0,"
				+ "exception Failed 1,native Handle 0,interface Base 0,interface L 0,interface D 4,valuetype Box 0,valuetype V 2,", names.toString());
	}

	@Test
	public void reportsWhatIsMissingWhereItIsFound() {
		// Each offset is where that problem is reported. 10 is the '{' standing where a name
		// belongs; 17 is the last ';' when the text ends before '}'; 15 is the ';' in place of an
		// expression; 20 is the '(' before a parameter that lacks its direction; 8 is the number
		// in place of a type.
		assertProblem("interface { };", "identifier expected", 10);
		assertProblem("struct S { long a; ", "'}' expected", 17);
		assertProblem("const long X = ;", "expression expected", 15);
		assertProblem("interface I { void f(long a); };", "'in' expected", 20);
		assertProblem("typedef 5 T;", "type expected", 8);
	}

	/**
	 * Parses the text and checks only the first problem's message and offset.
	 */
	private static void assertProblem(String text, String message, int offset) {
		Specification.Problem problem = new IDLFile(new Document(text), null).getSpecification().getProblems().get(0);
		assertEquals(message, problem.message);
		assertEquals(offset, problem.offset);
	}
}
