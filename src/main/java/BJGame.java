/*
 * Connects the MIDlet lifecycle to a single GameScreen: the first startApp creates it and makes it
 * current, later startApp and pauseApp calls resume or pause it, and gameLoop ends the MIDlet.
 * toShort is the shared reader for the two-byte little-endian fields that BankPacker writes.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// ========== 游戏MIDlet ==========
public class BJGame extends MIDlet {
    private GameScreen screen;                     // 唯一的游戏画面

    /**
     * 第一次创建画面并显示；之后（showNotify 也会调用）恢复画面。
     */
    public void startApp() {
        // The null check separates the first start from a return after a pause, so the game state
        // is never rebuilt.
        if (screen == null) {
            screen = new GameScreen(this);
            Display.getDisplay(this).setCurrent(screen);
        } else {
            screen.resume();
        }
    }

    /**
     * 暂停画面（hideNotify 也会调用）
     */
    public void pauseApp() {
        if (screen != null) {
            screen.pause();
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * 标题脚本返回非零（玩家选择离开）之后运行：结束MIDlet。
     */
    public void gameLoop() {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * 两个字节合成 0..65535，低字节在前
     */
    public static int toShort(byte lo, byte hi) {
        // Masking turns signed bytes into 0..255 before combining them. Example: lo 0x2C, hi 0x01
        // gives 300, and lo (byte)0xFF, hi 0 gives 255 rather than -1.
        return (lo & 0xFF) | ((hi & 0xFF) << 8);
    }
}
