/*
 * Checks ResourceBank against the files it is packed from. Each file under src/main/banks/0 to 3
 * must read back byte for byte as the entry named by its number. Bank 2 and bank 0 are also probed
 * for an empty entry, an image's size, release and the raw index bytes. Phone.start runs once
 * before both tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// 打包器写出的资源库，由 ResourceBank 读回每个条目
public class ResourceBankTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void everyEntryReadsBackAsItsFile() throws Exception {
        for (int n = 0; n < 4; n++) {
            ResourceBank bank = new ResourceBank(n);
            File[] files = new File("src/main/banks/" + n).listFiles();
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                // The entry number is the file name up to its first dot, so 12.png is compared
                // with entry 12; a name without a dot makes indexOf return -1 and substring throw.
                int entry = Integer.parseInt(name.substring(0, name.indexOf('.')));
                assertArrayEquals(name, Files.readAllBytes(files[i].toPath()), bank.getData(entry, 0));
            }
        }
    }

    @Test
    public void indexesPictureAndRelease() {
        ResourceBank bank = new ResourceBank(2);
        // Entry 5 of bank 2 is empty and must still read as a zero-length array after release has
        // set header to null.
        assertEquals(0, bank.getData(5, 0).length);
        Image sheet = bank.getImage(10);
        assertEquals(64, sheet.getWidth());
        assertEquals(40, sheet.getHeight());
        bank.release();
        assertNull(bank.header);
        assertEquals(0, bank.getData(5, 0).length);

        ResourceBank boot = new ResourceBank(0);
        boot.load();
        // Entry 0's bytes lie in the header between the offsets held in bytes 2 and 3 of the two
        // index arrays. The last check shows toShort takes the low byte first and gives an
        // unsigned result: FE, FF becomes 0xFFFE.
        int from = BJGame.toShort(boot.firstIndex[2], boot.firstIndex[3]);
        int to = BJGame.toShort(boot.secondIndex[2], boot.secondIndex[3]);
        assertArrayEquals(boot.getData(0, 0), java.util.Arrays.copyOfRange(boot.header, from, to));
        assertEquals(0xFFFE, BJGame.toShort((byte) 0xFE, (byte) 0xFF));
    }
}
