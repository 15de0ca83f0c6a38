/*
 * Unchecked, so crypto code can throw it without declaring it; it adds no state beyond
 * RuntimeException's message and cause.
 */
package cn.ac.lorbenia.exception;

/**
 * 加密、解密异常
 */
public class LorbeniaCryptoException extends RuntimeException {
    public LorbeniaCryptoException() {
        // NOOP
    }

    public LorbeniaCryptoException(String message) {
        super(message);
    }

    public LorbeniaCryptoException(String message, Throwable cause) {
        super(message, cause);
    }

    public LorbeniaCryptoException(Throwable cause) {
        super(cause);
    }

}
