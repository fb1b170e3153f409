/*
 * Holds one UTF-8 script and runs its events line by line. load copies bytes into a buffer of
 * fixed capacity and decodes them into text. runEvent scans for the event's "@N" line and then
 * runs commands until "return", the next "@" or the end of the text, skipping blocks whose "if"
 * fails. execute either writes the static game tables on GameScreen or calls a GameScreen method
 * by name, and the small parsers start, rest, word and number read space-separated arguments.
 */
import java.io.UnsupportedEncodingException;

// ========== 脚本缓冲 ==========
// 脚本是 UTF-8 文本，一行一条命令，参数以单个空格分开，最后一个字符串参数取到行尾。
// "@N" 开始事件 N；事件在 "return V"、下一个 "@" 或文本末尾结束，返回 V（没有则 0）。
// "if 变量 运算符 值" ... "end" 只在 compareVar 返回 0 时执行（可嵌套）。
// set、scene、label、enemy、effect 写游戏数据；其余命令是 GameScreen 的方法名。
// 运行时只用局部变量：keyEvents 在界面线程运行，其他缓冲在游戏线程运行。
public class ScriptBuffer {
    private byte[] buffer;                         // 容量即字节数
    private String text = null;                    // 已载入的脚本

    public ScriptBuffer(int type, int capacity) {
        buffer = new byte[capacity];
    }

    public void reset() {
        text = null;
    }

