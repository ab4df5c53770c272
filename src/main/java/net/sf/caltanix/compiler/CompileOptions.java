package net.sf.caltanix.compiler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import net.sf.caltanix.ECPActivator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * Container class to hold compilation options.
 */

public class CompileOptions {
	
	/**
	 * These defaults apply when no property is stored: stubs on, skeletons and ties off.
	 */
	public boolean generateStubs = true, generateSkeletons = false, generateTies = false;
	public boolean compile;
	public boolean customOptions;
	public String outputDirectory;
	public String workingDirectory;
	private List includes = new ArrayList();
	private List compilers = new ArrayList();
	
	/**
	 * Returns list of this project's include paths.  Each element is a String.
	 * 
	 * @return include paths for this project
	 */ 
	public List getIncludes() {
		// This returns the live list, so changes made by callers alter these options.
		return includes;
	}

	private HashMap otherOptions = new HashMap();
	
	public HashMap getOtherOptions() {
		return otherOptions;
	}
	
	/** 
	 * Load options from the given resource.
	 * 
	 * @param resource IResource to load options from.
	 * @return new CompileOptions object
	 */
	public static CompileOptions load(IResource resource) {
		// Options are kept in the properties file of the resource's project.
		Properties p = loadProperties(resource);
		CompileOptions options = new CompileOptions();
		// Keys have the form "<project-relative path>." + option name, e.g.
		// "idl/a.idl.GENERATE_STUBS".
		String prefix = getPrefix(resource);
		String customP = p.getProperty(prefix + CUSTOM_OPTIONS);
		if(customP != null) {
			// Any value other than "true" (in any case) reads as false.
			options.customOptions = Boolean.valueOf(customP).booleanValue();
		}
		String generateStubs = p.getProperty(prefix + GENERATE_STUBS);
		if (generateStubs != null) {
			options.generateStubs = Boolean.valueOf(generateStubs).booleanValue();
		}
		String generateSkeletons = p.getProperty(prefix + GENERATE_SKELETONS);
		if (generateSkeletons != null) {
			options.generateSkeletons = Boolean.valueOf(generateSkeletons).booleanValue();
		}
		String generateTies = p.getProperty(prefix + GENERATE_TIES);
		if (generateTies != null) {
			options.generateTies = Boolean.valueOf(generateTies).booleanValue();
		}
		String compile = p.getProperty(prefix + COMPILE);
		if (compile != null) {
			options.compile = Boolean.valueOf(compile).booleanValue();
		}
		String s = p.getProperty(prefix + INCLUDE_PATHS);
		if (s  != null && s.length() > 0){
			// Include paths are separated by ';', e.g. "a;b" becomes ["a", "b"].
			String values[] = s.split(";");
			for (int i = 0; i < values.length; i++) {
				options.includes.add(values[i]);
			}
		}
		s  = p.getProperty(prefix + INVOKE_COMPILERS);
		if (s  != null && s.length() > 0){
			// Compiler ids are split on ','.
			String values[] = s.split(",");
			for (int i = 0; i < values.length; i++) {
				options.compilers.add(values[i]);
			}
		}
		// This stays null when no output directory is stored.
		options.outputDirectory = p.getProperty(prefix + OUTPUT_DIRECTORY);
		return options;
	}
	
	private static String getPrefix(IResource resource){
		return resource.getProjectRelativePath().toString() + ".";
	}
	
