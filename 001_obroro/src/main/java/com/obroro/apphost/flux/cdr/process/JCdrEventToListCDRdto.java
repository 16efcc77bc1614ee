/*
 * Flattens a CDR page into a single list of JCDRDto, keeping page order: sessions in order, and
 * tickets within each session in order. An empty page yields an empty list.
 */
package com.obroro.apphost.flux.cdr.process;

import com.obroro.apphost.commons.entity.dto.JCDRDto;
import com.obroro.apphost.commons.entity.enums.ETicketType;
import com.obroro.apphost.flux.event.manager.JPageCdr;

import java.util.ArrayList;
import java.util.List;

public class JCdrEventToListCDRdto {
    public static List<JCDRDto> cdrEventToListJCDRDto(JPageCdr cdrEvent) {
        List<JCDRDto> listCDRDto = new ArrayList<>();

        cdrEvent.getContent().forEach(session -> {
            session.getCdrList().forEach(cdrEventDto -> {
                // Duration fills two constructor slots, and the ticket type is mapped through
                // ETicketType.valueOfTypeFlux. The remaining slots get fixed literals or null. A
                // null duration throws when unboxed.
                listCDRDto.add(new JCDRDto(cdrEventDto.getId(), cdrEventDto.getLinkedId(), cdrEventDto.getDate(),
                        cdrEventDto.getDateFormatted(), cdrEventDto.getSource(), cdrEventDto.getDestination(),
                        ETicketType.valueOfTypeFlux(cdrEventDto.getType()), cdrEventDto.getStatus(),
                        cdrEventDto.getDuration().intValue(), "0.0", null, cdrEventDto.getTrunk(), cdrEventDto.getAccountCode(),
                        cdrEventDto.getSerial(), "", 0, cdrEventDto.getDuration().intValue(), "", null,null)
                );
            });
        });

        return listCDRDto;
    }

}
