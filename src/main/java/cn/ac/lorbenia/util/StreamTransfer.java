/*
 * Copies one stream into another in fixed-size chunks, and decode reuses that copy to gather a
 * whole stream in memory before a caller-supplied function turns the bytes into a value. I/O
 * failures are logged and rethrown.
 */
package cn.ac.lorbenia.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Function;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamTransfer {

    public static final int DEFAULT_BUFFER_SIZE = 4096;

    private static final Logger logger = LoggerFactory.getLogger(StreamTransfer.class);

    public static void transfer(@Nonnull InputStream inputStream, @Nonnull OutputStream outputStream) throws IOException {
        // Both streams are closed on exit, on success or failure, so callers must not reuse them.
        try (final BufferedInputStream bufferIn = new BufferedInputStream(inputStream);
             final OutputStream out = outputStream) {
            byte[] b = new byte[DEFAULT_BUFFER_SIZE];
            int len;
            // len may be less than the buffer size, so only len bytes are written.
            while ((len = bufferIn.read(b, 0, b.length)) != -1) {
                out.write(b, 0, len);
            }
        } catch (IOException ex) {
            logger.error(ex.getMessage(), ex);
            throw ex;
        }
    }

    public static<T> T decode(@Nonnull InputStream inputStream, Function<byte[], T> decoder) throws IOException {
        try (final ByteArrayOutputStream byteArray = new ByteArrayOutputStream()) {
            // A failed read throws here, so the decoder never gets truncated bytes.
            transfer(inputStream, byteArray);
            return decoder.apply(byteArray.toByteArray());
        }
    }
}
