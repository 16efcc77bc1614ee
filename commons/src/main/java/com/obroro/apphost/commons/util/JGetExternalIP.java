/*
 * Resolves one IPv4 address as text for the host without throwing; configuration wins over
 * discovery, and a discovery failure is only logged.
 */
package com.obroro.apphost.commons.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Endereço IP externo do host: o valor da variável de ambiente (ou propriedade de sistema)
 * {@code APPHOST_EXTERNAL_IP} quando definida; senão o primeiro endereço IPv4 das interfaces de
 * rede ativas que não seja de loopback; senão {@code 127.0.0.1}.
 */
public final class JGetExternalIP {

    private static final Logger log = LoggerFactory.getLogger(JGetExternalIP.class);

    private JGetExternalIP() {
    }

    public static String ipExternal() {
        // The system property is read first, with the environment variable as its default, so a
        // property set to a value overrides the variable.
        String configured = System.getProperty("APPHOST_EXTERNAL_IP", System.getenv("APPHOST_EXTERNAL_IP"));
        if (!JStringUtils.isBlank(configured)) {
            return configured.trim();
        }
        try {
            // Interfaces and addresses are taken in the order the platform reports them, so with
            // several active interfaces the first one found wins, and that may differ between
            // machines.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A SocketException is logged and the loopback fallback below is returned.
            log.error("Erro ao ler as interfaces de rede", e);
        }
        return "127.0.0.1";
    }
}
