/*
 * Reports each test's outcome to the configured test manager and bug tracker, along with
 * screenshot evidence and downloaded files. beforeSetup sets the evidence folder and removes files
 * left by earlier runs. The watchman rule writes a PDF marked PASSED, FAILED or BLOCKED and copies
 * screenshots into dir. It then reports to TestLink, ServiceNow, Jira, Mantis or MicroFocus,
 * depending on CONFIG_TESTMANAGER and CONFIG_BUGTRACKER. In JUnit 4, rules wrap @Before and
 * @After, so tearDown has already moved downloads into DownloadedFile/<TestName> before the
 * watchman runs uploadPdfs. mensagem holds notes that each reporting step sends and then resets.
 */
package com.evbemex.utilities;

import com.evbemex.core.Framework;
import com.evbemex.libs.LibJira;
import com.evbemex.libs.LibMicroFocus;
import com.evbemex.libs.LibServiceNow;
import com.evbemex.libs.MantisReport;
import com.evbemex.modules.TestLink;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.tika.Tika;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.opentest4j.AssertionFailedError;

public class BaseTest extends TestWatcher implements IConstantes {
	
	// Prepara o ambiente
	protected static String externalId;
	public Framework fw = new Framework();
	/**
	 * Static and replaced in each TestLink branch before use; reportEvidences and uploadPdfs use
	 * whichever instance was created last.
	 */
	private static TestLink tl;
	private Evidence testEvidence = new Evidence();
	private File dir;
	/**
	 * These stay empty until a tracker returns an id; reportEvidences attaches to Mantis or
	 * MicroFocus only when the matching id is non-empty.
	 */
	private String idMantis = "";
	private String idJira = "";
	private String idMicrofocus = "";
	protected String defectCategory = "Defeito";
	protected String mensagem = "";
	protected String mensagemCritica = "";
	protected ReportGenerator rp;

	// Prepara as pastas de evidências e limpa os arquivos baixados anteriormente
	@Before
	public void beforeSetup() {

			// createDir must run first, because it sets dir, which fillDir and reportEvidences
			// later read.
			this.createDir();
			File images = new File(System.getProperty("user.dir") + "/images");
			File filesDownloaded = new File(System.getProperty("user.dir") + "/filesdownloaded");
			File dest = new File(System.getProperty("user.dir") + "/DownloadedFile/" + this.getTestName());		
	        if (images.exists()) {
	        	File[] entries = images.listFiles();
	    		// Only plain files are removed. The later delete of the folder fails when a
	    		// subdirectory remains, since File.delete does not remove non-empty directories.
	    		for (File s : entries) {
	    			if (!s.isDirectory()) {
	    				s.delete();
	    			}
	    		}
	    		images.delete();
	        }
	        if (filesDownloaded.exists()) {
	        	File[] entries = filesDownloaded.listFiles();
	    		for (File s : entries) {
	    			if (!s.isDirectory()) {
	    				s.delete();
	    			}
	    		}
	    		filesDownloaded.delete();
	        }
	        // Clears this test's copy of downloads from a previous run, so uploadPdfs sees only
	        // files produced now.
	        if (dest.exists()) {
	        	File[] entries = dest.listFiles();
	    		for (File s : entries) {
	    			if (!s.isDirectory()) {
	    				s.delete();
	    			}
	    		}
	    		dest.delete();
	        }
		
	}

