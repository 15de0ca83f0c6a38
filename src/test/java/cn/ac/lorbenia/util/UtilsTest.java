/*
 * Tests DateUtils, StreamTransfer and Strings. The tests pin the millisecond time format, a null
 * input to betweenMillis giving 0, copying that closes the output, decoding that passes read
 * failures through and a length that counts null as zero.
 */
package cn.ac.lorbenia.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void dateUtilsFormatsAndMeasures() {
        // The pattern fixes TIME_MILLIS as date, a space, time and three-digit milliseconds.
        assertTrue(DateUtils.now(DateUtils.TIME_MILLIS).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}"));
        assertEquals(1500, DateUtils.betweenMillis("2026-01-01 10:00:01.500", "2026-01-01 10:00:00.000"));
        DateTime start = new DateTime(2026, 1, 1, 10, 0, 1, 500);
        assertEquals(-1500, DateUtils.betweenMillis(start, start.minusMillis(1500)));
        // A null on either side gives 0 rather than an exception.
        assertEquals(0, DateUtils.betweenMillis(null, "2026-01-01 10:00:00.000"));
        assertEquals(0, DateUtils.betweenMillis(start, null));
    }

    @Test
    void streamTransferCopiesClosesAndDecodes() throws IOException {
        AtomicBoolean closed = new AtomicBoolean();
        // close is overridden only to record that transfer closed the output stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed.set(true);
            }
        };
        StreamTransfer.transfer(new ByteArrayInputStream("copy".getBytes(UTF_8)), out);
        assertEquals("copy", new String(out.toByteArray(), UTF_8));
        assertTrue(closed.get());
        assertEquals("decoded", StreamTransfer.decode(new ByteArrayInputStream("decoded".getBytes(UTF_8)),
                bytes -> new String(bytes, UTF_8)));
        // A stream that fails on its first read shows that decode passes the IOException to the
        // caller unwrapped.
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken");
            }
        };
        assertThrows(IOException.class, () -> StreamTransfer.decode(broken, bytes -> new String(bytes, UTF_8)));
    }

    @Test
    void stringsLengthCountsNullAsZero() {
        assertEquals(3, Strings.length("abc"));
        assertEquals(0, Strings.length(null));
    }
}
