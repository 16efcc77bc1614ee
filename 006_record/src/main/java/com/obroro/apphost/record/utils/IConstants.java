/*
 * Shared filesystem locations used by the recording module, plus a listing page size and a GSM
 * file size limit.
 */
package com.obroro.apphost.record.utils;

public interface IConstants {

    /**
     * Ends with a separator, so a file name such as PJSIP_NAME can be appended directly.
     */
    public String PJSIP_PATH = "/etc/asterisk/obroro/endpoints/";
    public String PJSIP_NAME = "pjsip-recording.conf";

    public String RECORDING_PATH = "/var/spool/asterisk/recording/";

    public String STORAGE_REC_PATH = "/var/spool/asterisk/storage-rec/";

    public String AUDIO_PÀTH = "/opt/obroro/sounds/";
    /**
     * Kept as a String, so callers that need a number must parse it.
     */
    public String PAGE_SIZE = "20";

    public String LARGE_REC_PATH = "/var/spool/asterisk/large-rec/";

    public Long MAX_GSM_FILE = 30000000L;//Tamanho maximo do arquivo gsm

}
