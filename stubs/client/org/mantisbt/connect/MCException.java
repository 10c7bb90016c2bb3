/*
 * Stand-in for the MantisConnect client (not served by Maven Central): only what
 * com.evbemex.libs.MantisReport and ConnectMantis call. See stubs/README.md.
 */
package org.mantisbt.connect;

public class MCException extends Exception {

	private static final long serialVersionUID = 1L;

	public MCException(String message) {
		super(message);
	}
}
