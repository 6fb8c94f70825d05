/*
 * Shows the end-of-stage tally drawn over the map, actors and HUD. enter computes the perfect flag
 * and the total, writes the unlocks and the best score, and saves once. update then advances a
 * tick each frame and reveals the tally step by step, three ticks per step, before optional
 * challenge and new-record popups. While a popup is open it takes the input; otherwise key 20480
 * goes on to the next stage and key 8192 releases the level and goes to screen 0. exit blanks the
 * lines so the next entry reveals them again.
 */
package game.screen;

import com.valvotia.mdl.ani.AnimationCache;
import com.valvotia.mdl.map.MapManager;
import com.valvotia.res.ResourceManager;
import com.valvotia.ui.Label;
import com.valvotia.ui.Panel;
import game.Camera;
import game.GameCanvas;
import game.SaveGame;
import game.key.KeyInput;
import game.object.Unit;
import game.util.LocalizedText;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏胜利界面，展示得分统计与通关动画效果。
 *
 * <p>通关结束后自动计算总分并滚动显示各项得分明细（保存数、击杀、
 * 金币、完美通关），若有新纪录则弹出提示对话框。
 * 按确认键进入下一关，按返回键释放关卡并切换界面。</p>
 */
public final class WinScreen implements Screen {

    /** 单例实例 */
    private static WinScreen instance;

    private Panel titleBar = new Panel(7, 1);
    private Label titleText = new Label(7, 2);
    private Label savedLine;
    private Label killLine;
    private Label moneyLine;
    private Label perfectLine;
    private Label totalLine;
    private Label nextButton;
    private Label retButton;

    /**
     * Counts frames since enter. Its value drives the reveal, and it is capped at 55.
     */
    private int tick;
    private boolean perfect;
    private boolean newRecord;
    private int total;
    private boolean challenge;

    private ClueDialog newRecordPopup;
    private ClueDialog challengePopup;

    private WinScreen() {
        this.titleText.setAlign((byte) 0);
        this.titleText.setText(LocalizedText.getInstance().getText("GAME_WIN"));
        this.savedLine = new Label(7, 4);
        this.savedLine.anchor = 20;
        this.savedLine.setAlign((byte) 0);
        this.killLine = new Label(7, 5);
        this.killLine.anchor = 20;
        this.killLine.setAlign((byte) 0);
        this.moneyLine = new Label(7, 6);
        this.moneyLine.anchor = 20;
        this.moneyLine.setAlign((byte) 0);
        this.perfectLine = new Label(7, 7);
        this.perfectLine.anchor = 20;
        this.perfectLine.setAlign((byte) 0);
        this.totalLine = new Label(7, 3);
        this.totalLine.anchor = 20;
        this.totalLine.setAlign((byte) 0);
        this.nextButton = new Label(7, 9);
        this.nextButton.setAlign((byte) 1);
        this.nextButton.setText(LocalizedText.getInstance().getText("GAME_WIN_NEXT"));
        this.retButton = new Label(7, 8);
        this.retButton.setAlign((byte) 1);
        this.retButton.setText(LocalizedText.getInstance().getText("GAME_WIN_RET"));
    }

    /**
     * 获取单例实例
     */
    public static final WinScreen getInstance() {
        if (WinScreen.instance == null) {
            WinScreen.instance = new WinScreen();
        }
        return WinScreen.instance;
    }

