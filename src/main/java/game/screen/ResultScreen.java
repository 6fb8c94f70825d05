/*
 * Shows the end-of-level tally and lets the player retry or leave. enter computes the score and
 * the perfect flag, and stores any new best score in SaveGame.slots. update then reveals the tally
 * lines step by step, holding each step for three frames. At frame 45 it opens a record dialog if
 * enter found a new best. Confirm restarts the level, while back releases it and goes to screen 0.
 * exit blanks the tally labels for the next entry.
 */
package game.screen;

import com.valvotia.mdl.ani.AnimationCache;
import com.valvotia.res.ResourceManager;
import com.valvotia.ui.Label;
import com.valvotia.ui.Panel;
import game.GameCanvas;
import game.GameController;
import game.SaveGame;
import game.key.KeyInput;
import game.object.Unit;
import game.util.LocalizedText;
import game.util.PathFinder;
import javax.microedition.lcdui.Graphics;

public final class ResultScreen implements Screen {

	private static ResultScreen instance; // 实例对象
	
	private Panel background; // 背景
	private Label titleLabel; // 标题标签
	private Label savedLabel; // 救出数标签
	private Label killLabel; // 击杀敌人数标签
	private Label moneyLabel; // 剩余金钱标签
	private Label perfectLabel; // 完美
	private Label totalLabel; // 总分
	private Label retryLabel; // 再次尝试标签
	private Label returnLabel; // 返回标签
	private int timer; // 计时器
	private int score; // 分数
	/**
	 * perfect holds when hpValue equals the starting value stored for the current difficulty.
	 * newRecord is set in enter and read once, at frame 45.
	 */
	private boolean perfect, newRecord; // 完美，新纪录
	
	private ClueDialog recordDialog; // 记录对话框

	private ResultScreen() {
		// 控件
		background = new Panel(8, 1);
		
		titleLabel = new Label(8, 2);
		titleLabel.setAlign((byte) 0);
		titleLabel.setText(LocalizedText.getInstance().getText("GAME_FAIL"));
		
		savedLabel = new Label(8, 4);
		savedLabel.padding = 20;
		savedLabel.setAlign((byte) 0);
		
		killLabel = new Label(8, 7);
		killLabel.padding = 20;
		killLabel.setAlign((byte) 0);
		
		moneyLabel = new Label(8, 8);
		moneyLabel.padding = 20;
		moneyLabel.setAlign((byte) 0);
		
		perfectLabel = new Label(8, 9);
		perfectLabel.padding = 20;
		perfectLabel.setAlign((byte) 0);
		
		totalLabel = new Label(8, 3);
		totalLabel.padding = 20;
		totalLabel.setAlign((byte) 0);
		
		retryLabel = new Label(8, 6);
		retryLabel.setAlign((byte) 1);
		retryLabel.setText(LocalizedText.getInstance().getText("GAME_FAIL_AG"));
		
		returnLabel = new Label(8, 5);
		returnLabel.setAlign((byte) 1);
		returnLabel.setText(LocalizedText.getInstance().getText("GAME_FAIL_RET"));
		
	}

	public static final ResultScreen getInstance() {
		if (instance == null) {
			instance = new ResultScreen();
		}
		return instance;
	}

