package com.obroro.apphost.record.asterisk;

/**
 * Telephony control. In the shown implementation, startConnectionAstersik must run before any
 * other method.
 */
public interface IAsteriskService {
	void startConnectionAstersik();
	void restart();
	void dialplanReload();
	void pjsipReload();
	void stop();
}
