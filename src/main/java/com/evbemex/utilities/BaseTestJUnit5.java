/*
 * Base class for JUnit 5 tests that builds an evidence folder path before each test and moves
 * screenshots from images into it afterwards, without reporting results anywhere. beforeSetup
 * creates a TestLink object when TestLink is configured and then calls createDir; tearDown calls
 * fillDir before fw.endTest. The folder name always uses the TestLink plan and build constants,
 * whatever CONFIG_TESTMANAGER says.
 */
package com.evbemex.utilities;

import com.evbemex.core.Framework;
import com.evbemex.modules.TestLink;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

public class BaseTestJUnit5 implements IConstantes{
	
	/**
	 * Static and shared by all instances; passed to the TestLink constructor.
	 */
	protected static String externalId;

	public Framework fw = new Framework();
	
	private Evidence testEvidence = new Evidence();
	
	/**
	 * Filled by reportEvidences with one encoded string per evidence.
	 */
	private String [] evidenciaErroBase;
	
	private File dir;

	protected String tag;
	
	
	@BeforeEach
	public void beforeSetup() throws Exception {
		if(CONFIG_TESTMANAGER.toUpperCase().equals("TESTLINK")) {
			// The object is discarded; only its constructor's effects matter.
			@SuppressWarnings("unused")
			TestLink tl = new TestLink(externalId);
		}
		createDir();
		System.out.println(dir);
	}
	
	@AfterEach
	public void tearDown() {
	   System.out.println("AFTER"); 
	   fillDir();
	   fw.endTest();
	}
	
	public String getTestName() {
		
		//Classe atual sendo executada:
		String fullName = getClass().toString();
		
		String [] name = fullName.split("\\.");
		return name[name.length - 1];
	}
	
	//Método que transforma o nome da classe atual em prefixo (ABCXXX == ABC-XXX)
	public String getTestPrefixName() {
		//Classe atual sendo executada:
		String fullName = getClass().toString();

		String [] name = fullName.split("\\.");
		// Same derivation as in BaseTest3: "TC45_Search" gives "TC-45", with no externalId
		// shortcut.
		String [] dir = name[name.length - 1].split("_");
		
		String [] prefixNum = dir[0].split("[a-zA-Z]+");
		String [] prefixName = dir[0].split("[0-9]+");
		
		return prefixName[0].concat("-").concat(prefixNum[prefixNum.length-1]);
	}
	
	public void createDir() {
		// Creates the plan/build folder without clearing it; the per-test subfolder is created
		// later by copyDirectory.
		new File(System.getProperty("user.dir") + "/" + TESTLINK_TESTPLAN.replaceAll("\\s+", "") + "_" + TESTLINK_BUILD.replaceAll("\\s+", "")).mkdir();
		dir = new File(System.getProperty("user.dir") +"/" + TESTLINK_TESTPLAN.replaceAll("\\s+", "") + "_" + TESTLINK_BUILD.replaceAll("\\s+", "")
						+ "/" + getTestName() + "_" + testEvidence.getDate().replaceAll("\\s+", "_") );
	}
	
	public File getDir() {
		return dir;
	}
	
	//Prenche o diretório que será utilizado para salvar as evidências
	public void fillDir() {
		File src = new File(System.getProperty("user.dir") + "/images/");
		File dest = dir;
		
		try {
			if(src.exists()) 
			{
				FileUtils.copyDirectory(src, dest);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			// Runs even when the copy failed, so images is removed either way.
			if(src.exists()) 
			{
				deleteFolder(src);
			}
		}	
	}
	

	//Deleta a pasta de evidências feita nessa corrida
	public void deleteFolder(File folder) {
	    File[] files = folder.listFiles();
	    if(files!=null) {
	        for(File f: files) {
	            if(f.isDirectory()) {
	                deleteFolder(f);
	            } else {
	                f.delete();
	            }
	        }
	    }
	    folder.delete();
	}
	
	//Converte as evidências do diretório em Strings e as guarda em evidenciaErroBase
	private void reportEvidences() {
		 // Sized by the files in dir; index 0 is always written, so an empty folder throws
		 // ArrayIndexOutOfBoundsException.
		 evidenciaErroBase = new String[getDir().listFiles().length];
		 evidenciaErroBase[0] = testEvidence.getBase(getDir());
		 for (int i = 1; i < testEvidence.getLength();i++) {
            evidenciaErroBase[i] = testEvidence.getBase(getDir());                           
         }

	}
}
