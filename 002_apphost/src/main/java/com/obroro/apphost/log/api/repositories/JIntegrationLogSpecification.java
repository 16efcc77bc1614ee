/*
 * Turns optional log filters into one JPA Specification over the JIntegrationLog entity properties
 * dateEvent, room, typeEvent, levelEvent and message. It is the property-name counterpart of the
 * column-based SQL text built by JIntegrationLogWhere.
 */
package com.obroro.apphost.log.api.repositories;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.log.api.entities.JIntegrationLog;
import com.obroro.apphost.log.api.utils.JSpecificationUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.jpa.domain.Specification;

public class JIntegrationLogSpecification {

    public static Specification<JIntegrationLog> byCriteria(final DateTime dateStart, final DateTime dateFinish, final String room, final EIntegrationLog type,
                                                            final ELevel level, String message) {

        // Only supplied filters add a criterion: null dates, types and levels are skipped, and so
        // are a blank room or message.
        List<Specification> criteria = new ArrayList<>();

        if (dateStart != null) {
            criteria.add(JSpecificationUtils.ge("dateEvent", dateStart.toDate()));
        }
        if (dateFinish != null) {
            criteria.add(JSpecificationUtils.le("dateEvent", dateFinish.toDate()));
        }
        if (!JStringUtils.isBlank(room)) {
            criteria.add(JSpecificationUtils.eq("room", room));
        }
        if (type != null) {
            criteria.add(JSpecificationUtils.enumMatcher("typeEvent", type));
        }
        if (level != null) {
            criteria.add(JSpecificationUtils.enumMatcher("levelEvent", level));
        }
        if (!JStringUtils.isBlank(message)) {
            criteria.add(JSpecificationUtils.containsLike("message", message));
        }
        // With nothing supplied the result is null rather than an empty specification, so callers
        // must treat null as "no filter".
        if (criteria.isEmpty()) {
            return null;
        }
        // Criteria are chained with and, so all of them must hold. For example, dateStart plus
        // room gives the dateEvent criterion AND the room criterion, in that order.
        Specification where = Specification.where(criteria.get(0));
        for (int i = 1; i < criteria.size(); i++) {
            where = where.and(criteria.get(i));
        }

        return where;
    }
}
