/*
 * Generates Asterisk PJSIP configuration text from a JAsteriskRoute, one section block per call,
 * and keeps no state between calls. Each route builder copies route fields into a placeholder map,
 * assembles a template containing ${name} markers, picks optional sections by connection type,
 * opens the route port through JFirewallUtil, and then lets StrSubstitutor fill the markers.
 * buildTransport and buildTemplate emit the shared transport-udp section and the (!) templates.
 * The route sections inherit these by name (auth-userpass, basic-reg, endpoint-basic-inbound,
 * endpoint-basic-outbound), so they must appear earlier in the assembled file and their names must
 * stay in step.
 */
package com.obroro.apphost.record.utils;

import com.obroro.apphost.commons.util.JFirewallUtil;
import com.obroro.apphost.record.entity.JAsteriskRoute;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.text.StrSubstitutor;

/**
 * Static helpers only; every method builds a new map and substitutor per call.
 */
public class JTemplateUtils {

    /**
     * Binds UDP on all interfaces at the route port and adds NAT addressing only when the route
     * carries a real public address and local network.
     */
    public static String buildTransport(JAsteriskRoute route) {
        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("ip", route.getIp());
        valuesMap.put("localIp", route.getLocalIp());
        valuesMap.put("port", String.valueOf(route.getPort()));

        String templateString = ";====================TRANSPORT=========================\n" +
                "[transport-udp]\n" +
                "type=transport\n" +
                "protocol=udp\n" +
                "bind=0.0.0.0:${port}\n" +
                "allow_reload=yes\n";

        if (!route.getIp().equals("0.0.0.0") && !route.getLocalIp().equals("0.0.0.0/24")) {
            templateString = templateString + "external_media_address=${ip}\n" +
                    "external_signaling_address=${ip}\n" +
                    "local_net=${localIp}\n\n";
        }
        // StrSubstitutor leaves a ${...} marker unchanged when its key has no value in the map.
        // That is why every marker used above must have a matching put.
        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        return sub.replace(templateString);
    }

    /**
     * Returns fixed text with no substitution; the (!) suffix makes each section a template that
     * Asterisk does not load as an object of its own. Inbound endpoints are tied to transport-udp
     * and the inbound context, which prefers alaw over ulaw. Outbound endpoints name no transport
     * and prefer ulaw first.
     */
    public static String buildTemplate() {
        return ";====================TEMPLATES=========================\n" +
                "[auth-userpass](!)\n" +
                "type=auth\n" +
                "auth_type=userpass\n\n" +

                "[basic-reg](!)\n" +
                "type=registration\n" +
                "transport=transport-udp\n" +
                "fatal_retry_interval=5\n" +
                "retry_interval=30\n" +
                "max_retries=10\n" +
                "auth_rejection_permanent=no\n\n" +

                ";=====================TEMPLATE BASIC INBOUND==============\n" +
                "[endpoint-basic-inbound](!)\n" +
                "type=endpoint\n" +
                "transport=transport-udp\n" +
                "context=inbound\n" +
                "disallow=all\n" +
                "allow=alaw\n" +
                "allow=ulaw\n" +
                "language=pt_BR\n" +
                "t38_udptl=no\n" +
                "t38_udptl_ec=none\n" +
                "fax_detect=no\n" +
                "t38_udptl_nat=no\n" +
                "direct_media=no\n" +
                "dtmf_mode=auto\n\n" +

                ";=====================TEMPLATE BASIC OUTBOUND=============\n" +
                "[endpoint-basic-outbound](!)\n" +
                "type=endpoint\n" +
                "disallow=all\n" +
                "allow=ulaw\n" +
                "allow=alaw\n" +
                "direct_media=no\n" +
                "context=outbound\n\n";

    }

    /**
     * Writes an endpoint, an auth and an aor that share the section name ${user} and differ by
     * type. It also writes an identify section that matches calls by the Contact header.
     * max_contacts=1 together with remove_existing=yes keeps only the newest contact.
     */
    public static String buildPbxRoute(JAsteriskRoute route) {
        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("user", route.getUser());
        valuesMap.put("password", route.getPassword());
        valuesMap.put("localIp", route.getLocalIp());
        valuesMap.put("port", String.valueOf(route.getPort()));
        // A missing session timer defaults to yes, and other values are lowercased, so "NO"
        // becomes "no".
        valuesMap.put("session", route.getSessionTimer() != null ? route.getSessionTimer().toLowerCase() : "yes");

        String templateString = ";=======ENDPOINT ${user} - USER PBX=========\n" +
                "[${user}](endpoint-basic-outbound)\n" +
                "timers=${session}\n" +
                "auth=${user}\n" +
                "aors=${user}\n\n" +

                "[${user}](auth-userpass)\n" +
                "username=${user}\n" +
                "password=${password}\n\n" +

                "[${user}]\n" +
                "type=aor\n" +
                "max_contacts=1\n" +
                "contact=sip:${user}@${localIp}:${port}\n" +
                "remove_existing=yes\n\n" +

                "[${user}_identify]\n" +
                "type=identify\n" +
                "endpoint=${user}\n" +
                "match_header=Contact: <sip:${user}@${localIp}:${port}>\n\n";

        // The firewall call happens on every build, before the text is substituted or returned, so
        // generating config also changes the firewall as a side effect.
        JFirewallUtil.freeTCPPort(route.getPort());

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        return sub.replace(templateString);
    }

