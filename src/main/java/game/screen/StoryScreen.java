package game.screen;

import com.valvotia.font.FontAtlas;
import game.GameCanvas;
import game.GameUtils;
import sms.TextDraw;
import game.key.KeyInput;
import game.util.LocalizedText;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 故事屏幕，显示剧情文本带渐变效果
 */
public final class StoryScreen implements Screen {
    private int textY; // 文本Y位置
    private int imageHeight; // 图片高度
    private String[] pages; // 故事页面文本数组
    private String storyText; // 完整故事文本
    /**
     * Works as darkness. draw draws the text in the inverted gray of this value, so 255 gives
     * black (invisible on the black fill) and 0 gives white.
     */
    private int fadeValue; // 渐变效果值(0-255)
    private int pageIndex; // 当前页面索引
    private Image storyImage; // 故事图片
    private int fadeStep; // 渐变步长
    private byte phase; // 当前阶段：0=淡入，1=淡出
    private int phaseTicks; // 阶段计时器

    /**
     * 更新故事屏幕逻辑
     * 处理文本渐变效果和按键输入
     */
    @Override
    public final void update() {
        // 0=淡入阶段，逐渐显示文本
        if (phase == 0) {
            phaseTicks++;
            // With step 20, a fade from 255 reaches 0 in 13 frames: 255 - 12*20 = 15, then clamped
            // at 0.
            fadeValue -= fadeStep; // 渐亮效果
            if (fadeValue <= 0) {
                fadeValue = 0;
            }
            // Phase 0 lasts 40 ticks whether or not the fade has finished. phaseTicks is not
            // touched in phase 1, so it is still 0 when the next page starts.
            if (phaseTicks >= 40) {
                phase = 1; // 切换到淡出阶段
                phaseTicks = 0;
            }
        } 
        // 1=淡出阶段，逐渐隐藏文本
        else if (phase == 1) {
            fadeValue += fadeStep; // 渐暗效果
            // A page changes only once the text is fully dark. On the last page the screen
            // switches to 3 instead.
            if (fadeValue >= 255) {
                fadeValue = 255;
                // 检查是否为最后一页
                if (pageIndex >= pages.length - 1) {
                    // 结束故事
                    GameCanvas.setScreen(3);
                } else {
                    // 显示下一页
                    pageIndex++;
                    phase = 0; // 重置到淡入阶段
                }
            }
        }
        
        // 返回键跳过故事
        if (KeyInput.isPressed(8192)) {
            // 结束故事
            GameCanvas.setScreen(3);
        }
    }

    /**
     * 退出屏幕时调用
     * 释放故事图片资源
     */
    @Override
    public final void exit() {
        storyImage = null; // 释放图片
    }

    /**
     * 进入屏幕时调用
     * 初始化故事文本和图片
     */
    @Override
    public final void enter() {
        // 获取故事文本
        storyText = LocalizedText.getInstance().getText("GAME_STORY");
        // 拆分文本为多页（以"|"为分隔符）
        pages = GameUtils.split(storyText, "|");
        pageIndex = 0; // 从第一页开始
        phaseTicks = 0; // 重置计时器
        phase = 0; // 设置为淡入阶段
        fadeValue = 255; // 初始完全透明
        fadeStep = 20; // 设置渐变速度
        // Only page index 2 draws this image.
        storyImage = TextDraw.loadImage("story"); // 加载故事图片
        // 计算文本绘制位置
        imageHeight = storyImage.getHeight();
        textY = 320 - imageHeight - FontAtlas.getGlyphHeight((byte) 1);
        // 重置按键输入
        KeyInput.reset();
    }

    /**
     * 渲染屏幕
     * @param g 图形上下文
     */
    @Override
    public final void draw(Graphics g) {
        // 填充黑色背景
        GameCanvas.fillScreen(g, 0);
        // 如果是第三页，绘制故事图片
        if (pageIndex == 2) {
            // Anchor 0x11 is TOP|HCENTER, so x 120 centres the image on the 240-wide screen.
            g.drawImage(storyImage, 120, 0, 0x11); // 顶部居中
        }
        // 计算渐变颜色值
        int fadeColor = (fadeValue << 16) | (fadeValue << 8) | fadeValue;
        // 绘制故事文本（当前页）
        GameUtils.drawBorderedString(g, pages[pageIndex], 120, 160, 0x21, ~fadeColor, 0);
        // 绘制 skip 提示文本
        g.setClip(0, 0, 240, 320);
        FontAtlas.drawText(LocalizedText.getInstance().getText("GAME_STORY_SKIP"), 
            (byte) 1,
            240 - GameCanvas.font.cellSize, 
            320 - GameCanvas.font.cellSize, 
            g);
    }

    /**
     * 处理触摸事件
     * @param x 触摸X坐标
     * @param y 触摸Y坐标
     * @param type 触摸类型（0=按下，其他=释放）
     */
    @Override
    public final void handlePointer(int x, int y, byte type) {
        // 检查是否点击"跳过"区域
        if (x >= 190 && x <= 240 && y >= 280 && y <= 320) {
            // 结束故事
            GameCanvas.setScreen(3);
        }
    }
}
