// Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served here): writes a SoapObject, reads the result.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;

/**
 * Writes the operation element with its parameters as text children (with dotNet the element
 * carries the default namespace, else a prefix) and reads the text of the first child of the
 * reply's response element.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	private SoapObject bodyOut;
	private String response;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = (SoapObject) soapObject;
	}

	/** The text of the result element; throws when the reply had none. */
	public Object getResponse() throws IOException {
		// ksoap2 returns null here rather than throwing, and gives a SoapPrimitive, not a String.
		if (response == null)
			throw new IOException("No result in the SOAP reply");
		return response;
	}

	@Override
	protected void writeBody(StringBuilder sb) {
		String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
		for (PropertyInfo p : bodyOut.properties)
			sb.append('<').append(p.name).append('>').append(escape(p.value == null ? "" : p.value.toString())).append("</").append(p.name).append('>');
		sb.append("</").append(tag).append('>');
	}

	@Override
	protected void readBody(Element content) {
		Element result = content == null ? null : firstChild(content);
		response = result == null ? null : result.getTextContent();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
