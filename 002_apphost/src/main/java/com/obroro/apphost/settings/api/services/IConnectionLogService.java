/*
 * Gives summaries of connection logs for CMNet and for Micros, and saves new log rows.
 */
package com.obroro.apphost.settings.api.services;

import com.obroro.apphost.log.api.entities.JConnectionLog;

import java.util.List;

public interface IConnectionLogService {

    List<JConnectionLog> findSummaryForCMNet();

    List<JConnectionLog> findSummaryForMicros();

    void save(JConnectionLog log);
}
