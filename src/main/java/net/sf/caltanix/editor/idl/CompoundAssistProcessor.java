/*
 * Combines several quick-assist processors into one, asking them in the order they were added.
 * canAssist and canFix answer true as soon as any processor does. computeQuickAssistProposals
 * joins the proposals of all processors. For each processor that returns null, it also collects
 * that processor's error message, which getErrorMessage reports until the next computation.
 */
package net.sf.caltanix.editor.idl;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.source.Annotation;

public class CompoundAssistProcessor implements IQuickAssistProcessor {

	private ArrayList processors = new ArrayList();

	private String error;

	public CompoundAssistProcessor() {
		super();
	}

	/*
	 * @see org.eclipse.jface.text.quickassist.IQuickAssistProcessor#canAssist(org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext)
	 */
	public boolean canAssist(final IQuickAssistInvocationContext invocationContext) {
		// Stops at the first processor that can assist, so later processors are not asked.
		for (int i = 0; i < processors.size(); i++)
			if (((IQuickAssistProcessor) processors.get(i)).canAssist(invocationContext))
				return true;
		return false;
	}

	/*
	 * @see org.eclipse.jface.text.quickassist.IQuickAssistProcessor#canFix(org.eclipse.jface.text.source.Annotation)
	 */
	public boolean canFix(final Annotation annotation) {
		for (int i = 0; i < processors.size(); i++)
			if (((IQuickAssistProcessor) processors.get(i)).canFix(annotation))
				return true;
		return false;
	}

	/*
	 * @see org.eclipse.jface.text.quickassist.IQuickAssistProcessor#computeQuickAssistProposals(org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext)
	 */
	public ICompletionProposal[] computeQuickAssistProposals(final IQuickAssistInvocationContext invocationContext) {
		ArrayList proposals = new ArrayList();
		// Reset here so getErrorMessage reports only the failures of this computation.
		error = null;

		for (int i = 0; i < processors.size(); i++) {
			IQuickAssistProcessor processor = (IQuickAssistProcessor) processors.get(i);
			ICompletionProposal[] assistProposals = processor.computeQuickAssistProposals(invocationContext);

			if (assistProposals != null)
				proposals.addAll(Arrays.asList(assistProposals));
			else {
				String errorMessage = processor.getErrorMessage();
				if (errorMessage != null)
					error = (error == null ? "" : error + "\n") + errorMessage;
			}
		}

		// Gives an empty array, not null, when no processor returned proposals.
		return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	/*
	 * @see org.eclipse.jface.text.quickassist.IQuickAssistProcessor#getErrorMessage()
	 */
	public String getErrorMessage() {
		return error;
	}

	public void add(final IQuickAssistProcessor processor) {
		processors.add(processor);
	}

	public void remove(final IQuickAssistProcessor processor) {
		processors.remove(processor);
	}
}
