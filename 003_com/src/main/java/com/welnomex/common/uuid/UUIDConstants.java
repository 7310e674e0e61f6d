package com.welnomex.common.uuid;

/**
 * Constants shared by the UUID classes.
 */
public interface UUIDConstants {

    /**
     * Hex digit for each value 0..15, used to write a UUID byte as two characters.
     */
    public static final char[] HEX_CHARS = {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
}
