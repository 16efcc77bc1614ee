/*
 * Binds ADeviceService to JConverteIpDatabase, so each non-static String field there is one
 * Converte setting, keyed by its field name.
 */
package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.record.services.IConverteService;
import com.obroro.apphost.record.tcp.converte.JConverteIpDatabase;

import org.springframework.stereotype.Service;

@Service
public class JConverteServiceImpl extends ADeviceService<JConverteIpDatabase> implements IConverteService {

    public JConverteServiceImpl() {
        super(JConverteIpDatabase.class);
    }

}
