/*
 * Picks the second title item twice. With no save it starts a new game holding one item. After
 * items are found, strength is set to 60 and the game is saved from the SOFT_LEFT menu, loading
 * the save restores strength 60 and all five items.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoadFromTitleTest {
    // 旧的回忆——没有存档时开始新游戏；有存档时在存下的场景里继续
    @Test
    public void loadsTheSaveOrStartsANewGame() {
        Phone.start();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.readTextsUntil("runMainLoop");
        assertEquals(1, Phone.screen.inventory.size());
        Phone.findItems();
        GameScreen.gameVars[200] = 60;
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("runChoiceMenu");

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("showPagedText");
        assertEquals(60, GameScreen.gameVars[200]);
        assertEquals(5, Phone.screen.inventory.size());
        Phone.toMainScreen();
    }
}
