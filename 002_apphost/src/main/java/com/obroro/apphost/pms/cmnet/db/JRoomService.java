/*
 * Selects the room reader that matches the configured database type and forwards note updates to
 * JRoomDAO. A connection is opened per call and closed by try-with-resources. Failures are not
 * thrown: they are saved as SYNC_BD_CMNET error entries in the integration log.
 */
package com.obroro.apphost.pms.cmnet.db;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.log.api.entities.JIntegrationLog;
import com.obroro.apphost.log.api.repositories.IIntegrationLogRepository;
import com.obroro.apphost.settings.api.services.ISettingsService;

import java.sql.Connection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JRoomService {

	@Autowired
	private JDataBaseConnectionManager connectionManager;

	@Autowired
	private IIntegrationLogRepository logIntegration;
	
	@Autowired
	private ISettingsService settingsService;

	@Autowired
	private JRoomDAO dao;
	
	/**
	 * Only the exact setting "ORACLE" selects the Oracle reader; any other value uses the
	 * internet-table reader. On failure this returns null rather than an empty list, so callers
	 * must check for null.
	 */
	public List<JRoom> list() {
		try (Connection conn = connectionManager.getConnection()) {
			if (settingsService.getTypeDataBase().equals("ORACLE")) {
				return dao.readOracle(conn);				
			}
			else {
				return dao.readPsql(conn);
			}
		} catch (Exception e) {
			logIntegration.save(new JIntegrationLog(EIntegrationLog.SYNC_BD_CMNET, e.getMessage(), ELevel.ERROR, "", false));
		}
		
		return null;
	}
	
	/**
	 * Logs a failure the same way as list, except that the last log argument is true.
	 */
	public void updateNote(String number, String note) {
		try (Connection conn = connectionManager.getConnection()) {
			dao.updateNote(conn, number,note);
		} catch (Exception e) {
			logIntegration.save(new JIntegrationLog(EIntegrationLog.SYNC_BD_CMNET, e.getMessage(), ELevel.ERROR, "", true));
		}
	}
	
}
