/*
 * Reports to the dialplan whether the calling extension belongs to a room and whether that room
 * has pending alarms. It looks the room up by the callerIdNum parameter and sets IS_ROOM. For a
 * room it also sets NUM_ALARMS and EXIST_ALARMS, counting only alarms with status SCHEDULED.
 */
package com.obroro.apphost.hotel.asterisk.agi.scripts;

import com.obroro.apphost.commons.entity.JAlarmClock;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.enums.EAlarmStatus;
import com.obroro.apphost.database.JServiceLocator;

import java.util.List;
import java.util.stream.Collectors;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;
import org.asteriskjava.fastagi.AgiRequest;
import org.asteriskjava.fastagi.BaseAgiScript;

public class JVerifyRoomAlarms extends BaseAgiScript {

    /**
     * @see org.asteriskjava.fastagi.BaseAgiScript#service(org.asteriskjava.fastagi.AgiRequest,
     *      org.asteriskjava.fastagi.AgiChannel)
     */
    @Override
    public void service(AgiRequest request, AgiChannel channel) throws AgiException {

        String isCallerIdNum = request.getParameter("callerIdNum");

        JRoom room = JServiceLocator.getRoomService().readRoomByExtension(isCallerIdNum);

        // For a non-room caller NUM_ALARMS and EXIST_ALARMS are not set.
        if (room == null) {
            this.setVariable("IS_ROOM", "FALSE");
        } else {
            this.setVariable("IS_ROOM", "TRUE");

            List<JAlarmClock> alarms = JServiceLocator.getAlarmClockService().readAllAlarms(room.getNumber());
            // Example: three alarms, one of them CANCELED, give NUM_ALARMS "2" and EXIST_ALARMS
            // TRUE.
            List<JAlarmClock> scheduledAlarms = alarms.stream().filter(a -> a.getStatus() == EAlarmStatus.SCHEDULED).collect(Collectors.toList());

            this.setVariable("NUM_ALARMS", String.valueOf(scheduledAlarms.size()));

            if (!scheduledAlarms.isEmpty()) {
                this.setVariable("EXIST_ALARMS", "TRUE");
            } else {
                this.setVariable("EXIST_ALARMS", "FALSE");
            }

        }
    }
}
