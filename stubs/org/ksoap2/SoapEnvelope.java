// Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served here): the SOAP 1.1 envelope around a body.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SOAP 1.1 envelope: writes the request around its body and reads the reply's body; a Fault in
 * the reply is thrown with its faultstring.
 */
public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** The request as XML text. */
	public String toXml() {
		// Always SOAP 1.1; ksoap2 writes SOAP 1.2 for VER12.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>");
		writeBody(sb);
		return sb.append("</soap:Body></soap:Envelope>").toString();
	}

	/** Reads a reply; throws an IOException carrying faultcode and faultstring for a Fault. */
	public void parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		DocumentBuilder b = f.newDocumentBuilder();
		b.setErrorHandler(new DefaultHandler());
		Node body = b.parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
		if (body == null)
			throw new IOException("No SOAP Body in the reply");
		Element first = firstChild(body);
		if (first != null && ENV.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName()))
			throw new IOException("SoapFault - faultcode: '" + text(first, "faultcode") + "' faultstring: '" + text(first, "faultstring") + "'");
		readBody(first);
	}

	/** The first child element of a node, or null. */
	public static Element firstChild(Node n) {
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element)
				return (Element) c;
		return null;
	}

	private static String text(Element e, String name) {
		Node n = e.getElementsByTagNameNS("*", name).item(0);
		return n == null ? "" : n.getTextContent();
	}

	/** Appends the body's content as XML. */
	protected abstract void writeBody(StringBuilder sb);

	/** Takes the body's first element (null when empty). */
	protected abstract void readBody(Element content);
}
