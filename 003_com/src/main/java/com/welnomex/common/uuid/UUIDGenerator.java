/*
 * Builds 16-byte time-based identifiers and converts them to and from a 36-character dashed hex
 * text form. Construction fixes two values per instance: a random clock sequence, and a 6-byte
 * node taken from an MD5 digest of JVM and thread details. generateUUID combines these with a
 * fresh 100-nanosecond timestamp from generateTimeBytes. That method is synchronized and keeps the
 * last millisecond seen plus a counter, so calls within one millisecond get distinct offsets.
 * getInstance hands out one shared, lazily created instance, but the public constructor also
 * allows separate instances with their own state.
 */
package com.welnomex.common.uuid;

import java.rmi.server.UID;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UUIDGenerator implements UUIDConstants {

    private static final String COPYRIGHT = "(c) 2002 Welnomex Systems Corp.";

    /**
     * The shared instance is created on the first getInstance call and guarded by that static
     * synchronized method.
     */
    private static UUIDGenerator cUUIDGenerator = null;

    // 100ns intervals between October 15, 1582 and the Unix epoch
    static final long CLOCK_OFFSET = 122192928000000000L;
    /**
     * One millisecond equals 10,000 intervals of 100 ns, so milliseconds times this value gives
     * the 100 ns count.
     */
    static final long CLOCK_MULTIPLIER = 10000;
    /**
     * This is the per-millisecond cap: once the counter has passed this value, generateTimeBytes
     * keeps looping until the clock moves to a later millisecond.
     */
    static final short MAX_COUNTER = 10000;

    // Data elements that make up the generator.
    private long mLastTime;

    /**
     * This counts the timestamps already handed out in the millisecond held in mLastTime, and it
     * is reset to 0 at each new millisecond.
     */
    private short mClockCounter;

    private short mClockSequence;
    private byte[] mNodeByteArray;

    public UUIDGenerator() {
        // Seeding with the construction time means timestamps requested in that same millisecond
        // start at offset 1 rather than 0.
        mLastTime = getCurrentTimeMillis();
        mClockCounter = 0;
        initGenerator();
    }

    /**
     * Bytes 0 to 7 hold the timestamp least significant byte first, bytes 8 and 9 hold the clock
     * sequence low byte first, and bytes 10 to 15 hold the node bytes. Each call fills a new
     * array.
     */
    public byte[] generateUUID() {

        byte uuidByteArr[] = new byte[16];

        // Get the time bytes.
        long timeBytes = generateTimeBytes();

        // Add the low time bytes to the uuid array
        for (int i = 0; i < 8; i++) {
            // Each round stores the lowest byte and then shifts right by 8, so a value ending in
            // 0x0102 gives byte 0 = 0x02 and byte 1 = 0x01.
            byte checkByte = (byte) (timeBytes & 0xff);
            uuidByteArr[i + 0] = checkByte;
            timeBytes >>= 8;
        }

        // Clock sequence
        short seqBytes = mClockSequence;
        uuidByteArr[8] = (byte) (seqBytes & 0xff);
        seqBytes >>= 8;
        uuidByteArr[9] = (byte) (seqBytes & 0xff);

        // Copy Node bytes.
        byte nodeBytes[] = mNodeByteArray;
        // The node array from generateNodeByteArray has 6 bytes, which fills indices 10 to 15
        // exactly.
        for (int i = 0; i < nodeBytes.length; i++) {
            uuidByteArr[i + 10] = nodeBytes[i];
        }

        return uuidByteArr;
    }

    public synchronized long generateTimeBytes() {

        boolean waitForTick = true;
        long now = 0L;
        int offsetThisTick = 0;

        while (waitForTick) {
            now = getCurrentTimeMillis();

            // Only a strictly later millisecond starts a fresh tick. An equal or earlier reading,
            // including a clock that steps back, falls to the counter branch.
            if (mLastTime < now) {
                // A new tick. Reset the counter.
                mClockCounter = 0;
                offsetThisTick = 0;
                mLastTime = now;
                waitForTick = false;
            } else {
                // Check to see if there is room to generate in this tick.
                if (mClockCounter <= MAX_COUNTER) {
                    // The method already holds this lock, so this block re-enters it and adds no
                    // extra exclusion.
                    synchronized (this) {
                        offsetThisTick = ++mClockCounter;
                        waitForTick = false;
                    }
                }
            }
        }

        // Have a requested offset.
        long timeBytes = now * CLOCK_MULTIPLIER;
        timeBytes += CLOCK_OFFSET;
        timeBytes += offsetThisTick;

        return timeBytes;
    }

    public short getClockSequence() {
        return mClockSequence;
    }

    /**
     * Math.random() is in [0,1), so the product lies in [0, 65535). The cast to short goes through
     * int and wraps values above 32767 to negatives, so 40000 becomes -25536. Only the two low
     * bytes reach generateUUID, so the sign does not change the stored bits.
     */
    public short generateClockSequence() {

        // Get a random number.
        double random = Math.random() * 0xffff;
        short sequence = (short) random;
        return sequence;
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public byte[] getNodeByteArray() {
        return mNodeByteArray;
    }

    public byte[] generateNodeByteArray() {

        // Get some junk string to make into digest.
        UID jvmId = new UID();
        // The input text joins a fresh UID string, the calling thread's name and the current free
        // heap. getBytes then encodes it with the platform default charset.
        String nameBasedNode = jvmId.toString() + ":"
                + Thread.currentThread().getName() + ":"
                + Runtime.getRuntime().freeMemory();

        MessageDigest digest = null;
        try {
            // Create the message digest
            digest = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
        } catch (NoSuchAlgorithmException noAlg) {
            noAlg.printStackTrace(System.err);
            // This should never happen.
        }
        digest.reset();
        digest.update(nameBasedNode.getBytes());

        byte[] digestBytes = digest.digest();

        // MD5 yields 16 bytes. Only the first 6 are kept, and the loop bound also covers a shorter
        // digest.
        byte nodeBytes[] = new byte[6];

        // Copy bytes from digest to node bytes.
        for (int i = 0; (i < nodeBytes.length) && (i < digestBytes.length); i++) {
            nodeBytes[i] = digestBytes[i];
        }

        return nodeBytes;
    }

    /**
     * Emits two hex digits per byte, with a dash after bytes 3, 5, 7 and 9. That gives 32 digits
     * plus 4 dashes, 36 characters, the form parseHexRep reads. It always reads 16 bytes, so a
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    public String generateHexRep(byte[] byteArr) {

        StringBuffer buffer = new StringBuffer(36);

        // Loop through each byte.
        for (int i = 0; i < 16; i++) {
            byte uuidByte = byteArr[i];

            // Masking before shifting avoids sign extension of negative bytes: byte 0xA7 gives a
            // high nibble of 10 and a low nibble of 7, each used as an index into HEX_CHARS.
            int hiByte = (uuidByte & 0xf0) >> 4;
            int loByte = (uuidByte & 0x0f);

            buffer.append(HEX_CHARS[hiByte]);
            buffer.append(HEX_CHARS[loByte]);

            if (i == 3 || i == 5 || i == 7 || i == 9) {
                buffer.append('-');
            }
        }

        return buffer.toString();
    }

    /**
     * This is the inverse of generateHexRep and accepts upper- or lower-case digits. A length
     * other than 36, a missing dash or a non-hex digit throws NumberFormatException, and null
     * throws NullPointerException from length().
     */
    public byte[] parseHexRep(String hexString) throws NumberFormatException {

        byte[] byteArr = new byte[16];

        // {00000000-1111-2222-3333-444444444455}
        // (01234567 9 0123 5 0123 5 0123 5 01234567 0123)
        if (hexString.length() != 36)
            throw new NumberFormatException(
                    "UUID needs to represented in standard hexadecimal"
                            + " format.");

        // i indexes characters while j indexes output bytes. For example, byte j = 4 starts at i =
        // 8, which must be a dash, so its digits are read from positions 9 and 10.
        int i = 0;
        // Loop through returning byte[].
        for (int j = 0; j < 16; j++) {

            // Look for dash.
            switch (i) {
                case 8:
                case 13:
                case 18:
                case 23: {
                    if (hexString.charAt(i) != '-') {
                        throw new NumberFormatException(
                                "UUID needs to represented in standard"
                                        + " hexadecimal format.");
                    }
                    i++;
                    break;
                }
            }

            // should be a hex-ish char.
            char ch = hexString.charAt(i);

            byte hexByte = 0;

            if (ch >= '0' && ch <= '9') {
                // The high nibble comes first: '7' gives 7 << 4 = 0x70, and the next character ORs
                // in the low nibble.
                hexByte = (byte) ((ch - '0') << 4);
            } else if (ch >= 'a' && ch <= 'f') {
                hexByte = (byte) (((ch - 'a') + 10) << 4);
            } else if (ch >= 'A' && ch <= 'F') {
                hexByte = (byte) (((ch - 'A') + 10) << 4);
            } else {
                throw new NumberFormatException(
                        "UUID needs to represented in standard hexadecimal"
                                + " format.");
            }

            i++;
            ch = hexString.charAt(i);

            if (ch >= '0' && ch <= '9') {
                hexByte |= (byte) (ch - '0');
            } else if (ch >= 'a' && ch <= 'f') {
                hexByte |= (byte) ((ch - 'a') + 10);
            } else if (ch >= 'A' && ch <= 'F') {
                hexByte |= (byte) ((ch - 'A') + 10);
            } else {
                throw new NumberFormatException(
                        "UUID needs to represented in standard hexadecimal"
                                + " format.");
            }

            i++;
            byteArr[j] = hexByte;
        }

        return byteArr;
    }

    /**
     * It is called from the constructor, so a subclass override runs before that subclass's own
     * field initializers.
     */
    protected void initGenerator() {
        mClockSequence = generateClockSequence();
        mNodeByteArray = generateNodeByteArray();
    }

    /**
     * Being static synchronized, it ensures that concurrent first calls still create only one
     * instance.
     */
    public static synchronized UUIDGenerator getInstance() {
        if (cUUIDGenerator == null) {
            cUUIDGenerator = new UUIDGenerator();
        }
        return cUUIDGenerator;
    }
}
