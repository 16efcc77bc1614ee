/*
 * Builds the API DTO for a stored call record, the reverse of
 * JConvertEntityDtoToEntity.cdrDtoToCdr; every field is copied as it is except the instant, its
 * text and the cost.
 */
package com.obroro.apphost.commons.util;

import com.obroro.apphost.commons.entity.JCDR;
import com.obroro.apphost.commons.entity.dto.JCDRDto;

public final class JConvertEntityToEntityDto {

    private JConvertEntityToEntityDto() {
    }

    /**
     * O instante da chamada em milissegundos vem de {@code dateTimeLong} (ou da data, quando não
     * preenchido); o texto da data usa {@code yyyy-MM-dd HH:mm:ss}.
     */
    public static JCDRDto cdrToCdrDto(JCDR cdr) {
        // A dateTimeLong of 0 counts as not set; when it is unset and there is no date, both the
        // millis and the text are null.
        Long millis = cdr.getDateTimeLong() != 0 ? Long.valueOf(cdr.getDateTimeLong())
                : cdr.getDateTime() != null ? Long.valueOf(cdr.getDateTime().getMillis()) : null;
        String dateStr = cdr.getDateTime() != null ? cdr.getDateTime().toString("yyyy-MM-dd HH:mm:ss")
                : millis != null ? new org.joda.time.DateTime(millis.longValue()).toString("yyyy-MM-dd HH:mm:ss") : null;
        // The cost goes out as text, for example 1.5f as "1.5", which the DTO-to-entity cost
        // parsing reads back.
        return new JCDRDto(cdr.getId(), cdr.getLinkedId(), millis, dateStr, cdr.getSource(), cdr.getDestination(),
                cdr.getTicketType(), cdr.getStatus(), cdr.getDuration(), String.valueOf(cdr.getCost()),
                cdr.getCallType(), cdr.getTrunk(), cdr.getAccount_code(), cdr.getInfo(), cdr.getRecording_file(),
                cdr.getRoutePbx(), cdr.getDuration_ticket(), cdr.getTransfer_extension(), cdr.getAttributes(),
                cdr.getPasswordCall());
    }
}
