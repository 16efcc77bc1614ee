/*
 * Deletes buffered WebSocket events, either by timestamp and session id or by a list of event
 * types, each call on its own connection that closes when it ends, with any failure rethrown as
 * RuntimeException.
 */
package com.obroro.apphost.database.service;

import com.obroro.apphost.commons.entity.websocket.JWebSocketEvent;
import com.obroro.apphost.database.JConnectionManager;
import com.obroro.apphost.database.dao.JWebSocketEventDAO;

import java.sql.Connection;
import java.util.List;

public class JWebSocketEventService extends ABaseService<JWebSocketEvent> {
	
	public JWebSocketEventService() {
		super(new JWebSocketEventDAO());
	}
	
	public void deleteBuffer(long timestamp, String sessionId) {
		try (final Connection conn = JConnectionManager.getInstance().getConnection()) {
			((JWebSocketEventDAO) dao).removeBuffer(conn, timestamp, sessionId);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public void deleteBufferAllByTypeEvent(List<String> where) {
		try (final Connection conn = JConnectionManager.getInstance().getConnection()) {
			((JWebSocketEventDAO) dao).removeBufferByTypeEvent(conn, where);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
}
