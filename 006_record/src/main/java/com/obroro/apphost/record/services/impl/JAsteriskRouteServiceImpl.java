/*
 * Manages Asterisk routes stored in the repository and turns them into the PJSIP recording
 * configuration. Every save, saveAll and deleteById marks a pending update, broadcasts it to all
 * registered server-sent event clients and reloads the route map. generateRoutes then rewrites the
 * configuration from the routes grouped by type and calls coreReload. On success it clears the
 * flag, and on failure it sets the flag again. findAllByType also fills each route's status from
 * live PJSIP registrations.
 */
package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.record.asterisk.IAsteriskService;
import com.obroro.apphost.record.entity.JAsteriskRoute;
import com.obroro.apphost.record.repository.IAsteriskRouteRepository;
import com.obroro.apphost.record.services.IAsteriskRouteService;
import com.obroro.apphost.record.utils.JTemplateUtils;
import com.obroro.asterisk.entity.JRegistration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Service
public class JAsteriskRouteServiceImpl implements IAsteriskRouteService {

    private final Logger LOGGER = LoggerFactory.getLogger(JAsteriskRouteServiceImpl.class);

    /**
     * Fixed absolute path that generateRoutes overwrites in full on every run.
     */
    private static final Path PJSIP_RECORDING_CONF = Paths
            .get("/etc/asterisk/obroro/endpoints/pjsip-recording.conf");

    /**
     * True while stored routes have changed since the last successful generateRoutes; it is held
     * only in memory, so it starts false after a restart.
     */
    private boolean hasUpdate;

    /**
     * The copy-on-write list lets send iterate over a snapshot while clients are added or removed
     * from other threads.
     */
    private final List<SseEmitter> emitters = new CopyOnWriteArrayList<>();

    @Autowired
    private IAsteriskRouteRepository asteriskRouteRepository;

    @Autowired
    private JRoutesService routeService;

    @Autowired
    private IAsteriskService asteriskService;

    /**
     * Broadcasts the value to all clients on every call, even when it has not changed.
     */
    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;

