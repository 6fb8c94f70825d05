package game.screen;

import game.GameService;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏屏幕接口，所有屏幕类必须实现此接口
 * 定义了屏幕的生命周期方法和触摸交互区域
 */
public interface Screen extends GameService {

    // 确认/取消按钮的触摸区域 {左,上,右,下,动作ID}
    public static final int[][] confirmAreas = {
            {2, 204, 31, 228, 0},       // 确认按钮
            {211, 204, 238, 229, 1}     // 取消按钮
    };

    // 角落按钮的触摸区域 {左,上,右,下,动作ID}
    public static final int[][] cornerAreas = {
            {1, 295, 32, 320, 0},       // 确认（左下角）
            {209, 293, 240, 320, 1}     // 取消（右下角）
    };

    // 进入屏幕时初始化
    public void enter();

    // 每帧更新屏幕逻辑
    public void update();

    // 渲染屏幕
    public void draw(Graphics g);

    // 退出屏幕时清理资源
    public void exit();

    // 处理触摸事件
    public void handlePointer(int x, int y, byte type);

}
