package com.evbemex.libs;

import com.evbemex.utilities.Evidence;
import com.evbemex.utilities.IConstantes;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.Base64;
import java.util.Date;

import org.apache.tika.Tika;
import org.mantisbt.connect.IMCSession;
import org.mantisbt.connect.MCException;
import org.mantisbt.connect.model.IProject;
import org.mantisbt.connect.model.Issue;
import org.mantisbt.connect.model.MCAttribute;

/**
 * Both static fields are shared by every caller and hold the most recent issue built by a
 * reporIssue overload.
 */
public class MantisReport implements IConstantes {
	private static Issue issue;
	private static String idIssue;

	/**
	 * Metodo para relatar o problema no Mantis com a evidencia
	 * 
	 * @param sumario - Sumario
	 * @param descricao - Descricao
	 * @param categoria - Categoria
	 * @param informacaoAdicional - Informacoes adicionais
	 * @param evidencia - Evidencias codificadas em Base64
	 * @param nomeArquivo - Nome do arquivo
	 * @return ID do problema, ou "" se o problema nao foi criado
	 * @deprecated
	 */
	@Deprecated
	public static String reporIssue(String sumario, String descricao, String categoria, String informacaoAdicional, String[] evidencia, String nomeArquivo) {
		IMCSession sessao = null;
        // Attachment names are a position, an underscore, then this name, e.g. nomeArquivo "login"
        // at position 2 gives "2_login.png".
        String arquivo	  = nomeArquivo + ".png";
        Long id 		  = null;
        
		try {
			ConnectMantis conMan = new ConnectMantis();
			sessao               = conMan.getSessao();
			IProject projeto	 = sessao.getProject(MANTIS_PROJETO);	
			issue				 = new Issue();
			issue.setProject(new MCAttribute(projeto.getId(), projeto.getName()));
			// Appending the current date makes each summary differ even when the same text is
			// reported twice.
			issue.setSummary(sumario + " " + new Date());
			issue.setDescription(descricao);
			issue.setCategory(categoria);
			issue.setAdditionalInformation(informacaoAdicional);
			// addIssue returns the new issue id, and attachments can only be added after it exists
			// because they are linked by that id.
			id = sessao.addIssue(issue);			
			
			// A null or empty array creates the issue with no attachments.
			if (evidencia != null) {
				for (int i = 0; i < evidencia.length; i++) {
					// Line breaks are removed first because the basic Base64 decoder rejects any
					// character outside the alphabet, including CR and LF; other invalid input
					// makes decode throw IllegalArgumentException, which no catch here handles.
					byte[] encoded = evidencia[i].replaceAll("\r", "").replaceAll("\n", "").getBytes();
					byte[] decodedString = Base64.getDecoder().decode(new String(encoded).getBytes("UTF-8"));
					// Numbering starts at 1, so the first image becomes "1_<nomeArquivo>.png".
					sessao.addIssueAttachment(id, ((i + 1) + "_" + arquivo), "image/png",  decodedString);
				}
			}
		} catch (MalformedURLException e) {
			System.err.println("Erro na URL de acesso ao Mantis " + e);
		} catch (MCException e) {
			System.err.println("Erro na comunicacao com o Mantis " + e);
		} catch (UnsupportedEncodingException e) {
			System.err.println("Erro ao decodificar o arquivo");
		}
		
    	// Only this overload and the one without evidence update idIssue; the single-evidence
    	// overload leaves it unchanged. An issue that could not be created gives "", which callers
    	// take as no issue.
    	idIssue = id == null ? "" : id.toString();

		return idIssue;
	}
	
	/**
	 * Metodo para relatar o problema no Mantis
	 * 
	 * @param sumario - Sumario
	 * @param descricao - Descricao
	 * @param categoria - Categoria
	 * @param informacaoAdicional - Informacoes adicionais
	 * @param nomeArquivo - Nome do arquivo
	 * @return ID do problema, ou "" se o problema nao foi criado
	 */
	public static String reporIssue(String sumario, String descricao, String categoria, String informacaoAdicional, String nomeArquivo) {
		IMCSession sessao = null;
        String arquivo	  = nomeArquivo + ".png";
        Long id 		  = null;
        
		try {
			ConnectMantis conMan = new ConnectMantis();
			sessao               = conMan.getSessao();
			System.out.println(MANTIS_PROJETO);
			IProject projeto	 = sessao.getProject(MANTIS_PROJETO);	
			issue				 = new Issue();
			issue.setProject(new MCAttribute(projeto.getId(), projeto.getName()));
			issue.setSummary(sumario + " " + new Date());
			issue.setDescription(descricao);
			issue.setCategory(categoria);
			issue.setAdditionalInformation(informacaoAdicional);
			id = sessao.addIssue(issue);						
		} catch (MalformedURLException e) {
			System.err.println("Erro na URL de acesso ao Mantis");
			e.printStackTrace();
		} catch (MCException e) {
			System.err.println("Erro na comunicacao com o Mantis");
			e.printStackTrace();
		}
		
    	idIssue = id == null ? "" : id.toString();

		return idIssue;
	}
	
