/*
 * Gson fills both fields from the reply. lastIdOfLastSession is a primitive, so it reads 0 when
 * the key is missing, while content stays null.
 */
package com.obroro.apphost.flux.event.manager;

import java.util.List;

/**
 * One page of Flux call sessions after a last ticket id, as Gson reads the "data" of the reply.
 */
public class JPageCdr extends JManagerEvent {

	private List<JSessionCdrDto> content;
	private long lastIdOfLastSession;

	public List<JSessionCdrDto> getContent() {
		return content;
	}

	public long getLastIdOfLastSession() {
		return lastIdOfLastSession;
	}
}
