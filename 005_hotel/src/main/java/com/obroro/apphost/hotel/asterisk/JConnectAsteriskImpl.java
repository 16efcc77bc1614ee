/*
 * Drives a live Asterisk server through JStartAsterisk. startConnectionAstersik creates the
 * connection object, registers the injected event handler for four kinds of events, starts an AGI
 * server on a background thread and then logs in. Every other method uses the asterisk field, so
 * startConnectionAstersik must run first; until then the field is null. Restart and reload
 * failures are caught, written to the integration log under PROTOCOL and to the application log,
 * and not rethrown.
 */
package com.obroro.apphost.hotel.asterisk;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.commons.entity.enums.EPBXType;
import com.obroro.apphost.database.service.JIntegrationLogService;
import com.obroro.asterisk.started.JStartAsterisk;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.asteriskjava.fastagi.DefaultAgiServer;
import org.asteriskjava.manager.AuthenticationFailedException;
import org.asteriskjava.manager.TimeoutException;
import org.springframework.beans.factory.annotation.Autowired;

public class JConnectAsteriskImpl implements IConnectAsterisk {

    private Logger log = Logger.getLogger(JConnectAsteriskImpl.class);

    /**
     * Assigned only in startConnectionAstersik and used by every other method, which therefore
     * depends on that call having run.
     */
    private JStartAsterisk asterisk;

    @Autowired
    private JManagerEventsAsterisk mea;


    @Autowired
    private JIntegrationLogService integrationLogService;

    /**
     * Realiza conexão com o AsteriskJava, registra o JManagerEventsAsterisk
     * como listener dos eventos de desconexão, desligamento, novo canal e
     * mensagens em espera, e inicia o servidor AGI em outra thread.
     */
    @Override
    public void startConnectionAstersik() {

       
        asterisk = new JStartAsterisk();

        asterisk.connect("guestcenter");
        // The same handler object receives disconnect, hangup, new-channel and message-waiting
        // events, and it is registered before login() is called.
        asterisk.addDisconnectListener(mea);
        asterisk.addHangUpListener(mea);
        asterisk.addNewChannelListener(mea);
        asterisk.addMessageWaintingListener(mea);
        // DefaultAgiServer.startup() keeps its thread busy serving AGI requests, so it runs on its
        // own thread and the login below is not held up by it.
        new Thread(() -> {
            try {
                DefaultAgiServer defaultAgiServer = new DefaultAgiServer();
                defaultAgiServer.startup();
            } catch (IOException | IllegalStateException ex) {
                // A failed AGI startup ends only this thread; the manager login below still goes
                // ahead.
                errorConnectionAsterisk("Não foi possivel realizar conexão com modulo de telefonia pelo user manager: examplecorp");
                log.error(ex.getMessage(), ex);
            }
        }).start();
        try {
            // A login failure is written to the integration log only, not to the application log,
            // and the method returns normally without rethrowing.
            asterisk.login();
        } catch (IOException | IllegalStateException | AuthenticationFailedException ex) {
            errorConnectionAsterisk("Não foi possivel realizar conexão com modulo de telefonia pelo user manager: examplecorp");
        }
    }

    @Override
    public void stop() {
        // Throws NullPointerException if startConnectionAstersik never ran, because the field is
        // still null.
        asterisk.disconnect();
    }

    /**
     * Reliza restart do asterisk.
     */
    @Override
    public void restart() {

        try {
            asterisk.restart();
        } catch (IOException | IllegalArgumentException | IllegalStateException | TimeoutException ex) {
            errorConnectionAsterisk("Não foi possivel realizar conexão com modulo de telefonia pelo user manager: examplecorp");
            log.error(ex.getMessage(), ex);
        }

    }

    @Override
    public void dialplanReload() {
        try {
            asterisk.reloadModule("dialplan");
        } catch (IOException | IllegalArgumentException | IllegalStateException | TimeoutException ex) {
            errorConnectionAsterisk("Não foi possivel fazer reload do modulo dialplan");
            log.error(ex.getMessage(), ex);
        }
 
    }

    /**
     * Atualiza configurações do Asterisk, sem reiniciar o sistema.
     */
    @Override
    public void pjsipReload() {

        try {
            asterisk.reloadModule("pjsip");
        } catch (IOException | IllegalArgumentException | IllegalStateException | TimeoutException ex) {
            errorConnectionAsterisk("Não foi possivel fazer reload do modulo pjsip");
            log.error(ex.getMessage(), ex);
        }

    }

    @Override
    public void makeCallAlarm(String from, String to, ELanguage language, Long alarmClockId, EPBXType pbxType) {
        // The language is sent as its display abbreviation and the PBX type as its toString text.
        // Exceptions from this call are not caught here, and a null language or pbxType throws
        // NullPointerException.
        asterisk.makeCallAlarm(from, to, language.getDisplayAbbr(), alarmClockId,pbxType.toString());

    }

    @Override
    public void voicemailReload() {

        try {
            asterisk.reloadModule("voicemail");
        } catch (IOException | IllegalArgumentException | IllegalStateException | TimeoutException ex) {
            errorConnectionAsterisk("Não foi possivel fazer reload do modulo voicemail");
            log.error(ex.getMessage(), ex);
        }

    }
    
    private void errorConnectionAsterisk(String msg) {
        // Only the message carries information: the other two text fields are empty and the
        // category is always PROTOCOL.
        integrationLogService.error("", msg, "", EIntegrationLog.PROTOCOL);
    }

}
