package com.evbemex.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The shipped settings select JSON test data, read from resources/massa.json. */
class MassaJsonTest {

	@Test
	void readsTheTestCaseValues() {
		Massa massa = new Massa("login");

		assertEquals("standard_user", massa.getKey("user"));
		assertEquals("secret", massa.getKey("password"));
		// A field the test case does not have
		assertThrows(NullPointerException.class, () -> massa.getKey("token"));
		// A test case or a file that is not there loads no data, not the last one's
		assertThrows(IllegalStateException.class, () -> new Massa("checkout"));
		assertThrows(IllegalStateException.class, () -> new Massa("resources/nothing.json", "login"));
	}
}
