/*
 * Holds a Converte device's settings as plain String fields, read and written by ADeviceService
 * through reflection. Each field's name is the key sent to the device, so renaming a field changes
 * the setting asked for or written. A field of any type but String is left out of the transfer.
 * The transfer sets the fields directly and not through the setters, so logic added to a setter
 * does not run for values read from the device. Every field starts as "", which applySettings
 * treats as unset and skips. A new instance with only some fields filled writes only those
 * settings.
 */
package com.obroro.apphost.record.tcp.converte;

/**
 * Settings of a Converte device, every value kept as the text the device reads and writes.
 */
public class JConverteIpDatabase {

	/**
	 * Values the device reports about itself. Like any other field here, they are still sent if a
	 * caller sets them non-empty.
	 */
	private String dbVersion = "";
	private String serialNumber = "";
	private String macAddr = "";
	private String converteVersion = "";

	/**
	 * Login pair, read back from the device as plain text like every other value.
	 */
	private String userLogin = "";
	private String passLogin = "";

	/**
	 * Network values, written by ADeviceService as name=value text. Nothing here checks the
	 * address formats; the device's OK answer is the only check.
	 */
	private String ipType = "";
	private String ipAddress = "";
	private String subnetAddress = "";
	private String defaultGW = "";
	private String dns1 = "";
	private String dns2 = "";
	private String ntpServer = "";

	/**
	 * SIP account values. Numbers such as sipServerPort are kept as text, exactly as the device
	 * sends them.
	 */
	private String sipName = "";
	private String sipPass = "";
	private String sipHost = "";
	private String sipServerPort = "";
	private String serverModeExpires = "";

	/**
	 * RTP port range bounds, kept as text. Nothing here checks that min is below max.
	 */
	private String rtpPortMin = "";
	private String rtpPortMax = "";

	/**
	 * Transmit and receive gain, passed to the device unchanged as text.
	 */
	private String volumeGainTx = "";
	private String volumeGainRx = "";

	public String getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(String dbVersion) {
		this.dbVersion = dbVersion;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public String getConverteVersion() {
		return converteVersion;
	}

	public void setConverteVersion(String converteVersion) {
		this.converteVersion = converteVersion;
	}

	public String getUserLogin() {
		return userLogin;
	}

	public void setUserLogin(String userLogin) {
		this.userLogin = userLogin;
	}

	public String getPassLogin() {
		return passLogin;
	}

	public void setPassLogin(String passLogin) {
		this.passLogin = passLogin;
	}

	public String getIpType() {
		return ipType;
	}

	public void setIpType(String ipType) {
		this.ipType = ipType;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getSubnetAddress() {
		return subnetAddress;
	}

	public void setSubnetAddress(String subnetAddress) {
		this.subnetAddress = subnetAddress;
	}

	public String getDefaultGW() {
		return defaultGW;
	}

	public void setDefaultGW(String defaultGW) {
		this.defaultGW = defaultGW;
	}

	public String getDns1() {
		return dns1;
	}

	public void setDns1(String dns1) {
		this.dns1 = dns1;
	}

	public String getDns2() {
		return dns2;
	}

	public void setDns2(String dns2) {
		this.dns2 = dns2;
	}

	public String getNtpServer() {
		return ntpServer;
	}

	public void setNtpServer(String ntpServer) {
		this.ntpServer = ntpServer;
	}

	public String getSipName() {
		return sipName;
	}

	public void setSipName(String sipName) {
		this.sipName = sipName;
	}

	public String getSipPass() {
		return sipPass;
	}

	public void setSipPass(String sipPass) {
		this.sipPass = sipPass;
	}

	public String getSipHost() {
		return sipHost;
	}

	public void setSipHost(String sipHost) {
		this.sipHost = sipHost;
	}

	public String getSipServerPort() {
		return sipServerPort;
	}

	public void setSipServerPort(String sipServerPort) {
		this.sipServerPort = sipServerPort;
	}

	public String getServerModeExpires() {
		return serverModeExpires;
	}

	public void setServerModeExpires(String serverModeExpires) {
		this.serverModeExpires = serverModeExpires;
	}

	public String getRtpPortMin() {
		return rtpPortMin;
	}

	public void setRtpPortMin(String rtpPortMin) {
		this.rtpPortMin = rtpPortMin;
	}

	public String getRtpPortMax() {
		return rtpPortMax;
	}

	public void setRtpPortMax(String rtpPortMax) {
		this.rtpPortMax = rtpPortMax;
	}

	public String getVolumeGainTx() {
		return volumeGainTx;
	}

	public void setVolumeGainTx(String volumeGainTx) {
		this.volumeGainTx = volumeGainTx;
	}

	public String getVolumeGainRx() {
		return volumeGainRx;
	}

	public void setVolumeGainRx(String volumeGainRx) {
		this.volumeGainRx = volumeGainRx;
	}

}
