/*
 * Builds and parses the frames exchanged with Chipway and Converte devices. The outgoing
 * constructor encodes the body as UTF-8, cuts it to MAX_BODY and computes the CRC. The incoming
 * constructor only splits the bytes and keeps the CRC it received, so isValidCRC must be checked
 * before the command or body is trusted.
 */
package com.obroro.apphost.record.tcp;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One frame of the Chipway/Converte device API: command (1 byte), body length (1 byte), body (at
 * most 254 bytes) and a CRC-16/CCITT of the bytes before it (2 bytes, high byte first), so at
 * most 258 bytes in all.
 */
public class JPackageAPI {

    public static final int MAX_BODY = 254;

    private final int command;
    private final byte[] body;
    private final int crc;

    public JPackageAPI(int command, String body) {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        // Masking keeps the command in 0..255, so a value read back from the byte matches
        // getCommand. Example: ONCETA (200) is stored as byte -56 and read back as 200.
        this.command = command & 0xFF;
        // Bodies over 254 bytes are cut, so the length byte always fits and the frame never
        // exceeds 258 bytes.
        this.body = Arrays.copyOf(bytes, Math.min(bytes.length, MAX_BODY));
        this.crc = crc16(header(), this.body);
    }

    /**
     * Reads a frame from the bytes received; trailing bytes past the frame are ignored.
     */
    public JPackageAPI(byte[] raw) {
        // An empty array gives command -1, which matches no command constant.
        this.command = raw.length > 0 ? raw[0] & 0xFF : -1;
        int length = raw.length > 1 ? raw[1] & 0xFF : 0;
        // Example: raw of 5 bytes with length byte 3 needs 3 + 4 = 7 bytes, so it is rejected: the
        // body is empty and crc is -1.
        if (length > MAX_BODY || raw.length < length + 4) {
            this.body = new byte[0];
            this.crc = -1;
        } else {
            this.body = Arrays.copyOfRange(raw, 2, 2 + length);
            // The CRC sits right after the body, high byte first; any bytes after it are ignored.
            this.crc = ((raw[2 + length] & 0xFF) << 8) | (raw[3 + length] & 0xFF);
        }
    }

    private byte[] header() {
        return new byte[] { (byte) command, (byte) body.length };
    }

    public byte[] getBytes() {
        byte[] frame = new byte[body.length + 4];
        frame[0] = (byte) command;
        frame[1] = (byte) body.length;
        System.arraycopy(body, 0, frame, 2, body.length);
        frame[frame.length - 2] = (byte) (crc >> 8);
        frame[frame.length - 1] = (byte) crc;
        return frame;
    }

    public boolean isValidCRC() {
        // crc is -1 only for a rejected frame, and a computed CRC is never negative, so malformed
        // input always fails this check.
        return crc >= 0 && crc == crc16(header(), body);
    }

    public int getCommand() {
        return command;
    }

    public String getBody() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /**
     * Runs over the parts in order as one stream. Each byte goes in high bit first from a start of
     * 0xFFFF, and the value is masked to 16 bits after each byte because the left shifts carry
     * past bit 15.
     */
    private static int crc16(byte[]... parts) {
        int crc = 0xFFFF;
        for (byte[] part : parts) {
            for (byte b : part) {
                crc ^= (b & 0xFF) << 8;
                for (int i = 0; i < 8; i++) {
                    crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                }
                crc &= 0xFFFF;
            }
        }
        return crc;
    }

    @Override
    public String toString() {
        return "JPackageAPI{command=" + command + ", body=" + getBody() + ", crc=" + crc + "}";
    }

}
