package com.evbemex.dataprovider;

import com.evbemex.utilities.LogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.XLSBUnsupportedException;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Most methods reopen xlsxFile from disk into workbook on every call, so they see changes written
 * by setValue and the highlight methods. workBook is opened once by generateWorkbookFactory and
 * read by getAllSheetName, getCellPositionNumber and getCellValue. Every call overwrites the
 * shared fields fis, workbook, sheet and cell.
 */
public class XlsxDataProvider {
	private String xlsxFile;
	private String sheetName;
	private File excelFile;
	private FileInputStream fis;
	private FileOutputStream fos;
	private DataFormatter df;
	private XSSFWorkbook workbook = null;
	private XSSFSheet sheet;
	private Row rowHeader;
	private Integer colNum;
	private Cell cell;
	private Boolean aux = false;
	private Workbook workBook = null;
	private Sheet sh;
	private LogBuilder logger;

	/**
	 * Normal case, the file is looked up in the "data" folder of the working directory
	 * 
	 * @param xlsxFile
	 * @throws EncryptedDocumentException
	 * @throws IOException
	 */
	public XlsxDataProvider(String xlsxFile) throws EncryptedDocumentException, IOException {
		// user.dir "/proj" and "a.xlsx" give "/proj/data/a.xlsx".
		this.xlsxFile = System.getProperty("user.dir") + "/data/" + xlsxFile;
		logger = new LogBuilder();
		// sheetName stays null here; set it with setSheetName before calling the sheet-based
		// methods.
		generateWorkbookFactory();

	}

	public XlsxDataProvider(String pathToFile, String fileName, String sheetName) throws EncryptedDocumentException, IOException {
		this.xlsxFile = pathToFile + "/" + fileName;
		this.sheetName = sheetName;
		logger = new LogBuilder();

		generateWorkbookFactory();
	}

	public XlsxDataProvider() throws EncryptedDocumentException, IOException {
		// No file yet: set it with setXlsxFile, then call generateWorkbookFactory.
		logger = new LogBuilder();

	}

	/**
	 * Define xlsxFile if not in constructor
	 * 
	 * @param xlsxFile
	 */
	public void setXlsxFile(String xlsxFile) {
		this.xlsxFile = xlsxFile;
	}

	/**
	 * Define sheetName if not in constructor
	 * 
	 * @param sheetName
	 */
	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public String getXlsxFile() {
		return xlsxFile;
	}

	/**
	 * Stores the file and sheetName references without opening the workbook
	 * 
	 * @param xlsxFile
	 * @param sheetName
	 */
	public XlsxDataProvider(String xlsxFile, String sheetName) {
		// workBook and logger stay null with this constructor. Call generateWorkbookFactory before
		// getAllSheetName, getCellPositionNumber or getCellValue.
		this.xlsxFile = xlsxFile;
		this.sheetName = sheetName;
	}

