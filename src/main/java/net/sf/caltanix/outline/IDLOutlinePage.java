package net.sf.caltanix.outline;

import java.util.Objects;

import net.sf.caltanix.editor.IDLEditor;
import net.sf.caltanix.editor.idl.IDLFile;
import net.sf.caltanix.idl.Element;

import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * The Outline view's page for the IDL editor: the tree of the editor's model.
 */
public class IDLOutlinePage extends ContentOutlinePage {

	/** the top-level definitions of an IDLFile, and the children of each element */
	static class ContentProvider implements ITreeContentProvider {
		public Object[] getElements(Object input) {
			return input instanceof IDLFile ? ((IDLFile) input).getSpecification().getChildren().toArray() : new Object[0];
		}

		public Object[] getChildren(Object parent) {
			return ((Element) parent).getChildren().toArray();
		}

		public Object getParent(Object element) {
			return ((Element) element).getParent();
		}

		public boolean hasChildren(Object element) {
			return !((Element) element).getChildren().isEmpty();
		}
	}

	/** an element's kind and name */
	static class ElementLabelProvider extends LabelProvider {
		public String getText(Object element) {
			return ((Element) element).getKind() + " " + ((Element) element).getName();
		}
	}

	/**
	 * Each parse makes new elements: an element of the new model stands for the one of the old
	 * model with the same kind and name under the same parent, so expansion and selection stay.
	 */
	private static final IElementComparer COMPARER = new IElementComparer() {
		public boolean equals(Object a, Object b) {
			if (!(a instanceof Element && b instanceof Element))
				return Objects.equals(a, b);
			Element x = (Element) a, y = (Element) b;
			return x.getKind().equals(y.getKind()) && x.getName().equals(y.getName())
					&& (x.getParent() == null ? y.getParent() == null : equals(x.getParent(), y.getParent()));
		}

		public int hashCode(Object element) {
			return element instanceof Element ? ((Element) element).getName().hashCode() : element.hashCode();
		}
	};

	private final IDLEditor editor;
	private boolean disposed;

	public IDLOutlinePage(IDLEditor editor) {
		this.editor = editor;
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		TreeViewer viewer = getTreeViewer();
		viewer.setComparer(COMPARER);
		viewer.setContentProvider(new ContentProvider());
		viewer.setLabelProvider(new ElementLabelProvider());
		viewer.setInput(editor.getIDLFile());
	}

	/** shows the current model, keeping the tree as expanded as it was */
	public void update() {
		TreeViewer viewer = getTreeViewer();
		if (viewer != null && !viewer.getControl().isDisposed()) {
			Object[] expanded = viewer.getExpandedElements();
			viewer.refresh();
			viewer.setExpandedElements(expanded);
		}
	}

	public void setInput(Object input) {
		if (getTreeViewer() != null)
			getTreeViewer().setInput(editor.getIDLFile());
	}

	public void select(Element element) {
		if (getTreeViewer() != null)
			getTreeViewer().setSelection(element == null ? StructuredSelection.EMPTY : new StructuredSelection(element), true);
	}

	public boolean isDisposed() {
		return disposed;
	}

	public void dispose() {
		disposed = true;
		editor.outlinePageClosed();
		super.dispose();
	}
}
