/*
 * Routes guest and wake-up records from the shared PMS record processor to the AppHost send
 * service. The processor calls receivedAndSendProtocol once per parsed record. Field 0 selects
 * check-in (GI), check-out (GO), guest change or room move (GC), new wake-up (WR) or wake-up clear
 * (WC), and any other type is ignored. Each handled record is followed by a 200 ms pause.
 */
package com.obroro.apphost.pms.opera.features;

import com.obroro.apphost.pms.opera.service.ISendProtocolOperaForAppHostService;
import com.obroro.apphost.pms.opera.service.impl.AProtocolOperaObserver;
import com.obroro.apphost.pms.opera.service.impl.JProcessProtocolOperaServiceImpl;

import java.util.Arrays;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JFeaturesProtocolOpera extends AProtocolOperaObserver {

    private final Logger log = Logger.getLogger(JFeaturesProtocolOpera.class);

    @Autowired
    private ISendProtocolOperaForAppHostService sendProtocol;

    /**
     * Spring injects the processor shared with the other observers. Attaching here means this bean
     * sees every record, including link-control records it ignores.
     */
    @Autowired
    public JFeaturesProtocolOpera(JProcessProtocolOperaServiceImpl processes) {
        this.processesOpera = processes;
        this.processesOpera.attach(this);
    }

    @Override
    public void receivedAndSendProtocol() {
        switch (processesOpera.getProtocol()[0]) {
            case "GI":
                sendProtocol.checkin(processesOpera.getProtocol());
                sleep200Millis();
                break;
            case "GO":
                sendProtocol.checkout(processesOpera.getProtocol());
                sleep200Millis();
                break;
            case "GC":
                // a field starting with RO (old room) marks a room move
                if (Arrays.stream(processesOpera.getProtocol()).anyMatch(field -> field.startsWith("RO"))) {
                    sendProtocol.roomMove(processesOpera.getProtocol());
                } else {
                    sendProtocol.guestChange(processesOpera.getProtocol());
                }
                sleep200Millis();
                break;
            case "WR":
                sendProtocol.wakeUpNew(processesOpera.getProtocol());
                sleep200Millis();
                break;
            case "WC":
                sendProtocol.wakeUpClear(processesOpera.getProtocol());
                sleep200Millis();
                break;
            default:
                break;

        }
    }

    /**
     * The pause runs on the thread delivering records, so it holds back later records of the same
     * message and any observer notified after this one. An interruption is logged and ends the
     * pause early.
     */
    private void sleep200Millis() {
        try {
            Thread.sleep(200);
        } catch (Exception e) {
            log.error(e);
        }
    }

}
