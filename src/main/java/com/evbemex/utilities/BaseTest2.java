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

public class BaseTest2 extends TestWatcher implements IConstantes {

	protected static String externalId;
	public Framework fw = new Framework();

	/**
	 * Static, so it is shared by every test instance and replaced on each report.
	 */
	private static TestLink tl;
	private LibTm4j tm4j;
	private Evidence testEvidence = new Evidence();
	private File dir;
	/**
	 * An empty string means no bug was recorded for this test.
	 */
	private String bugId = "";
	protected String defectCategory = "General";
	protected String mensagem = "Informacao:";

	// Antes de todo teste, prepara o diretorio de evidencias e exclui o output
	// da ultima execucao (imagens e arquivos baixados)
	@Before
	public void beforeSetup() {
		createDir();

		File images = new File(System.getProperty("user.dir") + "/images");
		File filesDownloaded = new File(System.getProperty("user.dir") + "/filesdownloaded");
		File dest = new File(System.getProperty("user.dir") + "/DownloadedFile/" + getTestName());

		if (images.exists()) {
			File[] entries = images.listFiles();
			for (File entry : entries) {
				if (!entry.isDirectory())
					entry.delete();
			}

			// delete removes the folder only when empty, so a remaining subdirectory keeps it in
			// place.
			images.delete();
		}

		if (filesDownloaded.exists()) {
			File[] entries = filesDownloaded.listFiles();
			for (File entry : entries) {
				if (!entry.isDirectory())
					entry.delete();
			}

			filesDownloaded.delete();
		}

		if (dest.exists()) {
			File[] entries = dest.listFiles();
			for (File entry : entries) {
				if (!entry.isDirectory())
					entry.delete();
			}

			dest.delete();
		}
	}

