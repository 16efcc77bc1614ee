/*
 * Runs once per call as an Asterisk FastAGI script. It checks recording licenses, then for the
 * "outbound" and "inbound" contexts starts a call recording and sets channel variables such as
 * DIAL, PEER and TIMEOUT(absolute). It ends by checking disk usage, sending alerts or cleaning old
 * recordings. verifyLicenses must pass before any routing or recording happens. The static route
 * counter is shared by every call, so consecutive outbound calls through a CHIPWAY group rotate
 * across its routes.
 */
package com.obroro.apphost.record.asterisk.agi;

import com.obroro.apphost.record.JMain;
import com.obroro.apphost.record.entity.JAsteriskRoute;
import com.obroro.apphost.record.entity.JGroup;
import com.obroro.apphost.record.services.IAsteriskRouteService;
import com.obroro.apphost.record.services.ICleanRecordingService;
import com.obroro.apphost.record.services.IEmailAlertService;
import com.obroro.apphost.record.services.IFileService;
import com.obroro.apphost.record.services.IGroupService;
import com.obroro.apphost.record.services.JRecordingLicenseService;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;
import org.asteriskjava.fastagi.AgiRequest;
import org.asteriskjava.fastagi.BaseAgiScript;

public class JVerifyLicenses extends BaseAgiScript {

    private static final Path RECORDING_PATH = Paths.get("/var/spool/asterisk/recording");
    /**
     * Percent of disk use above which a critical alert is sent and old recordings are cleaned; 95
     * itself still counts as within the limit.
     */
    private static final Integer STORAGE_LIMIT = 95;
    /**
     * Percent of disk use from which, up to STORAGE_LIMIT, a warning email is sent.
     */
    private static final Integer STORAGE_WARNING = 80;
    /**
     * Starts at -1 so the first outbound CHIPWAY call picks route index 0.
     */
    private static Integer nextAsteriskRoute = -1;

    /**
     * Set at the start of each service call from JMain.ctx, so they are only usable after that
     * lookup has run.
     */
    private IAsteriskRouteService asteriskRouteService;
    private IGroupService groupService;
    private IFileService fileService;
    private JRecordingLicenseService recordingLicenseService;
    private ICleanRecordingService cleanRecordingService;
    private IEmailAlertService emailService;

