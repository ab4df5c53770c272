/*
 * Colours whole partitions with one fixed text attribute. Any change marks its entire partition as
 * damaged, and the repair covers that region with a single style range.
 */
package net.sf.caltanix.editor;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.swt.custom.StyleRange;

/**
 * Damages and repairs a whole partition with one text attribute.
 */
public class NonRuleBasedDamagerRepairer implements IPresentationDamager, IPresentationRepairer {

	private final TextAttribute attribute;

	public NonRuleBasedDamagerRepairer(TextAttribute attribute) {
		this.attribute = attribute;
	}

	/**
	 * No document state is kept, since both damage and repair work only from the regions passed
	 * in.
	 */
	public void setDocument(IDocument document) {
	}

	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent event, boolean documentPartitioningChanged) {
		// Returning the partition itself makes each edit redraw the whole partition, so a
		// multi-line region is recoloured as one unit.
		return partition;
	}

	public void createPresentation(TextPresentation presentation, ITypedRegion region) {
		presentation.addStyleRange(new StyleRange(region.getOffset(), region.getLength(), attribute.getForeground(), attribute.getBackground(), attribute.getStyle()));
	}
}