    public void load(byte[] data, int off, int len) {
        // The buffer never grows, so a len larger than the capacity passed to the constructor
        // makes arraycopy throw.
        System.arraycopy(data, off, buffer, 0, len);
        try {
            text = new String(buffer, 0, len, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // A null text makes every later runEvent return 0.
            text = null;
        }
    }

    public void release() {
        reset();
    }

    /**
     * 重置，载入 data 的 from..to 字节，运行事件 event
     */
    public int runScript(byte[] data, int from, int to, int event) {
        // Resetting first means a failed decode leaves no earlier script in place.
        reset();
        load(data, from, to - from);
        return runEvent(event);
    }

    /**
     * 场景改变（任何脚本返回 5）：载入场景 saveFlag 的脚本，运行其事件 0 并返回其值
     */
    public int resume() {
        // Event 0 runs on whatever text this buffer holds after loadSceneScript returns.
        GameScreen.instance.loadSceneScript();
        return runEvent(0);
    }

    /**
     * 运行事件；没有该事件或缓冲为空时返回 0
     */
    public int runEvent(int event) {
        // The text is read once into a local, so the scan works on one string even if another
        // thread resets or reloads this buffer meanwhile.
        String script = text;
        if (script == null) {
            return 0;
        }
        String mark = "@" + event;
        int pos = 0;
        boolean found = false;
        int skip = 0;                              // 跳过的 if 层数
        // Lines are split on '\n' only. A carriage return or trailing space stays in the line and
        // stops an exact match.
        while (pos < script.length()) {
            int end = script.indexOf('\n', pos);
            if (end < 0) {
                end = script.length();
            }
            String line = script.substring(pos, end);
            pos = end + 1;
            if (!found) {
                // The match is exact, so looking for "@1" skips a line "@10".
                found = line.equals(mark);
                continue;
            }
            if (line.length() == 0) {
                continue;
            }
            // Any '@' line ends the event, even inside a skipped if block.
            if (line.charAt(0) == '@') {
                break;
            }
            String command = word(line, 0);
            // The counter keeps nested blocks balanced. Example: a false outer if sets 1, an inner
            // if makes it 2, the inner end makes it 1, and the outer end makes it 0. A "return"
            // inside a skipped block is ignored.
            if (skip > 0) {
                if (command.equals("if")) {
                    skip++;
                } else if (command.equals("end")) {
                    skip--;
                }
            } else if (command.equals("return")) {
                return number(line, 1);
            } else if (command.equals("if")) {
                // "if 5 = 3" calls compareVar(5, '=', 3). A non-zero result skips the block.
                if (GameScreen.instance.compareVar(number(line, 1), (byte) word(line, 2).charAt(0),
                        (short) number(line, 3)) != 0) {
                    skip = 1;
                }
            } else if (!command.equals("end")) {
                execute(command, line);
            }
        }
        // This is reached when the marker is missing or the event runs out without a return.
        return 0;
    }

    /**
     * 执行一条数据命令或 GameScreen 方法，方法的返回值不保留
     */
    private static void execute(String command, String line) {
        GameScreen screen = GameScreen.instance;
        if (command.equals("set")) {
            // Indices come straight from the script, so an out-of-range index throws
            // ArrayIndexOutOfBoundsException.
            GameScreen.gameVars[number(line, 1)] = number(line, 2);
        } else if (command.equals("scene")) {
            GameScreen.saveFlag = (byte) number(line, 1);
        } else if (command.equals("label")) {
            GameScreen.labels[number(line, 1)] = rest(line, 2);
        } else if (command.equals("enemy")) {
            // Takes exactly five numbers at arguments 2 to 6. For example, "enemy 0 35 10 10 11
            // 40" stores {35, 10, 10, 11, 40}, the layout BattleTest writes directly.
            for (int i = 0; i < 5; i++) {
                GameScreen.enemyStats[number(line, 1)][i] = number(line, 2 + i);
            }
        } else if (command.equals("effect")) {
            // Takes three numbers at arguments 2 to 4.
            for (int i = 0; i < 3; i++) {
                screen.itemEffects[number(line, 1)][i] = number(line, 2 + i);
            }
        } else if (command.equals("redrawFrame")) {
            screen.redrawFrame();
        } else if (command.equals("handleKeyCode")) {
            screen.handleKeyCode();
        } else if (command.equals("resetWaitState")) {
            screen.resetWaitState();
        } else if (command.equals("runChoiceMenu")) {
            screen.runChoiceMenu(number(line, 1));
        } else if (command.equals("initGame")) {
            screen.initGame(number(line, 1));
        } else if (command.equals("tryLoadGame")) {
            screen.tryLoadGame();
        } else if (command.equals("runMainLoop")) {
            screen.runMainLoop();
        } else if (command.equals("showPagedText")) {
            screen.showPagedText(number(line, 1), rest(line, 2));
        } else if (command.equals("startBattle")) {
            screen.startBattle(number(line, 1), number(line, 2));
        } else if (command.equals("addChoice")) {
            screen.addChoice(number(line, 1), word(line, 2), rest(line, 3));
        } else if (command.equals("clearChoices")) {
            screen.clearChoices(number(line, 1));
        } else if (command.equals("runChoice")) {
            screen.runChoice(number(line, 1), rest(line, 2));
        } else if (command.equals("drawTransition")) {
            screen.drawTransition(number(line, 1), number(line, 2), number(line, 3), number(line, 4));
        } else if (command.equals("showStatusBar")) {
            screen.showStatusBar(rest(line, 1));
        } else if (command.equals("fillScreen")) {
            screen.fillScreen(number(line, 1));
        } else if (command.equals("clearScreen")) {
            screen.clearScreen();
        } else if (command.equals("drawImageAt")) {
            screen.drawImageAt(number(line, 1), number(line, 2), number(line, 3));
        } else if (command.equals("delayFrame")) {
            screen.delayFrame(number(line, 1));
        } else if (command.equals("flushFrame")) {
            screen.flushFrame(number(line, 1));
        } else if (command.equals("redrawHud")) {
            screen.redrawHud();
        } else if (command.equals("clearInput")) {
            screen.clearInput();
        } else if (command.equals("runItemMenu")) {
            screen.runItemMenu(number(line, 1), word(line, 2), number(line, 3));
        } else if (command.equals("loadDecryptKey")) {
            screen.loadDecryptKey(number(line, 1));
        } else if (command.equals("setItemName")) {
            screen.setItemName(number(line, 1), word(line, 2), rest(line, 3));
        } else if (command.equals("adjustItemCount")) {
            screen.adjustItemCount(number(line, 1), number(line, 2));
        }
    }

    /**
     * 第 index 个参数的起点；没有该参数时为行尾（空字符串）
     */
    private static int start(String line, int index) {
        // Each step moves past one space, so repeated spaces make empty arguments. Example: for
        // "set 80 1", index 2 gives position 7 and the argument "1".
        int pos = 0;
        for (int i = 0; i < index; i++) {
            int space = line.indexOf(' ', pos);
            pos = space < 0 ? line.length() : space + 1;
        }
        return pos;
    }

    private static String rest(String line, int index) {
        return line.substring(start(line, index));
    }

    private static String word(String line, int index) {
        String text = rest(line, index);
        int end = text.indexOf(' ');
        return end < 0 ? text : text.substring(0, end);
    }

    private static int number(String line, int index) {
        // A missing or non-numeric argument throws NumberFormatException, because an absent
        // argument reads as "".
        return Integer.parseInt(word(line, index));
    }
}
