/*
 * Static factory for the database service classes. Each getter takes no arguments and constructs a
 * new service object on every call, with nothing cached here, so two calls never return the same
 * instance and no state is shared through this class. A caller that needs one service for several
 * operations can keep the returned reference instead of calling again.
 */
package com.obroro.apphost.database;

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

public class JServiceLocator {

    public static JPropertyService getPropertyService() {
        return new JPropertyService();
    }

    public static JRoomService getRoomService() {
        return new JRoomService();
    }

    public static JExtensionService getExtensionService() {
        return new JExtensionService();
    }

    /**
     * Callers look up the hosting service under the lodging name; the returned type is
     * JHostingService.
     */
    public static JHostingService getLodgingService() {
        return new JHostingService();
    }

    public static JWebSocketEventService getWebSocketEventService() {
        return new JWebSocketEventService();
    }

    public static JAlarmClockService getAlarmClockService() {
        return new JAlarmClockService();
    }

    public static JAsteriskStatusService getAsteriskStatusService() {
        return new JAsteriskStatusService();
    }

    public static JCDRService getCDRService() {
        return new JCDRService();
    }

    public static JIntegrationLogService getIntegrationLogService() {
        return new JIntegrationLogService();
    }

    public static JCountryGroupService getCountryGroupService() {
        return new JCountryGroupService();
    }
    
    public static JCountryService getCountryService() {
        return new JCountryService();
    }
}
