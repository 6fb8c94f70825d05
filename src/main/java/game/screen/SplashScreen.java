/*
 * Shows either a centered logo or a waving loading text while a thread loads startup assets, then
 * moves to screen 2. enter picks the mode from the static logoMode flag and starts the thread,
 * which sets loaded once its load call returns. update watches that flag, finishes the remaining
 * loads on the game thread and switches screens. exit clears logoMode, so later entries use the
 * loading-text mode unless it is set again first.
 */
package game.screen;

import game.GameCanvas;
import game.GameUtils;
import sms.TextDraw;
import game.util.LocalizedText;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 启动屏幕，负责加载游戏主资源并显示加载动画
 * 支持两种模式：logo显示模式和资源加载模式
 */
public final class SplashScreen implements Screen {
    private String loadingText; // 动画显示原始字符串
    private int frameCount; // 帧计数
    /**
     * Static so it can be set before this screen is entered; enter, draw and the loader thread all
     * read it.
     */
    public static boolean logoMode; // 是否为logo显示模式
    /**
     * Written by the loader thread and read each frame by update.
     */
    private boolean loaded; // 资源加载完成标志
    private Image logoImage; // 游戏logo图片
    private int textIndex; // 动画索引

    /**
     * 更新屏幕逻辑
     * 处理加载动画和资源加载完成后的场景切换
     */
    @Override
    public final void update() {
        // 更新动画显示
        textIndex += 1;
        frameCount += 1;
        // Same wave as in LoadingScreen: textIndex runs from the text length up to
        // waveOffsets.length - 1, keeping draw's index textIndex - i between 1 and the last entry.
        if (textIndex > waveOffsets.length - 1) {
            textIndex = loadingText.length();
        }
        
        // 资源加载完成后切换到选单屏幕
        if (loaded) {
            // These run on the game thread after the loader finishes and before screen 2 is
            // entered.
            LocalizedText.getInstance().loadChineseText(); // 加载中文文本
            GameCanvas.scoreIcon = TextDraw.loadImage("score");
            GameCanvas.waveIcon = TextDraw.loadImage("wave");
            GameCanvas.setScreen(2); // 加载完成后切换到选单
        }
    }

    /**
     * 退出屏幕时调用 (释放资源)
     */
    @Override
    public final void exit() {
        logoImage = null; // 释放logo图片
        logoMode = false; // 重置logo模式
    }

    /**
     * 进入屏幕时调用
     * 初始化资源加载动画
     */
    @Override
    public final void enter() {
        if (logoMode) {
            logoImage = TextDraw.loadImage("logo"); // 加载logo图片
        }
        loaded = false; // 重置加载标志
        loadingText = LocalizedText.getInstance().getText("GAME_LOADING"); // 获取加载文本
        frameCount = 0; // 重置帧计数
        textIndex = loadingText.length(); // 初始化动画索引
        startLoaderThread(); // 启动资源加载线程
    }

    /**
     * 启动资源加载线程
     * 根据模式加载资源并处理加载完成事件
     */
    private void startLoaderThread() {
        Thread loaderThread = new Thread() {
            public final void run() {
                // logo模式
                if (logoMode) {
                    GameCanvas.loadGameImages();
                } 
                // 资源加载模式：加载游戏主资源
                else {
                    GameCanvas.loadMainMenu();
                }
                // Set only after the load call returns; if that call throws, run ends early and
                // update never switches screens.
                loaded = true; // 标记加载完成
            }
        };
        loaderThread.start(); // 启动线程
    }

    /**
     * 渲染屏幕
     * 根据模式显示logo或加载动画
     * @param g 图形上下文
     */
    @Override
    public final void draw(Graphics g) {
        // 填充黑色背景
        GameCanvas.fillScreen(g, 0);
        
        // logo模式：显示游戏logo
        if (logoMode) {
            // Anchor 3 is HCENTER | VCENTER, which centers the logo on (120, 160).
            g.drawImage(logoImage, 120, 160, 3); // 屏幕中央
        } 
        // 资源加载模式：显示加载动画
        else {
            for (int i = 0; i < loadingText.length(); i++) {
                g.setColor(0xFFE45F); // 黄色文本
                GameUtils.drawBorderedString(g, loadingText.substring(i, i + 1),
                    2 + i * charWidth, 
                    320 - waveOffsets[textIndex - i], 0x24,
                    0xF5F7D0, 0x62272F);
            }
        }
    }

    /**
     * 处理触摸事件
     * @param x 触摸X坐标
     * @param y 触摸Y坐标
     * @param type 触摸类型（0=按下，其他=释放）
     */
    @Override
    public final void handlePointer(int x, int y, byte type) {
        // 启动屏幕不需要处理输入
    }
}