	// watcher captura a falha do teste
	@Rule
	public TestWatcher watchman = new TestWatcher() {
		@Override
		protected void failed(Throwable e, Description description) {
			
				// Any AssertionError, a subclass such as ComparisonFailure included, counts as FAILED;
				// every other throwable as BLOCKED.
				if (!(e instanceof AssertionFailedError || e instanceof AssertionError)) {
					
					
					
					try {
						
					    // The PDF is written to user.dir/Reports/<TestName>.pdf, which is the same
					    // path later attached to ServiceNow and MicroFocus; for example, class
					    // a.b.CT01_Login gives Reports/CT01_Login.pdf.
					    rp = new ReportGenerator(System.getProperty("user.dir") + "//Reports//" + getTestName() + ".pdf");
						rp.addContent(getTestName(), new Date(),"BLOCKED");
					
					} catch (Exception e4) {
					    e4.printStackTrace();
					}
				
					
				}else{
					
					try {
					    rp = new ReportGenerator(System.getProperty("user.dir") + "//Reports//" + getTestName() + ".pdf");
						rp.addContent(getTestName(), new Date(),"FAILED");
					} catch (Exception e4) {
					    e4.printStackTrace();
					}
					
									
				}
				
				// Screenshots must be in dir before any branch below calls reportEvidences or
				// lists dir.
				fillDir(); // Auxiliar de preenchimento da Pasta de evidencia.
				
				
				if (!(e instanceof AssertionFailedError || e instanceof AssertionError)) {
					if (CONFIG_TESTMANAGER.toUpperCase().equals("SERVICENOW")) {
						try {
							LibServiceNow.setStatus("Blocked", mensagem, externalId);
							LibServiceNow.attachFile(System.getProperty("user.dir") + "//Reports//" + getTestName() + ".pdf", externalId);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						mensagem = "";
					}
				}
				
				//verifica se a entrada é do tipo AssertionErro, assertionFailed
				if (e instanceof AssertionFailedError || e instanceof AssertionError) {
					//Começo do código para reportar ao JiraCloud
					if (CONFIG_BUGTRACKER.toUpperCase().equals("JIRA") && CONFIG_TESTMANAGER.toUpperCase().equals("TESTLINK")) {
					try {
						tl = new TestLink(externalId);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					try {
						idJira = LibJira.createIssue(JIRA_PROJECT,
								LibJira.getProjectIssueId(JIRA_PROJECT, JIRA_ISSUE),
								"Assertion error", mensagem + System.lineSeparator() + e.getMessage());
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					try {
						tl.setStatusResult("f", externalId, mensagem, idJira);
						mensagem = "";
						reportEvidences(); // Envia as evidencias
						uploadPdfs();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					}else if (CONFIG_BUGTRACKER.toUpperCase().equals("JIRA")) {
						try {
							String projectId = LibJira.getProjectIssueId(JIRA_PROJECT, JIRA_ISSUE);
							idJira = LibJira.createIssue(JIRA_PROJECT,
									projectId,
									externalId, e.getMessage());
							File[] evidences = dir.listFiles();
							if (evidences != null) {
								for (int i=0;i<evidences.length;i++) {
								LibJira.attachFile(idJira, evidences[i]);
								}
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						mensagem = "";
						try {
							reportEvidences();
						}catch (Exception e1) {							
							e1.printStackTrace();
						}
					}
				
					//Fim do reportar evidências do JiraCloud
				}

				// Falha bloqueada: registra o resultado no TestLink
				if (!(e instanceof AssertionFailedError || e instanceof AssertionError)) {
					if (CONFIG_TESTMANAGER.toUpperCase().equals("TESTLINK")) {
						try {
							tl = new TestLink(externalId);
							tl.setStatusResultNotes("b", externalId, mensagem);
							mensagem = "";
							reportEvidences(); // Envia as evidencias
							uploadPdfs();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					} else if (CONFIG_BUGTRACKER.toUpperCase().equals("MANTIS")
							&& CONFIG_TESTMANAGER.toUpperCase().equals("TESTLINK")) { // Vai lançar o bug no Bug Tracker e no TestLink
						try {
							// This branch and the final else run only for assertion failures, in
							// addition to the Jira handling above, which already reports to TestLink
							// when Jira is the bug tracker.
							tl = new TestLink(externalId);
							idMantis = MantisReport.reporIssue(externalId,
									tl.getTestCaseSteps(getTestPrefixName()), defectCategory,
									mensagem + System.lineSeparator() + e.getMessage(), externalId);
							tl.setStatusResult("f", externalId, mensagem, idMantis);
							mensagem = "";
							reportEvidences(); // Envia as evidencias
							uploadPdfs();
						} catch (Exception e1) {
							e1.printStackTrace();
					    }
						
					} else {
						try {
							if (CONFIG_BUGTRACKER.toUpperCase().equals("MANTIS")) {
								// The default text applies only to this Mantis issue, because
								// mensagem is reset right after it.
								if ("".equals(mensagem)) { // Verifica se a mensagem está vazia, se estiver envia uma padrão.
									mensagem = "Defeito aberto pela automaÃ§Ã£o, para mais informaÃ§Ãµes consulte as evidÃªncias em anexo.";
								}
								idMantis = MantisReport.reporIssue(externalId, mensagem, defectCategory,
										e.getMessage(), externalId);
								mensagem = "";
								reportEvidences(); // Envia as evidencias
							}
							if (CONFIG_TESTMANAGER.toUpperCase().equals("TESTLINK")
									&& !CONFIG_BUGTRACKER.toUpperCase().equals("JIRA")) {
								tl = new TestLink(externalId);
								tl.setStatusResultNotes("f", externalId, mensagem);
								mensagem = "";
								reportEvidences(); // Envia as evidencias
								uploadPdfs();
							}
							if (CONFIG_BUGTRACKER.toUpperCase().equals("MICROFOCUS")) {
								idMicrofocus = LibMicroFocus.createDefect(getTestName(), mensagem);
								mensagem = "";
								reportEvidences(); // Envia as evidencias
							}
							if (CONFIG_TESTMANAGER.toUpperCase().equals("SERVICENOW")) {
								try {
									LibServiceNow.setStatus("Failed", mensagem, externalId);
									LibServiceNow.attachFile(System.getProperty("user.dir") + "//Reports//" + getTestName() + ".pdf", externalId);
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								mensagem = "";
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				
			
		}

		// A passing test contacts no bug tracker; it only writes the PASSED PDF and updates
		// TestLink or ServiceNow.
		@Override
		protected void succeeded(Description description) {
		
				try {
					try {
						
					    rp = new ReportGenerator(System.getProperty("user.dir") + "//Reports//" + getTestName() + ".pdf");
						rp.addContent(getTestName(), new Date(),"PASSED");
					} catch (Exception e4) {
					    e4.printStackTrace();
					}
					
					fillDir();
					if (CONFIG_TESTMANAGER.toUpperCase().equals("TESTLINK")) {
						tl = new TestLink(externalId);
						tl.setStatusResultNotes("p", externalId, mensagem.trim());
						mensagem = "";
						reportEvidences(); // Envia as evidencias
						uploadPdfs();
					}
					if (CONFIG_TESTMANAGER.toUpperCase().equals("SERVICENOW")) {
						try {
							LibServiceNow.setStatus("Passed", mensagem, externalId);
							LibServiceNow.attachFile(System.getProperty("user.dir") + "//Reports//" + getTestName() + ".pdf", externalId);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						mensagem = "";
					}
					
				} catch (Exception e) {
					e.printStackTrace();
		}
	}
	};

	// Removendo logs
	@After
	public void tearDown() throws InterruptedException {
		new File(System.getProperty("user.dir") + "/log.txt").delete();
		fw.endTest();
		// Após teste terminado copia os arquivos baixados
		fillDownloadDir();
	}

	/**
	 * Moves downloads into DownloadedFile/<TestName>. Names containing "crdownload" are dropped
	 * first so that unfinished downloads are not copied. If filesdownloaded is absent, listFiles
	 * returns null and the loop throws; the catch then only waits two seconds.
	 */
	void fillDownloadDir() throws InterruptedException {
		try {
			File src = new File(System.getProperty("user.dir") + "/filesdownloaded");
			File dest = new File(System.getProperty("user.dir") + "/DownloadedFile/"
					+ this.getTestName());
				
				File downs[] = src.listFiles();
				for (int i = 0; i < downs.length; i++) {
					if (downs[i].getName().contains("crdownload")) {
								downs[i].delete();
					}
				}
				
		
				// FileUtils.copyDirectory creates dest when it is missing.
				FileUtils.copyDirectory(src, dest);
				
				if(downs != null) {
					for(int i = 0; i < downs.length; i++) {
				      downs[i].delete();
				    }
				}
				
				src.delete();

		} catch (Exception e) {
			Thread.sleep(2000L);
		}
	}

	// Define o nome para a classe chamada
	public String getTestName() {
		// Class.toString gives "class pkg.Name", so the last dot-separated part is the simple
		// name; a nested class yields "Outer$Inner".
		String fullName = this.getClass().toString();
		String name[] = fullName.split("\\.");
		return name[name.length - 1];
	}

	// Pega o prefixo do nome do teste para reportar no Mantis
	public String getTestPrefixName() {

		// externalId must be non-null. From class CT01_Login: "CT01" splits on letters to ["",
		// "01"] and on digits to ["CT"], which gives "CT-01".
		if (externalId.isEmpty()) {
			String fullName = this.getClass().toString();
			String name[] = fullName.split("\\.");
			String dir[] = name[name.length - 1].split("_");
			String prefixoNum[] = dir[0].split("[a-zA-Z]+");
			String prefixoName[] = dir[0].split("[0-9]+");

			return prefixoName[0].concat("-").concat(prefixoNum[prefixoNum.length - 1]);

		} else {
			return externalId;
		}

	}

	// Cria o diretório de evidências
	public void createDir() {

		// With TestLink, the folder is named from plan and build with whitespace removed, so "Plan
		// A" and "Build 1" become PlanA_Build1. Files directly inside it and inside its direct
		// subfolders are deleted.
		if (CONFIG_TESTMANAGER.toUpperCase().contentEquals("TESTLINK")) {
			File diretorio = new File(System.getProperty("user.dir") + "/" + TESTLINK_TESTPLAN.replaceAll("\\s+", "")
					+ "_" + TESTLINK_BUILD.replaceAll("\\s+", ""));
			if (diretorio.exists() && diretorio.isDirectory()) {
				File s[] = diretorio.listFiles();
				if (s != null) {
					for (File f : s) {
						if (f.isDirectory()) {
							File s2[] = f.listFiles();
							for (File f2 : s2) {
								f2.delete();
							}
						} else {
							f.delete();
						}
					}
				}
			}
			diretorio.mkdir();

			// dir is only a path here and is created when fillDir copies into it.
			dir = new File(
					System.getProperty("user.dir") + "/" + TESTLINK_TESTPLAN.replaceAll("\\s+", "") + "_"
							+ TESTLINK_BUILD.replaceAll("\\s+", "") + "/" + this.getTestName() + "_"
							+ testEvidence.getDate().replaceAll("\\s+", "_"));
		} else {
			File diretorio = new File(System.getProperty("user.dir") + "/Evidencias");
			if (diretorio.exists() && diretorio.isDirectory()) {
				File s[] = diretorio.listFiles();
				if (s != null) {
					for (File f : s) {
						f.delete();
					}
				}
			}
			diretorio.mkdir();

			// Here dir is a sibling folder, Evidencias_<date>, not a subfolder of the Evidencias
			// folder cleared above.
			dir = new File(System.getProperty("user.dir") + "/Evidencias_"
					+ testEvidence.getDate().replaceAll("\\s+", "_"));

		}

	}

	public File getDir() {
		return this.dir;
	}

	// Preenche o dir de evidências
	public void fillDir() {
		File src = new File(System.getProperty("user.dir") + "/images/");
		File dest = this.getDir();
		try {
			if (src.exists()) {
				FileUtils.copyDirectory(src, dest);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			// images is deleted even when the copy failed, so screenshots are lost after an
			// IOException.
			if (src.exists()) {
				try {
					deleteFolder(src);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	// Deleta a pasta
	public void deleteFolder(File folder) throws Exception {
		try {
			File[] files = folder.listFiles();
			if (files != null) { // null when not a directory or on I/O error
				for (File f : files) {
					if (f.isDirectory()) {
						deleteFolder(f);
					} else {
						f.delete();
					}
				}
			}
			folder.delete();
		} catch (Exception e) {
			throw new Exception("Erro ao deletar a pasta das evidÃªncias");
		}

	}

	/**
	 * Acts only when dir exists and holds at least one entry. Attachments are numbered from 1, and
	 * getBase(dir) is called again after each upload. The PDF goes to MicroFocus once, after the
	 * loop. Any failure is rethrown with only the exception's class name.
	 */
	private void reportEvidences() throws Exception {

		try {

			if (getDir().isDirectory()) {
				File check[] = getDir().listFiles();

				if (check.length > 0) {
					String evidenciaErro = testEvidence.getBase(getDir());
					for (int i = 0; i < testEvidence.getLength(); i++) {
						if (CONFIG_BUGTRACKER.toUpperCase().equals("MANTIS") && !idMantis.equals("")) {
							MantisReport.attachEvidenceIssue(Long.parseLong(idMantis), evidenciaErro,
									externalId, i + 1);

						}
						if (CONFIG_TESTMANAGER.toUpperCase().equals("TESTLINK")) {
							tl.uploadAttachment(evidenciaErro, externalId, i + 1);
						}
						evidenciaErro = testEvidence.getBase(getDir());

					}
					if (CONFIG_BUGTRACKER.toUpperCase().equals("MICROFOCUS") && !idMicrofocus.equals("")) {
						LibMicroFocus.attachFile(idMicrofocus, new File(System.getProperty("user.dir") + "//Reports//"
								+ getTestName() + ".pdf"));
					}
				}
			}
		} catch (Exception e) {
			throw new Exception("Erro ao criar as evidÃªncias: " + e.getClass());
		}
	}

	/**
	 * Every caller is a TestLink branch that has just set tl. Tika detects the type from the file
	 * itself, and only files detected as application/pdf are uploaded, base64-encoded, under their
	 * original names.
	 */
	private void uploadPdfs() {

		try {
			File filesDownloaded = new File(System.getProperty("user.dir") + "/DownloadedFile/" + this.getTestName());
			if (filesDownloaded.exists()) {
				File entries[] = filesDownloaded.listFiles();
				for (File s : entries) {
					if (!s.isDirectory()) {
						String fileName = s.getName();
						Tika tika = new Tika();
						try {
							String mimeType = tika.detect(s);
							
							if (mimeType.equals("application/pdf")) {
								String evidenciaErro = testEvidence.encodeFileToBase64Binary(s);
								tl.uploadAttachmentPdf(evidenciaErro, externalId, fileName);
							}



						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
