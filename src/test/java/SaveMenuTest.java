/*
 * Drives a save, a load, the help screen and quit purely through key presses. Saving must write
 * record 1 of the "game" record store, and loading must bring back the inventory and variables
 * changed after the save.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveMenuTest {
    // 存档写记录 1，载入恢复背包和每个变量并重进场景，帮助，退出回到标题
    @Test
    public void saveLoadHelpQuit() throws Exception {
        Phone.start();
        Phone.newGame();
        Phone.findItems();
        Vector items = (Vector) Phone.screen.inventory.clone();
        GameScreen.gameVars[200] = 70;
        GameScreen.gameVars[150] = -5;
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("runSaveMenu");
        Phone.press(Phone.FIRE);
        RecordStore store = RecordStore.openRecordStore("game", false);
        // The record is one byte, then one per inventory item, then 512 more, so four items give
        // 517 bytes.
        assertEquals(1 + items.size() + 512, store.getRecord(1).length);
        store.closeRecordStore();

        // Changing two variables, saveFlag and the inventory after saving is what lets the
        // assertions below prove that loading restored them.
        GameScreen.gameVars[200] = 10;
        GameScreen.gameVars[150] = 0;
        GameScreen.saveFlag = 2;
        Phone.screen.inventory.removeElementAt(0);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.readTextsUntil("runMainLoop");
        assertEquals(70, GameScreen.gameVars[200]);
        assertEquals(-5, GameScreen.gameVars[150]);
        assertEquals(1, GameScreen.saveFlag);
        assertEquals(items, Phone.screen.inventory);

        // From the save menu two DOWNs reach help; back from help, one DOWN and the right soft key
        // leave for the title choice menu.
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("showHelp");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("runSaveMenu");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("runChoiceMenu");
    }
}
