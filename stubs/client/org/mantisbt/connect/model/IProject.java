/*
 * Stand-in for the MantisConnect client (not served by Maven Central). See stubs/README.md.
 */
package org.mantisbt.connect.model;

public interface IProject {

	long getId();

	String getName();
}
