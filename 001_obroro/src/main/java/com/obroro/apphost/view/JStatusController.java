/*
 * Builds the status page model: the buffered CDR and GuestCenter records with their counts, the
 * connection state of the PBX and voicemail web-service clients, the configured PBX address and
 * type, and whether JPBXService reports a connection. Bulk buffer operations and a successful
 * login elsewhere in this package redirect here.
 */
package com.obroro.apphost.view;

import com.obroro.apphost.commons.entity.enums.EPBXType;
import com.obroro.apphost.entity.JBufferCdr;
import com.obroro.apphost.repository.IBufferCdrRepository;
import com.obroro.apphost.service.JPBXService;
import com.obroro.apphost.service.JPropertyService;
import com.obroro.apphostwsclient.JPBXVmailWSClient;
import com.obroro.apphostwsclient.JPBXWSClient;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class JStatusController {
	
	@Autowired
	private JPBXWSClient client;
	@Autowired
	private JPBXVmailWSClient clientVmail;
	@Autowired
	private IBufferCdrRepository cdrRepo;
	@Autowired
	private JPropertyService propertyService;
	@Autowired
	private JPBXService isionService;
	
	
	@GetMapping("/status")
	public String getStatus(Map<String, Object> values) {
		List<JBufferCdr> cdrs = cdrRepo.findAllCDR();
		List<JBufferCdr> cdrsGc = cdrRepo.findAllGC();
		values.put("cdrs", cdrs);
		values.put("cdrsGc", cdrsGc);
		values.put("isConnected", client.isConnected());
		values.put("isConnectedVmail", clientVmail.isConnected());
		// A null host becomes an empty string, so the view always gets a string.
		values.put("host", client.getAppHostHost() != null ? client.getAppHostHost() : "");
		values.put("countCdrGC", cdrRepo.countGc());
		values.put("countCdr", cdrRepo.countCdr());
		// Shown as "ip:port", read from two separate calls for the connection parameters.
		values.put("pbxHost", propertyService.getPbxConnectionParams().getIp() + ":" + propertyService.getPbxConnectionParams().getPort());
		values.put("pbxType", propertyService.getTypePBX().name());
		// For any PBX type other than ISION the flag is false, and isionService is not asked.
		values.put("isConnCectedPbxision", propertyService.getTypePBX() == EPBXType.ISION ? isionService.isConnected() : false);
		return "status";
	}

}