    @Override
    public final void update() {
        // The increment comes first, so the first frame after enter runs with tick 1.
        tick++;
        switch (tick) {
            case 0:
            case 1:
            case 2:
                // Each step is held for three ticks, and each later step adds to the same line:
                // the hp value, then ×, then ×100, then the product. For example, hp 12 ends as
                // "12×100=1200".
                this.savedLine.setText(LocalizedText.getInstance().getText("GAME_WIN_SAVED"));
                break;
            case 3:
            case 4:
            case 5:
                this.savedLine.setText(new StringBuffer().append(LocalizedText.getInstance().getText("GAME_WIN_SAVED")).append(" ").append(GameCanvas.hpValue).toString());
                break;
            case 6:
            case 7:
            case 8:
                this.savedLine.setText(new StringBuffer().append(LocalizedText.getInstance().getText("GAME_WIN_SAVED")).append(" ").append(GameCanvas.hpValue).append("×").toString());
                break;
            case 9:
            case 10:
            case 11:
                this.savedLine.setText(new StringBuffer().append(LocalizedText.getInstance().getText("GAME_WIN_SAVED")).append(" ").append(GameCanvas.hpValue).append("×100").toString());
                break;
            case 12:
            case 13:
            case 14:
                this.savedLine.setText(new StringBuffer().append(LocalizedText.getInstance().getText("GAME_WIN_SAVED")).append(" ").append(GameCanvas.hpValue).append("×100=").append(GameCanvas.hpValue * 100).toString());
                break;
            case 15:
            case 16:
            case 17:
                this.killLine.setText(LocalizedText.getInstance().getText("GAME_WIN_KILL"));
                break;
            case 18:
            case 19:
            case 20:
                // Kills are shown, and later added to the total, with no multiplier.
                this.killLine.setText(new StringBuffer().append(LocalizedText.getInstance().getText("GAME_WIN_KILL")).append(" ").append(GameCanvas.bonusValue).toString());
                break;
            case 21:
            case 22:
            case 23:
                this.moneyLine.setText(LocalizedText.getInstance().getText("GAME_WIN_MONEY"));
                break;
            case 24:
            case 25:
            case 26:
                this.moneyLine.setText(new StringBuffer().append(LocalizedText.getInstance().getText("GAME_WIN_MONEY")).append(" ").append(GameCanvas.gold).toString());
                break;
            case 27:
            case 28:
            case 29:
                this.moneyLine.setText(new StringBuffer().append(LocalizedText.getInstance().getText("GAME_WIN_MONEY")).append(" ").append(GameCanvas.gold).append("×5").toString());
                break;
            case 30:
            case 31:
            case 32:
                this.moneyLine.setText(new StringBuffer().append(LocalizedText.getInstance().getText("GAME_WIN_MONEY")).append(" ").append(GameCanvas.gold).append("×5=").append(GameCanvas.gold * 5).toString());
                break;
            case 33:
            case 34:
            case 35:
                // The perfect line stays empty on a run that is not perfect.
                if (this.perfect) {
                    this.perfectLine.setText(LocalizedText.getInstance().getText("GAME_WIN_PERFECT"));
                }
                break;
            case 36:
            case 37:
            case 38:
                // Ticks 39 to 44 change nothing, which leaves a pause before the popups.
                this.totalLine.setText(new StringBuffer().append(LocalizedText.getInstance().getText("GAME_WIN_TOTAL")).append(" ").append(this.total).toString());
                break;
            case 45:
            case 46:
                // Without a challenge, ticks 45 and 46 pass straight through. With one, tick is
                // set back to 45 every frame, so it cycles 45, 46, 45 until the popup closes.
                if (this.challengePopup == null && this.challenge) {
                    this.challengePopup = new ClueDialog(LocalizedText.getInstance().getText("GAME_WIN_CHALLANGE"));
                }
                // 挑战提示未关闭前停留在此帧
                if (this.challenge) {
                    tick = 45;
                }
                break;
            case 50:
                // This case is reached after the challenge popup closes, because closing it sets
                // tick to 49 and the next frame lands on 50.
                if (this.newRecord) {
                    this.newRecordPopup = new ClueDialog(LocalizedText.getInstance().getText("GAME_WIN_NEW_RECORD"));
                }
                break;
        }
        // Capping stops tick from growing without limit; at 55 no case matches.
        if (tick >= 55) {
            tick = 55;
        }
        // Any open popup returns before the key checks below, so while it is open the keys only
        // close it.
        if (this.challengePopup != null) {
            if (this.challengePopup.isBackPressed() || this.challengePopup.isConfirmPressed()) {
                this.challengePopup = null;
                tick = 49;
            }
            return;
        }
        if (this.newRecordPopup != null) {
            if (this.newRecordPopup.isConfirmPressed() || this.newRecordPopup.isBackPressed()) {
                this.newRecordPopup = null;
            }
            return;
        }
        if (KeyInput.isPressed(20480)) {
            // Going on needs the story check. If it fails, startSmsWithItem(1) is called and the
            // screen stays.
            if (!GameCanvas.isStoryActive()) {
                GameCanvas.startSmsWithItem(1);
                return;
            }
            AnimationCache.release(ResourceManager.animations);
            // At the last stage, 11, the index stays the same and that stage loads again.
            if (GameCanvas.stageCount < 11) {
                GameCanvas.stageCount++;
            }
            GameCanvas.setScreen(3);
        } else if (KeyInput.isPressed(8192)) {
            // Back releases the level and goes to screen 0, the splash screen in ScreenFactory.
            GameCanvas.releaseLevel(true);
            GameCanvas.setScreen(0);
        }
    }

