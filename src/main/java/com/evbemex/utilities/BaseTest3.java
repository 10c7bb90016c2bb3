/*
 * Base class for JUnit 4 tests that keeps screenshots and downloads in per-test folders and
 * reports each test's outcome to the configured bug tracker and test manager. beforeSetup sets the
 * evidence folder through createDir and clears the images, filesdownloaded and per-test
 * DownloadedFile folders. tearDown ends the framework session and moves finished downloads into
 * DownloadedFile. The watchman rule wraps the @Before and @After methods, so its failed or
 * succeeded callback runs after tearDown. That callback copies screenshots into dir, files a Jira
 * or Mantis issue on failure, and reports to TestLink or TM4J, sharing bugId, mensagem, tl and dir
 * across these steps.
 */
package com.evbemex.utilities;

import com.evbemex.core.Framework;
import com.evbemex.libs.LibJira;
import com.evbemex.libs.LibTm4j;
import com.evbemex.libs.MantisReport;
import com.evbemex.modules.TestLink;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.tika.Tika;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.opentest4j.AssertionFailedError;

// Em caso de falha/sucesso de teste, atualiza o status de acordo com o bugtracker e testmanager escolhido pelo usuário
// A classe de teste deve estender BaseTest3 e iniciar a variável externalId (Id do caso de teste no test manager)
public class BaseTest3 extends TestWatcher implements IConstantes{
	
	
	/**
	 * Static, so every instance shares it; subclasses set it to the test case id. It is sent to
	 * the test manager, used as the bug summary, and returned by getTestPrefixName when non-empty.
	 */
	protected static String externalId;

	/**
	 * Its endTest is called in tearDown after each test.
	 */
	public Framework fw = new Framework();
	
	/**
	 * Null until testManagerActions creates it for this test. reportEvidences uses its nullness to
	 * choose between Mantis and TestLink uploads.
	 */
	private TestLink tl;
	
	/**
	 * Created anew on every TM4J report.
	 */
	private LibTm4j tm4j;

	/**
	 * Supplies the date used in folder names and the encoded evidence strings uploaded by
	 * reportEvidences and uploadPdfs.
	 */
	private Evidence testEvidence = new Evidence();

	/**
	 * Evidence folder for the current test: set by createDir, filled by fillDir, then read by the
	 * Jira attach loop and reportEvidences.
	 */
	private File dir;

	/**
	 * Empty means no bug was filed; the failure path sets it before the test manager is updated,
	 * so the report can link the issue.
	 */
	private String bugId = "";

	/**
	 * Passed as the Mantis category and as the TestLink attachment parameter.
	 */
	protected String defectCategory = "General";

	/**
	 * Sent as the notes of the bug and of the next report, then reset to empty after each TestLink
	 * report.
	 */
	protected String mensagem = "Informacao:";
	
	
	public BaseTest3() {
		
	}
	
	@Before
	public void beforeSetup(){
		// Runs first so dir is set before any later step reads it.
		createDir();
		
		File images = new File(System.getProperty("user.dir") + "/images");
		File filesDownloaded = new File(System.getProperty("user.dir") + "/filesdownloaded");
		// Per-test download folder keyed by the simple class name, e.g. DownloadedFile/LoginTest.
		File dest = new File(System.getProperty("user.dir") + "/DownloadedFile/" + this.getTestName() );
		
		// Only plain files are deleted; if a subfolder remains, File.delete returns false and the
		// folder stays.
		if(images.exists()) {
			File[] entries = images.listFiles() ;
			for (File entry : entries) {
		        if (!entry.isDirectory()) {
		            entry.delete();
		        } 
		    }
			images.delete();
		}
		
		if(filesDownloaded.exists()) {
			File[] entries = filesDownloaded.listFiles() ;
			for (File entry : entries) {
		        if (!entry.isDirectory()) {
		            entry.delete();
		        } 
		    }
			filesDownloaded.delete();
		}
		
		if(dest.exists()) {
			File[] entries = dest.listFiles() ;
			for (File entry : entries) {
		        if (!entry.isDirectory()) {
		            entry.delete();
		        } 
		    }
			dest.delete();
		}
	}
	
