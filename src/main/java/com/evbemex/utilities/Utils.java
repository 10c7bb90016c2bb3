/*
 * Declares a public class with no fields or methods.
 */
package com.evbemex.utilities;

public class Utils {

}
