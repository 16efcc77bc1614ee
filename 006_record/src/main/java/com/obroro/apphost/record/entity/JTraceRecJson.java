/*
 * Carries one call trace record as fourteen String values, set once by the constructor and read or
 * changed through bean-style getters and setters. It does no parsing or checking, so dates,
 * durations and statuses stay exactly as the caller gave them. It implements Serializable, so
 * instances can be written with Java serialization.
 */
package com.obroro.apphost.record.entity;

import java.io.Serializable;

public class JTraceRecJson implements Serializable {

	/**
	 * The date fields are held as Strings, not date types, so their format is whatever the source
	 * supplied and they sort only as text.
	 */
	private String dateStart;
	private String dateAnswer;
	private String dateEnd;
	private String linkedid;
	private String typeContext;
	private String clid;
	private String callerIdName;
	private String dst;
	private String dContext;
	private String src;
	private String peer;
	/**
	 * billsec and duration are Strings too, so a caller that needs arithmetic has to parse them,
	 * and a non-numeric value fails only at that point.
	 */
	private String billsec;
	private String duration;
	private String dialStatus;

	/**
	 * This is the only constructor, and it takes all fourteen values by position. Because every
	 * parameter is a String, swapping two arguments, such as src and dst, still compiles, so
	 * callers must keep this exact order. Any value may be null, since nothing is checked.
	 */
	public JTraceRecJson(String dateStart, String dateAnswer, String dateEnd, String linkedid, String typeContext, String clid, String callerIdName, String dst, String dContext, String src, String peer, String billsec, String duration, String dialStatus)
	{
		this.dateStart = dateStart;
		this.dateAnswer = dateAnswer;
		this.dateEnd = dateEnd;
		this.linkedid = linkedid;
		this.typeContext = typeContext;
		this.clid = clid;
		this.callerIdName = callerIdName;
		this.dst = dst;
		this.dContext = dContext;
		this.src = src;
		this.peer = peer;
		this.billsec = billsec;
		this.duration = duration;
		this.dialStatus = dialStatus;
	}

	public String getDateStart() {
		return dateStart;
	}

	public void setDateStart(String dateStart) {
		this.dateStart = dateStart;
	}

	public String getDateAnswer() {
		return dateAnswer;
	}

	public void setDateAnswer(String dateAnswer) {
		this.dateAnswer = dateAnswer;
	}

	public String getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(String dateEnd) {
		this.dateEnd = dateEnd;
	}

	public String getLinkedid() {
		return linkedid;
	}

	public void setLinkedid(String linkedid) {
		this.linkedid = linkedid;
	}

	public String getTypeContext() {
		return typeContext;
	}

	public void setTypeContext(String typeContext) {
		this.typeContext = typeContext;
	}

	public String getClid() {
		return clid;
	}

	public void setClid(String clid) {
		this.clid = clid;
	}

	public String getCallerIdName() {
		return callerIdName;
	}

	public void setCallerIdName(String callerIdName) {
		this.callerIdName = callerIdName;
	}

	public String getDst() {
		return dst;
	}

	public void setDst(String dst) {
		this.dst = dst;
	}

	/**
	 * The lowercase d after get and set keeps the bean property name as dContext, matching the
	 * field.
	 */
	public String getdContext() {
		return dContext;
	}

	public void setdContext(String dContext) {
		this.dContext = dContext;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getPeer() {
		return peer;
	}

	public void setPeer(String peer) {
		this.peer = peer;
	}

	public String getBillsec() {
		return billsec;
	}

	public void setBillsec(String billsec) {
		this.billsec = billsec;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDialStatus() {
		return dialStatus;
	}

	public void setDialStatus(String dialStatus) {
		this.dialStatus = dialStatus;
	}
}
