// Stand-in for the Capacitor updater plugin (its crypto), written from its callers in this app.
package ee.forgr.capacitor_updater;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Bundle checks. The public key is a base64 X.509 RSA key (PEM armour allowed); the checksum is the hex
 * SHA-256 encrypted with the private key (RSA/ECB/PKCS1Padding), base64; the session key is
 * "base64(iv):base64(AES key encrypted with the private key)" and the file is AES/CBC/PKCS5Padding.
 */
public final class BundleCrypto {

    public static String calcChecksum(File file) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()));
        return HexFormat.of().formatHex(hash);
    }

    public static String decryptChecksum(String checksum, String publicKey) throws Exception {
        return new String(rsa(publicKey, checksum), StandardCharsets.UTF_8);
    }

    public static void decryptFile(File file, String publicKey, String sessionKey) throws Exception {
        String[] parts = sessionKey.split(":");
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa(publicKey, parts[1]), "AES"),
                new IvParameterSpec(Base64.getDecoder().decode(parts[0])));
        Files.write(file.toPath(), aes.doFinal(Files.readAllBytes(file.toPath())));
    }

    private static byte[] rsa(String publicKey, String data) throws Exception {
        byte[] der = Base64.getDecoder().decode(publicKey.replaceAll("-----[^-]+-----|\\s", ""));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der)));
        return rsa.doFinal(Base64.getDecoder().decode(data));
    }
}
