/*
 * Converts NTP second counts into a Joda DateTime in the default zone by shifting them to the Unix
 * epoch.
 */
package com.obroro.apphost.commons.util;

import org.joda.time.DateTime;

/**
 * Converte segundos NTP (desde 1900-01-01 UTC) em data e hora.
 */
public class JNTPConverter {

    /**
     * Segundos de 1900-01-01 a 1970-01-01: 70 anos mais 17 dias bissextos.
     */
    private static final long NTP_GAP_SECONDS = (365L * 70 + 70 / 4) * 24 * 60 * 60;

    public DateTime parseNTP(long ntpSeconds) {
        // The gap is 25567 days times 86400, which is 2208988800 seconds; the difference times
        // 1000 gives epoch milliseconds.
        return new DateTime((ntpSeconds - NTP_GAP_SECONDS) * 1000);
    }
}
