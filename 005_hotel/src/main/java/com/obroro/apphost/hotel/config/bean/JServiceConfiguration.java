/*
 * Exposes the database and hotel services as Spring beans so they can be autowired, e.g. into
 * JBillingConfig and JPBXBeanConfig. Beans come from three sources: the static JServiceLocator,
 * the getInstance methods of JSessionService, JAlarmClockScheduler and JPMSEmmiter, and plain
 * objects constructed here. Bean names follow the method names, such as getAlarmClickScheduler and
 * getasAsteriskStatusService.
 */
package com.obroro.apphost.hotel.config.bean;

import com.obroro.apphost.database.JServiceLocator;
import com.obroro.apphost.database.service.JAlarmClockService;
import com.obroro.apphost.database.service.JAsteriskStatusService;
import com.obroro.apphost.database.service.JCDRService;
import com.obroro.apphost.database.service.JCountryGroupService;
import com.obroro.apphost.database.service.JCountryService;
import com.obroro.apphost.database.service.JExtensionService;
import com.obroro.apphost.database.service.JHostingService;
import com.obroro.apphost.database.service.JIntegrationLogService;
import com.obroro.apphost.database.service.JPropertyService;
import com.obroro.apphost.database.service.JRoomService;
import com.obroro.apphost.database.service.JWebSocketEventService;
import com.obroro.apphost.hotel.asterisk.IAlarmClockResultListener;
import com.obroro.apphost.hotel.service.JPMSEmmiter;
import com.obroro.apphost.hotel.service.JSessionService;
import com.obroro.apphost.hotel.service.alarmclock.JAlarmClockListenerImpl;
import com.obroro.apphost.hotel.service.alarmclock.JAlarmClockScheduler;
import com.obroro.apphostauthclient.JAuthAPI;
import com.obroro.apphostauthclient.JAuthenticationService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JServiceConfiguration {

	@Value( "${apphost.auth.server}" )
	private String authServer;
	
	@Bean
	public JPropertyService getPropertyService() {
		// The bean is whatever object the locator returns; the same holds for each
		// JServiceLocator-based method below.
		return JServiceLocator.getPropertyService();
	}
	
	@Bean
	public JRoomService getRoomService() {
		return JServiceLocator.getRoomService();
	}
	
	@Bean
	public JHostingService getLodgingService() {
		return JServiceLocator.getLodgingService();
	}
	
	@Bean
	public JExtensionService getExtensionService() {
		return JServiceLocator.getExtensionService();
	}
	
	@Bean
	public JWebSocketEventService getWebSocketService() {
		return JServiceLocator.getWebSocketEventService();
	}
	 
	@Bean
	public JCountryGroupService getCountryGroupService() {
		return JServiceLocator.getCountryGroupService();
	}
	
	@Bean
	public JCountryService getCountryService() {
		return JServiceLocator.getCountryService();
	}
	
	@Bean
	public JAlarmClockService getAlarmClockService() {
		// Unlike the locator-based beans, this service is constructed here, so the Spring bean is
		// a new object.
		return new JAlarmClockService();
	}
	
	@Bean
	public IAlarmClockResultListener getAlarmClockResultListener() {
		return new JAlarmClockListenerImpl();
	}
	
	@Bean
	public JSessionService getSessionService() {
		// The bean is the object JSessionService.getInstance returns at context startup.
		return JSessionService.getInstance();
	}

	@Bean
	public JAlarmClockScheduler getAlarmClickScheduler() {
		return JAlarmClockScheduler.getInstance();
	}
	
	@Bean
	public JPMSEmmiter getEventEmiter() {
		return JPMSEmmiter.getInstance();
	}
	
	@Bean
	public JAsteriskStatusService getasAsteriskStatusService() {
		return new JAsteriskStatusService();
	}
	
	@Bean
	public JCDRService getCDRService() {
		return new JCDRService();
	}
	
	@Bean
	public JIntegrationLogService getIntegrationLogService() {
		// This is the service JExceptionHandler autowires for its error logging.
		return JServiceLocator.getIntegrationLogService();
	}
	
	@Bean
	public JAuthenticationService authService() {
	  return new JAuthAPI(this.authServer).getTokenService();
	}
	
}
