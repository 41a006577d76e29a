/*
 * Stand-in for the DIF framework's DocumentResponseGenericImpl: a document response built from a
 * name, a MIME type and a stream.
 */
package pt.bratevex.dif.presentation.documents;

import java.io.InputStream;

/**
 * A document with its content given as a stream
 */
public class DocumentResponseGenericImpl implements IDocumentResponse {

	private final String name;
	private final String mimeType;
	private InputStream data;

	/**
	 * @param name     the document's file name
	 * @param mimeType the document's MIME type
	 */
	public DocumentResponseGenericImpl(String name, String mimeType) {
		this.name = name;
		this.mimeType = mimeType;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}

	@Override
	public InputStream getData() {
		return data;
	}

	/**
	 * @param data the document's content
	 */
	public void setData(InputStream data) {
		this.data = data;
	}
}
