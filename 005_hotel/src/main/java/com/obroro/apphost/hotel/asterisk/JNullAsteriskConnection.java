/*
 * Stands in for the telephony connection without a server: each method only writes a log line and
 * performs no telephony action, so makeCallAlarm places no call and nothing is reloaded or
 * started.
 */
package com.obroro.apphost.hotel.asterisk;

import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.commons.entity.enums.EPBXType;

import org.apache.log4j.Logger;

public class JNullAsteriskConnection implements IConnectAsterisk {

    private Logger log = Logger.getLogger(JNullAsteriskConnection.class);

    @Override
    public void startConnectionAstersik() {
        log.info("startConnectionAstersik");

    }

    @Override
    public void restart() {
        log.info("restart");

    }

    @Override
    public void dialplanReload() {
        log.info("dialplanReload");

    }

    @Override
    public void pjsipReload() {
        // Logs "sipReload" rather than the method name.
        log.info("sipReload");

    }

    @Override
    public void makeCallAlarm(String from, String to, ELanguage language, Long alarmClockId, EPBXType pbxType) {
       log.info("makeCallAlarm");

    }

    @Override
    public void voicemailReload() {
       log.info("voicemailReload");

    }

    @Override
    public void stop() {
        log.info("stop");

    }

}
