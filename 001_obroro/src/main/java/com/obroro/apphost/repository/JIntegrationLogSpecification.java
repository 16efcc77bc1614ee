/*
 * Builds a Spring Data JPA Specification for querying integration log entries. Each filter
 * argument that is non-null, or non-blank for text, adds one predicate on an entity attribute, and
 * all the predicates are joined with AND.
 */
package com.obroro.apphost.repository;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.entity.JIntegrationLog;
import com.obroro.apphost.service.EEventType;
import com.obroro.apphost.util.JSpecificationUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.jpa.domain.Specification;


public class JIntegrationLogSpecification {

    public static Specification<JIntegrationLog> byCriteria(DateTime dateStart, DateTime dateFinish,String extension, EIntegrationLog logType,ELevel level, String msgLike, EEventType eventType) {

        List<Specification> criteria = new ArrayList<>();

        // Either date bound may be given alone, which leaves that side of the range open.
        if (dateStart != null) {
            criteria.add( JSpecificationUtils.ge("dateEvent", dateStart.toDate()));
        }

        if (dateFinish != null) {
            criteria.add( JSpecificationUtils.le("dateEvent", dateFinish.toDate()));
        }

        // Text filters that JStringUtils reports as blank are skipped rather than matched
        // literally.
        if (!JStringUtils.isBlank(extension)) {
            criteria.add(JSpecificationUtils.eq( "extension", extension));
        }

        if (logType != null) {
            criteria.add(JSpecificationUtils.enumMatcher("logType", logType));
        }

        if (level != null) {
            criteria.add(JSpecificationUtils.enumMatcher("levelEvent", level));
        }

        if (!JStringUtils.isBlank(msgLike)) {
            criteria.add(JSpecificationUtils.containsLike( "message", msgLike));
        }

        if (eventType != null) {
            criteria.add( JSpecificationUtils.enumMatcher( "eventType", eventType));
        }


        // With no filters, this returns null rather than a specification, so callers must handle a
        // null result.
        if (criteria.isEmpty()) {
            return null;
        } else {
            // combine all given criteria with AND
            Specification where = Specification.where(criteria.get(0));
            // The loop starts at index 1 because the first predicate already seeds the chain; for
            // example, three filters give where(c0).and(c1).and(c2).
            for (int i=1; i<criteria.size() ; i++){
                where = where.and(criteria.get(i));
            }
            return where;
        }

    }

}
