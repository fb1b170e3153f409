/*
 * Checks that FIRE, DOWN and SOFT_RIGHT each turn one page and that the portrait at (5, 60) is
 * replaced by the scene once the last page is read. It then checks that a long text can be paged
 * to the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PagedTextTest {
    // 开场文字三页，确认键、下键、右软键各翻一页；头像在旁边，读完就去掉
    @Test
    public void pagesTurnAndThePortraitGoes() throws Exception {
        Phone.start();
        Phone.press(Phone.FIRE);
        Phone.waitFor("showPagedText");
        assertEquals(Phone.PORTRAIT, Phone.pixel(5, 60));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        assertEquals("showPagedText", Phone.screenNow());
        assertEquals(Phone.PORTRAIT, Phone.pixel(5, 60));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("runMainLoop");
        assertEquals(Phone.SCENE_1, Phone.pixel(5, 60));

        // 135 个字是 20 行、10 页，最后一页也翻得过去（游戏停在状态画面，文字在另一个线程里）
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("showStatusScreen");
        final boolean[] shown = {false};
        // showPagedText returns only after the last page is turned, so it runs on its own thread
        // while this thread presses FIRE. The one-element array lets the anonymous class report
        // that it finished.
        Thread text = new Thread() {
            public void run() {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < 135; i++) {
                    buffer.append('字');
                }
                Phone.screen.showPagedText(0, buffer.toString());
                shown[0] = true;
            }
        };
        text.start();
        // At most 20 presses are sent, and the loop stops early once the text thread has returned.
        for (int i = 0; i < 20 && text.isAlive(); i++) {
            Phone.press(Phone.FIRE);
        }
        // If the thread is still blocked after the 2 s join, shown stays false and the assertion
        // fails.
        text.join(2000);
        assertTrue(shown[0]);
    }
}
