/*
 * Handles entry into the app and the dashboard. Token login validates the token with the
 * authentication service and places the user in the Spring Security context. The dashboard gathers
 * counts and configuration from the services and scans websocket sessions to show which
 * integrators are connected, dropping sessions that have no user type along the way. The remaining
 * handlers only return view names for login, access denied and password recovery.
 */
package com.obroro.apphost.hotel.view;

import com.obroro.apphost.commons.entity.websocket.JWSSession;
import com.obroro.apphost.database.service.JExtensionService;
import com.obroro.apphost.database.service.JPropertyService;
import com.obroro.apphost.database.service.JRoomService;
import com.obroro.apphost.hotel.service.JSessionService;
import com.obroro.apphostauthclient.EModule;
import com.obroro.apphostauthclient.JAuthenticationService;
import com.obroro.apphostauthclient.JUser;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

import retrofit2.Response;

@RequestMapping("/")
@Controller
public class JMainController {

    public static Logger log = Logger.getLogger(JMainController.class);

    @Autowired
    private JRoomService roomService;
    @Autowired
    private JExtensionService extensionService;
    @Autowired
    private JSessionService sessionService;

    @Autowired
    private JPropertyService propertyService;
    @Autowired
    private JAuthenticationService authService;

    @GetMapping("/{token}/login")
    public ModelAndView teste(@PathVariable String token) {

        try {
            // The token is checked for the GUEST_CENTER module. An unsuccessful response sends the
            // user to the login page, and an IOException from the call is logged and does the
            // same.
            Response<JUser> response = authService.validateToken(token, EModule.GUEST_CENTER.name());
            if (response.isSuccessful()) {
                final JUser user = response.body();
                // Each role's name becomes one granted authority.
                final List<SimpleGrantedAuthority> authorities = user.getUserRole()
                        .stream()
                        .map(role -> new SimpleGrantedAuthority(role.name()))
                        .collect(Collectors.toList());


                // Only the first role is checked. If it is ROLE_NO_ACCESS, the
                // BadCredentialsException is not caught here, because only IOException is caught,
                // so it propagates out of the handler.
                if (authorities.get(0).getAuthority().equalsIgnoreCase("ROLE_NO_ACCESS")) {
                    throw new BadCredentialsException("Esse usuário não tem permissão para acessar essa página.");
                }

                // The credential is empty because the token has already been validated. Details
                // hold the full JUser so later code can reach it.
                final UsernamePasswordAuthenticationToken auth = new UsernamePasswordAuthenticationToken(user.getName(), "", authorities);
                auth.setDetails(user);
                // Setting the authentication on the current security context is what logs the user
                // in before the redirect.
                SecurityContextHolder.getContext().setAuthentication(auth);


                return new ModelAndView("redirect:/dashboard");
            }
            return new ModelAndView("redirect:/login");

        } catch (IOException ex) {
            log.error(ex);
            return new ModelAndView("redirect:/login");
        }


    }


    @GetMapping("/dashboard")
    public ModelAndView mainMenu() {
        // Empty strings are shown when no integrator session is connected; the loop overwrites
        // them when it finds one.
        String iPms = "";
        String iPbx = "";
        final ModelAndView mv = new ModelAndView("dashboard/dashboard");
        // Passing null criteria counts every room, and the next line does the same for extensions.
        mv.addObject("roomCount", roomService.countByCriteria(null));
        mv.addObject("extensionCount", extensionService.countByCriteria(null));
        mv.addObject("integradorpms", iPms);
        mv.addObject("integradorpbx", iPbx);
        for (JWSSession session : sessionService.getSessions()) {
            if (session.getTypeUser() != null) {
                // When a session of that type exists, the view receives the type label itself,
                // such as "Integrador PMS". Any other label leaves the defaults unchanged.
                switch (session.getTypeUser()) {
                    case "Integrador PMS":
                        mv.addObject("integradorpms", session.getTypeUser());
                        break;
                    case "Integrador PBX":
                        mv.addObject("integradorpbx", session.getTypeUser());
                        break;
                }
            } else {
                // sessions without a user type are discarded
                sessionService.removeSession(session.getSessionId());
            }
        }
        mv.addObject("pbx", propertyService.getPBXType());
        // The PBX address shown is the IP from the CTI parameters.
        mv.addObject("pbxAddress", propertyService.getCTIParams().getIp());
        mv.addObject("pms", propertyService.getPMS());
        return mv;
    }

    @GetMapping("/login")
    public String login() {
        return "users/login";
    }


    @GetMapping("/403")
    public String _403() {
        return "403";
    }

    @GetMapping("/password-recovery")
    public String recoveryPassword(String email) {
        return "users/forgot_password";
    }
}
