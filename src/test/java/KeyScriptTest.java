/*
 * Checks that input and drawing go through the key script. keyPressed sets
 * GameScreen.softKeyLeftPressed at once on the calling thread. In help, a press followed by a
 * release scrolls one line, so the down arrow stays red, while a held key keeps scrolling until
 * the arrow turns grey.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyScriptTest {
    // 按键脚本的事件 0 把帧画到屏幕，1 处理按键，2 结束按键的握手
    @Test
    public void keysAndFramesGoThroughTheKeyScript() {
        Phone.start();
        assertEquals(Phone.TITLE, Phone.pixel(100, 5));
        Phone.screen.keyPressed(Phone.SOFT_LEFT);
        assertTrue(GameScreen.softKeyLeftPressed);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("showHelp");
        // 按下又放开：只滚一行
        Phone.press(Phone.DOWN);
        assertEquals(HelpTest.RED, Phone.pixel(71, 104));
        // 按住不放：每帧滚一行，直到末尾
        Phone.screen.keyPressed(Phone.screen.getKeyCode(Phone.DOWN));
        Phone.sleep(300);
        assertEquals(HelpTest.GREY, Phone.pixel(71, 104));
    }
}
