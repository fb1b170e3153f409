// ========== 最后一关 ==========
public class StageHandler {
    /**
     * gameVars[10] 为 5 时调用：显示结局，返回 0 结束主循环
     */
    public static int check(GameScreen screen) {
        screen.showPagedText(0, "你找到了宝藏，故事结束了。");
        return 0;
    }
}
