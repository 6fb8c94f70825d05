/*
 * Shows a multiline, paged help text under a title, with a page counter and a footer panel. The
 * back key, or a press inside the second corner area, switches to screen 2. getInstance builds the
 * single instance lazily, so the widgets and the localized text are fetched only once. enter fills
 * the page counter, and update refreshes it only on frames where the content label's update
 * returns true.
 */
package game.screen;

import com.valvotia.ui.Label;
import com.valvotia.ui.Panel;
import game.GameCanvas;
import game.GameUtils;
import game.key.KeyInput;
import game.util.LocalizedText;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen implements Screen {

	private static HelpScreen instance; // 属性：实例
	
	private Panel background; // 背景
	private Label titleLabel; // 标题标签
	private Panel footer; // 底部区域
	
	private Label contentLabel; // 内容标签
	private Label pageLabel; // 页码标签
	
	// 静态文本：操作描述
	private static String helpText = null;

	/**
	 * Runs once through getInstance, so the localized title and help text read here are not read
	 * again on later entries.
	 */
	private HelpScreen() {
		// 控件
		background = new Panel(4, 1);
		footer = new Panel(4, 4);
		
		pageLabel = new Label(4, 5);
		pageLabel.centered = true;
		pageLabel.padding = 3;
		titleLabel = new Label(4, 3);
		titleLabel.setAlign((byte) 0);
		titleLabel.setText(LocalizedText.getInstance().getText("HELP_TITLE"));
		// 内容较长，启用多行显示
		contentLabel = new Label(4, 2);
		contentLabel.centered = true;
		contentLabel.setMultiline(true);
		helpText = LocalizedText.getInstance().getText("HELP_CONTENT");
		contentLabel.setText(helpText);
		contentLabel.textColor = 0xFFFFFF;
		
	}

	public static final HelpScreen getInstance() {
		if (instance == null) {
			instance = new HelpScreen();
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
			// Returning here skips the content update on the frame the screen is left.
			return;
		}
		// 处理内容标签
		if (contentLabel != null && contentLabel.update()) {
			// 更新页码
			pageLabel.textColor = 0xFFFF00;
			// currentPage counts from zero, so page 0 of 3 shows "1/3".
			pageLabel.setText((contentLabel.currentPage+1) + "/" + contentLabel.pageCount);
		}
		
	}

	// 释放场景
	@Override
	public final void exit() {

	}

	// 进入场景
	@Override
	public final void enter() {
		// 更新页码
		pageLabel.textColor = 0xFFFF00;
		// Needed because update rewrites the counter only on frames when the content label reports
		// a change.
		pageLabel.setText((contentLabel.currentPage+1) + "/" + contentLabel.pageCount);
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
		// 绘制内容
		contentLabel.paint(g);
		// 绘制页码
		pageLabel.paint(g);
		// 绘制底部区域
		footer.paint(g);
		
	}

	@Override
	public final void handlePointer(int x, int y, byte type) {
		
		if (type == 0) {

			if (GameUtils.inRect(x, y, cornerAreas[1])) {
				// 取消操作
				GameCanvas.setScreen(2);
				
			}
			
		}
		
	}
	
}
