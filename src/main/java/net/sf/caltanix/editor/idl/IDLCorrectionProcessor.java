/*
 * Offers quick fixes for syntax problems of the form "'X' expected". The document is parsed again
 * on each call. Each such problem whose range holds the invocation offset yields a proposal that
 * inserts X at the end of that range. canAssist runs the same computation, so it costs a parse as
 * well.
 */
package net.sf.caltanix.editor.idl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.caltanix.idl.IDLParser;
import net.sf.caltanix.idl.Specification;

import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.source.Annotation;

/**
 * Proposes to insert the token that a syntax problem at the invocation offset says is missing.
 */
public class IDLCorrectionProcessor implements IQuickAssistProcessor {

	/**
	 * Group 1 is the missing token; IDLParser records at most one problem per parse, since it
	 * stops at the first error.
	 */
	private static final Pattern MISSING = Pattern.compile("'(.+)' expected");

	public boolean canAssist(IQuickAssistInvocationContext invocationContext) {
		return computeQuickAssistProposals(invocationContext).length > 0;
	}

	public boolean canFix(Annotation annotation) {
		// An annotation without text is never fixable.
		return annotation.getText() != null && MISSING.matcher(annotation.getText()).matches();
	}

	public ICompletionProposal[] computeQuickAssistProposals(IQuickAssistInvocationContext invocationContext) {
		String text = invocationContext.getSourceViewer().getDocument().get();
		int offset = invocationContext.getOffset();
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		for (Specification.Problem problem : new IDLParser(text).parse().getProblems()) {
			Matcher m = MISSING.matcher(problem.message);
			int end = problem.offset + problem.length;
			// The offset may be anywhere in the reported token or just after it; the parser
			// reports a missing token on the token it should follow, so end is where the token
			// belongs, e.g. a missing ';' after '}' is inserted right after the '}'.
			if (m.matches() && offset >= problem.offset && offset <= end) {
				String token = m.group(1);
				// A replacement length of zero inserts without removing text, and the caret goes
				// after the inserted token.
				proposals.add(new CompletionProposal(token, end, 0, token.length(), null, "Insert '" + token + "'", null, null));
			}
		}
		return proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	public String getErrorMessage() {
		return null;
	}
}
