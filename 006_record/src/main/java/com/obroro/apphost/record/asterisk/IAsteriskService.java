/*
 * Declares the operations for driving an Asterisk server: connecting, stopping and restarting,
 * reloading configuration, sending PJSIP registrations, and reading registration and channel-count
 * state.
 */
package com.obroro.apphost.record.asterisk;

import com.obroro.asterisk.entity.JChannelCount;
import com.obroro.asterisk.entity.JRegistration;

import java.util.List;

public interface IAsteriskService {
	void startConnectionAstersik();
	void restart();
	void dialplanReload();
	void pjsipReload();
	void stop();
	void coreReload();
	void pjsipSendRegister(String user);
	void pjsipSendUnregister(String user);
	List<JRegistration> pjsipShowRegistrations();
	JChannelCount coreShowChannelsCount();
}
