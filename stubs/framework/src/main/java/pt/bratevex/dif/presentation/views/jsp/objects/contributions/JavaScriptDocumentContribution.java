/*
 * Stand-in for the DIF framework's JavaScriptDocumentContribution: JavaScript snippets, under an
 * ID, that a component adds to the page.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.contributions;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;

/**
 * JavaScript contributed to the page
 */
public class JavaScriptDocumentContribution implements IDocumentContribution {

	private final String id;
	private final List<String> snippets = new ArrayList<String>();

	/**
	 * @param id the contribution's ID; a page takes one contribution per ID
	 */
	public JavaScriptDocumentContribution(String id) {
		this.id = id;
	}

	/**
	 * @param snippet JavaScript to add
	 */
	public void addJavaScriptSnippet(String snippet) {
		snippets.add(snippet);
	}
}
