/*
 * Static factories for one-condition JPA Specifications, meant to be chained with and. The
 * attribute string must be an entity field name.
 */
package com.obroro.apphost.log.api.utils;

import java.util.Date;

import org.springframework.data.jpa.domain.Specification;

public class JSpecificationUtils {

	public static <T> Specification<T> ge(String attribute, Date date) {
		return (root, query, cb) -> cb.greaterThanOrEqualTo(root.<Date>get(attribute), date);
	}

	public static <T> Specification<T> le(String attribute, Date date) {
		return (root, query, cb) -> cb.lessThanOrEqualTo(root.<Date>get(attribute), date);
	}

	public static <T> Specification<T> eq(String attribute, String value) {
		return (root, query, cb) -> cb.equal(root.get(attribute), value);
	}

	public static <T> Specification<T> enumMatcher(String attribute, Enum<?> value) {
		// Same comparison as eq, typed for enum attributes so the value is compared with the
		// mapped enum.
		return (root, query, cb) -> cb.equal(root.get(attribute), value);
	}

	public static <T> Specification<T> containsLike(String attribute, String value) {
		// Both sides are lowercased, so Err becomes %err% and finds both ERROR and error.
		return (root, query, cb) -> cb.like(cb.lower(root.<String>get(attribute)), "%" + value.toLowerCase() + "%");
	}
}
