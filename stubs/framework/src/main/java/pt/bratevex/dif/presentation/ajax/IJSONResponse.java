/*
 * Stand-in for the DIF framework's IJSONResponse: what a stage's AJAX event answers with, sent to
 * the browser as JSON.
 */
package pt.bratevex.dif.presentation.ajax;

/**
 * A JSON answer to an AJAX event
 */
public interface IJSONResponse {
}
