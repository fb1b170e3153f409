/*
 * Compares pixel blocks of the status screen taken before and after equipping through the equip
 * menu. statusRows opens the screen, copies three rectangles and returns to the main loop, so the
 * test can call it twice.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class StatusTest {
    /**
     * FIRE opens the status screen from the selected entry; SOFT_RIGHT then SOFT_LEFT bring the
     * game back to runMainLoop, ready for the next call.
     */
    static int[][] statusRows() {
        Phone.press(Phone.FIRE);
        Phone.waitFor("showStatusScreen");
        int[][] rows = {Phone.area(40, 33, 24, 14), Phone.area(96, 33, 24, 14), Phone.area(40, 48, 40, 14)};
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("runMainLoop");
        return rows;
    }

    // 装备武器后攻击和武器名改变，防御不变；左软键返回
    @Test
    public void statusShowsTheWeapon() {
        Phone.start();
        Phone.newGame();
        Phone.findItems();
        // Two RIGHTs select the status entry. Afterwards one LEFT selects equip, and one RIGHT
        // later selects status again.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        int[][] before = statusRows();
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("runEquipMenu");
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.readTextsUntil("runEquipMenu");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("runMainLoop");
        Phone.press(Phone.RIGHT);
        int[][] after = statusRows();
        assertFalse(Arrays.equals(before[0], after[0]));
        assertArrayEquals(before[1], after[1]);
        assertFalse(Arrays.equals(before[2], after[2]));
    }
}
