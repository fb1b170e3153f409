import static org.junit.Assert.fail;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// 测试助手：在 MicroEmulator 的 Headless 模式下启动真正的 MIDlet 和资源库，
// 经 GameScreen.keyPressed/keyReleased 按键，看游戏线程停在哪个画面。
public class Phone {
    public static final int FIRE = -20;
    public static final int SOFT_LEFT = -21;
    public static final int SOFT_RIGHT = -22;
    public static GameScreen screen;

    public static void start() {
        Headless.main(new String[]{"--appclassloader", "system", "--device", "device/phone.xml", "BJGame"});
        screen = GameScreen.instance;
    }

    public static void press(int keyCode) {
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
        sleep(200);
    }

    // 方向键：Canvas.UP 等游戏动作
    public static void pressAction(int action) {
        press(screen.getKeyCode(action));
    }

    // 游戏线程：栈里有 GameScreen.run
    public static StackTraceElement[] gameStack() {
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

    // 游戏线程正在执行 GameScreen 的某个方法
    public static boolean in(String method) {
        StackTraceElement[] stack = gameStack();
        for (int i = 0; i < stack.length; i++) {
            if (stack[i].getMethodName().equals(method)) {
                return true;
            }
        }
        return false;
    }

    public static void waitIn(String method) {
        for (int i = 0; i < 200; i++) {
            if (in(method)) {
                return;
            }
            sleep(50);
        }
        fail("the game never reached " + method);
    }

    // 经按键脚本的事件 0 画出一帧，取其中一点的颜色
    public static int pixel(int x, int y) {
        Image frame = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
        screen.paint(frame.getGraphics());
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
