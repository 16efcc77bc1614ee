/*
 * NONE selects no PMS database; the other two pick its engine.
 */
package com.obroro.apphost.settings.api.enums;

/**
 * PMS database read by the DB sync: none, CMNet (Oracle) or Desbravador (PostgreSQL).
 */
public enum ETypeDatabase {
    NONE,
    ORACLE,
    PSQL
}
