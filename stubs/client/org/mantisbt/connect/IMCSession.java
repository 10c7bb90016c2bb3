/*
 * Stand-in for the MantisConnect client (not served by Maven Central): only what
 * com.evbemex.libs.MantisReport and ConnectMantis call. See stubs/README.md.
 */
package org.mantisbt.connect;

import org.mantisbt.connect.model.IProject;
import org.mantisbt.connect.model.Issue;

public interface IMCSession {

	IProject getProject(String projectName) throws MCException;

	long addIssue(Issue issue) throws MCException;

	void addIssueAttachment(long issueId, String name, String fileType, byte[] content) throws MCException;
}
