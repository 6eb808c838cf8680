package biz.pridevel.paddysystem.task;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.Log;

import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.IOUtils;

public class Decryptor {

    /**
     * Class TAG
     */

    private static final String TAG = Decryptor.class.getSimpleName();

    /**
     * Digits array (used as the cipher IV)
     */

    private static final char[] HEX_DIGITS = new char[] { '0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * This method creates Key considering Mac Address of Wifi Interface
     *
     * @param context
     * @return
     */

    public static synchronized String getMacKey(Context context) {

        return new StringBuilder(

                ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                        .getConnectionInfo().getMacAddress()).reverse()

                .append(((WifiManager) context

                        .getSystemService(Context.WIFI_SERVICE))

                        .getConnectionInfo().getMacAddress()).toString()
                .substring(0, 16);

    }

    /**
     * Decrypts the text read from the stream
     *
     * @param context
     * @param inputStream
     * @return
     */

    public static synchronized String decryptStream(Context context,
                                                    InputStream inputStream) {

        String sResult;

        try {

            // InputStream To String

            StringWriter writer = new StringWriter();

            IOUtils.copy(inputStream, writer, "UTF-8");

            String theString = writer.toString();

            if (theString != null && !theString.isEmpty()
                    && !theString.equalsIgnoreCase("")) {

                sResult = Decryptor.decrypt(context, theString);

            } else {

                sResult = null;

            }

            return sResult;

        } catch (Exception e) {

            Log.getStackTraceString(e);
            throw new RuntimeException("DecryptFile Exception");

        }

    }

    /**
     * Decrypts the given text
     *
     * @param context
     * @param inputStr
     * @return
     */

    public static synchronized String decryptString(Context context,
                                                    String inputStr) {

        try {

            String sResult = Decryptor.decrypt(context, inputStr);

            return sResult;

        } catch (Exception e) {

            Log.getStackTraceString(e);
            throw new RuntimeException("DecryptString Exception");

        }

    }

    /**
     *
     * Decrypt text based on PBKDF2 Key generated from Package Name
     *
     * @param context
     * @param text
     * @return
     */

    private static synchronized String decrypt(Context context, String text) {

        try {

            // Define Cipher Instance

            javax.crypto.Cipher cipher = createCipher(context);

            // Decode the Base64 encoded String and decrypt it

            String encrypted = text;
            byte[] decryptedBytes = cipher.doFinal(Base64.decode(getUtf8Bytes(encrypted),
                    Base64.NO_WRAP));
            String decrypted = new String(decryptedBytes);

            return decrypted;

        } catch (Exception e) {

            Log.getStackTraceString(e);

            throw new RuntimeException("Decrypt Exception");

        }

    }

    /**
     * Obtains the UTF8 byte representation from the String
     *
     * @param str
     * @return
     * @throws java.io.UnsupportedEncodingException
     */

    private static synchronized byte[] getUtf8Bytes(String str)

            throws UnsupportedEncodingException {

        return str.getBytes("UTF-8");

    }

    /**
     * Creates a Cipher instance
     *
     * @param context
     * @return
     * @throws Exception
     */

    private static synchronized javax.crypto.Cipher createCipher(Context context) throws Exception {

        // Cipher Instance

        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");

        // Ivspec Instance

        javax.crypto.spec.IvParameterSpec ivSpec = new javax.crypto.spec.IvParameterSpec(getUtf8Bytes(String
                .valueOf(HEX_DIGITS)));

        // Cipher Init

        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, deriveKey(context), ivSpec);

        return cipher;

    }

    /**
     * Derives an AES Key from the Package Name
     *
     * @param context
     * @return
     * @throws Exception
     */

    private static synchronized java.security.Key deriveKey(Context context) throws Exception {

        // key password

        String keyPassword = "pd" + context.getPackageName();
        keyPassword = keyPassword.substring(0, 16);

        // PBEKeySpec Instance

        javax.crypto.spec.PBEKeySpec pbeKeySpec = new javax.crypto.spec.PBEKeySpec(keyPassword.toCharArray(),
                getUtf8Bytes("pd"), 16, 128);

        // SecretKeyFactory Instance

        javax.crypto.SecretKeyFactory secretKeyFactory = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

        // SecretKey

        javax.crypto.SecretKey secretKey = secretKeyFactory.generateSecret(pbeKeySpec);

        // return

        return new javax.crypto.spec.SecretKeySpec(secretKey.getEncoded(), "AES");

    }

}
