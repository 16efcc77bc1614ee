/*
 * Decides whether a call may go on to alarm scheduling and sets the ALARM_CODE channel variable
 * for the dialplan. The "portal" AGI parameter selects the route. For the three portal values, the
 * SIP Alert-Info header must contain the ALARM_CODE property. A "wakeup" call is always accepted,
 * while "roomservice" is always refused. An accepted call also gets the channel language from the
 * guest's hosting, or is hung up when the room has none. Any exception during the lookup hangs up
 * the call.
 */
package com.obroro.apphost.hotel.asterisk.agi.scripts;

import com.obroro.apphost.commons.entity.JHosting;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.EPropertyName;
import com.obroro.apphost.database.JServiceLocator;

import java.util.Arrays;
import java.util.List;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;
import org.asteriskjava.fastagi.AgiRequest;
import org.asteriskjava.fastagi.BaseAgiScript;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JVerifyCodeAlarm extends BaseAgiScript {

    /**
     * Caller numbers that name a portal rather than a room extension; for those the room is found
     * from the Alert-Info header instead.
     */
    private List<String> portais = Arrays.asList("pcv01", "pvz01", "pmm01");
    private final Logger log = LoggerFactory.getLogger(JVerifyCodeAlarm.class);

    /**
     * @see org.asteriskjava.fastagi.BaseAgiScript#service(org.asteriskjava.fastagi.AgiRequest, org.asteriskjava.fastagi.AgiChannel)
     */
    @Override
    public void service(AgiRequest request, AgiChannel channel) throws AgiException {
        try {
            String displayName = null;
            String noRoom = request.getParameter("callerIdNum");
            String isPortal = request.getParameter("portal");
            JRoom room = null;

            log.info("PORTAL: " + isPortal);

            // A missing portal parameter makes this switch throw, which the catch below turns into
            // a hangup.
            switch (isPortal) {
            case "pvz01":
            case "pcv01":
            case "pmm01":
                displayName = getVariable("PJSIP_HEADER(read,Alert-Info)");
                log.info("displayname: " + displayName);
                // When the call comes from a portal, the header text serves as the extension,
                // otherwise the caller number does.
                room = JServiceLocator.getRoomService().readRoomByExtension(portais.contains(noRoom) ? displayName : noRoom);
                // A substring match: any header that contains the configured code, with other text
                // around it, counts as a wake-up request.
                if (displayName.contains(JServiceLocator.getPropertyService().readByName(EPropertyName.ALARM_CODE).getValue())) {
                    wakeUp(room, noRoom);
                } else {
                    noWakeUp();
                }
             break;
                
            case "roomservice":
                noWakeUp();
                break;
    
            case "wakeup":
                room = JServiceLocator.getRoomService().readRoomByExtension(noRoom);
                wakeUp(room, noRoom);
                break;
    
            // Any other portal value leaves ALARM_CODE unset.
            default:
                break;
            }

            

        } catch (Exception e) {
            // Covers failures such as a missing room, a missing header or a missing ALARM_CODE
            // property, all of which end the call.
            this.hangup();
        }
    }

    private void noWakeUp() throws AgiException {
        this.setVariable("ALARM_CODE", "FALSE");
    }

    /**
     * Sets ALARM_CODE to TRUE before checking the hosting, so the variable stays TRUE even on the
     * hangup path below.
     */
    private void wakeUp(JRoom room, String noRoom) throws AgiException {
        this.setVariable("ALARM_CODE", "TRUE");
        if (JServiceLocator.getLodgingService().existsHostingForRoom(room.getNumber())) {
            // Only the first hosting returned for the room is used to choose the language.
            JHosting host = (JHosting) JServiceLocator.getLodgingService().readHostingByRoom(room.getNumber()).get(0);
            this.setVariable("CHANNEL(language)", host.getLanguage().getAsteriskAbbr());
        } else {
            // Records a warning under ALARM_PBX with the caller number, saying the room must be
            // checked in before an alarm can be scheduled.
            JServiceLocator.getIntegrationLogService().warn("", "Verifique se o quarto está em checkin, para realizar o agendamento.", noRoom, EIntegrationLog.ALARM_PBX);
            log.warn("Verificar se o quarto {} está em checkin!", noRoom);
            this.hangup();
        }
    }

}
