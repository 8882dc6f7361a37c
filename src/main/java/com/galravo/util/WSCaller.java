package com.galravo.util;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WSCaller {
	
	public final String WSDL_TARGET_NAMESPACE   = "http://tempuri.org/";
	public final String SOAP_ADDRESS			= System.getProperty("jellypop.soapAddress", "http://203.0.113.10/Service1.asmx");

	
    /**
     * Calls a SOAP operation with a single string parameter
     * @return The response as text, or the exception text on failure
     */    
    public  String CallWsOperation(String dataParam,String operationName, String soapActionName) {

    	// Create request
    	SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, operationName);
    	// Property which holds input parameters
    	PropertyInfo pi = new PropertyInfo();
    	// Set Name
    	pi.setName("dataParam");
    	// Set Value
    	pi.setValue(dataParam);
    	// Set dataType
    	pi.setType(String.class);
    	// Add the property to request object
    	request.addProperty(pi);
    	// Create envelope
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
    	SoapEnvelope.VER11);
    	// Uses .NET-style encoding of the SOAP body to match the .asmx service.
    	envelope.dotNet = true;
    	// Set output SOAP object
    	envelope.setOutputSoapObject(request);
    	// Create HTTP call object
    	HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

    	Object response = null;
    	try {
    	// soapActionName must match the operation, for example the GetInternalPr pair in
    	// WSConsumeHelper.
    	httpTransport.call(soapActionName, envelope);

    	response = envelope.getResponse();

    	} catch (Exception e) {
    		// Any failure becomes its exception text, so callers cannot tell an error from a
    		// normal reply by type alone.
    		response = e.toString();
    	}
		return response.toString();

    }

}
