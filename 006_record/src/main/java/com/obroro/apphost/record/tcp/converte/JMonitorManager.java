/*
 * Relays live modem and call state from the device behind the converte service to Server-Sent
 * Events subscribers. start() issues command 160 over the injected service's TCP client. An "OK"
 * result sets monitorOn and spawns a listener thread. That thread decodes each monitor message
 * into a single long-lived JMonitor and sends the updated snapshot to all registered emitters. The
 * loop stops when monitorOn is cleared by stop(), by a device message 170 or after five
 * consecutive null receives; initTcpClient must run before start() or stop().
 */
package com.obroro.apphost.record.tcp.converte;

import com.obroro.apphost.record.services.IConverteService;
import com.obroro.apphost.record.tcp.JCommomAPI;
import com.obroro.apphost.record.tcp.JPackageAPI;
import com.obroro.apphost.record.tcp.JTcpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

public class JMonitorManager {
    private final Logger logger = LoggerFactory.getLogger(JMonitorManager.class);

    /**
     * initTcpClient also sets this field, together with the tcpClient it derives from the service.
     */
    @Autowired
    IConverteService converteService;

    private JTcpClient tcpClient;

    /**
     * Registered subscribers; the copy-on-write list allows iteration on the listener thread while
     * other threads change it.
     */
    final List<SseEmitter> emitters = new CopyOnWriteArrayList<>();

    /**
     * Written by start()/stop() callers and by the listener thread, and read as that thread's loop
     * condition.
     */
    private boolean monitorOn= false;

    private JMonitorManager() {
    }

    /**
     * Caches the service's TCP client for all later calls; until this injection runs, tcpClient is
     * null.
     */
    @Autowired
    private void initTcpClient(IConverteService converteService) {
        this.converteService = converteService;
        this.tcpClient = converteService.getTcpClient();
    }

    public boolean isMonitorOn() {
        return monitorOn;
    }

    /* -------------------------------------------------------------------------------------------
        Methods
    */

    public void start() throws Exception {
        logger.info("Starting Converte Monitor");

        // Sends command 160 with an empty body; any result string outside the four cases below
        // returns quietly without starting the listener or changing monitorOn.
        String transaction_result = tcpClient.doEntireTransaction(160, "");

        switch (transaction_result){
            // Every failure result resets monitorOn and throws an Exception with a message meant
            // for the user.
            case "tcp_error":
                this.monitorOn = false;
                throw new Exception("Houve um problema para enviar pacotes para seu Chipway IP\n" +
                        "Confira seu dispositivo e sua conexão, depois tente novamente");

            case "tcp_timeout":
                this.monitorOn = false;
                throw new Exception("Não foi possível localizar seu Chipway IP\n" +
                        "Confira seu dispositivo e sua conexão, depois tente novamente");

            case "FAIL":
                this.monitorOn = false;
                throw new Exception("O Chipway IP está recusando novas configurações no momento\n" +
                        "Confira seu dispositivo e sua conexão, depois tente novamente.");

            case "OK":
                // Must be true before the thread starts, or its while loop would exit immediately.
                this.monitorOn = true;
                startListenMonitorMessages();
                break;
        }
    }

