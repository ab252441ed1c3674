package com.norrivan;

/**
 * Decrypts byte arrays packed as little-endian 32-bit words using a 16-byte key. decrypt checks
 * its input, packs data and key into ints, and decrypts the data words in place. It then reads the
 * last decrypted word as the plain length and unpacks that many bytes. For two or more words
 * decryptInts runs XXTEA rounds in reverse; a single word goes through a separate four-step
 * transform.
 */
public class XxteaDecryptor {
    public static byte[] decrypt(byte[] data, int dataLen, byte[] key) {
        byte[] result = null;

        // Returns null unless data is non-empty, dataLen is a positive multiple of 4, and the key
        // is exactly 16 bytes.
        if (data == null || data.length == 0 || 
                dataLen <= 0 || key == null || 
                key.length != 16 || (dataLen & 0x3) != 0){
            return result;
        }
        
        int ints[] = bytesToInts(data, 0, dataLen);
        int keys[] = bytesToInts(key, 0, key.length);
        
        // dataLen >>> 2 is the word count: 32 bytes give 8 words. After decryption, if the last
        // word is 20 the first 20 bytes are returned, and a larger value pads with zeros. A
        // negative value throws NegativeArraySizeException, which readAssetDecrypted catches.
        decryptInts(ints, (dataLen >>> 2), keys);
        
        // the last decrypted int holds the plain length
        result = intsToBytes(ints, ints[(dataLen >>> 2) - 1]);
        return result;
    }
    
    private static void decryptInts(int[] n, int ni, int[] k) {
        int z, y = n[0], sum, e;
        final int DELTA = 0x9e3779b9;
        // Round count is 6 + 52 / ni: 8 words give 12 rounds. sum starts at q * DELTA and drops by
        // DELTA each round until it reaches 0, with int overflow wrapping on both sides.
        int q = 6 + 52 / ni;

        if (ni > 1) { 
            /* Decoding Part */
            sum = q * DELTA;
            while (sum != 0) {
                e = (sum >>> 2) & 3;
                for (int p = ni - 1; p > 0; p--) {
                    z = n[p - 1];
                    y = n[p] -= (((z >>> 5) ^ (y << 2))
                            + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y)
                            + (k[p & 3 ^ e] ^ z));
                }
                z = n[ni - 1];
                y = n[0] -= (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)))
                        ^ ((sum ^ y) + (k[0 & 3 ^ e] ^ z));
                sum -= DELTA;
            }
        } else {
            // Single-word case: four steps that use key words 3 down to 0.
            e = 4;
            while(--e >= 0) {
                sum = y - (k[e] ^ DELTA);
                y = ((sum & 0xFFFF) << 16) ^ (((sum & 0xFFFF0000) >>> 16) ^ 0x79B99E37);
            }
            n[0] = y;
        }
    }
    
    private static byte[] intsToBytes(int[] v, int n) {
        int iLen = v.length << 2;
        byte b[] = new byte[n];
        byte c;
        int iTemp = iLen;
        
        if(iTemp > n){
            iTemp = n;
        }
        
        for(int i = 0; i < iTemp; i++){
            // Byte i comes from word i / 4, shifted right by 8 * (i % 4), so i = 5 reads bits 8 to
            // 15 of word 1.
            c = (byte) ((v[i >>> 2] >>> (byte) ((i & 3) << 3)));
            b[i] = c;
        }
        
        for(int i = iTemp ; i < n; i ++){
            b[i] = '\0';
        }
        
        return b;
    }
    
    private static int[] bytesToInts(byte[] data, int offset, int len) {
        int result[] = null;
        
        if (data == null || offset < 0 || len <= 0 || 
                ((offset + len) > data.length)){
            return result;
        }

        // Rounds len up to a multiple of 4: len 5 gives 8, so 2 ints, and the missing high bytes
        // stay 0.
        int temp = len + 3 & 0xfffffffc;
        result = new int[temp >>> 2];
        
        for(int i = 0; i < len; i++){
            result[i >>> 2] |= (data[i + offset] & 0xff)<< ((i & 3) << 3);
        }
        return result;
    }
}
