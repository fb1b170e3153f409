/*
 * Holds one packed bank and loads it only when it is first needed, through
 * GameScreen.instance.loadResource. getData finds an entry's record in the table at offset 21 and
 * copies the bytes it points to, and getImage decodes those bytes as an image. After release, the
 * next getData reads the file again.
 */
import javax.microedition.lcdui.Image;

// ========== 资源库 ==========
// 资源库 n 是一个文件 /bankn.bin：19 字节头，2 字节条目数，每个条目一条 4 字节记录
// （0-1 长度，2-3 在文件中的起点，均低字节在前），然后是各条目的数据。
public class ResourceBank {
    private int bankId;
    public byte[] header;                          // 整个资源库文件
    public byte[] firstIndex;                      // 记录 0
    public byte[] secondIndex;                     // 记录 1

    public ResourceBank(int n) {
        this.bankId = n;
    }

    /**
     * 读入资源库文件
     */
    public void load() {
        header = GameScreen.instance.loadResource("/bank" + bankId + ".bin");
        firstIndex = new byte[4];
        secondIndex = new byte[4];
        // Record 0 is at 21 (the 19-byte header plus the 2-byte count), and each later record is 4
        // bytes further on, so record 1 is at 25.
        System.arraycopy(header, 21, firstIndex, 0, 4);
        System.arraycopy(header, 25, secondIndex, 0, 4);
    }

    /**
     * 条目 entry 从 offset 起的数据；第一次使用时读入资源库
     */
    public byte[] getData(int entry, int offset) {
        if (header == null) {
            load();
        }
        // Example: a record with length 10 and start 33, read with offset 4, copies 6 bytes from
        // file offset 37. An offset larger than the length gives a negative size, and new byte[]
        // throws.
        int record = 21 + entry * 4;
        int length = BJGame.toShort(header[record], header[record + 1]) - offset;
        byte[] data = new byte[length];
        System.arraycopy(header, BJGame.toShort(header[record + 2], header[record + 3]) + offset, data, 0, length);
        return data;
    }

    /**
     * 条目 entry 的图片
     */
    public Image getImage(int entry) {
        byte[] data = getData(entry, 0);
        return Image.createImage(data, 0, data.length);
    }

    /**
     * 释放资源库，下次使用时重新读入
     */
    public void release() {
        header = null;
        firstIndex = null;
        secondIndex = null;
    }
}
