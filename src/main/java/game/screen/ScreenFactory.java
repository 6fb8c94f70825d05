/*
 * Maps a byte screen id to its Screen. Ids 0 and 16 get a new SplashScreen or StoryScreen on each
 * call. The other listed ids return their class's singleton, and every unlisted id falls back to
 * GameCanvas.instance.
 */
package game.screen;

import game.GameCanvas;
import game.GameService;

/**
 * 屏幕工厂实现，负责根据标识符创建对应的屏幕实例。
 *
 * <p>实现 {@link GameService} 接口。通过 {@code create} 方法
 * 根据状态常量返回对应的 {@link Screen} 实现。</p>
 */
public final class ScreenFactory implements GameService {

    /**
     * 根据屏幕标识符创建对应的屏幕实例。
     *
     * @param screenId 屏幕标识符
     * @return 对应的屏幕实例，如未知则返回游戏画布实例
     */
    public static final Screen create(byte screenId) {
        Screen screen = null;
        switch (screenId) {
            case 0:
                // A new object is made on every call, so this screen starts from its constructor
                // state each time it is switched to.
                screen = new SplashScreen();
                break;
            case 2:
                screen = MainMenuScreen.getInstance();
                break;
            case 3:
                screen = LoadingScreen.getInstance();
                break;
            case 5:
                screen = ResultScreen.getInstance();
                break;
            case 6:
                screen = WinScreen.getInstance();
                break;
            case 7:
                screen = MenuScreen.getInstance();
                break;
            case 9:
                screen = HelpScreen.getInstance();
                break;
            case 10:
                screen = AboutScreen.getInstance();
                break;
            case 12:
                screen = LevelSelectScreen.getInstance();
                break;
            case 13:
                screen = SlotSelectScreen.getInstance();
                break;
            case 14:
                screen = OptionScreen.getInstance();
                break;
            case 16:
                screen = new StoryScreen();
                break;
            case 17:
                screen = LanguageScreen.getInstance();
                break;
            default:
                // Unlisted ids such as 1, 4 or 8 end up here and make GameCanvas.instance the
                // current screen.
                screen = GameCanvas.instance;
                break;
        }
        return screen;
    }
}
