/*
 * Defines integer codes that name search criteria: an exact filename match and conditions on CDR
 * metadata such as call-date bounds, participant, linkedid, tags, types, tracked and ramal.
 */
package com.obroro.apphost.record.criteria;

public abstract class AFsFilesCriteria {

	public static final Integer FILENAME_EQ = 1;
	public static final Integer METADATA_CDRS_CALLDATE_GT = 2;
	public static final Integer METADATA_CDRS_CALLDATE_LT = 3;
	public static final Integer METADATA_CDRS_PARTICIPANT_EQ = 4;	
	public static final Integer METADATA_CDRS_LINKEDID_EQ = 5;
	public static final Integer METADATA_CDRS_TAGS_IN = 6;
	public static final Integer METADATA_CDRS_TYPES_IN = 7;
	public static final Integer METADATA_CDRS_TRACKED_EQ = 8;
	public static final Integer METADATA_CDRS_RAMAL_EQ = 9;
}
