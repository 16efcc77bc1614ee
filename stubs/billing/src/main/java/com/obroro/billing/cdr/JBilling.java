/*
 * Stand-in for the maker's billing library (com.obroro.billing): classifies numbers dialled from a
 * Brazilian line (this installation's number, setMyPhoneNumber) and names their city, using a
 * locality table (cnl.dat) read from the stream given.
 *
 * cnl.dat format, UTF-8, one line per locality, '#' starts a comment:
 *   DDD;PREFIXES;CITY
 * DDD is the two-digit area code, PREFIXES the leading digits of the local numbers of that city,
 * separated by commas (the longest match wins), CITY its name. Example:
 *   11;3003,3111,3214;São Paulo
 *
 * Dialling patterns (digits only):
 *   00...                                      -> DDI
 *   0 + carrier(2) + DDD(2) + number(8|9)      -> DDD or Local (same DDD and same city, or city unknown)
 *   0 + DDD(2) + number(8|9), or DDD + number  -> same
 *   number(8|9)                                -> Local
 * A number is mobile when it has 9 digits starting with 9, or 8 digits starting with 6-9.
 */
package com.obroro.billing.cdr;

import com.obroro.billing.cdr.controller.util.JPhoneNumberUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ArrayList;

public class JBilling {

    /** DDD -> [prefix, city] rows. */
    private final Map<String, List<String[]>> localities = new HashMap<>();
    private String myDdd;
    private String mySubscriber;

    public JBilling(InputStream cnl) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(cnl, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cols = line.split(";", 3);
                if (cols.length < 3) {
                    throw new IOException("Linha inválida no cnl.dat: " + line);
                }
                for (String prefix : cols[1].split(",")) {
                    localities.computeIfAbsent(cols[0].trim(), k -> new ArrayList<>())
                            .add(new String[]{prefix.trim(), cols[2].trim()});
                }
            }
        }
    }

    /** This line's own number, with its DDD (e.g. "(11) 3003-1234"). */
    public void setMyPhoneNumber(String number) {
        String[] parts = split(number);
        myDdd = parts == null ? null : parts[0];
        mySubscriber = parts == null ? null : parts[1];
    }

    public ETipoChamada getCallType(String number) {
        String digits = JPhoneNumberUtil.stripNonDigits(number);
        if (digits.startsWith("00") && digits.length() > 4) {
            return ETipoChamada.DDI;
        }
        String[] parts = split(digits);
        if (parts == null) {
            return ETipoChamada.Desconhecido;
        }
        boolean mobile = isMobile(parts[1]);
        if (parts[0] == null || isLocal(parts[0], parts[1])) {
            return mobile ? ETipoChamada.LocalMovel : ETipoChamada.LocalFixo;
        }
        return mobile ? ETipoChamada.DDDMovel : ETipoChamada.DDDFixo;
    }

    /** City of the number (DDD taken as this line's when the number has none); "" when unknown. */
    public String getCityName(String number) {
        String[] parts = split(number);
        if (parts == null) {
            return "";
        }
        String city = city(parts[0] == null ? myDdd : parts[0], parts[1]);
        return city == null ? "" : city;
    }

    private boolean isLocal(String ddd, String subscriber) {
        if (myDdd == null || !myDdd.equals(ddd)) {
            return myDdd == null;
        }
        String city = city(ddd, subscriber);
        String myCity = city(myDdd, mySubscriber);
        return city == null || myCity == null || city.equals(myCity);
    }

    private String city(String ddd, String subscriber) {
        if (ddd == null || subscriber == null) {
            return null;
        }
        String best = null;
        int bestLength = 0;
        for (String[] row : localities.getOrDefault(ddd, new ArrayList<>())) {
            if (subscriber.startsWith(row[0]) && row[0].length() > bestLength) {
                best = row[1];
                bestLength = row[0].length();
            }
        }
        return best;
    }

    /** [DDD or null, subscriber number], or null when the digits fit no national pattern. */
    private static String[] split(String number) {
        String digits = JPhoneNumberUtil.stripNonDigits(number);
        if (digits.startsWith("00")) {
            return null;
        }
        if (digits.startsWith("0")) {
            digits = digits.substring(1);
            if (digits.length() == 12 || digits.length() == 13) {
                digits = digits.substring(2);
            }
        } else if (digits.startsWith("55") && (digits.length() == 12 || digits.length() == 13)) {
            digits = digits.substring(2);
        }
        switch (digits.length()) {
            case 8:
            case 9:
                return new String[]{null, digits};
            case 10:
            case 11:
                return digits.charAt(0) == '0' ? null : new String[]{digits.substring(0, 2), digits.substring(2)};
            default:
                return null;
        }
    }

    private static boolean isMobile(String subscriber) {
        char first = subscriber.charAt(0);
        return subscriber.length() == 9 ? first == '9' : first >= '6';
    }
}
