/*
 * Checks that the module template, given "\n" as its line separator, writes an empty module with
 * the given name.
 */
package net.sf.caltanix.template;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IdlModuleTemplateTest {

	@Test
	public void writesAModuleNamedAfterTheFile() {
		IdlModule module = new IdlModule();
		module.moduleName = "Bank";
		assertEquals("module Bank {\n\t\n};\n", IdlModuleTemplate.create("\n").generate(module));
	}
}
