/*
 * At 300 ms the splash colour still shows and event 0 has already filled enemy 0's stats; the
 * title image follows.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleTest {
    // 闪屏一秒，启动事件 0 在第一帧前读入敌人表，然后是标题菜单
    @Test
    public void splashThenTitle() {
        Phone.launch();
        Phone.sleep(300);
        assertEquals(35, GameScreen.enemyStats[0][0]);
        assertEquals(0x283C78, Phone.pixel(100, 5));
        Phone.waitFor("runChoiceMenu");
        assertEquals(Phone.TITLE, Phone.pixel(100, 5));
    }
}
