// Test stand-in for the guest center (005) as 002 sees it: its REST API under /guestcenter/api/v1
// (every request recorded, answered 200 with an empty JResponse) and its STOMP endpoint
// /guestcenter/apphostWS, whose broker pushes events to the /events topic.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.context.PropertyPlaceholderAutoConfiguration;
import org.springframework.boot.autoconfigure.http.HttpMessageConvertersAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.DispatcherServletAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.ServletWebServerFactoryAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration;
import org.springframework.boot.autoconfigure.websocket.servlet.WebSocketServletAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.http.ResponseEntity;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

/**
 * Imports only the auto-configurations needed for servlet MVC, JSON and websocket, so it runs as a
 * small Spring context of its own rather than scanning the application. One class serves as
 * configuration, REST controller and STOMP configurer.
 */
@Configuration
@Import({PropertyPlaceholderAutoConfiguration.class, ServletWebServerFactoryAutoConfiguration.class, DispatcherServletAutoConfiguration.class,
        WebMvcAutoConfiguration.class, HttpMessageConvertersAutoConfiguration.class, JacksonAutoConfiguration.class,
        WebSocketServletAutoConfiguration.class})
@EnableWebSocketMessageBroker
@RestController
public class JGuestCenterStandIn implements WebSocketMessageBrokerConfigurer {

    /** "METHOD /path?query body" of each REST request received. */
    static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    // One context per JVM, shared by every test class; it stays null until start().
    private static ServletWebServerApplicationContext context;
    // Volatile because the test thread writes it while the server's request threads read it.
    private static volatile int status = 200;

    // Synchronized, with the null check, so repeated @BeforeAll calls reuse the running server.
    // Port 0 gives a random port, and the context path puts every URL under /guestcenter.
    public static synchronized void start() {
        if (context == null) {
            context = (ServletWebServerApplicationContext) new SpringApplicationBuilder(JGuestCenterStandIn.class)
                    .web(WebApplicationType.SERVLET)
                    .run("--server.port=0", "--server.servlet.context-path=/guestcenter", "--spring.main.banner-mode=off");
        }
    }

    /** host:port, as the APPHOST_HOST setting of 002 names it. */
    public static String host() {
        // Needs start() first, since context is null before that.
        return "localhost:" + context.getWebServer().getPort();
    }

    /** HTTP status of the REST answers from now on (e.g. 503 to refuse). */
    public static void answer(int httpStatus) {
        status = httpStatus;
    }

    public static List<String> requests() {
        return REQUESTS;
    }

    /** Pushes a JWebSocketEvent JSON ({name, timestamp, payload}) to the PMS integrators. */
    public static void push(String eventJson) throws Exception {
        // The text is parsed with Jackson before sending, so the argument must be valid JSON or
        // this throws.
        context.getBean(SimpMessagingTemplate.class).convertAndSend("/events", new ObjectMapper().readTree(eventJson));
    }

    @RequestMapping("/api/v1/**")
    public ResponseEntity<String> api(HttpServletRequest req, @RequestBody(required = false) String body) {
        // The request is recorded before the status is applied, so refused requests are logged
        // too. getRequestURI includes /guestcenter, and a request without a body ends in "null",
        // as in "GET /guestcenter/api/v1/rooms null".
        REQUESTS.add(req.getMethod() + " " + req.getRequestURI() + (req.getQueryString() != null ? "?" + req.getQueryString() : "")
                + " " + body);
        // The body is the same whatever status is set.
        return ResponseEntity.status(status).body("{\"data\":null,\"errors\":[]}");
    }

    @Override
    public void registerStompEndpoints(StompEndpointRegistry registry) {
        // Under the context path the endpoint is /guestcenter/apphostWS.
        registry.addEndpoint("/apphostWS");
    }

    @Override
    public void configureMessageBroker(MessageBrokerRegistry registry) {
        // An in-memory broker serves /events. Client SEND frames with /app go to message-handling
        // methods, and this class declares none.
        registry.enableSimpleBroker("/events");
        registry.setApplicationDestinationPrefixes("/app");
    }
}
