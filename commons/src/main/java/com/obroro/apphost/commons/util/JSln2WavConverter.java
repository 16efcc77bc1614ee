/*
 * Wraps raw 16-bit mono 8 kHz PCM, taken from a file or from memory, in a WAV container written to
 * the caller's stream. Each constructor sets exactly one of path and bytes, and the file is read
 * only when writeToOutputStream runs.
 */
package com.obroro.apphost.commons.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Converte um áudio {@code .sln} do Asterisk (PCM linear com sinal, 16 bits, 8 kHz, mono, little
 * endian, sem cabeçalho) em WAV, acrescentando o cabeçalho RIFF.
 */
public class JSln2WavConverter {

    private static final AudioFormat SLN_FORMAT = new AudioFormat(8000f, 16, 1, true, false);

    private final Path path;
    private final byte[] bytes;

    public JSln2WavConverter(Path path) {
        this.path = path;
        this.bytes = null;
    }

    public JSln2WavConverter(byte[] bytes) {
        this.path = null;
        this.bytes = bytes;
    }

    public void writeToOutputStream(OutputStream out) throws IOException {
        byte[] sln = bytes != null ? bytes : Files.readAllBytes(path);
        // The frame size is 2 bytes, so 1600 bytes give 800 frames; knowing the length lets the
        // WAV writer fill in the header sizes.
        long frames = sln.length / SLN_FORMAT.getFrameSize();
        try (AudioInputStream audio = new AudioInputStream(new ByteArrayInputStream(sln), SLN_FORMAT, frames)) {
            AudioSystem.write(audio, AudioFileFormat.Type.WAVE, out);
        }
        // Closing the audio stream does not close out; the caller owns out, and it is only flushed
        // here.
        out.flush();
    }
}