	//Atualiza o status do caso de teste (falha ou bloqueio) no test manager configurado em CONFIG_TESTMANAGER
	private void testManagerActions(String status) {
		try {
			
			// Upper-casing makes "Failed" and "FAILED" match; any other status does nothing.
			switch (status.toUpperCase()) {
				case "FAILED":
					if(CONFIG_TESTMANAGER.toUpperCase().equals("TESTLINK")) {
						tl = new TestLink(externalId);
						// With a filed bug, the TestLink result links it; otherwise only the notes
						// are sent.
						if(!this.bugId.equals("")) {
							tl.setStatusResult("f", externalId, this.mensagem,this.bugId);
						}
						else {
							tl.setStatusResultNotes("f", externalId, this.mensagem);
						}
						// Cleared before the evidence upload so the same notes are not sent again
						// on a later report.
						this.mensagem = "";
						reportEvidences();
					}
					if(CONFIG_TESTMANAGER.toUpperCase().equals("TM4J")) {
						tm4j = new LibTm4j();
						// The execution id returned here is the one the bug id is attached to,
						// even when bugId is still empty.
						String executionId = tm4j.editTestCaseStatus(externalId,"Fail",this.mensagem);
						tm4j.attachIssueToTestCase(executionId, this.bugId);
					}
				break;
				
				case "BLOCKED":
					if(CONFIG_TESTMANAGER.toUpperCase().equals("TESTLINK")) {
						tl = new TestLink(externalId);
						tl.setStatusResultNotes("b", externalId, this.mensagem);
						this.mensagem = "";
						reportEvidences();
						// Only the blocked and passed paths upload PDFs; the failed path does not.
						uploadPdfs();
					}
					if(CONFIG_TESTMANAGER.toUpperCase().equals("TM4J")) {
						tm4j = new LibTm4j();
						String executionId = tm4j.editTestCaseStatus(externalId,"Blocked",this.mensagem);
						tm4j.attachIssueToTestCase(executionId, this.bugId);
					}
				break;

				default:
				break;
			}
		} catch (Exception e) {
			// Reporting errors are printed and not rethrown, so they do not change the test's own
			// result.
			e.printStackTrace();
		}
	}


	
	@Rule
	public TestWatcher watchman = new TestWatcher(){
		//Da falha        
		@Override
        protected void failed(Throwable e, Description description) {
			// Screenshots must be in dir before the Jira attach loop or reportEvidences lists it.
			fillDir();
			
			if(IConstantes.CONFIG_BUGTRACKER.toUpperCase().equals("JIRA")) {
	            try {
	            	// The issue type id is looked up from JIRA_PROJECT and JIRA_ISSUE; the summary
	            	// is externalId and the description is the exception message. Then every file
	            	// in dir is attached; listFiles returns null when dir was never created.
	            	bugId = LibJira.createIssue(IConstantes.JIRA_PROJECT, LibJira.getProjectIssueId(IConstantes.JIRA_PROJECT, IConstantes.JIRA_ISSUE), externalId, e.getMessage());
	            	File[] evidences = BaseTest3.this.dir.listFiles();
	            	if (evidences != null) {
		            	for(int i = 0; i < evidences.length; i++) {
		            		LibJira.attachFile(bugId, evidences[i]);
		            	}
	            	}
	            	
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			if(IConstantes.CONFIG_BUGTRACKER.toUpperCase().equals("MANTIS")) {
				try {
					// tl is still null here, so this reportEvidences call uploads to the Mantis
					// issue; testManagerActions later repeats the upload for TestLink.
					bugId =  MantisReport.reporIssue(externalId, BaseTest3.this.mensagem, BaseTest3.this.defectCategory, e.getMessage(), externalId);
					reportEvidences();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
            // Any AssertionError, subclasses included, counts as Failed; anything else as Blocked.
            if(!(e instanceof AssertionFailedError) && !(e instanceof AssertionError)) {
            	testManagerActions("Blocked");
            }
            else {
            	testManagerActions("Failed");	
            }

        }

        //Da pass        
		@Override
        protected void succeeded(Description description) {
        	// Any exception on the pass path is swallowed silently.
        	try {
				fillDir();
				
				if(IConstantes.CONFIG_TESTMANAGER.toUpperCase().equals("TESTLINK")) {
					tl = new TestLink(externalId);
					tl.setStatusResult("p", externalId, BaseTest3.this.mensagem, bugId);
					BaseTest3.this.mensagem = "";
					reportEvidences();
					uploadPdfs();
				}
				
				if(IConstantes.CONFIG_TESTMANAGER.toUpperCase().equals("TM4J")) {
					tm4j = new LibTm4j();
					String executionId = tm4j.editTestCaseStatus(externalId,"Pass",BaseTest3.this.mensagem);
					tm4j.attachIssueToTestCase(executionId, bugId);
				}
			} catch (Exception e) {}
        }
	};

	
	@After
	public void tearDown() throws InterruptedException {
		File log = new File(System.getProperty("user.dir") + "/log.txt");
		log.delete();
		fw.endTest();
		// Runs before the watchman callback, so the DownloadedFile folder is ready when uploadPdfs
		// reads it.
		fillDownloadDir();
	}
	
	void fillDownloadDir() throws InterruptedException {
		try {
			File src = new File(System.getProperty("user.dir") + "/filesdownloaded");
			File dest = new File(System.getProperty("user.dir") + "/DownloadedFile/" + this.getTestName() );
			
			// In-progress download files (names containing crdownload) are deleted so only
			// finished downloads are copied.
			File[] downs = src.listFiles() ;
			for (int i = 0; i<downs.length; i++) {
				if(downs[i].getName().contains("crdownload")) {
					downs[i].delete();
				}
			}
			
			// Merges into dest, creating it if needed; files already there stay unless
			// overwritten.
			FileUtils.copyDirectory(src, dest);
			
			// downs still lists the crdownload entries deleted above; delete just returns false
			// for them.
			if(downs != null) {
				for (int i = 0; i<downs.length; i++) {
					downs[i].delete();
				}
			}
			
			src.delete();
			
		} catch (Exception e) {
			// Any failure, such as a missing filesdownloaded folder, ends here with only a
			// 2-second pause and is not rethrown.
			Thread.sleep(2000);
		}
	}
	
	
	
	/**
	 * Class.toString gives "class com.x.LoginTest"; splitting on dots keeps "LoginTest", and a
	 * nested class keeps "Outer$Inner".
	 */
	public String getTestName() {
		
		//Classe atual sendo executada:
		String fullName = getClass().toString();
		
		String [] name = fullName.split("\\.");
		return name[name.length - 1];
}
	

	//Método que transforma o nome da classe atual em prefixo (ABCXXX == ABC-XXX)
	public String getTestPrefixName() {
		// With an empty externalId the id comes from the class name: "ABC123_Login" gives
		// "ABC123", splitting on letters gives ["", "123"], splitting on digits gives ["ABC"], so
		// the result is "ABC-123".
		if(BaseTest3.externalId.isEmpty()) {
			//Classe atual sendo executada:
			String fullName = getClass().toString();
	
			String [] name = fullName.split("\\.");
			String [] dir = name[name.length - 1].split("_");
			
			String [] prefixNum = dir[0].split("[a-zA-Z]+");
			String [] prefixName = dir[0].split("[0-9]+");
			
			return prefixName[0].concat("-").concat(prefixNum[prefixNum.length-1]);
		}
		else {
				return externalId;
		}
	}
	
	public void createDir()  {
		if(CONFIG_TESTMANAGER.toUpperCase().contentEquals("TESTLINK")) {
			// Plan "Plan A" and build "Build 1" give the folder PlanA_Build1.
			File diretorio = new File(System.getProperty("user.dir") + "/" + TESTLINK_TESTPLAN.replaceAll("\\s+", "") + "_" + TESTLINK_BUILD.replaceAll("\\s+", ""));
			//verifica se existir um diretório
			if (diretorio.exists() && diretorio.isDirectory()) {
				//verifica se tem arquivos dentro
				File[] entries = diretorio.listFiles() ;
				if (entries != null) {
				    for (File entry : entries) {
				        // Cleanup goes one level deep: files inside each subfolder are deleted but
				        // the subfolders themselves remain.
				        if (entry.isDirectory()) {
				            File[] subEntries = entry.listFiles() ;
				            for (File subEntry : subEntries) {
				                subEntry.delete();
				            }
				        } 
				        else {
				            entry.delete();
				        }
				    }
				}
			}
			diretorio.mkdir();
			// Only the path is built here; FileUtils.copyDirectory in fillDir creates the folder
			// when screenshots exist.
			dir = new File(System.getProperty("user.dir") +"/" + TESTLINK_TESTPLAN.replaceAll("\\s+", "") + "_" + TESTLINK_BUILD.replaceAll("\\s+", "")
							+ "/" + getTestName() + "_" + testEvidence.getDate().replaceAll("\\s+", "_") );
		}
		else {
			File diretorio = new File(System.getProperty("user.dir") + "/Evidencias");
			//verifica se existir um diretório
			if (diretorio.exists() && diretorio.isDirectory()) {
				//verifica se tem arquivos dentro
				File[] entries = diretorio.listFiles() ;
				if (entries != null) {
				    for (File entry : entries) {
				                entry.delete();
				    }
				}
			}
			diretorio.mkdir();
			// dir is a sibling of Evidencias, named Evidencias_<date>, not a folder inside it.
			dir = new File(System.getProperty("user.dir") + "/Evidencias_" + testEvidence.getDate().replaceAll("\\s+", "_") );
		}
	}
	
	
	
	/**
	 * Null until createDir has run.
	 */
	public File getDir() {
		return dir;
		
	}
	
	//Prenche o diretório que será utilizado para salvar as evidências
	public void fillDir() {
		// Screenshots are collected in images; the finally block deletes it even when the copy
		// fails, so the next test starts with no leftovers.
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
			if(src.exists()) 
			{
				try {
					deleteFolder(src);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}	
	}
	

	//Deleta a pasta de evidências feita nessa corrida
	public void deleteFolder(File folder) throws Exception {   
		// Depth-first, because File.delete removes only empty folders; any exception becomes a
		// generic Exception with a fixed message.
		try {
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
		}catch (Exception e) {
			throw new Exception("Erro ao deletar a pasta das evidÃªncias");
		}
	}
	
	//Lista os arquivos de evidência, coloca dentro da String evidenciaErro e depois faz o upload no Mantis ou no Testlink
	private void reportEvidences() throws Exception {
		// Uploads testEvidence.getLength() items numbered from 1, fetching a fresh getBase string
		// before each one. Mantis gets them only when a bug id exists and tl is still null, which
		// happens in the Mantis failure path; TestLink gets them once tl is set.
		try {
			if(getDir().isDirectory()) {
				File[] check = getDir().listFiles();
				if(check.length > 0) {
					String evidenciaErro = testEvidence.getBase(getDir());
					for (int i = 0; i < testEvidence.getLength();i++) {
						if(CONFIG_BUGTRACKER.toUpperCase().equals("MANTIS")) {
							if(!this.bugId.equals("") && tl == null) {
								MantisReport.attachEvidenceIssue(Long.parseLong(this.bugId), evidenciaErro, externalId, (i+1));
							}
						}
						if(CONFIG_TESTMANAGER.toUpperCase().equals("TESTLINK")) {
							if(tl != null) {
								tl.uploadAttachment(evidenciaErro, externalId, this.defectCategory , (i+1));
							}
						}
						evidenciaErro = testEvidence.getBase(getDir());
					}
				}
			}
			// Reached whether or not anything was uploaded.
			testEvidence.setContador(0);
		}catch (Exception e) {
			throw new Exception("Erro ao criar as evidÃªncias: " + e.getClass());
		}
		
	}
	
	
	/**
	 * Needs tl set; both callers create it just before. Tika detects the type from file content
	 * and name, and only application/pdf files are sent, encoded and under their own names. An
	 * IOException skips just that file.
	 */
	private void uploadPdfs() {
		File filesDownloaded = new File(System.getProperty("user.dir") + "/DownloadedFile/" + this.getTestName());
		if(filesDownloaded.exists()) {
			File[] entries = filesDownloaded.listFiles() ;
			for (File entry : entries) {
		        if (!entry.isDirectory()) {
		        	String fileName = entry.getName();
		        	Tika tika = new Tika();
		        	try {
		        	    String mimeType = tika.detect(entry);
		        	    if(mimeType.equals("application/pdf")) {
		        	    	String evidenciaErro = testEvidence.encodeFileToBase64Binary(entry);
		        	    	tl.uploadAttachmentPdf(evidenciaErro, externalId, fileName);
		                }
		        	    
		        	} catch (IOException e) {
		        	    e.printStackTrace();
		        	}
		        } 
		    }
		}
	}
	
	
	
}
