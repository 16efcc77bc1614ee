/*
 * Stand-in for the maker's redirect service client (com.obroro.apphostredirectclient). Instead of
 * asking the redirect service, it reads the disk figures of the recording volume on this machine.
 *
 * The volume is the file store of the path named by system property RECORDING_VOLUME_PATH, else
 * the environment variable of the same name, else /var/spool/asterisk; when the path does not
 * exist, its nearest existing parent is used.
 */
package com.obroro.apphostredirectclient.service.impl;

import com.obroro.apphostredirectclient.dto.JDiskInfoDTO;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import retrofit2.Response;

public class JDiskInfoService {

    static final String PATH_SETTING = "RECORDING_VOLUME_PATH";

    public Response<JDiskInfoDTO> getDiskInfo() throws IOException {
        String name = System.getProperty(PATH_SETTING);
        if (name == null || name.trim().isEmpty()) {
            name = System.getenv(PATH_SETTING);
        }
        Path path = Paths.get(name == null || name.trim().isEmpty() ? "/var/spool/asterisk" : name.trim()).toAbsolutePath();
        while (!Files.exists(path) && path.getParent() != null) {
            path = path.getParent();
        }
        FileStore store = Files.getFileStore(path);
        long free = store.getUsableSpace();
        long used = store.getTotalSpace() - store.getUnallocatedSpace();
        return Response.success(new JDiskInfoDTO(free, used));
    }
}
