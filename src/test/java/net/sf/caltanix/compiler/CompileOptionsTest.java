/*
 * Checks that compile options for a project and for one file in it are saved to and loaded from
 * the same properties file, and that a file with nothing saved starts from the defaults. Mocked
 * resources point that properties file at a temporary folder on disk, so save and load use a real
 * file. The project's entries are saved first and the file's second, and then both are read back
 * to show that neither overwrote the other.
 */
package net.sf.caltanix.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

public class CompileOptionsTest {

	/** a project in the given folder, and the resource at the project-relative path in it */
	static IResource resource(IProject project, String path, File folder) {
		// Both resources share one mocked project, so the project and the file resolve
		// ".ecpproperties" to the same path in the folder.
		IFile properties = mock(IFile.class);
		when(properties.getLocation()).thenReturn(new Path(new File(folder, ".ecpproperties").getPath()));
		when(project.getFile(".ecpproperties")).thenReturn(properties);
		// An empty path stands for the project itself; any other path gets its own mocked file.
		IResource resource = path.isEmpty() ? project : mock(IFile.class);
		when(resource.getProject()).thenReturn(project);
		when(resource.getProjectRelativePath()).thenReturn(new Path(path));
		return resource;
	}

	@Test
	public void savesAndLoadsProjectAndFileEntriesInOneFile() throws Exception {
		File folder = Files.createTempDirectory("ecp").toFile();
		IProject project = mock(IProject.class);
		IResource projectResource = resource(project, "", folder);
		IResource file = resource(project, "idl/a.idl", folder);

		// Nothing has been saved yet, so loading gives the defaults: stubs on, every other switch
		// off, no output folder and empty lists.
		CompileOptions defaults = CompileOptions.load(file);
		assertTrue(defaults.generateStubs);
		assertFalse(defaults.generateSkeletons || defaults.generateTies || defaults.customOptions);
		assertNull(defaults.outputDirectory);
		assertTrue(defaults.getIncludes().isEmpty() && defaults.getCompilers().isEmpty());

		CompileOptions options = CompileOptions.load(projectResource);
		options.generateTies = true;
		options.compile = true;
		options.outputDirectory = "gen";
		options.getIncludes().addAll(Arrays.asList("inc", "${workspace_loc}/x"));
		options.getCompilers().addAll(Arrays.asList("idlj", "other"));
		options.save(projectResource);
		// Loaded after the project's save and before the file's own save.
		CompileOptions fileOptions = CompileOptions.load(file);
		fileOptions.customOptions = true;
		fileOptions.generateStubs = false;
		// An empty output directory must come back as "", not as null.
		fileOptions.outputDirectory = "";
		fileOptions.save(file);

		CompileOptions project2 = CompileOptions.load(projectResource);
		assertTrue(project2.generateTies && project2.generateStubs && project2.compile && !project2.customOptions);
		assertEquals("gen", project2.outputDirectory);
		assertEquals(Arrays.asList("inc", "${workspace_loc}/x"), project2.getIncludes());
		assertEquals(Arrays.asList("idlj", "other"), project2.getCompilers());
		assertTrue(project2.compilerEnabled("other"));
		CompileOptions file2 = CompileOptions.load(file);
		assertTrue(file2.customOptions);
		// With custom options on, the file keeps its own values: stubs off and idlj not enabled,
		// although the project lists idlj.
		assertFalse(file2.generateStubs || file2.compilerEnabled("idlj"));
		assertEquals("", file2.outputDirectory);
	}
}
