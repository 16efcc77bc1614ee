package com.obroro.apphost.service;

import com.obroro.apphost.buffer.JGetBufferSentCDR;
import com.obroro.apphost.entity.JModuleStatusResponseDTO;
import com.obroro.apphostwsclient.JPBXWSClient;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class JRedirectRequestService {



    @Autowired
    private JPBXWSClient client;
    @Autowired
    JPropertyService propertyService;


    private Logger log = Logger.getLogger(JGetBufferSentCDR.class);


    /**
     * An empty (null) response body counts as installed. Connection failures and HTTP error
     * statuses reach the caller as RestTemplate exceptions.
     */
    public boolean getModuleStatus(String module){
        RestTemplate restTemplate = new RestTemplate();
        JModuleStatusResponseDTO response = restTemplate.getForObject(propertyService.getRedirectConnectionUrl() + "/module?module=" + module, JModuleStatusResponseDTO.class);

        if(response == null){
            return true;
        }else {
            return response.getIsInstalled();
        }
    }
}
