/*
 * Spring service that checks whether a stream can be read, logging and returning false when the
 * first read fails.
 */
package com.obroro.apphost.record.utils;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class JFileUtil {

    private final Logger LOGGER = LoggerFactory.getLogger(JFileUtil.class);

    public boolean verifyInputStream(InputStream in, String filename, String type) {

        try {

            // Consumes one byte; end of stream still counts as readable, while any exception,
            // including a null stream, returns false.
            in.read();

            return true;

        } catch (Exception e) {

            LOGGER.error(type + " FILE " + filename + " corrupted - " + e.getMessage());
            return false;

        }

    }
}
