/*
 * Walks the outline's content provider from an IDLFile and prints each element's label, indented
 * one space per level. Along the way it checks that hasChildren agrees with getChildren and that
 * each child's parent is the element it was listed under.
 */
package net.sf.caltanix.outline;

import static org.junit.Assert.assertEquals;

import net.sf.caltanix.editor.idl.IDLFile;

import org.eclipse.jface.text.Document;
import org.junit.Test;

public class IDLOutlinePageTest {

	@Test
	public void showsTheModelNestedAndLabelled() {
		IDLFile file = new IDLFile(new Document("module Bank {\n  interface Account { attribute long balance; };\n  enum E { a };\n};"), null);
		IDLOutlinePage.ContentProvider content = new IDLOutlinePage.ContentProvider();
		IDLOutlinePage.ElementLabelProvider labels = new IDLOutlinePage.ElementLabelProvider();
		StringBuilder tree = new StringBuilder();
		for (Object element : content.getElements(file))
			print(element, "", content, labels, tree);
		// Attributes are listed under their interface, and enumerators under their enum.
		assertEquals("module Bank\n interface Account\n  attribute balance\n enum E\n  enumerator a\n", tree.toString());
	}

	private static void print(Object element, String indent, IDLOutlinePage.ContentProvider content, IDLOutlinePage.ElementLabelProvider labels, StringBuilder tree) {
		tree.append(indent).append(labels.getText(element)).append('\n');
		assertEquals(content.hasChildren(element), content.getChildren(element).length > 0);
		for (Object child : content.getChildren(element)) {
			assertEquals(element, content.getParent(child));
			print(child, indent + " ", content, labels, tree);
		}
	}
}
