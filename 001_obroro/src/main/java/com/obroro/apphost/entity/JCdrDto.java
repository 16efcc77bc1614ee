/*
 * Holds one call ticket decoded from Flux JSON. Gson sets the private fields by name, so each
 * field name must match its JSON key. The numeric fields are wrapper types, so a key absent from
 * the reply leaves null rather than 0.
 */
package com.obroro.apphost.entity;

/**
 * One ticket of a Flux call session, as Gson reads it.
 */
public class JCdrDto {

	private Long id;
	private String linkedId;
	private Long date;
	private String dateFormatted;
	private String source;
	private String destination;
	private String type;
	private String status;
	private Long duration;
	private String trunk;
	private String accountCode;
	private String serial;

	public Long getId() {
		return id;
	}

	public String getLinkedId() {
		return linkedId;
	}

	public Long getDate() {
		return date;
	}

	public String getDateFormatted() {
		return dateFormatted;
	}

	public String getSource() {
		return source;
	}

	public String getDestination() {
		return destination;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public Long getDuration() {
		return duration;
	}

	public String getTrunk() {
		return trunk;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public String getSerial() {
		return serial;
	}

	/**
	 * Leaves out status, trunk, accountCode and serial, and prints dateFormatted under the label
	 * date.
	 */
	@Override
	public String toString() {
		return "JCdrDto{id=" + id + ", linkedId=" + linkedId + ", date=" + dateFormatted + ", source=" + source
				+ ", destination=" + destination + ", type=" + type + ", duration=" + duration + "}";
	}
}
