// Stand-in for ksoap2's HttpTransportSE (ksoap2 is not served here): posts an envelope over HTTP.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xml.sax.SAXException;

/**
 * Posts a SOAP 1.1 request to a URL and hands the reply (also an HTTP 500 fault) to the envelope.
 */
public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/** Sends the envelope with the given SOAPAction; connection errors and faults are thrown. */
	public void call(String soapAction, SoapEnvelope envelope) throws Exception {
		byte[] request = envelope.toXml().getBytes("UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(20000);
		c.setReadTimeout(20000);
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		// The envelope's version is ignored; ksoap2 sends SOAP 1.2's content type for VER12.
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		c.setFixedLengthStreamingMode(request.length);
		OutputStream os = c.getOutputStream();
		os.write(request);
		os.close();
		int code = c.getResponseCode();
		InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
		if (in == null)
			throw new IOException("HTTP " + code);
		try {
			envelope.parse(in);
		} catch (SAXException e) {
			throw new IOException("HTTP " + code + ": no SOAP reply (" + e.getMessage() + ")", e);
		} finally {
			in.close();
		}
	}
}
