package com.evbemex.exceptions;

/**
 * Thrown when a Dictionary name cannot be resolved to an element on the current page or screen.
 */
public class ElementNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public ElementNotFoundException(String message) {
		super(message);
	}
}
