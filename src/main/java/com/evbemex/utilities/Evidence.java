package com.evbemex.utilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

/**
 * Reads the evidence files of a test folder one by one as Base64. The timestamp of the instance
 * names the evidence folder.
 */
public class Evidence {

	private Date date = new Date();
	private int contador = 0;
	private int length = 0;

	// Ex: 2020-05-31 14-30-05, callers replace the space with "_"
	public String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(date);
	}

	/**
	 * Base64 of the next plain file of dir, in name order. Past the last file it returns null and
	 * starts again at the first.
	 */
	public String getBase(File dir) {
		File[] files = dir.listFiles(File::isFile);
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		length = files.length;
		if (contador >= length) {
			contador = 0;
			return null;
		}
		try {
			return encodeFileToBase64Binary(files[contador++]);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public int getLength() {
		return length;
	}

	public void setContador(int contador) {
		this.contador = contador;
	}

	public String encodeFileToBase64Binary(File file) throws IOException {
		return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
	}
}
