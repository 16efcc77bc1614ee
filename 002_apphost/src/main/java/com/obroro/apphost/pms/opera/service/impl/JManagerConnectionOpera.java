package com.obroro.apphost.pms.opera.service.impl;

import com.google.gson.Gson;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.log.api.entities.JIntegrationLog;
import com.obroro.apphost.log.api.repositories.IIntegrationLogRepository;
import com.obroro.apphost.pms.buffer.tickets.repositories.IBufferTicketsRepository;
import com.obroro.apphost.pms.opera.service.IManagerConnectionOpera;
import com.obroro.apphost.socket.client.ICallReconnectClient;
import com.obroro.apphost.socket.client.IClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JManagerConnectionOpera implements IManagerConnectionOpera {

    
    private static final String STX = "\u0002";

    private static final String ETX = "\u0003";

    private ScheduledFuture<?> process, processSwap;

    private static final Logger log = LoggerFactory.getLogger(JManagerConnectionOpera.class);

    private ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();

    private boolean enableLA = true, receivedLA = true;

    @Autowired
    private IClient client;

    @Autowired
    private ICallReconnectClient callReconnectClient;

    @Autowired
    private IBufferTicketsRepository bufferRepository;

    @Autowired
    private IIntegrationLogRepository integrationLog;

    private boolean enableSwap = true;

    @Override
    public void enableModulesOpera() {
        String[] modulesOpera = new String[]{
            "LD|DA" + new SimpleDateFormat("yyMMdd").format(new Date()) + "|TI" + new SimpleDateFormat("HHmmss").format(new Date()) + "|V#1.01|IFPB|",
            "LR|RIGI|FLG#RNGSGFGNGGGAGDGLSF|",
            "LR|RIGO|FLG#RNGSDASF|",
            "LR|RIGC|FLG#RNGSGFDAGAGDGLGNMRRO|",
            "LR|RIPS|FLDADDDUMAM#MPPTRNSOTATI|",
            "LR|RIPA|FLASCTDARNTIWSC#G#GN|",
            "LR|RIRE|FLRNRS|",
            "LR|RIWR|FLDARNTI|",
            "LR|RIWA|FLASDARNTI|",
            "LR|RIWC|FLDARNTI|",
            "LR|RIDR|FLDATI|",
            "LR|RIDS|FLDATI|",
            "LR|RIDE|FLDATI|",
            "LA|DA" + new SimpleDateFormat("yyMMdd").format(new Date()) + "|TI" + new SimpleDateFormat("HHmmss").format(new Date()) + "|"
        };

        for (String module : modulesOpera) {
            client.getClientConnected().send(STX + module + ETX);
            log.debug(module);
            synchronized (this) {
                try {
                    this.wait(200);

                } catch (InterruptedException ex) {
                    log.error("", ex);
                }
            }
        }
    }

    @Override
    public void finalizeConnectionClientOpera() {
        client.getClientConnected().send(STX + "LE|DA" + new SimpleDateFormat("yyMMdd").format(new Date()) + "|TI" + new SimpleDateFormat("HHmmss").format(new Date()) + "|" + ETX);

    }

    @Override
    public void enablekeepAlive() {
        if (enableLA) {
            enableLA = false;
            process = service.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {

                    if (receivedLA) {
                        client.getClientConnected().send(STX + "LS|DA" + new SimpleDateFormat("yyMMdd").format(new Date()) + "|TI" + new SimpleDateFormat("HHmmss").format(new Date()) + "|" + ETX);
                        receivedLA = false;
                        log.debug("PING: " + receivedLA);

                    } else {
                        clearProcessAndReconnectClientOrNo(true);

                    }
                }
            }, 3, 3, TimeUnit.MINUTES);

            integrationLog.save(new JIntegrationLog(EIntegrationLog.CONNECTION, "Ativado conexão com a interface OPERA(MICROS)", ELevel.INFO, ""));

        } else {
            receivedLA = true;
            log.debug("PONG: " + receivedLA);
        }

    }

    @Override
    public void clearProcessAndReconnectClientOrNo(boolean reconnect) {
        log.debug("Parando processos e conexões de integração com PMS!");
        enableLA = true;
        receivedLA = true;
        if (process != null) {
            process.cancel(true);
        }
        process = null;
        if (this.processSwap != null) {
            this.processSwap.cancel(true);
        }
        this.processSwap = null;
        enableSwap = true;
        this.finalizeConnectionClientOpera();

        if (reconnect) {
            callReconnectClient.callServiceReconnect();
        }
        integrationLog.save(new JIntegrationLog(EIntegrationLog.CONNECTION, "Desconectado da Interface OPERA(MICROS)", ELevel.WARN, ""));
    }

    @Override
    public void operaSwap() {
        if (enableSwap) {
            processSwap = service.schedule(new Runnable() {

                @Override
                public void run() {
                    client.getClientConnected().send(STX + "DR|DA" + new SimpleDateFormat("yyMMdd").format(new Date()) + "|TI" + new SimpleDateFormat("HHmmss").format(new Date()) + "|" + ETX);
                    enableSwap = false;
                }
            }, 1, TimeUnit.MINUTES);
        }
    }

    @Override
    public void sendBufferTickets() {
        bufferRepository.findAll().forEach((ticket) -> {

            client.getClientConnected().send(STX + ticket.getMessage() + ETX);
            bufferRepository.delete(ticket);
            integrationLog.save(new JIntegrationLog(EIntegrationLog.BUFFER, new Gson().toJson(ticket), ELevel.INFO, ticket.getRoom(), true));

        });

    }

}
