/*
 * Lets the player browse twelve stages and two modes. The stage index, 0 to 11, lives in
 * GameCanvas.stageCount, and the mode lives in GameCanvas.flag, 0 for story and 1 for challenge.
 * Each stage's row of SaveGame.slots holds an unlock value in column flag and a best score in
 * column flag + 2. refreshLabels rebuilds the level, score and mode texts and the arrow visibility
 * after every change, and draw paints the map preview, a lock overlay and the stage's tower icons.
 * Keys and touch areas trigger the same stage and mode actions, and confirming an unlocked stage
 * releases the static images before leaving.
 */
package game.screen;

import com.valvotia.ui.Label;
import com.valvotia.ui.Panel;
import game.GameCanvas;
import game.GameUtils;
import sms.TextDraw;
import game.SaveGame;
import game.key.KeyInput;
import game.util.LocalizedText;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 关卡选择界面，允许玩家浏览和选择可用的游戏关卡。
 *
 * <p>显示关卡标题、预览图、得分、模式（剧情/挑战）以及左右方向箭头。
 * 支持键盘和触摸交互。选择已解锁的关卡后确认进入。</p>
 */
public final class LevelSelectScreen implements Screen {

    /** 单例实例 */
    private static LevelSelectScreen instance;

    /**
     * Each row is a rectangle passed whole to GameUtils.inRect, with its action id in element 4.
     * Id 0 steps to the previous stage, id 1 to the next, and ids 2 and 3 both toggle the mode.
     */
    private static int[][] touchAreas = new int[][]{
        {113, 63, 128, 80, 0}, {113, 232, 128, 249, 1},
        {34, 286, 69, 310, 2}, {171, 286, 208, 310, 3}
    };

    private Panel titleBar = new Panel(2, 1);
    private Label levelLabel = new Label(2, 2);
    private Label scoreLabel;
    private Label modeLabel;
    private Panel levelPreview;
    private Panel stageBar;
    private Panel upArrow;
    private Panel bothArrows;
    private Panel downArrow;

    /** 关卡预览图列表 */
    private static Image[] previewImages;
    /** 防御塔图标列表 */
    private static Image[] towerIcons;

    /**
     * For each stage, indices into towerIcons, each from 0 to 6. The twelve rows match stageCount
     * 0 to 11.
     */
    public static int[][] stageTowers = new int[][]{
        {0, 2}, {0, 1, 2}, {0, 1, 2, 3}, {0, 1, 2, 3, 4},
        {0, 1, 2, 3, 4, 5}, {0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 4, 5, 6},
        {0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 4, 6}, {0, 1, 3, 4, 5, 6},
        {0, 1, 2, 4, 5}, {0, 1, 2, 3, 4, 5, 6}
    };

    /**
     * 加载关卡选择界面所需的所有图片资源。
     */
    public static final void loadImages() {
        int j;
        // 加载塔图标
        if (towerIcons == null) {
            // Cuts the tower strip into seven equal cells side by side. A strip 210 pixels wide
            // gives 30-pixel cells at x 0, 30 and so on up to 180; any remainder from the integer
            // division is left unused.
            towerIcons = new Image[7];
            Image strip = TextDraw.loadImage("towericon");
            int cellWidth = strip.getWidth() / 7;
            int cellHeight = strip.getHeight();
            for (j = 0; j < 7; j++) {
                towerIcons[j] = Image.createImage(strip, j * cellWidth, 0, cellWidth, cellHeight, 0);
            }
        }
        // 加载关卡预览图
        if (previewImages == null) {
            // Thirteen slots: map0 to map11 hold the stage previews and slot 12 holds the lock
            // overlay.
            previewImages = new Image[13];
            for (j = 0; j < 12; j++) {
                previewImages[j] = TextDraw.loadImage(new StringBuffer().append("map/map").append(j).toString());
            }
        }
        // The lock image is loaded again on every call, even when the previews are already cached.
        previewImages[12] = TextDraw.loadImage("map/mapLock");
    }

    /**
     * 释放关卡选择界面的图片资源。
     */
    public static final void releaseImages() {
        // Also drops GameCanvas.mainMenuImage, which MainMenuScreen.draw draws without a null
        // check.
        previewImages = null;
        towerIcons = null;
        GameCanvas.mainMenuImage = null;
    }

