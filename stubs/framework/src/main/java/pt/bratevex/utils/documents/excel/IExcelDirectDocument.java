/*
 * Stand-in for the DIF framework's IExcelDirectDocument: an Excel workbook that can be written out.
 */
package pt.bratevex.utils.documents.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An Excel workbook with a name, that can be written out
 */
public interface IExcelDirectDocument {

	/**
	 * @return the document's name
	 */
	public String getName();

	/**
	 * @return the workbook's file contents
	 * @throws IOException when the workbook cannot be written
	 */
	public ByteArrayOutputStream exportAsOutputStream() throws IOException;
}
