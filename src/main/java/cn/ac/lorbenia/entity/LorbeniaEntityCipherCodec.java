/*
 * Holds the algorithm names and Base64 keys for one exchange and turns inputs into Base64 results.
 * A caller draws a key from randomKey and passes that same key to encrypt, which encrypts the data
 * with it, and to encryptRandomKey, which wraps it for the other party; sign works on its own.
 * Every operation runs through crypto, and an instance cannot change once the nested builder
 * creates it.
 */
package cn.ac.lorbenia.entity;

import cn.ac.lorbenia.exception.LorbeniaCryptoException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Signs with one's own private key (Base64 of PKCS#8), encrypts the data with a random key in ECB
 * mode and wraps that key with the other party's public key (Base64 of X.509). RSA signs with
 * SHA256withRSA, SM2 with SM3withSM2; every result is Base64.
 */
public class LorbeniaEntityCipherCodec {

    /**
     * Passed explicitly to every getInstance call here, so SM2, SM3 and SM4 resolve from it
     * without a global provider registration.
     */
    private static final Provider BC = new BouncyCastleProvider();

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String keyAlg;

    private final String dataAlg;

    private final String otherPublicKey;

    private final String selfPrivateKey;

    private LorbeniaEntityCipherCodec(LorbeniaEntityCipherCodecBuilder builder) {
        this.keyAlg = builder.keyAlg;
        this.dataAlg = builder.dataAlg;
        this.otherPublicKey = builder.otherPublicKey;
        this.selfPrivateKey = builder.selfPrivateKey;
    }

    public String getKeyAlg() {
        return keyAlg;
    }

    public String getDataAlg() {
        return dataAlg;
    }

    /**
     * A fresh 16-byte data key at every call.
     */
    public byte[] randomKey() {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return key;
    }

    public String sign(String data) {
        return crypto(() -> {
            Signature signature = Signature.getInstance(isSm2() ? "SM3withSM2" : "SHA256withRSA", BC);
            // The key is decoded on each call; a null or malformed key fails here and surfaces as
            // LorbeniaCryptoException.
            signature.initSign(keyFactory().generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(selfPrivateKey))));
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return signature.sign();
        });
    }

    public String encrypt(String data, byte[] key) {
        return crypto(() -> {
            Cipher cipher = Cipher.getInstance(dataAlg + "/ECB/PKCS5Padding", BC);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, dataAlg));
            // PKCS5 padding rounds the UTF-8 bytes up to the next 16-byte block of AES or SM4: 13
            // bytes give 16 and exactly 16 give 32, before Base64.
            return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        });
    }

    public String encryptRandomKey(byte[] key) {
        return crypto(() -> {
            // A 16-byte data key fits well under the PKCS#1 input limit of the modulus size minus
            // 11 bytes, which is 245 for a 2048-bit key.
            Cipher cipher = Cipher.getInstance(isSm2() ? "SM2" : "RSA/ECB/PKCS1Padding", BC);
            cipher.init(Cipher.ENCRYPT_MODE, keyFactory().generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(otherPublicKey))));
            return cipher.doFinal(key);
        });
    }

    private boolean isSm2() {
        // Any other keyAlg, including null or a lowercase sm2, takes the RSA paths.
        return "SM2".equals(keyAlg);
    }

    private KeyFactory keyFactory() throws Exception {
        return KeyFactory.getInstance(isSm2() ? "EC" : "RSA", BC);
    }

    /**
     * Checked and unchecked failures alike, such as a NullPointerException from null data, become
     * LorbeniaCryptoException with the original as cause.
     */
    private static String crypto(Callable<byte[]> operation) {
        try {
            return Base64.getEncoder().encodeToString(operation.call());
        } catch (Exception ex) {
            throw new LorbeniaCryptoException(ex.getMessage(), ex);
        }
    }

    public static class LorbeniaEntityCipherCodecBuilder {

        private String keyAlg;

        private String dataAlg;

        private String otherPublicKey;

        private String selfPrivateKey;

        /**
         * The argument is only a starting keyAlg that rsa() or sm2() overwrite; dataAlg stays null
         * until aes() or sm4() is called, and until then encrypt fails.
         */
        public LorbeniaEntityCipherCodecBuilder(String keyAlg) {
            this.keyAlg = keyAlg;
        }

        public LorbeniaEntityCipherCodecBuilder rsa() {
            this.keyAlg = "RSA";
            return this;
        }

        public LorbeniaEntityCipherCodecBuilder sm2() {
            this.keyAlg = "SM2";
            return this;
        }

        public LorbeniaEntityCipherCodecBuilder aes() {
            this.dataAlg = "AES";
            return this;
        }

        public LorbeniaEntityCipherCodecBuilder sm4() {
            this.dataAlg = "SM4";
            return this;
        }

        public LorbeniaEntityCipherCodecBuilder publicKey(String otherPublicKeyPKCS8) {
            this.otherPublicKey = otherPublicKeyPKCS8;
            return this;
        }

        public LorbeniaEntityCipherCodecBuilder privateKey(String selfPrivateKeyPKCS8) {
            this.selfPrivateKey = selfPrivateKeyPKCS8;
            return this;
        }

        /**
         * Copies the current values, so later builder calls leave an already built codec
         * unchanged.
         */
        public LorbeniaEntityCipherCodec build() {
            return new LorbeniaEntityCipherCodec(this);
        }
    }
}
