/*
 * Loads one UTF-8 script into a shared ScriptBuffer and runs its events by number. A line starting
 * with @ opens an event, if/end blocks nest, and return ends the event with its value. The scene,
 * label, enemy and effect commands fill game tables. An event absent from the text, an empty
 * buffer and a released buffer all give 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import org.junit.BeforeClass;
import org.junit.Test;

// 脚本格式：事件、if/end 嵌套、return、没有的事件、数据命令
public class ScriptBufferTest {
    /**
     * Event 1 traces nesting. Variable 150 becomes 1, so the first if runs and sets 151 to 2. Its
     * inner "> 5" test fails and leaves 152 at 0, while 153 is still set to 4 after that inner
     * end. The "! 1" block is skipped whole, inner if included, so 154 and 155 stay 0. Return 7
     * stops before 156 is set.
     */
    static final String SCRIPT = "@1\n"
            + "set 150 1\n"
            + "if 150 = 1\n"
            + "set 151 2\n"
            + "if 150 > 5\n"
            + "set 152 3\n"
            + "end\n"
            + "set 153 4\n"
            + "end\n"
            + "if 150 ! 1\n"
            + "if 150 = 1\n"
            + "set 154 5\n"
            + "end\n"
            + "set 155 6\n"
            + "end\n"
            + "return 7\n"
            + "set 156 8\n"
            + "@2\n"
            + "scene 3\n"
            + "label 8 一个 标签\n"
            + "label 7\n"
            + "enemy 9 1 2 3 4 5\n"
            + "effect 49 4 5 6\n"
            + "@3\n"
            + "set 157 9\n"
            + "@4\n"
            + "set 158 10\n";

    /**
     * Loaded once in start and shared, so each test runs a different event of the same text.
     */
    static ScriptBuffer script = new ScriptBuffer(2, 300);

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        byte[] text = SCRIPT.getBytes("UTF-8");
        script.load(text, 0, text.length);
    }

    @Test
    public void ifBlocksNestAndReturnEndsTheEvent() {
        assertEquals(7, script.runEvent(1));
        assertEquals(2, GameScreen.gameVars[151]);
        assertEquals(0, GameScreen.gameVars[152]);
        assertEquals(4, GameScreen.gameVars[153]);
        assertEquals(0, GameScreen.gameVars[154]);
        assertEquals(0, GameScreen.gameVars[155]);
        assertEquals(0, GameScreen.gameVars[156]);
    }

    @Test
    public void dataCommands() {
        // Event 2 has no return and yields 0. Scene 3 sets saveFlag, label keeps the rest of its
        // line with spaces or stores an empty string, and enemy and effect store their numbers as
        // arrays.
        assertEquals(0, script.runEvent(2));
        assertEquals(3, GameScreen.saveFlag);
        assertEquals("一个 标签", GameScreen.labels[8]);
        assertEquals("", GameScreen.labels[7]);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5}, GameScreen.enemyStats[9]);
        assertArrayEquals(new int[]{4, 5, 6}, Phone.screen.itemEffects[49]);
    }

    @Test
    public void anEventEndsAtTheNextOne() {
        // The @4 line ends event 3, so variable 158 is never set.
        assertEquals(0, script.runEvent(3));
        assertEquals(9, GameScreen.gameVars[157]);
        assertEquals(0, GameScreen.gameVars[158]);
    }

    @Test
    public void missingEventsAndEmptyBuffersReturnZero() throws Exception {
        assertEquals(0, script.runEvent(5));
        ScriptBuffer empty = new ScriptBuffer(2, 64);
        assertEquals(0, empty.runEvent(0));
        byte[] text = "xx@0\nreturn 3\n@1\nreturn 4\n".getBytes("UTF-8");
        // The 14 bytes from offset 2 skip "xx" and cover "@0\nreturn 3\n@1", so event 0 returns 3
        // while event 1's body lies outside the range.
        assertEquals(3, empty.runScript(text, 2, 14, 0));
        assertEquals(0, empty.runEvent(1));
        // After release the buffer again answers 0.
        empty.release();
        assertEquals(0, empty.runEvent(0));
    }
}
