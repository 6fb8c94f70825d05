package game.screen;

import com.valvotia.ui.Label;
import com.valvotia.ui.Panel;
import game.key.KeyInput;
import javax.microedition.lcdui.Graphics;

/**
 * 对话框控件，显示消息并提供确认/取消按钮
 */
public final class ClueDialog {
	private Panel frame; // 对话框背景框架
	private Label messageLabel; // 消息文本标签

	private String message; // 对话框消息文本

	/**
	 * 构造函数
	 * 
	 * @param message 对话框显示的消息文本
	 */
	public ClueDialog(String message) {
		// 创建对话框背景
		frame = new Panel(9, 1);
		
		// 创建消息标签
		messageLabel = new Label(9, 2);
		messageLabel.setAlign((byte) 1);
		this.message = message; // 保存消息
		messageLabel.setText(message); // 设置消息文本
	}
	
	/**
	 * 检查确认按钮是否被按下
	 * @return 如果确认按钮被按下返回true，否则返回false
	 */
	public final boolean isConfirmPressed() {
		// Uses the same confirm and back key codes that the screens check directly, so the owning
		// screen must not act on those keys again in the same frame.
		return KeyInput.isPressed(20480);
	}
	
	/**
	 * 检查返回按钮是否被按下
	 * @return 如果返回按钮被按下返回true，否则返回false
	 */
	public final boolean isBackPressed() {
		return KeyInput.isPressed(8192);
	}
	
	/**
	 * 渲染对话框
	 * 
	 * @param g 图形上下文
	 */
	public final void paint(Graphics g) {
		// 绘制对话框背景
		frame.paint(g);
		// 绘制消息文本
		messageLabel.paint(g);
	}
	
}
