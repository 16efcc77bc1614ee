/*
 * Long codes naming Asterisk status search filters: status code or language.
 */
package com.obroro.apphost.database.criteria;

public class AAsteriskStatusCriteria {
    public static final Long STATUS_CODE_EQ = 1L;
    public static final Long LANGUAGE_EQ = 2L;
}
