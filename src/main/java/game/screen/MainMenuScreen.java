/*
 * Runs the main menu: five labels with a cursor panel, moved by wrapping keys or by touch and
 * acted on through activateSelection. While their flags are set, a continue prompt or a quit
 * prompt takes over update, draw and touch. Continue either resumes with GameCanvas.state set to 1
 * on the loading screen or goes to level select. Quit either clears the game loop flag or closes
 * the prompt. enter clears both prompt flags and starts sound track 0, and exit stops it and drops
 * the dialogs.
 */
package game.screen;

import com.valvotia.ui.Label;
import com.valvotia.ui.Panel;
import game.GameCanvas;
import game.GameUtils;
import game.SaveGame;
import game.key.KeyInput;
import game.util.LocalizedText;
import javax.microedition.lcdui.Graphics;
import com.valvotia.sound.SoundManager;

/**
 * 主菜单界面，提供游戏的主要导航入口。
 *
 * <p>显示游戏主菜单按钮（开始游戏、选项、帮助、关于、退出游戏），
 * 支持键盘和触摸交互，并提供继续游戏和退出游戏的确认对话框。</p>
 */
public final class MainMenuScreen implements Screen {

    /** 单例实例 */
    private static MainMenuScreen instance;

    /** 菜单按钮触摸区域 */
    private static int[][] buttonRects = new int[][]{
        {166, 130, 220, 158, 0}, {160, 161, 226, 190, 1},
        {167, 193, 218, 222, 2}, {162, 226, 266, 255, 3},
        {167, 258, 218, 287, 4}
    };

    private Panel cursor;
    private Label playItem, optionsItem, helpItem, aboutItem, quitItem;
    /**
     * Kept across visits because the instance is a singleton; enter puts the cursor back on this
     * index.
     */
    private int selected;
    private boolean quitPromptShown;
    private boolean continuePromptShown;

    private ClueDialog quitDialog;
    private ClueDialog continueDialog;

    /**
     * Split during field initialization, so LocalizedText must be loaded before the first
     * getInstance. MAIN_MENU also needs at least five parts, because the constructor reads indices
     * 0 to 4.
     */
    private String[] menuTexts = GameUtils.split(
        LocalizedText.getInstance().getText("MAIN_MENU"), "|");

    private MainMenuScreen() {
        this.cursor = new Panel(0, 1);
        this.cursor.setMode(1);
        this.cursor.visible = true;
        this.playItem = new Label(0, 2);
        this.playItem.setAlign((byte) 0);
        this.playItem.setText(this.menuTexts[0]);
        this.optionsItem = new Label(0, 3);
        this.optionsItem.setAlign((byte) 0);
        this.optionsItem.setText(this.menuTexts[1]);
        this.helpItem = new Label(0, 4);
        this.helpItem.setAlign((byte) 0);
        this.helpItem.setText(this.menuTexts[2]);
        this.aboutItem = new Label(0, 5);
        this.aboutItem.setAlign((byte) 0);
        this.aboutItem.setText(this.menuTexts[3]);
        this.quitItem = new Label(0, 6);
        this.quitItem.setAlign((byte) 0);
        this.quitItem.setText(this.menuTexts[4]);
    }

    /**
     * 获取单例实例
     */
    public static final MainMenuScreen getInstance() {
        if (MainMenuScreen.instance == null) {
            MainMenuScreen.instance = new MainMenuScreen();
        }
        return MainMenuScreen.instance;
    }

    @Override
    public final void update() {
        // An open continue prompt takes priority over the quit prompt and the menu keys. The
        // cursor does not move while either prompt is showing.
        if (continuePromptShown) {
            if (continueDialog.isConfirmPressed()) {
                GameCanvas.state = 1;
                GameCanvas.setScreen(3);
            } else if (continueDialog.isBackPressed()) {
                GameCanvas.setScreen(12);
            }
        } else if (quitPromptShown) {
            if (quitDialog.isConfirmPressed()) {
                // Clearing running ends the game loop, and return skips the rest of this frame.
                GameCanvas.running = false;
                return;
            }
            if (quitDialog.isBackPressed()) {
                quitPromptShown = false;
            }
        } else if (KeyInput.isPressed(20480)) {
            activateSelection();
        } else if (KeyInput.isPressed(1)) {
            // The cursor wraps: 0 minus one gives 4, and 4 plus one gives 0.
            selected--;
            if (selected < 0) {
                selected = 4;
            }
            cursor.setSelected(selected);
        } else if (KeyInput.isPressed(2)) {
            selected++;
            if (selected > 4) {
                selected = 0;
            }
            cursor.setSelected(selected);
        }
    }

