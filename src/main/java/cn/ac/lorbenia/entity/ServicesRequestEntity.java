/*
 * Holds one outgoing service request: identity fields (access key, trace id, timestamp), algorithm
 * labels, the signature, the encrypted payload and the original data. The builder from secure()
 * collects algorithm choices, keys and identity fields. It turns them into a codec in params(), or
 * takes a ready codec from cipherCodec(). On data() or build() it serializes the payload to JSON,
 * signs it, encrypts it with a fresh random key and encrypts that key. The entity exposes the
 * results only through getters, and nullPlainData() can drop the plaintext afterwards.
 */
package cn.ac.lorbenia.entity;

import cn.ac.lorbenia.codec.text.JsonCodec;

import com.google.common.base.Joiner;

import java.util.Objects;

public class ServicesRequestEntity<T> implements ServicesRequest<T> {

    protected String clientTraceId;

    protected String accessKey;

    protected String keyAlg;

    protected String keyVersion;

    protected String cipherKey;

    protected String dataAlg;

    protected long timestamp;

    protected String sign;

    protected String cipherData;

    protected T data;

    protected ServicesRequestEntity() {
    }

    public ServicesRequestEntity(String keyAlg, String keyVersion, String dataAlg, String cipherKey, String clientTraceId,
                                 String accessKey, long timestamp, String sign, String cipherData, T data) {
        this.keyAlg = keyAlg;
        this.clientTraceId = clientTraceId;
        this.accessKey = accessKey;
        this.cipherKey = cipherKey;
        this.dataAlg = dataAlg;
        this.keyVersion = keyVersion;
        this.timestamp = timestamp;
        this.sign = sign;
        this.cipherData = cipherData;
        this.data = data;
    }

    /**
     * Each call returns a new builder, so builders never share algorithm, key or identity state.
     */
    public static DefaultBuilder secure() {
        return new DefaultBuilder();
    }

    /**
     * Clears the plaintext in place so that only the sign, cipherKey and cipherData fields carry
     * the payload, and returns this same instance for chaining.
     */
    public ServicesRequestEntity<T> nullPlainData() {
        this.data = null;
        return this;
    }

    static public class DefaultBuilder implements ParamsBuilder {

        private String accessKey;
        private String clientTraceId;
        /**
         * Defaults to the "RSA" label, matching the default of codecBuilder, while dataAlg stays
         * null until aes(), sm4() or cipherCodec() sets it.
         */
        private String keyAlg = "RSA";
        private String cipherKey;
        private String dataAlg;
        private String keyVersion;
        private long timestamp;
        private String sign;
        private String cipherData;
        /**
         * Used only as the last part of the signed string and never copied into the built entity.
         */
        private String accessSecret;
        private String jsonData;

        /**
         * While this is null, build skips signing and encryption, leaving sign, cipherKey and
         * cipherData null in the entity.
         */
        private LorbeniaEntityCipherCodec codec;

        /**
         * Collects the rsa/sm2/sm4/aes choices and keys, but they take effect only when params()
         * builds a codec from them.
         */
        private LorbeniaEntityCipherCodec.LorbeniaEntityCipherCodecBuilder codecBuilder =
                new LorbeniaEntityCipherCodec.LorbeniaEntityCipherCodecBuilder("RSA");

        /**
         * Takes the algorithm labels from the supplied codec so the entity's keyAlg and dataAlg
         * match it; params() will then keep this codec instead of building one.
         */
        public ParamsBuilder cipherCodec(LorbeniaEntityCipherCodec codec) {
            this.codec = codec;
            this.dataAlg = codec.getDataAlg();
            this.keyAlg = codec.getKeyAlg();
            return this;
        }

        /**
         * Each algorithm method updates both the label that goes into the entity and the pending
         * codecBuilder, so the two stay in step unless cipherCodec() is called later.
         */
        public ParamsBuilder rsa() {
            this.keyAlg = "RSA";
            codecBuilder.rsa();
            return this;
        }

        public ParamsBuilder sm2() {
            this.keyAlg = "SM2";
            codecBuilder.sm2();
            return this;
        }

        public ParamsBuilder keyVersion(String version) {
            this.keyVersion = version;
            return this;
        }

        public ParamsBuilder sm4() {
            this.dataAlg = "SM4";
            codecBuilder.sm4();
            return this;
        }

        public ParamsBuilder aes() {
            this.dataAlg = "AES";
            codecBuilder.aes();
            return this;
        }

        public ParamsBuilder publicKey(String otherPublicKeyPKCS8) {
            codecBuilder.publicKey(otherPublicKeyPKCS8);
            return this;
        }

