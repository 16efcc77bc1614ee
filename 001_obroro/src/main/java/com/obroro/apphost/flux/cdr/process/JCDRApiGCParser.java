/*
 * Turns a batch of raw call records carried by a JCdrEvent into a JCDRApi that holds one JCDRDto
 * per distinct source and destination pair of each call, plus the id and date of the newest record
 * as a resume point. cdrToJCDR first drops the possibly incomplete last call of a full batch, then
 * sorts the records and groups them by linked id and then by JTuple. It sums durations per group
 * and maps each merged record's type onto source, destination and ticket type. JTuple serves only
 * as the value-equality key for that second grouping.
 */
package com.obroro.apphost.flux.cdr.process;

import com.obroro.apphost.commons.entity.dto.JCDRDto;
import com.obroro.apphost.entity.JCDRApi;
import com.obroro.apphost.entity.JCdr;
import com.obroro.apphost.flux.event.manager.JCdrEvent;
import com.obroro.apphost.util.JTipoLigacaoUtil;
import com.obroro.sistema256.enums.TipoLigacao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class JCDRApiGCParser {

    /**
     * Returns null when the event or its list is null or empty, when no DTO survives the
     * filtering, or when the newest record has a zero id or date; otherwise it returns a non-empty
     * list together with its cursor.
     */
    public static JCDRApi cdrToJCDR(JCdrEvent cdrEvent) {
        List<JCDRDto> cdrList = null;
        long lastId = 0L;
        // lastId and lastDate stay 0 unless a batch is processed, and the final check relies on
        // that to return null.
        long lastDate = 0;
        if (cdrEvent != null && cdrEvent.getCdrList() != null && !cdrEvent.getCdrList().isEmpty()) {
            List<JCdr> cdrAvoidBrokenList = new ArrayList<>();
            // A full batch may cut off the records of its last call, so that call is left out
            if (cdrEvent.getCdrList().size() >= 1000) {
                // The last linked id is read from the list in its received order, before any
                // sorting, and its whole group is then dropped wherever its records sit in the
                // batch.
                String lastLinkedId = cdrEvent.getCdrList().get(cdrEvent.getCdrList().size() - 1).getLinkedId();
                Map<String, List<JCdr>> cdrListGroupedByLinkedId = cdrEvent.getCdrList().stream().collect(Collectors.groupingBy(w -> w.getLinkedId()));
                // When the batch holds a single linked id, dropping it would leave nothing, so the
                // full batch is kept.
                if (cdrListGroupedByLinkedId.size() > 1) {
                    cdrListGroupedByLinkedId.remove(lastLinkedId);
                    // The flattened order follows the map's iteration order, which does not matter
                    // because the list is sorted next.
                    for (Map.Entry<String, List<JCdr>> cdrGroupList : cdrListGroupedByLinkedId.entrySet()) {
                        List<JCdr> cdrListAux = cdrGroupList.getValue();
                        for (JCdr cdrItem : cdrListAux) {
                            cdrAvoidBrokenList.add(cdrItem);
                        }
                    }
                } else {
                    cdrAvoidBrokenList = cdrEvent.getCdrList();
                }
            } else {
                // The event's own list is used here, so the sort below reorders it in place.
                cdrAvoidBrokenList = cdrEvent.getCdrList();
            }
            // The order comes from JCdr's natural ordering, and the last element after sorting
            // supplies lastId and lastDate.
            Collections.sort(cdrAvoidBrokenList);
            // Both branches pick the last element: a one-element list gives index 0, and the list
            // is never empty at this point.
            JCdr lastCdr = cdrAvoidBrokenList.get(cdrAvoidBrokenList.size() > 1 ? cdrAvoidBrokenList.size() - 1 : 0);
            lastId = lastCdr.getId();
            lastDate = lastCdr.getDate();
            cdrList = new ArrayList<>();
            Map<String, List<JCdr>> cdrListGroupedByLinkedId = cdrAvoidBrokenList.stream().collect(Collectors.groupingBy(w -> w.getLinkedId()));
            for (Map.Entry<String, List<JCdr>> cdrGroupListAux : cdrListGroupedByLinkedId.entrySet()) {
                // Within one call, records with equal source and destination collapse into one
                // group, and two null fields count as equal.
                Map<JTuple, List<JCdr>> cdrListGroupedBySrcDst = cdrGroupListAux.getValue().stream().collect(Collectors.groupingBy(w -> new JTuple(w.getSource(), w.getDestination())));
                List<JCdr> cdrItemListAux = new ArrayList<>();
                for (Map.Entry<JTuple, List<JCdr>> cdrItemList : cdrListGroupedBySrcDst.entrySet()) {
                    // The first record of the group is reused as the merged record and is changed
                    // in place, so after the loop its duration holds the group total; for example,
                    // durations 10, 20 and 5 give 35.
                    JCdr cdrAux = cdrItemList.getValue().get(0);
                    int duration = 0;
                    for (JCdr cdr : cdrItemList.getValue()) {
                        duration += cdr.getDuration();
                        cdrAux.setDuration(duration);
                    }
                    cdrItemListAux.add(cdrAux);
                }
                for (JCdr cdr : cdrItemListAux) {
                    // The two endpoint switches below together fill both source and destination
                    // for the six known types, trimming each value and turning null into an empty
                    // string. A null or unknown type leaves both empty, which excludes the record
                    // further down.
                    JCDRDto cdrApi = new JCDRDto();
                    //Call ID
                    cdrApi.setLinkedId(cdr.getLinkedId());
                    //Source
                    switch (cdr.getType() != null ? cdr.getType() : "") {
                        case "internal":
                            cdrApi.setSource(cdr.getSource() != null ? cdr.getSource().trim() : "");
                            break;
                        case "internal-transf":
                            cdrApi.setSource(cdr.getSource() != null ? cdr.getSource().trim() : "");
                            break;
                        case "input":
                            cdrApi.setDestination(cdr.getDestination() != null ? cdr.getDestination().trim() : "");
                            break;
                        case "input-transf":
                            cdrApi.setDestination(cdr.getDestination() != null ? cdr.getDestination().trim() : "");
                            break;
                        case "output":
                            cdrApi.setSource(cdr.getSource() != null ? cdr.getSource().trim() : "");
                            break;
                        case "output-transf":
                            cdrApi.setSource(cdr.getSource() != null ? cdr.getSource().trim() : "");
                            break;
                        default:
                            cdrApi.setSource("");
                            cdrApi.setDestination("");
                            break;
                    }
                    //Date/Time
                    String date = LocalDateTime.ofInstant(Instant.ofEpochMilli(cdr.getDate()), ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd/MM/yy"));
                    // The epoch milliseconds are formatted in the system zone and parsed back with
                    // SimpleDateFormat, so dateTime keeps only second precision; a timestamp 123
                    // ms past a second loses those 123 ms.
                    String time = LocalDateTime.ofInstant(Instant.ofEpochMilli(cdr.getDate()), ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
                    try {
                        cdrApi.setDateTime(sdf.parse(date + " " + time).getTime());
                        cdrApi.setDateTimeStr(date + " " + time);
                    } catch (ParseException ex) {
                        // A parse failure is only logged, which leaves dateTime and dateTimeStr
                        // unset while the DTO is still added.
                        Logger.getLogger(JCDRApiGCParser.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    //Duration
                    cdrApi.setDuration(cdr.getDuration());
                    //Destination
                    switch (cdr.getType() != null ? cdr.getType() : "") {
                        // This switch fills whichever endpoint the first switch left unset for the
                        // same type.
                        case "internal":
                            cdrApi.setDestination(cdr.getDestination() != null ? cdr.getDestination().trim() : "");
                            break;
                        case "internal-transf":
                            cdrApi.setDestination(cdr.getDestination() != null ? cdr.getDestination().trim() : "");
                            break;
                        case "input":
                            cdrApi.setSource(cdr.getSource() != null ? cdr.getSource().trim() : "");
                            break;
                        case "input-transf":
                            cdrApi.setSource(cdr.getSource() != null ? cdr.getSource().trim() : "");
                            break;
                        case "output":
                            cdrApi.setDestination(cdr.getDestination() != null ? cdr.getDestination().trim() : "");
                            break;
                        case "output-transf":
                            cdrApi.setDestination(cdr.getDestination() != null ? cdr.getDestination().trim() : "");
                            break;
                        default:
                            cdrApi.setDestination("");
                            cdrApi.setSource("");
                            break;
                    }
                    //Type
                    switch (cdr.getType() != null ? cdr.getType() : "") {
                        // The internal types map to INT and the input types to REC. Output,
                        // output-transf (which runs on into default) and every unrecognised or
                        // null type all end as ORIGEN.
                        case "internal":
                            cdrApi.setTicketType(JTipoLigacaoUtil.parseToTicketType(TipoLigacao.INT));
                            break;
                        case "internal-transf":
                            cdrApi.setTicketType(JTipoLigacaoUtil.parseToTicketType(TipoLigacao.INT));
                            break;
                        case "input":
                            cdrApi.setTicketType(JTipoLigacaoUtil.parseToTicketType(TipoLigacao.REC));
                            break;
                        case "input-transf":
                            cdrApi.setTicketType(JTipoLigacaoUtil.parseToTicketType(TipoLigacao.REC));
                            break;
                        case "output":
                            cdrApi.setTicketType(JTipoLigacaoUtil.parseToTicketType(TipoLigacao.ORIGEN));
                            break;
                        case "output-transf":
                            cdrApi.setTicketType(JTipoLigacaoUtil.parseToTicketType(TipoLigacao.ORIGEN));
                        default:
                            cdrApi.setTicketType(JTipoLigacaoUtil.parseToTicketType(TipoLigacao.ORIGEN));
                            break;
                    }
                    //Cost
                    cdrApi.setCost("0.0");
                    // The cost is always the fixed string 0.0, and the id is that of the merged
                    // record, the first one of its group.
                    cdrApi.setId(cdr.getId());
                    // This drops records whose type was unknown or whose source or destination was
                    // null or blank after trimming; such records still count toward lastId and
                    // lastDate.
                    if (!cdrApi.getSource().isEmpty() && !cdrApi.getDestination().isEmpty()) {
                        cdrList.add(cdrApi);
                    }
                }
            }
        }
        if (cdrList != null && !cdrList.isEmpty() && lastId != 0L && lastDate != 0L) {
            JCDRApi cdrApi = new JCDRApi();
            cdrApi.setLastId(lastId);
            cdrApi.setLastDate(lastDate);
            cdrApi.setCdrList(cdrList);
            return cdrApi;
        } else {
            return null;
        }
    }

    /**
     * Holds a source and destination pair as the grouping key. hashCode and equals both compare
     * the two fields null-safely, so equal pairs land in the same groupingBy bucket.
     */
    static class JTuple {

        String source;
        String destination;

        public JTuple(String source, String destination) {
            this.source = source;
            this.destination = destination;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getDestination() {
            return destination;
        }

        public void setDestination(String destination) {
            this.destination = destination;
        }

        @Override
        public int hashCode() {
            // Combines 7 with the two field hashes; for example, two null fields give
            // (7*67+0)*67+0 = 31423.
            int hash = 7;
            hash = 67 * hash + Objects.hashCode(this.source);
            hash = 67 * hash + Objects.hashCode(this.destination);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // The exact class must match, so an instance of a subclass never equals a JTuple.
            if (getClass() != obj.getClass()) {
                return false;
            }
            final JCDRApiGCParser.JTuple other = (JCDRApiGCParser.JTuple) obj;
            if (!Objects.equals(this.source, other.source)) {
                return false;
            }
            if (!Objects.equals(this.destination, other.destination)) {
                return false;
            }
            return true;
        }
    }
}