	// 循环执行
	@Override
	public final void update() {
		
		// 计时器
		timer++;
		
		// 更新得分动画
		switch (timer) {
		// timer is raised before this switch, so the first frame after enter lands on case 1. Each
		// line then grows through its formula; with hpValue 3 the saved line gains "3", then "3×",
		// "3×100" and "3×100=300".
		case 0:
		case 1:
		case 2:
			savedLabel.setText(LocalizedText.getInstance().getText("GAME_WIN_SAVED"));
			break;
		case 3:
		case 4:
		case 5:
			savedLabel.setText(LocalizedText.getInstance().getText("GAME_WIN_SAVED")+" "+GameCanvas.hpValue);
			break;
		case 6:
		case 7:
		case 8:
			savedLabel.setText(LocalizedText.getInstance().getText("GAME_WIN_SAVED")+" "+GameCanvas.hpValue+"×");
			break;
		case 9:
		case 10:
		case 11:
			savedLabel.setText(LocalizedText.getInstance().getText("GAME_WIN_SAVED")+" "+GameCanvas.hpValue+"×100");
			break;
		case 12:
		case 13:
		case 14:
			savedLabel.setText(LocalizedText.getInstance().getText("GAME_WIN_SAVED")+" "+GameCanvas.hpValue+"×100="
					+(GameCanvas.hpValue*100));
			break;
		case 15:
		case 16:
		case 17:
			killLabel.setText(LocalizedText.getInstance().getText("GAME_WIN_KILL"));
			break;
		case 18:
		case 19:
		case 20:
			killLabel.setText(LocalizedText.getInstance().getText("GAME_WIN_KILL")+" "+GameCanvas.bonusValue);
			break;
		case 21:
		case 22:
		case 23:
			moneyLabel.setText(LocalizedText.getInstance().getText("GAME_WIN_MONEY"));
			break;
		case 24:
		case 25:
		case 26:
			moneyLabel.setText(LocalizedText.getInstance().getText("GAME_WIN_MONEY")+" "+GameCanvas.gold);
			break;
		case 27:
		case 28:
		case 29:
			moneyLabel.setText(LocalizedText.getInstance().getText("GAME_WIN_MONEY")+" "+GameCanvas.gold+"×5");
			break;
		case 30:
		case 31:
		case 32:
			moneyLabel.setText(LocalizedText.getInstance().getText("GAME_WIN_MONEY")+" "+GameCanvas.gold+"×5="
					+(GameCanvas.gold*5));
			break;
		case 33:
		case 34:
		case 35:
			// The perfect line stays blank when perfect is false, because exit emptied it and
			// nothing else sets it.
			if (perfect)
				perfectLabel.setText(LocalizedText.getInstance().getText("GAME_WIN_PERFECT"));
			break;
		case 36:
		case 37:
		case 38:
			totalLabel.setText(LocalizedText.getInstance().getText("GAME_WIN_TOTAL")+" "+score);
			break;
		case 45:
			// 显示新记录
			if (newRecord)
				recordDialog = new ClueDialog(LocalizedText.getInstance().getText("GAME_WIN_NEW_RECORD"));
			break;
			
		}
		// 计时器限制
		if (timer >= 50) {
			// Holding timer at 50 keeps it past every case, so the record dialog is built only
			// once per entry.
			timer = 50;
		}

		// 新纪录对话框显示时等待关闭
		if (recordDialog != null) {
			// The early return keeps the key that closes the dialog from also reaching the retry
			// and leave checks below in the same frame.
			if (recordDialog.isConfirmPressed() || recordDialog.isBackPressed()) {
				recordDialog = null;
			}
			return;
		}
		
		// These keys work from the first frame, so the tally can be cut short; they wait only
		// while the record dialog is open.
		if (KeyInput.isPressed(20480)) {
            AnimationCache.refresh(ResourceManager.animations);
			// 重新开始关卡 - 初始化寻路 (PF)
			PathFinder.getInstance().init();
			GameCanvas.parseLevelText();
			GameCanvas.initLevelStats();
			// 初始化关卡
			GameCanvas.initLevel();
			// 返回游戏场景
			GameCanvas.setScreen(4);
			GameController.getInstance().restart();
			return;
		} 
		// 离开关卡
		else if (KeyInput.isPressed(8192)) {
			GameCanvas.releaseLevel(true);
			GameCanvas.setScreen(0);
			return;
		}
		
	}

	// 释放场景
	@Override
	public final void exit() {

		// Clears the tally lines so the next entry reveals them from blank, while the title and
		// button texts set in the constructor stay.
		savedLabel.setText("");
		killLabel.setText("");
		moneyLabel.setText("");
		perfectLabel.setText("");
		totalLabel.setText("");
		
	}

	// 进入场景
	@Override
	public final void enter() {
		// 重置计时器
		timer = 0;
		// 无新记录
		newRecord = false;
		
		// 是否完美？
		perfect = GameCanvas.hpValue == Unit.startStats[GameCanvas.difficulty*2+1];
		// 计算得分
		score = GameCanvas.hpValue * 100 + GameCanvas.bonusValue + GameCanvas.gold * 5 + (perfect ? 500 : 0);
		
		// 记录最佳记录
		if (GameCanvas.stageCount < ResourceManager.levelCount) {
			// Score example: hpValue 3, bonusValue 200, gold 40 and perfect give 300 + 200 + 200 +
			// 500 = 1200. Column flag + 2 of this stage's slot keeps the best score and is
			// replaced only by a strictly higher one.
			if (SaveGame.slots[GameCanvas.stageCount][GameCanvas.flag + 2] < score){
				// 新纪录
				newRecord = true;
				SaveGame.slots[GameCanvas.stageCount][GameCanvas.flag + 2] = score;
			}
			// Saves on every entry for a stage below levelCount, whether or not a record was set.
			SaveGame.saveGame(false);
		}

	}

	// 绘制场景
	@Override
	public final void draw(Graphics g) {
		// 绘制背景
		background.paint(g);
		// 失败文本
		titleLabel.paint(g);
		// 救出文本+数量
		savedLabel.paint(g);
		// 击杀文本+数量
		killLabel.paint(g);
		// 剩余钱+数量
		moneyLabel.paint(g);
		// 完美
		perfectLabel.paint(g);
		// 总分
		totalLabel.paint(g);
		// 重新尝试文本
		retryLabel.paint(g);
		// 返回文本
		returnLabel.paint(g);
		
	}

	/**
	 * Touch is ignored here; retry and leave are reachable only by key.
	 */
	@Override
	public final void handlePointer(int x, int y, byte type) {

	}
	
}
