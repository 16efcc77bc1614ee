/*
 * Builds the WHERE clause for paged integration log queries from optional filters. Each non-null
 * date bound, non-blank text or non-null enum adds one AND condition, and enums are written by
 * their constant name.
 */
package com.obroro.apphost.repository;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.service.EEventType;

import java.text.SimpleDateFormat;

import org.joda.time.DateTime;

public class JIntegrationLogWhere {

	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance is used only inside the
	 * synchronized byWhere.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
	
	/**
	 * Date bounds are inclusive on date_event and first_date_event, and message matches anywhere
	 * in the text through LIKE with % on both sides.
	 */
	public static synchronized String byWhere(DateTime dateStart, DateTime dateFinish, DateTime first_dateStart, DateTime first_dateFinish, String extension, EIntegrationLog type, ELevel level, String message, EEventType eventType) {

		// The always-true 1=1 lets every condition start with AND; with all filters null or blank,
		// only this prefix is returned and every row matches.
		String whereStr = "Where 1=1 ";
		if (dateStart != null)
			whereStr = whereStr + " AND date_event >= '" + sdf.format(dateStart.toDate()) + "' ";
		
		if (dateFinish != null)
			whereStr = whereStr + " AND date_event <= '" + sdf.format(dateFinish.toDate()) + "' ";

		if (first_dateStart != null)
			whereStr = whereStr + " AND first_date_event >= '" + sdf.format(first_dateStart.toDate()) + "' ";

		if (first_dateFinish != null)
			whereStr = whereStr + " AND first_date_event <= '" + sdf.format(first_dateFinish.toDate()) + "' ";

		// Text filters go through escape, so an extension a'b is written as 'a''b'.
		if (!JStringUtils.isBlank(extension))
			whereStr = whereStr + " AND extension = '" + escape(extension) + "' ";

		if (type != null)
			whereStr = whereStr + " AND log_type = '" + type.name() + "' ";

		if (level != null)
			whereStr = whereStr + " AND level_event = '" + level.name() + "' ";

		if (!JStringUtils.isBlank(message))
			whereStr = whereStr + " AND message like '%" + escape(message) + "%' ";

		if (eventType != null)
			whereStr = whereStr + " AND event_type = '" + eventType.name() + "' ";


		return whereStr;
	}

	// Dobra as barras invertidas e as aspas simples para que o valor não encerre o literal SQL
	private static String escape(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
