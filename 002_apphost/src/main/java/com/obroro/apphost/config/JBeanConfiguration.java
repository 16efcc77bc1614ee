/*
 * Wires the application's shared services into the Spring context. These are the TCP server and
 * client beans with their auto-start listeners, the manual start/stop controllers, a controller
 * post-processor, the app host service, a single-thread task scheduler, the PMS web socket client
 * and the authentication token service. The last two are built from values held by the settings
 * service. Spring field-injects that service and the ticket-buffer listener into this class before
 * it calls any of these bean methods.
 */
package com.obroro.apphost.config;

import com.obroro.apphost.settings.api.services.IAppHostService;
import com.obroro.apphost.settings.api.services.ISettingsService;
import com.obroro.apphost.settings.api.services.impl.JAppHostServiceImpl;
import com.obroro.apphost.socket.JTcpControllerBeanPostProcessor;
import com.obroro.apphost.socket.client.IClient;
import com.obroro.apphost.socket.client.ITcpControllerClientManual;
import com.obroro.apphost.socket.client.JTcpClient;
import com.obroro.apphost.socket.client.JTcpClientAutoStarterAppListener;
import com.obroro.apphost.socket.client.JTcpClientManualStartOrStop;
import com.obroro.apphost.socket.server.IServer;
import com.obroro.apphost.socket.server.ITcpControllerServerManual;
import com.obroro.apphost.socket.server.JTcpServer;
import com.obroro.apphost.socket.server.JTcpServerAutoStarterAppListener;
import com.obroro.apphost.socket.server.JTcpServerManualStarterOrStop;
import com.obroro.apphost.ws.JSendTicketBufferToAppHost;
import com.obroro.apphostauthclient.JAuthAPI;
import com.obroro.apphostauthclient.JAuthenticationService;
import com.obroro.apphostwsclient.JPMSWSClient;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@Configuration
public class JBeanConfiguration {
    private final Logger log = Logger.getLogger(JBeanConfiguration.class);

    @Autowired
    private ISettingsService settingsService;

    /**
     * Passed to the web socket client as its connection listener; see getAppHostWebSocketClient.
     */
    @Autowired
    private JSendTicketBufferToAppHost connectionListener;

    @Bean JTcpServerAutoStarterAppListener tcpServerAutoStarterApplicationListener(){
        return new JTcpServerAutoStarterAppListener();
    }

    @Bean JTcpClientAutoStarterAppListener tcpClientAutoStarterApplicationListener(){
        return new JTcpClientAutoStarterAppListener();
    }

    @Bean JTcpControllerBeanPostProcessor tcpControllerBeanPostProcessor(){
        return new JTcpControllerBeanPostProcessor();
    }

    /**
     * Obtained from JTcpServer's static getInstance rather than constructed here, unlike the
     * client bean.
     */
    @Bean IServer server(){
        return  JTcpServer.getInstance();
    }

    @Bean ITcpControllerServerManual serverManual(){
        return new JTcpServerManualStarterOrStop();
    }

    @Bean IClient client(){
        return new JTcpClient();
    }


    @Bean ITcpControllerClientManual clientManual(){
        return new JTcpClientManualStartOrStop();
    }

    @Bean IAppHostService getAppHostService(){
        return new JAppHostServiceImpl();
    }

    @Bean
    @Primary
    public ThreadPoolTaskScheduler threadPoolTaskScheduler() {
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        scheduler.setPoolSize(1);
        scheduler.setThreadNamePrefix("AppHost_CMNet_Integration_service");
        return scheduler;
    }

    /**
     * The host, the PMS value and the listener are read once, when the bean is created, and passed
     * to the constructor along with a fixed client label.
     */
    @Bean
    JPMSWSClient getAppHostWebSocketClient(){
        return new JPMSWSClient(settingsService.getAppHostHost(), settingsService.getPMS(), connectionListener, "Integrador PMS");
    }

    /**
     * If anything fails while building the service from the app host URL, the exception is logged
     * and null is returned instead of being rethrown.
     */
    @Bean JAuthenticationService authService(){
        try {
            return  new JAuthAPI(settingsService.getAppHostUrl()).getTokenService();
        } catch (Exception e) {
            log.error("", e);
            return null;
        }
    }

}