    private void startListenMonitorMessages() {
        logger.info("Starting Converte Monitor Listener");

        // Receives on the listener thread wait up to 10 s, which bounds how long the thread runs
        // after stop().
        tcpClient.setSocketTimeout(10 * 1000);

        new Thread(() -> {

            // Consecutive null receives; reset only by a message with a non-empty body, while
            // empty-body messages leave it untouched.
            int errorReceiveCount = 0;
            // A single JMonitor accumulates state across messages, so each push carries the latest
            // value of every field received so far.
            JMonitor jMonitor = new JMonitor();

            while(monitorOn) {
                JPackageAPI packageAPI = tcpClient.receiveMonitorMessage();

                // give up after 5 failed receives
                if (packageAPI == null && ++errorReceiveCount >= 5){
                    // The fifth consecutive null returns directly, skipping the timeout steps
                    // after the loop and leaving the 10 s timeout in place.
                    monitorOn = false;
                    return;
                }
                if (packageAPI != null && packageAPI.getBody() != null && !packageAPI.getBody().isEmpty()) {
                    // The checks below compare against this formatted body.
                    String body = JCommomAPI.formatApiString(packageAPI.getBody());
                    errorReceiveCount = 0;

                    switch (packageAPI.getCommand()) {
                        case 161:
                            // Only these two exact bodies change availability; anything else keeps
                            // the current value.
                            if (body.equals("Disponivel")) {
                                jMonitor.setServiceAvailable(true);

                            } else if (body.equals("indisponivel")) {
                                jMonitor.setServiceAvailable(false);
                            }
                            break;

                        case 162:

                            if (body.equals("Presente")) {
                                jMonitor.setSimCardPresent(true);

                            } else if (body.equals("Ausente")) {
                                jMonitor.setSimCardPresent(false);
                            }
                            break;

                        case 163:
                            // Requires a decimal integer body, e.g. "17" gives signal power 17.
                            jMonitor.setSignalPower(Integer.parseInt(body));

                            break;

                        case 164:
                            // Any body other than "Sim" sets roaming to false, unlike the
                            // two-value checks above.
                            if (body.equals("Sim")) {
                                jMonitor.setRoaming(true);
                            } else {
                                jMonitor.setRoaming(false);
                            }
                            break;

                        case 165:
                            // Band names map to codes 1 to 10 in listed order, e.g. "UMTS Band I
                            // (2100 MHz)" gives 5; unmatched names keep the old code.
                            switch (body) {
                                case "GSM 850 MHz":
                                    jMonitor.setBandIndication(1);
                                    break;

                                case "GSM 900 MHz and E-GSM":
                                    jMonitor.setBandIndication(2);
                                    break;

                                case "DCS 1800 MHz":
                                    jMonitor.setBandIndication(3);
                                    break;

                                case "PCS 1900 MHz":
                                    jMonitor.setBandIndication(4);
                                    break;

                                case "UMTS Band I (2100 MHz)":
                                    jMonitor.setBandIndication(5);
                                    break;

                                case "UMTS Band II (1900 MHz)":
                                    jMonitor.setBandIndication(6);
                                    break;

                                case "UMTS Band V (850 MHz)":
                                    jMonitor.setBandIndication(7);
                                    break;

                                case "UMTS Band VI (800 MHz)":
                                    jMonitor.setBandIndication(8);
                                    break;

                                case "UMTS Band VIII (900 MHz)":
                                    jMonitor.setBandIndication(9);
                                    break;

                                case "UMTS Band XIX (800 MHz)":
                                    jMonitor.setBandIndication(10);
                                    break;
                            }
                            break;

                        case 166:
                            jMonitor.setOperator(body);
                            break;

                        case 167:
                            jMonitor.setNumber(body);
                            break;

                        case 168:
                            // Only these two names set the connection type, shortened to "3G" or
                            // "2G".
                            switch (body){
                                case "UMTS (3G)":
                                    jMonitor.setConnectionType("3G");
                                    break;

                                case "GSM (2G)":
                                    jMonitor.setConnectionType("2G");
                                    break;
                            }
                            break;

                        case 169:
                            jMonitor.setRegisterMode(body);
                            break;

                        case 170:
                            // The loop stops after this pass, which still pushes the snapshot, and
                            // the tail after the loop then runs.
                            this.monitorOn = false;
                            break;

                        // 171 and 172 store the SIP or GSM call-flow number with the denied
                        // status; 174 and 175 store them with the calling status.
                        case 171:
                            jMonitor.setSipCallFlowNumber(body);
                            jMonitor.setCallFlowStatus("Ligação Negada");
                            break;

                        case 172:
                            jMonitor.setGsmCallFlowNumber(body);
                            jMonitor.setCallFlowStatus("Ligação Negada");
                            break;

                        case 173:
                            jMonitor.setCallFlowStatus("Conectado");
                            break;

                        case 174:
                            jMonitor.setGsmCallFlowNumber(body);
                            jMonitor.setCallFlowStatus("Chamando");
                            break;

                        case 175:
                            jMonitor.setSipCallFlowNumber(body);
                            jMonitor.setCallFlowStatus("Chamando");
                            break;

                        case 176:
                            jMonitor.setCallFlowStatus("Desconectado");
                            break;

                        default:
                            // Unknown commands are written to the logger and to standard output;
                            // the unchanged snapshot is pushed afterwards.
                            logger.error("Monitor Unexpected Message [" + packageAPI.getCommand() + ", "
                                    + JCommomAPI.formatApiString(packageAPI.getBody()) + "]");

                            System.out.println("Monitor Unexpected Message [" + packageAPI.getCommand() + ", "
                                    + JCommomAPI.formatApiString(packageAPI.getBody()) + "]");
                            break;
                    }
                }
                // Executed every pass, even after a null receive or an empty body, resending the
                // unchanged snapshot.
                addMonitorToSend(jMonitor);

            }

            // After a normal exit, discards at most one pending message with a 500 ms timeout,
            // then sets the 5 s timeout that stop() also uses.
            tcpClient.setSocketTimeout(500);
            tcpClient.receiveMonitorMessage();
            tcpClient.setSocketTimeout(5 * 1000);


        }).start();
    }



    /**
     * Failed emitters, those throwing IOException, are gathered during the pass and removed
     * afterwards, so delivery to the remaining subscribers continues.
     */
    private void addMonitorToSend(JMonitor jMonitor) {
        List<SseEmitter> deadEmitters = new ArrayList<SseEmitter>();
        emitters.forEach(emitter -> {
            try {
                emitter.send(SseEmitter.event()
                        .data(jMonitor));
            } catch (IOException e) {
                deadEmitters.add(emitter);
            }
        });
        emitters.removeAll(deadEmitters);
    }

    /**
     * Clears monitorOn, sends command 170 with an empty body via sendRequest and sets a 5 s socket
     * timeout.
     */
    public void stop() {
        logger.info("Stopping Converte Monitor");

        this.monitorOn = false;

        JPackageAPI packageAPI = new JPackageAPI(170, "");
        tcpClient.sendRequest(packageAPI);
        tcpClient.setSocketTimeout(5 * 1000);
    }
}
