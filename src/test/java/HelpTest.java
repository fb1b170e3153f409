/*
 * Opens help from the third title item and reads the two arrow pixels, which are red while
 * scrolling that way is possible and grey at the end. The assertions show a scroll range of two
 * steps: a third DOWN changes nothing, and two UPs return to the top.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest {
    static final int RED = 0xFF0000;
    static final int GREY = 0xC0C0C0;

    static void assertArrows(int up, int down) {
        assertEquals(up, Phone.pixel(54, 109));
        assertEquals(down, Phone.pixel(71, 104));
    }

    // 标题的帮助，上下键滚动到两端为止，左软键返回
    @Test
    public void scrollsAndGoesBack() {
        Phone.start();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("showHelp");
        assertArrows(GREY, RED);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertArrows(RED, GREY);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertArrows(GREY, RED);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("runChoiceMenu");
    }
}
