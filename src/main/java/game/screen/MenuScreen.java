/*
 * In-game menu with three items, continue, restart and return to the main menu, drawn over the
 * map, the sorted actors and the HUD. Up and down keys move a wrapping selection, confirm runs the
 * selected item and back returns to screen 4; touches do the same through menuAreas. Choosing the
 * main menu opens a confirmation dialog. While clueShown is set, update and handlePointer serve
 * only that dialog: confirm saves, releases the level and switches to screen 0, while back or
 * cancel just closes it.
 */
package game.screen;

import com.valvotia.mdl.ani.AnimationCache;
import com.valvotia.mdl.map.MapManager;
import com.valvotia.res.ResourceManager;
import com.valvotia.ui.Label;
import com.valvotia.ui.Panel;
import game.Camera;
import game.GameCanvas;
import game.GameController;
import game.GameUtils;
import game.SaveGame;
import game.key.KeyInput;
import game.util.LocalizedText;
import game.util.PathFinder;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen implements Screen {

	private static MenuScreen instance; // 实例对象
	
	private Panel cursor; // 光标
	private Label continueItem; // 标签：继续
	private Label restartItem; // 标签：重新开始
	private Label mainMenuItem; // 标签：主菜单
	
	private int selectedIndex; // 选中项索引
	
	/**
	 * Rows are {left, top, right, bottom, action}: actions 0 to 2 are the three items, 3 runs the
	 * current selection and 4 returns to the game.
	 */
	private static int[][] menuAreas = {
		{95, 125, 165, 145, 0},
		{95, 151, 165, 171, 1},
		{95, 179, 165, 198, 2},
		{53, 194, 83, 220, 3},
		{176, 194, 209, 220, 4}
	};
	private boolean clueShown; // 确认对话框显示标记
	/**
	 * Created on the first main-menu choice, reused while the screen stays up, and set to null in
	 * exit so the next visit builds it again.
	 */
	private ClueDialog clueDialog; // 确认对话框

	private MenuScreen() {
		// 控件
		cursor = new Panel(6, 1);
		cursor.setMode(1);
		
		continueItem = new Label(6, 2);
		continueItem.selectable = true;
		continueItem.setAlign((byte) 1);
		continueItem.setText(LocalizedText.getInstance().getText("GAME_MENU_CONTINUE"));
		
		restartItem = new Label(6, 3);
		restartItem.selectable = true;
		restartItem.setAlign((byte) 1);
		restartItem.setText(LocalizedText.getInstance().getText("GAME_MENU_RESTART"));
		
		mainMenuItem = new Label(6, 4);
		mainMenuItem.selectable = true;
		mainMenuItem.setAlign((byte) 1);
		mainMenuItem.setText(LocalizedText.getInstance().getText("GAME_MENU_MAINMENU"));
		
	}

	public static final MenuScreen getInstance() {
		if (instance == null) {
			instance = new MenuScreen();
		}
		return instance;
	}

	// 循环执行
	@Override
	public final void update() {

		// 确认对话框显示时
		if (clueShown) {
			// 操作
			if (clueDialog.isConfirmPressed()) {
				SaveGame.saveGame(true);
				// 释放关卡
				GameCanvas.releaseLevel(true);
				GameCanvas.setScreen(0);
				
			}
			else if (clueDialog.isBackPressed()) {
				// 取消
				clueShown = false;
			}
			return;
		}
		
		// 上一项
		if (KeyInput.isPressed(1)) {
			// Wraps around, so moving up from item 0 selects item 2.
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = 2;
			}
			
			cursor.setSelected(selectedIndex);
			return;
		}
		// 下一项
		else if (KeyInput.isPressed(2)) {
			selectedIndex++;
			if (selectedIndex > 2) {
				selectedIndex = 0;
			}
			
			cursor.setSelected(selectedIndex);
			return;
		}
		
		// 提交 - 执行选择
		else if (KeyInput.isPressed(20480)) {
			activateSelected();
			return;
		}
		
		// 返回游戏场景
		else if (KeyInput.isPressed(8192)) {
			GameCanvas.setScreen(4);
			return;
		}
		
	}
	
	// 处理选择行为
	private void activateSelected() {
		switch (selectedIndex) {
		case 0: // 返回
			// 返回游戏场景
			GameCanvas.setScreen(4);
			break;
			
		case 1: // 重新开始关卡
			// 初始化寻路 (PF)
			PathFinder.getInstance().init();
			
			// Restart uses the same sequence as retry in ResultScreen: path finder, level text,
			// level stats, level init, screen 4, then the controller restart.
			GameCanvas.parseLevelText();
			GameCanvas.initLevelStats();
			
			// 初始化关卡
			GameCanvas.initLevel();
			
			// 返回游戏场景
			GameCanvas.setScreen(4);
			GameController.getInstance().restart();
			break;
			
		case 2: // 返回主菜单
			// 显示确认对话框
			clueShown = true;

            if (clueDialog == null) {
                clueDialog = new ClueDialog(LocalizedText.getInstance().getText("GAME_MENU_RETURN_CLUE"));
			}
			
			break;
			
		}
		
	}

	// 释放场景
	@Override
	public final void exit() {
        AnimationCache.refresh(ResourceManager.animations);
        clueDialog = null;
	}

	// 进入场景
	@Override
	public final void enter() {
		// 首次选中项
		selectedIndex = 0;
		
		// 关闭对话框
		clueShown = false;
		
		// 获取焦点
		cursor.setSelected(selectedIndex);
	}

	// 绘制场景
	@Override
	public final void draw(Graphics g) {
		// 填充黑色
		GameCanvas.fillScreen(g, 0);
		
		// 刷新动画
		AnimationCache.refresh(ResourceManager.animations);
		
		// The map is drawn at the camera offset, so the menu appears over the game view as it
		// stood.
		MapManager.getInstance().render(g, Camera.offsetX, Camera.offsetY);
		// 绘制排序实体
		GameCanvas.drawSortedActors(g);
		
		// 绘制HUD
		GameCanvas.drawHud(g);
		
		// 绘制光标
		cursor.paint(g);
		
		// 绘制菜单选项
		continueItem.paint(g);
		restartItem.paint(g);
		mainMenuItem.paint(g);
		

		// The clip keeps only a 16x14 area in the bottom-left corner. With the image anchored
		// top-left (0x14) at y 292, rows 14 to 27 of gameUI show through it.
		g.setClip(0, 306, 16, 14); 
		g.drawImage(GameCanvas.gameUI, 0,292, 0x14);
		

		// 绘制确认对话框
		if (clueShown) {
			clueDialog.paint(g);
		}
		
	}

	@Override
	public final void handlePointer(int x, int y, byte type) {

		if (clueShown) {

			if (type == 0) {

				// Only presses (type 0) act on the dialog, and the return below keeps the menu
				// areas from also reacting while it is open.
				if (GameUtils.inRect(x, y, confirmAreas[0])) {

					SaveGame.saveGame(true);
					GameCanvas.releaseLevel(true);
					GameCanvas.setScreen(0);
					
				} else if (GameUtils.inRect(x, y, confirmAreas[1])) {

					clueShown = false;
					
				}
				
			}
			
			return;
			
		}

		if (type == 0) {

			for (int i = 0; i < menuAreas.length; i++) {

				if (GameUtils.inRect(x, y, menuAreas[i])) {

					int targetIndex = menuAreas[i][4];

					if (targetIndex == 0 || targetIndex == 1 || targetIndex == 2) {

						// A first tap moves the cursor to an item, and a second tap on the already
						// selected item runs it.
						if (selectedIndex == targetIndex) {
							activateSelected();
						} else {
							selectedIndex = targetIndex;
							cursor.setSelected(selectedIndex);
						}
						
					} else if (targetIndex == 3) {

						// Action 3 runs whichever item is selected and leaves the cursor where it
						// is.
						activateSelected();
						
					} else if (targetIndex == 4) {

						GameCanvas.setScreen(4);
						
					}
					
				}
				
			}
			
		}
		
	}
	
}
