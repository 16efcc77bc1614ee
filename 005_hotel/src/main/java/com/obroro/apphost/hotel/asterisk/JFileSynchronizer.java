/*
 * Writes Asterisk configuration files from Velocity templates, using values read from the property
 * store, and then has the telephony connection reload the matching module. syncPJSIP fills the
 * pjsip template with port, language and host addresses. The syncVoiceMail methods fill the
 * voicemail template with message limits and a list of extensions; reloadVoiceMailRooms builds
 * that list from occupied rooms. mergeFile rebuilds the Velocity engine on every call, so the
 * template directory is read fresh each time, and it writes into the configured configuration
 * directory. setUpExtensionsFile adds an include line to the dialplan file of the given PBX type.
 */
package com.obroro.apphost.hotel.asterisk;

import com.obroro.apphost.commons.entity.JExtension;
import com.obroro.apphost.commons.entity.JProperty;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.enums.EPBXType;
import com.obroro.apphost.commons.entity.enums.EPropertyName;
import com.obroro.apphost.commons.util.JGetExternalIP;
import com.obroro.apphost.database.service.JExtensionService;
import com.obroro.apphost.database.service.JPropertyService;
import com.obroro.apphost.database.service.JRoomService;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JFileSynchronizer {

    //endpoints
    public static final String ASTERISK_SIP_FILE = "/endpoints/pjsip.conf";

    //voicemail
    public static final String ASTERISK_VOICEMAIL_FILE = "voicemail.conf";

    @Autowired
    private JPropertyService propertyService;

    @Autowired
    private JRoomService roomService;

    @Autowired
    private JExtensionService extensionService;

    @Autowired
    private IConnectAsterisk asterisk;

    private VelocityEngine ve;

    private Logger log = Logger.getLogger(JFileSynchronizer.class);

    /**
     * A new engine is built on every call, so the ASTERISK_TEMPLATE_DIR property is read at merge
     * time. getTemplate relies on ve having been set here first.
     */
    private void initVelocity() {
        ve = new VelocityEngine();
        ve.setProperty("file.resource.loader.path", propertyService.readByName(EPropertyName.ASTERISK_TEMPLATE_DIR).getValue());
        ve.init();
    }

    public void syncPJSIP() {

        // When Asterisk is disabled, no file is written and no reload happens. The result of the
        // external IP lookup is stored as the HOST_EXTERNAL property instead.
        if (this.propertyService.isAsteriskEnabled()) {
            String voipPort = this.propertyService.readByName(EPropertyName.CTI_VOIP_MODULE_PORT).getValue();

            String systemLanguage = this.propertyService.readByName(EPropertyName.SYSTEM_LANGUAGE).getValue();

            this.propertyService.readByName(EPropertyName.CTI_HOST).getValue();

            String ipExternal = this.propertyService.readByName(EPropertyName.HOST_EXTERNAL).getValue();

            String ipLocal = this.propertyService.readByName(EPropertyName.HOST_LOCAL).getValue();

            VelocityContext context = new VelocityContext();

            // These keys are the variable names that pjsip.vm can use.
            context.put("cti_voipmoduleport", voipPort);
            context.put("language", systemLanguage);
            context.put("host_local", ipLocal);
            context.put("host_external", ipExternal);

            // The file is written before the reload, so the pjsip module reads the new contents.
            mergeFile("pjsip.vm", ASTERISK_SIP_FILE, context);
            asterisk.pjsipReload();
        } else {
            propertyService.save(new JProperty().of(EPropertyName.HOST_EXTERNAL, JGetExternalIP.ipExternal()));
        }
    }

    /**
     * Sincroniza o voicemail sem ramais, com os limites de quantidade de
     * mensagens e tempo de gravação informados.
     */
    public void syncVoiceMail(int maxMessages, int messageMaxLength) {
        // Delegates to the full overload with an empty extension list.
        syncVoiceMail(maxMessages, messageMaxLength, Collections.emptyList());
    }

    /**
     * Quartos ocupados
     *
     */
    public void reloadVoiceMailRooms() {

        List<JRoom> occupiedRooms = roomService.readOccupiedRooms();

        // Only the first extension of each occupied room is kept. A room with no extension maps to
        // null and is filtered out, so three occupied rooms where one has no extension give two
        // entries.
        List<JExtension> extensions = occupiedRooms.stream().map(r -> {
            List<JExtension> list = extensionService.readExtensionsByRoom(r.getNumber());
            return list.isEmpty() ? null : list.get(0);
        })
                .filter(e -> e != null)
                .collect(Collectors.toList());

        log.info("Encontrado quartos ocupados: " + extensions.size());

        // Uses fixed limits: 20 for the message count and 60 for the maximum message length.
        syncVoiceMail(20, 60, extensions);

    }

    /**
     * Sincroniza arquivo do voice mail utilizando uma lista e parâmetros do
     * template.
     *
     * @param list
     * @param maxMessages
     * @param messageMaxLength
     */
    public void syncVoiceMail(int maxMessages, int messageMaxLength, List<JExtension> list) {
        // When Asterisk is disabled, this does nothing: no file is written and no reload happens.
        if (propertyService.isAsteriskEnabled()) {

            VelocityContext context = new VelocityContext();
            context.put("message_maxnum", maxMessages);
            context.put("message_maxlen", messageMaxLength);
            context.put("voicemail_list", list);

            mergeFile("voicemail.vm", ASTERISK_VOICEMAIL_FILE, context);
            log.info("Merge voicemails.conf");
            asterisk.voicemailReload();
        }
    }

    /**
     * Realiza merge do template com os parâmetros passados em params no arquivo
     * de destino do asterisk.
     *
     * @param templateFile nome do arquvio de templarte, deve estar no mesmo diretório configurado no banco
     * @param dest
     * @param params variáveis.
     */
    private void mergeFile(String templateFile, String dest, VelocityContext params) {
        initVelocity();
        // The target path is the ASTERISK_CONF_DIR value, then "/", then dest. FileWriter
        // truncates an existing file, and the writer is opened before the template is loaded. Only
        // IOException is caught and logged; Velocity's parse or not-found exceptions propagate to
        // the caller.
        try (Writer writer = new FileWriter(propertyService.readByName(EPropertyName.ASTERISK_CONF_DIR).getValue() + "/" + dest)) {
            Template template = getTemplate(templateFile);
            template.merge(params, writer);

        } catch (IOException ex) {
            log.error(ex.getMessage(), ex.getCause());
        }
    }

    /**
     * Realinza merge dos extensions dependendo de cada modelo PBX.
     *
     * @param pbx
     * @throws java.io.IOException
     */
    public void setUpExtensionsFile(EPBXType pbx) throws IOException {
        String leucoExtensionDir = propertyService.readByName(EPropertyName.ASTERISK_CONF_DIR).getValue() + "/extensions/*";
        String include = "#include \"" + leucoExtensionDir + "\"";
        // For ISION, extensions.conf is overwritten so that it holds only the include line.
        if (pbx == EPBXType.ISION) {
            Path extensionConfFile = Paths.get("/etc/asterisk", "extensions.conf");
            Files.write(extensionConfFile, Arrays.asList(new String[]{include}));
        } else if (pbx == EPBXType.FLUX) {

            // For FLUX, the custom file is created if missing and the include is appended only
            // when that exact line is absent, so repeated calls add it once. Any other PBX type
            // leaves every file untouched.
            Path extensionConfFile = Paths.get("/etc/asterisk", "extensions_custom.conf");

            if (!Files.exists(extensionConfFile)) {
                Files.createFile(extensionConfFile);
            }

            if (!Files.readAllLines(extensionConfFile).contains(include)) {
                Files.write(extensionConfFile, Arrays.asList(new String[]{include}), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }

        }
    }

    /**
     * Obtem o template, obtido pelo diretório padrão.
     *
     * @param template
     * @return
     * @throws ParseErrorException
     * @throws ResourceNotFoundException
     */
    private Template getTemplate(String template) throws ParseErrorException, ResourceNotFoundException {

        // It is called only from mergeFile, after initVelocity has set ve.
        return ve.getTemplate(template);
    }
}
