/*
 * Reads, writes, checks and deletes byte files in a per-language directory taken from the property
 * service, with the menu status file kept under the fixed name status_menu.sln. Every public
 * operation passes its file name through resolveInDir, which anchors it to that directory and
 * rejects names that normalize outside it, before handing the path to the java.nio Files calls.
 */
package com.obroro.apphost.database.utils;

import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.database.JServiceLocator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class JAsteriskStatusFileUtil {

    public static void saveMenuStatusFile(byte[] menuStatusFile, ELanguage language) throws IOException {
        saveStatusFile(menuStatusFile, "status_menu.sln", language);
    }

    public static byte[] getMenuStatusFile(ELanguage language) throws IOException {
        return getFile("status_menu.sln", language);
    }

    public static void saveSingleStatusFile(byte[] menuStatusFile, String fileName, ELanguage language) throws IOException {
        saveStatusFile(menuStatusFile, fileName, language);
    }

    public static boolean existsFile(String fileName, ELanguage lang) throws IOException {
        Path path = resolveInDir(fileName, lang);
        return Files.exists(path);
    }

    private static void saveStatusFile(byte[] statusFile, String destFileName, ELanguage language) throws IOException {
        Path path = resolveInDir(destFileName, language);

        // Files.write with no open options creates the file or truncates an existing one before
        // writing all bytes.
        Files.write(path, statusFile);
    }

    public static byte[] getFile(String fileName, ELanguage lang) throws IOException {
        Path path = resolveInDir(fileName, lang);
        return Files.readAllBytes(path);
    }

    public static void deleteFile(String fileName, ELanguage lang) throws IOException {
        Path path = resolveInDir(fileName, lang);
        Files.delete(path);
    }

    private static Path resolveInDir(String fileName, ELanguage lang) throws IOException {
        // Both base and result are normalized, so a name such as ../x resolves above base, fails
        // the startsWith check and raises an IOException instead of touching the file system.
        Path base = JServiceLocator.getPropertyService().getHotelUraDir(lang).toAbsolutePath().normalize();
        Path path = base.resolve(fileName).normalize();
        if (!path.startsWith(base)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return path;
    }

}
