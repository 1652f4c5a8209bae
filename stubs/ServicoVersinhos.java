/*
 * Stand-in for the remote verse service that com.service.ServicoGetVersinhos calls, which can't be
 * had here. It serves on loopback and keeps the verses' changes in a plain data file, one change a
 * line: version, action (adicionar, alterar or remover), id and, but for remover, the verse, split
 * by tabs; lines starting with # are skipped. The file is read again on each request.
 *
 * Start: java stubs/ServicoVersinhos.java PORT DATA_FILE
 *
 * A POST with getCantadas and ultima=N in the query gets the changes made after version N and the
 * newest version in the file: {"versao": ..., "adicionar": [{id, cantada}], "alterar": [{id,
 * cantada}], "remover": [{id}]}.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class ServicoVersinhos {

	public static void main(String[] args) throws IOException {
		Path dados = Path.of(args[1]);
		HttpServer servidor = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		servidor.createContext("/", troca -> atender(troca, dados));
		servidor.start();
		System.out.println("Servico de versinhos em " + servidor.getAddress());
	}

	private static void atender(HttpExchange troca, Path dados) throws IOException {
		Map<String, String> consulta = new HashMap<>();
		String bruta = troca.getRequestURI().getRawQuery();
		for (String par : bruta == null ? new String[0] : bruta.split("&")) {
			int igual = par.indexOf('=');
			consulta.put(URLDecoder.decode(igual < 0 ? par : par.substring(0, igual), StandardCharsets.UTF_8),
					igual < 0 ? "" : URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
		}
		int status = 200;
		String corpo;
		if (!"POST".equals(troca.getRequestMethod()) || !consulta.containsKey("getCantadas")) {
			status = 400;
			corpo = "{\"erro\":\"esperado POST com getCantadas\"}";
		} else {
			try {
				corpo = mudancasDepois(Long.parseLong(consulta.getOrDefault("ultima", "0").trim()), dados);
			} catch (NumberFormatException e) {
				status = 400;
				corpo = "{\"erro\":\"ultima invalida\"}";
			}
		}
		byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
		troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		troca.sendResponseHeaders(status, bytes.length);
		try (OutputStream saida = troca.getResponseBody()) {
			saida.write(bytes);
		}
	}

	static String mudancasDepois(long ultima, Path dados) throws IOException {
		long versao = 0;
		Map<String, StringBuilder> arrays = new HashMap<>();
		for (String acao : new String[] { "adicionar", "alterar", "remover" }) arrays.put(acao, new StringBuilder());
		for (String linha : Files.readAllLines(dados, StandardCharsets.UTF_8)) {
			if (linha.isBlank() || linha.startsWith("#")) continue;
			String[] campos = linha.split("\t", 4);
			long feita = Long.parseLong(campos[0].trim());
			versao = Math.max(versao, feita);
			StringBuilder array = arrays.get(campos[1].trim());
			if (feita <= ultima || array == null) continue;
			array.append(array.length() == 0 ? "" : ",").append("{\"id\":\"").append(campos[2].trim()).append('"');
			if (campos.length > 3) array.append(",\"cantada\":\"").append(json(campos[3])).append('"');
			array.append('}');
		}
		return "{\"versao\":\"" + versao + "\",\"adicionar\":[" + arrays.get("adicionar") + "],\"alterar\":["
				+ arrays.get("alterar") + "],\"remover\":[" + arrays.get("remover") + "]}";
	}

	private static String json(String texto) {
		StringBuilder saida = new StringBuilder();
		for (char c : texto.toCharArray()) {
			if (c == '"' || c == '\\') saida.append('\\').append(c);
			else if (c < 0x20) saida.append(String.format("\\u%04x", (int) c));
			else saida.append(c);
		}
		return saida.toString();
	}
}
