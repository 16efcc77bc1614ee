/*
 * Wraps the given MongoDB criteria in a new empty Criteria joined by $or, so a document matches
 * when any one of them matches.
 */
package com.obroro.apphost.record.utils;

import org.springframework.data.mongodb.core.query.Criteria;

public class JCriteriaUtils {
	
	public static Criteria orOperation(Criteria...orOperatorsCriteria) {		
		Criteria criteriaOrOperation = new Criteria( );
		criteriaOrOperation.orOperator( orOperatorsCriteria );		
		return criteriaOrOperation;
	}
	
}
