/*
 * Stand-in for the MantisConnect client (not served by Maven Central). See stubs/README.md.
 */
package org.mantisbt.connect.model;

/**
 * Keeps only five issue fields, while the client's Issue also has others, such as priority and
 * severity.
 */
public class Issue {

	private MCAttribute project;
	private String summary;
	private String description;
	private String category;
	private String additionalInformation;

	public MCAttribute getProject() {
		return project;
	}

	public void setProject(MCAttribute project) {
		this.project = project;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAdditionalInformation() {
		return additionalInformation;
	}

	public void setAdditionalInformation(String additionalInformation) {
		this.additionalInformation = additionalInformation;
	}
}