	/**
	 * Finds the row whose "Casos" column matches the given value and returns the
	 * contents of its cells in the order of the header
	 * <p>
	 * !WARNING - Deprecated. Is not Dynamic.
	 * 
	 * @param coluna
	 * @return Object[] with the contents of the row found
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	@Deprecated
	public Object[] getLineContent(String coluna) throws FileNotFoundException, IOException {
		File excelFile = new File(System.getProperty("user.dir") + "\\data\\" + xlsxFile);
		FileInputStream fis = new FileInputStream(excelFile);
		DataFormatter df = new DataFormatter();

		Integer col = null;
		XSSFSheet sheet = workbook.getSheetAt(0);
		Row rowHeader = sheet.getRow(0);
		// Array Responsable por receber o conteudo de Scenarios ordenado pela ordem de cada coluna
		Object[] lineContent = new String[sheet.getLastRowNum()];

		for (int i = 0; i < rowHeader.getLastCellNum(); i++) {
			Cell cell = rowHeader.getCell(i);
			if (cell.toString().equals("Casos")) {
				col = i;
			}
		}
		// Quando encontrar o caso na tabela passa os conteudos de cada celula da
		// linha em questao para o Array
		int i = 0;

		Iterator<Row> rowIterator = sheet.iterator();
		while (rowIterator.hasNext()) {
			Row row = rowIterator.next();
			if (coluna.equals(df.getDefaultFormat(row.getCell(col)))) {
				Iterator<Cell> cellIterator = row.cellIterator();
				while (cellIterator.hasNext()) {
					Cell cell = cellIterator.next();
					lineContent[i] = df.getDefaultFormat(row.getCell(i));
					i++;
				}
				break;
			}
		}
		fis.close();
		return lineContent;
	}

	/**
	 * Return a list whit all name of sheet
	 * 
	 * @return List<String> in order of XlsX Worksheet
	 * @throws IOException
	 */
	public List<String> getAllSheetName() throws IOException {
		// Names come from workBook, opened by generateWorkbookFactory, in tab order.
		List<String> sheetNames = new ArrayList<String>();

		for (int i = 0; i < workBook.getNumberOfSheets(); i++) {
			sheetNames.add(workBook.getSheetName(i));
		}

		return sheetNames;
	}

	/**
	 * Read the row name, and return the content of cell columnName in row given
	 * <p>
	 * <h3>!ATTENTION:</h3>Only strings, not cásted functions to numbers or dates
	 * 
	 * @param rowName    Value of the first cell of the row
	 * @param colName
	 * @return String value, empty "" if possition not exists
	 * @throws IOException
	 */
	public String getValue(String rowName, String colName) throws IOException {
		excelFile = new File(xlsxFile);
		fis = new FileInputStream(excelFile);
		workbook = new XSSFWorkbook(fis);
		df = new DataFormatter();
		sheet = workbook.getSheet(sheetName);
		// Pega o primeira(0) linha que é a Header e encontra a coluna onde esta o
		// parametro selecionado
		rowHeader = sheet.getRow(0);
		colNum = getColumnNumber(colName, rowHeader);

		// Procura a linha com o nome resquerido onde tem seu pedido
		Iterator<Row> rowIterator = sheet.iterator();
		Object cellN;
		while (rowIterator.hasNext()) {
			Row row = rowIterator.next();
			cellN = row.getCell(0);
			// Rows with no first cell are skipped; a column not in the header gives "".
			if (cellN != null && cellN.toString().trim().equals(rowName)) {
				fis.close();
				if (colNum == null || row.getCell(colNum) == null) {

					return "";
				} else {
					// toString() gives POI's raw text, so a number 5 comes back as "5.0".
					return row.getCell(colNum).toString();
				}
			}
		}
		workbook.close();
		fis.close();
		return "";
	}

	/**
	 * Read the row name, and return the content of cell columnName in row given
	 * <p>
	 * <h3>!ATTENTION:</h3>Only strings, not casted functions to numbers or dates
	 * 
	 * @param rowName
	 * @param colName
	 * @param headerNumber
	 * @return String value, empty "" if possition not exists
	 * @throws IOException
	 */
	public String getValue(String rowName, String colName, Integer headerNumber) throws IOException {
		excelFile = new File(xlsxFile);
		fis = new FileInputStream(excelFile);
		workbook = new XSSFWorkbook(fis);
		df = new DataFormatter();
		sheet = workbook.getSheet(sheetName);
		// Pega a linha informada que é a Header e encontra a coluna onde esta o
		// parametro selecionado
		rowHeader = sheet.getRow(headerNumber - 1);
		colNum = getColumnNumber(colName, rowHeader);

		// Procura a linha com o nome resquerido onde tem seu pedido
		Iterator<Row> rowIterator = sheet.iterator();
		Object cellN;
		int i = 0;
		while (rowIterator.hasNext()) {
			Row row = rowIterator.next();
			cellN = row.getCell(0);

			// Rows with no first cell are skipped.
			if (cellN != null && cellN.toString().trim().equals(rowName)) {
				fis.close();
				if (colNum == null || row.getCell(colNum) == null) {

					return "";

				} else {
					return row.getCell(colNum).toString();
				}
			}
			i++;
		}
		workbook.close();
		fis.close();
		return "";
	}