        public ParamsBuilder privateKey(String selfPrivateKeyPKCS8) {
            codecBuilder.privateKey(selfPrivateKeyPKCS8);
            return this;
        }

        /**
         * Must run after the algorithm and key methods and before data(), since it builds the
         * codec once from codecBuilder's settings and later changes to codecBuilder are ignored.
         */
        public ParamsBuilder params() {
            if (this.codec == null) {
                if (codecBuilder != null) {
                    this.codec = codecBuilder.build();
                }
            }
            return this;
        }

        public ParamsBuilder accessKey(String accessKey, String accessSecret) {
            this.accessKey = accessKey;
            this.accessSecret = accessSecret;
            return this;
        }

        public ParamsBuilder clientTraceId(String clientTraceId) {
            this.clientTraceId = clientTraceId;
            return this;
        }

        @Override
        public ParamsBuilder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public <T> ServicesRequestEntity<T> data(T data) {
            return this.build(data);
        }

        public <T> ServicesRequestEntity<T> plain() {
            return null;
        }

        /**
         * With a codec, a String payload is used as the JSON text unchanged, and any other payload
         * is serialized first; the entity then gets the original data object as well as the
         * computed fields.
         */
        public <T> ServicesRequestEntity<T> build(T data) {
            if (this.codec != null) {
                // A null payload leaves jsonData as it was (null on a fresh builder), so signing
                // and encryption still run on that value.
                if (Objects.nonNull(data)) {
                    if (data instanceof String) {
                        this.jsonData = (String) data;
                    } else {
                        this.jsonData = JsonCodec.toJson(data);
                    }
                }
                signAndEncrypt();
            }
            return new ServicesRequestEntity<>(keyAlg, keyVersion, dataAlg, cipherKey, clientTraceId,
                    accessKey, timestamp, sign, cipherData, data);
        }

        /**
         * One random key per call is used both to encrypt the JSON and, through encryptRandomKey,
         * to produce cipherKey, so both must come from the same key variable.
         */
        private void signAndEncrypt() {
            byte[] key = codec.randomKey();
            // Concatenates with no separator, with null fields as empty text, then lowercases the
            // whole string: accessKey "ak", null trace id, timestamp 17, JSON {"A":1} and secret
            // "S" give ak17{"a":1}s.
            String signData = Joiner.on("")
                    .useForNull("")
                    .join(accessKey, clientTraceId, timestamp, jsonData, accessSecret)
                    .toLowerCase();
            this.sign = codec.sign(signData);
            // The encryption uses the original JSON text, not the lowercased string that was
            // signed.
            this.cipherData = codec.encrypt(jsonData, key);
            this.cipherKey = codec.encryptRandomKey(key);
        }
    }

    public interface ParamsBuilder extends CryptoBuilder<ParamsBuilder> {

        ParamsBuilder accessKey(String accessKey, String accessSecret);

        ParamsBuilder clientTraceId(String clientTraceId);

        /**
         * 确认业务数据，并进行签名及加密
         */
        <T> ServicesRequestEntity<T> data(T data);

        <T> ServicesRequestEntity<T> plain();

        ParamsBuilder timestamp(long timestamp);
    }

    public interface CryptoBuilder<B extends CryptoBuilder<B>> {

        /**
         * 密钥对加密算法
         */
        B cipherCodec(LorbeniaEntityCipherCodec codec);

        /**
         * 非对称密钥使，使用 RSA
         */
        B rsa();

        /**
         * 非对称密钥使，使用 SM2
         */
        B sm2();

        B keyVersion(String version);

        /**
         * 业务明文加密密钥算法使，使用 SM4
         */
        B sm4();

        /**
         * 业务明文加密密钥算法使，使用 AES
         */
        B aes();

        B publicKey(String otherPublicKeyPKCS8);

        B privateKey(String selfPrivateKeyPKCS8);

        B params();

    }

    @Override
    public String getClientTraceId() {
        return clientTraceId;
    }

    @Override
    public String getAccessKey() {
        return accessKey;
    }

    @Override
    public String getKeyAlg() {
        return keyAlg;
    }

    @Override
    public String getKeyVersion() {
        return keyVersion;
    }

    @Override
    public String getCipherKey() {
        return cipherKey;
    }

    @Override
    public String getDataAlg() {
        return dataAlg;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getSign() {
        return sign;
    }

    @Override
    public String getCipherData() {
        return cipherData;
    }

    @Override
    public T getData() {
        return data;
    }

}
