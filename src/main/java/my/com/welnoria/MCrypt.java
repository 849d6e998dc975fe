package my.com.welnoria;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the server's answers: hex text of AES-128-CBC ciphertext, the plain text padded with
 * zero bytes to a whole block.
 */
public class MCrypt {

    private static final String iv = "fedcba9876543210";
    private static final String SecretKey = "0123456789abcdef";

    private final IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
    private final SecretKeySpec keyspec = new SecretKeySpec(SecretKey.getBytes(), "AES");

    public byte[] decrypt(String code) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
        byte[] decrypted = cipher.doFinal(hexToBytes(code));

        // Drops the zero padding
        int end = decrypted.length;
        while (end > 0 && decrypted[end - 1] == 0) {
            end--;
        }
        return Arrays.copyOf(decrypted, end);
    }

    private static byte[] hexToBytes(String str) throws Exception {
        if (str.length() % 2 != 0) {
            throw new Exception("Odd length hex text");
        }
        byte[] buffer = new byte[str.length() / 2];
        for (int i = 0; i < buffer.length; i++) {
            int high = Character.digit(str.charAt(i * 2), 16);
            int low = Character.digit(str.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new Exception("Not hex text");
            }
            buffer[i] = (byte) (high * 16 + low);
        }
        return buffer;
    }
}