	// Metodo que determina as funcionalidades a serem realizadas para testes
	// cobertos
	private void testManagerActions(String status) {
		try {
			// Upper-casing lets "Failed" match "FAILED"; any other status does nothing.
			switch (status.toUpperCase()) {
			case ("FAILED"):
				if (CONFIG_TESTMANAGER.toUpperCase().equals("TESTLINK")) {
					tl = new TestLink(externalId);
					// An empty bugId means no issue was filed, so only the notes are sent.
					if (!bugId.equals(""))
						tl.setStatusResult("f", externalId, mensagem, bugId);
					else
						tl.setStatusResultNotes("f", externalId, mensagem);
					// Cleared once sent, so later reports from this instance carry no message.
					mensagem = "";
					reportEvidences();
					uploadPdfs();
				}

				if (CONFIG_TESTMANAGER.toUpperCase().equals("TM4J")) {
					tm4j = new LibTm4j();
					String executionId = tm4j.editTestCaseStatus(externalId, "Fail", mensagem);
					tm4j.attachIssueToTestCase(executionId, bugId);
				}
				break;

			case ("BLOCKED"):
				if (CONFIG_TESTMANAGER.toUpperCase().equals("TESTLINK")) {
					tl = new TestLink(externalId);
					tl.setStatusResultNotes("b", externalId, mensagem);
					mensagem = "";
					reportEvidences();
					uploadPdfs();
				}

				if (CONFIG_TESTMANAGER.toUpperCase().equals("TM4J")) {
					tm4j = new LibTm4j();
					String executionId = tm4j.editTestCaseStatus(externalId, "Blocked", mensagem);
					tm4j.attachIssueToTestCase(executionId, bugId);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Criacao do Rule com TestWatcher. Obtem o resultado dos testes, processa a
	// informacao e toma a tomada de decisao em cima da mesma
	@Rule
	public TestWatcher watchman = new TestWatcher() {
		@Override
		protected void failed(Throwable e, Description description) {
			// Images are moved into dir first, so the listing below and the later evidence upload
			// include them.
			fillDir();
			if (CONFIG_BUGTRACKER.toUpperCase().equals("JIRA")) {
				try {
					// The issue key kept here is attached to the test-manager result; it stays
					// empty when no Jira issue is created.
					bugId = LibJira.createIssue(JIRA_PROJECT,
							LibJira.getProjectIssueId(JIRA_PROJECT, JIRA_ISSUE),
							"Assertion Error", e.getMessage());
					
					File[] evidences = dir.listFiles();
					
					if (evidences != null) {
						for (int i = 0; i < evidences.length; i++) {
							LibJira.attachFile(bugId, evidences[i]);
						}
					}
				} catch (Exception jiraException) {
					jiraException.printStackTrace();
				}
			}

			if (CONFIG_BUGTRACKER.toUpperCase().equals("MANTIS")) {
				try {
					bugId = MantisReport.reporIssue(externalId, mensagem, defectCategory, e.getMessage(),externalId);
					// With TestLink, testManagerActions sends the evidences to both, once its
					// TestLink for this test exists.
					if (!CONFIG_TESTMANAGER.toUpperCase().equals("TESTLINK"))
						reportEvidences();
				} catch (Exception mantisException) {
					mantisException.printStackTrace();
				}
			}

			// Any AssertionError, subclasses included, counts as a failure; any other throwable is
			// reported as Blocked.
			if (e instanceof AssertionFailedError || e instanceof AssertionError) {
				testManagerActions("Failed");
			} else {
				testManagerActions("Blocked");
			}
		}

		@Override
		protected void succeeded(Description description) {
			// Exceptions here are swallowed and do not change the test outcome.
			try {
				fillDir();
				if (CONFIG_TESTMANAGER.toUpperCase().equals("TESTLINK")) {
					tl = new TestLink(externalId);
					tl.setStatusResult("p", externalId, mensagem, bugId);
					mensagem = "";
					reportEvidences();
					uploadPdfs();
				}
				if (CONFIG_TESTMANAGER.toUpperCase().equals("TM4J")) {
					tm4j = new LibTm4j();
					String executionId = tm4j.editTestCaseStatus(externalId, "Pass", mensagem);
					tm4j.attachIssueToTestCase(executionId, bugId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Ao final do teste, o arquivo de log e excluido, o teste e encerrado e os
	// arquivos baixados sao movidos para a pasta do teste
	@After
	public void tearDown() throws InterruptedException {
		new File(System.getProperty("user.dir") + "/log.txt").delete();
		fw.endTest();
		fillDownloadDir();

	}

	// Move os arquivos baixados para a pasta do teste, descartando os downloads
	// incompletos (crdownload). Em caso de erro, aguarda 2 segundos
	void fillDownloadDir() throws InterruptedException {
		try {

			File src = new File(System.getProperty("user.dir") + "/filesdownloaded");
			File dest = new File(System.getProperty("user.dir") + "/DownloadedFile/" + getTestName());
			File[] downs = src.listFiles();
			for (int i = 0; i < downs.length; i++) {
				// Downloads still in progress carry "crdownload" in their name and are dropped
				// before copying.
				if (downs[i].getName().contains("crdownload")) {
					downs[i].delete();
				}
			}

			// copy source to destination
			FileUtils.copyDirectory(src, dest);

			// Sources are removed after copying so that src.delete below finds the folder empty.
			if (downs != null) {
				for (int i = 0; i < downs.length; i++) {
					downs[i].delete();
				}
			}

			// deleting folder
			src.delete();

		} catch (Exception e) {
			// Any error here, including a missing download folder, ends in this pause with no
			// rethrow.
			Thread.sleep(2000);
		}
	}

	// Metodo que obtem o nome da classe de teste executada
	public String getTestName() {
		// toString yields "class a.b.LoginTest", so the last dot-separated part is the simple
		// class name, "LoginTest".
		String fullName = this.getClass().toString();
		String[] name = fullName.split("\\.");
		return name[name.length - 1];
	}

	// Metodo que obtem o prefixo do teste a partir do nome da classe de teste
	// executada, caso o externalId esteja vazio. Ex: TL100_Login_valido -> TL-100
	public String getTestPrefixName() {
		// externalId is static and must be non-null before this is called.
		if (externalId.isEmpty()) {
			String fullName = this.getClass().toString();
			String[] name = fullName.split("\\.");
			String[] dir = name[name.length - 1].split("_");
			// Example: "TL100_Login" gives dir[0] "TL100"; splitting on letters gives ["", "100"]
			// and on digits gives ["TL"], so the result is "TL-100".
			String[] prefixNum = dir[0].split("[a-zA-Z]+");
			String[] prefixName = dir[0].split("[0-9]+");
			return prefixName[0].concat("-").concat(prefixNum[prefixNum.length - 1]);
		} else {
			return externalId;
		}
	}

	// Criacao do diretorio para colocar as imagens no final do teste
	public void createDir() {
		if (CONFIG_TESTMANAGER.toUpperCase().contentEquals("TESTLINK")) {
			File diretorio = new File(
					System.getProperty("user.dir") + "/" + TESTLINK_TESTPLAN.replaceAll("\\s+", "") + "_" + TESTLINK_BUILD.replaceAll("\\s+", ""));

			// Clears files and the files one level inside subdirectories; the subdirectories
			// themselves remain.
			if (diretorio.exists() && diretorio.isDirectory()) {
				File[] entries = diretorio.listFiles();
				if (entries != null) {
					for (File entry : entries) {
						if (entry.isDirectory()) {
							File[] subEntries = entry.listFiles();
							for (File subEntry : subEntries)
								subEntry.delete();
						} else {
							entry.delete();
						}
					}
				}
			}
			// mkdir creates only the last level and does nothing if the folder exists.
			diretorio.mkdir();
			// Example: plan "Plan A", build "B 1" gives "PlanA_B1/<test name>_<date with spaces as
			// underscores>". The folder is not created here; copyDirectory in fillDir creates it.
			dir = new File(System.getProperty("user.dir") + "/" + TESTLINK_TESTPLAN.replaceAll("\\s+", "") + "_" + TESTLINK_BUILD.replaceAll("\\s+", "") + "/" + getTestName()
					+ "_" + testEvidence.getDate().replaceAll("\\s+", "_"));

		} else {
			File diretorio = new File(System.getProperty("user.dir") + "/Evidencias");

			if (diretorio.exists() && diretorio.isDirectory()) {
				File[] entries = diretorio.listFiles();
				if (entries != null) {
					for (File entry : entries) {
						entry.delete();
					}
				}
			}
			diretorio.mkdir();
			dir = new File(
					System.getProperty("user.dir") + "/Evidencias_" + testEvidence.getDate().replaceAll("\\s+", "_"));
		}
	}

	public File getDir() {
		return dir;
	}

	// Metodo que obtem as imagens geradas pelos metodos de evidencia e as
	// transporta para dentro do diretorio elaborado
	public void fillDir() {
		File src = new File(System.getProperty("user.dir") + "/images/");
		File dest = dir;
		try {
			if (src.exists()) {

				FileUtils.copyDirectory(src, dest);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (src.exists()) {
				try {
					// Runs even when the copy fails, so images never carry over to the next test.
					deleteFolder(src);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}

	}

	// Metodo para deletar a pasta e todo o seu conteudo recursivamente
	public void deleteFolder(File folder) throws Exception {
		try {
			File[] files = folder.listFiles();
			if (files != null) {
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

	// Metodo para obter as evidencias geradas nos testes e reportar para o
	// bugtracker e para o testmanager
	private void reportEvidences() throws Exception {

		try {
			if (getDir().isDirectory()) {
				File[] check = getDir().listFiles();
				if (check.length > 0) {
					String evidenciaErro = testEvidence.getBase(getDir());
					for (int i = 0; i < testEvidence.getLength(); i++) {
						// Mantis attachments need an issue id, and bugId must then parse as a
						// long.
						if ((CONFIG_BUGTRACKER.toUpperCase().equals("MANTIS") && !bugId.equals(""))) {
							// Attachment numbers start at 1.
							MantisReport.attachEvidenceIssue(Long.parseLong(bugId), evidenciaErro, externalId, i+1);
						}

						if ((CONFIG_TESTMANAGER.toUpperCase().equals("TESTLINK"))) {
							tl.uploadAttachment(evidenciaErro, externalId, i+1);
						}
						
								
						// getBase is read again after each upload, before the next index.
						evidenciaErro = testEvidence.getBase(getDir());

					}
				}
			}
		} catch (Exception e) {
			throw new Exception("Erro ao criar as evidÃªncias: " + e.getClass());
		}

	}

	// Obtem todos os arquivos PDFs contidos na pasta de downloads do teste e
	// anexa o arquivo no Testlink
	private void uploadPdfs() {
		File filesDownloaded = new File(System.getProperty("user.dir") + "/DownloadedFile/" + getTestName());
		if (filesDownloaded.exists()) {
			File[] entries = filesDownloaded.listFiles();
			for (File entry : entries) {
				if (!entry.isDirectory()) {
					String fileName = entry.getName();
					Tika tika = new Tika();
					try {
						String mimeType = tika.detect(entry);
						// Tika detects the type from the file itself; only PDFs are attached.
						if (mimeType.equals("application/pdf")) {
							String evidenciaErro = testEvidence.encodeFileToBase64Binary(entry);
							// tl is set in the TestLink branch just before this method is called.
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
