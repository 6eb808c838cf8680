import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Build step: encodes each plain SQL script (src/main/sql/NAME.sql) into res/raw/NAME in the form
 * that biz.pridevel.paddysystem.task.Decryptor reads: Base64 of AES/CBC/PKCS5, IV "0123456789abcdef",
 * key PBKDF2WithHmacSHA1 of the first 16 chars of "pd" + package name, salt "pd", 16 iterations.
 * Usage: java EncodeRaw.java PACKAGE SQL_DIR RAW_DIR
 */
public class EncodeRaw {
    public static void main(String[] args) throws Exception {
        String password = ("pd" + args[0]).substring(0, 16);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password.toCharArray(), "pd".getBytes(StandardCharsets.UTF_8), 16, 128))
                .getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        Path out = Paths.get(args[2]);
        Files.createDirectories(out);
        try (Stream<Path> scripts = Files.list(Paths.get(args[1]))) {
            for (Path script : (Iterable<Path>) scripts::iterator) {
                String name = script.getFileName().toString();
                if (!name.endsWith(".sql")) continue;
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                        new IvParameterSpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8)));
                byte[] encoded = cipher.doFinal(Files.readAllBytes(script));
                Files.write(out.resolve(name.substring(0, name.length() - 4)), Base64.getEncoder().encode(encoded));
            }
        }
    }
}
