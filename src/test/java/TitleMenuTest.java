/*
 * UP then LEFT from the title menu's start wraps to help. After returning from help, DOWN then
 * RIGHT reach an item showing paged text.
 */
import org.junit.Test;

public class TitleMenuTest {
    // 方向键在四项间循环移动，确认键选择
    @Test
    public void arrowsMoveAndFirePicks() {
        Phone.start();
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("showHelp");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("runChoiceMenu");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("showPagedText");
    }
}
