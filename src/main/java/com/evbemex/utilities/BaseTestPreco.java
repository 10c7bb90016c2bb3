/*
 * Records expected versus found results per policy during a test and reports them in tearDown.
 * createTestlinksDesc writes notes for every entry, and createMantisDesc covers only entries with
 * status "Failed". A Mantis issue is filed when any entry failed, and the TestLink case is then
 * set to passed, or to failed with that issue's id.
 */
package com.evbemex.utilities;

import com.evbemex.libs.MantisReport;
import com.evbemex.modules.TestLink;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.rules.TestWatcher;

public class BaseTestPreco extends TestWatcher implements IConstantes {
	
	protected static String externalId;
	private static TestLink tl;
	protected String defectCategory;
	/**
	 * Each list holds the expected result at index 0, the found result at 1 and the status at 2;
	 * insertion order is kept so reports list policies in the order they were added.
	 */
	protected HashMap<String, List<String>> executionLog = new LinkedHashMap<>();
	/**
	 * Static; tearDown resets the descriptions, so each test reports its own entries.
	 */
	static String idMantis = "";
	static String mantisDesc = "";
	static String testlinkDesc = "";
	protected static int maximo;
	
	
	@Before
	public void beforeSetup() {
		
	}

	public void createMantisDesc() {
		for ( Map.Entry<String, List<String>> entry : this.executionLog.entrySet()) {
			// Exact, case-sensitive match on "Failed".
			if(entry.getValue().get(2).equals("Failed")) {
				
				mantisDesc += "Apolice: " + entry.getKey() + "\n" +
							  "Resultado Esperado: " + entry.getValue().get(0) + "\n" +
							  "Resultado Encontrado: " + entry.getValue().get(1) +"\n";
				
			}
		}
	}
	
	public void createTestlinksDesc() {
		for(Map.Entry<String, List<String>> entry : this.executionLog.entrySet()) {
			testlinkDesc += "Apolice: " + entry.getKey() + "\n" +
							 "Resultado Esperado: " + entry.getValue().get(0) + "\n" +
							 "Resultado Encontrado: " + entry.getValue().get(1) +"\n";
		}
	}

	@After
	public void tearDown() throws Exception {
		// The static descriptions are cleared first, since both create methods append to them.
		mantisDesc = "";
		testlinkDesc = "";
		createTestlinksDesc();
		createMantisDesc();
		
		if(!mantisDesc.equals("")) {
			String[] nula = null;
			idMantis = MantisReport.reporIssue(externalId, mantisDesc, "General", "",nula, externalId);
		}
		
		tl = new TestLink(externalId);
		// An empty Mantis description means no entry failed, so the case is reported as passed.
		if(mantisDesc.equals("")) {
			tl.setStatusResultNotes("p", externalId, testlinkDesc);
		}
		else {
			tl.setStatusResult("f", externalId, testlinkDesc, idMantis);
		}
	}
	
	public void putMap(String key, List<String> values){
		
		for(int r=0;r<values.size();r++) {
		
		}
		// A repeated key replaces its list but keeps its first position in the order.
		executionLog.put(key, values);
		
	}
	
	
}
