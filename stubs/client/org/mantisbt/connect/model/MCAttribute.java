/*
 * Stand-in for the MantisConnect client (not served by Maven Central). See stubs/README.md.
 */
package org.mantisbt.connect.model;

/** An id with its name, such as the project an issue belongs to. */
public class MCAttribute implements IProject {

	private final long id;
	private final String name;

	public MCAttribute(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