	/**
	 * A missing or unreadable file yields empty Properties, so every option takes its default.
	 */
	private static Properties loadProperties(IResource resource) {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(getPropertiesFile(resource))) {
			p.load(in);
		} catch (FileNotFoundException x) {
			// Not an error...just not set up yet.
		} catch (IOException x) {
			// Unreadable file: fall back to defaults.
		}
		return p;
	}
		
	private static File getPropertiesFile(IResource resource) {
		// A single .ecpproperties file in the project root holds the options for every resource,
		// each under its own prefix.
		return resource.getProject().getFile(".ecpproperties").getLocation().toFile();
	}

	/**
	 * Write failures are logged and then rethrown unchecked.
	 */
	private void saveProperties(Properties p, IResource resource) {
		try (FileOutputStream out = new FileOutputStream(getPropertiesFile(resource))) {
			p.store(out, "ECP Compilation Preferences");
		} catch (FileNotFoundException x) {
			ECPActivator.getDefault().log(x);
			throw new RuntimeException("Unable to store ECP preferences", x);
		} catch (IOException x) {
			ECPActivator.getDefault().log(x);
			throw new RuntimeException("Unable to store ECP preferences", x);
		}
	}
	
	/**
	 * @param id  	id of the compiler being checked
	 * @return		true if compiler should be invoked.
	 */
	public boolean compilerEnabled(String id){
		return compilers.contains(id);
	}
	
	/**
	 * Elements are joined with ';', e.g. ["a", "b"] becomes "a;b", and an empty list becomes "".
	 */
	private String join(List l){
		if (l.size() == 0) return "";
		
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		for (int i = 0; i < l.size(); i++) {
			if(first) first = false;
			else sb.append(";");
			sb.append(l.get(i));
		}
		return sb.toString();
	}
	
	/**
	 * Returns list of compilers that should be invoked when initiating Generate Stubs, etc.
	 * Each element is a String representing the compiler.
	 * 
	 * @return compilers
	 */
	public List getCompilers(){
		// The live list is returned. IDLCompilerViewer adds and removes ids on it directly.
		return compilers;
	}
	
	/**
	 * Write the given options to the given resource.
	 * 
	 * @param resource		resource to store preferences in.
	 * @throws CoreException declared for callers; storage failures are thrown as RuntimeException.
	 */
	public void save(IResource resource) throws CoreException{
		// The existing file is loaded first so the entries of other resources survive the rewrite.
		Properties p = loadProperties(resource);
		String prefix = getPrefix(resource);
		p.setProperty(prefix + GENERATE_STUBS, Boolean.toString(generateStubs));
		p.setProperty(prefix + GENERATE_SKELETONS, Boolean.toString(generateSkeletons));
		p.setProperty(prefix + GENERATE_TIES, Boolean.toString(generateTies));
		p.setProperty(prefix + COMPILE, Boolean.toString(compile));
		p.setProperty(prefix + CUSTOM_OPTIONS, Boolean.toString(customOptions));
		// Properties rejects null values, so outputDirectory must be set before saving.
		p.setProperty(prefix + OUTPUT_DIRECTORY, outputDirectory);
		p.setProperty(prefix + INCLUDE_PATHS, join(includes));
		// Compiler ids are joined with ',', as load splits them.
		p.setProperty(prefix + INVOKE_COMPILERS, String.join(",", compilers));
		saveProperties(p, resource);
	}
	
	public static final String CUSTOM_OPTIONS = "CUSTOM_OPTIONS";
	public static final String COMPILE = "COMPILE";
	public static final String GENERATE_STUBS = "GENERATE_STUBS";
	public static final String GENERATE_SKELETONS = "GENERATE_SKELETONS";
	public static final String GENERATE_TIES = "GENERATE_TIES";
	public static final String INVOKE_COMPILERS = "INVOKE_COMPILERS";
	public static final String INCLUDE_PATHS = "INCLUDE_PATHS";
	public static final String OUTPUT_DIRECTORY = "OUTPUT_DIRECTORY";

	/*
	 * Returns processed include list, with any variables expanded properly.
	 */
		
	public List getProcessedIncludes() {
		IStringVariableManager variableManager = VariablesPlugin.getDefault().getStringVariableManager();
		List processed = new ArrayList();
		for (int i = 0; i < includes.size(); i++){
			try {
				// With reporting enabled, an undefined variable throws CoreException. The raw
				// include is then kept.
				String include = variableManager.performStringSubstitution((String) includes.get(i), true);
			    processed.add(include);
			} catch (CoreException e) {
				ECPActivator.getDefault().log(e);
				processed.add(includes.get(i));
			}
		}
		return processed;
	}
}
