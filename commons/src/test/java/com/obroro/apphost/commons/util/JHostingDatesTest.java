/*
 * Exercises the hosting date rules across JIsValidateProtocol, JConvertEntityDtoToEntity and
 * JConvertStringsToDateTime.
 */
package com.obroro.apphost.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroro.apphost.commons.entity.JHosting;
import com.obroro.apphost.commons.entity.dto.JHostingDto;
import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.commons.exceptions.JProtocolException;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

/**
 * The date rules of a PMS hosting: a checkout without a date is accepted, a malformed one is
 * refused by the check the controllers call, and the stored hosting always gets dates, guest numbers and a language.
 */
class JHostingDatesTest {

    @Test
    void hostingDatesAreCheckedAndDefaulted() throws Exception {
        assertTrue(JIsValidateProtocol.isDateValid(null).isStatus());
        assertTrue(JIsValidateProtocol.isDateValid("2030-02-28").isStatus());
        // An impossible calendar day and a day-first layout both fail the strict yyyy-MM-dd check.
        assertFalse(JIsValidateProtocol.isDateValid("2030-02-30").isStatus());
        assertFalse(JIsValidateProtocol.isDateValid("28/02/2030").isStatus());

        // Only checkin and language are set, so everything else comes from defaults: checkout
        // becomes checkin plus one day, adults is 0, and "E" maps to ENGLISH.
        JHostingDto dto = new JHostingDto();
        dto.setCheckinDate("2030-02-27");
        dto.setLanguage("E");

        JHosting hosting = JConvertEntityDtoToEntity.hostingDtoToHosting(dto);
        assertEquals(new DateTime(2030, 2, 27, 0, 0), hosting.getCheckinDate());
        assertEquals(new DateTime(2030, 2, 28, 0, 0), hosting.getCheckoutDate());
        assertEquals(ELanguage.ENGLISH, hosting.getLanguage());
        assertEquals(0, hosting.getGuestNumber().getAdults());

        // The text is read field by field as yy, MM, dd and then HH, mm, ss in the default zone,
        // which is why the expected DateTime is also built in the default zone.
        assertEquals(new DateTime(2030, 5, 6, 7, 30), JConvertStringsToDateTime.convertStrings("300506 073000", "yyMMdd HHmmss"));
        // Text that lacks the time part the pattern requires must fail as JProtocolException.
        assertThrows(JProtocolException.class, () -> JConvertStringsToDateTime.convertStrings("06/05/2030", "dd/MM/yyyy HH:mm"));
    }
}
