/*
 * Stand-in for the DIF framework's DocumentRepositoryEntry: a document (such as an uploaded file)
 * with its name, type and contents.
 */
package pt.bratevex.dif.utils.extensions.document;

/**
 * A document with its name, type and contents
 */
public class DocumentRepositoryEntry {

	private final String fileName;

	private final String mimeType;

	private final byte[] bytes;

	/**
	 * @param fileName the document's file name
	 * @param mimeType the document's type
	 * @param bytes the document's contents
	 */
	public DocumentRepositoryEntry(String fileName, String mimeType, byte[] bytes) {
		this.fileName = fileName;
		this.mimeType = mimeType;
		this.bytes = bytes;
	}

	/**
	 * @return the document's file name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @return the document's type
	 */
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * @return the document's contents
	 */
	public byte[] getBytes() {
		return bytes;
	}
}
