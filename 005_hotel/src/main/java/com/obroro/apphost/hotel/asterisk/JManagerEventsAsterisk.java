/*
 * Receives Asterisk manager events and turns two kinds of them into application actions. A wake-up
 * call is recognised by its caller ID name. When one hangs up, the channel state at that moment
 * decides whether the alarm listener hears that it was answered, not answered or busy. A
 * message-waiting event is mapped to an extension through its mailbox and forwarded to the PBX
 * service with the count of new messages.
 */
package com.obroro.apphost.hotel.asterisk;

import com.obroro.apphost.commons.entity.JExtension;
import com.obroro.apphost.commons.entity.enums.EAlarmStatus;
import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.database.service.JExtensionService;
import com.obroro.apphost.hotel.service.pbx.JPBXService;
import com.obroro.asterisk.events.IAsterisk;

import org.asteriskjava.manager.event.DisconnectEvent;
import org.asteriskjava.manager.event.HangupEvent;
import org.asteriskjava.manager.event.MessageWaitingEvent;
import org.asteriskjava.manager.event.NewChannelEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JManagerEventsAsterisk implements IAsterisk.OnDisconnectListener, IAsterisk.OnHangUpListener,
        IAsterisk.OnNewChannelListener, IAsterisk.OnMessageWaitingListener {

    private static final Logger log = LoggerFactory.getLogger(JManagerEventsAsterisk.class);

    @Autowired
    private IAlarmClockResultListener alarmListener;

    @Autowired
    private JPBXService pbxService;

    @Autowired
    private JExtensionService extensionService;

    /**
     * Evento disparado em qualquer desconexão do asterisk java.
     *
     * @param event
     */
    @Override
    public void onDisconnect(DisconnectEvent event) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Evento disparado em qualquer desligamento de ramal no asterisk.
     *
     * @param event
     */
    @Override
    public void onHangup(HangupEvent event) {
        // Only hangups whose caller ID name contains "WakeUp" are processed; all others are
        // ignored.
        if (event.getCallerIdName().contains("WakeUp")) {
            log.info("-----------HANGUP ALARM---------------");
            log.info("Hangup chanelState {}", event.getChannelStateDesc());
            log.info("HangUp extension: {}", event.getCallerIdName());
            log.info("--------------------------------------");

            // The text after the first "-" is parsed and passed to the listener as the alarm clock
            // id, so "WakeUp-42" gives 42. A name without "-" throws
            // ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
            long extensionNumber = Long.parseLong(event.getCallerIdName().split("-")[1]);

            log.debug(event.getCallerIdName().split("-")[0] + " event.getCallerIdName().split(\"-\")[0] ");
            log.debug(event.getCallerIdName().split("-")[1] + " event.getCallerIdName().split(\"-\")[1] ");

            log.debug(event.getChannelStateDesc() + " - number - " + extensionNumber);
            // The channel state at hangup decides the outcome. A call still ringing was not picked
            // up, Up means it was answered, and Down is reported as busy.
            switch (event.getChannelStateDesc()) {
                case "Ringing":
                    //roomphone não foi atendido
                    alarmListener.onNotAnswered(extensionNumber, EAlarmStatus.NOT_ANSWERED);
                    break;
                case "Up":

                    alarmListener.onAnswered(extensionNumber);
                    break;
                case "Down":
                    //roomphone está ocupado
                    alarmListener.onNotAnswered(extensionNumber, EAlarmStatus.BUSY);
                    break;
                // Any other state is only logged, and the alarm listener is not told.
                default:
                    log.info("Unknow channel state: " + event.getChannelStateDesc());
                    break;
            }
        }
    }

    /**
     * Evento disparado na criação de um novo canal no asterisk.
     *
     * @param event
     */
    @Override
    public void onNewChannel(NewChannelEvent event) {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Evento de notificação
     *
     * @param event
     */
    @Override
    public void onMessageWaiting(MessageWaitingEvent event) {

        // Events without a caller ID number are ignored.
        if (event.getCallerIdNum() != null) {

            log.debug("\nMessageWaitingEvent\n"
                    + "Mailbox: " + event.getMailbox()
                    + "New Messages: " + event.getNew()
                    + "Old Messages: " + event.getOld()
                    + "Waiting Messages: " + event.getWaiting() + "\n"
            );

            // The mailbox string is reduced by getEmailUser, and the result is looked up as an
            // extension number. If no extension matches, no notification is sent.
            String mailboxNumber = JStringUtils.getEmailUser(event.getMailbox());

            JExtension extension = extensionService.readByExtensionNumber(mailboxNumber);

            if (extension != null) {
                pbxService.notifyMailbox(extension, event.getNew());
            }
        }
    }

}
