/*
 * Has one side effect, an INFO line through SLF4J, so whether anything shows depends on the
 * logging configuration.
 */
package com.obroro.apphost.commons.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Liberação de portas TCP no firewall do host. O programa não altera o firewall da máquina: a
 * liberação é registrada no log com o comando a executar, e fica a cargo do administrador.
 */
public final class JFirewallUtil {

    private static final Logger log = LoggerFactory.getLogger(JFirewallUtil.class);

    private JFirewallUtil() {
    }

    public static void freeTCPPort(int port) {
        // The port fills both placeholders, the one in the message and the one in the sample
        // command.
        log.info("Porta TCP {} deve estar liberada no firewall do host (ex.: ufw allow {}/tcp)", port, port);
    }
}
