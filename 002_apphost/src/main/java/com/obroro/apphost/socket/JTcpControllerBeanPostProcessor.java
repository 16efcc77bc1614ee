/*
 * Spring calls postProcessAfterInitialization for every bean after its setup. The processor keeps
 * each of the four beans it needs as they pass by. It wires a receiver as soon as both beans of a
 * pair are known, in whichever order they arrive.
 */
package com.obroro.apphost.socket;

import com.obroro.apphost.pms.cmnet.service.IProcessProtocolCmentService;
import com.obroro.apphost.pms.opera.service.IReceivedProtocolOperaService;
import com.obroro.apphost.socket.client.IClient;
import com.obroro.apphost.socket.server.IServer;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;

/**
 * Hands the text received by the TCP server to the CMNet protocol service and the text received by
 * the TCP client to the Opera protocol service, as those beans come up.
 */
public class JTcpControllerBeanPostProcessor implements BeanPostProcessor {

    /**
     * Each of these stays null until a bean of its type has passed through.
     */
    private IServer server;
    private IClient client;
    private IProcessProtocolCmentService cmnetService;
    private IReceivedProtocolOperaService operaService;

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        if (bean instanceof IServer) {
            server = (IServer) bean;
        }
        if (bean instanceof IClient) {
            client = (IClient) bean;
        }
        if (bean instanceof IProcessProtocolCmentService) {
            cmnetService = (IProcessProtocolCmentService) bean;
        }
        if (bean instanceof IReceivedProtocolOperaService) {
            operaService = (IReceivedProtocolOperaService) bean;
        }
        // This check runs for every bean, so once both beans are known the receiver is set again,
        // to an equal method reference, on each later bean.
        if (server != null && cmnetService != null) {
            server.setOnReceived(cmnetService::receivedProtocolPms);
        }
        if (client != null && operaService != null) {
            client.setOnReceived(operaService::receivedProtocolPms);
        }
        // The bean itself is returned, so no wrapper replaces it.
        return bean;
    }
}
