package com.evbemex.dataprovider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/** The one-argument constructor opens the workbook from the "data" folder of the working directory. */
class XlsxDataProviderTest {

	@Test
	void readsWritesSearchesAndHighlights() throws Exception {
		File data = new File(System.getProperty("user.dir"), "data");
		data.mkdirs();
		File file = new File(data, "orders.xlsx");
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			XSSFSheet sheet = workbook.createSheet("orders");
			String[][] rows = { { "Case", "Product", "Status" }, { "CT01", "Pen", "open" }, { "CT02", "Ink", "" } };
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
}
