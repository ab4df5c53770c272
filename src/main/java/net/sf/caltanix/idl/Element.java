package net.sf.caltanix.idl;

import java.util.ArrayList;
import java.util.List;

/**
 * One named IDL declaration of a file's model, with the range of its text.
 */
public class Element {

	private final String kind;
	private final String name;
	private final int offset;
	private final int line;
	private final int pos;
	private int length;
	private Element parent;
	private final List<Element> children = new ArrayList<Element>();

	/**
	 * @param kind   the IDL keyword of the declaration, e.g. "interface", or "member", "enumerator"
	 * @param offset document offset of its first character
	 * @param line   1-based line of that character
	 * @param pos    0-based column of that character
	 */
	public Element(String kind, String name, int offset, int line, int pos) {
		this.kind = kind;
		this.name = name;
		this.offset = offset;
		this.line = line;
		this.pos = pos;
	}

	public void add(Element child) {
		child.parent = this;
		children.add(child);
	}

	public String getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	public Element getParent() {
		return parent;
	}

	public List<Element> getChildren() {
		return children;
	}

	public int getOffset() {
		return offset;
	}

	public int getLine() {
		return line;
	}

	public int getPos() {
		return pos;
	}

	/** characters from the start to the end of the declaration, the closing ';' included */
	public int getLength() {
		return length;
	}

	void setEnd(int end) {
		length = end - offset;
	}
}
