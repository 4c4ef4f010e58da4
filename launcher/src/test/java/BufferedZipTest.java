/*
 * Writes four entries with ZipOutputStream into memory, gives the last two the same name, and
 * checks that BufferedZip returns each entry's bytes whole, the data of the later duplicate, and
 * null for a name not in the archive.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class BufferedZipTest {
    @Test
    public void entriesAreBufferedWholeTheLaterOfTwoNamesWinsAndMissingNamesGiveNull() throws Exception {
        // 256017 seeded random bytes, so the content is the same on each run and is not a whole
        // number of kilobytes.
        byte[] big = new byte[250 * 1024 + 17];
        new Random(1).nextBytes(big);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        String[] names = {"big.bin", "empty.txt", "twice.txt", "twicX.txt"};
        byte[][] data = {big, new byte[0], "first".getBytes(), "second".getBytes()};
        for (int i = 0; i < names.length; i++) {
            zip.putNextEntry(new ZipEntry(names[i]));
            zip.write(data[i]);
            zip.closeEntry();
        }
        zip.close();
        // ZipOutputStream refuses a repeated name, so the last entry is renamed in the bytes.
        String image = new String(bytes.toByteArray(), "ISO-8859-1").replace("twicX.txt", "twice.txt");

        // ISO-8859-1 maps each byte to one char and back, and both names are nine characters long,
        // so the edited image is still a valid zip.
        BufferedZip buffered = new BufferedZip(image.getBytes("ISO-8859-1"));
        assertArrayEquals(big, buffered.getEntryData("big.bin"));
        assertEquals(0, buffered.getEntryData("empty.txt").length);
        assertEquals("second", new String(buffered.getEntryData("twice.txt")));
        assertNull(buffered.getEntryData("missing.txt"));
    }
}
