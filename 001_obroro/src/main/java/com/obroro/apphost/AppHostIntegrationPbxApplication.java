/*
 * Wires the PBX, voicemail and CDR event sources to the services that handle them, then opens
 * their connections once Spring has finished starting. In run, every listener is registered before
 * any connect call, so events that arrive as soon as a client connects already have a handler.
 * main retries startup once for three kinds of context failure, after moving the local database
 * file aside. Scheduling is switched on here, which drives timed beans such as the CDR buffer
 * resender.
 */
package com.obroro.apphost;

import com.obroro.apphost.commons.entity.websocket.JPBXCheckinTicket;
import com.obroro.apphost.commons.entity.websocket.JPBXCheckoutTicket;
import com.obroro.apphost.commons.entity.websocket.JPBXMailboxTicket;
import com.obroro.apphost.flux.cdr.process.JCDRProcessSendGC;
import com.obroro.apphost.flux.event.manager.JPageCdr;
import com.obroro.apphost.flux.service.JClientApiFluxService;
import com.obroro.apphost.service.JPBXService;
import com.obroro.apphost.service.JPropertyService;
import com.obroro.apphost.service.JRedirectRequestService;
import com.obroro.apphostwsclient.JPBXVmailWSClient;
import com.obroro.apphostwsclient.JPBXWSClient;
import com.obroro.rest.client.controller.extension.listener.impl.JCdrListener;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.flywaydb.core.api.FlywayException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.UnsatisfiedDependencyException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class AppHostIntegrationPbxApplication implements CommandLineRunner {

    /**
     * Static because main logs through it before any bean exists.
     */
    private static Logger log = LoggerFactory.getLogger(AppHostIntegrationPbxApplication.class);

    @Autowired
    private JPBXService pbxService;

    @Autowired
    private JPBXWSClient client;

    @Autowired
    private JPBXVmailWSClient clientVmail;
    
    @Autowired
    private JClientApiFluxService apiCdrFlux;
    
	@Autowired
	private JCDRProcessSendGC cdrProcess;

    @Autowired
    private JPropertyService propertyService;

    @Autowired
    private JRedirectRequestService moduleService;

    /**
     * If the first start throws, the exception is logged. For Flyway, unsatisfied-dependency or
     * bean-creation failures, startup is tried a second time with the same args. Any other
     * exception type ends the process after logging. A failure of the second attempt is only
     * logged, and there is no third attempt.
     */
    public static void main(String[] args) {
        try {
            SpringApplication.run(AppHostIntegrationPbxApplication.class, args);
        } catch (Exception e) {
            log.error("", e);
            String homeDir = System.getProperty("user.home");
            try {
                // On a startup failure the local database is assumed corrupt: move it aside and start again with defaults
                if (e instanceof FlywayException || e instanceof UnsatisfiedDependencyException || e instanceof BeanCreationException) {
                    Path path = Paths.get(homeDir + File.separator + ".examplevendor/integrador-pbx/.data/integration_db.mv.db");
                    File file = new File(path.toString());
                    File fileNew = new File(homeDir + File.separator + ".examplevendor/integrador-pbx/.data/integration_db.mv.db_error");
                    if (file.exists()) {
                        file.renameTo(fileNew);
                        log.error("Banco de dados corrompido, o mesmo foi renomeado para " + homeDir + File.separator + ".examplevendor/integrador-pbx/.data/integration_db.mv.db_error");
                        log.error("Integrador PBX voltou para configurações default ");
                    }
                    // The second start runs whether or not the file existed or the rename worked,
                    // since renameTo's result is not checked.
                    SpringApplication.run(AppHostIntegrationPbxApplication.class, args);
                }
            } catch (Exception ex) {
                log.error(ex.getLocalizedMessage(), ex);
            }

        }

    }

    @Override
    public void run(String... args) throws Exception {
        // The check-in and check-out listeners log the ticket's toString, then pass the whole
        // ticket to pbxService.
        client.setOnPbxCheckinListener(checkin -> {
            log.info("====CHECKIN====");
            log.info(checkin.toString());
            pbxService.checkin(checkin);
        });

        client.setOnPbxCheckoutListener(checkout -> {
            log.info("====CHECKOUT====");
            log.info(checkout.toString());
            pbxService.checkout(checkout);
        });

        client.setOnPbxMailboxListener(mailbox -> {
            log.info("====MAILBOX. EXTENSION: " + mailbox.getExtension().getExtensionNumber() + ". NEW MESSAGES: " + mailbox.getNewMessages() + "====");
            pbxService.notifyMailbox(mailbox.getExtension(), mailbox.getNewMessages());
        });

        // Both clients send mailbox counts to the same notifyMailbox call, so a count can come
        // from either connection.
        clientVmail.setOnPbxMailboxListener(mailbox -> {
            log.info("====MAILBOX. EXTENSION: " + mailbox.getExtension().getExtensionNumber() + ". NEW MESSAGES: " + mailbox.getNewMessages() + "====");
            pbxService.notifyMailbox(mailbox.getExtension(), mailbox.getNewMessages());
        });

        client.setOnPbxExcludedRoomListener(excluded -> {
            log.info("====EXCLUDED_ROOM====");
            pbxService.deleteRoom(excluded);
        });
        
        // Each CDR page from the flux service goes straight to cdrProcess, with no filtering here.
        apiCdrFlux.setCdrListener(new JCdrListener() {
			
			@Override
			public void onCdr(JPageCdr cdrEvent) {
				cdrProcess.process(cdrEvent);
				
			}
		});

        // Guest center is on only if the property flag is set and the "guestcenter" module reports
        // true. Because of the ternary, the module is queried only when the flag is true; a false
        // flag gives false without a call.
        client.connect(propertyService.getTypePBX(), propertyService.isIntegrationGuestCenter() ? moduleService.getModuleStatus("guestcenter") : false);
        // The voicemail client's flag comes from the property alone, with no module check.
        clientVmail.connect(propertyService.getTypePBX(), propertyService.isIntegrationVoicemail());
        pbxService.connect();
    }

}
