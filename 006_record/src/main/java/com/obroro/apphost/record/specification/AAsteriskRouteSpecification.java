/*
 * Builds Spring Data JPA specifications that filter route entities through the JPA criteria API.
 * byCriteria reads an integer-keyed map and turns each key that is present into a predicate, then
 * joins them all with and. The three single-field factories below it each return one equality
 * predicate. Every specification is cast to an intersection with Serializable so that the lambda
 * itself is serializable.
 */
package com.obroro.apphost.record.specification;

import com.obroro.apphost.record.criteria.AAsteriskRouteCriteria;
import com.obroro.apphost.record.entity.JAsteriskRoute;
import com.obroro.apphost.record.entity.JAsteriskRoute_;
import com.obroro.apphost.record.enums.EType;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.Predicate;

import org.springframework.data.jpa.domain.Specification;

public abstract class AAsteriskRouteSpecification {

	/**
	 * Cada critério presente no mapa gera um predicado de igualdade, diferença ou nulo; todos são combinados com and.
	 */
	public static Specification<JAsteriskRoute> byCriteria( final Map<Integer, Object> criteria ) {

		// The predicate list is built anew on each call of the lambda, so the returned
		// specification keeps no state of its own beyond the captured map.
		return (Specification<JAsteriskRoute> & Serializable) (root, cq, cb) -> {

			final List<Predicate> predList = new LinkedList<>();

			// A null or empty map leaves the list empty, and cb.and with no arguments gives a
			// conjunction that is true, so every route matches.
			if ( criteria != null && !criteria.isEmpty() ) {

				// Presence of the key, not a non-null value, decides whether this filter applies;
				// a key mapped to null asks for routes whose user is null, because an SQL equality
				// with null never matches.
				if ( criteria.containsKey( AAsteriskRouteCriteria.USER_EQ ) ) {
					final String user = (String) criteria.get( AAsteriskRouteCriteria.USER_EQ );
					if ( user == null ) {
						predList.add( cb.isNull( root.get( JAsteriskRoute_.user ) ) );
					}
					else {
						predList.add( cb.equal( root.get( JAsteriskRoute_.user ), user ) );
					}
				}

				if ( criteria.containsKey( AAsteriskRouteCriteria.TYPE_EQ ) ) {
					final String type = (String) criteria.get( AAsteriskRouteCriteria.TYPE_EQ );
					predList.add( cb.equal( root.get( JAsteriskRoute_.type ), type ) );
				}

				if ( criteria.containsKey( AAsteriskRouteCriteria.TYPE_NE ) ) {
					final EType type = (EType) criteria.get( AAsteriskRouteCriteria.TYPE_NE );
					predList.add( cb.notEqual( root.get( JAsteriskRoute_.type ), type ) );
				}

				// A parent id is compared through the parent path; a null value tests the parent
				// reference itself, so null selects routes that have no parent.
				if ( criteria.containsKey( AAsteriskRouteCriteria.ASTERISK_ROUTE_PARENT_EQ ) ) {
					final Integer id = (Integer) criteria.get( AAsteriskRouteCriteria.ASTERISK_ROUTE_PARENT_EQ );
					if ( id == null ) {
						predList.add( cb.isNull( root.get( JAsteriskRoute_.asteriskRouteParent ) ) );
					}
					else {
						predList.add( cb.equal( root.get( JAsteriskRoute_.asteriskRouteParent ).get( JAsteriskRoute_.id ), id ) );
					}
				}

				// With null this selects routes that have any parent; with an id, routes with no
				// parent also drop out, since their comparison is unknown in SQL.
				if ( criteria.containsKey( AAsteriskRouteCriteria.ASTERISK_ROUTE_PARENT_NE ) ) {
					final Integer id = (Integer) criteria.get( AAsteriskRouteCriteria.ASTERISK_ROUTE_PARENT_NE );
					if ( id == null ) {
						predList.add( cb.isNotNull( root.get( JAsteriskRoute_.asteriskRouteParent ) ) );
					}
					else {
						predList.add( cb.notEqual( root.get( JAsteriskRoute_.asteriskRouteParent ).get( JAsteriskRoute_.id ), id ) );
					}
				}

			}

			final Predicate[] predArray = new Predicate[predList.size()];
			return cb.and( predList.toArray( predArray ) );
		};
	}

	/**
	 * Unlike byCriteria, these factories pass the argument straight to equal and have no null
	 * branch.
	 */
	public static Specification<JAsteriskRoute> byUser( String user ) {
		return (Specification<JAsteriskRoute> & Serializable) (root, cq, cb) -> cb.equal( root.get( JAsteriskRoute_.user ), user );
	}

	public static Specification<JAsteriskRoute> byType( EType type ) {
		return (Specification<JAsteriskRoute> & Serializable) (root, cq, cb) -> cb.equal( root.get( JAsteriskRoute_.type ), type );
	}

	public static Specification<JAsteriskRoute> byGroup( Integer group ) {
		return (Specification<JAsteriskRoute> & Serializable) (root, cq, cb) -> cb.equal( root.get( JAsteriskRoute_.group ), group );
	}
}
