/*
 * Two-outcome callback; showOkDialog takes one to report the answer.
 */
package com.galravo.jellypop;

public interface IConfirmHandler {
	
	void yes();
	
	void no();
}
