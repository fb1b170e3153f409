/*
 * Build-time packer that turns each subdirectory of the entry directory into one bank file that
 * ResourceBank reads at run time. For each bank it reads every file, uses the number before the
 * first '.' as the entry index, and grows the entry array to fit the largest index, so unused
 * indices stay null and become empty entries. It then builds the file in memory: 19 zero bytes,
 * the entry count, one length/start record per entry, then the entry bytes in index order. The
 * bank is written to disk only after the size check passes.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

// ========== 资源库打包器（构建时运行） ==========
// 用法：java BankPacker.java 条目目录 输出目录
// 条目目录下每个子目录 N 写成 bankN.bin：19 字节头，2 字节条目数，
// 每个条目 4 字节记录（长度、起点，低字节在前），然后是各条目的数据。
// 条目文件以编号命名（3.png、0.txt），缺少的编号是空条目。
public class BankPacker {
    public static void main(String[] args) throws Exception {
        // Every item in the entry directory is treated as a bank directory, and its name becomes
        // the N in bankN.bin.
        File[] banks = new File(args[0]).listFiles();
        for (int b = 0; b < banks.length; b++) {
            File[] files = banks[b].listFiles();
            byte[][] entries = new byte[0][];
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                // A name without a '.' makes substring throw. If two files share a number, such as
                // 3.png and 3.txt, the one listed later overwrites the earlier.
                int n = Integer.parseInt(name.substring(0, name.indexOf('.')));
                if (n >= entries.length) {
                    // The array grows to exactly n + 1. For example, files 0 and 3 give four
                    // slots, with slots 1 and 2 left null.
                    byte[][] grown = new byte[n + 1][];
                    System.arraycopy(entries, 0, grown, 0, entries.length);
                    entries = grown;
                }
                entries[n] = Files.readAllBytes(files[i].toPath());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The reader finds the count right after these 19 bytes, so the first record is at
            // offset 21.
            out.write(new byte[19]);
            writeShort(out, entries.length);
            // Starts are absolute file offsets, so the first entry's data begins after the header,
            // the count and every record. Example: three entries of lengths 10, 0 and 5 give start
            // 33, records (10,33), (0,43) and (5,43), and a final start of 48.
            int start = 19 + 2 + 4 * entries.length;
            for (int i = 0; i < entries.length; i++) {
                int length = entries[i] == null ? 0 : entries[i].length;
                writeShort(out, length);
                writeShort(out, start);
                start += length;
            }
            for (int i = 0; i < entries.length; i++) {
                if (entries[i] != null) {
                    out.write(entries[i]);
                }
            }
            // After the loop, start equals the total file size. It must fit the 16 bits that
            // writeShort stores, and failing the check throws before any file is opened.
            if (start > 0xFFFF) {
                throw new Exception("bank " + banks[b].getName() + " is over 64 KB");
            }
            new File(args[1]).mkdirs();
            FileOutputStream file = new FileOutputStream(new File(args[1], "bank" + banks[b].getName() + ".bin"));
            out.writeTo(file);
            file.close();
        }
    }

    /**
     * Stores the low byte first, matching BJGame.toShort. Bits above 16 are dropped, so 300 is
     * written as 0x2C, 0x01, and 65536 would be written as 0, 0.
     */
    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}
