/*
 * Keeps the parsed model of one document in step with its text. The constructor registers the
 * object as a document listener and parses once. Each documentChanged parses the full text again,
 * replaces the Specification, rewrites the file's problem markers and then tells every listener
 * the old and new models. Because the first parse runs in the constructor, listeners added later
 * hear only of later changes.
 */
package net.sf.caltanix.editor.idl;

import java.util.ArrayList;
import java.util.List;

import net.sf.caltanix.ECPActivator;
import net.sf.caltanix.idl.Element;
import net.sf.caltanix.idl.IDLParser;
import net.sf.caltanix.idl.ModelChangedListener;
import net.sf.caltanix.idl.Specification;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;

/**
 * The model of one editor input: its document is parsed when this is created and after each
 * change, and the syntax errors become the file's problem markers.
 */
public class IDLFile implements IDocumentListener {

	private final IDocument document;
	private final IFile file;
	private final List<ModelChangedListener> listeners = new ArrayList<ModelChangedListener>();
	private Specification specification;

	/**
	 * @param file the workspace file that gets the problem markers, or null
	 */
	public IDLFile(IDocument document, IFile file) {
		this.document = document;
		this.file = file;
		document.addDocumentListener(this);
		// The listener is added before the first parse, so that every edit after construction
		// triggers a new parse.
		parse();
	}

	public IDocument getDocument() {
		return document;
	}

	public Specification getSpecification() {
		return specification;
	}

	public void addModelChangedListener(ModelChangedListener listener) {
		listeners.add(listener);
	}

	/** @return the innermost element whose range holds the offset, or null */
	public Element getIDLElementAt(int offset) {
		return elementAt(specification.getChildren(), offset);
	}

	private static Element elementAt(List<Element> elements, int offset) {
		for (Element e : elements) {
			// The end is inclusive, so an offset just after an element's closing ';' still lies
			// inside that element.
			if (offset >= e.getOffset() && offset <= e.getOffset() + e.getLength()) {
				// Children are searched first, so the innermost match wins, e.g. an operation
				// rather than its interface; among overlapping siblings the first one found is
				// taken.
				Element inner = elementAt(e.getChildren(), offset);
				return inner != null ? inner : e;
			}
		}
		return null;
	}

	public void documentAboutToBeChanged(DocumentEvent event) {
	}

	public void documentChanged(DocumentEvent event) {
		parse();
	}

	private void parse() {
		Specification oldModel = specification;
		// The whole text is parsed again on every change, with no incremental update.
		specification = new IDLParser(document.get()).parse();
		updateMarkers();
		for (ModelChangedListener listener : listeners)
			listener.modelChanged(oldModel, specification);
	}

	private void updateMarkers() {
		// Without a file, or once the file no longer exists, markers are left untouched.
		if (file == null || !file.exists())
			return;
		try {
			// All problem markers on the file itself are deleted first, so the markers of
			// corrected errors disappear; false keeps markers of problem subtypes.
			file.deleteMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
			for (Specification.Problem problem : specification.getProblems()) {
				IMarker marker = file.createMarker(IMarker.PROBLEM);
				// Every problem becomes an error marker whose character range runs from offset to
				// offset plus length.
				marker.setAttributes(new String[] { IMarker.MESSAGE, IMarker.SEVERITY, IMarker.LINE_NUMBER, IMarker.CHAR_START, IMarker.CHAR_END },
						new Object[] { problem.message, IMarker.SEVERITY_ERROR, problem.line, problem.offset, problem.offset + problem.length });
			}
		} catch (CoreException e) {
			ECPActivator.getDefault().log(e);
		}
	}
}
