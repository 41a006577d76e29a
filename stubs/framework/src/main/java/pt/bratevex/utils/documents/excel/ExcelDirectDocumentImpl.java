/*
 * Stand-in for the DIF framework's ExcelDirectDocumentImpl: reads and changes an Excel workbook
 * (.xls or .xlsx) through Apache POI.
 */
package pt.bratevex.utils.documents.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * An Excel workbook read from a stream, whose cells can be read as text and written
 */
public class ExcelDirectDocumentImpl implements IExcelDirectDocument {

	private final Workbook workbook;

	private String name;

	/**
	 * Reads a workbook
	 *
	 * @param input the workbook's file contents
	 * @param isXLS true for the old binary format (.xls), false for .xlsx
	 * @throws IOException when the workbook cannot be read
	 */
	public ExcelDirectDocumentImpl(InputStream input, boolean isXLS) throws IOException {
		this.workbook = isXLS ? new HSSFWorkbook(input) : new XSSFWorkbook(input);
	}

	/**
	 * Reads a range of a sheet as text, the cells as Excel shows them. All rows get the same width:
	 * up to the last column that has a cell in the range (and at most lastColumn); missing cells
	 * are empty texts.
	 *
	 * @param sheetIndex the sheet, from 0
	 * @param firstRow the first row, from 0
	 * @param lastRow the last row, included (rows past the sheet's last one are not returned)
	 * @param firstColumn the first column, from 0
	 * @param lastColumn the last column, included
	 * @return one array per row
	 */
	public List<String[]> getData(int sheetIndex, int firstRow, int lastRow, int firstColumn, int lastColumn) {
		Sheet sheet = workbook.getSheetAt(sheetIndex);
		int endRow = Math.min(lastRow, sheet.getLastRowNum());
		int endColumn = firstColumn - 1;

		for (int r = firstRow; r <= endRow; r++) {
			Row row = sheet.getRow(r);

			if (row != null)
				endColumn = Math.max(endColumn, Math.min(lastColumn, row.getLastCellNum() - 1));
		}

		DataFormatter formatter = new DataFormatter();
		FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
		List<String[]> data = new ArrayList<String[]>();

		for (int r = firstRow; r <= endRow; r++) {
			Row row = sheet.getRow(r);
			String[] values = new String[endColumn - firstColumn + 1];
			Arrays.fill(values, "");

			for (int c = firstColumn; row != null && c <= endColumn; c++) {
				Cell cell = row.getCell(c);

				if (cell != null)
					values[c - firstColumn] = formatter.formatCellValue(cell, evaluator);
			}
			data.add(values);
		}

		return data;
	}

	/**
	 * Writes a text into a cell, making the row and cell when missing
	 *
	 * @param sheetIndex the sheet, from 0
	 * @param rowIndex the row, from 0
	 * @param columnIndex the column, from 0
	 * @param value the text
	 */
	public void addCellValue(int sheetIndex, int rowIndex, int columnIndex, String value) {
		Sheet sheet = workbook.getSheetAt(sheetIndex);
		Row row = sheet.getRow(rowIndex);

		if (row == null)
			row = sheet.createRow(rowIndex);

		Cell cell = row.getCell(columnIndex);

		if (cell == null)
			cell = row.createCell(columnIndex);

		cell.setCellValue(value);
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * @param name the document's name
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public ByteArrayOutputStream exportAsOutputStream() throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		workbook.write(output);

		return output;
	}
}
