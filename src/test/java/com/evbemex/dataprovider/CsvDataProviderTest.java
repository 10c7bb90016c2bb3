/*
 * Writes a semicolon-separated people.csv into the data folder of the working directory once,
 * before the tests run. The first test checks CsvDataProvider lookups by case id and by line
 * number, then cell updates that are each written to an output file named by the call. The second
 * builds an xlsx workbook with Apache POI and checks that its first sheet converts to CSV. The
 * files made here are left in data after the run.
 */
package com.evbemex.dataprovider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The provider reads from the "data" folder of the working directory. */
class CsvDataProviderTest {

	static File data = new File(System.getProperty("user.dir"), "data");

	@BeforeAll
	static void writeTable() throws Exception {
		data.mkdirs();
		Files.write(new File(data, "people.csv").toPath(), "CT;Name;Age\nCT01;Maria;30\nCT02;Joao;41\n".getBytes());
	}

	@Test
	void readsAndUpdatesCells() throws Exception {
		CsvDataProvider csv = new CsvDataProvider("people.csv");

		assertEquals("Joao", csv.getValue("CT02", "Name"));
		assertEquals("30", csv.getValue(1, "Age"));
		// Counts the data lines only, without the header.
		assertEquals(2, csv.getLines());
		assertArrayEquals(new String[] { "CT02", "Joao", "41 " }, (String[]) csv.getUniqueLineContent("CT02")[0]);

		String updated = new File(data, "people-updated.csv").getPath();
		csv.updateCsv(updated, "Ana", "CT01", "Name");
		csv.updateCsv(updated.replace("updated", "updated2"), "50", 2, 2);
		List<String> lines = Files.readAllLines(new File(updated).toPath());
		// Index 1 is the first data line, because the header is written back at index 0.
		assertEquals("CT01;Ana;30", lines.get(1));
		assertEquals("CT02;Joao;50", Files.readAllLines(new File(updated.replace("updated", "updated2")).toPath()).get(2));

		// A line past the end of the table answers null; an unknown ct cannot be updated
		assertNull(csv.getValue(9, "Name"));
		// Updating an unknown case id throws IndexOutOfBoundsException instead of writing a file.
		assertThrows(IndexOutOfBoundsException.class, () -> csv.updateCsv(updated, "x", "CT99", "Name"));
	}

	@Test
	void convertsAWorkbookSheetToCsv() throws Exception {
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			XSSFSheet sheet = workbook.createSheet("people");
			XSSFRow header = sheet.createRow(0);
			header.createCell(0).setCellValue("CT");
			header.createCell(1).setCellValue("Age");
			XSSFRow row = sheet.createRow(1);
			row.createCell(0).setCellValue("CT01");
			// A numeric cell holds a double, so 30 comes out as "30.0" in the converted CSV.
			row.createCell(1).setCellValue(30);
			try (FileOutputStream out = new FileOutputStream(new File(data, "people.xlsx"))) {
				workbook.write(out);
			}
		}
		File output = new File(data, "people-converted.csv");

		// Only the workbook's name is given, and the file written above sits in data, where the
		// converter finds it; sheet index 0 selects the people sheet.
		new CsvDataProvider("people.csv").ConvertXLSXToCSV(new File("people.xlsx"), 0, output.getPath());

		assertEquals(List.of("CT;Age", "CT01;30.0"), Files.readAllLines(output.toPath()));
	}
}
