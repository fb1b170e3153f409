import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TitleTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    // 工作 1：闪屏一秒，启动事件 0 读入敌人表，然后是标题菜单
    @Test
    public void splashThenTitle() {
        Phone.waitIn("frameWait");
        assertTrue(Phone.in("loadResources"));
        assertEquals(35, GameScreen.enemyStats[0][0]);
        assertEquals(0x283C78, Phone.pixel(100, 5));
        Phone.waitIn("runChoiceMenu");
        assertEquals(0x3C281E, Phone.pixel(100, 5));
    }
}
