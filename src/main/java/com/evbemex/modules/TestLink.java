/*
 * Records automated test results in TestLink and attaches evidence to them through LibTestLink. A
 * constructor reads the plan, project, build, platform, key and server settings from IConstantes
 * and resolves the plan, build and platform IDs. A setStatusResult variant then reports an
 * execution and stores its ID, and the upload methods attach content to that execution. All state
 * is static, so instances share it and each new construction replaces it for every earlier
 * instance.
 */
package com.evbemex.modules;

import com.evbemex.libs.LibTestLink;
import com.evbemex.utilities.IConstantes;

import java.util.List;

public class TestLink implements IConstantes {
	private static LibTestLink libTl;
	private static String testCaseId;
	private static String testCaseExternalId;
	private static String testPlanId;
	private static String buildId;
	private static String platformId;
	/**
	 * Written by each setStatusResult variant and read by the upload methods, so a result must be
	 * reported before anything is attached; attachments always go to the most recently reported
	 * execution.
	 */
	private static String executionId;
	private static String testCaseName;
	private static String testPlanName;
	private static String buildName;
	private static String projectName;
	private static String platformName;
	private static String devKey;
	private static String testLinkUrl;
	
	/**
	 * The plan ID is resolved first because the build and platform lookups both need it.
	 */
	public TestLink(String testCaseExternalId) throws Exception {
		TestLink.testCaseExternalId = testCaseExternalId;
		testPlanName            = TESTLINK_TESTPLAN;
		buildName               = TESTLINK_BUILD;
		projectName             = TESTLINK_PROJECT;
		platformName            = TESTLINK_PLATFORM;
		devKey                  = TESTLINK_DEVKEY;
		testLinkUrl             = TESTLINK_URL;
		libTl                   = new LibTestLink(testLinkUrl);
		testPlanId              = libTl.getTestPlanIdByName(testPlanName, projectName, devKey);
		buildId                 = libTl.getBuildId(testPlanId, buildName, devKey);
		platformId              = libTl.getTestPlanPlatformId(testPlanId, platformName, devKey);
	}
	
	/**
	 * Leaves testCaseExternalId at whatever an earlier construction stored (null if none), so
	 * setStatusResult(String) should only follow the String constructor.
	 */
	public TestLink() throws Exception {
		testPlanName            = TESTLINK_TESTPLAN;
		buildName               = TESTLINK_BUILD;
		projectName             = TESTLINK_PROJECT;
		platformName            = TESTLINK_PLATFORM;
		devKey                  = TESTLINK_DEVKEY;
		testLinkUrl             = TESTLINK_URL;
		libTl                   = new LibTestLink(testLinkUrl);
		testPlanId              = libTl.getTestPlanIdByName(testPlanName, projectName, devKey);
		buildId                 = libTl.getBuildId(testPlanId, buildName, devKey);
		platformId              = libTl.getTestPlanPlatformId(testPlanId, platformName, devKey);
	}
	
	public Boolean uploadAttachment(String content, String testCaseName, int pos) {
		Boolean attOk = true;
		
		// Title and file name put the position on opposite sides, e.g. pos 2 and "login" give
		// title "2_login" and file "login_2.jpg".
		if (!libTl.uploadAttachmentExecution(executionId, (pos + "_" + testCaseName), "", (testCaseName + "_" + pos + ".jpg"), "image/jpeg", content, devKey)) {
			attOk = false;
		}
		
		
		return attOk;
	}
	
	public Boolean uploadAttachment(String content, String category, String testCaseName, int pos) {
		Boolean attOk = true;
		
		// Adds the category to the title only, e.g. pos 1, "erro", "login" gives "1_erro_login"
		// with file "login_1.jpg".
		if (!libTl.uploadAttachmentExecution(executionId, (pos + "_" + category + "_" + testCaseName), "", (testCaseName + "_" + pos + ".jpg"), "image/jpeg", content, devKey)) {
			attOk = false;
		}
		
		return attOk;
	}
	
