/*
 * Builds stored entities from API DTOs: a hosting with defaulted dates, guest numbers and
 * language, and a call record whose time and cost are normalised, with source and destination
 * swapped for one PBX. Each public method creates a fresh entity and copies the DTO field by
 * field. The private helpers turn loose text into a date, a language or a cost and fall back to a
 * default instead of failing; only malformed hosting dates still throw.
 */
package com.obroro.apphost.commons.util;

import com.obroro.apphost.commons.entity.JCDR;
import com.obroro.apphost.commons.entity.JGuestDetail;
import com.obroro.apphost.commons.entity.JHosting;
import com.obroro.apphost.commons.entity.dto.JCDRDto;
import com.obroro.apphost.commons.entity.dto.JHostingDto;
import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.commons.entity.enums.ETicketType;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * Conversões dos DTOs recebidos pela API nas entidades gravadas.
 */
public final class JConvertEntityDtoToEntity {

    private static final String CDR_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private JConvertEntityDtoToEntity() {
    }

    /**
     * Datas {@code yyyy-MM-dd} viram o início do dia; sem checkin vale hoje, sem checkout vale o
     * dia seguinte ao checkin. O idioma é o código de uma letra do PMS (P, E, S) ou o nome da
     * constante; sem idioma conhecido vale português. Sem quantidade de hóspedes vale 0 e 0.
     */
    public static JHosting hostingDtoToHosting(JHostingDto dto) {
        JHosting hosting = new JHosting();
        hosting.setGuestName(dto.getGuestName());
        hosting.setGuestLastName(dto.getGuestLastName());
        hosting.setEmail(dto.getEmail());
        hosting.setGender(dto.getGender());
        hosting.setShared(dto.isShared());
        hosting.setReservationNumber(dto.getNumberReservation());
        // Missing guest numbers become a JGuestDetail built with zeros, so readers never find null
        // there.
        hosting.setGuestNumber(dto.getGuestNumber() != null ? dto.getGuestNumber() : new JGuestDetail(0, 0));

        // A blank checkin means today at midnight; a present one that is not yyyy-MM-dd makes the
        // parse throw instead of defaulting.
        DateTime checkin = JStringUtils.isBlank(dto.getCheckinDate())
                ? DateTime.now().withTimeAtStartOfDay()
                : LocalDate.parse(dto.getCheckinDate().trim()).toDateTimeAtStartOfDay();
        // Checkout is derived from the checkin already computed, so checkin must be resolved
        // first: a checkin on day D with no checkout gives D plus one day at midnight.
        DateTime checkout = JStringUtils.isBlank(dto.getCheckoutDate())
                ? checkin.plusDays(1)
                : LocalDate.parse(dto.getCheckoutDate().trim()).toDateTimeAtStartOfDay();
        hosting.setCheckinDate(checkin);
        hosting.setCheckoutDate(checkout);

        hosting.setLanguage(toLanguage(dto.getLanguage()));
        return hosting;
    }

    public static JCDR cdrDtoToCdr(JCDRDto dto) {
        JCDR cdr = new JCDR();
        cdr.setLinkedId(dto.getLinkedId());
        cdr.setDateTime(toDateTime(dto));
        // The millisecond copy is taken from the date just set, so both fields always describe the
        // same instant.
        cdr.setDateTimeLong(cdr.getDateTime().getMillis());
        cdr.setSource(dto.getSource());
        cdr.setDestination(dto.getDestination());
        cdr.setTicketType(dto.getTicketType());
        cdr.setStatus(dto.getStatus());
        cdr.setDuration((int) dto.getDuration());
        cdr.setTrunk(dto.getTrunk());
        cdr.setAccount_code(dto.getAccount_code());
        cdr.setInfo(dto.getInfo());
        cdr.setRecording_file(dto.getRecording_file());
        cdr.setRoutePbx(dto.getRoutePbx());
        cdr.setDuration_ticket(dto.getDuration_ticket());
        cdr.setTransfer_extension(dto.getTransfer_extension());
        cdr.setAttributes(dto.getAttributes());
        cdr.setPasswordCall(dto.getPasswordCall());
        cdr.setCallType(dto.getCallType());
        cdr.setCost(toCost(dto.getCost()));
        return cdr;
    }

    /**
     * Como {@link #cdrDtoToCdr}, mas para o CDR do PBX Flux, que traz nas chamadas recebidas o
     * número externo na origem e o ramal no destino: nessas chamadas origem e destino são
     * trocados, para que a origem seja sempre o ramal (como nos CDRs do Ision).
     */
    public static JCDR cdrDtoFluxToCdrSrcByDst(JCDRDto dto) {
        JCDR cdr = cdrDtoToCdr(dto);
        // Only received and received-transfer calls are swapped, and originated calls keep the DTO
        // order; both values are read from the DTO, not from cdr, so neither is overwritten
        // halfway.
        if (dto.getTicketType() == ETicketType.RECEIVED || dto.getTicketType() == ETicketType.RECEIVED_TRANSF) {
            cdr.setSource(dto.getDestination());
            cdr.setDestination(dto.getSource());
        }
        return cdr;
    }

    private static ELanguage toLanguage(String language) {
        if (JStringUtils.isBlank(language)) {
            return ELanguage.PORTUGUESE;
        }
        // The one-letter PMS code is tried first; when that returns null, the text is compared
        // with the constant names, ignoring case and surrounding spaces, so "english" also
        // matches; anything else ends as PORTUGUESE.
        ELanguage lang = ELanguage.valueOfPmsAbbr(language);
        if (lang == null) {
            for (ELanguage l : ELanguage.values()) {
                if (l.name().equalsIgnoreCase(language.trim())) {
                    lang = l;
                }
            }
        }
        return lang != null ? lang : ELanguage.PORTUGUESE;
    }

    /**
     * Data da chamada: o instante em milissegundos, senão o texto {@code yyyy-MM-dd HH:mm:ss}
     * (data ou início da chamada), senão agora.
     */
    private static DateTime toDateTime(JCDRDto dto) {
        // A null or non-positive instant counts as missing, so a zero from the client falls
        // through to the text fields.
        if (dto.getDateTime() != null && dto.getDateTime() > 0) {
            return new DateTime(dto.getDateTime().longValue());
        }
        // The text fields are tried in order, date then start; one that fails to parse is skipped
        // rather than rejected, and when none works the call is stamped with the current time.
        for (String text : new String[] { dto.getDateTimeStr(), dto.getDateStart() }) {
            if (!JStringUtils.isBlank(text)) {
                try {
                    return DateTimeFormat.forPattern(CDR_DATE_PATTERN).parseDateTime(text.trim());
                } catch (IllegalArgumentException e) {
                    // tenta o próximo campo
                }
            }
        }
        return DateTime.now();
    }

    private static float toCost(String cost) {
        if (JStringUtils.isBlank(cost)) {
            return 0f;
        }
        try {
            // A comma decimal separator is accepted, so "1,50" becomes 1.5; blank or unreadable
            // text gives 0 rather than an error.
            return Float.parseFloat(cost.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
