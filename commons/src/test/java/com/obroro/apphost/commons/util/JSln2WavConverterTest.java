/*
 * Converts a known 1600-byte buffer and reads the WAV header fields back at their fixed
 * little-endian offsets.
 */
package com.obroro.apphost.commons.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class JSln2WavConverterTest {

    @Test
    void wrapsSignedLinearInAWavHeader() throws Exception {
        byte[] sln = new byte[1600]; // 100 ms of 8 kHz 16-bit mono
        for (int i = 0; i < sln.length; i++) {
            // Each byte is set to its index, so the copied payload can be compared byte for byte.
            sln[i] = (byte) i;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        new JSln2WavConverter(sln).writeToOutputStream(out);

        byte[] wav = out.toByteArray();
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // The file is a 44-byte header plus the data, 1644 bytes; the RIFF size at offset 4 leaves
        // out the first 8 bytes, giving 1636.
        assertEquals(44 + sln.length, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals("WAVE", new String(wav, 8, 4, StandardCharsets.US_ASCII));
        assertEquals(1, header.getShort(20));      // PCM
        assertEquals(1, header.getShort(22));      // mono
        assertEquals(8000, header.getInt(24));     // sample rate
        // The byte rate is 8000 samples times 2 bytes, which is 16000.
        assertEquals(16000, header.getInt(28));    // byte rate
        assertEquals(16, header.getShort(34));     // bits per sample
        assertEquals("data", new String(wav, 36, 4, StandardCharsets.US_ASCII));
        // The data chunk size equals the payload length, 1600, and the payload follows unchanged.
        assertEquals(sln.length, header.getInt(40));
        assertArrayEquals(sln, Arrays.copyOfRange(wav, 44, wav.length));
    }
}
