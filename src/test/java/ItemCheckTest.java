/*
 * A new game sets gameVars[6] to 1. Once strength is lowered to 20, item event 1 shows a message
 * and clears gameVars[6], which is why it reminds only once.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ItemCheckTest {
    // gameVars[6] 为 1 时每五帧运行物品事件 1：体力不足时提醒一次
    @Test
    public void everyFifthFrameRunsItemEvent1() {
        Phone.start();
        Phone.newGame();
        assertEquals(1, GameScreen.gameVars[6]);
        GameScreen.gameVars[200] = 20;
        Phone.waitFor("showPagedText");
        assertEquals(0, GameScreen.gameVars[6]);
        Phone.toMainScreen();
    }
}
