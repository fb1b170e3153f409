import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    // 变量清零，体力精力 100，持有物品 4，启动事件 1 进入第一个场景
    @Test
    public void newGameEntersTheFirstScene() {
        // gameVars[150] is set to 9 before the new game, so that the assertion that it is 0
        // afterwards proves the variables were cleared. The other assertions fix the starting
        // values: strength 100, gameVars[201] 100, item 4, scene 1 and its label.
        Phone.start();
        GameScreen.gameVars[150] = 9;
        Phone.press(Phone.FIRE);
        Phone.waitFor("showPagedText");
        assertEquals(0, GameScreen.gameVars[150]);
        assertEquals(100, GameScreen.gameVars[200]);
        assertEquals(100, GameScreen.gameVars[201]);
        assertTrue(Phone.screen.inventory.contains(new Integer(4)));
        assertEquals(1, GameScreen.saveFlag);
        assertEquals("古宅门前", GameScreen.labels[9]);
        assertEquals(Phone.SCENE_1, Phone.pixel(100, 30));
    }
}