    @Override
    public void service(AgiRequest request, AgiChannel channel) throws AgiException {
        try {
            exec("NoOp", new String[] { "Iniciada execução da AGI" });
            // These lookups must come before verifyLicenses, which reads recordingLicenseService.
            asteriskRouteService = (IAsteriskRouteService) JMain.ctx.getBean(IAsteriskRouteService.class);
            groupService = (IGroupService) JMain.ctx.getBean(IGroupService.class);
            fileService = (IFileService) JMain.ctx.getBean(IFileService.class);
            recordingLicenseService = (JRecordingLicenseService) JMain.ctx.getBean(JRecordingLicenseService.class);
            cleanRecordingService = (ICleanRecordingService) JMain.ctx.getBean(ICleanRecordingService.class);
            emailService = (IEmailAlertService) JMain.ctx.getBean(IEmailAlertService.class);

            String context = request.getParameter("context");

            if (verifyLicenses(context)) {
                // The peer is looked up once by CDR(src) and used by both branches: for the
                // outbound route choice and for the inbound caller-ID rule.
                Optional<JAsteriskRoute> peer = asteriskRouteService.findByUser(getVariable("CDR(src)"));

                exec("NoOp", new String[] { "Contexto identificado: " + context });

                // Contexts other than "outbound" and "inbound" start no recording and set no DIAL,
                // but still reach the storage check below.
                if (context.equals("outbound")) {
                    createFileRecording();

                    setVariable("TYPE_CALL", "SAIDA");

                    exec("NoOp", new String[] { "Buscando pelo peer: " + getVariable("CDR(src)") });
                    exec("NoOp", new String[] { "Verificando se peer possui algum vínculo" });
                    if (peer.isPresent()) {
                        JAsteriskRoute route = peer.get();

                        // A group link takes priority over a direct parent route; only routes with
                        // neither are left without a DIAL target.
                        if (route.getGroupParent() != null) { //chipway
                            exec("NoOp", new String[] { "Buscando rotas do grupo " + route.getGroupParent().getName() });
                            Optional<JGroup> group = groupService.findById(route.getGroupParent().getId());
                            if (group.isPresent()) {
                                JGroup g = group.get();

                                // Only groups of type CHIPWAY that have at least one route are
                                // dialled through; other types reach the else branch and the call
                                // is not routed.
                                if (g.getType().equals("CHIPWAY") && !g.getJAsteriskRouteList().isEmpty()) {
                                    exec("NoOp",
                                            new String[] { getVariable("CALLERID(all)") + " - Entrou no contexto outbound chipway. Via "
                                                    + getVariable("CALLERID(num)") + ". Numero discado " + getVariable("EXTEN") + ".)" });
                                    setVariable("SIZE", String.valueOf(g.getJAsteriskRouteList().size()));
                                    // round-robin over the group's routes, shared across calls
                                    if (nextAsteriskRoute < (g.getJAsteriskRouteList().size() - 1)) {
                                        nextAsteriskRoute++;
                                    } else {
                                        nextAsteriskRoute = 0;
                                    }
                                    // With three routes, successive calls move the counter -1, 0,
                                    // 1, 2, 0; a value left over from a larger group also resets
                                    // to 0.
                                    setVariable("N", String.valueOf(nextAsteriskRoute));
                                    // N is read back from the channel, so the list index is
                                    // whatever value Asterisk returns for the variable just set.
                                    setVariable("TODIAL", g.getJAsteriskRouteList().get(Integer.valueOf(getVariable("N"))).getUser());
                                    // DEVICE_STATE reports the PJSIP endpoint's state; only
                                    // NOT_INUSE is treated as free.
                                    setVariable("STATUS", getVariable("DEVICE_STATE(PJSIP/" + getVariable("TODIAL") + ")"));

                                    exec("NoOp", new String[] { "Verificando status dos Chipways" });
                                    if (getVariable("STATUS").equals("NOT_INUSE")) {
                                        setVariable("PEER", g.getJAsteriskRouteList().get(Integer.valueOf(getVariable("N"))).getUser());
                                        setVariable("DIAL", "PJSIP/" + getVariable("EXTEN") + "@" + getVariable("PEER"));
                                        // TIMEOUT(absolute) is in seconds, so 18000 caps the call
                                        // at five hours.
                                        setVariable("TIMEOUT(absolute)", "18000");

                                        // EXISTS returns 0 for an empty value, so DIALSTATUS is
                                        // set to NOCHANAVAIL only when it has no value yet.
                                        if (getVariable("EXISTS(" + getVariable("DIALSTATUS") + ")").equals("0")) {
                                            setVariable("DIALSTATUS", "NOCHANAVAIL");
                                        }
                                    } else { //chipway
                                        // COUNT limits the search to SIZE attempts, so when every
                                        // route is busy the loop ends without setting DIAL.
                                        setVariable("COUNT", "0");

                                        exec("NoOp", new String[] { "Procurando por Chipways disponíveis" });
                                        while (Integer.valueOf(getVariable("COUNT")) < Integer.valueOf(getVariable("SIZE"))) {

                                            // Within this loop N is treated as 1-based: it
                                            // advances by one, wraps to 1 once it passes SIZE, and
                                            // the list is indexed at N-1.
                                            setVariable("N", String.valueOf(Integer.valueOf(getVariable("N")) + 1));
                                            if (Integer.valueOf(getVariable("N")) > Integer.valueOf(getVariable("SIZE"))) {
                                                setVariable("N", "1");
                                            } else {
                                                setVariable("N", getVariable("N"));
                                            }

                                            setVariable("TODIAL",
                                                    g.getJAsteriskRouteList().get(Integer.valueOf(getVariable("N")) - 1).getUser());
                                            setVariable("STATUS", getVariable("DEVICE_STATE(PJSIP/" + getVariable("TODIAL") + ")"));

                                            if (getVariable("STATUS").equals("NOT_INUSE")) {
                                                setVariable("PEER", getVariable("TODIAL"));
                                                setVariable("DIAL", "PJSIP/" + getVariable("EXTEN") + "@" + getVariable("PEER"));
                                                setVariable("TIMEOUT(absolute)", "18000");
                                                break;
                                            } else {
                                                setVariable("COUNT", String.valueOf(Integer.valueOf(getVariable("COUNT")) + 1));
                                            }
                                        }
                                        // Same rule as above: after the search, an empty
                                        // DIALSTATUS becomes NOCHANAVAIL.
                                        if (getVariable("EXISTS(" + getVariable("DIALSTATUS") + ")").equals("0")) {
                                            setVariable("DIALSTATUS", "NOCHANAVAIL");
                                        }
                                    }
                                } else {
                                    exec("NoOp", new String[] { "Não existem rotas para o grupo de " + g.getType()
                                            + ", a chamada não pode ser concluída" });
                                }
                            } else {
                                exec("NoOp", new String[] { "Grupo não encontrado, a chamada não pode ser concluída" });
                            }
                        } else if (route.getAsteriskRouteParent() != null) {

                            if (route.getAsteriskRouteParent().isSendCidNum()) {

                                exec("NoOp", new String[] { "Velho CALLERID(num): " + getVariable("CALLERID(num)") });
                                // When the parent route has sendCidNum set, the caller-ID name is
                                // copied into the number that is sent out.
                                setVariable("CALLERID(num)", getVariable("CALLERID(name)"));
                                exec("NoOp", new String[] { "Novo CALLERID(num): " + getVariable("CALLERID(num)") });
                            }

                            exec("NoOp", new String[] { getVariable("CALLERID(all)") + " - Entrou no contexto outbound. Via "
                                    + getVariable("CALLERID(num)") + ". Numero discado " + getVariable("EXTEN") + ".)" });
                            // A directly linked route always dials through its parent route's
                            // user, without any status check.
                            setVariable("PEER", route.getAsteriskRouteParent().getUser());
                            setVariable("DIAL", "PJSIP/" + getVariable("EXTEN") + "@" + getVariable("PEER"));
                            setVariable("TIMEOUT(absolute)", "18000");
                        } else {
                            exec("NoOp", new String[] { "Rota não possui vínculo cadastrado, a chamada não pode ser concluída" });
                        }
                    } else {
                        exec("NoOp", new String[] { "Rota não cadastrada no Gravador, a chamada não pode ser concluída" });
                    }

                } else if (context.equals("inbound")) {
                    createFileRecording();

                    setVariable("TYPE_CALL", "ENTRADA");
                    // An empty caller-ID name is filled with the caller number, so the name used
                    // below is never blank.
                    if (getVariable("EXISTS(" + getVariable("CALLERID(name)") + ")").equals("0")) {
                        setVariable("CALLERID(name)", getVariable("CALLERID(num)"));
                    }

                    exec("NoOp", new String[] { "CDR(src) - " + getVariable("CDR(src)") + "." });

                    if (peer.isPresent()) {
                        boolean sendCidNumInbound = peer.get().isSendCidNumInbound();

                        if (sendCidNumInbound) {
                            // The inbound flag on the caller's own route decides whether the name
                            // replaces the number.
                            setVariable("CALLERID(num)", getVariable("CALLERID(name)"));
                            exec("NoOp", new String[] { "CALLERID(num) CHANGED: " + getVariable("CALLERID(num)") });
                        } else {
                            exec("NoOp", new String[] { "CALLERID(num) NOT CHANGED: " + getVariable("CALLERID(num)") });
                        }
                    }

                    exec("NoOp", new String[] { "Channel - " + getVariable("CHANNEL(endpoint)") + "." });

                    // Inbound calls always dial the dialled extension through the pbx-in endpoint.
                    setVariable("DIAL", "PJSIP/" + getVariable("EXTEN") + "@pbx-in");
                    setVariable("TIMEOUT(absolute)", "18000");
                }

                // A separate try lets a storage or email failure be logged without discarding the
                // routing variables already set.
                try {
                    double usage = this.getStorageUsage();

                    // For example, 85 percent sends a warning, 50 percent only logs, and 96
                    // percent sends a critical alert and starts cleaning.
                    if (usage <= STORAGE_LIMIT) {
                        if (usage >= STORAGE_WARNING) {
                            exec("NoOp", new String[] { "*** Preparando envio de e-mail de warning ***" });
                            emailService.sendDiskAlert();
                        } else {
                            exec("NoOp", new String[] { "*** Processo de trigger de chamada executado - storage emã " + usage + " ***" });
                        }
                    } else {
                        emailService.sendDiskAlertCritical();
                        exec("NoOp", new String[] { "*** Executando limpeza de disco ***" });
                        cleanRecordingService.cleanOldRecordings();
                    }
                } catch (Exception ex) {
                    exec("NoOp", new String[] { "Ocorreu um erro inesperado na AGI: " + ExceptionUtils.getStackTrace(ex) });
                }

            } else {
                // verifyLicenses has already played the message or signalled congestion; here the
                // refusal is only logged.
                exec("NoOp", new String[] { "*** Fora do range de licencas ***" });
            }

        } catch (Exception ex) {
            // Any failure, including a bean lookup or a non-numeric group count, is written to the
            // Asterisk log as a NoOp instead of being rethrown.
            exec("NoOp", new String[] { "Ocorreu um erro inesperado na AGI: " + ExceptionUtils.getStackTrace(ex) });
        } finally {
            exec("NoOp", new String[] { "Execução da AGI finalizada" });
        }
    }