        send(hasUpdate);
    }

    @Override
    public void addEmitter(final SseEmitter emitter) {
        emitters.add(emitter);
    }

    @Override
    public void removeEmitter(final SseEmitter emitter) {
        emitters.remove(emitter);
    }

    @Override
    public void send(boolean info) {
        // Clients whose send fails with IOException are gathered here and dropped in one removeAll
        // after the loop, so a closed connection gets no further broadcasts.
        List<SseEmitter> deadEmitters = new ArrayList<>();

        emitters.forEach(emitter -> {

            try {
                emitter.send(SseEmitter.event().data(info));
            } catch (IOException ex) {
                LOGGER.error(ex.getLocalizedMessage(), ex);
                deadEmitters.add(emitter);
            }

        });

        emitters.removeAll(deadEmitters);
    }

    @Override
    public Optional<JAsteriskRoute> findById(Integer id) {
        return asteriskRouteRepository.findById(id);
    }

    @Override
    public Optional<JAsteriskRoute> findByUser(String user) {
        return asteriskRouteRepository.findByUser(user);
    }

    @Override
    public List<JAsteriskRoute> findAllBinded() {
        return asteriskRouteRepository
                .findAllByAsteriskRouteParentNotNullOrGroupParentNotNull();
    }

    @Override
    public List<JAsteriskRoute> findAll() {
        return asteriskRouteRepository.findAll();
    }

    public List<JAsteriskRoute> findByGroup(int group) {
        return asteriskRouteRepository.findAllByGroupId(group);
    }

    @Override
    public List<JAsteriskRoute> findAllByType(String type) {
        List<JAsteriskRoute> list = asteriskRouteRepository.findAllByType(type);

        // Registrations are fetched once per call and shared by every route in the list.
        List<JRegistration> registrations = asteriskService.pjsipShowRegistrations();
        list.forEach((route) -> {

            for (JRegistration registration : registrations) {

                if (registration.getRegistration().contains(route.getUser() + "@" + route.getLocalIp())) {
                    route.setStatus(registration.getStatus());
                    break;
                } else if (route.getType().equals("PBX_IN")
                        && registration.getRegistration().contains("pbx-in@" + route.getLocalIp())) {
                    route.setStatus(registration.getStatus());
                    break;
                }
            }

        });

        return list;
    }

    @Override
    public JAsteriskRoute save(JAsteriskRoute asteriskRoute) {
        // Persists first, then flags and broadcasts the change, then reloads the route map so it
        // sees the saved row.
        JAsteriskRoute route = asteriskRouteRepository.save(asteriskRoute);
        setHasUpdate(true);
        
        routeService.reloadMap();

        return route;
    }

    @Override
    public List<JAsteriskRoute> saveAll(List<JAsteriskRoute> asteriskRoutes) {
        List<JAsteriskRoute> route = asteriskRouteRepository.saveAll(asteriskRoutes);
        setHasUpdate(true);
        
        routeService.reloadMap();

        return route;
    }

    @Override
    public void deleteById(Integer id) {
        asteriskRouteRepository.deleteById(id);

        setHasUpdate(true);

        routeService.reloadMap();
    }

    @Override
    public void generateRoutes() throws IOException {
        LOGGER.info("Generating routes...");
        try {

            File file = PJSIP_RECORDING_CONF.toFile();

            // Truncate the configuration file before regenerating it
            try (PrintWriter writer = new PrintWriter(file)) {
                writer.print("");
            } catch (FileNotFoundException ex) {
                // A FileNotFoundException here, raised when the file cannot be opened or created,
                // is rethrown as IOException so that the outer handler restores the pending flag.
                throw new IOException("Arquivo pjsip.conf não encontrado", ex);
            }

            try (RandomAccessFile fileStream = new RandomAccessFile(file, "rw")) {

                FileChannel fileChannel = fileStream.getChannel();

                // The whole configuration is built in memory before any write, and its sections
                // follow the call order below: transports, the shared template, then PBX_IN, PBX,
                // CHIPWAY, CONVERTE, GATEWAY, VOIP and SIP_TRUNK endpoints. Each findAllByType
                // call queries registrations again, so each run makes eight registration queries.
                StringBuilder sb = new StringBuilder();

                LOGGER.debug("===============CREATE TRANSPORT===============================\n");

                findAllByType("SIP_TRANSPORT")
                        .forEach(route -> sb.append(JTemplateUtils.buildTransport(route)));
                sb.append(JTemplateUtils.buildTemplate());

                LOGGER.debug("===============CREATE ENDPOINTS INBOUND=======================\n");

                findAllByType("PBX_IN")
                        .forEach(route -> sb.append(JTemplateUtils.buildIncoming(route)));

                LOGGER.debug("===============CREATE ENDPOINTS USER PBX======================\n");

                findAllByType("PBX")
                        .forEach(route -> sb.append(JTemplateUtils.buildPbxRoute(route)));

                LOGGER.debug("===============CREATE ENDPOINTS CHIPWAY=======================\n");

                findAllByType("CHIPWAY")
                        .forEach(route -> sb.append(JTemplateUtils.buildGatewayOrConverteOrChipwayRoute(route)));

                LOGGER.debug("===============CREATE ENDPOINTS CONVERTE=======================\n");

                findAllByType("CONVERTE")
                        .forEach(route -> sb.append(JTemplateUtils.buildGatewayOrConverteOrChipwayRoute(route)));

                LOGGER.debug("===============CREATE ENDPOINTS GATEWAY=======================\n");

                findAllByType("GATEWAY")
                        .forEach(route -> sb.append(JTemplateUtils.buildGatewayOrConverteOrChipwayRoute(route)));

                LOGGER.debug("===============CREATE ENDPOINTS VOIP==========================\n");

                findAllByType("VOIP")
                        .forEach(route -> sb.append(JTemplateUtils.buildVoipRoute(route)));

                LOGGER.debug("===============CREATE ENDPOINTS SIP TRUNK=====================\n");

                findAllByType("SIP_TRUNK")
                        .forEach(route -> sb.append(JTemplateUtils.buildSipTrunkRoute(route)));

                // getBytes without arguments uses the platform default charset.
                byte[] strBytes = sb.toString().getBytes();

                Files.write(file.toPath(), strBytes);

                fileStream.close();
                fileChannel.close();

                // The reload runs only after the write succeeds, so Asterisk is asked to reload
                // only once the new file is in place.
                asteriskService.coreReload();

            } catch (IOException ex) {
                throw new IOException("Erro ao salvar arquivo pjsip.conf", ex);
            }

            // The flag clears only when both the write and the reload returned without
            // IOException.
            setHasUpdate(false);
        } catch (IOException ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);
            setHasUpdate(true);
            throw ex;
        }
    }

    @Override
    public void sendRegister(String user) {
        // The registration name is the user plus _reg; for example, 1001 becomes 1001_reg.
        asteriskService.pjsipSendRegister(user + "_reg");
    }

    @Override
    public boolean hasUpdate() {
        return hasUpdate;
    }
}
