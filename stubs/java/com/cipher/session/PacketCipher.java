// Stand-in for the outside session cipher of .xeb issues (com.cipher.session.PacketCipher), which
// no registry serves: AES in counter mode (javax.crypto), keyed by the 16-byte session key and
// 2-byte IV that XebReader reads before the record table. Counter mode is its own inverse, so
// each call both encrypts and decrypts in place; the stand-in server's packer writes issues with
// this same class.
package com.cipher.session;

import com.norronex.xeb.model.XebHeader;
import com.norronex.xeb.model.XebRecord;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PacketCipher {

    private static final int STREAM_TABLE = 0;
    private static final int STREAM_PAYLOAD = 1;
    private static final int STREAM_FRAME = 2;

    private SecretKeySpec sessionKey;
    private byte[] iv;
    private Cipher table;

    public PacketCipher() {
    }

    public void initSession(XebHeader header, byte[] key, byte[] iv) {
        this.sessionKey = new SecretKeySpec(key, 0, 16, "AES");
        this.iv = new byte[] {iv[0], iv[1]};
        this.table = null;
    }

    /**
     * The record table is one stream: each call goes on with the next 20-byte entry.
     */
    public void startStream(byte[] entry, byte[] key) {
        if (table == null) {
            table = open(new SecretKeySpec(key, 0, 16, "AES"), STREAM_TABLE, 0, 0);
        }
        try {
            table.update(entry, 0, entry.length, entry, 0);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the first length bytes of a stored payload through the record's own stream.
     */
    public void encryptPayload(XebRecord record, byte[] data, int length) {
        apply(open(sessionKey, STREAM_PAYLOAD, record.getId(), record.getOffset()), data, 0, length);
    }

    /**
     * An image frame keeps its first 6 bytes (width, height, format) in clear; the rest runs
     * through the record's frame stream.
     */
    public void decryptFrame(XebRecord record, byte[] frame) {
        if (frame.length > 6) {
            apply(open(sessionKey, STREAM_FRAME, record.getId(), record.getOffset()), frame, 6,
                    frame.length - 6);
        }
    }

    public void reset() {
        sessionKey = null;
        iv = null;
        table = null;
    }

    private Cipher open(SecretKeySpec key, int stream, int id, int offset) {
        if (key == null) {
            throw new IllegalStateException("No cipher session.");
        }
        // Counter block: IV, stream, record id, record offset, block counter from 0.
        byte[] counter = new byte[16];
        counter[0] = iv[0];
        counter[1] = iv[1];
        counter[2] = (byte) stream;
        putInt(counter, 4, id);
        putInt(counter, 8, offset);
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(counter));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void apply(Cipher cipher, byte[] data, int offset, int length) {
        try {
            cipher.doFinal(data, offset, length, data, offset);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putInt(byte[] b, int offset, int value) {
        b[offset] = (byte) (value >>> 24);
        b[offset + 1] = (byte) (value >>> 16);
        b[offset + 2] = (byte) (value >>> 8);
        b[offset + 3] = (byte) value;
    }

}
