/*
 * Gives access to the files of one log folder, fixed at construction. Listing, reading and
 * deleting all work on names relative to that folder, and reading and deleting pass through the
 * same name check in resolve.
 */
package com.obroro.apphost.commons.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Lista, lê e apaga os arquivos de log de uma pasta. Só nomes de arquivos dessa pasta são
 * aceitos.
 */
public class JLogUtils {

    private final Path dir;

    public JLogUtils(String dir) {
        // Made absolute and normalised once, so the parent comparison in resolve matches
        // normalised file paths.
        this.dir = Paths.get(dir).toAbsolutePath().normalize();
    }

    /**
     * Nomes dos arquivos da pasta em ordem alfabética; lista vazia quando a pasta não existe.
     */
    public List<String> listLogFiles() throws IOException {
        if (!Files.isDirectory(dir)) {
            return Collections.emptyList();
        }
        try (Stream<Path> files = Files.list(dir)) {
            // Only regular files are listed, so subfolders are left out.
            return files.filter(Files::isRegularFile)
                    .map(p -> p.getFileName().toString())
                    .sorted()
                    .collect(Collectors.toList());
        }
    }

    public byte[] readLogFile(String fileName) throws IOException {
        return Files.readAllBytes(resolve(fileName));
    }

    public void deleteLogFile(String fileName) throws IOException {
        Files.deleteIfExists(resolve(fileName));
    }

    private Path resolve(String fileName) throws IOException {
        Path file = dir.resolve(fileName).normalize();
        // A name is accepted only when the normalised file sits directly in the folder: "../x"
        // lands outside it and "sub/x" has the subfolder as parent, so both throw IOException.
        if (!dir.equals(file.getParent())) {
            throw new IOException("Arquivo fora da pasta de logs: " + fileName);
        }
        return file;
    }
}
