/*
 * Checks that LocaleBundle.getMessage returns the bundle's text for a known key and throws
 * MissingResourceException for a key the bundle lacks.
 */
package com.evbemex.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;

class LocaleBundleTest {

	@Test
	void readsMessagesOfTheBundle() {
		assertEquals("Element not found in Dictionary.", LocaleBundle.getMessage("element.notfound"));
		assertThrows(MissingResourceException.class, () -> LocaleBundle.getMessage("no.such.message"));
	}
}
