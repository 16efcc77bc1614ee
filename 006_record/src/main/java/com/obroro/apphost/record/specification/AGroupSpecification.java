/*
 * Builds JPA specifications for group entities: two single-field equality filters and a map-driven
 * filter whose predicates are joined with and. Each lambda is cast with Serializable so that it is
 * serializable.
 */
package com.obroro.apphost.record.specification;

import com.obroro.apphost.record.criteria.AGroupCriteria;
import com.obroro.apphost.record.entity.JGroup;
import com.obroro.apphost.record.entity.JGroup_;
import com.obroro.apphost.record.enums.EType;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.Predicate;

import org.springframework.data.jpa.domain.Specification;

public abstract class AGroupSpecification {

	public static Specification<JGroup> byName( String name ) {
		return (Specification<JGroup> & Serializable) (root, cq, cb) -> cb.equal( root.get( JGroup_.name ), name );
	}

	public static Specification<JGroup> byType( EType type ) {
		return (Specification<JGroup> & Serializable) (root, cq, cb) -> cb.equal( root.get( JGroup_.type ), type );
	}

	/**
	 * Cada critério presente no mapa gera um predicado de igualdade ou nulo; todos são combinados com and.
	 */
	public static Specification<JGroup> byCriteria( final Map<Integer, Object> criteria ) {

		return (Specification<JGroup> & Serializable) (root, cq, cb) -> {

			final List<Predicate> predList = new LinkedList<>();

			if ( criteria != null && !criteria.isEmpty() ) {

				// A key present with a null value selects groups whose name is null, since SQL
				// equality with null never matches.
				if ( criteria.containsKey( AGroupCriteria.NAME_EQ ) ) {
					final String name = (String) criteria.get( AGroupCriteria.NAME_EQ );
					if(name == null) {
						predList.add( cb.isNull( root.get( JGroup_.name ) ) );
					}
					else {
						predList.add( cb.equal( root.get( JGroup_.name ), name ) );
					}
				}

				// Type has no null branch, so the mapped value goes straight to equal.
				if ( criteria.containsKey( AGroupCriteria.TYPE_EQ ) ) {
					final EType type = (EType) criteria.get( AGroupCriteria.TYPE_EQ );
					predList.add( cb.equal( root.get( JGroup_.type ), type ) );
				}

			}

			// With no criteria the list is empty and cb.and with no arguments is true, so every
			// group matches.
			final Predicate[] predArray = new Predicate[predList.size()];
			return cb.and( predList.toArray( predArray ) );
		};
	}
}