    /**
     * The connection type decides the auth shape. CLIENT adds a registration plus auth and
     * outbound_auth, SERVER adds only auth and outbound_auth, and any other value, including null,
     * yields an endpoint with no credentials.
     */
    public static String buildGatewayOrConverteOrChipwayRoute(JAsteriskRoute route) {
        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("user", route.getUser());
        valuesMap.put("password", route.getPassword());
        valuesMap.put("localIp", route.getLocalIp());
        valuesMap.put("port", String.valueOf(route.getPort()));
        // Expiration defaults to 180 seconds when the route has none; intValue drops any
        // fractional part.
        valuesMap.put("expiration", String.valueOf(route.getExpirationTime() != null ? route.getExpirationTime().intValue() : 180));
        valuesMap.put("session", route.getSessionTimer() != null ? route.getSessionTimer().toLowerCase() : "yes");

        String templateReg = "";
        // Registration is emitted only when this side registers to the peer, and it reuses the
        // ${user} auth section as outbound_auth.
        if ("CLIENT".equals(route.getConnectionType())) {
            templateReg = "[${user}_reg](basic-reg)\n" +
                    "server_uri=sip:${user}@${localIp}:${port}\n" +
                    "client_uri=sip:${user}@${localIp}:${port}\n" +
                    "expiration=${expiration}\n" +
                    "contact_user=${user}\n" +
                    "outbound_auth=${user}\n\n";
        }

        String templateAuth = "";
        if ("CLIENT".equals(route.getConnectionType()) || "SERVER".equals(route.getConnectionType())) {
            templateAuth = "[${user}](auth-userpass)\n" +
                    "username=${user}\n" +
                    "password=${password}\n\n";
        }

        // The route type is concatenated into the header directly rather than through the map. The
        // text still passes through substitution, though, so a ${...} inside the type would be
        // replaced too.
        String templateString = ";=======ENDPOINT ${user} - " + route.getType() + "==========\n" +
                templateReg +
                "[${user}](endpoint-basic-inbound)\n" +
                "timers=${session}\n" +
                (("CLIENT".equals(route.getConnectionType()) || "SERVER".equals(route.getConnectionType())) ? "outbound_auth=${user}\n" : "") +
                "aors=${user}\n" +
                "from_domain=${localIp}\n\n" +
                // user auth
                templateAuth +
                "[${user}]\n" +
                "type=aor\n" +
                "max_contacts=5\n" +
                "contact=sip:${user}@${localIp}:${port}\n" +
                "remove_existing=yes\n\n" +
                "[${user}_identify]\n" +
                "type=identify\n" +
                "endpoint=${user}\n" +
                "match_header=Contact: <sip:${user}@${localIp}:${port}>\n\n";

        JFirewallUtil.freeTCPPort(route.getPort());
        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        return sub.replace(templateString);
    }

    /**
     * Always registers, because no connection type is checked. Auth and aor get _auth and _aor
     * suffixes, so the names differ from those of the gateway builder. The identify section
     * matches on the source address rather than on a Contact header.
     */
    public static String buildVoipRoute(JAsteriskRoute route) {
        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("user", route.getUser());
        valuesMap.put("password", route.getPassword());
        valuesMap.put("localIp", route.getLocalIp());
        valuesMap.put("port", route.getPort().toString());
        valuesMap.put("expiration", String.valueOf(route.getExpirationTime() != null ? route.getExpirationTime().intValue() : 180));
        valuesMap.put("session", route.getSessionTimer() != null ? route.getSessionTimer().toLowerCase() : "yes");
        // Qualify frequency defaults to 30 when unset, and qualify_timeout below is fixed at 4.0.
        valuesMap.put("qf", String.valueOf(route.getQualifyFrequency() != null ? route.getQualifyFrequency().intValue() : 30));

        // The aor contact omits the user part, so qualify OPTIONS are sent to localIp:port itself.
        String templateString = ";=======ENDPOINT ${user} - VOIP=============\n" +
                "[${user}_reg](basic-reg)\n" +
                "server_uri=sip:${user}@${localIp}:${port}\n" +
                "client_uri=sip:${user}@${localIp}:${port}\n" +
                "expiration=${expiration}\n" +
                "outbound_auth=${user}_auth\n\n" +
                "[${user}_auth](auth-userpass)\n" +
                "username=${user}\n" +
                "password=${password}\n\n" +
                "[${user}](endpoint-basic-inbound)\n" +
                "timers=${session}\n" +
                "outbound_auth=${user}_auth\n" +
                "aors=${user}_aor\n" +
                "from_domain=${localIp}\n" +
                "from_user=${user}\n\n" +
                "[${user}_aor]\n" +
                "type=aor\n" +
                "authenticate_qualify=yes\n" +
                "qualify_timeout=4.0\n" +
                "qualify_frequency=${qf}\n" +
                "contact=sip:${localIp}:${port}\n\n" +
                "[${user}_identify]\n" +
                "type=identify\n" +
                "endpoint=${user}\n" +
                "match=${localIp}\n\n";

        JFirewallUtil.freeTCPPort(route.getPort());
        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        return sub.replace(templateString);
    }