    /**
     * Records both directions of the call with MixMonitor into a .gsm file named after
     * CHANNEL(linkedid), so channels sharing that id use the same file name.
     */
    public void createFileRecording() throws AgiException {

        exec("NoOp", new String[] { "Criando arquivo de gravação" });
        Path recordingFileGsm = RECORDING_PATH.resolve(getVariable("CHANNEL(linkedid)") + ".gsm");
        exec("MixMonitor", new String[] { recordingFileGsm + ",W(1)" });
    }

    /**
     * Returns false on a license service error or when the calls in the recording group exceed the
     * purchased quantity; only the second case signals congestion to the caller.
     */
    public boolean verifyLicenses(String context) throws AgiException {
        exec("NoOp", new String[] { "Verificação de licença iniciada" });

        // When there is an error, the channel is never added to the recording group, so it does
        // not count toward GROUP_COUNT.
        if (recordingLicenseService.getError() != null) {
            exec("NoOp", new String[] {
                    recordingLicenseService.getError().getDescription() });
            return false;
        }

        // The channel joins the "recording" group before counting, so the count includes this
        // call.
        setVariable("GROUP()", "recording");
        int total = recordingLicenseService.getQuantity();
        String groupCount = getVariable("GROUP_COUNT(recording)");
        setVariable("SIMULTCALL", groupCount);

        // With 10 licenses and 10 channels in the group the result is 0 and the call is allowed;
        // an 11th channel gives -1 and is refused.
        int quantityLicenses = total - Integer.valueOf(groupCount);

        exec("NoOp", new String[] { "Total de licenças adquiridas: " + total });
        exec("NoOp", new String[] { "Total de licenças disponíveis para uso: " + quantityLicenses });

        if (quantityLicenses < 0) {
            // Outbound callers are answered so that the "licenses" prompt can be played before
            // congestion; inbound callers only get congestion.
            if (context.equals("outbound")) {
                answer();
                exec("Playback", new String[] { "licenses" });
                exec("Congestion", new String[] { "5" });
                exec("NoOp", new String[] { "Sistema sem licença para realizar ligação para o numero " + getVariable("EXTEN") });
            } else {
                exec("Congestion", new String[] { "5" });
                exec("NoOp", new String[] { "Sistema sem licença para receber ligação do numero " + getVariable("CDR(src)") });
            }
            return false; //*** Fora do range de licencas ***
        } else {
            exec("NoOp", new String[] { "Licença autorizada" });
            return true;
        }
    }

    /**
     * Gives the same logged usage reading as getStorageUsage, reduced to whether it is at or below
     * STORAGE_LIMIT.
     */
    public boolean verifyStorage() throws AgiException {
        exec("NoOp", new String[] { "Verificação de armazenamento iniciada" });
        double used = fileService.getUsedStoragePercent();
        exec("NoOp", new String[] { "*** Uso do disco em: " + used + "% ***" });

        if (used <= STORAGE_LIMIT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Logs the used-storage percent from fileService and returns it unchanged, so service can
     * apply both thresholds.
     */
    public double getStorageUsage() throws AgiException {
        exec("NoOp", new String[] { "Verificação de armazenamento iniciada" });
        double used = fileService.getUsedStoragePercent();
        exec("NoOp", new String[] { "*** Uso do disco em: " + used + "% ***" });
        return used;
    }
}
