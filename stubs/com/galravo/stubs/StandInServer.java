// Stand-in for the company's two servers (the game's statistics server and the promo SOAP web service), for runs and tests.
package com.galravo.stubs;

import com.galravo.jellypop.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One HTTP server on 127.0.0.1 playing both servers: StatisticS.aspx records decrypted level
 * records, UpdateLevel.aspx answers the highest recorded level, Service1.asmx answers
 * GetInternalPr from stubs/promo/promo.txt, and /promo/ serves the promo images.
 */
public class StandInServer {
	private static final File PROMO = new File("stubs/promo");
	private static final String ACTION = "http://tempuri.org/GetInternalPr";
	private static final String ENV = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";

	private final HttpServer server;
	private final List<String[]> records = new CopyOnWriteArrayList<String[]>();

	private StandInServer(HttpServer server) {
		this.server = server;
	}

	/** Starts the server on 127.0.0.1 on a free port. */
	public static StandInServer start() throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		StandInServer me = new StandInServer(s);
		s.createContext("/StatisticS.aspx", me::statistics);
		s.createContext("/UpdateLevel.aspx", me::updateLevel);
		s.createContext("/Service1.asmx", me::soap);
		s.createContext("/promo/", me::image);
		s.start();
		return me;
	}

	/** "http://127.0.0.1:port/" */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The recorded records (game id, level, user name, mode, points, fail, version code). */
	public List<String[]> records() {
		return new ArrayList<String[]>(records);
	}

	public void stop() {
		server.stop(0);
	}

	private void statistics(HttpExchange ex) throws IOException {
		String[] f = null;
		try {
			Cipher c = Cipher.getInstance(Crypto.TRANSFORMATION);
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Crypto.KEY, "AES"));
			f = new String(c.doFinal(Base64.getDecoder().decode(param(ex, "info"))), StandardCharsets.UTF_8).split("\\|\\|", -1);
		} catch (Exception e) {
			// not a record: answered below
		}
		if (f == null || f.length != 7) {
			reply(ex, 400, "text/plain", "Bad record");
			return;
		}
		records.add(f);
		reply(ex, 200, "text/plain", "OK");
	}

	private void updateLevel(HttpExchange ex) throws IOException {
		int max;
		try {
			max = Integer.parseInt(param(ex, "max"));
		} catch (Exception e) {
			reply(ex, 400, "text/plain", "Bad max");
			return;
		}
		int level = 0;
		for (String[] r : records) {
			try {
				level = Math.max(level, Integer.parseInt(r[1]));
			} catch (NumberFormatException e) {
				// a level that is not a number does not count
			}
		}
		reply(ex, 200, "text/plain", String.valueOf(Math.min(level, max)));
	}

	private void soap(HttpExchange ex) throws IOException {
		String error;
		String data = null;
		try (InputStream in = ex.getRequestBody()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(new DefaultHandler());
			Node p = b.parse(in).getElementsByTagNameNS("*", "dataParam").item(0);
			String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
			error = !ACTION.equals(action) ? "Unknown SOAPAction: " + action
					: p == null ? "No dataParam in the request"
					: (data = promo(p.getTextContent().trim())) == null ? "Unknown dataParam: " + p.getTextContent() : null;
		} catch (Exception e) {
			error = "Bad request: " + e.getMessage();
		}
		if (error != null)
			reply(ex, 500, "text/xml; charset=utf-8", ENV + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(error) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
		else
			reply(ex, 200, "text/xml; charset=utf-8", ENV + "<GetInternalPrResponse xmlns=\"http://tempuri.org/\"><GetInternalPrResult>" + escape(data) + "</GetInternalPrResult></GetInternalPrResponse></soap:Body></soap:Envelope>");
	}

	/** The promo list of an id from promo.txt ("id=image store;image store;…"), or null. */
	private String promo(String id) throws IOException {
		for (String line : Files.readAllLines(new File(PROMO, "promo.txt").toPath(), StandardCharsets.UTF_8)) {
			int eq = line.indexOf('=');
			if (eq < 0 || !line.substring(0, eq).trim().equals(id))
				continue;
			StringBuilder sb = new StringBuilder();
			for (String entry : line.substring(eq + 1).split(";")) {
				String[] pair = entry.trim().split("\\s+");
				sb.append(sb.length() > 0 ? "@__@" : "").append(baseUrl()).append("promo/").append(pair[0]).append("@__@id=").append(pair[1]);
			}
			return sb.toString();
		}
		return null;
	}

	private void image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/promo/".length());
		File f = new File(PROMO, name);
		if (!name.matches("[\\w-]+\\.png") || !f.isFile())
			reply(ex, 404, "text/plain", "Not found");
		else
			reply(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
	}

	private static String param(HttpExchange ex, String key) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		for (String kv : q == null ? new String[0] : q.split("&"))
			if (kv.startsWith(key + "="))
				return URLDecoder.decode(kv.substring(key.length() + 1), "UTF-8");
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		reply(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
