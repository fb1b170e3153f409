/*
 * Walks the four main-screen slots. Each slot's highlight is read at x = 13 + 28 × slot, and LEFT
 * from the first slot wraps to the fourth. The status screen is on slot 4, the item menu on slot
 * 3, scene event 1 on slot 2 (it gives item 5) and the dialogue on slot 1. The slot 1 dialogue is
 * reached with three RIGHTs, which wrap from slot 2 past slot 4. SOFT_LEFT opens the save menu and
 * also backs out of each screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainScreenTest {
    // HUD 和四格；左右移动，确认键运行场景事件 2、1，物品菜单，状态画面；左软键是存档菜单
    @Test
    public void slotsRunTheirJobs() {
        Phone.start();
        Phone.newGame();
        assertEquals(0xC83C3C, Phone.pixel(91, 3));
        assertEquals(Phone.LIT, Phone.pixel(13, 93));
        Phone.press(Phone.LEFT);
        assertEquals(Phone.UNLIT, Phone.pixel(13, 93));
        assertEquals(Phone.LIT, Phone.pixel(97, 93));
        Phone.press(Phone.FIRE);
        Phone.waitFor("showStatusScreen");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("runMainLoop");
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("runEquipMenu");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("runMainLoop");
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("showPagedText");
        Phone.toMainScreen();
        assertTrue(Phone.screen.inventory.contains(new Integer(5)));
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("choose");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("runMainLoop");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("runSaveMenu");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("runMainLoop");
    }
}
