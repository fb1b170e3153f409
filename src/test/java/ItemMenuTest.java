/*
 * Works through the item menu's four tabs. The highlighted tab is read at x = 9 + 28 × tab, and
 * LEFT from the first tab wraps to the fourth. The assertions show that healing consumes item 1
 * and caps gameVars[201] at 100 (90 to 100) while strength goes from 50 to 80. Equipping stores
 * the item in gameVars[202] and returns the replaced one to the inventory. Reading items 4 and 5
 * sets gameVars[0] and gameVars[1], and that replaces both items with item 6.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemMenuTest {
    static boolean holds(int item) {
        // The inventory stores boxed Integers, so the lookup needs an Integer rather than an int.
        return Phone.screen.inventory.contains(new Integer(item));
    }

    // 左右切换四个分页；治疗到 100 为止，装备换下的还回背包，两条线索推断出钥匙
    @Test
    public void healEquipAndDeduce() {
        Phone.start();
        Phone.newGame();
        // findItems leaves the cursor on the second slot, so one RIGHT reaches the item menu's
        // slot.
        Phone.findItems();
        GameScreen.showPickupMessages = 0;
        Phone.screen.adjustItemCount(7, 1);
        GameScreen.gameVars[200] = 50;
        GameScreen.gameVars[201] = 90;
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("runEquipMenu");
        Phone.press(Phone.LEFT);
        assertEquals(Phone.LIT, Phone.pixel(9 + 28 * 3, 3));
        assertEquals(Phone.UNLIT, Phone.pixel(9, 3));
        Phone.press(Phone.RIGHT);
        assertEquals(Phone.LIT, Phone.pixel(9, 3));

        // 治疗
        Phone.press(Phone.FIRE);
        Phone.readTextsUntil("runEquipMenu");
        assertEquals(80, GameScreen.gameVars[200]);
        assertEquals(100, GameScreen.gameVars[201]);
        assertFalse(holds(1));

        // 装备铁剑，再换钢刀：铁剑还回来
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.readTextsUntil("runEquipMenu");
        assertEquals(2, GameScreen.gameVars[202]);
        assertFalse(holds(2));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.readTextsUntil("runEquipMenu");
        assertEquals(7, GameScreen.gameVars[202]);
        assertTrue(holds(2));

        // 旧信和残图推断出钥匙
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.readTextsUntil("runEquipMenu");
        assertEquals(4, GameScreen.gameVars[0]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.readTextsUntil("runEquipMenu");
        assertEquals(5, GameScreen.gameVars[1]);
        assertTrue(holds(6));
        assertFalse(holds(4));
        assertFalse(holds(5));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("runMainLoop");
    }
}
