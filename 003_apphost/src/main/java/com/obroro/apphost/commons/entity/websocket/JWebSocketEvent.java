package com.obroro.apphost.commons.entity.websocket;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.obroro.apphost.commons.entity.ABaseEntity;
import com.obroro.apphost.commons.entity.JAlarmClock;
import com.obroro.apphost.commons.entity.JCDR;
import com.obroro.apphost.commons.entity.JExtension;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.adapter.JPayloadAdapter;
import com.obroro.apphost.commons.entity.dto.JHostingDto;
import com.obroro.apphost.commons.entity.enums.EEvent;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

/**
 * A classe {@code JWebSocketEvent} define uma estrutura de comunicação composta por
 * quatro principais campos: <i>name</i>, <i>sessionId</i>, <i>timestamp</i> e
 * <i>payload</i>.
 * <p>
 * O nome {@code name} associa a mensagem a um evento do enumerador {@link EEvent}.
 * <p>
 * O {@code sessionId}, nulo por padrão, é o identificador de uma conexão específica.
 * <p>
 * A data e hora em que a mensagem foi criada é identificada através do {@code timestamp}.
 * <p>
 * E por fim, o conteúdo útil é inserido em {@code payload}, do tipo {@link JBaseTicket},
 * que pode ser convertido de e para JSON.
 */
@SuppressWarnings("WeakerAccess")
public class JWebSocketEvent extends ABaseEntity {

    //------------------------------------------------------------------------------------------------------------------
    // Métodos estáticos FACTORY
    //------------------------------------------------------------------------------------------------------------------
    public static JWebSocketEvent billingEvent(JCDR cdr) {

        // Charging events wrap the CDR in a new ticket; isChargingEvent depends on the CHARGING
        // name set here.
        return new JWebSocketEvent(EEvent.CHARGING,
                new JChargingTicket(cdr));
    }

    public static JWebSocketEvent checkinEvent(JRoom room, JHostingDto hosting) {

        return new JWebSocketEvent(EEvent.CHECKIN,
                new JCheckinTicket(room, hosting));
    }

    public static JWebSocketEvent roomStatusEvent(JRoomStatusTicket ticket) {

        return new JWebSocketEvent(EEvent.ROOM_STATUS, ticket);
    }

    public static JWebSocketEvent minibarEvent(JMinibarTicket ticket) {

        return new JWebSocketEvent(EEvent.MINIBAR, ticket);
    }

    public static JWebSocketEvent alarmClockEvent(JAlarmClock alarmClock) {

        // alarmClock must not be null, because its toAlarmClockTicket result becomes the payload.
        return new JWebSocketEvent(EEvent.ALARM_CLOCK,
                alarmClock.toAlarmClockTicket());
    }

    public static JWebSocketEvent checkoutEvent(JRoom room) {

        return new JWebSocketEvent(EEvent.CHECKOUT, new JCheckoutTicket(room));
    }

    public static JWebSocketEvent roomChangeEvent(JRoom source, JRoom destination, String reason, JHostingDto hostingDto) {

        return new JWebSocketEvent(EEvent.ROOM_CHANGE,
                new JRoomChangeTicket(source, destination, reason, hostingDto));
    }

    public static JWebSocketEvent roomChangeGuestEvent(JRoom room, JHostingDto hosting) {

        // This reuses the check-in ticket under DATA_CHANGE, so only the name tells a guest data
        // change from a check-in.
        return new JWebSocketEvent(EEvent.DATA_CHANGE,
                new JCheckinTicket(room, hosting));
    }
    
    public static JWebSocketEvent roomUpdateEvent(JRoom room) {

        return new JWebSocketEvent(EEvent.ROOM_UPDATE,
                new JRoomUpdateTicket(room));
    }

    public static JWebSocketEvent roomNoteEvent(JRoomNote note) {

        return new JWebSocketEvent(EEvent.ROOM_NOTE, note);
    }

    public static JWebSocketEvent pmsConnectionEvent(boolean isConnected) {

        return new JWebSocketEvent(EEvent.PMS_CONNECTION,
                new JPMSConnectionStatus(isConnected));
    }

    public static JWebSocketEvent pbxCheckinEvent(JPBXCheckinTicket checkinTicket) {

        return new JWebSocketEvent(EEvent.PBX_CHECKIN, checkinTicket);
    }

    public static JWebSocketEvent pbxCheckoutEvent(JPBXCheckoutTicket extension) {

        return new JWebSocketEvent(EEvent.PBX_CHECKOUT, extension);
    }