    @Override
    public final void exit() {
        this.challengePopup = null;
        this.newRecordPopup = null;
        // The lines are cleared here because enter does not reset the texts. Without this, a later
        // win would show the previous tally at once.
        this.savedLine.setText("");
        this.killLine.setText("");
        this.moneyLine.setText("");
        this.perfectLine.setText("");
        this.totalLine.setText("");
    }

    @Override
    public final void enter() {
        this.tick = 0;
        this.newRecord = false;
        // A run is perfect only when hpValue equals Unit.startStats[difficulty * 2 + 1]. Slot
        // indices 0 to 2 read entries 1, 3 and 5.
        this.perfect = GameCanvas.hpValue == Unit.startStats[GameCanvas.difficulty * 2 + 1];
        // Checked before slots[stage][1] is set below, so the challenge popup appears only when
        // stage 0 is won while its column 1 is still 0.
        if (GameCanvas.stageCount == 0 && SaveGame.slots[0][1] == 0) {
            this.challenge = true;
        } else {
            this.challenge = false;
        }
        // For example, hp 10, kills 350, gold 40 and a perfect run give 1000 + 350 + 200 + 500 =
        // 2050.
        this.total = GameCanvas.hpValue * 100 + GameCanvas.bonusValue + GameCanvas.gold * 5 + (this.perfect ? 500 : 0);
        // The next stage's column 0 is set to 1 unless this is the last level. This stage's column
        // 1, which confirmLevel checks in challenge mode, is set to 1 as well.
        if (GameCanvas.stageCount < ResourceManager.levelCount - 1) {
            SaveGame.slots[GameCanvas.stageCount + 1][0] = 1;
        }
        SaveGame.slots[GameCanvas.stageCount][1] = 1;
        // Only a strictly higher total counts as a record; a tie keeps the stored score and shows
        // no popup.
        if (SaveGame.slots[GameCanvas.stageCount][GameCanvas.flag + 2] < this.total) {
            this.newRecord = true;
            SaveGame.slots[GameCanvas.stageCount][GameCanvas.flag + 2] = this.total;
        }
        SaveGame.saveGame(false);
    }

    @Override
    public final void draw(Graphics g) {
        AnimationCache.release(ResourceManager.animations);
        // The level's map, sorted actors and HUD are drawn from the camera offsets. The tally
        // panels go over them, and the popups are drawn last.
        MapManager.getInstance().render(g, Camera.offsetX, Camera.offsetY);
        GameCanvas.drawSortedActors(g);
        GameCanvas.drawHud(g);
        this.titleBar.paint(g);
        this.savedLine.paint(g);
        this.killLine.paint(g);
        this.moneyLine.paint(g);
        this.perfectLine.paint(g);
        this.totalLine.paint(g);
        this.titleText.paint(g);
        this.nextButton.paint(g);
        this.retButton.paint(g);
        if (this.challengePopup != null) {
            this.challengePopup.paint(g);
        }
        if (this.newRecordPopup != null) {
            this.newRecordPopup.paint(g);
        }
    }

    @Override
    public final void handlePointer(int x, int y, byte eventType) {
    }
}
