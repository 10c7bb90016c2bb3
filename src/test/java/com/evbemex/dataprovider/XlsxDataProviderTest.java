package com.evbemex.dataprovider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/** The one-argument constructor opens the workbook from the "data" folder of the working directory. */
class XlsxDataProviderTest {

	static File write(String name, String[][] rows) throws Exception {
		File data = new File(System.getProperty("user.dir"), "data");
		data.mkdirs();
		File file = new File(data, name);
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			XSSFSheet sheet = workbook.createSheet("orders");
			for (int i = 0; i < rows.length; i++) {
				XSSFRow row = sheet.createRow(i);
				for (int j = 0; j < rows[i].length; j++) {
					if (!rows[i][j].isEmpty()) {
						row.createCell(j).setCellValue(rows[i][j]);
					}
				}
			}
			try (FileOutputStream out = new FileOutputStream(file)) {
				workbook.write(out);
			}
		}
		return file;
	}

	@Test
	void readsWritesSearchesAndHighlights() throws Exception {
		File file = write("orders.xlsx", new String[][] { { "Case", "Product", "Status" }, { "CT01", "Pen", "open" },
				{ "CT02", "Ink", "" } });

		XlsxDataProvider xlsx = new XlsxDataProvider("orders.xlsx");
		xlsx.setSheetName("orders");

		assertEquals(List.of("orders"), xlsx.getAllSheetName());
		assertEquals("Pen", xlsx.getValue("CT01", "Product"));
		assertEquals("", xlsx.getValue("CT02", "Status"));
		// An unknown row name answers an empty string
		assertEquals("", xlsx.getValue("CT99", "Product"));

		assertEquals(2, xlsx.getNextRowWithoutValue(0, 3));

		xlsx.setValue("CT02", "Status", "closed");
		assertEquals("closed", xlsx.getValue("CT02", "Status"));
		assertArrayEquals(new String[] { "3", "B" }, xlsx.getCellPosition("Ink"));

		xlsx.highlightLine(2);
		xlsx.highlighCell(3, 0);
		try (XSSFWorkbook saved = new XSSFWorkbook(new FileInputStream(file))) {
			XSSFSheet sheet = saved.getSheet("orders");
			short yellow = IndexedColors.YELLOW.getIndex();
			assertEquals(yellow, sheet.getRow(1).getCell(2).getCellStyle().getFillForegroundColor());
			assertEquals(yellow, sheet.getRow(2).getCell(0).getCellStyle().getFillForegroundColor());
			assertEquals(0, sheet.getRow(0).getCell(0).getCellStyle().getFillPattern().getCode());
		}
	}

	@Test
	void readsSheetsWithGapsAndWideRows() throws Exception {
		String[] wide = new String[28];
		Arrays.fill(wide, "");
		wide[0] = "CT02";
		wide[27] = "Far";
		File file = write("gaps.xlsx", new String[][] { { "Case", "Product", "Status" }, { "", "Note" },
				{ "CT01", "Pen", "open" }, wide });
		XlsxDataProvider xlsx = new XlsxDataProvider("gaps.xlsx");
		xlsx.setSheetName("orders");

		// A row without a first cell is passed over, and an unknown column answers ""
		assertEquals("Pen", xlsx.getValue("CT01", "Product"));
		assertEquals("", xlsx.getValue("CT01", "Price"));
		xlsx.setValue("CT01", "Status", "closed");
		assertEquals("closed", xlsx.getValue("CT01", "Status"));
		assertEquals("", xlsx.getCellValue(1, 0));
		assertArrayEquals(new String[] { "4", "AB" }, xlsx.getCellPosition("Far"));

		// A row with no cell at or right of the column has nothing to find; a later search starts afresh
		assertNull(xlsx.getNextRowWithValue(1, 5));
		assertEquals(1, xlsx.getNextRowWithValue(0, 2));
		xlsx.getNextRowWithValue(1, 1);
		assertEquals(1, xlsx.getNextRowWithValue(0, 2));

		// A cell that is not there leaves the file as it was
		assertThrows(NullPointerException.class, () -> xlsx.changeBackgroundCell(9, 1));
		assertEquals("Pen", xlsx.getValue("CT01", "Product"));

		// Made without a file, the provider opens the one it is given later
		XlsxDataProvider later = new XlsxDataProvider();
		later.setXlsxFile(file.getPath());
		later.setSheetName("orders");
		later.generateWorkbookFactory();
		assertEquals("Pen", later.getCellValue(2, 1));
	}
}
