/*
 * Tells the dialplan whether all alarms named in the idsAlarmsCanceled AGI parameter are now
 * cancelled. It parses the parameter into ids with JArrayUtils, loads each alarm through the alarm
 * clock service and records whether its status is CANCELED. It then sets the channel variable
 * REMOVE_ALARM to TRUE or FALSE.
 */
package com.obroro.apphost.hotel.asterisk.agi.scripts;

import com.obroro.apphost.commons.entity.JAlarmClock;
import com.obroro.apphost.commons.entity.enums.EAlarmStatus;
import com.obroro.apphost.commons.util.JArrayUtils;
import com.obroro.apphost.database.JServiceLocator;

import java.util.HashMap;
import java.util.Map;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;
import org.asteriskjava.fastagi.AgiRequest;
import org.asteriskjava.fastagi.BaseAgiScript;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JVerifyAlarmsCanceled extends BaseAgiScript {
    private static final Logger log = LoggerFactory.getLogger(JVerifyAlarmsCanceled.class);

    public void service(AgiRequest request, AgiChannel channel) throws AgiException {

        String idsAlarmsCanceled = request.getParameter("idsAlarmsCanceled");

        // Keyed by id, so an id listed twice is looked up twice but counted once.
        Map<Long, Boolean> mapAlarmsCancel = new HashMap<>();

        for (Long splitId : JArrayUtils.parseLongList(idsAlarmsCanceled)) {
            JAlarmClock readById = (JAlarmClock) JServiceLocator.getAlarmClockService().readById(splitId);
            log.info(readById.getStatus().toString());

            if (readById.getStatus() == EAlarmStatus.CANCELED) {
                mapAlarmsCancel.put(splitId, true);
            } else {
                mapAlarmsCancel.put(splitId, false);
            }
        }

        // allMatch is true for an empty stream, so an empty id list also yields REMOVE_ALARM TRUE.
        boolean allCanceled = mapAlarmsCancel.values().stream().allMatch(b -> b == true);

        if (allCanceled) {
            setVariable("REMOVE_ALARM", "TRUE");
        } else {
            setVariable("REMOVE_ALARM", "FALSE");
        }


    }

}