	public Integer[] getCellPositionNumber(String cellName) throws IOException {

		// Reads through workBook and closes it on the way out, so it must be opened again before
		// the next workBook-based call. Returns {row, column}, both 1-based: a match at row index
		// 2, column index 0 gives {3, 1}, or null if nothing matches. i counts only rows present
		// in the file, since the sheet iterator skips undefined rows.
		sh = workBook.getSheet(sheetName);

		Iterator<Row> rowIterator = sh.iterator();

		// "rowName" e "Columnname" Numero da posicao abaixo vai ser colocado a atribuição
		Integer[] position = new Integer[2];
		int i = 0;
		while (rowIterator.hasNext()) {

			Row row = rowIterator.next();

			for (int j = 0; j < row.getLastCellNum(); j++) {

				Object cellN = row.getCell(j);

				if (cellN != null && cellN.toString().trim().equals(cellName)) {
					workBook.close();
					fis.close();
					position[0] = i + 1;
					position[1] = j + 1;
					return position;
				}
			}
			i++;

		}

		workBook.close();
		fis.close();
		return null;
	}

	public String[] getCellPosition(String cellName) throws IOException {
		excelFile = new File(xlsxFile);
		fis = new FileInputStream(excelFile);
		workbook = new XSSFWorkbook(fis);
		df = new DataFormatter();
		sheet = workbook.getSheet(sheetName);
		Iterator<Row> rowIterator = sheet.iterator();

		// "rowName" e "Columnname" Numero da posicao abaixo vai ser colocado a atribuição
		String[] position = new String[2];
		// Column index j becomes its letters, e.g. j 2 gives "C" and j 26 gives "AA". The result is
		// {row number as text, letters}.
		int i = 0;
		while (rowIterator.hasNext()) {

			Row row = rowIterator.next();

			for (int j = 0; j < row.getLastCellNum(); j++) {

				Object cellN = row.getCell(j);

				if (cellN != null && cellN.toString().trim().equals(cellName)) {
					fis.close();
					position[0] = Integer.toString(i + 1);
					position[1] = CellReference.convertNumToColString(j);
					return position;
				}
			}
			i++;

		}

		workbook.close();
		fis.close();
		return null;
	}

	/**
	 * Searches the header row for colName and returns its column index
	 * 
	 * @param colName
	 * @param rowHeader
	 * @return column index, or null if not found
	 * @throws IOException
	 */
	private Integer getColumnNumber(String colName, Row rowHeader) throws IOException {
		for (int i = 0; i < rowHeader.getLastCellNum(); i++) {
			cell = rowHeader.getCell(i);
			if (cell != null) {
				if (colName.equals(cell.toString())) {
					System.out.println(colName + " " + i);

					return i;
				}
			}
		}

		return null;
	}

