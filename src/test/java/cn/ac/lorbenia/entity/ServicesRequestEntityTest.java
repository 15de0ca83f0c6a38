/*
 * Exercises ServicesRequestEntity by building envelopes with fresh key pairs and then undoing each
 * step with plain JCA calls: the test verifies the sign with the signer's public key, unwraps the
 * data key with the receiver's private key and decrypts the cipher data back to the JSON of the
 * data. The caller helper fixes the access key, trace id and timestamp, so open can write out the
 * expected signed text literally. The tests cover RSA with AES, SM2 with SM4 through a prebuilt
 * LorbeniaEntityCipherCodec, a missing public key, and an entity built without params.
 */
package cn.ac.lorbenia.entity;

import static cn.ac.lorbenia.example.SecureRequestExample.base64;
import static cn.ac.lorbenia.example.SecureRequestExample.keyPair;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ac.lorbenia.exception.LorbeniaCryptoException;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.Provider;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

class ServicesRequestEntityTest {

    private static final Provider BC = new BouncyCastleProvider();

    /**
     * A single entry keeps the Jackson output fixed at the JSON constant, since no key order can
     * vary.
     */
    private static final Map<String, Integer> DATA = Collections.singletonMap("amount", 12);

    private static final String JSON = "{\"amount\":12}";

    @Test
    void rsaWithAesSignsAndEncryptsWithAFreshKeyPerBuild() throws GeneralSecurityException {
        KeyPair signer = keyPair(false);
        KeyPair receiver = keyPair(false);
        ServicesRequestEntity.ParamsBuilder builder = caller(ServicesRequestEntity.secure().rsa().aes().keyVersion("1")
                .publicKey(base64(receiver.getPublic())).privateKey(base64(signer.getPrivate())).params());
        // Calling data again on the same builder must yield a different data key, as the assertion
        // below checks by opening a second entity.
        ServicesRequestEntity<Map<String, Integer>> entity = builder.data(DATA);

        assertEquals("RSA", entity.getKeyAlg());
        assertEquals("AES", entity.getDataAlg());
        byte[] key = open(entity, signer, receiver, "SHA256withRSA", "RSA/ECB/PKCS1Padding");
        assertFalse(Arrays.equals(key, open(builder.data(DATA), signer, receiver, "SHA256withRSA", "RSA/ECB/PKCS1Padding")));
        assertEquals(DATA, entity.getData());
        // nullPlainData yields an entity whose getData is null, the form the example serialises
        // before sending.
        assertNull(entity.nullPlainData().getData());
        // Without rsa() or sm2() the key algorithm still comes out as RSA.
        assertEquals("RSA", caller(ServicesRequestEntity.secure().aes().publicKey(base64(receiver.getPublic()))
                .privateKey(base64(signer.getPrivate())).params()).data(DATA).getKeyAlg());
    }

    @Test
    void sm2WithSm4ThroughCipherCodecSignsAStringAsGiven() throws GeneralSecurityException {
        KeyPair signer = keyPair(true);
        KeyPair receiver = keyPair(true);
        // sm2() overwrites the builder's "RSA" argument, and the entity takes both algorithm names
        // from the supplied codec.
        LorbeniaEntityCipherCodec codec = new LorbeniaEntityCipherCodec.LorbeniaEntityCipherCodecBuilder("RSA").sm2().sm4()
                .publicKey(base64(receiver.getPublic())).privateKey(base64(signer.getPrivate())).build();
        // String data is signed and encrypted as given, not quoted again as JSON, so open's check
        // against the JSON constant still holds.
        ServicesRequestEntity<String> entity = caller(ServicesRequestEntity.secure().cipherCodec(codec)).data(JSON);

        assertEquals("SM2", entity.getKeyAlg());
        assertEquals("SM4", entity.getDataAlg());
        open(entity, signer, receiver, "SM3withSM2", "SM2");
    }

    @Test
    void missingPublicKeyThrowsAndNoParamsLeavesTheEntityUnsigned() throws GeneralSecurityException {
        ServicesRequestEntity.ParamsBuilder noPublicKey = caller(ServicesRequestEntity.secure().rsa().aes()
                .privateKey(base64(keyPair(false).getPrivate())).params());
        // The missing key goes unnoticed until data builds the envelope; params() accepts it.
        assertThrows(LorbeniaCryptoException.class, () -> noPublicKey.data(DATA));

        // Without params() no crypto step runs, so rsa() and aes() alone still give an unsigned
        // entity carrying plain data.
        ServicesRequestEntity<Map<String, Integer>> unsigned = caller(ServicesRequestEntity.secure().rsa().aes()).data(DATA);
        assertEquals(DATA, unsigned.getData());
        assertNull(unsigned.getSign());
        assertNull(unsigned.getCipherData());
        assertNull(unsigned.getCipherKey());
    }

    private static ServicesRequestEntity.ParamsBuilder caller(ServicesRequestEntity.ParamsBuilder builder) {
        // These values must match the text open verifies; changing one here breaks every signature
        // check.
        return builder.accessKey("AK", "Secret").clientTraceId("Trace-1").timestamp(1700000000000L);
    }

    /**
     * Verifies the sign over the lowercased fields, unwraps the data key and decrypts the data back
     * to its JSON; returns the data key.
     */
    private static byte[] open(ServicesRequest<?> entity, KeyPair signer, KeyPair receiver,
                               String signAlg, String wrapAlg) throws GeneralSecurityException {
        Signature signature = Signature.getInstance(signAlg, BC);
        signature.initVerify(signer.getPublic());
        // The fields are joined with no separator and lowercased: AK + Trace-1 + 1700000000000 +
        // {"amount":12} + Secret gives aktrace-11700000000000{"amount":12}secret, and the JSON has
        // no capitals to change.
        signature.update(("aktrace-11700000000000" + JSON + "secret").getBytes(UTF_8));
        assertTrue(signature.verify(Base64.getDecoder().decode(entity.getSign())));

        Cipher unwrap = Cipher.getInstance(wrapAlg, BC);
        unwrap.init(Cipher.DECRYPT_MODE, receiver.getPrivate());
        // These are the raw data key bytes, also returned so a test can compare keys across
        // builds.
        byte[] key = unwrap.doFinal(Base64.getDecoder().decode(entity.getCipherKey()));
        Cipher decrypt = Cipher.getInstance(entity.getDataAlg() + "/ECB/PKCS5Padding", BC);
        decrypt.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, entity.getDataAlg()));
        assertEquals(JSON, new String(decrypt.doFinal(Base64.getDecoder().decode(entity.getCipherData())), UTF_8));
        return key;
    }
}
