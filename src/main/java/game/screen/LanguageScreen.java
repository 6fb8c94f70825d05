/*
 * Lets the player pick one of five language entries. Two keys step a wrapping index from 0 to 4,
 * and the list panel's cursor follows it. Confirming loads the localized text, the font images and
 * resource set 0. The first time icons are missing, it also picks score and wave icons for the
 * chosen index. It then switches to screen 2, which ScreenFactory maps to MainMenuScreen, and
 * enter sets the index back to 0 on each visit.
 */
package game.screen;

import com.valvotia.ui.Panel;
import game.GameCanvas;
import sms.TextDraw;
import game.key.KeyInput;
import game.util.LocalizedText;
import javax.microedition.lcdui.Graphics;

/**
 * 语言选择界面，允许玩家选择游戏语言。
 *
 * <p>显示可用的语言列表（英语、法语、西班牙语、意大利语、德语），
 * 支持键盘导航和确认。选择语言后加载对应的本地化文本和资源。</p>
 */
public final class LanguageScreen implements Screen {

    /** 语言列表 */
    private Panel languageList;

    /** 当前选中的语言索引 */
    public static int selectedLanguage;

    /** 单例实例 */
    private static LanguageScreen instance;

    /**
     * 获取单例实例
     */
    public static final LanguageScreen getInstance() {
        // Builds the one instance lazily on the first call and returns it afterwards, so the list
        // panel is created only once.
        if (LanguageScreen.instance == null) {
            LanguageScreen.instance = new LanguageScreen();
        }
        return LanguageScreen.instance;
    }

    /**
     * 构造函数，初始化语言列表。
     */
    private LanguageScreen() {
        this.languageList = new Panel(10, 1);
        this.languageList.setMode(1);
    }

    @Override
    public final void update() {
        // Key 2 moves forward and key 1 moves back. Both wrap, so 4 plus one gives 0 and 0 minus
        // one gives 4, and the panel cursor is set to match each time.
        if (KeyInput.isPressed(2)) {
            selectedLanguage++;
            if (selectedLanguage >= 5) {
                selectedLanguage = 0;
            }
            this.languageList.setSelected(selectedLanguage);
        } else if (KeyInput.isPressed(1)) {
            selectedLanguage--;
            if (selectedLanguage < 0) {
                selectedLanguage = 4;
            }
            this.languageList.setSelected(selectedLanguage);
        } else if (KeyInput.isPressed(20480)) {
            // Text has to be loaded before the switch, because MainMenuScreen reads its menu
            // labels from LocalizedText in a field initializer when its singleton is first built.
            LocalizedText.getInstance().loadLocalizedText();
            com.valvotia.font.FontAtlas.loadImages();
            com.valvotia.res.ResourceManager.load(0);
            // Icons are chosen only while scoreIcon is still null. Once they are set, a later
            // confirm with another index keeps the first icons.
            if (GameCanvas.scoreIcon == null) {
                switch (selectedLanguage) {
                    case 0: // English
                        GameCanvas.scoreIcon = TextDraw.loadImage("score");
                        GameCanvas.waveIcon = TextDraw.loadImage("wave");
                        TextDraw.loadImage("en_240");
                        break;
                    case 1: // French
                        GameCanvas.scoreIcon = TextDraw.loadImage("score");
                        GameCanvas.waveIcon = TextDraw.loadImage("wave_fra");
                        TextDraw.loadImage("en_240");
                        break;
                    case 2: // Italian
                        GameCanvas.scoreIcon = TextDraw.loadImage("score_it");
                        GameCanvas.waveIcon = TextDraw.loadImage("wave_it");
                        TextDraw.loadImage("it_240");
                        break;
                    case 3: // German
                        GameCanvas.scoreIcon = TextDraw.loadImage("score_ger");
                        GameCanvas.waveIcon = TextDraw.loadImage("wave_ger");
                        TextDraw.loadImage("gr_240");
                        break;
                    case 4: // Spanish
                        GameCanvas.scoreIcon = TextDraw.loadImage("score_sp");
                        GameCanvas.waveIcon = TextDraw.loadImage("wave_sp");
                        TextDraw.loadImage("sp_240");
                        break;
                }
            }
            GameCanvas.setScreen(2);
        }
    }

    @Override
    public final void exit() {
    }

    @Override
    public final void enter() {
        // The selection restarts at 0 on each entry, and the list shows it.
        selectedLanguage = 0;
        this.languageList.setSelected(0);
    }

    @Override
    public final void draw(Graphics g) {
        // Clears the screen with colour 0 so the list panel paints over an empty background.
        GameCanvas.fillScreen(g, 0);
        this.languageList.paint(g);
    }

    @Override
    public final void handlePointer(int x, int y, byte action) {
    }
}