    private LevelSelectScreen() {
        this.levelLabel.setAlign((byte) 0);
        this.scoreLabel = new Label(2, 3);
        this.scoreLabel.setAlign((byte) 0);
        this.levelPreview = new Panel(2, 4);
        this.stageBar = new Panel(2, 5);
        this.upArrow = new Panel(2, 8);
        this.bothArrows = new Panel(2, 7);
        this.downArrow = new Panel(2, 9);
        this.modeLabel = new Label(2, 6);
        this.modeLabel.setAlign((byte) 0);
    }

    /**
     * 获取单例实例
     */
    public static final LevelSelectScreen getInstance() {
        if (LevelSelectScreen.instance == null) {
            LevelSelectScreen.instance = new LevelSelectScreen();
        }
        return LevelSelectScreen.instance;
    }

    @Override
    public final void update() {
        if (KeyInput.isPressed(1)) {
            // The stage index stays within 0 to 11. Pressing past either end changes nothing, but
            // the labels are still refreshed.
            if (GameCanvas.stageCount > 0) {
                GameCanvas.stageCount--;
            }
            this.refreshLabels();
        } else if (KeyInput.isPressed(2)) {
            if (GameCanvas.stageCount < 11) {
                GameCanvas.stageCount++;
            }
            this.refreshLabels();
        } else if (KeyInput.isPressed(4) || KeyInput.isPressed(8)) {
            // Keys 4 and 8 both flip flag between 0 and 1.
            GameCanvas.flag = (byte) (GameCanvas.flag == 0 ? 1 : 0);
            this.refreshLabels();
        }
        // This is a separate if, so in a frame where a move key and key 20480 are both pressed,
        // the stage changes first and the new stage is the one confirmed.
        if (KeyInput.isPressed(20480)) {
            this.confirmLevel();
        } else if (KeyInput.isPressed(8192)) {
            GameCanvas.setScreen(2);
        }
    }

    private void refreshLabels() {
        // Stages are shown 1-based: stageCount 0 reads as level 1.
        this.levelLabel.setText(new StringBuffer().append(LocalizedText.getInstance().getText("LEVEL_SELECT")).append(" ").append(GameCanvas.stageCount + 1).toString());
        // The best score comes from column flag + 2, so story mode reads column 2 and challenge
        // mode reads column 3 of the stage's row.
        this.scoreLabel.setText(new StringBuffer().append(LocalizedText.getInstance().getText("LEVEL_SELECT_SCORE")).append(" ").append(SaveGame.slots[GameCanvas.stageCount][GameCanvas.flag + 2]).toString());
        if (GameCanvas.flag == 0) {
            this.modeLabel.setText(LocalizedText.getInstance().getText("MODE_STORY"));
        } else {
            this.modeLabel.setText(LocalizedText.getInstance().getText("MODE_CHALL"));
        }
        // Exactly one arrow panel is visible. At stage 0 only downArrow shows, at 11 only upArrow
        // shows, and in between bothArrows shows.
        if (GameCanvas.stageCount <= 0) {
            this.downArrow.visible = true;
            this.upArrow.visible = false;
            this.bothArrows.visible = false;
        } else if (GameCanvas.stageCount == 11) {
            this.downArrow.visible = false;
            this.upArrow.visible = true;
            this.bothArrows.visible = false;
        } else {
            this.downArrow.visible = false;
            this.upArrow.visible = false;
            this.bothArrows.visible = true;
        }
    }

    private void confirmLevel() {
        // A stage whose column flag is not 1 is locked, and confirming it does nothing.
        if (SaveGame.slots[GameCanvas.stageCount][GameCanvas.flag] == 1) {
            // Story stage index 1 and every challenge stage first need the matching GameCanvas
            // check. When that check fails, startSmsWithItem is called with 1 or 2 and the screen
            // stays where it is.
            if (GameCanvas.flag == 0 && GameCanvas.stageCount == 1 && !GameCanvas.isStoryActive()) {
                GameCanvas.startSmsWithItem(1);
                return;
            }
            if (GameCanvas.flag == 1 && !GameCanvas.isChallengeActive()) {
                GameCanvas.startSmsWithItem(2);
                return;
            }
            // The images are dropped before leaving, so loadImages must run again before this
            // screen draws its previews and icons.
            LevelSelectScreen.releaseImages();
            // When SaveGame.hasRecord() is false, the game goes to screen 16 (StoryScreen in
            // ScreenFactory); otherwise it goes to screen 3 (LoadingScreen).
            if (!SaveGame.hasRecord()) {
                GameCanvas.setScreen(16);
                return;
            }
            GameCanvas.setScreen(3);
        }
    }

