package com.briribex.kmpdfkit.rsa;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA for the licence check: signature verification and public-key decryption of a payload that
 * was encrypted in key-sized blocks.
 */
public class RSAUtils {

    public static final String KEY_ALGORITHM = "RSA";
    public static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";

    /**
     * The kit's licence-signing public key (base64 X.509). It is stripped from this source tree,
     * like the key in KMPDFFactory.verifyLicense, so no licence verifies against it.
     */
    private static final String LICENSE_PUBLIC_KEY = "";

    /**
     * Verifies the base64 signature sign over content with the kit's public key.
     */
    public static boolean doCheck(String content, String sign) {
        return doCheck(content, sign, LICENSE_PUBLIC_KEY);
    }

    /**
     * Verifies the base64 signature sign (SHA1withRSA) over the UTF-8 bytes of content with the
     * base64 X.509 public key; any malformed input or key counts as a failed check.
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        if (content == null || sign == null || publicKey == null || publicKey.length() == 0) {
            return false;
        }
        try {
            PublicKey pubKey = getPublicKey(BASE64Util.decodeToBytes(publicKey));
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initVerify(pubKey);
            signature.update(content.getBytes("UTF-8"));
            return signature.verify(BASE64Util.decodeToBytes(sign));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Decrypts data that was RSA-encrypted with the matching private key, block by block (one
     * block is the key's modulus length).
     */
    public static byte[] decryptByPublicKeyForSpilt(byte[] encryptedData, byte[] publicKey) throws Exception {
        if (encryptedData == null || encryptedData.length == 0) {
            throw new IllegalArgumentException("no data");
        }
        PublicKey pubKey = getPublicKey(publicKey);
        int blockSize = (((RSAPublicKey) pubKey).getModulus().bitLength() + 7) / 8;
        if (encryptedData.length % blockSize != 0) {
            throw new IllegalArgumentException("data is not a whole number of RSA blocks");
        }
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < encryptedData.length; offset += blockSize) {
            out.write(cipher.doFinal(encryptedData, offset, blockSize));
        }
        return out.toByteArray();
    }

    private static PublicKey getPublicKey(byte[] keyBytes) throws Exception {
        if (keyBytes == null || keyBytes.length == 0) {
            throw new IllegalArgumentException("no public key");
        }
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        return keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
    }
}
