package com.obroro.apphost.service;

import com.obroro.apphost.buffer.JGetBufferSentCDR;
import com.obroro.apphost.entity.JModuleStatusResponseDTO;
import com.obroro.apphostwsclient.JPBXWSClient;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Service
public class JRedirectRequestService {



    @Autowired
    private JPBXWSClient client;
    @Autowired
    JPropertyService propertyService;


    private Logger log = Logger.getLogger(JGetBufferSentCDR.class);


    /**
     * An empty (null) response body counts as installed. So does an unreachable AppHost
     * (connection failure or HTTP error status): the sends are then tried and buffered, and the
     * websocket retries, instead of the caller failing (a start of the program, a CDR).
     */
    public boolean getModuleStatus(String module){
        RestTemplate restTemplate = new RestTemplate();
        JModuleStatusResponseDTO response;
        try {
            response = restTemplate.getForObject(propertyService.getRedirectConnectionUrl() + "/module?module=" + module, JModuleStatusResponseDTO.class);
        } catch (RestClientException e) {
            log.warn("Serviço redirect do AppHost indisponível, módulo " + module + " considerado instalado: " + e.getMessage());
            return true;
        }

        if(response == null){
            return true;
        }else {
            return response.getIsInstalled();
        }
    }
}