    private void drawStageIcons(Graphics g) {
        int count = stageTowers[GameCanvas.stageCount].length;
        // Centres the icon row on a 240-pixel width. The shift applies after the subtraction, so
        // three icons give (240 - 90) >> 1 = 75 and are drawn at x 75, 105 and 135.
        int x = 240 - 30 * count >> 1;
        short iconY = this.stageBar.bounds.getY();
        for (int i = 0; i < count; i++) {
            // Anchor 20 is TOP | LEFT, so each icon's top-left corner sits at x and the top of the
            // stage bar.
            g.drawImage(towerIcons[stageTowers[GameCanvas.stageCount][i]], x, iconY, 20);
            x += 30;
        }
    }

    @Override
    public final void exit() {
    }

    @Override
    public final void enter() {
        LocalizedText.getInstance().getText("LEVEL_SELECT_UNOPENED");
        this.refreshLabels();
    }

    private void drawPreview(Graphics g) {
        if (previewImages[GameCanvas.stageCount] != null) {
            // Anchor 3 is HCENTER | VCENTER, which places the map at the centre of the preview
            // panel's bounds.
            g.drawImage(previewImages[GameCanvas.stageCount],
                    levelPreview.bounds.getX() + levelPreview.bounds.getWidth() / 2,
                    levelPreview.bounds.getY() + levelPreview.bounds.getHeight() / 2, 3);
        }
        // Draws the lock image over the map when the stage is locked in the current mode.
        if (SaveGame.slots[GameCanvas.stageCount][GameCanvas.flag] == 0) {
            g.drawImage(previewImages[12],
                    levelPreview.bounds.getX() + levelPreview.bounds.getWidth() / 2,
                    levelPreview.bounds.getY() + levelPreview.bounds.getHeight() / 2, 3);
        }
    }

    @Override
    public final void draw(Graphics g) {
        GameCanvas.fillScreen(g, 0);
        this.titleBar.paint(g);
        this.levelLabel.paint(g);
        this.scoreLabel.paint(g);
        this.levelPreview.paint(g);
        this.stageBar.paint(g);
        this.upArrow.paint(g);
        this.bothArrows.paint(g);
        this.downArrow.paint(g);
        this.modeLabel.paint(g);
        this.drawPreview(g);
        this.drawStageIcons(g);
    }

    @Override
    public final void handlePointer(int x, int y, byte eventType) {
        int touchId;
        // Only event type 0 is acted on; every other pointer event returns at once.
        if (eventType != 0) return;
        for (int i = 0; i < touchAreas.length; i++) {
            if (GameUtils.inRect(x, y, touchAreas[i])) {
                touchId = touchAreas[i][4];
                if (touchId == 0) {
                    if (GameCanvas.stageCount > 0) {
                        GameCanvas.stageCount--;
                    }
                    this.refreshLabels();
                } else if (touchId == 1) {
                    if (GameCanvas.stageCount < 11) {
                        GameCanvas.stageCount++;
                    }
                    this.refreshLabels();
                } else if (touchId == 2 || touchId == 3) {
                    GameCanvas.flag = (byte) (GameCanvas.flag == 0 ? 1 : 0);
                    this.refreshLabels();
                }
            }
        }
        // Corner id 0 confirms the stage, like key 20480. Any other corner id returns to screen 2,
        // the main menu in ScreenFactory.
        for (int j = 0; j < Screen.cornerAreas.length; j++) {
            if (GameUtils.inRect(x, y, Screen.cornerAreas[j])) {
                touchId = Screen.cornerAreas[j][4];
                if (touchId == 0) {
                    this.confirmLevel();
                } else {
                    GameCanvas.setScreen(2);
                }
            }
        }
    }
}