    /**
     * Builds an endpoint that neither registers nor authenticates and takes its identity only from
     * source-address matching. from_domain uses the route ip rather than localIp.
     */
    public static String buildSipTrunkRoute(JAsteriskRoute route) {
        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("user", route.getUser());
        valuesMap.put("ip", route.getIp());
        valuesMap.put("localIp", route.getLocalIp());
        valuesMap.put("port", route.getPort().toString());
        valuesMap.put("session", route.getSessionTimer() != null ? route.getSessionTimer().toLowerCase() : "yes");
        valuesMap.put("qf", String.valueOf(route.getQualifyFrequency() != null ? route.getQualifyFrequency().intValue() : 30));

        String templateString = ";=======ENDPOINT ${user} - SIP TRUNK=============\n" +
                "[${user}](endpoint-basic-inbound)\n" +
                "timers=${session}\n" +
                "aors=${user}_aor\n" +
                "from_domain=${ip}\n\n" +
                "[${user}_aor]\n" +
                "type=aor\n" +
                "authenticate_qualify=yes\n" +
                "qualify_timeout=4.0\n" +
                "qualify_frequency=${qf}\n" +
                "contact=sip:${localIp}:${port}\n\n" +
                "[${user}_identify]\n" +
                "type=identify\n" +
                "endpoint=${user}\n";
        if (route.getMatch() != null && !route.getMatch().isEmpty()) {
            String[] matchs = route.getMatch().split(",");
            for (String match : matchs) {
                templateString = templateString + "match=" + match + "\n";
            }
        } else {
            templateString = templateString + "match=${localIp}\n\n";
        }

        JFirewallUtil.freeTCPPort(route.getPort());
        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        return sub.replace(templateString);
    }

    /**
     * Builds a single inbound endpoint with the fixed name pbx-in. The route's user and password
     * are not read; the credentials come from the literal template text. Registration and auth
     * follow the same CLIENT/SERVER rule as buildGatewayOrConverteOrChipwayRoute.
     */
    public static String buildIncoming(JAsteriskRoute route) {
        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("localIp", route.getLocalIp());
        valuesMap.put("port", route.getPort().toString());
        valuesMap.put("expiration", String.valueOf(route.getExpirationTime() != null ? route.getExpirationTime().intValue() : 180));
        valuesMap.put("session", route.getSessionTimer() != null ? route.getSessionTimer().toLowerCase() : "yes");
        valuesMap.put("qf", String.valueOf(route.getQualifyFrequency() != null ? route.getQualifyFrequency().intValue() : 30));

        String templateReg = "";
        if ("CLIENT".equals(route.getConnectionType())) {
            templateReg = "[pbx-in_reg](basic-reg)\n" +
                    "server_uri=sip:pbx-in@${localIp}:${port}\n" +
                    "client_uri=sip:pbx-in@${localIp}:${port}\n" +
                    "expiration=${expiration}\n" +
                    "contact_user=pbx-in\n" +
                    "outbound_auth=pbx-in_auth\n\n";
        }

        String templateAuth = "";
        if ("CLIENT".equals(route.getConnectionType()) || "SERVER".equals(route.getConnectionType())) {
            templateAuth = "[pbx-in_auth](auth-userpass)\n" +
                    "username=pbx-in\n" +
                    "password=PBX_IN_PASSWORD\n\n";
        }

        // The auth section comes before the endpoint here, and the reg section refers to it as
        // pbx-in_auth.
        String templateString = ";==============ENDPOINT - INBOUND===========\n" +
                templateReg +
                templateAuth +
                "[pbx-in](endpoint-basic-inbound)\n" +
                "timers=${session}\n" +
                ("CLIENT".equals(route.getConnectionType()) || "SERVER".equals(route.getConnectionType()) ? "outbound_auth=pbx-in_auth\n" : "") +
                "aors=pbx-in_aor\n" +
                ("CLIENT".equals(route.getConnectionType()) || "SERVER".equals(route.getConnectionType()) ? "from_domain=${localIp}\n\n" : "") +
                "[pbx-in_aor]\n" +
                "type=aor\n" +
                "authenticate_qualify=yes\n" +
                "qualify_timeout=4.0\n" +
                "qualify_frequency=${qf}\n" +
                "contact=sip:${localIp}:${port}\n\n" +
                "[pbx-in_identify]\n" +
                "type=identify\n" +
                "endpoint=pbx-in\n" +
                "match_header=Contact: <sip:pbx-in@${localIp}:${port}>\n\n";

        JFirewallUtil.freeTCPPort(route.getPort());
        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        return sub.replace(templateString);
    }
}
