package com.obroro.apphost.record.tcp;

/**
 * Commands of the device API shared by Chipway and Converte, and the clean-up of the text they
 * answer.
 */
public class JCommomAPI {

    /** Body: setting name. Answer: its value. */
    public static final int READ_SETTING = 1;
    /** Body: name=value. Answer: OK. */
    public static final int WRITE_SETTING = 2;
    /** Stores the written settings. Answer: OK. */
    public static final int SAVE_SETTINGS = 3;
    /** Answer: OK, then the device restarts. */
    public static final int REBOOT = 4;
    /** Discovery request, sent by UDP broadcast. */
    public static final int ONCETA = 200;
    /** Discovery answer. Body: type;ip;mac;serial;version. */
    public static final int TOIQUI = 201;

    public static final String OK = "OK";

    private JCommomAPI() {
    }

    /**
     * Drops the NUL padding and the blanks around the text.
     */
    public static String formatApiString(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\u0000", "").trim();
    }

}
