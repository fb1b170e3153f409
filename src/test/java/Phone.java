/*
 * Test helper that launches BJGame in MicroEmulator's Headless mode and drives it from the test
 * thread. Keys go through press into GameScreen.keyPressed and keyReleased. The current screen is
 * found by reading the game thread's stack trace, and waitFor and readTextsUntil poll that stack.
 * Pixels are sampled by asking GameScreen.paint to draw into a private image, but only while the
 * game thread sits between frames. screen is set once by launch and used by every other helper.
 */
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// 测试助手：在 MicroEmulator 的 Headless 模式下启动真正的 MIDlet 和资源库，
// 经 GameScreen.keyPressed/keyReleased 按键，看游戏线程停在哪个画面。
public class Phone {
    /**
     * Negative constants are raw key codes passed through unchanged. UP, DOWN, LEFT and RIGHT are
     * Canvas game actions that press converts to key codes with getKeyCode.
     */
    public static final int FIRE = -20;
    public static final int SOFT_LEFT = -21;
    public static final int SOFT_RIGHT = -22;
    public static final int UP = Canvas.UP;
    public static final int DOWN = Canvas.DOWN;
    public static final int LEFT = Canvas.LEFT;
    public static final int RIGHT = Canvas.RIGHT;
    // 占位图的颜色
    public static final int TITLE = 0x3C281E;
    public static final int SCENE_1 = 0x285032;
    public static final int PORTRAIT = 0xE6C8AA;
    public static final int LIT = 0xDCB43C;       // 图标表的高亮行
    public static final int UNLIT = 0x5A5A8C;
    // 游戏线程可能停留的画面（GameScreen 的方法）
    private static final String SCREENS = " loadResources runChoiceMenu showHelp runMainLoop showPagedText choose"
            + " runEquipMenu showStatusScreen runSaveMenu startBattle runBattleMenu showStatusBar ";
    public static GameScreen screen;

    public static void launch() {
        Headless.main(new String[]{"--appclassloader", "system", "--device", "device/phone.xml", "BJGame"});
        screen = GameScreen.instance;
    }

    // 启动到标题菜单
    public static void start() {
        launch();
        waitFor("runChoiceMenu");
    }

    // 从标题开始新游戏，翻过开场文字，到主画面
    public static void newGame() {
        press(FIRE);
        waitFor("showPagedText");
        toMainScreen();
    }

    // 主画面第二格（场景事件 1）第一次找到物品，光标留在第二格
    public static void findItems() {
        press(RIGHT);
        press(FIRE);
        toMainScreen();
    }

    public static void toMainScreen() {
        readTextsUntil("runMainLoop");
    }

    // 用确认键翻过文字，直到游戏来到某个画面
    public static void readTextsUntil(String name) {
        // Polls at most 50 times. Only paged text is advanced with FIRE, and any other screen is
        // given 100 ms to change on its own.
        for (int i = 0; i < 50 && !screenNow().equals(name); i++) {
            if (screenNow().equals("showPagedText")) {
                press(FIRE);
            } else {
                sleep(100);
            }
        }
        waitFor(name);
    }

    // 键码，或 Canvas 的游戏动作（UP、DOWN、LEFT、RIGHT）
    public static void press(int key) {
        // The 200 ms sleep after the release gives the game thread time to react before the next
        // press or check.
        int keyCode = key < 0 ? key : screen.getKeyCode(key);
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
        sleep(200);
    }

    // 游戏线程：栈里有 GameScreen.run
    public static StackTraceElement[] gameStack() {
        // The game thread is identified by a GameScreen.run frame anywhere on its stack. An empty
        // array means that thread has ended.
        Object[] stacks = Thread.getAllStackTraces().values().toArray();
        for (int i = 0; i < stacks.length; i++) {
            StackTraceElement[] stack = (StackTraceElement[]) stacks[i];
            for (int j = 0; j < stack.length; j++) {
                if (stack[j].getClassName().equals("GameScreen") && stack[j].getMethodName().equals("run")) {
                    return stack;
                }
            }
        }
        return new StackTraceElement[0];
    }

    public static boolean stackHas(String method) {
        StackTraceElement[] stack = gameStack();
        for (int i = 0; i < stack.length; i++) {
            if (stack[i].getMethodName().equals(method)) {
                return true;
            }
        }
        return false;
    }

    // 游戏线程最里层的画面
    public static String screenNow() {
        StackTraceElement[] stack = gameStack();
        // Index 0 is the innermost frame, so the first match is the innermost screen. startsWith
        // also accepts nested GameScreen classes.
        for (int i = 0; i < stack.length; i++) {
            if (stack[i].getClassName().startsWith("GameScreen")
                    && SCREENS.indexOf(" " + stack[i].getMethodName() + " ") >= 0) {
                return stack[i].getMethodName();
            }
        }
        return "";
    }

    public static void waitFor(String name) {
        // Waits at most 200 × 50 ms, about 10 s, before failing with the screen actually shown.
        for (int i = 0; i < 200 && !screenNow().equals(name); i++) {
            sleep(50);
        }
        if (!screenNow().equals(name)) {
            fail("waiting for " + name + ", the game shows " + screenNow());
        }
    }

    // 游戏线程在两帧之间等待，离屏缓冲没有画到一半
    static boolean betweenFrames() {
        StackTraceElement[] stack = gameStack();
        // The game thread counts as between frames when the frame just below the top of its stack
        // is sleepWhilePaused.
        return stack.length > 1 && stack[1].getMethodName().equals("sleepWhilePaused");
    }

    // 经按键脚本的事件 0 画出一帧，取其中一块的颜色
    public static int[] area(int x, int y, int width, int height) {
        Image frame = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
        // The paint is kept only when the game thread is between frames both before and after
        // painting. Otherwise the helper retries every 3 ms, up to 50 times, and if no attempt
        // succeeds the unpainted image is read.
        for (int i = 0; i < 50; i++) {
            if (betweenFrames()) {
                screen.paint(frame.getGraphics());
                if (betweenFrames()) {
                    break;
                }
            }
            sleep(3);
        }
        int[] rgb = new int[width * height];
        frame.getRGB(rgb, 0, width, x, y, width, height);
        return rgb;
    }

    public static int pixel(int x, int y) {
        // The alpha byte is masked off, so the results compare directly with the RGB constants
        // above.
        return area(x, y, 1, 1)[0] & 0xFFFFFF;
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
