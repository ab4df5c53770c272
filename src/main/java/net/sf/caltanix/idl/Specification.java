package net.sf.caltanix.idl;

import java.util.ArrayList;
import java.util.List;

/**
 * The model of a whole IDL file: its top-level definitions are the children, and the syntax
 * errors the parser found.
 */
public class Specification extends Element {

	/** A syntax error: its message and the range of text it is reported on. */
	public static class Problem {
		public final String message;
		public final int offset, length, line;

		Problem(String message, int offset, int length, int line) {
			this.message = message;
			this.offset = offset;
			this.length = length;
			this.line = line;
		}
	}

	private final List<Problem> problems = new ArrayList<Problem>();

	public Specification() {
		super("specification", "", 0, 1, 0);
	}

	public List<Problem> getProblems() {
		return problems;
	}
}