    private void activateSelection() {
        switch (selected) {
            case 0:
                // With no loaded save, the slots are reset and level select opens. With a save
                // that holds an unfinished game, the continue prompt asks first.
                if (!SaveGame.loadGame()) {
                    SaveGame.initSlots();
                    GameCanvas.setScreen(12);
                } else if (SaveGame.isUncompletedGame()) {
                    continueDialog = new ClueDialog(
                        LocalizedText.getInstance().getText("MAIN_MENU_CONTINUE"));
                    continuePromptShown = true;
                } else {
                    GameCanvas.setScreen(12);
                }
                break;
            case 1:
                GameCanvas.setScreen(14);
                break;
            case 2:
                GameCanvas.setScreen(9);
                break;
            case 3:
                GameCanvas.setScreen(10);
                break;
            case 4:
                quitPromptShown = true;
                // The quit dialog is built once per visit, because exit drops it.
                if (quitDialog == null) {
                    quitDialog = new ClueDialog(
                        LocalizedText.getInstance().getText("MAIN_MENU_QUIT"));
                }
                break;
        }
    }

    @Override
    public final void exit() {
        this.continueDialog = null;
        this.quitDialog = null;
        // Stops track 0, which enter started.
        SoundManager.stop(0);
    }

    @Override
    public final void enter() {
        this.continuePromptShown = false;
        this.quitPromptShown = false;
        this.cursor.setSelected(this.selected);
        SoundManager.play(0, -1);
    }

    @Override
    public final void draw(Graphics g) {
        GameCanvas.fillScreen(g, 0);
        // Anchor 3 centres the menu image on the point 120, 160.
        g.drawImage(GameCanvas.mainMenuImage, 120, 160, 3);
        this.cursor.paint(g);
        this.playItem.paint(g);
        this.optionsItem.paint(g);
        this.helpItem.paint(g);
        this.aboutItem.paint(g);
        this.quitItem.paint(g);
        // Prompts paint last so they appear on top of the menu.
        if (quitPromptShown) {
            quitDialog.paint(g);
        }
        if (continuePromptShown) {
            continueDialog.paint(g);
        }
    }

    @Override
    public final void handlePointer(int x, int y, byte eventType) {
        int touchId;
        int i;
        if (quitPromptShown) {
            if (eventType != 0) return;
            // Prompt touches use the shared confirmAreas: id 0 confirms and any other id cancels,
            // just as the dialog keys do.
            for (i = 0; i < Screen.confirmAreas.length; i++) {
                if (GameUtils.inRect(x, y, Screen.confirmAreas[i])) {
                    touchId = Screen.confirmAreas[i][4];
                    if (touchId == 0) {
                        GameCanvas.running = false;
                    } else {
                        quitPromptShown = false;
                    }
                }
            }
        } else if (continuePromptShown) {
            if (eventType != 0) return;
            for (i = 0; i < Screen.confirmAreas.length; i++) {
                if (GameUtils.inRect(x, y, Screen.confirmAreas[i])) {
                    touchId = Screen.confirmAreas[i][4];
                    if (touchId == 0) {
                        GameCanvas.state = 1;
                        GameCanvas.setScreen(3);
                    } else {
                        GameCanvas.setScreen(12);
                    }
                }
            }
        } else if (eventType == 0) {
            for (i = 0; i < MainMenuScreen.buttonRects.length; i++) {
                if (GameUtils.inRect(x, y, MainMenuScreen.buttonRects[i])) {
                    touchId = MainMenuScreen.buttonRects[i][4];
                    // Touching the already selected button activates it, while touching another
                    // button only moves the cursor, so a new choice takes two taps.
                    if (touchId == selected) {
                        activateSelection();
                    } else {
                        selected = touchId;
                        cursor.setSelected(selected);
                    }
                }
            }
        }
    }
}
