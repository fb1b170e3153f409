/*
 * From the title, UP wraps to the last item, which leaves the game. The test polls for up to 40 ×
 * 50 ms until no thread is running GameScreen.run, then checks that banks 2 and 3 were released
 * and that BJGame is no longer the current MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LeaveTest {
    // 离开游戏释放资源库，MIDlet 结束
    @Test
    public void leavingReleasesBanksAndEndsTheMidlet() {
        Phone.start();
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        for (int i = 0; i < 40 && Phone.gameStack().length > 0; i++) {
            Phone.sleep(50);
        }
        assertEquals(0, Phone.gameStack().length);
        assertNull(GameScreen.resources[2].header);
        assertNull(GameScreen.resources[3].header);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof BJGame);
    }
}
