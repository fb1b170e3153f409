/*
 * Adds item 6 and uses it from the item menu's fourth tab. The assertions show scene 2 entered
 * with label "密室", then gameVars[10] set to 5 with StageHandler.check on the game thread's stack,
 * and finally the title menu again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LastStageTest {
    // 特殊物品（钥匙）换到最后的场景，返回 5 进入场景，StageHandler 显示结局，回到标题
    @Test
    public void theKeyLeadsToTheEnding() {
        Phone.start();
        Phone.newGame();
        GameScreen.showPickupMessages = 0;
        Phone.screen.adjustItemCount(6, 1);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("runEquipMenu");
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("showPagedText");
        Phone.press(Phone.FIRE);
        Phone.waitFor("showPagedText");
        assertEquals(2, GameScreen.saveFlag);
        assertEquals("密室", GameScreen.labels[9]);
        Phone.press(Phone.FIRE);
        Phone.waitFor("showPagedText");
        assertEquals(5, GameScreen.gameVars[10]);
        assertTrue(Phone.stackHas("check"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("runChoiceMenu");
    }
}
