/*
 * Lets the player switch sound on or off by flipping the global SoundManager.enabled flag, either
 * with the confirm key or a press in the first corner area. Back, or a press in the second corner
 * area, returns to screen 2. Only refreshToggleLabel writes the toggle label, and both enter and
 * every flip call it, so the label matches the flag.
 */
package game.screen;

import com.valvotia.sound.SoundManager;
import com.valvotia.ui.Label;
import com.valvotia.ui.Panel;
import game.GameCanvas;
import game.GameUtils;
import game.key.KeyInput;
import game.util.LocalizedText;
import javax.microedition.lcdui.Graphics;

public final class OptionScreen implements Screen {

	private static OptionScreen instance; // 实例对象
	
	private Panel background; // 背景
	private Label titleLabel; // 标题标签
	private Label toggleLabel; // 开关标签
	
	private OptionScreen() {
		// 控件
		background = new Panel(3, 1);
		titleLabel = new Label(3, 3);
		titleLabel.setAlign((byte) 0);
		titleLabel.setText(LocalizedText.getInstance().getText("GAME_OPTION_TITLE"));
		// Given no text here; enter fills it from the current sound flag.
		toggleLabel = new Label(3, 2);
		toggleLabel.setAlign((byte) 0);
		
	}

	public static final OptionScreen getInstance() {
		if (instance == null) {
			instance = new OptionScreen();
		}
		return instance;
	}

	// 循环执行
	@Override
	public final void update() {
		// 返回键返回
		if (KeyInput.isPressed(8192)) {
			// 切换选单场景
			GameCanvas.setScreen(2);
			return;
		}
		// 确认键切换音乐
		else if (KeyInput.isPressed(20480)) {
			// 在开和关之间循环
			SoundManager.enabled = !SoundManager.enabled;
			refreshToggleLabel();
			
		}
		
	}

	// 释放场景
	@Override
	public final void exit() {

	}
	
	/**
	 * Reads the flag at call time, so once enter runs the label also reflects changes made outside
	 * this screen.
	 */
	private void refreshToggleLabel() {
		if (SoundManager.enabled)
			toggleLabel.setText(LocalizedText.getInstance().getText("GAME_OPTION_ON"));
		else
			toggleLabel.setText(LocalizedText.getInstance().getText("GAME_OPTION_OFF"));
		
	}

	// 进入场景
	@Override
	public final void enter() {
		// 更新开关的文本
		refreshToggleLabel();
	}

	// 绘制场景
	@Override
	public final void draw(Graphics g) {
		// 填充黑色
		GameCanvas.fillScreen(g, 0);
		// 绘制背景
		background.paint(g);
		// 绘制标题
		titleLabel.paint(g);
		// 绘制开关
		toggleLabel.paint(g);

	}

	@Override
	public final void handlePointer(int x, int y, byte type) {
		
		if (type == 0) {
			
			// Only presses (type 0) act, so one tap flips the flag once even if a release event
			// follows.
			if (GameUtils.inRect(x, y, cornerAreas[0])) {
				// 切换音乐开关
				SoundManager.enabled = !SoundManager.enabled;
				refreshToggleLabel();
				
			}
			
			else if (GameUtils.inRect(x, y, cornerAreas[1])) {
				// 取消操作
				GameCanvas.setScreen(2);
				
			}
			
		}
		
	}
	
}