	/**
	 * Metodo para relatar o problema no Mantis com a evidencia
	 * 
	 * @param sumario - Sumario
	 * @param descricao - Descricao
	 * @param categoria - Categoria
	 * @param informacaoAdicional - Informacoes adicionais
	 * @param evidencia - Evidencia codificada em Base64
	 * @param nomeArquivo - Nome do arquivo
	 * @return ID do problema, ou "" se o problema nao foi criado
	 * @throws UnsupportedEncodingException 
	 * @deprecated
	 */
	@Deprecated
	public static String reporIssue(String sumario, String descricao, String categoria, String informacaoAdicional, String evidencia, String nomeArquivo) throws UnsupportedEncodingException {
		IMCSession sessao = null;
        String arquivo	  = nomeArquivo + ".png";
        Long id 		  = null;
        
		try {
			ConnectMantis conMan = new ConnectMantis();
			sessao               = conMan.getSessao();
			IProject projeto	 = sessao.getProject(MANTIS_PROJETO);	
			issue				 = new Issue();
			issue.setProject(new MCAttribute(projeto.getId(), projeto.getName()));
			issue.setSummary(sumario + " " + new Date());
			issue.setDescription(descricao);
			issue.setCategory(categoria);
			issue.setAdditionalInformation(informacaoAdicional);
			id = sessao.addIssue(issue);						
			byte[] encoded = evidencia.replaceAll("\r", "").replaceAll("\n", "").getBytes();
			byte[] decodedString = Base64.getDecoder().decode(new String(encoded).getBytes("UTF-8"));
			// A single evidence is always named with the prefix "1_".
			sessao.addIssueAttachment(id, ("1_" + arquivo), "image/png",  decodedString);
		} catch (MalformedURLException e) {
			System.err.println("Erro na URL de acesso ao Mantis");
			e.printStackTrace();
		} catch (MCException e) {
			System.err.println("Erro na comunicacao com o Mantis");
			e.printStackTrace();
		}

		return id == null ? "" : id.toString();
	}
	
	/**
	 * Attaches every PDF found directly in user.dir/DownloadedFile to an existing issue, under the
	 * file's own name. Subdirectories are skipped and not searched, and nothing happens if the
	 * folder does not exist. A new Mantis connection is opened for each PDF.
	 */
	public static void uploadPdfs(Long idMantis) {
		Evidence evidencia = new Evidence();
		
		File filesDownloaded = new File(System.getProperty("user.dir") + "/DownloadedFile");
		
		if (filesDownloaded.exists()) {
			File[] entries = filesDownloaded.listFiles();
			
			for(File entry: entries){
				if (!entry.isDirectory()) {
					String fileName = entry.getName();
					Tika tika = new Tika();
					
					try {
						// Tika decides the type, so a PDF is attached even if its name has no
						// ".pdf" extension.
						String mimeType = tika.detect(entry);
						
						if (mimeType.equals("application/pdf")) {
							String evidenciaErro = evidencia.encodeFileToBase64Binary(entry);
							IMCSession sessao = null;
							ConnectMantis conMan = null;
							
							try {
								conMan = new ConnectMantis();
							} catch (MalformedURLException | MCException e) {
								e.printStackTrace();
								continue;
							}
							
							sessao = conMan.getSessao();
							// The file is encoded to Base64 and then decoded back to bytes,
							// because addIssueAttachment takes the raw content.
							byte[] encoded = evidenciaErro.replaceAll("\r", "").replaceAll("\n", "").getBytes();
							byte[] decodedString = null;
							
							try {
								decodedString = Base64.getDecoder().decode(new String(encoded).getBytes("UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							try {
								sessao.addIssueAttachment(idMantis, fileName, "application/pdf", decodedString);
							} catch (MCException e) {
								e.printStackTrace();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Metodo para anexar uma evidencia a um problema existente no Mantis
	 * 
	 * @param idMantis - ID do problema
	 * @param evidencia - Evidencia codificada em Base64
	 * @param nomeArquivo - Nome do arquivo
	 * @param pos - Posicao usada como prefixo do nome do anexo
	 */
	public static void attachEvidenceIssue(Long idMantis, String evidencia, String nomeArquivo, int pos) {
		IMCSession sessao = null;
        String arquivo	  = nomeArquivo + ".png";
		ConnectMantis conMan = null;

		try {
			conMan = new ConnectMantis();
		} catch (MalformedURLException | MCException e) {
			e.printStackTrace();
			return;
		}
		
		sessao = conMan.getSessao();
		
		byte[] encoded = evidencia.replaceAll("\r", "").replaceAll("\n", "").getBytes();
		byte[] decodedString = null;
		
		try {
			decodedString = Base64.getDecoder().decode(new String(encoded).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			sessao.addIssueAttachment(idMantis, (pos + "_" + arquivo), "image/png", decodedString);
		} catch (MCException e) {
			e.printStackTrace();
		}
	}
}
