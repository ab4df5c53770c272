package net.sf.caltanix.compiler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.sun.tools.corba.ee.idl.toJavaPortable.Compile;

/**
 * Compiles IDL to Java with the IDL-to-Java compiler idlj, embedded in this plug-in.
 */
public class IdljCompiler implements Compiler {

	public void compile(List sources, CompileOptions options) {
		List<String> args = new ArrayList<String>();
		boolean server = options.generateSkeletons || options.generateTies;
		String tie = options.generateTies ? "TIE" : "";
		args.add(server ? (options.generateStubs ? "-fall" : "-fserver") + tie : "-fclient");
		for (Object include : options.getProcessedIncludes()) {
			args.add("-i");
			args.add(resolve((String) include, options));
		}
		args.add("-td");
		args.add(resolve(options.outputDirectory, options));
		for (Object source : sources) {
			List<String> call = new ArrayList<String>(args);
			call.add((String) source);
			Compile.main(call.toArray(new String[call.size()]));
		}
	}

	/** a relative path is taken from the working directory, the project's folder */
	private static String resolve(String path, CompileOptions options) {
		File file = new File(path);
		return (file.isAbsolute() ? file : new File(options.workingDirectory, path)).getPath();
	}
}