    public static JWebSocketEvent pbxExcludedRoomExtendionEvent(JPBXCheckoutTicket extension) {

        // This uses the same ticket type as pbxCheckoutEvent, and only the EXCLUDED_ROOM name
        // differs.
        return new JWebSocketEvent(EEvent.EXCLUDED_ROOM, extension);
    }

    public static JWebSocketEvent mailboxEvent(JExtension extension,
                                               Integer newMessages) {

        // newMessages is unboxed here, so a null count throws NullPointerException before the
        // ticket is built.
        return new JWebSocketEvent(EEvent.PBX_MAILBOX,
                new JPBXMailboxTicket(extension, newMessages.intValue()));
    }

    //------------------------------------------------------------------------------------------------------------------
    // Campos
    //------------------------------------------------------------------------------------------------------------------
    private EEvent name;
    /**
     * It stays null unless setSessionId is called, because no constructor sets it.
     */
    private String sessionId;
    /**
     * It holds epoch milliseconds, taken at construction unless setTimestamp overrides it.
     */
    private long timestamp;
    private JBaseTicket payload;

    /**
     * Each event owns its Gson, and all payload JSON conversion goes through it.
     */
    private Gson gson;

    //------------------------------------------------------------------------------------------------------------------
    // Construtor
    //------------------------------------------------------------------------------------------------------------------
    public JWebSocketEvent(EEvent name, JBaseTicket payload) {

        // This must run first so gson and timestamp exist; otherwise getPayloadAsJson would meet a
        // null gson.
        this(); // Inicialização da serialização
        this.name = name;
        this.payload = payload;
    }

    public JWebSocketEvent() {

        GsonBuilder builder = new GsonBuilder();
        // Payloads declared as JBaseTicket are converted by JPayloadAdapter in both directions.
        builder.registerTypeAdapter(JBaseTicket.class, new JPayloadAdapter());
        builder.registerTypeAdapter(DateTime.class, new JsonSerializer<DateTime>() {

            @Override
            public JsonElement serialize(DateTime t, Type type, JsonSerializationContext jsc) {
                // Only year, month and day are written, so time of day and zone are lost.
                return new JsonPrimitive(t.toString("yyyy-MM-dd"));
            }

        });

        builder.registerTypeAdapter(DateTime.class, new JsonDeserializer<DateTime>() {

            @Override
            public DateTime deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) throws JsonParseException {
                // A date written above parses back as start of day in the default zone, and a
                // non-primitive element throws IllegalStateException.
                return new DateTime(je.getAsJsonPrimitive().getAsString());
            }

        });

        gson = builder.create();
        // The two-argument constructor gets this creation time through this().
        timestamp = System.currentTimeMillis();
    }

    //------------------------------------------------------------------------------------------------------------------
    // Métodos públicos
    //------------------------------------------------------------------------------------------------------------------
    public EEvent getName() {
        return name;
    }

    public void setName(EEvent name) {
        this.name = name;
    }

    public boolean isChargingEvent() {

        // Enum constants compare by identity, and a null name yields false.
        return name == EEvent.CHARGING;
    }

    public boolean isRoomChange() {

        return name == EEvent.ROOM_CHANGE;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Insere o {@code timestamp}, que representa o momento em que a mensagem fora originada
     * no <i>Apphost</i>
     *
     * @param timestamp {@code long} contendo a data e hora da mensagem
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public JBaseTicket getPayload() {
        return payload;
    }

    /**
     * This keeps Jackson from emitting the derived string as an extra property.
     */
    @JsonIgnore
    public String getPayloadAsJson() {

        // The declared type JBaseTicket is passed so the registered adapter handles the payload.
        return gson.toJson(payload, JBaseTicket.class);
    }

    public void setPayloadAsJson(String payload) {

        // The current payload is replaced, and malformed JSON throws JsonSyntaxException.
        this.payload = gson.fromJson(payload, JBaseTicket.class);
    }

    /**
     * Determina o valor do conteúdo do {@code payload} de acordo com a requisição do ticket.
     *
     * @param payload Um {@link JBaseTicket} de acordo com a funcionalidade
     */
    public void setPayload(JBaseTicket payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        // sessionId and gson are left out of the text.
        return "JWebSocketEvent{"
                + "name=" + name
                + ", timestamp=" + timestamp
                + ", payload=" + payload
                + '}';
    }
}
