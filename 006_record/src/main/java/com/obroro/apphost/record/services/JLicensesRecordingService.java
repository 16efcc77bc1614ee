/*
 * Stores a license and a license error shared by all instances, plus a per-instance serial key,
 * through plain getters and setters.
 */
package com.obroro.apphost.record.services;

import com.obroro.licensesclient.entity.JErrorResponse;
import com.obroro.licensesclient.entity.JLicense;

import org.springframework.stereotype.Service;

@Service
public class JLicensesRecordingService {
	/**
	 * Static, so the instance setters overwrite one value that every instance and the static
	 * getters see.
	 */
	private static JLicense lic;
	private static JErrorResponse licError;
	
	/**
	 * Unlike the license fields, each instance keeps its own value.
	 */
	private String serialKey;
	
	public static JLicense getLic() {
		return lic;
	}
	public void setLic(JLicense lic) {
		this.lic = lic;
	}
	
	public static JErrorResponse getLicError() {
		return licError;
	}
	public void setLicError(JErrorResponse licError) {
		this.licError = licError;
	}
	
	public String getSerialKey() {
		return serialKey;
	}
	public void setSerialKey(String serialKey) {
		this.serialKey = serialKey;
	}
}