	public Boolean uploadAttachmentXlsx(String content, String testCaseName) {
		Boolean attOk = true;
			if (!libTl.uploadAttachmentExecution(executionId, testCaseName, "", (testCaseName + ".xlsx"), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", content, devKey)) {
				attOk = false;
			}
		
		return attOk;
	}
	
	public Boolean uploadAttachmentPdf(String content, String testCaseName, String fileName) {
		Boolean attOk = true;
		
			if (!libTl.uploadAttachmentExecution(executionId, testCaseName, "", fileName, "application/pdf", content, devKey)) {
				attOk = false;
			}

		return attOk;
	}
	
	public Boolean uploadAttachment(String[] content, String testCaseName) {		
		Boolean attOk = true;
		
		// Numbers titles from 1, but every file is named testCaseName.jpg; a failed upload sets
		// false and the loop still sends the remaining items.
		for (int i = 0; i < content.length; i++) {
			if (!libTl.uploadAttachmentExecution(executionId, ((i + 1) + "_" + testCaseName), "", (testCaseName + ".jpg"), "image/jpeg", content[i], devKey)) {
				attOk = false;
			}
		}
		
		return attOk;
	}
	
	public Boolean updateStatusAndAttachEvidenceTestCaseFailed(String testCaseName, String testPlanName, String buildName, String projectName, String status, String platformName, String content, String devKey) throws Exception {
		Boolean attOk   = true;
		testCaseId = libTl.getTestCaseIDByName(testCaseName, devKey);
		// Reports a failed result using the plan, build and platform IDs already stored. This
		// local executionId does not replace the field, so later upload calls still target the
		// last setStatusResult execution.
		String executionId = libTl.reportTCResult(testCaseId, testPlanId, "f", buildId, "", "", platformId, devKey);
		
		if (!libTl.uploadAttachmentExecution(executionId, testCaseName, "", (testCaseName + ".jpg"), "image/jpeg", content, devKey)) {
			attOk = false;
		}
		
		return attOk;
	}
	
	public Boolean removeAttachmentFromExecution() {
		return true;
	}
	
	/**
	 * Replaces the shared plan, build and platform IDs, again resolving the plan first; the key
	 * passed here is used only for these lookups and is not stored.
	 */
	public void setParams(String testCaseName, String testPlanName, String buildName, String projectName, String platformName, String devKey) throws Exception {
		testPlanId   = libTl.getTestPlanIdByName(testPlanName, projectName, devKey);
		buildId      = libTl.getBuildId(testPlanId, buildName, devKey);
		platformId   = libTl.getTestPlanPlatformId(testPlanId, platformName, devKey);
	}
	
	public void setStatusResult(String status) throws Exception {
		// Uses the external ID stored by the String constructor.
		executionId = libTl.reportTCResultExternalId(testCaseExternalId, testPlanId, status, buildId, "", "", platformId, devKey);
	}
	
	public void setStatusResult(String status, String testCaseExternalId) throws Exception {
		executionId = libTl.reportTCResultExternalId(testCaseExternalId, testPlanId, status, buildId, "", "", platformId, devKey);
	}
	
	public void setStatusResultNotes(String status, String testCaseExternalId, String desc) throws Exception {
		executionId = libTl.reportTCResultExternalId(testCaseExternalId, testPlanId, status, buildId, desc, "", platformId, devKey);
	}
	
	public void setStatusResult(String status, String testCaseExternalId, String mantisId) throws Exception {
		// The Mantis issue ID goes in the bug argument while the notes stay empty, which links the
		// failed execution to the issue.
		executionId = libTl.reportTCResultExternalId(testCaseExternalId, testPlanId, status, buildId, "", mantisId, platformId, devKey);
	}
	
	/**
	 * Metodo para setar o nota com o ID da issue do mantis que sera reportada no TestLink.
	 * 
	 * @param status
	 * @param testCaseExternalId
	 * @param desc
	 * @param mantisId
	 * @throws Exception
	 */
	public void setStatusResult(String status, String testCaseExternalId, String desc, String mantisId) throws Exception {
		executionId = libTl.reportTCResultExternalId(testCaseExternalId, testPlanId, status, buildId, desc, mantisId, platformId, devKey);
	}
	
	/**
	 * Metodo para extrair os passos do caso de teste no TestLink usando o Id externo.
	 * 
	 * @param testCaseExternalId
	 * @return
	 */
	public String getTestCaseSteps(String testCaseExternalId){
		String steps = libTl.getTestCaseSteps(testCaseExternalId, devKey);
		// The final replacements remove every CR and LF, including the separator just added, so
		// the result is one line such as "Passos: step1step2".
		return "Passos: ".concat(System.getProperty("line.separator")).concat(steps).replaceAll("\r", "").replaceAll("\n", "");
	}
	
	/**
	 * Metodo para extrair o resultado esperado no TestLink usando o Id externo.
	 * 
	 * @param testCaseExternalId
	 * @return
	 */
	public List<String> getTestCaseExpectedResults(String testCaseExternalId){
		return libTl.getTestCaseExpectedResults(testCaseExternalId, devKey);
	}
	
	/**
	 * Metodo para extrair as pre condicoes no TestLink usando o Id externo.
	 * 
	 * @param testCaseExternalId
	 * @return
	 */
	public String getTestCasePrecondition(String testCaseExternalId){
		String preconditions = libTl.getTestCasePreconditions(testCaseExternalId, devKey);
		// Unlike the steps, the separator and any line breaks in the preconditions are kept.
		return "Preconditions: ".concat(System.getProperty("line.separator")).concat(preconditions);
	}

	
	
}
