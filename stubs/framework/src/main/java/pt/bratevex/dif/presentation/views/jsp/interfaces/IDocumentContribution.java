/*
 * Stand-in for the DIF framework's IDocumentContribution: something a component adds to the page
 * it is rendered in (such as a script).
 */
package pt.bratevex.dif.presentation.views.jsp.interfaces;

/**
 * A contribution to the rendered page
 */
public interface IDocumentContribution {
}
