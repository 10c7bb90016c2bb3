/*
 * Builds one MantisConnect session in the constructor from the URL and credentials in IConstantes
 * and hands that same session out through getSessao; a malformed MANTIS_URL makes construction
 * throw MalformedURLException.
 */
package com.evbemex.libs;

import com.evbemex.utilities.IConstantes;

import java.net.MalformedURLException;
import java.net.URL;

import org.mantisbt.connect.IMCSession;
import org.mantisbt.connect.MCException;
import org.mantisbt.connect.MCSession;

/**
 * Opens a MantisConnect session on MANTIS_URL with MANTIS_USER and MANTIS_PWD.
 */
public class ConnectMantis implements IConstantes {

	private IMCSession sessao;

	public ConnectMantis() throws MalformedURLException, MCException {
		sessao = new MCSession(new URL(MANTIS_URL), MANTIS_USER, MANTIS_PWD);
	}

	public IMCSession getSessao() {
		return sessao;
	}
}
