/*
 * Checks FileIoHelper's UTF-8 text write and read, and that copy writes a source into a
 * RandomAccessFile from its current position rather than from the start.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okio.Buffer;

/** The stored device id round-trips as UTF-8 text; a resumed download is written from its offset. */
public class FileIoHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void textRoundTripsAsUtf8() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The mix of ASCII and CJK characters makes the bytes differ from any single-byte
        // encoding, so both directions must use UTF-8.
        FileIoHelper.writeText(out, "id-设备-42");
        assertEquals("id-设备-42", new String(out.toByteArray(), StandardCharsets.UTF_8));
        assertEquals("id-设备-42", FileIoHelper.readText(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test
    public void copyWritesTheSourceFromTheFilePosition() throws Exception {
        File file = tmp.newFile("part.apk");
        Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.seek(4);
        byte[] big = new byte[20000];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) ('a' + i % 26);
        }
        // The file holds 10 bytes and is positioned at 4, so the 20000-byte source overwrites
        // bytes 4 to 9 and extends the file. That gives 4 + 20000 = 20004 bytes, with "0123" kept
        // in front.
        FileIoHelper.copy(new Buffer().write(big), raf);

        byte[] result = Files.readAllBytes(file.toPath());
        assertEquals(4 + big.length, result.length);
        assertEquals("0123", new String(result, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(new String(big, StandardCharsets.US_ASCII), new String(result, 4, big.length, StandardCharsets.US_ASCII));
    }
}
