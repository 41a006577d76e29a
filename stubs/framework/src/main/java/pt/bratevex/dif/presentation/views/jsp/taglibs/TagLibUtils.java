/*
 * Stand-in for the DIF framework's TagLibUtils: builds the HTML of links for the tags.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs;

/**
 * HTML helpers of the tags
 */
public class TagLibUtils {

	/**
	 * Escapes text for HTML content and attribute values
	 */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Builds a link; null arguments are left out
	 *
	 * @param href     the link's address
	 * @param target   the window the link opens in
	 * @param text     the link's text
	 * @param title    the link's tooltip
	 * @param cssClass the link's CSS class
	 * @param id       the link's element ID
	 * @return the HTML of the link
	 */
	public static String getLink(String href, String target, String text, String title, String cssClass, String id) {
		StringBuilder link = new StringBuilder("<a");

		if (id != null)
			link.append(" id=\"").append(escape(id)).append("\"");
		if (href != null)
			link.append(" href=\"").append(escape(href)).append("\"");
		if (target != null)
			link.append(" target=\"").append(escape(target)).append("\"");
		if (title != null)
			link.append(" title=\"").append(escape(title)).append("\"");
		if (cssClass != null)
			link.append(" class=\"").append(escape(cssClass)).append("\"");
		return link.append(">").append(text == null ? "" : escape(text)).append("</a>").toString();
	}
}
