/*
 * Byte helpers for a serial-number exchange, plus hex conversion. encodeSerialNumber stores the
 * serial in static state and returns 20 bytes: six serial bytes at fixed positions and random
 * bytes elsewhere. validateHash later checks a reply against that stored serial. It returns false
 * until encodeSerialNumber has been called with a serial of at least 12 bytes. bytesToHex and
 * hexToBytes convert between bytes and uppercase hex text.
 */
package com.fenvevo.fenvevo2.utils;

import android.util.Log;

import java.util.Random;

public class HellperByte {

    private final static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    /**
     * Holds the last serial passed to encodeSerialNumber and is read by validateHash. It is empty
     * until then.
     */
    static private byte[] serialNumber = new byte[0];

    public static byte[] encodeSerialNumber(byte[] btSerialNumber) {

        final byte[] result = new byte[20];
        // The array is stored by reference. It must have at least 11 bytes, since index 10 is read
        // below.
        serialNumber = btSerialNumber;

        Log.d("moji_ble_log", "length serialNumber = " + btSerialNumber.length);

        // Positions 5, 7, 8, 11, 14 and 18 carry serial bytes 3, 10, 1, 7, 4 and 9. The other 14
        // positions get random bytes.
        for (int i = 0; i < 20; i++) {
            switch (i) {
                case 8:
                    result[i] = serialNumber[1];
                    break;
                case 18:
                    result[i] = serialNumber[9];
                    break;
                case 7:
                    result[i] = serialNumber[10];
                    break;
                case 14:
                    result[i] = serialNumber[4];
                    break;
                case 11:
                    result[i] = serialNumber[7];
                    break;
                case 5:
                    result[i] = serialNumber[3];
                    break;
                default:
                    byte[] aByte = new byte[1];
                    new Random().nextBytes(aByte);
                    result[i] = aByte[0];
            }
        }
        return result;
    }

    public static boolean validateHash(byte[] bytRes) {

        if (serialNumber.length >= 12) {
            // Reply indexes 2, 6, 7, 13, 16 and 17 must equal serial bytes 11, 1, 5, 1, 8 and 3,
            // so bytRes needs at least 18 bytes.
            if (bytRes[2] == serialNumber[11] &&
                    bytRes[6] == serialNumber[1] &&
                    bytRes[7] == serialNumber[5] &&
                    bytRes[13] == serialNumber[1] &&
                    bytRes[16] == serialNumber[8] &&
                    bytRes[17] == serialNumber[3]) {
                return true;
            }
        }

        return false;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns a negative byte into 0..255. For example, -1 becomes 255 and
            // prints as FF.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static byte[] hexToBytes(final String hexString)
    {
        if ( hexString.length() % 2 == 1 )
            throw new IllegalArgumentException( "hexToBytes requires an even-length String parameter" );
        final int len = hexString.length();
        final byte[] data = new byte[len / 2];
        for ( int i = 0; i < len; i += 2 )
        {
            // Each pair of hex digits forms one byte. For example, "3A" gives 3*16 + 10 = 58.
            data[i / 2] = (byte) ( ( Character.digit( hexString.charAt( i ), 16 ) << 4 ) + Character.digit( hexString.charAt( i + 1 ), 16 ) );
        }
        return data;
    }

}