	/**
	 * Access the table and change the value of desired cell
	 * 
	 * @param rowName
	 * @param colName
	 * @param value
	 * @throws IOException
	 */
	public void setValue(String rowName, String colName, String value) throws IOException {
		excelFile = new File(xlsxFile);
		fis = new FileInputStream(excelFile);
		workbook = new XSSFWorkbook(fis);
		df = new DataFormatter();
		sheet = workbook.getSheet(sheetName);
		// Pega o primeira(0) linha que é a Header e encontra a coluna onde esta o
		// parametro selecionado
		rowHeader = sheet.getRow(0);
		// The loop and the write below use the workbook opened here, so the new cell ends up in the
		// workbook that is saved.
		colNum = getColumnNumber(colName, rowHeader);

		// Procura a linha com o nome requerido onde tem seu pedido
		Iterator<Row> rowIterator = sheet.iterator();
		Object cellN;
		while (rowIterator.hasNext()) {

			Row row = rowIterator.next();
			cellN = row.getCell(0);

			// Rows with no first cell are skipped.
			if (cellN != null && cellN.toString().trim().equals(rowName)) {
				Cell c = row.createCell(colNum);
				c.setCellValue(value);
				// Writing back to the same path works because XSSFWorkbook(fis) read the whole
				// file into memory. Only the first row whose first cell matches rowName is
				// changed, and if no row matches the file is not rewritten.
				FileOutputStream out = new FileOutputStream(new File(xlsxFile));
				workbook.write(out);
				out.close();
				fis.close();

				break;

			}
		}
		workbook.close();
		fis.close();
	}

	/**
	 * Find the next row without values (blank) in the table
	 * 
	 * @param rowNum    - Start row line to find the next blank space
	 * @param cellNum   - The column (1-based) to check
	 * @return int
	 * @throws IOException
	 */
	public Integer getNextRowWithoutValue(Integer rowNum, Integer cellNum) throws IOException {
		try {
			excelFile = new File(xlsxFile);
			fis = new FileInputStream(excelFile);
			workbook = new XSSFWorkbook(fis);
		} catch (Exception e) {
			// If the file cannot be opened, the workbook from generateWorkbookFactory is used. The
			// cast holds only when that workbook is an XSSFWorkbook, which WorkbookFactory gives
			// for .xlsx content.
			workbook = (XSSFWorkbook) this.workBook;
		}

		df = new DataFormatter();
		sheet = workbook.getSheet(sheetName);
		Iterator<Row> rowIterator = sheet.iterator();
		Integer position = 0;

		int i = 0;
		if (rowNum != null) {
			// rowNum rows are skipped first, and a rowNum larger than the number of rows makes
			// next() throw NoSuchElementException. A null rowNum starts at the first row.
			for (int j = 0; j < rowNum; j++) {
				rowIterator.next();
			}
			i = rowNum;
		}

		while (rowIterator.hasNext()) {
			Row row = rowIterator.next();
			Cell cellN = row.getCell(cellNum - 1);
			// position is the zero-based index among the rows read. With rowNum 2, filled cells in
			// the next two rows and a blank one after them, the result is 4. A cell holding an
			// empty string is not BLANK and counts as filled.
			position = i++;
			if (cellN == null) {
				return position;
			} else if ((cellN.getCellType() == CellType._NONE) || (cellN.getCellType() == CellType.BLANK)) {
				return position;
			}

		}

		workbook.close();
		fis.close();
		// If every row has a value, the index of the last row read is returned; if no row is read,
		// the result is 0.
		return position;

	}

	/**
	 * Find the next row with a value in the table
	 * 
	 * @param rowNum    - Start row line to find the next value
	 * @param cellNum   - The column (1-based) to check
	 * @return int
	 * @throws IOException
	 */
	public Integer getNextRowWithValue(Integer rowNum, Integer cellNum) throws IOException {
		excelFile = new File(xlsxFile);
		fis = new FileInputStream(excelFile);
		workbook = new XSSFWorkbook(fis);
		df = new DataFormatter();
		sheet = workbook.getSheet(sheetName);
		Iterator<Row> rowIterator = sheet.iterator();
		Integer position = 0;

		for (int j = 0; j < rowNum; j++) {
			rowIterator.next();
		}

		int i = rowNum;
		Object cellN;
		while (rowIterator.hasNext()) {

			Row row = rowIterator.next();

			cellN = row.getCell(cellNum - 1);
			if (cellN == null) {
				// No cell at or right of this column: there is nothing to search.
				if (cellNum > row.getLastCellNum()) {
					workbook.close();
					fis.close();
					return null;
				}
				// aux holds while the recursive call runs: it returns the first row whose cell is
				// empty instead of filled. The recursive call starts again at rowNum, one column to
				// the right; later calls on the instance start with aux false again.
				aux = true;
				position = getNextRowWithValue(rowNum, cellNum + 1);
				aux = false;
				return position;
			}

			if ((cellN.toString().chars().count() == 0) && (aux == true)) {
				fis.close();
				position = i + 1;
				return position;
			} else if ((cellN != null) && (aux == false) && (!cellN.toString().isEmpty())) {
				fis.close();
				// Returns a 1-based row number: rowNum 2 skips two rows, and a value in the next
				// row read returns 3.
				position = i + 1;
				return position;
			}
			i++;
		}

		workbook.close();
		fis.close();
		return null;

	}

