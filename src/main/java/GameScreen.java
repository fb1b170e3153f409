/*
 * Runs a MIDP game on a full-screen Canvas. Its own thread loads the resource banks and scripts,
 * then hands control to the MIDlet's gameLoop, while paint, keyPressed and keyReleased run events
 * 0, 1 and 2 of the keyEvents script. Every screen loop draws into a 128 × 116 offscreen image and
 * calls frameWait to repaint and sleep about 40 ms. It then reads and clears the static button
 * flags that handleKeyCode sets from lastKeyCode. The screens share state through gameVars (256
 * variables: item counts from index 20, strength, spirit and the equipment slots from 200), the
 * inventory list of item ids, and the item and enemy tables. Script results steer the main loop,
 * where 5 means resume sceneData and 1 or 7 ends play, and a save is one record store entry
 * holding the flag byte, the item ids and the variables as little-endian pairs.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

// ========== 游戏主界面类 ==========
public class GameScreen extends Canvas implements Runnable {
    /**
     * Holds -1 until a game starts. initGame and tryLoadGame set it to 1, which lets runMainLoop
     * run and makes it reload item data. loadSavedGame then moves it to 2, so that reload happens
     * once each time it is set back to 1. resetIfFresh acts only while it is still -1.
     */
    private static int screenMode = -1;
    private BJGame game;                           // 主游戏MIDlet引用
    /**
     * Assigned in the constructor before the thread starts, so code running on that thread can
     * reach this screen through it.
     */
    public static GameScreen instance;             // 唯一的游戏画面，脚本和资源库使用
    private volatile Thread thread;
    /**
     * pause clears this and resume sets it. sleepWhilePaused holds every frameWait while it is
     * false, which stops the game thread between frames while the app is paused.
     */
    private boolean running;
    private static Random random;                  // 随机数生成器

    // 游戏常量
    private static int frameDelay = 40;            // 帧延迟40ms
    /**
     * Values for softKeyMode. Under MODE_RIGHT, the mode set here, the select action sits on the
     * right soft key: drawLeftSoftKey draws its label at the right corner and consumeSelectPress
     * reads softKeyRightPressed. Under MODE_NONE no soft-key label is drawn, and no select or back
     * press is matched.
     */
    private static int MODE_LEFT = 0;
    private static int MODE_RIGHT = 1;
    private static int MODE_NONE = 2;
    // 软键布局
    private static int softKeyMode = MODE_RIGHT;

    // 屏幕参数
    public static int screenWidth = 128;
    /**
     * Layouts are measured from these values: the top bar covers y 0 to 15, the bottom bar covers
     * the last 36 px (from y 80), and fillContentArea paints the band between them, y 16 to 95.
     */
    public static int screenHeight = 116;
    public static int cellWidth = 8;
    public static int cellHeight = 8;
    public static int gridCols = 4;
    public static int gridRows = 4;

    // 颜色常量
    public static int textColor = 0;               // 文字颜色 黑色
    public static int colorWhite = 0x00FFFFFF;     // 白色

    // 按钮状态
    public static boolean upPressed = false;       // 上键按下
    /**
     * handleKeyCode and mapGameAction set these flags, clearing all of them first, so one press
     * sets at most one flag. Most screen loops clear the flag they act on, so a press is handled
     * once even though the loop polls every frame.
     */
    public static boolean downPressed = false;     // 下键按下
    public static boolean leftPressed = false;     // 左键按下
    public static boolean rightPressed = false;    // 右键按下
    public static boolean firePressed = false;     // 确认键按下
    public static boolean softKeyLeftPressed = false;   // 左软键按下
    public static boolean softKeyRightPressed = false;  // 右软键按下

    public StringBuffer mapDebugText = new StringBuffer("map:");

    // 游戏状态
    private static byte[] savedHeader = new byte[19];
    public static String[] labels = new String[10];  // 标签数组
    /**
     * Variables shared by every screen here. Indices used in this class: 0 and 1 hold item-menu
     * picks (255 after a back press), 6 turns on the periodic item check, 9 mirrors saveFlag, 10
     * set to 5 triggers StageHandler.check, and 20 + id holds the count of item id. Index 100
     * holds the decrypt key, 101 is checked by runChoiceMenu, and 200 to 203 hold strength,
     * spirit, weapon and armour. A save keeps each value as 16 bits.
     */
    public static int[] gameVars = new int[256];     // 游戏变量数组
    /**
     * Written as byte 0 of a save and restored from it. loadSceneScript uses it as the bank-3
     * entry to load, and startBattle uses it as the bank-2 background to restore after a fight.
     */
    public static byte saveFlag = 0;                 // 存档标志
    private short fadeLevel = 0;
    private byte phase = 0;

    // 图形相关
    private Image offscreenImage;               // 离屏缓冲
    private Graphics offscreenGraphics;         // 离屏画布
    /**
     * The Graphics passed to the latest paint call. flushBuffer copies the offscreen image through
     * it, so it is null until paint has run once.
     */
    public Graphics screenGraphics = null;      // 屏幕画布

    // 输入相关
    public int lastKeyCode;                   // 最后按下的键码
    /**
     * Set to -1 while waitForInput blocks. handleKeyCode sets 1 on a press. It returns to 0
     * through clearInput, or once both resetWaitState and advanceWaitState have run after a press.
     * showHelp scrolls only while it is 1.
     */
    private int waitState = -1;                      // 等待状态
    /**
     * Set to 1 after a recognised press. resetWaitState moves 1 to 3 and advanceWaitState moves 1
     * to 2, and whichever of the two runs second sees 2 or 3 and clears waitState. A key that maps
     * to no flag leaves it unchanged.
     */
    private int inputState = 0;                      // 输入状态

    // 加密密钥
    private static byte decryptKey = 0;

    // 资源管理器数组
    public static ResourceBank[] resources = new ResourceBank[4];

    // 脚本数据缓冲
    public static ScriptBuffer sceneData;
    /**
     * sceneData holds the scene script used by loadSceneScript, runBootScript and resume.
     * scriptData holds the startup script that loadResources runs until it returns nonzero.
     * keyEvents handles paint (event 0), key press (1) and release (2). itemData holds the item
     * script, which this class runs as event 0 after loading, 1 for the periodic check, 2 for
     * using an other-tab item and 3 for combining clues.
     */
    public static ScriptBuffer scriptData;
    public static ScriptBuffer keyEvents;
    public static ScriptBuffer itemData;

    // 图像资源
    private static Image tempImage = null;
    /**
     * Drawn at y 16 behind the HUD and the battle. drawTransition slot 0 and startBattle load it
     * from bank 2, and it is dropped when the main loop ends or loadSavedGame gets a result of 1.
     */
    private static Image backgroundImage = null;         // 背景图
    /**
     * drawTransition slot 1 loads this overlay and slot 2 drops it.
     */
    private static Image overlayImage = null;            // 覆盖图
    /**
     * Loaded from bank-1 entry 8 by runMainLoop. Its 20 × 20 cells supply the toolbar and battle
     * buttons, row 0 normal and row 1 highlighted; startBattle writes 6 and returns while it is
     * null.
     */
    private static Image iconSheet;                        // 图标表
    /**
     * Bank-1 entry 9, cut into 12 × 12 cells: drawHud puts cell 0 beside spirit, and the battle
     * screens put cell 1 beside strength and enemy life.
     */
    private static Image hudIcons;                        // 状态图标
    private static Image itemIcon;                        // 物品图标
    private static Image bagIcon;                        // 背包图标
    /**
     * Bank-1 entry 13, cut into 28 × 14 tab cells for runEquipMenu.
     */
    private static Image toolbarIcons;                        // 系统图标表
    /**
     * 32 × 40 battle sprite sheets loaded from enemyStats columns 2 and 3 and held only while
     * startBattle runs.
     */
    private static Image enemySprite;                   // 敌人精灵
    private static Image playerSprite;                   // 玩家精灵

    // 变量索引常量
    private static int VAR_STRENGTH = 200;         // 强度变量
    /**
     * Indices into gameVars. Healing raises strength and spirit to at most 100, and a fight is
     * lost when strength reaches 0. The two slots hold equipped item ids; only ids above 0 count
     * as equipped, so 0 means empty.
     */
    private static int VAR_SPIRIT = 201;           // 精神变量
    private static int SLOT_WEAPON = 202;          // 武器槽位
    private static int SLOT_ARMOR = 203;           // 防具槽位

    // 敌人数据
    public static int[][] enemyStats = new int[10][5];  // 敌人属性数组
    /**
     * Each enemyStats row is one enemy. Column 0 is the attack, column 1 is subtracted from the
     * player's damage, columns 2 and 3 are bank-2 sprite ids for enemy and player, and column 4 is
     * both the starting life and the escape threshold. startBattle sets currentEnemy to the row in
     * play.
     */
    public static int currentEnemy = -1;             // 当前敌人索引
    /**
     * Copied from column 4 when a battle starts, lowered by runAttackAnimation and clamped at 0.
     */
    public static int enemyLife = 0;

    /**
     * 生成随机字节
     */
    public static byte randomByte(int range) {
        // Shifting left and then right without sign clears the sign bit, so the remainder lies in
        // 0..range-1. For example, nextInt -5 becomes 0x7FFFFFFB, and 2147483643 % 10 = 3. random
        // is created in the constructor, so a GameScreen must exist before the first call.
        return (byte) (((random.nextInt() << 1) >>> 1) % range);
    }

    /**
     * 构造函数
     */
    public GameScreen(BJGame game) {
        // The offscreen buffer, script buffers, menus and resource banks are all set up before the
        // thread starts, because run begins loading resources straight away.
        setFullScreenMode(true);
        this.thread = null;
        this.game = game;
        random = new Random();
        random.setSeed(System.currentTimeMillis());

        // 初始化离屏缓冲
        offscreenImage = Image.createImage(screenWidth, screenHeight);
        offscreenGraphics = offscreenImage.getGraphics();
        offscreenGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        // 初始化扫描线缓冲
        scanlineBuffer = new short[screenWidth];
        phase = 0;

        // 创建脚本数据缓冲
        sceneData = new ScriptBuffer(2, 5120);
        scriptData = new ScriptBuffer(2, 300);
        keyEvents = new ScriptBuffer(2, 64);
        itemData = new ScriptBuffer(2, 5120);

        // 初始化资源管理器
        for (int i = 0; i < 4; i++) {
            // choiceMenus and itemMenus are declared further down, but instance field initializers
            // run before this constructor body, so both arrays already exist here. Each of the
            // four slots gets its own menu, so selection and scroll are kept per slot.
            resources[i] = new ResourceBank(i);
            choiceMenus[i] = new ChoiceMenu();
            itemMenus[i] = new ItemMenu();
        }

        // 启动游戏线程
        System.out.println("xxxxxxxxx");
        // Set before start so that code on the new thread finds this screen; loadResources begins
        // immediately on that thread.
        instance = this;
        this.running = true;
        this.thread = new Thread(this);
        thread.start();
    }

    /**
     * 线程运行
     */
    public final void run() {
        // loadResources returns only after the startup script reports completion; the MIDlet's
        // gameLoop then runs on this same thread.
        loadResources();   // 加载资源
        runGame();         // 运行游戏
    }

    /**
     * 恢复游戏
     */
    public synchronized void resume() {
        this.running = true;
    }

    /**
     * 暂停游戏
     */
    public synchronized void pause() {
        this.running = false;
    }

    /**
     * 绘制
     */
    protected void paint(Graphics g) {
        // paint draws nothing itself. It records g for flushBuffer and runs keyEvents event 0, so
        // what reaches the screen depends on that event. frameWait calls serviceRepaints, so this
        // finishes before the game thread's next frame begins.
        this.screenGraphics = g;
        keyEvents.runEvent(0);
    }

    /**
     * 清除输入
     */
    public void clearInput() {
        // Setting waitState to 0 also releases a waitForInput in progress. showNotify and
        // hideNotify call this, so a press from before a pause is not acted on afterwards.
        this.waitState = 0;
        rightPressed = false;
        leftPressed = false;
        downPressed = false;
        upPressed = false;
        firePressed = false;
        softKeyRightPressed = false;
        softKeyLeftPressed = false;
    }

    /**
     * 按健按下
     */
    public void keyPressed(int keyCode) {
        // The code is stored for handleKeyCode and mapGameAction, and keyEvents event 1 decides
        // what the press does.
        this.lastKeyCode = keyCode;
        keyEvents.runEvent(1);
    }

    /**
     * 按键释放
     */
    public void keyReleased(int keyCode) {
        // Runs keyEvents event 2; the released code is not stored.
        keyEvents.runEvent(2);
    }

    public void redrawFrame() {
        flushBuffer();
    }

    /**
     * Paired with advanceWaitState after each press, and whichever of the two runs second clears
     * waitState. If this one runs first it moves inputState from 1 to 3. If advanceWaitState ran
     * first (inputState 2), this one clears waitState.
     */
    public void resetWaitState() {
        if (inputState == 2) {
            waitState = 0;
        } else if (inputState == 1) {
            inputState = 3;
        }
    }

    /**
     * 处理按键码
     */
    public void handleKeyCode() {
        // All flags are cleared before one is set, so a new press replaces a pending one.
        // waitState 1 marks the press for showHelp and releases waitForInput.
        waitState = 1;
        rightPressed = false;
        leftPressed = false;
        downPressed = false;
        upPressed = false;
        firePressed = false;
        softKeyRightPressed = false;
        softKeyLeftPressed = false;

        // Soft keys and fire are matched on the raw codes ±21, ±22 and -20 before getGameAction,
        // so those codes never reach the game-action mapping.
        if (lastKeyCode == 21 || lastKeyCode == -21) {
            // 左软键
            softKeyLeftPressed = true;
            inputState = 1;
        } else if (lastKeyCode == 22 || lastKeyCode == -22) {
            // 右软键
            softKeyRightPressed = true;
            inputState = 1;
        } else if (lastKeyCode == -20) {
            // 确认键
            firePressed = true;
            inputState = 1;
        } else {
            // 其他键
            mapGameAction();
        }
    }

    /**
     * 映射游戏操作
     */
    public void mapGameAction() {
        // A game action other than UP, DOWN, LEFT, RIGHT or FIRE sets no flag and leaves
        // inputState as it was.
        int gameAction = getGameAction(lastKeyCode);
        switch (gameAction) {
            case Canvas.UP:
                upPressed = true;
                inputState = 1;
                break;
            case Canvas.DOWN:
                downPressed = true;
                inputState = 1;
                break;
            case Canvas.RIGHT:
                rightPressed = true;
                inputState = 1;
                break;
            case Canvas.LEFT:
                leftPressed = true;
                inputState = 1;
                break;
            case Canvas.FIRE:
                firePressed = true;
                inputState = 1;
                break;
        }
    }

    /**
     * 刷新缓冲区
     */
    public void flushBuffer() {
        this.screenGraphics.drawImage(this.offscreenImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * 显示通知 - 开始游戏
     */
    protected void showNotify() {
        // Showing the canvas calls startApp and hiding it calls pauseApp. Input is cleared first,
        // so a pending flag or a blocked waitForInput does not carry across.
        this.clearInput();
        this.game.startApp();
    }

    /**
     * 隐藏通知 - 暂停游戏
     */
    protected void hideNotify() {
        this.clearInput();
        this.game.pauseApp();
    }

    /**
     * 帧等待
     */
    public void frameWait(int delay) {
        // One frame: repaint and serviceRepaints block until paint and its keyEvents event 0 have
        // run. The thread then waits out any pause and sleeps delay ms, so with frameDelay 40 a
        // loop draws at most about 25 frames a second.
        this.repaint();
        this.serviceRepaints();
        sleepWhilePaused(delay);
    }

    /**
     * 空的绘制方法
     */
    public void stubDraw(int x, int y, int width, int height) {
    }

    /**
     * 绘制带阴影文字
     */
    public void drawOutlinedText(String text, int x, int y, int textColor, int shadowColor) {
        // Drawing shadowColor one pixel left, right, up and down, then textColor on top, gives a
        // 1-px outline. The Graphics colour is left set to textColor.
        offscreenGraphics.setColor(shadowColor);
        offscreenGraphics.drawString(text, x - 1, y, Graphics.LEFT | Graphics.TOP);
        offscreenGraphics.drawString(text, x + 1, y, Graphics.LEFT | Graphics.TOP);
        offscreenGraphics.drawString(text, x, y - 1, Graphics.LEFT | Graphics.TOP);
        offscreenGraphics.drawString(text, x, y + 1, Graphics.LEFT | Graphics.TOP);

        offscreenGraphics.setColor(textColor);
        offscreenGraphics.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * 加载资源
     */
    public byte[] loadResource(String filename) {
        // Reads the resource one byte at a time into memory and returns the bytes. An IOException
        // while reading returns null.
        try {
            int byteValue = 0;

            InputStream inputStream = this.getClass().getResourceAsStream(filename);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            while ((byteValue = inputStream.read()) != -1) {
                byteArrayOutputStream.write(byteValue);
            }

            byte[] resourceData = byteArrayOutputStream.toByteArray();
            inputStream.close();
            byteArrayOutputStream.close();
            return resourceData;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 显示分页文本
     */
    public void showPagedText(int param, String text) {
        // A param above 0 is a bank-2 image id. drawTransition slot 1 shows it as an overlay while
        // the text is up, and slot 2 removes it afterwards.
        if (param > 0) {
            drawTransition(param, 0, 0, 1);
        }
        char[] textChars = text.toCharArray();
        int textLength = textChars.length;

        int[] lineBreaks = new int[]{0, textLength, textLength, textLength, textLength, textLength,
                textLength, textLength, textLength, textLength, textLength, textLength, textLength,
                textLength, textLength, textLength, textLength, textLength, textLength, textLength,
                textLength};

        // Lines hold 7 characters and a page holds two lines. Only text of 1 to 139 characters is
        // shown, because 7 × 20 = 140 is the most the 21-entry break table can cover.
        int charsPerLine = 7;

        if (textLength == 0 || textLength >= charsPerLine * (lineBreaks.length - 1)) {
            return;
        }

        int breakCount = 1;

        // 计算行断点
        for (int i = 0; i < textLength; i++) {
            // Breaks fall at each multiple of 7 below the length, and unused entries stay at
            // textLength. For 17 characters the table starts {0, 7, 14, 17} with breakCount 3.
            // Page 0 then shows characters 0–6 and 7–13, and page 2 shows 14–16 with no second
            // line.
            if (i >= charsPerLine * breakCount) {
                lineBreaks[breakCount++] = i;
            }
        }

        // pageIndex steps by 2 because each page draws lines pageIndex and pageIndex + 1.
        // clearInput at the start of each page drops a press left over from the previous page.
        for (int pageIndex = 0; pageIndex < breakCount; pageIndex += 2) {
            this.clearInput();
            int rectHeight = 36;
            int arrowOffset = 0;
            boolean pageComplete = false;

            while (!pageComplete) {
                offscreenGraphics.setColor(0);
                offscreenGraphics.fillRect(0, screenHeight - rectHeight, screenWidth, rectHeight);
                offscreenGraphics.setColor(0xFFFFFF);
                offscreenGraphics.drawSubstring(text, lineBreaks[pageIndex],
                        lineBreaks[pageIndex + 1] - lineBreaks[pageIndex],
                        4, screenHeight - rectHeight + 1, Graphics.LEFT | Graphics.TOP);

                // 如果还有更多行，显示第二行
                if (lineBreaks[pageIndex + 1] < textLength) {
                    offscreenGraphics.drawSubstring(text, lineBreaks[pageIndex + 1],
                            lineBreaks[pageIndex + 2] - lineBreaks[pageIndex + 1],
                            4, screenHeight - rectHeight + 1 + 18, Graphics.LEFT | Graphics.TOP);
                }

                // 绘制箭头
                drawPointer(56, screenHeight - 4 + arrowOffset, 1);
                arrowOffset += 2;
                if (arrowOffset >= 4) {
                    arrowOffset = 0;
                }

                this.frameWait(frameDelay);

                // The right soft key, fire or down turns the page. The flags are cleared, so one
                // press turns one page.
                if (softKeyRightPressed || firePressed || downPressed) {
                    downPressed = false;
                    firePressed = false;
                    softKeyRightPressed = false;
                    pageComplete = true;
                }
            }
        }
        if (param > 0) {
            drawTransition(param, 0, 0, 2);
        }
    }

    /**
     * 显示状态栏
     */
    public void showStatusBar(String text) {
        // The text goes on an 18-px green strip and is shown for one frame. The game thread then
        // blocks in waitForInput until a press or clearInput changes waitState.
        offscreenGraphics.setColor(0, 255, 0);
        offscreenGraphics.fillRect(0, 0, screenWidth, 18);
        offscreenGraphics.setColor(0xFF, 0xFF, 0xFF);
        offscreenGraphics.drawString(text, 0, 0, Graphics.LEFT | Graphics.TOP);
        this.frameWait(frameDelay);
        waitForInput();
    }

    /**
     * 填充屏幕
     */
    public void fillScreen(int fillColor) {
        // 0 gives black and any other value gives white.
        if (fillColor == 0) {
            offscreenGraphics.setColor(0);
        } else {
            offscreenGraphics.setColor(0x00FFFFFF);
        }
        offscreenGraphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * 清屏（调用空的绘制方法）
     */
    public void clearScreen() {
        stubDraw(0, 0, screenWidth, screenHeight);
    }

    /**
     * 绘制图片
     */
    public void drawImageAt(int imageId, int x, int y) {
        // Loads a bank-1 image and draws it at x, y, except id 4, which is loaded but not drawn.
        // tempImage is cleared and a collection requested, so the image is not held after the
        // call.
        this.fadeLevel = 4095;
        this.tempImage = resources[1].getImage(imageId);
        if (imageId != 4) {
            offscreenGraphics.drawImage(this.tempImage, x, y, Graphics.LEFT | Graphics.TOP);
        }
        this.tempImage = null;
        System.gc();
    }

    /**
     * 绘制箭头
     */
    public void drawArrow(int x, int y, int direction, int color) {
        // Each direction draws a 6-row, 8-px-wide triangle, one line per row (up and down) or per
        // column (left and right). For direction 0, row 0 spans x+3..x+4 and row 5 spans x..x+7,
        // so the point is at the top. A direction outside 0 to 3 only sets the colour.
        offscreenGraphics.setColor(color);
        if (direction == 0) {// Top
            int[] offsets = {3, 3, 2, 1, 1, 0};
            int[] lengths = {1, 1, 3, 5, 5, 7};
            for (int i = 5; i >= 0; i--) {
                offscreenGraphics.drawLine(x + offsets[i], y + i, x + offsets[i] + lengths[i], y + i);
            }
            return;
        } else if (direction == 1) {// Bottom
            int[] offsets = {0, 1, 1, 2, 3, 3};
            int[] lengths = {7, 5, 5, 3, 1, 1};
            for (int i = 5; i >= 0; i--) {
                offscreenGraphics.drawLine(x + offsets[i], y + i, x + offsets[i] + lengths[i], y + i);
            }
            return;
        } else if (direction == 2) {// left
            int[] offsets = {3, 3, 2, 1, 1, 0};
            int[] lengths = {1, 1, 3, 5, 5, 7};
            for (int i = 0; i < 6; i++) {
                offscreenGraphics.drawLine(x + i, y + offsets[i], x + i, y + offsets[i] + lengths[i]);
            }
            return;
        } else if (direction == 3) {// right
            int[] offsets = {0, 1, 1, 2, 3, 3};
            int[] lengths = {7, 5, 5, 3, 1, 1};
            for (int i = 0; i < 6; i++) {
                offscreenGraphics.drawLine(x + i, y + offsets[i], x + i, y + offsets[i] + lengths[i]);
            }
            return;
        }
    }

    /**
     * 绘制指针（带阴影的三角）
     */
    public void drawPointer(int x, int y, int direction) {
        // Each direction draws a 5-row orange-red triangle with a 9-px base (a length of 8 covers
        // 9 pixels). Three lines in pink, pale pink and dark red then give it light and shadow
        // edges. Direction 0 points up, 1 down, 2 left and 3 right.
        if (direction == 0) {// Top
            offscreenGraphics.setColor(255, 51, 0);
            int[] offsets = {4, 3, 2, 1, 0};
            int[] lengths = {0, 2, 4, 6, 8};
            for (int i = 0; i < 5; i++) {
                offscreenGraphics.drawLine(x + offsets[i], y + i, x + offsets[i] + lengths[i], y + i);
            }
            offscreenGraphics.setColor(255, 153, 153);
            offscreenGraphics.drawLine(x, y + 4, x + 4, y);
            offscreenGraphics.setColor(255, 204, 255);
            offscreenGraphics.drawLine(x + 2, y + 3, x + 4, y + 1);
            offscreenGraphics.setColor(153, 0, 0);
            offscreenGraphics.drawLine(x + 5, y + 1, x + 9, y + 4);
            return;
        } else if (direction == 1) {// Bottom
            offscreenGraphics.setColor(255, 51, 0);
            int[] offsets = {0, 1, 2, 3, 4};
            int[] lengths = {8, 6, 4, 2, 0};
            for (int i = 0; i < 5; i++) {
                offscreenGraphics.drawLine(x + offsets[i], y + i, x + offsets[i] + lengths[i], y + i);
            }
            offscreenGraphics.setColor(255, 153, 153);
            offscreenGraphics.drawLine(x, y, x + 4, y + 4);
            offscreenGraphics.setColor(255, 204, 255);
            offscreenGraphics.drawLine(x + 2, y + 1, x + 4, y + 3);
            offscreenGraphics.setColor(153, 0, 0);
            offscreenGraphics.drawLine(x + 8, y, x + 5, y + 3);
            return;
        } else if (direction == 2) {// left
            offscreenGraphics.setColor(255, 51, 0);
            int[] offsets = {4, 3, 2, 1, 0};
            int[] lengths = {0, 2, 4, 6, 8};
            for (int i = 0; i < 5; i++) {
                offscreenGraphics.drawLine(x + i, y + offsets[i], x + i, y + offsets[i] + lengths[i]);
            }
            offscreenGraphics.setColor(255, 153, 153);
            offscreenGraphics.drawLine(x, y + 4, x + 4, y);
            offscreenGraphics.setColor(255, 204, 255);
            offscreenGraphics.drawLine(x + 1, y + 4, x + 3, y + 2);
            offscreenGraphics.setColor(153, 0, 0);
            offscreenGraphics.drawLine(x + 1, y + 5, x + 4, y + 8);
            return;
        } else if (direction == 3) {// right
            offscreenGraphics.setColor(255, 51, 0);
            int[] offsets = {0, 1, 2, 3, 4};
            int[] lengths = {8, 6, 4, 2, 0};
            for (int i = 0; i < 5; i++) {
                offscreenGraphics.drawLine(x + i, y + offsets[i], x + i, y + offsets[i] + lengths[i]);
            }
            offscreenGraphics.setColor(255, 153, 153);
            offscreenGraphics.drawLine(x, y, x + 4, y + 4);
            offscreenGraphics.setColor(255, 204, 255);
            offscreenGraphics.drawLine(x + 1, y + 2, x + 3, y + 4);
            offscreenGraphics.setColor(153, 0, 0);
            offscreenGraphics.drawLine(x, y + 8, x + 3, y + 5);
            return;
        }
    }

    /**
     * 绘制主菜单画面，包括背景、当前选项和两侧箭头
     */
    public void drawMainMenu(int leftArrowX, int leftArrowY, int rightArrowX, int rightArrowY, int step, int choice) {
        // 先填深色底
        offscreenGraphics.setColor(34, 34, 51);
        // The dark fill shows wherever the background image leaves gaps. The arrows are pushed
        // outward by step px, and the option text is placed at x 34, two pixels above the arrow
        // row.
        offscreenGraphics.fillRect(0, 0, screenWidth, screenHeight);

        // 绘制背景
        offscreenGraphics.drawImage(tempImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        // 绘制两侧箭头（根据step制造动画错位）
        drawArrow(leftArrowX - step, leftArrowY, 2, 0xEAA11E);
        drawArrow(rightArrowX + step, rightArrowY, 3, 0xEAA11E);

        // 绘制当前选项
        drawOutlinedText(mainMenuItems[choice], 34, leftArrowY - 2, 0xffffff, 0xA01010);
    }

    /**
     * Title menu: up or left moves back and down or right moves forward, wrapping over 0..3.
     * Choice 2 opens showHelp and returns to the menu; 0, 1 or 3 is written to gameVars[param] and
     * ends the menu.
     */
    public void runChoiceMenu(int param) {
        resetIfFresh();
        int step = 0;
        int choice = 0;
        int leftArrowX = 18;
        int rightArrowX = 108;
        int leftArrowY = 91;
        int rightArrowY = 91;
        boolean done = false;

        // Must be loaded before the loop, since drawMainMenu draws tempImage as the
        // background.
        this.tempImage = resources[1].getImage(3); // 加载菜单背景

        while (!done) {
            drawMainMenu(leftArrowX, leftArrowY, rightArrowX, rightArrowY, step, choice);
            this.frameWait(frameDelay);
            // step alternates 0, 2, 0, 2, so the arrows bob on alternate frames.
            step += 2;
            if (step >= 4) step = 0;

            // 输入控制
            if (leftPressed || upPressed) {
                upPressed = false;
                leftPressed = false;
                choice--;
                if (choice < 0) choice = 3;
            } else if (rightPressed || downPressed) {
                downPressed = false;
                rightPressed = false;
                choice++;
                if (choice >= 4) choice = 0;
            } else if ((firePressed || softKeyRightPressed)) {
                softKeyRightPressed = false;
                firePressed = false;
                if (choice == 2) {
                    showHelp();
                } else if (choice == 0 || choice == 1 || choice == 3) {
                    gameVars[param] = choice;
                    done = true;
                }
            }
        }

        fadeLevel = 0;
        // Quitting releases sceneData, itemData and resource banks 2 and 3.
        if (choice == 3) {
            fadeLevel = 4095;
            sceneData.release();
            itemData.release();
            resources[2].release();
            resources[3].release();
        }

        flushFrame(0);

        // When gameVars[101] is -1 or lower, the result becomes 3 whatever was chosen.
        if (gameVars[101] <= -1) {
            gameVars[param] = 3;
        }
        // The menu background is dropped once the menu closes.
        this.tempImage = null;
        System.gc();
    }

    /**
     * Shows five lines of TextTable.helpLines starting at startLn, 16 px apart. Each arrow turns
     * red when more text lies in its direction, and the left soft key leaves.
     */
    public void showHelp() {
        offscreenGraphics.setColor(0, 0, 0);
        offscreenGraphics.fillRect(0, 0, screenWidth, screenHeight);
        int showLineNum = 5;
        int arrowAnim = 0;
        int startLn = 0;
        boolean helpCompleted = false;

        while (!helpCompleted) {
            offscreenGraphics.setColor(0, 0, 0);
            offscreenGraphics.fillRect(0, 0, screenWidth, screenHeight);
            offscreenGraphics.setColor(0xE00000);
            offscreenGraphics.drawString("游戏帮助", 40, 2, Graphics.LEFT | Graphics.TOP);
            offscreenGraphics.drawString("返回", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            offscreenGraphics.setColor(0xC0C0C0);

            for (int i = 0; i < showLineNum; ++i) {
                offscreenGraphics.drawString(TextTable.helpLines[i + startLn], 10, i * 16 + 18, Graphics.LEFT | Graphics.TOP);
            }

            int upArrowColor = 0xC0C0C0;
            if (startLn > 0) {
                upArrowColor = 0xFF0000;
            }
            this.drawArrow(51, screenHeight - 12, 0, upArrowColor);

            int downArrowColor = 0xC0C0C0;
            // For a 12-line text, startLn ranges from 0 to 12 - 5 = 7.
            if (startLn < TextTable.helpLines.length - showLineNum) {
                downArrowColor = 0xFF0000;
            }
            this.drawArrow(68, screenHeight - 12, 1, downArrowColor);
            this.frameWait(frameDelay);

            if (softKeyLeftPressed) {
                softKeyLeftPressed = false;
                helpCompleted = true;
            }
            // A press leaves waitState at 1 and the flag set, so the list moves one line per frame
            // until waitState drops. If resetWaitState already ran (inputState 3),
            // advanceWaitState drops it at once, giving a single step. Otherwise inputState goes
            // to 2 and the later resetWaitState ends the scrolling.
            if (upPressed && waitState == 1) {
                advanceWaitState();
                if (startLn > 0) {
                    startLn--;
                }
            } else if (downPressed && waitState == 1) {
                advanceWaitState();
                if (startLn < TextTable.helpLines.length - showLineNum) {
                    startLn++;
                }
            }
        }
    }

    // 选项菜单
    private class ChoiceMenu {
        /**
         * labels and texts run in parallel: addChoice appends one entry to each, choose lists the
         * labels, and drawChoiceText shows the text at the same index.
         */
        public Vector labels = new Vector();
        public Vector texts = new Vector();
        /**
         * selected is the row inside the three-row window (0..2) and scroll is the index of the
         * first row shown, so the chosen entry is selected + scroll.
         */
        public int selected = 0;
        public int scroll = 0;
        public String title = null;

        public ChoiceMenu() {
            this.reset();
        }

        /**
         * clearChoices calls this to empty the menu and start again at the top.
         */
        public void reset() {
            this.selected = 0;
            this.scroll = 0;
            this.title = null;
            this.labels.removeAllElements();
            this.texts.removeAllElements();
        }

        /**
         * Returns 0 on back, after writing 255 to gameVars[param] and moving back to the top.
         * Returns 1 on select, after writing selected + scroll. param is both the menu slot read
         * by drawChoiceText and the gameVars index written.
         */
        public int choose(int param, String title) {
            int result = -1;
            int upAnim = 0;
            int downAnim = 0;
            boolean showUp = false;
            boolean showDown = false;
            boolean done = false;
            if (this.scroll > 0) {
                showUp = true;
            }
            if (this.scroll + 3 < this.labels.size()) {
                showDown = true;
            }
            while (!done) {
                GameScreen.this.drawBackdrop(0x3f);
                GameScreen.this.clearBottomBar(0x40);
                offscreenGraphics.setColor(0xFFFFFF);
                offscreenGraphics.drawString(title, 4, screenHeight - 34, Graphics.LEFT | Graphics.TOP);

                for (int i = 0; i < 3 && i + this.scroll < this.labels.size(); ++i) {
                    String text = (String) this.labels.elementAt(i + this.scroll);
                    if (i == this.selected) {
                        GameScreen.this.drawPointer(8, 6 + 18 * i + 18, 3);
                        GameScreen.this.drawOutlinedText(text, 16, 4 + 18 * i + 18, 0xFF0000, 0xFFFFFF);
                    } else {
                        offscreenGraphics.setColor(0xFFFFFF);
                        offscreenGraphics.drawString(text, 16, 4 + 18 * i + 18, Graphics.LEFT | Graphics.TOP);
                    }
                }
                GameScreen.this.drawChoiceText(param, this.selected + this.scroll);
                // setColor(int) keeps only the low 24 bits, so 0x0FFFF000 draws as 0xFFF000 and
                // 0x0FFFF00 as 0xFFFF00.
                GameScreen.this.drawLeftSoftKey("选择", 0x0FFFF000);
                GameScreen.this.drawRightSoftKey("返回", 0x0FFFF00);

                // Scroll arrows appear only with more than three entries. When both show, the down
                // arrow sits at y 68 and the up arrow 10 px higher.
                if (this.labels.size() > 3) {
                    int yOffset = 68;
                    if (showDown) {
                        GameScreen.this.drawPointer(114, yOffset + downAnim, 1);
                        yOffset -= 10;
                    }
                    if (showUp) {
                        GameScreen.this.drawPointer(114, yOffset + upAnim, 0);
                    }
                }
                GameScreen.this.frameWait(frameDelay);
                // After a move, upAnim starts at -4 or downAnim at 4 and steps 2 toward 0 each
                // frame, so the arrow is nudged for two frames.
                if (upAnim < 0) {
                    upAnim += 2;
                }
                if (downAnim > 0) {
                    downAnim -= 2;
                }
                // Both checks follow softKeyMode, so the keys that act match the corners where the
                // two labels were drawn.
                if (GameScreen.this.consumeBackPress()) {
                    result = 0;
                    done = true;
                    this.selected = 0;
                    this.scroll = 0;
                } else if (GameScreen.this.consumeSelectPress()) {
                    result = 1;
                    done = true;
                } else if (upPressed) {
                    GameScreen.upPressed = false;
                    upAnim = -4;
                    --this.selected;
                    if (this.selected < 0) {
                        this.selected = 0;
                        if (this.scroll > 0) {
                            --this.scroll;
                        }
                    }
                } else if (GameScreen.downPressed) {
                    GameScreen.downPressed = false;
                    downAnim = 4;
                    // A move past row 2 keeps the cursor on row 2 and scrolls while entries remain
                    // below; inside the window it stops at the last entry. With 5 entries and
                    // scroll 2, a down on row 2 leaves scroll at 2, since 2 + 3 is not below 5.
                    ++this.selected;
                    if (this.selected >= 3) {
                        this.selected = 2;
                        if (this.scroll + 3 < this.labels.size()) {
                            ++this.scroll;
                        }
                    } else if (this.selected >= this.labels.size() - 1) {
                        this.selected = this.labels.size() - 1;
                    }
                }
                // Arrow visibility is worked out again from the new scroll after each move.
                showUp = false;
                showDown = false;
                if (this.scroll > 0) {
                    showUp = true;
                }
                if (this.scroll + 3 < this.labels.size()) {
                    showDown = true;
                }
            }
            if (result == 0) {
                GameScreen.gameVars[param] = 255;
            } else {
                GameScreen.gameVars[param] = this.selected + this.scroll;
            }
            return result;
        }
    }

    // 物品菜单
    private class ItemMenu {
        /**
         * Uses the same three-row window as ChoiceMenu. One is kept per tab in itemMenus, so each
         * tab remembers its position until rebuildItemLists resets them all.
         */
        public int selected = 0;
        public int scroll = 0;

        public ItemMenu() {
        }

        public void reset() {
            this.selected = 0;
            this.scroll = 0;
        }

        /**
         * items holds Integer item ids. Each row shows the itemTable name and the count from
         * gameVars[20 + id], and the highlighted row's description fills the bottom bar. Returns 0
         * on the right soft key (gameVars[param] = 255), or 99 when fire or the left soft key
         * picks an item (gameVars[param] = its id). Returns 1 or 2 on left or right so the caller
         * can switch tabs.
         */
        public int run(int param, String text, int policy, Vector items) {
            String emptyText = "无";
            int result = 1;
            int upAnim = 0;
            int downAnim = 0;
            boolean showUp = false;
            boolean showDown = false;
            boolean done = false;
            if (this.scroll > 0) {
                showUp = true;
            }
            if (this.scroll + 3 < items.size()) {
                showDown = true;
            }

            while (!done) {
                GameScreen.this.drawBackdrop(0x3f);
                GameScreen.this.clearBottomBar(0x40);
                // An empty list shows the empty text and no use label. Fire then does nothing,
                // which leaves only back or a tab change.
                if (items.size() == 0) {
                    offscreenGraphics.setColor(0xFFFFFF);
                    offscreenGraphics.drawString(emptyText, 4, screenHeight - 34, Graphics.LEFT | Graphics.TOP);
                }
                for (int i = 0; i < 3 && i + this.scroll < items.size(); ++i) {
                    int id = ((Integer) items.elementAt(i + this.scroll)).intValue();
                    int count = GameScreen.gameVars[20 + id];
                    if (i == this.selected) {
                        GameScreen.this.drawPointer(8, 6 + 18 * i + 18, 3);
                        GameScreen.this.drawOutlinedText(GameScreen.this.itemTable[id][0], 16, 4 + 18 * i + 18, 0xFF0000, 0xFFFFFF);
                        GameScreen.this.drawOutlinedText(Integer.toString(count), 86, 4 + 18 * i + 18, 0xFF0000, 0xFFFFFF);
                        GameScreen.this.drawItemDescription(id);
                    } else {
                        offscreenGraphics.setColor(0xFFFFFF);
                        offscreenGraphics.drawString(GameScreen.this.itemTable[id][0], 16, 4 + 18 * i + 18, Graphics.LEFT | Graphics.TOP);
                        offscreenGraphics.drawString(Integer.toString(count), 86, 4 + 18 * i + 18, Graphics.LEFT | Graphics.TOP);
                    }
                }
                // Here the use and back labels are fixed to the left and right corners, matching
                // the fixed left-soft use and right-soft back below, whatever softKeyMode is.
                offscreenGraphics.setColor(0xFFFF00);
                if (items.size() > 0) {
                    offscreenGraphics.drawString("使用", 4, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                }
                offscreenGraphics.drawString("返回", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);

                if (items.size() > 3) {
                    int yOffset = 74;
                    if (showDown) {
                        GameScreen.this.drawPointer(114, yOffset + downAnim, 1);
                        yOffset -= 10;
                    }
                    if (showUp) {
                        GameScreen.this.drawPointer(114, yOffset + upAnim, 0);
                    }
                }

                GameScreen.this.frameWait(GameScreen.frameDelay);

                if (upAnim < 0) {
                    upAnim += 2;
                }
                if (downAnim > 0) {
                    downAnim -= 2;
                }
                if (softKeyRightPressed) {
                    GameScreen.softKeyRightPressed = false;
                    result = 0;
                    done = true;
                    this.selected = 0;
                    this.scroll = 0;
                }

                if (firePressed || softKeyLeftPressed) {
                    GameScreen.softKeyLeftPressed = false;
                    GameScreen.firePressed = false;
                    if (items.size() > 0) {
                        result = 99;
                        done = true;
                    }
                } else if (leftPressed) {
                    GameScreen.leftPressed = false;
                    result = 1;
                    done = true;
                } else if (rightPressed) {
                    GameScreen.rightPressed = false;
                    result = 2;
                    done = true;
                } else if (upPressed) {
                    GameScreen.upPressed = false;
                    upAnim = -4;
                    --this.selected;
                    if (this.selected < 0) {
                        this.selected = 0;
                        if (this.scroll > 0) {
                            --this.scroll;
                        }
                    }
                } else if (downPressed) {
                    GameScreen.downPressed = false;
                    downAnim = 4;
                    ++this.selected;
                    if (this.selected >= 3) {
                        this.selected = 2;
                        if (this.scroll + 3 < items.size()) {
                            ++this.scroll;
                        }
                    } else if (this.selected >= items.size() - 1) {
                        this.selected = items.size() - 1;
                    }
                }

                showUp = false;
                showDown = false;
                if (this.scroll > 0) {
                    showUp = true;
                }
                if (this.scroll + 3 < items.size()) {
                    showDown = true;
                }
            }

            if (result == 0) {
                GameScreen.gameVars[param] = 255;
            } else if (result == 99) {
                // The picked id is the entry at selected + scroll, the same one that was
                // highlighted.
                Integer index = (Integer) items.elementAt(this.selected + this.scroll);
                GameScreen.gameVars[param] = index.intValue();
            }
            return result;
        }
    }

    // 选项菜单数组
    public ChoiceMenu[] choiceMenus = new ChoiceMenu[4];
    // 物品菜单数组
    public ItemMenu[] itemMenus = new ItemMenu[4];

    public int stateValue = 0;
    public int stateCount = 0;

    /**
     * applyItemEffect shows entry 0 as the title over the healing list.
     */
    private static final String[] actionNames = {"治疗", "装备", "推断", "特殊"};

    // 主菜单选项
    public String[] mainMenuItems = {"新的游戏", "旧的回忆", "游戏帮助", "离开游戏"};

    public String[] textLines = null;
    public int lineWidth = 0;
    public int lineCount = 0;
    public int pageCount = 0;
    public int pageIndex = 0;
    public int selectedLine = -1;
    public String titleText = null;
    public String bodyText = null;

    // 开始新游戏
    public void initGame(int param) {
        // Starts a new game. screenMode 1 lets runMainLoop run, all 256 variables are zeroed
        // (which also empties both equipment slots), and strength and spirit start at 100. Item 4
        // is added without a message, because showPickupMessages is 0 for that one addition.
        this.screenMode = 1;
        for (int i = 0; i < 256; i++) {
            gameVars[i] = 0;
        }
        gameVars[VAR_STRENGTH] = 100;
        gameVars[VAR_SPIRIT] = 100;
        showPickupMessages = 0;
        adjustItemCount(4, 1);
        int ret = runBootScript(1);
        // A 5 from the script must be followed by sceneData.resume(), as in runMainLoop.
        if (ret == 5) {
            sceneData.resume();
        }
    }

    /**
     * The counterpart of resetWaitState; showHelp calls it on each scroll step.
     */
    public void advanceWaitState() {
        if (this.inputState == 1) {
            this.inputState = 2;
        } else if (this.inputState == 3) {
            this.waitState = 0;
        }
    }

    // 清空背包
    public void clearInventory() {
        // Only the id list is emptied; the counts in gameVars[20 + id] stay as they are.
        inventory.removeAllElements();
    }

    // 加载场景脚本
    public void loadSceneScript() {
        // Loads bank-3 entry saveFlag into sceneData and records the entry in gameVars[9]; reset
        // before load drops the previous scene.
        gameVars[9] = saveFlag;
        byte[] buffer = resources[3].getData(saveFlag, 0);
        sceneData.reset();
        sceneData.load(buffer, 0, buffer.length);
        buffer = null;
        System.gc();
    }

    // 加载道具数据
    public int loadItemData() {
        // Loads bank-3 entry 0 as the item script and runs its event 0 straight away. The result
        // goes back to loadSavedGame, where 1 means tear down.
        byte[] buffer = resources[3].getData(0, 0);
        itemData.reset();
        itemData.load(buffer, 0, buffer.length);
        buffer = null;
        System.gc();
        return itemData.runEvent(0);
    }

    // 游戏菜单（保存/载入/帮助/退出）
    public int runSaveMenu() {
        // Returns 0 when closed with the left soft key, 1 to quit (row 3) and 2 after loading.
        // Saving and help keep the menu open.
        String[] menuItems = {"保存游戏", "载入游戏", "游戏帮助", "退出游戏"};
        String selectText = "选择";
        String backText = "返回";
        String[] messages = {"保存成功", "保存失败！"};
        int messageIndex = -1;
        int messageColor = 0xEAA11E;
        // A save result message stays up for 10 frames, about 400 ms at frameDelay 40 plus drawing
        // time.
        int messageCounter = 0;
        int exitFlag = 0;
        int menuIndex = 0;
        boolean menuCompleted = false;

        while (!menuCompleted) {
            offscreenGraphics.setColor(0xFF, 0xFF, 0xFF);
            offscreenGraphics.fillRect(0, 0, screenWidth, screenHeight);
            offscreenGraphics.setColor(0x78, 0x78, 0x78);
            offscreenGraphics.drawLine(0, 0, 0, screenHeight - 1);
            offscreenGraphics.drawLine(screenWidth - 1, 0, screenWidth - 1, screenHeight - 1);
            offscreenGraphics.drawLine(0, 0, screenWidth - 1, 0);
            offscreenGraphics.drawLine(0, screenHeight - 1, screenWidth - 1, screenHeight - 1);

            for (int i = 0; i < 4; ++i) {
                if (i == menuIndex) {
                    textColor = 0xFF0000;
                } else {
                    textColor = 0;
                }
                offscreenGraphics.setColor(textColor);
                offscreenGraphics.drawString(menuItems[i], 36, 32 - 2 + i * 18, Graphics.LEFT | Graphics.TOP);
            }
            // The labels are placed by softKeyMode, but the keys below are fixed: fire or the
            // right soft key activates and the left soft key closes. Under MODE_RIGHT the select
            // label lands at the right corner, which matches.
            drawLeftSoftKey(selectText, 0xFF0000);
            drawRightSoftKey(backText, 0xFF0000);
            drawPointer(24, 36 + menuIndex * 18, 3);
            if (messageIndex != -1) {
                offscreenGraphics.setColor(0x66, 0x33, 0x00);
                offscreenGraphics.drawString(messages[messageIndex], 22, 4, Graphics.LEFT | Graphics.TOP);
                ++messageCounter;
                if (messageCounter >= 10) {
                    messageCounter = 0;
                    messageIndex = -1;
                }
            }
            this.frameWait(frameDelay);

            if (softKeyRightPressed || firePressed) {
                firePressed = false;
                softKeyRightPressed = false;
                switch (menuIndex) {
                    case 0:
                        if (this.writeSaveRecord()) {
                            messageIndex = 0;
                        } else {
                            messageIndex = 1;
                        }
                        messageCounter = 0;
                        break;
                    case 1:
                        // clearInventory comes first because readSaveRecord appends the saved ids
                        // to inventory. If no save exists, tryLoadGame starts a new game instead.
                        // Either way screenMode becomes 1, so runMainLoop reloads item data on its
                        // next pass.
                        this.clearInventory();
                        this.tryLoadGame();
                        menuCompleted = true;
                        exitFlag = 2;
                        break;
                    case 2:
                        this.showHelp();
                        break;
                    case 3:
                        menuCompleted = true;
                        exitFlag = 1;
                        break;
                }
            } else if (softKeyLeftPressed) {
                softKeyLeftPressed = false;
                menuCompleted = true;
            } else if (upPressed) {
                upPressed = false;
                --menuIndex;
                if (menuIndex < 0) {
                    menuIndex = 3;
                }
            } else {
                if (downPressed) {
                    downPressed = false;
                    ++menuIndex;
                    if (menuIndex >= 4) {
                        menuIndex = 0;
                    }
                }
            }
        }
        return exitFlag;
    }

    // 获取物品标志
    public int getItemFlag() {
        // runMainLoop calls this every fifth frame while gameVars[6] is 1.
        return itemData.runEvent(1);
    }

    // 加载图像
    public Image loadIcon(int nodeId) {
        // Bank 2 supplies backgrounds, overlays and battle sprites. In this class the ids come
        // from drawTransition's param, enemyStats columns 2 and 3, image 0 and saveFlag.
        return resources[2].getImage(nodeId);
    }

    // 加载游戏
    public int loadSavedGame() {
        // Moving screenMode to 2 means runMainLoop reloads item data only after something sets it
        // back to 1. A result of 1 drops the inventory and every cached image, and runMainLoop
        // then returns.
        screenMode = 2;
        int result = loadItemData();
        if (result == 1) {
            inventory.removeAllElements();
            itemIcon = null;
            bagIcon = null;
            hudIcons = null;
            toolbarIcons = null;
            iconSheet = null;
            backgroundImage = null;
            overlayImage = null;
            System.gc();
        }
        return result;
    }

    // 绘制HUD
    public void drawHud() {
        // The background goes first and the black bars cover the top 16 and bottom 36 px, so the
        // image shows only in the middle band.
        if (backgroundImage != null) {
            offscreenGraphics.drawImage(backgroundImage, 0, 16, Graphics.LEFT | Graphics.TOP);
        }
        offscreenGraphics.setColor(0);
        offscreenGraphics.fillRect(0, 0, screenWidth, 16);
        offscreenGraphics.setColor(0);
        offscreenGraphics.fillRect(0, screenHeight - 36, screenWidth, 36);
        // The values and label are drawn only once hudIcons has been loaded by runMainLoop.
        if (hudIcons != null) {
            // Cell (0, 0) of hudIcons is drawn at x 90 with the spirit value beside it at x 104.
            drawClippedImage(hudIcons, 90, 2, 12, 12, 0, 0);
            drawOutlinedText(Integer.toString(gameVars[VAR_SPIRIT]), 90 + 14, 1, 0xFF0000, 0xFFFFFF);

            offscreenGraphics.setColor(0xFF, 0xFF, 0xFF);
            offscreenGraphics.drawString(labels[9], 4, 1, Graphics.LEFT | Graphics.TOP);
        }
    }

    // 主循环
    public void runMainLoop() {
        // Main play screen: four toolbar icons along the bottom, selected with left and right.
        // Fire or the right soft key runs the selected action, and the left soft key opens the
        // save menu. Each pass reloads item data when screenMode is 1, draws, waits a frame and
        // then handles at most one key.
        int result = 0;
        boolean finished = false;
        int menuResult = 0;

        this.clearInput();
        if (this.screenMode != 1) {
            return;
        }
        // The icons are loaded once here and cleared when the loop ends, so startBattle finds
        // iconSheet null until this method runs again.
        iconSheet = resources[1].getImage(8);
        hudIcons = resources[1].getImage(9);
        toolbarIcons = resources[1].getImage(13);
        result = 0;
        this.clearInput();

        // layout maps a toolbar slot to an iconSheet column; slot 3 uses column 4, drawn with a
        // source offset of x - 80.
        int[] layout = {0, 1, 2, 4};
        int counter = 0;
        int slot = 0;

        while (!finished) {
            if (screenMode == 1) {
                result = this.loadSavedGame();
                if (result == 1) {
                    return;
                }
            }
            // A 5 returned by loadSavedGame is kept so the resume loop below handles it; any other
            // leftover result is cleared each pass.
            if (result != 5) {
                result = 0;
            }
            drawHud();

            for (int i = 0; i < 4; ++i) {
                int xPos = 12 + i * 28;
                drawClippedImage(iconSheet, xPos, screenHeight - 24, 20, 20, layout[i], 0);
                // The selected icon is drawn a second time from row 1, over its normal image.
                if (i == slot) {
                    this.drawClippedImage(iconSheet, xPos, screenHeight - 24, 20, 20, layout[i], 1);
                }
            }

            this.frameWait(frameDelay);

            // counter makes the item check run on every fifth frame, and a nonzero result drops
            // any pending input.
            if (gameVars[6] == 1) {
                ++counter;
                if (counter >= 5) {
                    counter = 0;
                    result = getItemFlag();
                    if (result != 0) {
                        this.clearInput();
                    }
                }
            }

            if (softKeyLeftPressed) {
                softKeyLeftPressed = false;
                menuResult = runSaveMenu();
                // Quit (1) ends the loop. Load (2) leaves it running with screenMode 1, so the
                // next pass reloads item data.
                if (menuResult == 1) {
                    finished = true;
                }
            } else if (leftPressed) {
                leftPressed = false;
                --slot;
                if (slot < 0) {
                    slot = 3;
                }
            } else if (rightPressed) {
                rightPressed = false;
                ++slot;
                if (slot >= 4) {
                    slot = 0;
                }
            } else if (firePressed || softKeyRightPressed) {
                softKeyRightPressed = false;
                firePressed = false;
                // Slot 0 runs scene event 2, slot 1 scene event 1, slot 2 the item tabs and slot 3
                // the status screen.
                switch (slot) {
                    case 0:
                        result = sceneData.runEvent(2);
                        break;
                    case 1:
                        result = sceneData.runEvent(1);
                        break;
                    case 2:
                        result = this.runEquipMenu();
                        break;
                    case 3:
                        result = showStatusScreen();
                        break;
                }
            }

            // A 5 means resume: sceneData.resume() is called until it returns something else.
            while (result == 5) {
                result = sceneData.resume();
            }

            // Results 1 and 7 end the loop; any other value keeps it running.
            if (result == 7) {
                finished = true;
            } else if (result == 1) {
                finished = true;
            }
            // When gameVars[10] is 5, StageHandler.check decides, and a 0 from it ends the loop.
            if (gameVars[10] == 5) {
                if (StageHandler.check(this) == 0) {
                    finished = true;
                }
            }
        }

        // Leaving drops the inventory ids and all cached images; the counts in gameVars remain.
        inventory.removeAllElements();
        itemIcon = null;
        bagIcon = null;
        hudIcons = null;
        toolbarIcons = null;
        iconSheet = null;
        backgroundImage = null;
        overlayImage = null;
        System.gc();
    }

    // 尝试加载游戏
    public boolean tryLoadGame() {
        // screenMode 1 is set before the read, so runMainLoop reloads item data whether the load
        // works or a new game starts. A missing or unreadable save starts a new game and returns
        // false.
        this.screenMode = 1;
        boolean success = readSaveRecord();
        if (!success) {
            this.initGame(1);
            return false;
        }
        return success;
    }

    // 运行游戏
    public void runGame() {
        game.gameLoop();
    }

    private static short[] scanlineBuffer = null;

    // 游戏变量
    public static int scrollOffset = 0;
    public static String[] stringCache = new String[10];

    // 加载各种资源
    public void loadResources() {
        // resources[0] must load first: its header is copied to savedHeader for decryptBuffer, and
        // runBootScript reads its index bytes.
        resources[0].load();
        System.arraycopy(resources[0].header, 0, savedHeader, 0, 19);
        this.runBootScript(0);
        // keyEvents is loaded before the splash frameWait, because each repaint runs its event 0
        // through paint.
        byte[] fileData = resources[1].getData(7, 0);
        keyEvents.reset();
        keyEvents.load(fileData, 0, fileData.length);
        fileData = resources[1].getData(0, 0);
        scriptData.reset();
        scriptData.load(fileData, 0, fileData.length);
        this.tempImage = this.loadImage("/game1313_128.PNG");

        offscreenGraphics.drawImage(this.tempImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        this.frameWait(1000);
        this.tempImage = null;

        int finished = 0;
        // The startup script's event 0 runs about every 50 ms, with a repaint in between, until it
        // returns nonzero.
        while (finished == 0) {
            finished = scriptData.runEvent(0);
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    public void loadDecryptKey(int param) {
        // Only the low 8 bits of gameVars[100] are kept, so 300 becomes 44.
        decryptKey = (byte) gameVars[100];
    }

    // 运行脚本
    public int runBootScript(int param) {
        // Both indices are built by BJGame.toShort from bytes 2 and 3 of bank 0's first and second
        // index entries, so bank 0 must already be loaded.
        int index1 = BJGame.toShort(resources[0].firstIndex[2], resources[0].firstIndex[3]);
        int index2 = BJGame.toShort(resources[0].secondIndex[2], resources[0].secondIndex[3]);
        return sceneData.runScript(resources[0].header, index1, index2, param);
    }

    // 等待输入
    public void waitForInput() {
        // Polls in 2 ms sleeps until waitState leaves -1. That happens through a press via
        // handleKeyCode, through clearInput (which also runs when the canvas is shown or hidden),
        // or through the resetWaitState and advanceWaitState pair.
        this.waitState = -1;
        while (this.waitState == -1) {
            try {
                Thread.sleep(2);
            } catch (Exception e) {
            }
        }
    }

    // 暂停睡眠
    public void sleepWhilePaused(long delay) {
        // Checks running every 100 ms while paused, then sleeps delay ms. Interrupts are swallowed
        // and the method returns normally.
        while (!this.running) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
        }
    }

    /**
     * 绘制裁剪图像
     */
    public void drawClippedImage(Image image, int x, int y, int clipWidth, int clipHeight, int srcOffsetX, int srcOffsetY) {
        // Treats image as a grid of clipWidth × clipHeight cells and shifts it so cell
        // (srcOffsetX, srcOffsetY) lands at x, y. A 20×20 cell in column 2, row 1 draws the image
        // at x - 40, y - 20.
        offscreenGraphics.setClip(x, y, clipWidth, clipHeight);
        offscreenGraphics.drawImage(image, x - clipWidth * srcOffsetX,
                y - clipHeight * srcOffsetY, Graphics.LEFT | Graphics.TOP);
        // The clip is then reset to the whole screen, so a clip set by the caller does not survive
        // this call.
        offscreenGraphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * 加载图像
     */
    public Image loadImage(String filename) {
        // Returns null if the image cannot be created for any reason.
        Image image = null;
        try {
            image = Image.createImage(filename);
        } catch (Exception e) {
        }
        return image;
    }

    /**
     * A value of 1 makes adjustItemCount show a pickup message. A 0 silences additions until a new
     * item is added, which sets it back to 1.
     */
    public static int showPickupMessages = 1;
    // 背包物品
    public Vector inventory = new Vector();
    // 类别1物品
    public Vector healItems = new Vector();
    // 类别2、4物品
    public Vector equipItems = new Vector();
    // 类别3、4物品
    public Vector clueItems = new Vector();
    // 类别0物品
    public Vector otherItems = new Vector();
    // 道具表
    public String[][] itemTable = new String[50][2];
    // 道具效果表
    public int[][] itemEffects = new int[50][3];

    /**
     * Stores the low 16 bits, low byte first: 300 becomes 0x2C then 0x01, and -1 becomes 0xFF
     * 0xFF. readSaveRecord casts the pair back to short, so only -32768..32767 comes back
     * unchanged; 40000 returns as -25536.
     */
    public void writeShort(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value & 0xFF);
        buffer[offset + 1] = (byte) ((value >> 8) & 0xFF);
    }

    public static int LZ_WINDOW_SIZE = 4096;
    public static int LZ_MAX_MATCH = 18;
    public static int LZ_THRESHOLD = 2;
    /**
     * The window holds 4096 + 18 - 1 = 4113 bytes.
     */
    public static byte[] lzWindow = new byte[LZ_WINDOW_SIZE + LZ_MAX_MATCH - 1];

    // 保存存档
    public boolean writeSaveRecord() {
        // Record layout: byte 0 is saveFlag, then one byte per inventory id, then 512 bytes of
        // gameVars as little-endian pairs. With three items the record is 516 bytes and the
        // variables start at offset 4. readSaveRecord works out the item count from the length
        // alone.
        int inventorySize = 1 + inventory.size();
        int varDataSize = 512;
        int totalSize = inventorySize + varDataSize;

        // 创建存档数据缓冲区
        byte[] saveData = new byte[totalSize];
        int offset = 0;

        // 写入存档标志
        saveData[offset++] = saveFlag;

        // 写入背包物品数据
        for (int i = 0; i < inventory.size(); i++) {
            // Each id is cut to one byte, and readSaveRecord masks it with 255, so ids 0..255 come
            // back intact.
            byte itemId = (byte) ((Integer) inventory.elementAt(i)).intValue();
            saveData[offset + i] = itemId;
        }

        // 写入游戏变量数据
        for (int i = 0; i < 256; i++) {
            writeShort(saveData, inventorySize + i * 2, gameVars[i]);
        }

        // 写入到RecordStore
        boolean success = true;
        try {
            // Record 1 of the store named game is the only save slot. If it does not exist,
            // setRecord throws InvalidRecordIDException and addRecord creates it; in a store that
            // has never held a record, the new record gets ID 1.
            RecordStore recordStore = RecordStore.openRecordStore("game", true);
            try {
                recordStore.setRecord(1, saveData, 0, saveData.length);
            } catch (InvalidRecordIDException e) {
                // 记录不存在，添加新记录
                try {
                    recordStore.addRecord(saveData, 0, saveData.length);
                } catch (Exception ex) {
                    success = false;
                }
            } catch (Exception e) {
                success = false;
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            success = false;
            System.out.println("save db error");
        }
        return success;
    }

    // 读取存档
    public boolean readSaveRecord() {
        // Opening with create true makes an empty store if none exists. getRecord(1) then throws,
        // and the method closes the store and returns false.
        int saveFlagSize = 1;
        int varDataSize = 512;

        RecordStore recordStore = null;
        byte[] saveData = null;

        try {
            recordStore = RecordStore.openRecordStore("game", true);
            saveData = recordStore.getRecord(1);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            // 没有存档时也关上记录库
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ex) {
                }
            }
            return false;
        }

        // 解析存档数据
        int offset = 0;

        // 读取存档标志
        saveFlag = saveData[offset++];

        // 读取背包物品
        int inventorySize = saveData.length - varDataSize - saveFlagSize;
        // The item count is the record length minus the 512 variable bytes and the flag byte, so a
        // 516-byte record holds 3 ids. Ids are appended, so callers empty inventory first, as
        // runSaveMenu does.
        for (int i = 0; i < inventorySize; i++) {
            byte itemId = saveData[offset + i];
            inventory.addElement(new Integer(itemId & 255));
        }

        // 读取游戏变量
        int varDataOffset = saveData.length - varDataSize;
        for (int i = 0; i < 256; i++) {
            byte lowByte = saveData[varDataOffset + i * 2];
            byte highByte = saveData[varDataOffset + i * 2 + 1];
            // The cast to short restores negative values that writeShort stored.
            gameVars[i] = (short) BJGame.toShort(lowByte, highByte);
        }

        saveData = null;
        // sceneData is resumed once the variables are restored; its result is not used here.
        sceneData.resume();
        return true;
    }

    /**
     * 延迟帧
     */
    public void delayFrame(int param) {
        frameWait(1);
    }

    /**
     * 刷新帧
     */
    public void flushFrame(int param) {
        frameWait(1);
    }

    /**
     * 解密缓冲区
     */
    public void decryptBuffer(byte[] buffer, int offset) {
        // The first offset bytes are replaced with the copy of bank 0's header, and the rest are
        // XORed with decryptKey. Applying the same XOR twice restores the data. offset must not
        // exceed the 19 saved header bytes.
        if (offset > 0) {
            System.arraycopy(savedHeader, 0, buffer, 0, offset);
        }
        for (int i = offset; i < buffer.length; i++) {
            buffer[i] ^= decryptKey;
        }
    }

    /**
     * 比较变量
     */
    public short compareVar(int varIndex, byte compareType, short compareValue) {
        // Returns 0 when gameVars[varIndex] passes the test against compareValue with '>', '<',
        // '=' or '!' (not equal), and -2 otherwise, including for any other operator. With
        // gameVars[5] = 3, ('>', 2) gives 0 and ('<', 2) gives -2.
        int result = -2;
        if (compareType == '>') {
            if (gameVars[varIndex] > compareValue) {
                result = 0;
            }
        } else if (compareType == '<') {
            if (gameVars[varIndex] < compareValue) {
                result = 0;
            }
        } else if (compareType == '=') {
            if (gameVars[varIndex] == compareValue) {
                result = 0;
            }
        } else if (compareType == '!') {
            if (gameVars[varIndex] != compareValue) {
                result = 0;
            }
        }
        return (short) result;
    }

    /**
     * Draws the label for the select side: bottom-left under MODE_LEFT, bottom-right under
     * MODE_RIGHT, and nothing under MODE_NONE.
     */
    public void drawLeftSoftKey(String text, int color) {
        offscreenGraphics.setColor(color);
        if (softKeyMode == MODE_LEFT) {
            offscreenGraphics.drawString(text, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        } else if (softKeyMode == MODE_RIGHT) {
            offscreenGraphics.drawString(text, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * Uses the corner opposite drawLeftSoftKey, where the back key sits.
     */
    public void drawRightSoftKey(String text, int color) {
        offscreenGraphics.setColor(color);
        if (softKeyMode == MODE_LEFT) {
            offscreenGraphics.drawString(text, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        } else if (softKeyMode == MODE_RIGHT) {
            offscreenGraphics.drawString(text, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    /**
     * Returns true and clears the flags when fire or the soft key on the select side is down.
     */
    public boolean consumeSelectPress() {
        if (softKeyMode == MODE_LEFT) {
            if (softKeyLeftPressed || firePressed) {
                firePressed = false;
                softKeyLeftPressed = false;
                return true;
            }
        } else if (softKeyMode == MODE_RIGHT) {
            if (softKeyRightPressed || firePressed) {
                firePressed = false;
                softKeyRightPressed = false;
                return true;
            }
        }

        return false;
    }

    /**
     * Back is the soft key opposite select; fire does not count as back.
     */
    public boolean consumeBackPress() {
        if (softKeyMode == MODE_LEFT) {
            if (softKeyRightPressed) {
                softKeyRightPressed = false;
                return true;
            }
        } else if (softKeyMode == MODE_RIGHT) {
            if (softKeyLeftPressed) {
                softKeyLeftPressed = false;
                return true;
            }
        }

        return false;
    }

    /**
     * Fills the middle band, y 16 to 95, with dark blue through fillContentArea, leaving the top
     * and bottom bars alone.
     */
    public void drawBackdrop(int param) {
        fillContentArea();
    }

    // 填充中间内容区域
    public void fillContentArea() {
        offscreenGraphics.setColor(0, 0, 50);
        offscreenGraphics.fillRect(0, 16, screenWidth, screenHeight - 36);
    }

    /**
     * Covers the bottom 36 px with black, where menus put their titles, descriptions and soft-key
     * labels.
     */
    public void clearBottomBar(int param) {
        offscreenGraphics.setColor(0);
        offscreenGraphics.fillRect(0, screenHeight - 36, screenWidth, 36);
    }

    /**
     * Wraps the text at nodeIndex of choiceMenus[param] into up to three 7-character lines,
     * starting at y screenHeight - 34 and spaced 18 px apart.
     */
    public void drawChoiceText(int param, int nodeIndex) {
        String text = (String) choiceMenus[param].texts.elementAt(nodeIndex);
        char[] textChars = text.toCharArray();
        int textLength = textChars.length;
        if (textLength == 0) {
            return;
        }
        int[] lineBreaks = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        int lineIndex = 0;
        int controlCharsPerLine = 7;

        // 每7个字符分一行
        for (int i = 0; i < textLength; i++) {
            if (i >= controlCharsPerLine * (lineIndex + 1)) {
                lineBreaks[lineIndex++] = i;
            }
        }

        int y = screenHeight - 34;
        offscreenGraphics.setColor(0xFF, 0xFF, 0xFF);

        // 绘制第一行
        if (lineIndex == 0) {
            // 单行文本
            offscreenGraphics.drawSubstring(text, 0, textLength, 4, y, Graphics.LEFT | Graphics.TOP);
        } else {
            // 多行文本，绘制第一行部分
            offscreenGraphics.drawSubstring(text, 0, lineBreaks[0], 4, y, Graphics.LEFT | Graphics.TOP);
        }

        // 绘制后续行
        if (lineIndex == 1) {
            y += 18;
            offscreenGraphics.drawSubstring(text, lineBreaks[0], textLength - lineBreaks[0], 4, y, Graphics.LEFT | Graphics.TOP);
        } else if (lineIndex == 2) {
            if (lineBreaks[0] > 0 && lineBreaks[0] < textLength) {
                y += 18;
                offscreenGraphics.drawSubstring(text, lineBreaks[0], lineBreaks[1] - lineBreaks[0], 4, y, Graphics.LEFT | Graphics.TOP);
            }
            if (lineBreaks[1] > 0 && lineBreaks[1] < textLength) {
                y += 18;
                offscreenGraphics.drawSubstring(text, lineBreaks[1], textLength - lineBreaks[1], 4, y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Wraps column 1 of itemTable[param] the same way as drawChoiceText, into the bottom bar.
     */
    public void drawItemDescription(int param) {
        String text = itemTable[param][1];
        char[] textChars = text.toCharArray();
        int textLength = textChars.length;
        if (textLength == 0) {
            return;
        }
        int[] lineBreaks = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        int lineIndex = 0;
        int controlCharsPerLine = 7;

        for (int i = 0; i < textLength; i++) {
            if (i >= controlCharsPerLine * (lineIndex + 1)) {
                lineBreaks[lineIndex++] = i;
            }
        }

        int y = screenHeight - 34;
        offscreenGraphics.setColor(0xFF, 0xFF, 0xFF);

        // 绘制第一行
        if (lineIndex == 0) {
            offscreenGraphics.drawSubstring(text, 0, textLength, 4, y, Graphics.LEFT | Graphics.TOP);
        } else {
            offscreenGraphics.drawSubstring(text, 0, lineBreaks[0], 4, y, Graphics.LEFT | Graphics.TOP);
        }

        if (lineIndex == 1) {
            y += 18;
            offscreenGraphics.drawSubstring(text, lineBreaks[0], textLength - lineBreaks[0], 4, y, Graphics.LEFT | Graphics.TOP);
        } else if (lineIndex == 2) {
            if (lineBreaks[0] > 0 && lineBreaks[0] < textLength) {
                y += 18;
                offscreenGraphics.drawSubstring(text, lineBreaks[0], lineBreaks[1] - lineBreaks[0], 4, y, Graphics.LEFT | Graphics.TOP);
            }

            if (lineBreaks[1] > 0 && lineBreaks[1] < textLength) {
                y += 18;
                offscreenGraphics.drawSubstring(text, lineBreaks[1], textLength - lineBreaks[1], 4, y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * 绘制过渡效果
     */
    public void drawTransition(int param, int phase, int unused, int slot) {
        // Slot 0 swaps the background for bank-2 image param and redraws the HUD. Slot 1 loads
        // image param as an overlay and draws it over the background at y 48, at x 0 for image 0xF
        // and x 92 for any other. Slot 2 drops the overlay and redraws only the background. Slot 3
        // and any other value do nothing.
        if (slot != 3) {
            if (slot == 0) {
                // The old image is released and a collection requested before loading, so two
                // backgrounds are not held at the same time.
                if (backgroundImage != null) {
                    backgroundImage = null;
                    System.gc();
                }
                backgroundImage = loadIcon(param);
                drawHud();
            } else if (slot == 1) {
                if (overlayImage != null) {
                    overlayImage = null;
                    System.gc();
                }

                overlayImage = loadIcon(param);
                // screenHeight - 32 - 36 = 48, which is 32 px above the top of the bottom bar at y
                // 80.
                int yOffset = screenHeight - 32 - 36;

                offscreenGraphics.drawImage(backgroundImage, 0, 16, Graphics.LEFT | Graphics.TOP);
                if (param == 0xF) {
                    offscreenGraphics.drawImage(overlayImage, 0, yOffset, Graphics.LEFT | Graphics.TOP);
                } else {
                    offscreenGraphics.drawImage(overlayImage, screenWidth - 36, yOffset, Graphics.LEFT | Graphics.TOP);
                }
            } else if (slot == 2) {
                overlayImage = null;
                offscreenGraphics.drawImage(backgroundImage, 0, 16, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * 添加选择项
     */
    public void addChoice(int choiceIndex, String label, String text) {
        // Only menu slots 0..3 are accepted; anything else prints a message and adds nothing.
        if (choiceIndex < 0 || choiceIndex >= 4) {
            System.out.println("error");
            return;
        }
        choiceMenus[choiceIndex].labels.addElement(label);
        choiceMenus[choiceIndex].texts.addElement(text);
    }

    /**
     * 清空选择项
     */
    public void clearChoices(int choiceIndex) {
        if (choiceIndex < 0 || choiceIndex >= 4) {
            System.out.println("error");
            return;
        }
        choiceMenus[choiceIndex].reset();
    }

    /**
     * 运行选择菜单
     */
    public int runChoice(int param, String text) {
        // An out-of-range slot returns 0, the same value choose gives for back, without touching
        // gameVars.
        if (param < 0 || param >= 4) {
            System.out.println("error");
            return 0;
        }
        return choiceMenus[param].choose(param, text);
    }

    /**
     * 调整物品数量
     * mode==0 表示减少，否则增加
     */
    public void adjustItemCount(int itemIndex, int mode) {
        // Searches inventory for itemIndex. Mode 0 lowers the count and removes the id once the
        // count reaches 0; any other mode raises it and may show a message. Removing an item that
        // is not held does nothing.
        int i = 0;
        while (i < inventory.size()) {
            int inventoryItemId = ((Integer) inventory.elementAt(i)).intValue();
            if (inventoryItemId == itemIndex) {
                if (mode == 0) {
                    gameVars[20 + itemIndex]--;
                    if (gameVars[20 + itemIndex] <= 0) {
                        gameVars[20 + itemIndex] = 0;
                        inventory.removeElementAt(i);
                    }
                } else {
                    gameVars[20 + itemIndex]++;
                    if (showPickupMessages == 1) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("得到物品:");
                        buffer.append(itemTable[itemIndex][0]);
                        showPagedText(0, buffer.toString());
                        buffer = null;
                    }
                }
                return;
            }
            i++;
        }

        // 如果没找到，且不是移除操作，则添加
        if (mode == 0) {
            return;
        } else {
            Integer newItem = new Integer(itemIndex);
            inventory.addElement(newItem);
            // A new item's count is set to 1, overwriting any count left in gameVars[20 + id].
            gameVars[20 + itemIndex] = 1;
            if (showPickupMessages == 1) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("得到物品:");
                buffer.append(itemTable[itemIndex][0]);
                showPagedText(0, buffer.toString());
                buffer = null;
            }
            // Only this path resets the flag, so after it is set to 0, raising the count of an
            // item already held also stays silent until a new item arrives.
            showPickupMessages = 1;
        }
    }

    /**
     * 设置物品名称和描述
     */
    public void setItemName(int itemIndex, String name, String description) {
        // Column 0 is the name shown in menus and messages; column 1 is the description that
        // drawItemDescription wraps.
        itemTable[itemIndex][0] = name;
        itemTable[itemIndex][1] = description;
    }

    /**
     * Clears input only before any game has started, while screenMode is still -1.
     */
    public void resetIfFresh() {
        if (screenMode != -1) {
            return;
        }
        this.clearInput();
    }

    /**
     * Draws the battle frame: background at y 16, black top and bottom bars, enemy life at x 20
     * and strength at x 104, both beside hudIcons cell 1. Three buttons sit at x 24, 56 and 88,
     * drawn from iconSheet columns 3, 2 and 1. A selected of -1 highlights none; button indices
     * match the choice runBattleMenu returns.
     */
    public void drawBattleHud(int selected) {
        offscreenGraphics.drawImage(backgroundImage, 0, 16, Graphics.LEFT | Graphics.TOP);
        offscreenGraphics.setColor(0, 0, 0);
        offscreenGraphics.fillRect(0, 0, screenWidth, 16);
        offscreenGraphics.setColor(0, 0, 0);
        offscreenGraphics.fillRect(0, screenHeight - 36, screenWidth, 36);
        offscreenGraphics.setColor(0, 0, 0);
        drawClippedImage(hudIcons, 2, 2, 12, 12, 1, 0);
        offscreenGraphics.setColor(0xFF, 0xFF, 0xFF);
        offscreenGraphics.drawString(Integer.toString(enemyLife), 2 + 18, 3, Graphics.LEFT | Graphics.TOP);
        drawClippedImage(hudIcons, 90, 2, 12, 12, 1, 0);
        offscreenGraphics.setColor(0xFF, 0xFF, 0xFF);
        offscreenGraphics.drawString(Integer.toString(gameVars[VAR_STRENGTH]), 90 + 14, 3, Graphics.LEFT | Graphics.TOP);

        // 绘制三个工具按钮
        int[] buttonFrames = {3, 2, 1};
        for (int i = 0; i < 3; i++) {
            int buttonX = 24 + i * 32;
            drawClippedImage(iconSheet, buttonX, screenHeight - 24, 20, 20, buttonFrames[i], 0);
            if (i == selected) {
                drawClippedImage(iconSheet, buttonX, screenHeight - 24, 20, 20, buttonFrames[i], 1);
            }
        }
    }

    /**
     * Button 0 attacks, 1 opens the healing list and 2 tries to escape, as runActionByType reads
     * them. Choosing 1 ends the menu only when an item was used; backing out of the list returns
     * to the buttons.
     */
    public int runBattleMenu() {
        this.clearInput();
        int selected = 0;
        boolean done = false;

        while (!done) {
            drawBattleHud(selected);

            // Enemy at x 0 and player at x 96, both at y 40, each from the first 32 × 40 cell of
            // its sheet.
            drawClippedImage(enemySprite, 0, screenHeight - 76, 32, 40, 0, 0);
            drawClippedImage(playerSprite, screenWidth - 32, screenHeight - 76, 32, 40, 0, 0);
            this.frameWait(frameDelay);

            if (leftPressed) {
                leftPressed = false;
                --selected;
                if (selected < 0) selected = 2;
            } else if (rightPressed) {
                rightPressed = false;
                ++selected;
                if (selected >= 3) selected = 0;
            } else if (firePressed || softKeyRightPressed) {
                softKeyRightPressed = false;
                firePressed = false;
                if (selected == 1) {
                    done = applyItemEffect() == 1;
                } else {
                    done = true;
                }
            }
        }

        return selected;
    }

    public int runActionByType(int type) {
        int result = 0;
        switch (type) {
            case 0:
                result = runAttackAnimation();  // 攻击
                break;
            case 2:
                result = attemptEscape(); //逃跑
                break;
        }

        // 8 (enemyLife reached 0) and 6 (escaped) end the round before the enemy acts. Every other
        // result, including 0 from an item turn, is followed by runEnemyAttack.
        if (result == 8 || result == 6) {
            return result;
        }

        return runEnemyAttack();
    }

    /**
     * The player's attack runs in four stages. The player slides 16 px left per frame for 5
     * frames, then 4 shake frames alternate sprite columns. The damage number rises 2 px per frame
     * while the enemy is pushed 8 px left per frame for 4 frames, and finally the enemy slides
     * back. Returns 8 if enemyLife reaches 0, otherwise 0.
     */
    public int runAttackAnimation() {

        int result = 0;
        int stepX = 16;
        int stepY = 10;

        int slideX = 0;
        int slideY = 0;
        boolean slideDone = false;
        while (!slideDone) {
            drawBattleHud(-1);

            drawClippedImage(enemySprite, 0, screenHeight - 76, 32, 40, 0, 0);
            drawClippedImage(playerSprite, screenWidth - 32 - slideY, screenHeight - 76, 32, 40, 0, 0);

            this.frameWait(frameDelay);

            slideX += stepY;
            slideY += stepX;
            // slideY is 0, 16, 32, 48 and 64 on the drawn frames. 80 exceeds screenWidth - 60 = 68
            // and stops the loop, leaving the player at x 16 for the shake.
            if (slideY > screenWidth - 60) {
                slideDone = true;
            }
        }

        // 2. 受击晃动动画
        int shakeFrame = 0;
        boolean hitAnimDone = false;
        while (!hitAnimDone) {
            drawBattleHud(-1);

            // The enemy jitters between x 0 and -1 while the player sprite alternates between
            // columns 0 and 1.
            drawClippedImage(enemySprite, 0 - shakeFrame % 2, screenHeight - 76, 32, 40, 0, 0);

            drawClippedImage(playerSprite, screenWidth - 32 - slideY,
                    screenHeight - 76, 32, 40, shakeFrame % 2, 0);

            this.frameWait(frameDelay);
            shakeFrame++;
            if (shakeFrame >= 4) {
                hitAnimDone = true;
            }
        }

        int playerBaseDamage = 30;
        int playerBaseDefense = 20;

        int slot1 = gameVars[SLOT_WEAPON];
        int slot2 = gameVars[SLOT_ARMOR];
        int itemStrengthBonus = 0;
        int itemSpiritBonus = 0;
        // 处理物品
        if (slot1 > 0) {
            itemStrengthBonus = itemEffects[slot1][1];
        }
        if (slot2 > 0) {
            itemSpiritBonus = itemEffects[slot2][2];
        }
        // Damage is 30 plus the weapon's itemEffects column 1, minus the enemy's column 1, and at
        // least 1. A +10 weapon against 25 gives 15; against 50 it gives 1.
        int playerTotalDamage = playerBaseDamage + itemStrengthBonus;
        int playerTotalDefense = playerBaseDefense + itemSpiritBonus;

        int damage = playerTotalDamage - enemyStats[currentEnemy][1];
        if (damage <= 0) {
            damage = 1;
        }
        StringBuffer actionText = new StringBuffer("-");
        actionText.append(damage);

        stepX = 2;  // 上下游离距离
        stepY = 8;  // 左右游离距离
        // The number starts at y 36 and rises 2 px per frame. The enemy's x goes 0, -8, -16, -24
        // and the loop stops at -32, so it lasts 4 frames.
        int actionY = screenHeight - 32 - 36 - 12;
        int actionX = 0;
        boolean didAction = false;

        while (!didAction) {
            drawBattleHud(-1);

            drawClippedImage(enemySprite, actionX, screenHeight - 76, 32, 40, 0, 0);
            drawClippedImage(playerSprite, screenWidth - 32, screenHeight - 76, 32, 40, 0, 0);

            if (actionY >= 16) {
                drawOutlinedText(actionText.toString(), 6 + 6, actionY, 0xFF0000, 0xFFFFFF);
            }

            this.frameWait(frameDelay);

            actionX -= stepY;
            if (actionX < -24) {
                didAction = true;
            }
            actionY -= stepX;
        }

        // Damage comes off enemyLife, which startBattle loads from enemy column 4. Reaching 0 makes
        // this method return 8.
        enemyLife -= damage;
        if (enemyLife <= 0) {
            enemyLife = 0;
        }
        slideX = 8;
        // The return slide draws the enemy at x -24, -16, -8 and 0.
        slideY = -24;
        slideDone = false;
        while (!slideDone) {
            drawBattleHud(-1);
            if (enemyLife > 0) {
                drawClippedImage(enemySprite, slideY, screenHeight - 76, 32, 40, 0, 0);
            }
            drawClippedImage(playerSprite, screenWidth - 32, screenHeight - 76, 32, 40, 0, 0);
            this.frameWait(frameDelay);
            slideY += slideX;
            if (slideY > 0) {
                slideDone = true;
            }
            // Once enemyLife is 0 the return slide stops after one frame, with the enemy sprite
            // already hidden.
            if (enemyLife == 0) {
                slideDone = true;
            }
        }

        actionText = null;

        if (enemyLife <= 0) {
            enemyLife = 0;
            result = 8;
        }

        return result;
    }

    /**
     * Returns 1 only when an item is used, which ends runBattleMenu and lets the enemy act.
     */
    public int applyItemEffect() {
        int result = 0;

        // The top bar is drawn once here. The item menu repaints only from y 16 down, so this
        // strip stays on screen.
        offscreenGraphics.setColor(0, 0, 0);
        offscreenGraphics.fillRect(0, 0, screenWidth, 16);
        drawOutlinedText(actionNames[0], 10, 2, 0xFF0000, 0xFFFFFF);
        drawClippedImage(hudIcons, 90, 2, 12, 12, 1, 0);
        offscreenGraphics.setColor(0, 0, 0);
        offscreenGraphics.drawString(Integer.toString(gameVars[VAR_STRENGTH]), 90 + 14, 1, Graphics.LEFT | Graphics.TOP);

        rebuildItemLists();
        int menuResult = itemMenus[0].run(0, "", 0, healItems);
        if (menuResult == 99) {
            int itemId = gameVars[0];
            adjustItemCount(itemId, 0);

            int itemStrengthBonus = itemEffects[itemId][1];
            int itemSpiritBonus = itemEffects[itemId][2];

            // Column 1 adds to strength and column 2 to spirit, each capped at 100. The message
            // reports the raw bonus: +30 at strength 85 leaves 100 but still says 30. A strength
            // bonus is reported instead of any spirit bonus.
            gameVars[VAR_STRENGTH] += itemStrengthBonus;
            gameVars[VAR_SPIRIT] += itemSpiritBonus;

            if (gameVars[VAR_STRENGTH] >= 100) gameVars[VAR_STRENGTH] = 100;
            if (gameVars[VAR_SPIRIT] >= 100) gameVars[VAR_SPIRIT] = 100;

            if (itemStrengthBonus > 0) {
                showPagedText(0, "体力增加了：" + itemStrengthBonus);
            } else if (itemSpiritBonus > 0) {
                showPagedText(0, "精力增加了：" + itemSpiritBonus);
            }
            result = 1;
        }
        return result;
    }

    // 尝试逃跑，成功返回6
    public int attemptEscape() {
        int result = 0;
        // Escape succeeds when a roll of 0..9 reaches enemyStats column 4 divided by 10. With
        // column 4 = 40 the limit is 4, so rolls 4..9 escape, 6 chances in 10. A limit of 10 or
        // more never escapes, and 0 or less always does. Column 4 also seeds enemyLife in startBattle.
        int escapeLimit = enemyStats[currentEnemy][4] / 10;
        if (randomByte(10) >= escapeLimit) {
            return 6;
        }
        showPagedText(0, "逃跑没有成功！");
        // After a failed escape the bottom bar is redrawn with all three buttons unhighlighted.
        offscreenGraphics.setColor(0);
        offscreenGraphics.fillRect(0, screenHeight - 36, screenWidth, 36);
        int[] buttonFrames = {3, 2, 1};
        for (int i = 0; i < 3; i++) {
            drawClippedImage(iconSheet, 24 + i * 32, screenHeight - 24, 20, 20, buttonFrames[i], 0);
        }
        return result;
    }

    /**
     * The enemy's turn, laid out like runAttackAnimation. Returns 7 when strength drops to 0,
     * otherwise 0.
     */
    public int runEnemyAttack() {
        int result = 0;
        int stepX = 16;   // 左右移动距离
        int stepY = 10;   // 上下移动距离

        int stepX2 = 16;
        int slideY = 0;
        boolean slideDone = false;

        // 敌人移动
        while (!slideDone) {
            drawBattleHud(-1);
            drawClippedImage(enemySprite, slideY, screenHeight - 76, 32, 40, 0, 0);
            drawClippedImage(playerSprite, screenWidth - 32, screenHeight - 76, 32, 40, 0, 0);

            this.frameWait(frameDelay);

            stepX2 += stepY;
            slideY += stepX;
            // The enemy slides right 16 px per frame for 5 frames (x 0 to 64) and ends at x 80 for
            // the shake.
            if (slideY > screenWidth - 60) {
                slideDone = true;
            }
        }

        // 2. 英雄受击动画
        int animStep = 0;
        boolean animDone = false;
        while (!animDone) {
            drawBattleHud(-1);

            drawClippedImage(enemySprite, slideY, screenHeight - 76, 32, 40, animStep % 2, 0);
            drawClippedImage(playerSprite, screenWidth - 32 + animStep % 2, screenHeight - 76, 32, 40, 0, 0);
            this.frameWait(frameDelay);
            animStep++;
            if (animStep >= 4) {
                animDone = true;
            }
        }

        int playerBaseDamage = 30;
        int playerBaseDefense = 20;

        int slot1 = gameVars[SLOT_WEAPON];
        int slot2 = gameVars[SLOT_ARMOR];
        int itemStrengthBonus = 0;
        int itemSpiritBonus = 0;

        if (slot1 > 0) {
            itemStrengthBonus = itemEffects[slot1][1];
        }
        if (slot2 > 0) {
            itemSpiritBonus = itemEffects[slot2][2];
        }

        int playerTotalDamage = playerBaseDamage + itemStrengthBonus;
        int playerTotalDefense = playerBaseDefense + itemSpiritBonus;
        // Damage is the enemy's column 0 minus (20 plus the armour's itemEffects column 2), and at
        // least 1. Attack 35 against +5 armour gives 10.
        int damage = enemyStats[currentEnemy][0] - playerTotalDefense;
        if (damage <= 0) {
            damage = 1;
        }
        StringBuffer actionText = new StringBuffer("-");
        actionText.append(damage);

        // 3. 绘制伤害数字飞动画 (向上飞)
        stepX = 2;  // 上下移动距离
        stepY = 8;  // 左右移动距离
        int actionY = screenHeight - 32 - 36 - 12;
        int actionX = 0;
        boolean actionDone = false;

        while (!actionDone) {
            drawBattleHud(-1);
            drawClippedImage(enemySprite, 0, screenHeight - 76, 32, 40, 0, 0);
            // actionX goes 0, -8, -16, -24, pushing the player to x 96, 104, 112 and 120, while
            // the number rises from y 36 at x 100.
            drawClippedImage(playerSprite, screenWidth - 32 - actionX, screenHeight - 76, 32, 40, 0, 0);

            if (actionY >= 16) {
                drawOutlinedText(actionText.toString(), screenWidth - 48 + 20, actionY, 0xFF0000, 0xFFFFFF);
            }

            this.frameWait(frameDelay);

            actionX -= stepY;
            if (actionX < -24) {
                actionDone = true;
            }
            actionY -= stepX;
        }

        // 4. 英雄退回原位
        stepX = 8;   // 移动速度
        stepY = -24;  // 起始位置
        slideDone = false;
        while (!slideDone) {
            drawBattleHud(-1);
            drawClippedImage(enemySprite, 0, screenHeight - 76, 32, 40, 0, 0);
            // stepY goes -24, -16, -8, 0, placing the player at x 120, 112, 104 and 96.
            drawClippedImage(playerSprite, screenWidth - 32 - stepY, screenHeight - 76, 32, 40, 0, 0);
            this.frameWait(frameDelay);
            stepY += stepX;
            if (stepY > 0) {
                slideDone = true;
            }
        }

        // 5. 清理
        actionText = null;

        // 6. 扣除体力，体力耗尽时返回7
        gameVars[VAR_STRENGTH] -= damage;
        if (gameVars[VAR_STRENGTH] <= 0) {
            gameVars[VAR_STRENGTH] = 0;
            result = 7;
        }
        return result;
    }

    /**
     * Runs one battle against enemyStats row index and writes the outcome to gameVars[param]: 6
     * for escaped, 7 for strength exhausted, 8 for enemy beaten. Without iconSheet, which
     * runMainLoop loads, it writes 6 at once.
     */
    public void startBattle(int param, int index) {
        if (iconSheet == null) {
            gameVars[param] = 6;
        } else {
            currentEnemy = index;

            backgroundImage = null;
            backgroundImage = loadIcon(0);

            // Columns 2 and 3 choose the bank-2 sheets for enemy and player, and column 4 gives
            // the starting life.
            int enemySpriteIndex = enemyStats[currentEnemy][2];
            int playerSpriteIndex = enemyStats[currentEnemy][3];

            enemySprite = loadIcon(enemySpriteIndex);
            playerSprite = loadIcon(playerSpriteIndex);
            enemyLife = enemyStats[currentEnemy][4];

            int slideOffsetX = 0;
            boolean slideDone = false;

            while (!slideDone) {
                offscreenGraphics.drawImage(backgroundImage, 0, 16, Graphics.LEFT | Graphics.TOP);
                offscreenGraphics.setColor(0, 0, 0);
                offscreenGraphics.fillRect(0, screenHeight - 32, screenWidth, 32);

                drawClippedImage(enemySprite, slideOffsetX - 32, screenHeight - 36 - 40, 32, 40, 0, 0);
                drawClippedImage(playerSprite, screenWidth - slideOffsetX, screenHeight - 36 - 40, 32, 40, 0, 0);

                this.frameWait(frameDelay);

                // 双方滑入
                slideOffsetX += 16;
                // slideOffsetX is drawn at 0, 16, 32 and 48, moving the enemy from x -32 to 16 and
                // the player from 128 to 80 over 4 frames.
                if (slideOffsetX > 48) {
                    slideDone = true;
                }
            }

            int battleResult = 0;
            int battleComplete = 0;

            // Each round runs the menu and then the action, until a round returns 6, 7 or 8; a
            // round that returns 0 starts another.
            while (battleComplete == 0) {
                int action = this.runBattleMenu();
                battleResult = this.runActionByType(action);

                if (battleResult == 6) {
                    gameVars[param] = 6;
                    battleComplete = 1;
                } else if (battleResult == 7) {
                    gameVars[param] = 7;
                    battleComplete = 1;
                } else if (battleResult == 8) {
                    gameVars[param] = 8;
                    battleComplete = 1;
                }
            }

            enemySprite = null;
            playerSprite = null;

            backgroundImage = null;
            // The scene background comes back as bank-2 image saveFlag, and drawHud then repaints
            // the main screen.
            backgroundImage = loadIcon(saveFlag);

            drawHud();
        }
    }

    // 按类别重建物品列表
    public void rebuildItemLists() {
        // Every item menu's position is reset too, so no menu keeps a row position from the old
        // lists.
        healItems.removeAllElements();
        equipItems.removeAllElements();
        clueItems.removeAllElements();
        otherItems.removeAllElements();

        for (int i = 0; i < 4; i++) {
            itemMenus[i].reset();
        }

        // Category from itemEffects column 0: 1 goes to healItems (the healing tab), 2 to
        // equipItems, 3 to clueItems, 4 to both equipItems and clueItems, and 0 to otherItems. Any
        // other value is listed nowhere.
        for (int i = 0; i < inventory.size(); i++) {
            int itemId = ((Integer) inventory.elementAt(i)).intValue();
            int category = itemEffects[itemId][0];

            if (category == 1) {
                healItems.addElement(new Integer(itemId));
            } else if (category == 2) {
                equipItems.addElement(new Integer(itemId));
            } else if (category == 3) {
                clueItems.addElement(new Integer(itemId));
            } else if (category == 0) {
                otherItems.addElement(new Integer(itemId));
            } else if (category == 4) {
                equipItems.addElement(new Integer(itemId));
                clueItems.addElement(new Integer(itemId));
            }
        }
    }

    // 执行通用物品菜单
    public int runItemMenu(int param, String text, int selected) {
        // Shows otherItems in itemMenus[selected]. Using an item runs itemData event 2 and returns
        // its result; any other exit returns 0. The picked id is left in gameVars[param].
        rebuildItemLists();
        int result = 0;
        int ret = itemMenus[selected].run(param, text, 0, otherItems);
        if (ret == 99) {
            result = itemData.runEvent(2);
        }
        return result;
    }

    // 运行装备菜单
    public int runEquipMenu() {
        // Four tabs: 0 healing, 1 equipment, 2 clues, 3 other items, cycled by left and right
        // (left on tab 0 goes to 3, right on tab 3 goes to 0). Back closes with result 0. A
        // nonzero item-script result from tab 2 or 3 also closes the menu and is returned to
        // runMainLoop.
        int result = 0;
        rebuildItemLists();
        int currentTab = 0;
        boolean finished = false;

        while (!finished) {
            offscreenGraphics.setColor(0, 0, 0);
            offscreenGraphics.fillRect(0, 0, screenWidth, 16);

            // 绘制工具栏
            for (int i = 0; i < 4; i++) {
                // The tabs are drawn before each run call, and run repaints only from y 16 down,
                // so this row stays. The active tab comes from row 0 of toolbarIcons and the
                // others from row 1.
                if (i == currentTab) {
                    drawClippedImage(toolbarIcons, 8 + 28 * i, 2, 28, 14, i, 0);
                } else {
                    drawClippedImage(toolbarIcons, 8 + 28 * i, 2, 28, 14, i, 1);
                }
            }
            int ret;
            // 在不同工具间切换
            if (currentTab == 0) {
                ret = itemMenus[currentTab].run(0, "", 0, healItems);
                if (ret == 0) {
                    finished = true;
                } else if (ret == 1) {
                    currentTab = 3;
                } else if (ret == 2) {
                    currentTab = 1;
                } else if (ret == 99) {
                    // 使用治疗物品
                    int itemId = gameVars[0];
                    // Follows the same healing rules as applyItemEffect: the count drops by one
                    // and the stats rise, capped at 100. The lists are rebuilt because the item
                    // may have run out.
                    adjustItemCount(itemId, 0);

                    int itemStrengthBonus = itemEffects[itemId][1];
                    int itemSpiritBonus = itemEffects[itemId][2];

                    gameVars[VAR_STRENGTH] += itemStrengthBonus;
                    gameVars[VAR_SPIRIT] += itemSpiritBonus;

                    if (gameVars[VAR_STRENGTH] >= 100) gameVars[VAR_STRENGTH] = 100;
                    if (gameVars[VAR_SPIRIT] >= 100) gameVars[VAR_SPIRIT] = 100;

                    if (itemStrengthBonus > 0) {
                        showPagedText(0, "体力增加了：" + itemStrengthBonus);
                    } else if (itemSpiritBonus > 0) {
                        showPagedText(0, "精力增加了：" + itemSpiritBonus);
                    }

                    rebuildItemLists();
                }
            } else if (currentTab == 1) {
                ret = itemMenus[currentTab].run(0, "", 0, equipItems);
                if (ret == 0) {
                    finished = true;
                } else if (ret == 1) {
                    currentTab = 0;
                } else if (ret == 2) {
                    currentTab = 2;
                } else if (ret == 99) {
                    // 装备物品
                    showPickupMessages = 0;
                    // With messages off, the equipped item leaves the inventory and any item
                    // already in that slot returns to it without a message. A strength bonus makes
                    // the item a weapon; otherwise a spirit bonus makes it armour.
                    int itemId = gameVars[0];
                    adjustItemCount(itemId, 0);

                    int itemStrengthBonus = itemEffects[itemId][1];
                    int itemSpiritBonus = itemEffects[itemId][2];

                    if (itemStrengthBonus > 0) {
                        int oldItemId = gameVars[SLOT_WEAPON];
                        if (oldItemId > 0) {
                            adjustItemCount(oldItemId, 1);
                        }
                        gameVars[SLOT_WEAPON] = itemId;
                    } else if (itemSpiritBonus > 0) {
                        int oldItemId = gameVars[SLOT_ARMOR];
                        if (oldItemId > 0) {
                            adjustItemCount(oldItemId, 1);
                        }
                        gameVars[SLOT_ARMOR] = itemId;
                    }
                    // 换下的物品已还回，恢复得到物品的提示
                    showPickupMessages = 1;
                    showPagedText(0, "你装备了：" + itemTable[itemId][0]);
                    rebuildItemLists();
                }
            } else if (currentTab == 2) {
                ret = itemMenus[currentTab].run(0, "", 0, clueItems);
                if (ret == 0) {
                    finished = true;
                } else if (ret == 1) {
                    currentTab = 1;
                } else if (ret == 2) {
                    currentTab = 3;
                } else if (ret == 99) {
                    // 线索组合
                    showPagedText(0, "你选择了" + itemTable[gameVars[0]][0]);
                    showPagedText(0, "请再选择另一个物品用于推断");
                    // The second pick goes into gameVars[1] through the same tab menu, and event 3
                    // then runs with both ids in gameVars[0] and gameVars[1].
                    ret = itemMenus[currentTab].run(1, "", 0, clueItems);

                    if (ret == 0) {
                        finished = true;
                    } else if (ret == 1) {
                        currentTab = 1;
                    } else if (ret == 2) {
                        currentTab = 3;
                    } else if (ret == 99) {
                        // 进行线索推理
                        showPagedText(0, "你选择了" + itemTable[gameVars[1]][0]);
                        result = itemData.runEvent(3);  // 尝试匹配

                        // The lists are rebuilt unless either pick is 255, the value a back press
                        // writes.
                        if (gameVars[1] != 255 && gameVars[0] != 255) {
                            rebuildItemLists();
                        }
                    }
                }
            } else if (currentTab == 3) {
                ret = itemMenus[currentTab].run(0, "", 0, otherItems);
                if (ret == 0) {
                    finished = true;
                } else if (ret == 1) {
                    currentTab = 2;
                } else if (ret == 2) {
                    currentTab = 0;
                } else if (ret == 99) {
                    // 使用特殊物品
                    result = itemData.runEvent(2);
                    rebuildItemLists();
                }
            }

            if (result != 0) {
                finished = true;
            }
        }

        return result;
    }

    // 显示状态屏幕
    public int showStatusScreen() {
        // Draws a static page once: strength and spirit, attack (30 plus weapon column 1), defence
        // (20 plus armour column 2), and the names of the equipped items or the empty marker. A
        // +12 weapon shows attack 42. It then waits for the back key and returns 0.
        int result = 0;
        drawBackdrop(0x3f);
        clearBottomBar(0x40);

        int yPos = 18;
        offscreenGraphics.setColor(255, 255, 255);
        offscreenGraphics.drawString(TextTable.statusLabels[1], 8, yPos, Graphics.LEFT | Graphics.TOP);
        offscreenGraphics.drawString(TextTable.statusLabels[2], 64, yPos, Graphics.LEFT | Graphics.TOP);
        yPos += 15;
        offscreenGraphics.drawString(TextTable.statusLabels[3], 8, yPos, Graphics.LEFT | Graphics.TOP);
        offscreenGraphics.drawString(TextTable.statusLabels[4], 64, yPos, Graphics.LEFT | Graphics.TOP);
        yPos += 15;
        offscreenGraphics.drawString(TextTable.statusLabels[5], 8, yPos, Graphics.LEFT | Graphics.TOP);
        yPos += 15;
        offscreenGraphics.drawString(TextTable.statusLabels[6], 8, yPos, Graphics.LEFT | Graphics.TOP);
        yPos += 15;

        int valueYPos = 18;
        offscreenGraphics.setColor(255, 0, 0);

        offscreenGraphics.drawString(Integer.toString(gameVars[VAR_STRENGTH]), 32 + 8, valueYPos, Graphics.LEFT | Graphics.TOP);
        offscreenGraphics.drawString(Integer.toString(gameVars[VAR_SPIRIT]), 64 + 32, valueYPos, Graphics.LEFT | Graphics.TOP);
        valueYPos += 15;

        int playerBaseDamage = 30;
        int playerBaseDefense = 20;

        int slot1 = gameVars[SLOT_WEAPON];
        int slot2 = gameVars[SLOT_ARMOR];
        int itemStrengthBonus = 0;
        int itemSpiritBonus = 0;
        // 处理物品
        if (slot1 > 0) {
            itemStrengthBonus = itemEffects[slot1][1];
        }

        if (slot2 > 0) {
            itemSpiritBonus = itemEffects[slot2][2];
        }
        int playerTotalDamage = playerBaseDamage + itemStrengthBonus;
        int playerTotalDefense = playerBaseDefense + itemSpiritBonus;

        offscreenGraphics.drawString(Integer.toString(playerTotalDamage), 32 + 8, valueYPos, Graphics.LEFT | Graphics.TOP);
        offscreenGraphics.drawString(Integer.toString(playerTotalDefense), 64 + 32, valueYPos, Graphics.LEFT | Graphics.TOP);

        valueYPos += 15;
        if (slot1 > 0) {
            offscreenGraphics.drawString(itemTable[slot1][0], 32 + 8, valueYPos, Graphics.LEFT | Graphics.TOP);
        } else {
            offscreenGraphics.drawString("无", 32 + 8, valueYPos, Graphics.LEFT | Graphics.TOP);
        }
        valueYPos += 15;
        if (slot2 > 0) {
            offscreenGraphics.drawString(itemTable[slot2][0], 32 + 8, valueYPos, Graphics.LEFT | Graphics.TOP);
        } else {
            offscreenGraphics.drawString("无", 32 + 8, valueYPos, Graphics.LEFT | Graphics.TOP);
        }

        // Only the back label is drawn, and only consumeBackPress is polled, so no other key
        // leaves this screen.
        this.drawRightSoftKey("返回", 0x0FFFF00);

        // 底部说明文字
        offscreenGraphics.setColor(0x0FFFF00);
        offscreenGraphics.drawString(TextTable.statusLabels[0], 8, screenHeight - 34, Graphics.LEFT | Graphics.TOP);
        boolean done = false;
        while (!done) {
            this.frameWait(frameDelay);
            // 等待返回键
            if (this.consumeBackPress()) {
                done = true;
            }
        }
        return result;
    }

    // 重绘HUD
    public void redrawHud() {
        drawHud();
    }
}
