/*
 * Defines the operations the application needs from the telephony server: connecting, restarting,
 * reloading the dialplan, pjsip and voicemail modules, placing wake-up alarm calls and stopping.
 */
package com.obroro.apphost.hotel.asterisk;

import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.commons.entity.enums.EPBXType;

public interface IConnectAsterisk {

    void startConnectionAstersik();

    void restart();

    void dialplanReload();

    void pjsipReload();
    
    void makeCallAlarm(String from, String to, ELanguage language, Long alarmClockId, EPBXType pbxType);
    
    /**
     * Places the alarm call in English by passing ELanguage.ENGLISH to the five-argument form.
     */
    default void makeCallAlarm(String from, String to, Long alarmClockId, EPBXType pbxType) {
        makeCallAlarm(from, to, ELanguage.ENGLISH, alarmClockId, pbxType);
    }

    void  voicemailReload();
 
    void stop();
}