	/**
	 * Find the next column without value in the given row, stopping after three
	 * consecutive blank cells
	 * 
	 * @param cellNum - The column (start) to find the first blank space in the row
	 * @param rowNum  - The row to find the first blank space in the row
	 * @throws IOException
	 * @return Integer
	 */
	public Integer getNextColumnWithoutValue(Integer rowNum, Integer cellNum) throws IOException {

		try {
			excelFile = new File(xlsxFile);
			fis = new FileInputStream(excelFile);
			workbook = new XSSFWorkbook(fis);
		} catch (Exception e) {
			workbook = (XSSFWorkbook) this.workBook;
		}
		df = new DataFormatter();
		sheet = workbook.getSheet(sheetName);
		Iterator<Row> rowIterator = sheet.iterator();
		Integer position = 0;
		Row row = null;
		Integer blanks = 0;

		// rowNum 1 takes the first row the iterator returns; row keeps the last one taken.
		for (int j = 0; j < rowNum; j++) {
			row = rowIterator.next();
		}

		// cellNum is a zero-based index here, unlike the 1-based column in the other methods. The
		// loop stops at the first missing cell or after three BLANK cells in a row. The result is
		// the offset of the first empty cell after the last filled one, plus 1. Example: cellNum
		// 2, with cell 2 filled and cells 3, 4 and 5 blank, ends with position 4 and blanks 3, and
		// returns 2.
		while (row.getCell(cellNum + position) != null && blanks < 3) {

			if (row.getCell(cellNum + position).getCellType() == CellType.BLANK) {
				blanks++;
			} else {
				blanks = 0;
			}

			position++;

		}

		workbook.close();
		fis.close();
		return position - blanks + 1;
	}

	/**
	 * Method to retrive one value in a pair of row and column
	 * 
	 * @param rowNum    - Number of rows to skip before reading
	 * @param columnNum - The column (1-based) to read
	 * @throws IOException
	 * @return the cell, or "" if it is missing or blank
	 */
	public Object getValue(Integer rowNum, Integer columnNum) throws IOException {
		excelFile = new File(xlsxFile);
		fis = new FileInputStream(excelFile);
		workbook = new XSSFWorkbook(fis);
		df = new DataFormatter();
		sheet = workbook.getSheet(sheetName);
		Iterator<Row> rowIterator = sheet.iterator();
		Cell cellN;

		// rowNum rows are skipped and the next one is read, so rowNum 0 reads the first row and
		// columnNum 1 is column A. The Cell itself is returned, not its text. A cell holding an
		// empty string that is not BLANK matches no branch, so the search goes on to the next row.
		for (int j = 0; j < rowNum; j++) {
			rowIterator.next();
		}

		while (rowIterator.hasNext()) {
			Row row = rowIterator.next();

			cellN = row.getCell(columnNum - 1);
			if (cellN == null) {
				workbook.close();
				fis.close();
				return "";
			} else if ((!cellN.toString().isEmpty())) {
				workbook.close();
				fis.close();
				return cellN;
			} else if (cellN.getCellType() == CellType.BLANK) {
				workbook.close();
				fis.close();
				return "";
			}
		}

		workbook.close();
		fis.close();
		return "";
	}

