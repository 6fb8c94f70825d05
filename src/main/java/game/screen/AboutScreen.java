package game.screen;

import com.valvotia.ui.Label;
import com.valvotia.ui.Panel;
import game.GameCanvas;
import game.GameUtils;
import game.key.KeyInput;
import game.util.LocalizedText;
import javax.microedition.lcdui.Graphics;

/**
 * 关于屏幕，显示关于信息
 */
public final class AboutScreen implements Screen {
	
	private static AboutScreen instance; // 单例实例
	
	private Panel background; // 背景
	private Label titleLabel; // 标题标签
	private Label aboutText; // 关于文本标签
	
	/**
	 * 私有构造函数(单例模式)
	 */
	private AboutScreen() {
		// 创建控件
		background = new Panel(5, 1); // 背景
		titleLabel = new Label(5, 3); // 标题标签
		titleLabel.setAlign((byte) 0);
		titleLabel.setText(LocalizedText.getInstance().getText("ABOUT_TITLE")); // 标题文本
		// The scroll position is never reset. The instance is reused and enter does nothing, so a
		// later visit resumes where the last one stopped.
		aboutText = new Label(5, 2); // 关于文本标签（滚动显示）
		aboutText.setScrolling(true); // 启用滚动
		aboutText.setText(LocalizedText.getInstance().getText("ABOUT_UC_CONTENT")); // 关于文本
		aboutText.centered = true; // 居中对齐
		aboutText.textColor = 0xFFFF00; // 黄色文本
		
	}
	
	/**
	 * 获取单例实例
	 * @return AboutScreen实例
	 */
	public static final AboutScreen getInstance() {
		if (instance == null) {
			instance = new AboutScreen();
		}
		return instance;
	}
	
	/**
	 * 更新屏幕逻辑
	 * 处理滚动文本和按键输入
	 */
	@Override
	public final void update() {
		// Scrolling advances before the key check, so it also moves on the frame that leaves.
		aboutText.update(); // 更新滚动文本位置
		// 按返回键返回
		if (KeyInput.isPressed(8192)) {
			// 切换到选单屏幕
			GameCanvas.setScreen(2);
		}
		
	}
	
	/**
	 * 退出屏幕时调用 
	 * 无需清理操作
	 */
	@Override
	public final void exit() {
		
		
	}
	
	/**
	 * 进入屏幕时调用
	 * 无需初始化操作
	 */
	@Override
	public final void enter() {
		
		
	}
	
	/**
	 * 渲染屏幕
	 * @param g 图形上下文
	 */
	@Override
	public final void draw(Graphics g) {
		// 填充黑色背景
		GameCanvas.fillScreen(g, 0);
		
		// 绘制背景公告栏
		background.paint(g);
		// 绘制标题
		titleLabel.paint(g);
		// 绘制关于文本
		aboutText.paint(g);
		
	}
	
	/**
	 * 处理触摸事件
	 * @param x 触摸X坐标
	 * @param y 触摸Y坐标
	 * @param type 触摸类型（0=按下，其他=释放）
	 */
	@Override
	public final void handlePointer(int x, int y, byte type) {
		// 处理触摸按下事件
		if (type == 0) {
			// 检查是否点击返回按钮
			if (GameUtils.inRect(x, y, cornerAreas[1])) {
				// 切换到选单屏幕
				GameCanvas.setScreen(2);
			}
		}
	}

}
