/*
 * Holds one call record with id, linked id, date, source, destination, duration and type. Duration
 * is the only field with a setter, and records sort by ascending id.
 */
package com.obroro.apphost.entity;

/**
 * One record of the older flat Flux CDR list (JCdrEvent), ordered by id.
 */
public class JCdr implements Comparable<JCdr> {

	private long id;
	private String linkedId;
	private long date;
	private String source;
	private String destination;
	private int duration;
	private String type;

	public long getId() {
		return id;
	}

	public String getLinkedId() {
		return linkedId;
	}

	public long getDate() {
		return date;
	}

	public String getSource() {
		return source;
	}

	public String getDestination() {
		return destination;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getType() {
		return type;
	}

	@Override
	public int compareTo(JCdr other) {
		// Long.compare avoids the overflow that subtracting two ids could hit, such as
		// Long.MIN_VALUE minus 1.
		return Long.compare(id, other.id);
	}
}