	/**
	 * Read the given xlsx file row by row and save it to a String
	 * 
	 * @return String - Lines of every row of given xlsx file
	 * @throws Exception
	 */
	public String readRowByRow() throws Exception {
		excelFile = new File(xlsxFile);
		fis = new FileInputStream(excelFile);
		String test = "";
		workbook = new XSSFWorkbook(fis);
		sheet = workbook.getSheet(sheetName);
		Iterator<Row> rowIt = sheet.iterator();

		while (rowIt.hasNext()) {
			Row row = rowIt.next();
			Iterator<Cell> cellIterator = row.cellIterator();
			while (cellIterator.hasNext()) {
				cell = cellIterator.next();
				// cellIterator skips missing cells, so values shift left: cells "x" and "y" give
				// "x - y - | \n".
				test += cell.toString() + " - ";
			}
			test += "| \n";
		}
		workbook.close();
		fis.close();
		return test;
	}

	/**
	 * Read the given xlsx file row by row and save it to a Arraylist and return it
	 * 
	 * @return ArrayList<ArrayList<String>> - arraylist with the lines
	 * @throws Exception
	 */
	public ArrayList<ArrayList<String>> readRowsOfWorkbook() throws Exception {

		excelFile = new File(xlsxFile);
		fis = new FileInputStream(excelFile);
		ArrayList<ArrayList<String>> listOfLines = new ArrayList<ArrayList<String>>();
		workbook = new XSSFWorkbook(fis);
		sheet = workbook.getSheet(sheetName);
		Iterator<Row> rowIt = sheet.iterator();

		while (rowIt.hasNext()) {

			Row row = rowIt.next();
			Iterator<Cell> cellIterator = row.cellIterator();
			ArrayList<String> test = new ArrayList<String>();

			while (cellIterator.hasNext()) {
				cell = cellIterator.next();

				// Values are trimmed and undefined cells are skipped, so a list can be shorter
				// than the header row.
				test.add(cell.toString().trim());
			}

			listOfLines.add(test);

		}

		workbook.close();
		fis.close();
		return listOfLines;
	}

	/**
	 * Read the given rows and finds them in the workbook
	 * 
	 * @return ArrayList<Integer> - 1-based positions of the rows found
	 * @throws Exception
	 */
	public ArrayList<Integer> findRowsInWorkbook(ArrayList<ArrayList<String>> rows) throws Exception {

		excelFile = new File(xlsxFile);
		fis = new FileInputStream(excelFile);

		ArrayList<Integer> positions = new ArrayList<Integer>();

		int pos = 0;

		workbook = new XSSFWorkbook(fis);
		sheet = workbook.getSheet(sheetName);
		Iterator<Row> rowIt = sheet.iterator();

		while (rowIt.hasNext()) {
			Row row = rowIt.next();
			Iterator<Cell> cellIterator = row.cellIterator();
			ArrayList<String> test = new ArrayList<String>();
			pos++;

			while (cellIterator.hasNext()) {

				cell = cellIterator.next();

				test.add(cell.toString().trim());

			}

			// pos is 1-based among rows read. A row must equal one of the given lists element by
			// element, and every matching row is added, duplicates included.
			if (rows.contains(test)) {

				positions.add(pos);
			}

		}

		workbook.close();
		fis.close();
		return positions;
	}

