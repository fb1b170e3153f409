/*
 * Plays battles that start from the main screen's second slot against enemy 0, whose stats each
 * test writes directly into GameScreen.enemyStats. gameVars[200] is the player's strength,
 * gameVars[81] receives the outcome, and GameScreen.enemyLife tracks the enemy's life. The
 * emulator is launched once for the class, and battle() starts a new game only when the game is
 * not already on the main screen, so the tests share state and each ends back on the main screen
 * or the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// 场景 1 的第二格开战（startBattle 81 0），结果 6、7、8 存进 gameVars[81]
public class BattleTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    // 敌人 0：攻击、防御、玩家图、敌人图、生命；从主画面开战，等到战斗菜单
    static void battle(int attack, int defence, int life) {
        // Reusing the main screen keeps the state a previous test left behind.
        if (!Phone.screenNow().equals("runMainLoop")) {
            Phone.newGame();
        }
        GameScreen.enemyStats[0] = new int[]{attack, defence, 10, 11, life};
        GameScreen.gameVars[80] = 1;
        GameScreen.gameVars[200] = 100;
        // The cursor moves right until the second slot's pixel shows the lit colour, trying at
        // most four times.
        for (int i = 0; i < 4 && Phone.pixel(41, 93) != Phone.LIT; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor("runBattleMenu");
    }

    static void escape() {
        // With the enemy's life field at 0, choosing escape always succeeds and leaves outcome 6.
        GameScreen.enemyStats[0][4] = 0;
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.readTextsUntil("runMainLoop");
        assertEquals(6, GameScreen.gameVars[81]);
    }

    @Test
    public void attacksWinAndTheSceneComesBack() {
        battle(35, 10, 40);
        assertEquals(0x461E1E, Phone.pixel(64, 30));
        Phone.press(Phone.FIRE);
        Phone.waitFor("runBattleMenu");
        // One exchange is pinned here: the enemy's life drops from 40 to 20 and strength drops
        // from 100 to 85. The next hit reaches 0 and gives outcome 8.
        assertEquals(20, GameScreen.enemyLife);
        assertEquals(85, GameScreen.gameVars[200]);
        Phone.press(Phone.FIRE);
        Phone.waitFor("showPagedText");
        assertEquals(0, GameScreen.enemyLife);
        assertEquals(8, GameScreen.gameVars[81]);
        assertEquals(Phone.SCENE_1, Phone.pixel(64, 30));
        Phone.toMainScreen();
        assertTrue(Phone.screen.inventory.contains(new Integer(7)));
    }

    @Test
    public void damageIsAtLeastOneAndEscapeNeedsTheRoll() {
        battle(5, 99, 40);
        Phone.press(Phone.FIRE);
        Phone.waitFor("runBattleMenu");
        // With defence 99, the hit still takes 1 life (40 to 39), and enemy attack 5 still takes 1
        // strength (100 to 99).
        assertEquals(39, GameScreen.enemyLife);
        assertEquals(99, GameScreen.gameVars[200]);
        // 生命 100：0..9 的掷点都不到 10，逃不掉，敌人接着出手
        GameScreen.enemyStats[0] = new int[]{35, 10, 10, 11, 100};
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.readTextsUntil("runBattleMenu");
        // The failed escape lets the enemy act with attack 35, taking strength from 99 to 84.
        assertEquals(84, GameScreen.gameVars[200]);
        escape();
    }

    @Test
    public void anItemHealsAndTheEnemyActs() {
        battle(35, 10, 40);
        GameScreen.showPickupMessages = 0;
        Phone.screen.adjustItemCount(1, 1);
        GameScreen.gameVars[200] = 50;
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.readTextsUntil("runBattleMenu");
        // Using item 1 and then the enemy's turn together move strength from 50 to 65.
        assertEquals(65, GameScreen.gameVars[200]);
        escape();
    }

    @Test
    public void strengthReachingZeroLosesTheGame() {
        battle(35, 10, 40);
        GameScreen.gameVars[200] = 10;
        Phone.press(Phone.FIRE);
        Phone.waitFor("showPagedText");
        assertEquals(0, GameScreen.gameVars[200]);
        // Strength 10 against attack 35 ends at 0 with outcome 7, and the game returns to the
        // title menu.
        assertEquals(7, GameScreen.gameVars[81]);
        Phone.readTextsUntil("runChoiceMenu");
    }
}
