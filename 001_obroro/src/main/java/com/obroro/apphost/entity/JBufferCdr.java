/*
 * Maps one row of buffer_cdr_apphost: a CDR that was not delivered, held as JSON text with its
 * error, extension and target service until a resend. JPA loads rows through the protected
 * no-argument constructor. Other code builds them with the full constructor and only reads them
 * afterwards, as there are no setters.
 */
package com.obroro.apphost.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * CDR not delivered to AppHost (table buffer_cdr_apphost), kept as JSON until it is sent again.
 * serviceApi tells the target: "GC" (guest center) or "CDR" (AppHost CDR service).
 */
@Entity
@Table(name = "buffer_cdr_apphost")
public class JBufferCdr {

	/**
	 * Assigned by the database on insert, so it is null on a new object until it is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "date_event")
	private Date dateEvent;

	@Column(name = "cdr")
	private String cdr;

	@Column(name = "service_api")
	private String serviceApi;

	/**
	 * Kept as text, unlike dateEvent.
	 */
	@Column(name = "first_date_event")
	private String firstDateEvent;

	/**
	 * The field is named error but maps to column error_message, so Criteria or JPQL queries must
	 * use the name error.
	 */
	@Column(name = "error_message")
	private String error;

	@Column(name = "extension")
	private String extension;

	protected JBufferCdr() {
	}

	public JBufferCdr(Date dateEvent, String cdr, String serviceApi, String firstDateEvent, String error, String extension) {
		this.dateEvent = dateEvent;
		this.cdr = cdr;
		this.serviceApi = serviceApi;
		this.firstDateEvent = firstDateEvent;
		this.error = error;
		this.extension = extension;
	}

	public Long getId() {
		return id;
	}

	public Date getDateEvent() {
		return dateEvent;
	}

	public String getCdr() {
		return cdr;
	}

	public String getServiceApi() {
		return serviceApi;
	}

	public String getFirstDateEvent() {
		return firstDateEvent;
	}

	public String getError() {
		return error;
	}

	public String getExtension() {
		return extension;
	}

	@Override
	public String toString() {
		return "JBufferCdr{id=" + id + ", dateEvent=" + dateEvent + ", serviceApi=" + serviceApi + ", firstDateEvent="
				+ firstDateEvent + ", extension=" + extension + ", error=" + error + ", cdr=" + cdr + "}";
	}
}
