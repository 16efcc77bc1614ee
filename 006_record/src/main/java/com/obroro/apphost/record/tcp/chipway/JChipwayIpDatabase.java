/*
 * Holds one set of device settings as plain strings, with a getter and a setter for each field and
 * an isEmpty check that covers all of them. Each field starts as the empty string. The setters
 * store whatever they receive without parsing or validating it. As a result, numeric-looking
 * values such as ports, timers and gains stay as text, and callers must convert them. isEmpty
 * stays true until any field is given a non-empty value, which lets a caller tell an unfilled
 * instance from one that has been loaded with data.
 */
package com.obroro.apphost.record.tcp.chipway;

/**
 * No method here is synchronized, so an instance shared between threads needs outside locking.
 */
public class JChipwayIpDatabase {

	/**
	 * isEmpty tests against these empty-string defaults; starting a field at any other value would
	 * make a fresh instance report that it is not empty.
	 */
	private String dbVersion = "";
	private String serialNumber = "";
	private String macAddr = "";

	private String workMode = "";
	private String timeSync = "";

	private String userLogin = "";
	private String passLogin = "";

	private String siteId = "";

	/**
	 * These address values are stored as free text; nothing here checks that they are well-formed,
	 * so a malformed string is kept just like a valid one.
	 */
	private String ipType = "";
	private String ipAddress = "";
	private String subnetAddress = "";
	private String defaultGW = "";
	private String dns1 = "";
	private String dns2 = "";
	private String ntpServer = "";

	/**
	 * Each SIP value is a separate string, and no link is enforced between name, host and port;
	 * each setter changes only its own field.
	 */
	private String sipName = "";
	private String sipPass = "";
	private String sipHost = "";
	private String sipServerPort = "";
	private String serverModeExpires = "";

	/**
	 * The four timer values are independent strings; no ordering, range or unit between them is
	 * enforced here.
	 */
	private String sipSessionTimerT1 = "";
	private String sipSessionTimerT2 = "";
	private String sipSessionTimerT4 = "";
	private String sipSessionTimerTD = "";

	/**
	 * rtpPortMin and rtpPortMax are not compared with each other, so a minimum above the maximum
	 * is kept exactly as set.
	 */
	private String rtpPortMin = "";
	private String rtpPortMax = "";

	private String volumeGainTx = "";
	private String volumeGainRx = "";
	private String modemRadioAccess = "";
	private String modemDtmfDuration = "";
	private String modemAllowRoaming = "";

	/**
	 * callbackNumber and callbackPrefix are kept apart; no method here joins them.
	 */
	private String callbackNumber = "";
	private String callbackPrefix = "";

	/**
	 * These two values are set independently, so one may be filled while the other stays empty.
	 */
	private String massiveProvis = "";
	private String massiveProvisServer = "";

	/**
	 * Any new field must also be added to isEmpty, or an instance holding only that field would
	 * still report empty.
	 */
	private String chipwayVersion = "";

	public String getDbVersion() {
		return dbVersion;
	}

	/**
	 * Each setter replaces the stored value outright. Passing null is accepted here, but a later
	 * isEmpty call would then throw NullPointerException, because each field is tested with
	 * field.equals("").
	 */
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

	public String getWorkMode() {
		return workMode;
	}

	public void setWorkMode(String workMode) {
		this.workMode = workMode;
	}

	public String getTimeSync() {
		return timeSync;
	}

	public void setTimeSync(String timeSync) {
		this.timeSync = timeSync;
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

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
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

	public String getSipSessionTimerT1() {
		return sipSessionTimerT1;
	}

	public void setSipSessionTimerT1(String sipSessionTimerT1) {
		this.sipSessionTimerT1 = sipSessionTimerT1;
	}

	public String getSipSessionTimerT2() {
		return sipSessionTimerT2;
	}

	public void setSipSessionTimerT2(String sipSessionTimerT2) {
		this.sipSessionTimerT2 = sipSessionTimerT2;
	}

	public String getSipSessionTimerT4() {
		return sipSessionTimerT4;
	}

	public void setSipSessionTimerT4(String sipSessionTimerT4) {
		this.sipSessionTimerT4 = sipSessionTimerT4;
	}

	public String getSipSessionTimerTD() {
		return sipSessionTimerTD;
	}

	public void setSipSessionTimerTD(String sipSessionTimerTD) {
		this.sipSessionTimerTD = sipSessionTimerTD;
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

	public String getModemRadioAccess() {
		return modemRadioAccess;
	}

	public void setModemRadioAccess(String modemRadioAccess) {
		this.modemRadioAccess = modemRadioAccess;
	}

	public String getModemDtmfDuration() {
		return modemDtmfDuration;
	}

	public void setModemDtmfDuration(String modemDtmfDuration) {
		this.modemDtmfDuration = modemDtmfDuration;
	}

	public String getModemAllowRoaming() {
		return modemAllowRoaming;
	}

	public void setModemAllowRoaming(String modemAllowRoaming) {
		this.modemAllowRoaming = modemAllowRoaming;
	}

	public String getCallbackNumber() {
		return callbackNumber;
	}

	public void setCallbackNumber(String callbackNumber) {
		this.callbackNumber = callbackNumber;
	}

	public String getCallbackPrefix() {
		return callbackPrefix;
	}

	public void setCallbackPrefix(String callbackPrefix) {
		this.callbackPrefix = callbackPrefix;
	}

	public String getMassiveProvis() {
		return massiveProvis;
	}

	public void setMassiveProvis(String massiveProvis) {
		this.massiveProvis = massiveProvis;
	}

	public String getMassiveProvisServer() {
		return massiveProvisServer;
	}

	public void setMassiveProvisServer(String massiveProvisServer) {
		this.massiveProvisServer = massiveProvisServer;
	}

	public String getChipwayVersion() {
		return chipwayVersion;
	}

	public void setChipwayVersion(String chipwayVersion) {
		this.chipwayVersion = chipwayVersion;
	}

	/**
	 * Returns true only when all 36 fields equal "". The short-circuit && stops at the first
	 * non-empty field, so after setSiteId("7") alone the method returns false. A whitespace value
	 * such as " " also counts as non-empty.
	 */
	public boolean isEmpty() {
		return dbVersion.equals("") && chipwayVersion.equals("") && serialNumber.equals("") && macAddr.equals("") && workMode.equals("") && timeSync.equals("") && userLogin.equals("") && passLogin.equals("")
				&& siteId.equals("") && ipType.equals("") && ipAddress.equals("") && subnetAddress.equals("") && defaultGW.equals("") && dns1.equals("") && dns2.equals("") && ntpServer.equals("")
				&& sipName.equals("") && sipPass.equals("") && sipHost.equals("") && sipServerPort.equals("") && serverModeExpires.equals("") && sipSessionTimerT1.equals("") && sipSessionTimerT2.equals("")
				&& sipSessionTimerT4.equals("") && sipSessionTimerTD.equals("") && rtpPortMin.equals("") && rtpPortMax.equals("") && modemRadioAccess.equals("") && modemDtmfDuration.equals("")
				&& modemAllowRoaming.equals("") && callbackNumber.equals("") && callbackPrefix.equals("") && volumeGainRx.equals("") && volumeGainTx.equals("") && massiveProvis.equals("")
				&& massiveProvisServer.equals("");
	}

}
