/*
 * String encryption with AES in CBC mode and PKCS5 padding. encrypt turns UTF-8 text into no-wrap
 * Base64 ciphertext, and decrypt reverses it. Both build a fresh Cipher whose key is derived with
 * PBKDF2 from the string Decryptor.getMacKey returns for the context, so a value decrypts only
 * where that string is the same. Every method is synchronized on the class, and any failure is
 * rethrown as an unchecked RuntimeException tagged "[Encrypt]" or "[Decrypt]".
 */
package biz.pridevel.paddysystem.utility;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import biz.pridevel.paddysystem.task.Decryptor;

public class StringCipher {

    private static final String TAG = StringCipher.class.getSimpleName();
    /**
     * These 16 characters' UTF-8 bytes form the 16-byte IV used in both modes, which is what lets
     * decrypt undo encrypt.
     */
    private static char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    // AES encryption with Base64-encoded output
    public synchronized static String encrypt(final Context context, final String string) {
        // null or empty input is rejected before any key derivation or cipher work.
        if (string == null || string.length() == 0) {
            throw new RuntimeException("[Encrypt] Empty string");
        }

        try {
            byte[] encrypted = createCipher(context, Cipher.ENCRYPT_MODE)
                    .doFinal(toUtf8Bytes(string));
            byte[] bytes = Base64.encode(encrypted, Base64.NO_WRAP);
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            new StringBuilder(String.valueOf(TAG)).append(" encrypt() method Exception");
            Log.getStackTraceString(e);
            // Every failure, from key derivation to padding, reaches callers as a RuntimeException
            // carrying only the original message.
            throw new RuntimeException("[Encrypt] " + e.getMessage());
        }
    }

    public synchronized static String decrypt(final Context context, final String string) {
        if (string == null || string.length() == 0) {
            throw new RuntimeException("[Decrypt] Empty string");
        }

        try {
            byte[] bytes = toUtf8Bytes(string);
            // The NO_WRAP decode matches encrypt's output. Data encrypted under a different key
            // usually fails in doFinal with a padding error, which becomes a "[Decrypt]"
            // RuntimeException.
            byte[] decodedBytes = Base64.decode(bytes, Base64.NO_WRAP);
            byte[] decrypted = createCipher(context, Cipher.DECRYPT_MODE).doFinal(decodedBytes);
            return new String(decrypted);
        } catch (Exception e) {
            new StringBuilder(String.valueOf(TAG)).append(" decrypt() method Exception");
            Log.getStackTraceString(e);
            throw new RuntimeException("[Decrypt] " + e.getMessage());
        }
    }

    private synchronized static byte[] toUtf8Bytes(final String s) throws UnsupportedEncodingException {
        return s.getBytes("UTF-8");
    }

    private synchronized static Cipher createCipher(final Context context, int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // A new Cipher is created and initialised on each call, so no cipher state carries over
        // between calls.
        cipher.init(mode, deriveKey(context), new IvParameterSpec(toUtf8Bytes(String.valueOf(HEX_CHARS))));
        return cipher;
    }

    private synchronized static Key deriveKey(final Context context) throws Exception {
        final String mac = Decryptor.getMacKey(context);
        // The password is the key string reversed: a string "ab:cd" would become "dc:ba". It is
        // stretched with the UTF-8 salt "pd" over 16 iterations into 128 bits, which gives an
        // AES-128 key. The key is re-derived on every call, and the same inputs always give the
        // same key.
        final String key = new StringBuilder(mac).reverse().toString();
        final String salt = "pd";
        final SecretKeyFactory secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        final KeySpec specification = new PBEKeySpec(key.toCharArray(), salt.getBytes("UTF-8"), 16, 128);
        return new SecretKeySpec(secret.generateSecret(specification).getEncoded(), "AES");
    }
}
