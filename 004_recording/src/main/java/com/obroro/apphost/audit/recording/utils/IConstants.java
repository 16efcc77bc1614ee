/*
 * Fixed filesystem paths for Asterisk configuration, recordings and sounds, plus a page size held
 * as a String and a long limit named for GSM files.
 */
package com.obroro.apphost.audit.recording.utils;

public interface IConstants {

    String PJSIP_PATH = "/etc/asterisk/obroro/endpoints/";
    String PJSIP_NAME = "pjsip-recording.conf";
    String RECORDING_PATH = "/var/spool/asterisk/recording/";
    String STORAGE_REC_PATH = "/var/spool/asterisk/storage-rec/";
    String TRACKED_PATH = "/var/spool/asterisk/tracked";
    String AUDIO_PÀTH = "/opt/obroro/sounds/";
    String PAGE_SIZE = "20";
    String LARGE_REC_PATH = "/var/spool/asterisk/large-rec/";
    
    Long MAX_GSM_FILE = 30_000_000L;
}