	public ArrayList<Integer> findOneMoreDifferenceInLine(ArrayList<Integer> differentPositions, ArrayList<ArrayList<String>> rows, ArrayList<ArrayList<String>> xlsxTrue) throws Exception {

		excelFile = new File(xlsxFile);
		fis = new FileInputStream(excelFile);

		ArrayList<Integer> positions = new ArrayList<Integer>();
		int pos = 0;

		workbook = new XSSFWorkbook(fis);
		sheet = workbook.getSheet(sheetName);
		Iterator<Row> rowIt = sheet.iterator();

		while (rowIt.hasNext()) {

			Row row = rowIt.next();
			Iterator<Cell> cellIterator = row.cellIterator();

			ArrayList<String> test = new ArrayList<String>();

			pos++;

			while (cellIterator.hasNext()) {

				cell = cellIterator.next();

				test.add(cell.toString().trim());

			}

			int matches = 0;
			int aux=0;
			if (differentPositions.contains(pos)) {

				for (int i = 0; i < rows.size(); i++) {
					for(int j=0; j<xlsxTrue.size(); j++){
						for (int k = 0; k < xlsxTrue.get(j).size(); k++) {
							if(!xlsxTrue.get(j).get(k).equals("")){
								if (xlsxTrue.get(j).get(k).equals(rows.get(i).get(k))) {
									aux++;
								}
							}
						}
	
						if ((aux < test.size()) && (aux > matches)) {
							System.out.println("Pos: " + pos + " qty dif: " + (test.size() - aux - 1));

							aux=0;
							break;
						}
					}
				}
			}

		}

		workbook.close();
		fis.close();
		return positions;
	}

	/**
	 * @param rowNumber
	 * @param columnNumber
	 * @throws IOException
	 */

	public void changeBackgroundCell(int rowNumber, int columnNumber) throws IOException {

		excelFile = new File(xlsxFile);
		fis = new FileInputStream(excelFile);
		workbook = new XSSFWorkbook(fis);

		// Both numbers are 1-based, so (2, 1) styles A2. A new style is added to the workbook on
		// every call.
		cell = workbook.getSheet(sheetName).getRow(rowNumber - 1).getCell(columnNumber - 1);
		CellStyle style = workbook.createCellStyle();
		style.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
		style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		style.setBorderBottom(BorderStyle.THIN);
		style.setBorderLeft(BorderStyle.THIN);
		style.setBorderTop(BorderStyle.THIN);
		style.setBorderRight(BorderStyle.THIN);

		XSSFFont font = workbook.createFont();
		font.setFontHeight(10);
		style.setFont(font);

		cell.setCellStyle(style);

		// Opening this stream truncates the file, so it comes only once the cell has been found
		// and new XSSFWorkbook(fis) has read the whole file into memory.
		fos = new FileOutputStream(excelFile);
		workbook.write(fos);
		fos.close();

		workbook.close();
		fis.close();
	}

	/**
	 * @param line
	 * @throws IOException
	 */

	public void highlightLine(Integer line) throws IOException {

		excelFile = new File(xlsxFile);
		fis = new FileInputStream(excelFile);
		workbook = new XSSFWorkbook(fis);
		XSSFRow sheetrow = workbook.getSheet(sheetName).getRow(line - 1);

		XSSFCellStyle style = workbook.createCellStyle();
		style.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
		style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		style.setBorderBottom(BorderStyle.THIN);
		style.setBorderLeft(BorderStyle.THIN);
		style.setBorderTop(BorderStyle.THIN);
		style.setBorderRight(BorderStyle.THIN);
		style.setWrapText(true);
		for (int i = 0; i < sheetrow.getLastCellNum(); i++) {

			// Only cells that exist and are not BLANK get the style, so empty columns in the row
			// stay uncoloured. line is 1-based.
			if (sheetrow.getCell(i) != null && sheetrow.getCell(i).getCellType() != CellType.BLANK) {
				sheetrow.getCell(i).setCellStyle(style);
			}
		}

		FileOutputStream outFile = new FileOutputStream(excelFile);
		workbook.write(outFile);
		outFile.close();

		workbook.close();
		fis.close();
	}

	/**
	 * @param row
	 * @param column
	 * @throws IOException
	 */

