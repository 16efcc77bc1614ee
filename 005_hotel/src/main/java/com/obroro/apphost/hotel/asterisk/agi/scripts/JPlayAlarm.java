/*
 * Plays a wake-up alarm on the call. After a one-second wait it plays the period prompt and the
 * alarm prompt from the language folder given as parameters. It says the current date and time
 * when the property service enables that, then hangs up.
 */
package com.obroro.apphost.hotel.asterisk.agi.scripts;

import com.obroro.apphost.database.JServiceLocator;
import com.obroro.apphost.database.service.JPropertyService;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;
import org.asteriskjava.fastagi.AgiRequest;
import org.asteriskjava.fastagi.BaseAgiScript;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPlayAlarm extends BaseAgiScript {

    private final Logger log = LoggerFactory.getLogger(JPlayAlarm.class);
    private final JPropertyService propertyService = JServiceLocator.getPropertyService();

    @Override
    public void service(AgiRequest request, AgiChannel channel) throws AgiException {

        try {
            String period = request.getParameter("period");
            String language = request.getParameter("language");
            log.debug(period);
            log.debug(language);

            exec("Wait", new String[]{"1"});

            exec("Playback", new String[]{language + "/" + period});

            exec("Playback", new String[]{language + "/alarm"});

            if (propertyService.sayDateTimeOnAlarmWakeUp()) {
                // The current time is passed as epoch seconds. The format is chosen from the
                // channel language, not the language parameter, with pt_BR getting its own format.
                sayDateTime(System.currentTimeMillis() / 1000, "0", getVariable("CHANNEL(language)").equals("pt_BR") ? "ABdY 'digits/pt-as' HMP" : "ABdY 'digits/at' IMP");
            }

            hangup();

        } catch (Exception e) {
            log.error("", e);
            hangup();
        }
    }
}
