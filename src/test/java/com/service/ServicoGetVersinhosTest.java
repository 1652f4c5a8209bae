/*
 * Runs the app's verse sync against a local HttpServer that gives one fixed JSON answer, covering
 * the start's sync, the update menu and a missing connection. servir opens the server on a free
 * port and points the sync at it, replacing the closed port that AppTeste sets, and parar stops
 * the server after each test. pedidos records every request the server saw, and textos turns the
 * table into "id verse" strings so that changes, or their absence, can be compared.
 */
package com.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.activity.ActivityVersinho;
import com.activity.AppTeste;
import com.model.DatabaseHandler;
import com.model.Versinho;
import com.sun.net.httpserver.HttpServer;

import br.com.sylanix.iversinho.R;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ServicoGetVersinhosTest extends AppTeste {

	/**
	 * Synchronized because the server's handler adds to it on a server thread while the test reads
	 * it.
	 */
	private final List<String> pedidos = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer servico;

	/** Serves one fixed answer on loopback and records each request's method and query. */
	private void servir(String resposta) throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the sync is pointed at
		// the server.
		servico = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		servico.createContext("/", troca -> {
			pedidos.add(troca.getRequestMethod() + " " + troca.getRequestURI().getQuery());
			byte[] corpo = resposta.getBytes(StandardCharsets.UTF_8);
			troca.sendResponseHeaders(200, corpo.length);
			troca.getResponseBody().write(corpo);
			troca.close();
		});
		servico.start();
		apontarServico(servico.getAddress().getPort());
	}

	@After
	public void parar() {
		if (servico != null) servico.stop(0);
	}

	private List<String> textos() {
		List<String> textos = new ArrayList<String>();
		for (Versinho v : new DatabaseHandler(app).getTodosOsVersinhos()) textos.add(v.getId() + " " + v.getVerso());
		return textos;
	}

	@Test
	public void aplicaAlteracoesEGuardaAVersaoRecebida() throws Exception {
		servir("{\"versao\":\"20\",\"adicionar\":[{\"id\":\"7\",\"cantada\":\"Verso novo\"}],"
				+ "\"alterar\":[{\"id\":\"1\",\"cantada\":\"Verso alterado\"}],\"remover\":[{\"id\":\"2\"}]}");
		iniciar();

		// Exactly one POST is sent, carrying the version stored after seeding as ultima.
		assertEquals(Collections.singletonList("POST getCantadas=&ultima=11"), pedidos);
		assertEquals("20", versaoBanco());
		List<String> textos = textos();
		// Six seeded verses, plus one added and minus one removed; the altered verse does not
		// change the count.
		assertEquals(6, textos.size());
		assertTrue(textos.contains("1 Verso alterado"));
		assertTrue(textos.contains("7 Verso novo"));
		for (String texto : textos) assertFalse(texto.startsWith("2 "));
	}

	@Test
	public void semNovidadesAvisaENaoMudaATabela() throws Exception {
		servir("{\"versao\":\"11\",\"adicionar\":[],\"alterar\":[],\"remover\":[]}");
		// The start runs offline, so the menu's update is the only request the server receives.
		conectar(false);
		ActivityVersinho activity = iniciar();
		List<String> antes = textos();

		conectar(true);
		shadowOf(activity).clickMenuItem(R.id.action_update);
		esperarSincronizacao();

		assertEquals(1, pedidos.size());
		assertEquals("Nenhuma atualização encontrada", ShadowToast.getTextOfLatestToast());
		assertEquals(antes, textos());
		// An answer whose version equals the stored one gives the no-update toast and leaves both
		// the table and the version as they were.
		assertEquals("11", versaoBanco());
	}

	@Test
	public void semConexaoAvisaENaoPede() throws Exception {
		servir("{\"versao\":\"30\",\"adicionar\":[],\"alterar\":[],\"remover\":[{\"id\":\"1\"}]}");
		conectar(false);
		ActivityVersinho activity = iniciar();
		// Clears the start's toast so that the toast checked comes from the menu action.
		ShadowToast.reset();

		shadowOf(activity).clickMenuItem(R.id.action_update);
		esperarSincronizacao();

		assertEquals("Verifique sua conexão com a Internet", ShadowToast.getTextOfLatestToast());
		// No request is made, so the answer's removal of id 1 and its version 30 are never
		// applied.
		assertTrue(pedidos.isEmpty());
		assertEquals("11", versaoBanco());
	}
}