	public void highlighCell(Integer row, Integer column) throws IOException {
		excelFile = new File(xlsxFile);
		fis = new FileInputStream(excelFile);
		workbook = new XSSFWorkbook(fis);
		XSSFRow sheetrow = workbook.getSheet(sheetName).getRow(row - 1);

		XSSFCellStyle style = workbook.createCellStyle();
		style.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
		style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		style.setBorderBottom(BorderStyle.THIN);
		style.setBorderLeft(BorderStyle.THIN);
		style.setBorderTop(BorderStyle.THIN);
		style.setBorderRight(BorderStyle.THIN);
		style.setWrapText(true);

		// column is zero-based here while row is 1-based, so highlighCell(3, 0) styles A3. A
		// missing cell is left alone, but the file is still rewritten.
		if (sheetrow.getCell(column) != null) {
			sheetrow.getCell(column).setCellStyle(style);
		}

		FileOutputStream outFile = new FileOutputStream(excelFile);
		workbook.write(outFile);
		outFile.close();

		workbook.close();
		fis.close();
	}

	/**
	 * Searches cellValue starting at the given row and returns its zero-based
	 * position among the cells read
	 * 
	 * @return Integer - position, or null if not found
	 * @throws IOException
	 */

	public Integer getCellColumnNumber(String cellValue, Integer rowNum) throws IOException {
		excelFile = new File(xlsxFile);
		fis = new FileInputStream(excelFile);

		ArrayList<Integer> positions = new ArrayList<Integer>();

		int pos = 0;

		workbook = new XSSFWorkbook(fis);
		sheet = workbook.getSheet(sheetName);
		Iterator<Row> rowIt = sheet.iterator();

		for (int j = 0; j < rowNum - 1; j++) {
			rowIt.next();
		}

		while (rowIt.hasNext()) {

			Row row = rowIt.next();
			Iterator<Cell> cellIterator = row.cellIterator();

			ArrayList<String> test = new ArrayList<String>();

			while (cellIterator.hasNext()) {

				pos++;
				cell = cellIterator.next();

				// pos runs on across rows without reset. If the first row read has 4 cells and the
				// match is the second cell of the next row, 5 is returned. rowNum 1 starts at the
				// first row.
				if (cellValue.equals(cell.toString())) {
					return pos - 1;
				}

			}

			workbook.close();
			fis.close();

		}
		return null;
	}

	/**
	 * Method to retrive one value in a pair of row and column
	 * 
	 * @param rowPos - zero-based row to read
	 * @param colPos - zero-based column to read
	 * @throws IOException
	 * @return String - cell content, or "" if the row does not exist
	 */

	public String getCellValue(Integer rowPos, Integer colPos) throws EncryptedDocumentException, IOException {

		sh = workBook.getSheet(sheetName);

		// Both positions are zero-based and are read through workBook; a missing row or cell gives
		// "".
		Row row = sh.getRow(rowPos);
		Cell cell2 = null;
		if (row != null) {
			cell2 = row.getCell(colPos);
			return cell2 == null ? "" : cell2.toString();
		}

		return "";
	}

	/**
	 * Opens the xlsx file as a workbook
	 * 
	 * @<h3>!ATTENTION:</h3> .xlsb files are only logged as an error
	 * @throws EncryptedDocumentException
	 * @throws IOException
	 */
	public void generateWorkbookFactory() throws EncryptedDocumentException, IOException {
		// try to generate the workBook
		excelFile = new File(xlsxFile);
		fis = new FileInputStream(excelFile);

		// The streaming workbook (100 rows kept in memory) only stands until the factory call. For
		// an .xlsb file the error is logged and workBook stays this empty workbook, so getSheet on
		// it finds no sheet. Otherwise WorkbookFactory picks the format from the file content.
		workBook = new SXSSFWorkbook(100);

		try {
			workBook = WorkbookFactory.create(fis);

		} catch (XLSBUnsupportedException e) {
			logger.logWithoutScreenshot(".XLSB Binary Workbooks are not supported!", "ERROR");
			
		}
	}

}
