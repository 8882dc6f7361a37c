/*
 * Runs the GetInternalPr SOAP call on a WSThreadCaller and blocks the caller until it finishes.
 * The two sides exchange the result through the static Helper.rslt.
 */
package com.galravo.util;

import android.app.Activity;

public class WSConsumeHelper {

    
    public static final String SOAP_GET_INTERNAL_PR_ACTION = "http://tempuri.org/GetInternalPr";
    public static final String OPERATION_GET_INTERNAL_PR_NAME = "GetInternalPr";
    

    
    /* 
     * Calls the web service on a worker thread and waits for its result
     * */
    public static String callInternalPr(Activity theActivity, String dataParam){
    	String rslt = "Error";
    	try{
    		// The sentinel must be set before the thread starts so the loop below waits instead of
    		// reading an old result.
    		Helper.rslt = "START";
	    	WSThreadCaller callerWs = new WSThreadCaller(dataParam,OPERATION_GET_INTERNAL_PR_NAME,SOAP_GET_INTERNAL_PR_ACTION);
	    	callerWs.join();
	    	// Starting the thread execution
	    	callerWs.start();                		
			while (Helper.rslt == "START"){
				try {
					Thread.sleep(5);
				} catch (Exception e) {
					
				}
			}
			// A failed call can still return exception text here; only a null becomes "Error".
			rslt = Helper.rslt != null ? Helper.rslt :  "Error";
	    	return rslt;    	
    	}
    	catch(Exception ex){
    	} 
		return rslt;
    }
    
    
}
