/*
 * Demonstrates the envelope flow from the command line with one generated key pair acting as both
 * parties, so its public key wraps the data key and its private key signs. keyPair and base64 also
 * supply the entity test with keys in the Base64 forms the codec decodes.
 */
package cn.ac.lorbenia.example;

import cn.ac.lorbenia.codec.text.JsonCodec;
import cn.ac.lorbenia.entity.ServicesRequestEntity;
import cn.ac.lorbenia.net.http.HttpClientFactory;
import cn.ac.lorbenia.net.http.HttpResponseEntity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.UUID;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Builds a signed and encrypted envelope with a fresh key pair and prints it as JSON; given a URL,
 * posts it there. Arguments: rsa or sm2, the data, and optionally a URL.
 */
public class SecureRequestExample {

    public static void main(String[] args) throws GeneralSecurityException {
        // Any first argument other than sm2, in any letter case, selects RSA with AES; with fewer
        // than two arguments the array reads throw ArrayIndexOutOfBoundsException.
        boolean sm2 = "sm2".equalsIgnoreCase(args[0]);
        KeyPair keyPair = keyPair(sm2);
        ServicesRequestEntity.ParamsBuilder builder = sm2
                ? ServicesRequestEntity.secure().sm2().sm4() : ServicesRequestEntity.secure().rsa().aes();
        ServicesRequestEntity<String> entity = builder.keyVersion("1")
                .publicKey(base64(keyPair.getPublic()))
                .privateKey(base64(keyPair.getPrivate()))
                .params()
                .accessKey("example-key", "example-secret")
                .clientTraceId(UUID.randomUUID().toString())
                .timestamp(System.currentTimeMillis())
                .data(args[1]);
        // nullPlainData keeps the plain data out of the printed JSON, leaving only its encrypted
        // form.
        String json = JsonCodec.toJson(entity.nullPlainData());
        System.out.println(json);
        if (args.length > 2) {
            HttpResponseEntity response = HttpClientFactory.createDefault()
                    .post(args[2], json, null, StandardCharsets.UTF_8, 5000, 10000);
            System.out.println(response.getStatus() + " " + response.getEntity());
        }
    }

    /**
     * RSA 2048, or SM2 on the curve sm2p256v1.
     */
    public static KeyPair keyPair(boolean sm2) throws GeneralSecurityException {
        if (sm2) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
            generator.initialize(new ECGenParameterSpec("sm2p256v1"));
            return generator.generateKeyPair();
        }
        // RSA comes from the default JCA providers, while the SM2 curve needs Bouncy Castle's EC
        // generator.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public static String base64(Key key) {
        // getEncoded gives X.509 for public and PKCS#8 for private keys, the two forms the codec
        // decodes.
        return Base64.getEncoder().encodeToString(key.getEncoded());
    }
}
