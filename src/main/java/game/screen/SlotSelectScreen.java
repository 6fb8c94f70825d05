/*
 * Offers three choices on a list panel. Two keys step through them with wrap-around, and the
 * selection goes back to the first row on every entry. Confirming stores the index in
 * GameCanvas.difficulty and moves to screen 3, the loading screen in ScreenFactory. Key 8192
 * returns to screen 12, which is level select. Touch input is ignored.
 */
package game.screen;

import com.valvotia.ui.Label;
import com.valvotia.ui.Panel;
import game.GameCanvas;
import game.key.KeyInput;
import game.util.LocalizedText;
import javax.microedition.lcdui.Graphics;

/**
 * 存档槽选择界面，在三个选项中进行选择。
 *
 * <p>显示标题、列表和操作提示。
 * 确认后将所选序号写入 {@link GameCanvas#difficulty} 并进入加载界面。</p>
 */
public final class SlotSelectScreen implements Screen {

    /** 单例实例 */
    private static SlotSelectScreen instance;

    private Panel slotList;
    private Label slotTitle, slotInfo, slotHint;
    /**
     * Ranges from 0 to 2 and wraps at both ends. Confirm copies it to GameCanvas.difficulty.
     */
    private byte selectedDifficulty;

    /**
     * Form 1: a cursor over three rows, the title, the three names (one per row, the label's line
     * height is the row step) and a key hint.
     */
    private SlotSelectScreen() {
        this.slotList = new Panel(1, 1);
        this.slotList.setMode(1);
        this.slotTitle = new Label(1, 2);
        this.slotTitle.setAlign((byte) 0);
        this.slotTitle.setText(LocalizedText.getInstance().getText("SLOT_TITLE"));
        this.slotInfo = new Label(1, 3);
        this.slotInfo.setAlign((byte) 1);
        this.slotInfo.selectable = true;
        this.slotInfo.setText(LocalizedText.getInstance().getText("SLOT_LIST"));
        this.slotHint = new Label(1, 4);
        this.slotHint.setAlign((byte) 1);
        this.slotHint.setText(LocalizedText.getInstance().getText("SLOT_HINT"));
    }

    /**
     * 获取单例实例
     */
    public static final SlotSelectScreen getInstance() {
        if (SlotSelectScreen.instance == null) {
            SlotSelectScreen.instance = new SlotSelectScreen();
        }
        return SlotSelectScreen.instance;
    }

    @Override
    public final void update() {
        if (KeyInput.isPressed(20480)) {
            // WinScreen reads difficulty in its perfect check, Unit.startStats[difficulty * 2 + 1].
            GameCanvas.difficulty = selectedDifficulty;
            GameCanvas.setScreen(3);
        } else if (KeyInput.isPressed(8192)) {
            GameCanvas.setScreen(12);
        } else if (KeyInput.isPressed(1)) {
            // Wraps at both ends: 0 minus one gives -1, which becomes 2, and 2 plus one reaches 3,
            // which becomes 0. The panel cursor is then updated to match.
            selectedDifficulty--;
            if (selectedDifficulty < 0) {
                selectedDifficulty = 2;
            }
            slotList.setSelected(selectedDifficulty);
        } else if (KeyInput.isPressed(2)) {
            selectedDifficulty++;
            if (selectedDifficulty >= 3) {
                selectedDifficulty = 0;
            }
            slotList.setSelected(selectedDifficulty);
        }
    }

    @Override
    public final void exit() {
    }

    @Override
    public final void enter() {
        // Each visit starts on row 0, so a previous choice is not shown, although
        // GameCanvas.difficulty keeps the value from the last confirm.
        selectedDifficulty = 0;
        slotList.setSelected(0);
    }

    @Override
    public final void draw(Graphics g) {
        GameCanvas.fillScreen(g, 0);
        this.slotList.paint(g);
        this.slotTitle.paint(g);
        this.slotInfo.paint(g);
        this.slotHint.paint(g);
    }

    @Override
    public final void handlePointer(int x, int y, byte action) {
    }
}
