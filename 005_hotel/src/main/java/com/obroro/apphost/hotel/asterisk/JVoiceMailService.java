package com.obroro.apphost.hotel.asterisk;

import com.obroro.apphost.commons.util.JFileUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.stereotype.Service;

@Service
public class JVoiceMailService {

    public void cleanVoiceMail(String extensionNumber) {

        // Deletes the folder of one extension's mailbox under the fixed obroro spool path, e.g.
        // ".../obroro/1203". An IOException is printed and not thrown.
        Path path = Paths.get("/var/spool/asterisk/voicemail/obroro/" + extensionNumber);

        try {
            JFileUtils.delete(path);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

}
