/*
 * Reads and maintains hotel rooms and links alarms and lodgings to them. Lookups by number or
 * extension each open and close their own connection and rethrow any failure as RuntimeException.
 * readByNumberOrCreate inserts a bare room when none exists, and registerNewAlarm depends on it so
 * an alarm always gets a stored room.
 */
package com.obroro.apphost.database.service;

import com.obroro.apphost.commons.entity.JAlarmClock;
import com.obroro.apphost.commons.entity.JHosting;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.util.JCriteria;
import com.obroro.apphost.database.JConnectionManager;
import com.obroro.apphost.database.JServiceLocator;
import com.obroro.apphost.database.criteria.ARoomCriteria;
import com.obroro.apphost.database.dao.JRoomDAO;

import java.sql.Connection;
import java.util.List;

public class JRoomService extends ABaseService<JRoom> {
	
	public JRoomService() {
		super(new JRoomDAO());
	}
	
	public List<JRoom> readByCriteriaFull(JCriteria criteria) {
		return readByCriteriaFull(criteria, null, null);
	}
	
	/**
	 * Loads the page of rooms, then fills each room's extensions with a separate query per room,
	 * so the cost grows with the page size.
	 */
	public List<JRoom> readByCriteriaFull(JCriteria criteria, Long limit, Long offset) {
		
		List<JRoom> list = readByCriteria(criteria, limit, offset);
		
		list.forEach(
				room -> room.setExtensions(
						JServiceLocator.getExtensionService().readExtensionsByRoom(room.getNumber())
				)
		);
		
		return list;
	}
	
	public JRoom readByNumber(String number) {
		
		try (Connection conn = JConnectionManager.getInstance().getConnection()) {
			return ((JRoomDAO) dao).readByNumber(conn, number);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Extensions are reloaded by number in both branches, so a newly created room still comes back
	 * with any extensions already pointing at that number.
	 */
	public JRoom readByNumberOrCreate(String number) {
		
		JRoom room = readByNumber(number);
		
		if (room == null) {
			room = new JRoom();
			room.setNumber(number);
			create(room);
		}
		
		room.setExtensions(JServiceLocator.getExtensionService().readExtensionsByRoom(number));
		
		return room;
	}
	
	public void registerNewAlarm(String roomNumber, JAlarmClock alarm) {
		
		JRoom room = readByNumberOrCreate(roomNumber);
		
		alarm.setRoom(room);
		
		JServiceLocator.getAlarmClockService().create(alarm);
	}
	
	/**
	 * Uses readByNumber without creating, so an unknown room number leaves the lodging's room null
	 * when it is saved.
	 */
	public void checkin(String roomNumber, JHosting lodging) {
		JRoom room = readByNumber(roomNumber);
		lodging.setRoom(room);
		JServiceLocator.getLodgingService().create(lodging);
	}
	
	public void checkout(String roomNumber) {		
		JServiceLocator.getLodgingService().deleteByRoomNumber(roomNumber);
	}
	
	/**
	 * Falls back to treating the extension number as a room number; that fallback opens a second
	 * connection while the first is still held.
	 */
	public JRoom readRoomByExtension(String extensionNumber) {
		
		try (Connection conn = JConnectionManager.getInstance().getConnection()) {
			
			JRoom extension = ((JRoomDAO) dao).readByExtension(conn, extensionNumber);
		
			return extension != null ? extension : readByNumber(extensionNumber);
		
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * These rooms come back without extensions, unlike readByCriteriaFull.
	 */
	public List<JRoom> readOccupiedRooms() {
		JCriteria criteria = JCriteria.of(ARoomCriteria.IS_OCCUPIED, true);
		return readByCriteria(criteria);
	}
	
	public void deleteByIdIn(Long [] ids) {
		try (Connection conn = JConnectionManager.getInstance().getConnection()) {
			((JRoomDAO) dao).deleteByIdIn(conn, ids);			
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
}
