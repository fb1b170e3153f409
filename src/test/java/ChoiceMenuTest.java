/*
 * Opens the main screen's first-slot dialogue three times and checks the answer index stored in
 * gameVars[0]. Three DOWNs confirmed with FIRE store 3. Three DOWNs and one UP confirmed with
 * SOFT_RIGHT store 2. SOFT_LEFT backs out and stores 255.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChoiceMenuTest {
    // 四个回答滚过三行，选择存下回答并显示回复，返回存 255
    @Test
    public void scrollsSelectsAndGoesBack() {
        Phone.start();
        Phone.newGame();
        Phone.press(Phone.FIRE);
        Phone.waitFor("choose");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("showPagedText");
        assertEquals(3, GameScreen.gameVars[0]);
        Phone.toMainScreen();
        Phone.press(Phone.FIRE);
        Phone.waitFor("choose");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.UP);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("showPagedText");
        assertEquals(2, GameScreen.gameVars[0]);
        Phone.toMainScreen();
        Phone.press(Phone.FIRE);
        Phone.waitFor("choose");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("runMainLoop");
        assertEquals(255, GameScreen.gameVars[0]);
    }
}
