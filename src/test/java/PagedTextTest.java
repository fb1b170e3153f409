import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PagedTextTest {
    // 工作 6：开场文字三页，确认键、下键、右软键各翻一页；头像在旁边，读完就去掉
    @Test
    public void pagesTurnAndThePortraitGoes() {
        Phone.start();
        Phone.press(Phone.FIRE);
        Phone.waitFor("showPagedText");
        assertEquals(Phone.PORTRAIT, Phone.pixel(5, 60));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        assertEquals("showPagedText", Phone.screenNow());
        assertEquals(Phone.PORTRAIT, Phone.pixel(5, 60));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("runMainLoop");
        assertEquals(Phone.SCENE_1, Phone.pixel(5, 60));
    }
}
