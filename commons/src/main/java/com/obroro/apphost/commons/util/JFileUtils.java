/*
 * File helpers: a read that wraps the checked exception in an unchecked one, and a recursive
 * delete.
 */
package com.obroro.apphost.commons.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class JFileUtils {

    private JFileUtils() {
    }

    /**
     * Como {@link Files#readAllBytes(Path)}, mas com {@link UncheckedIOException}, para uso em
     * lambdas.
     */
    public static byte[] readAllBytesUnchecked(Path path) {
        try {
            return Files.readAllBytes(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Apaga um arquivo ou uma pasta com todo o seu conteúdo; nada faz quando não existe.
     */
    public static void delete(Path path) throws IOException {
        if (!Files.exists(path)) {
            return;
        }
        List<Path> paths;
        // The walk is collected first and closed by the try, so no directory stream stays open
        // while entries vanish; reverse order puts every child before its parent, because a parent
        // path sorts before the paths inside it.
        try (Stream<Path> walk = Files.walk(path)) {
            paths = walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
        }
        for (Path p : paths) {
            // A failure stops the loop and leaves everything not yet deleted in place.
            Files.delete(p);
        }
    }
}
