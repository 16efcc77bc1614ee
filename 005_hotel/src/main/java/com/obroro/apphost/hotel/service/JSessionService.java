/*
 * Keeps an in-memory registry of WebSocket sessions and the user type label attached to each,
 * keyed by session id. Sessions are added by register and dropped by removeSession or
 * disconnectSession, while labels are set separately through setPms, setPbx or setTodo. The
 * isConnected checks scan the open sessions for a label equal to a fixed string, and the emitters
 * use them to decide between sending and buffering.
 */
package com.obroro.apphost.hotel.service;

import com.obroro.apphost.commons.entity.websocket.JWSSession;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.web.socket.WebSocketSession;

public class JSessionService {

	public static JSessionService getInstance(){
		if(INSTANCE==null)INSTANCE = new JSessionService();
		return INSTANCE;
	}
	/**
	 * Maps session id to the live session; closed sessions stay here until removed.
	 */
	private Map<String, WebSocketSession> sessions = new HashMap<String, WebSocketSession>();

	/**
	 * Maps session id to the user type label; entries are not removed along with their session.
	 */
	private Map<String, String> mapTypeUser = new HashMap<String, String>();

	private static JSessionService INSTANCE;

	public JSessionService() {

	}

	/**
	 * Only open sessions are returned, each as a new JWSSession with its id, remote host name and
	 * label; the label is null if none was set.
	 */
	public List<JWSSession> getSessions(){
		return this.sessions
				.entrySet()
				.stream()
				.filter(entry -> entry.getValue().isOpen())
				.map(entry ->{
					JWSSession s = new JWSSession();
					s.setSessionId(entry.getKey());
					s.setHost(entry.getValue().getRemoteAddress().getHostName());
					s.setTypeUser(mapTypeUser.get(entry.getKey()));
					return s;
				})
				.collect(Collectors.toList());
	}

	/**
	 * The entry is removed even when the session was already closed or missing.
	 */
	public void disconnectSession(String sessionId) throws IOException {
		WebSocketSession session = sessions.get(sessionId);
		if (session != null && session.isOpen()){
			session.close();
		}
		removeSession(sessionId);
	}

	public void register(WebSocketSession session){
		sessions.put(session.getId(), session);
	}
	
	public void removeSession(String sessionId){
		sessions.remove(sessionId);
	}
	
	public WebSocketSession getSession(String sessionId){
		return sessions.get(sessionId);
	}
	
	/**
	 * True whenever any session is registered, open or closed, since it checks map emptiness
	 * rather than isOpen.
	 */
	public boolean hasOpenSessions(){
		return !sessions.isEmpty();
	}

	/**
	 * A session without a type set (e.g. before its STOMP CONNECT) never matches. The label must
	 * match "Integrador PMS" exactly.
	 */
	public boolean isConnectedPMS(){
		for (JWSSession session : getSessions()) {
			if("Integrador PMS".equals(session.getTypeUser())){
				return true;
			}
		}
		return false;
	}

	public boolean isConnectedPBX(){
		for (JWSSession session : getSessions()) {
			if("Integrador PBX".equals(session.getTypeUser())){
				return true;
			}
		}
		return false;
	}

	public boolean isConnectedToDo(){
		for (JWSSession session : getSessions()) {
			if("TODO".equals(session.getTypeUser())){
				return true;
			}
		}
		return false;
	}

	/**
	 * setPms, setPbx and setTodo all store the given label unchanged; the checks match only if it
	 * is exactly the expected text.
	 */
	public void setPms(String typeUser, String sessionID){
		mapTypeUser.put(sessionID, typeUser);
	}

	public void setPbx(String typeUser, String sessionID){
		mapTypeUser.put(sessionID, typeUser);
	}

	public void setTodo(String typeUser, String sessionID) {
		mapTypeUser.put(sessionID, typeUser);
	}

	/**
	 * Returns the live map, so changes made by the caller alter this service's state.
	 */
	public Map<String,String> getMapTypeUser(){
		return mapTypeUser;
	}
}
