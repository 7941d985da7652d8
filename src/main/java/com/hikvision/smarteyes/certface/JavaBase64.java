/*
 * Converts bytes to and from the standard 64-character alphabet with '=' padding. Each direction
 * is a static method that fills a caller-supplied array and returns the number of bytes written,
 * or 0 on failure. Encoding writes the padded last block first, then fills full 3-byte groups from
 * the end back to the start. Decoding decodes unpadded quads in a forward loop, then the padded
 * quad separately.
 */
package com.hikvision.smarteyes.certface;

public class JavaBase64 {
    public static int JavaBase64Encode(byte[] in, int length, byte[] out, int maxOutLen){
        byte[] table = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
        long accum;
        // Every started 3-byte group yields 4 output bytes. For example, length 5 gives (7/3)*4 =
        // 8, bnd 3 and remaining 2, so the padded block lands in out[4..7] and the one full group
        // in out[0..3].
        int outlen = ((length + 2) / 3) * 4;
        int bnd = (length / 3) * 3;
        int remaining = length - bnd; // 0, 1 or 2
        int i = 0;
        int o = 0;
        // Nothing is written when out is too short, and no terminator is added, so exactly outlen
        // bytes are filled.
        if (maxOutLen < outlen)
            return 0;
        switch (remaining) {
            case 0:
                break;
            case 1:
                o = outlen - 4;
                // Adding 0x100 to a negative byte gives its unsigned value 0..255, so the shifts
                // do not pull in sign bits.
                accum = (in[bnd] < 0) ? in[bnd]+0x100 : in[bnd];
                accum <<= 16;
                out[o++] = table[(int) ((accum >> 18) & 0x3f)];
                out[o++] = table[(int) ((accum >> 12) & 0x3f)];
                out[o++] = '=';
                out[o++] = '=';
                break;
            case 2:
                o = outlen - 4;
                accum = (in[bnd+1] < 0) ? in[bnd+1]+0x100 : in[bnd+1];
                accum <<= 8;
                accum |= (long) in[bnd] << 16;
                out[o++] = table[(int) ((accum >> 18) & 0x3f)];
                out[o++] = table[(int) ((accum >> 12) & 0x3f)];
                out[o++] = table[(int) ((accum >> 6)  & 0x3f)];
                out[o++] = '=';
                break;
        }
        // full 3-byte groups are encoded backwards, ahead of any padded block
        i = bnd-3;
        // o starts at the last full quad, which sits just before any padded block.
        o = (bnd / 3) * 4 - 4;
        while (i >= 0) {
            accum = (in[i]   < 0) ? in[i]+0x100   : in[i];
            accum <<= 8;
            accum |= (in[i+1] < 0) ? in[i+1]+0x100 : in[i+1];
            accum <<= 8;
            accum |= (in[i+2] < 0) ? in[i+2]+0x100 : in[i+2];

            out[o]   = table[(int) ((accum >> 18) & 0x3f)];
            out[o+1] = table[(int) ((accum >> 12) & 0x3f)];
            out[o+2] = table[(int) ((accum >> 6)  & 0x3f)];
            out[o+3] = table[(int) (accum & 0x3f)];
            i -= 3;
            o -= 4;
        }
        return outlen;
    }
    static int JavaBase64Decode(byte[] in, int inLen, byte[] out){
        // 0xff marks any byte outside the alphabet, '=' included, so such a byte reaching a lookup
        // makes the call return 0.
        char[] table = new char[256];
        for (int i=0; i<256; i++)
            table[i] = 0xff;

        // build translation table
        for (int i='A'; i<='Z'; i++)
            table[i] = (char) (i-'A');
        for (int i='a'; i<='z'; i++)
            table[i] = (char) (i-'a'+26);
        for (int i='0'; i<='9'; i++)
            table[i] = (char) (i-'0'+52);
        table['+'] = 62;
        table['/'] = 63;

        // Check if base64 code is properly structured
        if (inLen % 4 != 0 || inLen == 0)
            return 0;

        int ndecoded, remaining;
        // Only the last two characters are checked for '=': 'xx==' carries one byte and 'xxx='
        // carries two.
        if (in[inLen-2] == '=')
            remaining = 2;
        else if (in[inLen-1] == '=')
            remaining = 1;
        else
            remaining = 0;
        ndecoded = (inLen/4)*3 - remaining;

        // The loop covers whole quads only and excludes the padded one. For inLen 8 with one '=',
        // it gives (7/4)*3 = 3 bytes, and the tail then fills out[3] and out[4] for ndecoded 5.
        int outlen = (inLen-remaining)/4*3;
        int i, j;
        for (i=0, j=0; j<outlen; ) {

            long accum = 0L;
            for (int top=i+4; i<top; i++) {
                char value = table[in[i] & 0xff];
                if (value == 0xff) {
                    return 0;
                }
                accum = (accum << 6) | value;
            }

            out[j++] = (byte) (accum>>16 & 0xff);
            out[j++] = (byte) (accum>>8  & 0xff);
            out[j++] = (byte) (accum     & 0xff);
        }

        switch (remaining) {
            case 1: {
                int accum = 0;
                for (i=inLen-4; i < inLen-1; i++) {
                    char value = table[in[i] & 0xff];
                    if (value == 0xff) {
                        return 0;
                    }
                    accum = accum << 6 | value;
                }

                // Moves the three 6-bit values to the top 18 bits of a 24-bit group, so the two
                // bytes sit at bits 16 and 8.
                accum <<= 6;

                out[ndecoded-2] = (byte)(accum>>16 & 0xff);
                out[ndecoded-1] = (byte)(accum>>8  & 0xff);
                break;
            }

            case 2: {
                int accum = 0;
                for (i=inLen-4; i < inLen-2; i++) {
                    char value = table[in[i] & 0xff];
                    if (value == 0xff) {
                        return 0;
                    }
                    accum = accum << 6 | value;
                }

                // Two values fill only 12 bits, so a 12-bit shift moves them to the top of the
                // 24-bit group.
                accum <<= 12;
                out[ndecoded-1] = (byte)(accum>>16 & 0xff);
                break;
            }

        }
        return ndecoded;
    }
}
