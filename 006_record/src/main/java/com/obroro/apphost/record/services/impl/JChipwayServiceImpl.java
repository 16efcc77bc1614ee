/*
 * Binds ADeviceService to JChipwayIpDatabase, so each non-static String field there is one Chipway
 * setting, keyed by its field name.
 */
package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.record.services.IChipwayService;
import com.obroro.apphost.record.tcp.chipway.JChipwayIpDatabase;

import org.springframework.stereotype.Service;

@Service
public class JChipwayServiceImpl extends ADeviceService<JChipwayIpDatabase> implements IChipwayService {

    public JChipwayServiceImpl() {
        super(JChipwayIpDatabase.class);
    }

}
