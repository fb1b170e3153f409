/*
 * Runs one-line scripts on their own thread while the game waits on the status screen. Pixels and
 * static game state then show whether each command reached its GameScreen method. run wraps the
 * commands as event 0 of a fresh buffer and sleeps 300 ms before returning. Commands that wait for
 * a key are ended by finish, which presses the key and requires the thread to stop within two
 * seconds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

// 脚本调用的每个 GameScreen 方法。游戏停在状态画面（它不再作画），
// 测试自己的脚本在另一个线程里运行。
public class ScriptCommandsTest {
    static Thread run(String commands) throws Exception {
        final ScriptBuffer script = new ScriptBuffer(2, 300);
        byte[] text = ("@0\n" + commands + "\n").getBytes("UTF-8");
        script.load(text, 0, text.length);
        Thread thread = new Thread() {
            public void run() {
                script.runEvent(0);
            }
        };
        thread.start();
        // The sleep lets a command that blocks on input start and draw before the test reads the
        // screen or presses a key.
        Phone.sleep(300);
        return thread;
    }

    static void finish(Thread script, int key) throws Exception {
        Phone.press(key);
        // join(2000) returns even if the script still waits, so isAlive turns a stuck command into
        // a failure instead of a hang.
        script.join(2000);
        assertFalse(script.isAlive());
    }

    @Test
    public void commandsCallTheirMethods() throws Exception {
        Phone.start();
        Phone.newGame();
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("showStatusScreen");

        // Commands that need no key end by themselves and are simply joined.
        run("fillScreen 0").join();
        assertEquals(0, Phone.pixel(64, 60));
        run("fillScreen 1\nclearScreen\ndelayFrame 0\nflushFrame 0").join();
        assertEquals(0xFFFFFF, Phone.pixel(64, 60));
        run("drawImageAt 3 0 0").join();
        assertEquals(Phone.TITLE, Phone.pixel(64, 60));
        run("redrawHud").join();
        assertEquals(0, Phone.pixel(64, 5));
        assertEquals(Phone.SCENE_1, Phone.pixel(64, 60));

        GameScreen.upPressed = true;
        run("clearInput").join();
        assertFalse(GameScreen.upPressed);

        // With 0x1234 in variable 100, decrypting a zero byte must give 0x34, the low byte of that
        // value.
        GameScreen.gameVars[100] = 0x1234;
        run("loadDecryptKey 0").join();
        byte[] data = {0};
        Phone.screen.decryptBuffer(data, 0);
        assertEquals(0x34, data[0]);

        run("setItemName 9 宝石 闪亮的 宝石").join();
        assertArrayEquals(new String[]{"宝石", "闪亮的 宝石"}, Phone.screen.itemTable[9]);
        // With pickup messages on, adjustItemCount waits for FIRE before the thread ends, after
        // which variable 29 must read 1.
        GameScreen.showPickupMessages = 1;
        finish(run("adjustItemCount 9 1"), Phone.FIRE);
        assertEquals(1, GameScreen.gameVars[29]);

        run("clearChoices 1\naddChoice 1 甲 乙丙").join();
        Phone.screen.drawChoiceText(1, 0);
        run("clearChoices 1").join();
        // Once the choices are cleared, drawing choice 0 of 1 must throw
        // ArrayIndexOutOfBoundsException, or the test fails.
        try {
            Phone.screen.drawChoiceText(1, 0);
            org.junit.Assert.fail("the choices were not cleared");
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        Thread bar = run("showStatusBar 你好");
        // While the status bar waits for UP, its green fill must show near the top of the screen.
        assertEquals(0x00FF00, Phone.pixel(64, 2));
        finish(bar, Phone.UP);

        finish(run("runItemMenu 5 物品 1"), Phone.SOFT_RIGHT);
        // Leaving the item menu with the right soft key stores 255 in variable 5, the command's
        // first argument.
        assertEquals(255, GameScreen.gameVars[5]);
    }
}
