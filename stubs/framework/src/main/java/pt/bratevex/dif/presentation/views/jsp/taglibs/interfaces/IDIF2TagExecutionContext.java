/*
 * Stand-in for the DIF framework's IDIF2TagExecutionContext: the tag (and page) a component is
 * rendered in.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces;

/**
 * The execution context of a rendering tag
 */
public interface IDIF2TagExecutionContext {
}
