/*
 * Returns localized messages by key from the "resources/locale" bundle, loaded once for the
 * default locale when the class initializes.
 */
package com.evbemex.utilities;

import java.util.Locale;
import java.util.ResourceBundle;

public class LocaleBundle {
	
	private static ResourceBundle bundle = ResourceBundle.getBundle(LocaleBundle.LOCALE_FILE, Locale.getDefault());
	private static final String LOCALE_FILE = "resources/locale";
	
	private LocaleBundle() {}
	
	
	public static String getMessage(String chave){
		return bundle.getString(chave);
	}

}
