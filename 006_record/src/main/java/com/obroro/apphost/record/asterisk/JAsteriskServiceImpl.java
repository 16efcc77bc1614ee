/*
 * Wraps an IConnectAsterisk connection behind the IAsteriskService operations, logs each call, and
 * turns connection errors into log entries instead of exceptions. startConnectionAstersik builds
 * and connects the shared asterisk field, starts a FastAGI server on its own thread, then logs in.
 * Every other method calls through that same field, so startConnectionAstersik must run before any
 * of them. The reload, register and query methods each pass one call on to the connection.
 */
package com.obroro.apphost.record.asterisk;

import com.obroro.asterisk.entity.JChannelCount;
import com.obroro.asterisk.entity.JRegistration;
import com.obroro.asterisk.started.IConnectAsterisk;
import com.obroro.asterisk.started.JStartAsterisk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.asteriskjava.fastagi.DefaultAgiServer;
import org.asteriskjava.manager.AuthenticationFailedException;
import org.asteriskjava.manager.TimeoutException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class JAsteriskServiceImpl implements IAsteriskService {

	private final Logger logger = LoggerFactory.getLogger(JAsteriskServiceImpl.class);

	/**
	 * Assigned only in startConnectionAstersik; the other methods read it as-is and rely on that
	 * method having run first.
	 */
	private IConnectAsterisk asterisk;

	@Override
	public void startConnectionAstersik() {
		logger.info("startConnectionAstersik");
		// Each call replaces the field with a new JStartAsterisk, so later methods act on the most
		// recently created connection.
		asterisk = new JStartAsterisk();
		asterisk.connect("rec");

		// Subindo servidor para execuçõa AGI
		new Thread(() -> {
			try {
				DefaultAgiServer defaultAgiServer = new DefaultAgiServer();
				defaultAgiServer.setPort(4572);
				// Caps the server's worker pool, so at most 60 AGI scripts execute at the same
				// time.
				defaultAgiServer.setPoolSize(60);
				defaultAgiServer.startup();
			} catch (IOException | IllegalStateException ex) {
				logger.error("Não foi possivel realizar conexão com modulo de telefonia pelo user manager: pbxadmin");
				logger.error(ex.getMessage(), ex);
			}
		}).start();

		try {

			// Login does not wait for the AGI thread; a failed login is only logged, and the
			// connection object stays in the field.
			asterisk.login();
		} catch (IOException | IllegalStateException | AuthenticationFailedException | TimeoutException ex) {
			logger.error("Não foi possivel realizar conexão com modulo de telefonia pelo user manager: pbxadmin");
			logger.error(ex.getMessage(), ex);
		}

	}

	@Override
	public void stop() {
		logger.info("stop");
		asterisk.disconnect();
	}

	@Override
	public void restart() {
		logger.info("restart");
		try {
			asterisk.restart();
		} catch (IOException | IllegalArgumentException | IllegalStateException | TimeoutException ex) {
			logger.error("Não foi possivel realizar conexão com modulo de telefonia pelo user manager: pbxadmin");
			logger.error(ex.getMessage(), ex);
		}
	}

	@Override
	public void coreReload() {
		logger.info("core reload");
		try {
			// The module name is passed through unchanged; dialplanReload and pjsipReload differ
			// from this method only in that name and their log text.
			asterisk.reloadModule("core");
		} catch (IOException | IllegalArgumentException | IllegalStateException | TimeoutException ex) {
			logger.error("Não foi possivel realizar conexão com modulo de telefonia pelo user manager: pbxadmin");
			logger.error(ex.getMessage(), ex);
		}
	}

	@Override
	public void dialplanReload() {
		logger.info("dialplanReload");
		try {
			asterisk.reloadModule("dialplan");
		} catch (IOException | IllegalArgumentException | IllegalStateException | TimeoutException ex) {
			logger.error("Não foi possivel fazer reload do modulo dialplan");
			logger.error(ex.getMessage(), ex);
		}
	}

	@Override
	public void pjsipReload() {
		logger.info("pjsipReload");
		try {
			asterisk.reloadModule("pjsip");
		} catch (IOException | IllegalArgumentException | IllegalStateException | TimeoutException ex) {
			logger.error("Não foi possivel fazer reload do modulo pjsip");
			logger.error(ex.getMessage(), ex);
		}
	}

	@Override
	public void pjsipSendRegister(String user) {
		logger.info("pjsipSendRegister");
		try {
			asterisk.pjsipSendRegister(user);
		} catch (IOException | IllegalArgumentException | IllegalStateException | TimeoutException ex) {
			logger.error("Não foi possivel registrar o usuário " + user);
			logger.error(ex.getMessage(), ex);
		}
	}

	@Override
	public void pjsipSendUnregister(String user) {
		logger.info("pjsipSendUnregister");
		try {
			asterisk.pjsipSendUnregister(user);
		} catch (IOException | IllegalArgumentException | IllegalStateException | TimeoutException ex) {
			logger.error("Não foi possivel desregistrar o usuário " + user);
			logger.error(ex.getMessage(), ex);
		}
	}

	@Override
	public List<JRegistration> pjsipShowRegistrations() {
		logger.info("pjsipShowRegistrations");
		try {
			return asterisk.pjsipShowRegistrations();
		} catch (IOException | IllegalArgumentException | IllegalStateException | TimeoutException ex) {
			logger.error("Não foi possivel buscar os registros do modulo pjsip");
			logger.error(ex.getMessage(), ex);
		}
		// On failure an empty list is returned, so callers cannot tell a failed query from one
		// with no registrations.
		return new ArrayList<>();
	}

	@Override
	public JChannelCount coreShowChannelsCount() {
		logger.info("coreShowChannelsCount");
		try {
			return asterisk.coreShowChannelsCount();
		} catch (IOException | IllegalArgumentException | IllegalStateException | TimeoutException ex) {
			logger.error("Não foi possivel buscar os registros do modulo pjsip");
			logger.error(ex.getMessage(), ex);
		}
		// On failure this returns null, unlike pjsipShowRegistrations, so callers must check for
		// null before reading the count.
		return null;
	}
}
