/*
 * Runs the idlj compiler extension the way the plug-in finds it. plugin.xml is loaded into a
 * standalone extension registry, which is made the default before the activator is created. One
 * test checks the registered ids and the label provider's columns. The other compiles a small
 * two-file IDL source with different generation switches and compares the Java files written under
 * gen/Bank. Each compile uses a fresh temporary folder, so no run sees another run's output.
 */
package net.sf.caltanix.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import net.sf.caltanix.ECPActivator;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.variables.VariablesPlugin;
import org.junit.BeforeClass;
import org.junit.Test;

/** The compiler that plugin.xml registers, found and run as the plug-in does, in a registry without OSGi. */
public class CompilerTest {

	private static ECPActivator activator;

	@BeforeClass
	public static void registerPluginXml() throws Exception {
		// The registry's master token; addContribution gets the same object.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		registry.addContribution(new FileInputStream("plugin.xml"), ContributorFactorySimple.createContributor(ECPActivator.PLUGIN_ID),
				false, "plugin.xml", null, token);
		// Set before the activator is created, so lookups through RegistryFactory.getRegistry()
		// return this registry.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		activator = new ECPActivator();
		new VariablesPlugin();
	}

	@Test
	public void findsTheRegisteredCompilerAndItsColumns() {
		Map compilers = activator.getCompilerPlugins();
		// Exactly one compiler is registered, under the idlj id.
		assertEquals("[net.sf.caltanix.compiler.idlj]", compilers.keySet().toString());
		IDLCompilerLabelProvider labels = new IDLCompilerLabelProvider();
		assertEquals("idlj Java IDL CORBA 3.0", labels.getColumnText("net.sf.caltanix.compiler.idlj", 0) + " " + labels.getColumnText("net.sf.caltanix.compiler.idlj", 1)
				+ " " + labels.getColumnText("net.sf.caltanix.compiler.idlj", 2) + " " + labels.getColumnText("net.sf.caltanix.compiler.idlj", 3));
		// An id with no registered compiler shows the id itself in column 0 and an empty string in
		// column 1.
		assertEquals("gone|", labels.getColumnText("gone", 0) + "|" + labels.getColumnText("gone", 1));
	}

	/**
	 * Writes inc/base.idl and a Bank.idl that includes it into a fresh folder, compiles Bank.idl
	 * with the given switches, and returns the sorted names in gen/Bank, or an empty set if that
	 * folder was never made.
	 */
	private static TreeSet<String> compile(boolean stubs, boolean skeletons, boolean ties) throws Exception {
		File project = Files.createTempDirectory("idlj").toFile();
		new File(project, "inc").mkdir();
		Files.writeString(new File(project, "inc/base.idl").toPath(), "module Base { typedef long Amount; };\n");
		File source = new File(project, "Bank.idl");
		Files.writeString(source.toPath(), "#include \"base.idl\"\nmodule Bank { interface Account { void deposit(in Base::Amount a); }; };\n");
		CompileOptions options = new CompileOptions();
		options.generateStubs = stubs;
		options.generateSkeletons = skeletons;
		options.generateTies = ties;
		options.outputDirectory = "gen";
		options.workingDirectory = project.getPath();
		// base.idl exists only in inc, so Bank.idl compiles only if this include path reaches the
		// compiler.
		options.getIncludes().add("inc");
		IConfigurationElement config = (IConfigurationElement) activator.getCompilerPlugins().get("net.sf.caltanix.compiler.idlj");
		((Compiler) config.createExecutableExtension("compilerClass")).compile(Arrays.asList(source.getPath()), options);
		// idlj writes the classes for module Bank into a Bank folder under the output directory.
		String[] generated = new File(project, "gen/Bank").list();
		return new TreeSet<String>(Arrays.asList(generated == null ? new String[0] : generated));
	}

	@Test
	public void compilesStubsSkeletonsAndTies() throws Exception {
		// Stubs alone give the client side: the interface, its helper, holder and operations
		// classes, and the stub.
		assertEquals("[Account.java, AccountHelper.java, AccountHolder.java, AccountOperations.java, _AccountStub.java]", compile(true, false, false).toString());
		TreeSet<String> server = compile(false, true, false);
		// Skeletons alone give AccountPOA and no stub.
		assertTrue(server.toString(), server.contains("AccountPOA.java") && !server.contains("_AccountStub.java"));
		TreeSet<String> all = compile(true, false, true);
		// Ties together with stubs add AccountPOATie next to the stub.
		assertTrue(all.toString(), all.contains("AccountPOATie.java") && all.contains("_AccountStub.java"));
	}
}
