/*
 * Compiler extension contract: compile the listed source paths using the given options.
 */
package net.sf.caltanix.compiler;

import java.util.List;

public interface Compiler {

	public void compile(List sources,  
		 CompileOptions options);
}
