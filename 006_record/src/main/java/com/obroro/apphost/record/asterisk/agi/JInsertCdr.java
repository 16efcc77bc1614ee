/*
 * Runs as a FastAGI script that reads the answer and end timestamps from the current call's CDR
 * and prints each to standard output.
 */
package com.obroro.apphost.record.asterisk.agi;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;
import org.asteriskjava.fastagi.AgiRequest;
import org.asteriskjava.fastagi.BaseAgiScript;

public class JInsertCdr extends BaseAgiScript {

	 @Override
	 public void service(final AgiRequest request, final AgiChannel channel) throws AgiException {
		// The inherited getVariable queries the channel bound to this request's thread, so the
		// channel parameter is not used directly.
		String answer = getVariable("CDR(answer)");
		String end = getVariable("CDR(end)");
		
		System.out.println(answer);
		System.out.println(end);

		
	
	 }
	
}
