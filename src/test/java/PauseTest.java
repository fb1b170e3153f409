/*
 * After hideNotify, UP, UP and FIRE leave the title menu unchanged, and resuming does not replay
 * those keys. The same keys after showNotify reach help, which shows that keys pressed during the
 * pause are dropped rather than queued.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
    // hideNotify 暂停游戏线程，showNotify 恢复；暂停时的按键不留下
    @Test
    public void pauseStopsTheLoopAndResumeRestartsIt() {
        Phone.start();
        Phone.screen.hideNotify();
        // 暂停在下一帧生效
        Phone.sleep(100);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.sleep(300);
        assertEquals("runChoiceMenu", Phone.screenNow());
        Phone.screen.showNotify();
        Phone.sleep(300);
        assertEquals("runChoiceMenu", Phone.screenNow());
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("showHelp");
    }
}
