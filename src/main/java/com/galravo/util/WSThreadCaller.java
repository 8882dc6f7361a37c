/*
 * A worker thread that makes one SOAP call through WSCaller. It writes the response, or the
 * exception text, to the static Helper.rslt, which WSConsumeHelper.callInternalPr polls.
 */
package com.galravo.util;

public class WSThreadCaller extends Thread {

	private String dataParam;
	private String operationName;
	private String soapActionName;
	private WSCaller cs;

	
	public WSThreadCaller(String _dataParam, String _operationName, String _soapActionName){
		this.dataParam = _dataParam;
		this.operationName = _operationName;
		this.soapActionName = _soapActionName; 
	}
	
	@Override
	public void run() {

		String rslt = "";
		try{
			cs = new WSCaller();
			rslt = cs.CallWsOperation(dataParam,operationName,soapActionName);
			Helper.rslt = rslt;		
		}
		catch(Exception ex){
			Helper.rslt = ex.toString();
		}

	}

}
