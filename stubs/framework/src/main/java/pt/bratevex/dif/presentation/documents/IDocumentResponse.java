/*
 * Stand-in for the DIF framework's IDocumentResponse: a document a stage serves (name, MIME type
 * and content).
 */
package pt.bratevex.dif.presentation.documents;

import java.io.InputStream;

/**
 * A document served by a stage
 */
public interface IDocumentResponse {

	/**
	 * @return the document's file name
	 */
	String getName();

	/**
	 * @return the document's MIME type
	 */
	String getMimeType();

	/**
	 * @return the document's content
	 */
	InputStream getData();
}
