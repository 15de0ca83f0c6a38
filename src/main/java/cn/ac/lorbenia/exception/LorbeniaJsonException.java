/*
 * Unchecked exception with no fields of its own, carrying only an optional message and cause;
 * callers need not declare it.
 */
package cn.ac.lorbenia.exception;

public class LorbeniaJsonException extends RuntimeException {
    public LorbeniaJsonException() {
        // NOOP
    }

    public LorbeniaJsonException(String message) {
        super(message);
    }

    public LorbeniaJsonException(String message, Throwable cause) {
        super(message, cause);
    }

    public LorbeniaJsonException(Throwable cause) {
        super(cause);
    }

}
