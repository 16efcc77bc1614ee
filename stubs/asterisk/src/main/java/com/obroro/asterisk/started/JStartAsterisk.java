/*
 * Stand-in for the maker's Asterisk manager library (com.obroro.asterisk): an AMI client on
 * asterisk-java's ManagerConnection.
 *
 * Settings, each read as a system property (-DAMI_HOST=...) or else an environment variable:
 *   AMI_HOST (default localhost), AMI_PORT (default 5038),
 *   AMI_USER (default by application: "guestcenter" -> examplecorp, "rec" -> pbxadmin),
 *   AMI_PASSWORD (default empty),
 *   AGI_HOST / AGI_PORT (default 127.0.0.1 / 4573): the FastAGI server that plays the wake-up call.
 *
 * Reloads, PJSIP registrations and channel counts go as AMI "Command" actions with the Asterisk
 * CLI commands named in each method; wake-up calls as an asynchronous "Originate".
 */
package com.obroro.asterisk.started;

import com.obroro.asterisk.entity.JChannelCount;
import com.obroro.asterisk.entity.JRegistration;
import com.obroro.asterisk.events.IAsterisk;

import java.io.IOException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.asteriskjava.manager.AuthenticationFailedException;
import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.ManagerConnectionFactory;
import org.asteriskjava.manager.ManagerConnectionState;
import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.CommandAction;
import org.asteriskjava.manager.action.OriginateAction;
import org.asteriskjava.manager.event.DisconnectEvent;
import org.asteriskjava.manager.event.HangupEvent;
import org.asteriskjava.manager.event.ManagerEvent;
import org.asteriskjava.manager.event.MessageWaitingEvent;
import org.asteriskjava.manager.event.NewChannelEvent;
import org.asteriskjava.manager.response.CommandResponse;
import org.asteriskjava.manager.response.ManagerError;
import org.asteriskjava.manager.response.ManagerResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JStartAsterisk implements IConnectAsterisk {

    private static final Logger LOGGER = LoggerFactory.getLogger(JStartAsterisk.class);
    private static final long ACTION_TIMEOUT_MS = 10000;
    private static final long ALARM_RING_TIMEOUT_MS = 30000;
    private static final String PLAY_ALARM_SCRIPT = "com.obroro.apphost.hotel.asterisk.agi.scripts.JPlayAlarm";
    private static final Pattern COUNT_LINE = Pattern.compile("^\\s*(\\d+)\\s+(active channels?|active calls?|calls? processed)");

    private final List<IAsterisk.OnDisconnectListener> disconnectListeners = new CopyOnWriteArrayList<>();
    private final List<IAsterisk.OnHangUpListener> hangUpListeners = new CopyOnWriteArrayList<>();
    private final List<IAsterisk.OnNewChannelListener> newChannelListeners = new CopyOnWriteArrayList<>();
    private final List<IAsterisk.OnMessageWaitingListener> messageWaitingListeners = new CopyOnWriteArrayList<>();

    private ManagerConnection connection;

    /**
     * Prepares the connection for the application ("guestcenter" or "rec"), which picks the
     * default AMI user. Nothing is sent before login().
     */
    @Override
    public void connect(String app) {
        String defaultUser = "rec".equals(app) ? "pbxadmin" : "examplecorp";
        String host = setting("AMI_HOST", "localhost");
        int port = Integer.parseInt(setting("AMI_PORT", "5038"));
        String user = setting("AMI_USER", defaultUser);
        connection = new ManagerConnectionFactory(host, port, user, setting("AMI_PASSWORD", "")).createManagerConnection();
        connection.addEventListener(this::dispatch);
        LOGGER.info("Conexão AMI preparada para {}@{}:{} ({})", user, host, port, app);
    }

    @Override
    public void login() throws IOException, AuthenticationFailedException {
        try {
            connection().login();
        } catch (TimeoutException ex) {
            throw new IOException("Tempo esgotado no login AMI", ex);
        }
    }

    @Override
    public void disconnect() {
        if (connection != null && connection.getState() == ManagerConnectionState.CONNECTED) {
            connection.logoff();
        }
    }

    @Override
    public void restart() throws IOException, TimeoutException {
        command("core restart gracefully");
    }

    /** module: "dialplan", "pjsip", "voicemail" or "core". */
    @Override
    public void reloadModule(String module) throws IOException, TimeoutException {
        command(module + " reload");
    }

    @Override
    public void pjsipSendRegister(String registration) throws IOException, TimeoutException {
        command("pjsip send register " + registration);
    }

    @Override
    public void pjsipSendUnregister(String registration) throws IOException, TimeoutException {
        command("pjsip send unregister " + registration);
    }

    /**
     * Rows of "pjsip show registrations" after its "====" rule:
     * "<name>/<server URI>  <auth>  <status> [(exp. Ns)]".
     */
    @Override
    public List<JRegistration> pjsipShowRegistrations() throws IOException, TimeoutException {
        List<JRegistration> registrations = new ArrayList<>();
        boolean rows = false;
        for (String line : command("pjsip show registrations")) {
            if (line.trim().startsWith("====")) {
                rows = true;
                continue;
            }
            String[] cols = line.trim().split("\\s+");
            if (rows && cols.length >= 3 && !line.trim().startsWith("Objects found")) {
                registrations.add(new JRegistration(cols[0], cols[2]));
            }
        }
        return registrations;
    }

    /** "core show channels count": "N active channels", "N active calls", "N calls processed". */
    @Override
    public JChannelCount coreShowChannelsCount() throws IOException, TimeoutException {
        int channels = 0;
        int calls = 0;
        int processed = 0;
        for (String line : command("core show channels count")) {
            Matcher m = COUNT_LINE.matcher(line);
            if (m.find()) {
                int value = Integer.parseInt(m.group(1));
                if (m.group(2).startsWith("active channel")) {
                    channels = value;
                } else if (m.group(2).startsWith("active call")) {
                    calls = value;
                } else {
                    processed = value;
                }
            }
        }
        return new JChannelCount(channels, calls, processed);
    }

    /**
     * Calls extension "to" and, when answered, runs the wake-up AGI script with the period of the
     * day and the language. The caller ID name "WakeUp-<alarmClockId>" comes back in the Hangup
     * event. With a PBX (pbxType other than NONE) the call goes through the PJSIP endpoint named
     * "from" (the PBX host); otherwise straight to the PJSIP endpoint "to".
     */
    public void makeCallAlarm(String from, String to, String langDisplayAbbr, Long alarmClockId, String pbxType) {
        boolean viaPbx = pbxType != null && !"NONE".equalsIgnoreCase(pbxType) && from != null && !from.trim().isEmpty();
        OriginateAction originate = new OriginateAction();
        originate.setChannel("PJSIP/" + to + (viaPbx ? "@" + from.trim() : ""));
        originate.setCallerId("\"WakeUp-" + alarmClockId + "\" <" + to + ">");
        originate.setApplication("AGI");
        originate.setData("agi://" + setting("AGI_HOST", "127.0.0.1") + ":" + setting("AGI_PORT", "4573") + "/" + PLAY_ALARM_SCRIPT
                + "?period=" + period() + "&language=" + langDisplayAbbr);
        originate.setTimeout(ALARM_RING_TIMEOUT_MS);
        originate.setAsync(true);
        try {
            connection().sendAction(originate, response -> {
                if (response instanceof ManagerError) {
                    LOGGER.error("Falha ao originar despertador {} para {}: {}", alarmClockId, to, response.getMessage());
                }
            });
            LOGGER.info("Despertador {} originado para {}", alarmClockId, originate.getChannel());
        } catch (IOException | IllegalArgumentException | IllegalStateException ex) {
            LOGGER.error("Falha ao originar despertador " + alarmClockId + " para " + to, ex);
        }
    }

    public void addDisconnectListener(IAsterisk.OnDisconnectListener listener) {
        disconnectListeners.add(listener);
    }

    public void addHangUpListener(IAsterisk.OnHangUpListener listener) {
        hangUpListeners.add(listener);
    }

    public void addNewChannelListener(IAsterisk.OnNewChannelListener listener) {
        newChannelListeners.add(listener);
    }

    public void addMessageWaintingListener(IAsterisk.OnMessageWaitingListener listener) {
        messageWaitingListeners.add(listener);
    }

    private void dispatch(ManagerEvent event) {
        if (event instanceof HangupEvent) {
            hangUpListeners.forEach(l -> deliver(l::onHangup, (HangupEvent) event));
        } else if (event instanceof NewChannelEvent) {
            newChannelListeners.forEach(l -> deliver(l::onNewChannel, (NewChannelEvent) event));
        } else if (event instanceof MessageWaitingEvent) {
            messageWaitingListeners.forEach(l -> deliver(l::onMessageWaiting, (MessageWaitingEvent) event));
        } else if (event instanceof DisconnectEvent) {
            disconnectListeners.forEach(l -> deliver(l::onDisconnect, (DisconnectEvent) event));
        }
    }

    private static <E extends ManagerEvent> void deliver(Consumer<E> listener, E event) {
        try {
            listener.accept(event);
        } catch (RuntimeException ex) {
            LOGGER.warn("Listener de {} falhou: {}", event.getClass().getSimpleName(), ex.toString());
        }
    }

    private List<String> command(String cli) throws IOException, TimeoutException {
        ManagerResponse response = connection().sendAction(new CommandAction(cli), ACTION_TIMEOUT_MS);
        if (response instanceof ManagerError) {
            throw new IOException("Comando AMI '" + cli + "' recusado: " + response.getMessage());
        }
        if (response instanceof CommandResponse && ((CommandResponse) response).getResult() != null) {
            return ((CommandResponse) response).getResult();
        }
        return new ArrayList<>();
    }

    private ManagerConnection connection() {
        if (connection == null) {
            throw new IllegalStateException("connect() não foi chamado");
        }
        return connection;
    }

    private static String period() {
        int hour = LocalTime.now().getHour();
        return hour < 12 ? "morning" : hour < 18 ? "afternoon" : "evening";
    }

    private static String setting(String name, String defaultValue) {
        String value = System.getProperty(name);
        if (value == null || value.trim().isEmpty()) {
            value = System.getenv(name);
        }
        return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
    }
}
