/*
 * Runs five level-loading steps in order on a thread started by enter, sharing only the progress
 * counter with the game thread. The steps release the old level, load the map, then the model ids,
 * then the animations, and finally the level and its resources. Progress then reaches 100 and
 * update calls GameCanvas.updateState. Every enter resets progress to 0 and starts a new thread,
 * while update and draw animate the loading text.
 */
package game.screen;

import com.valvotia.mdl.ani.AnimationCache;
import com.valvotia.mdl.map.MapManager;
import com.valvotia.mdl.map.MapRenderer;
import com.valvotia.res.ResourceManager;
import game.GameCanvas;
import game.GameUtils;
import game.LevelLoader;
import game.util.LocalizedText;
import javax.microedition.lcdui.Graphics;

/**
 * Loads a level on a background thread. Meanwhile update and draw show a wave animation over the
 * loading text.
 */
public final class LoadingScreen implements Screen {
	private String loadingText;      // 进度动画播放的字符串
	/**
	 * Volatile because the loader thread writes it and update reads it on the game thread.
	 */
	private volatile int progress;       // 读取的当前阶段
	private static LoadingScreen instance;
	private int animationIndex;                // 进度动画播放索引
	
	// 获取单例
	public static final LoadingScreen getInstance() {
		if (instance == null) {
			instance = new LoadingScreen();
		}
		return instance;
	}
	
	private void startLoadingThread() {
		new Thread() {
			public final void run() {
                long lastUpdate;
				try {
					
					while (progress < 100) {
                        lastUpdate = System.currentTimeMillis();
						loadNextStep();
                        long now = System.currentTimeMillis();
                        // Pads each step to at least 20 ms, so a step that takes 5 ms is followed
                        // by a 15 ms sleep.
                        if (now - lastUpdate < 20)
                            Thread.sleep(20 - (now - lastUpdate));
                        
					}
					
				}
				
				catch (Exception e) {
					e.printStackTrace();
					
				}
				
			}
			
		}.start();
		
	}

	/**
	 * Progress is raised before the checks, so consecutive calls run steps 1 to 5 in turn. Step 3
	 * stores the model ids that step 4 passes to AnimationCache.load, so they cannot swap.
	 */
	private int loadNextStep() {
		progress++;
		if (progress == 1) {
			// Release resources.
			GameCanvas.releaseLevel(false);
			
		}
		
		else if (progress == 2) {
			MapRenderer.getInstance().load(GameCanvas.stageCount, "/bin/map.bin");
			MapManager.getInstance().renderer = MapRenderer.getInstance();

		} else if (progress == 3) {
			// Load resouces
            GameCanvas.modelIds = AnimationCache.loadModelIds(GameCanvas.stageCount);

		} else if (progress == 4) {
			// Load resources.
			AnimationCache.load("/bin/animation.bin", GameCanvas.modelIds,
                    ResourceManager.animCaches, ResourceManager.animations);
			AnimationCache.refresh(ResourceManager.animations);
			
		} else if (progress == 5) {
			// Load level.
			LevelLoader.load(GameCanvas.stageCount);
			// Load level resources.
            ResourceManager.loadLevelResources(GameCanvas.stageCount);

            // Jumping to 99 makes the next call raise progress to 100 without matching any branch,
            // which ends the thread's loop after six calls.
            progress = 99;

		}
		
		return progress;
		
	}
	
	// 循环执行
	public final void update() {

        animationIndex++;
        // animationIndex runs from the text length up to waveOffsets.length - 1 and then restarts,
        // so draw's index animationIndex - i stays between 1 and the last entry. This needs
        // waveOffsets to have more entries than the loading text has characters.
        if (animationIndex > waveOffsets.length - 1) {
            animationIndex = loadingText.length();
		}
		
		// 加载完成
        if (progress >= 100) {
            GameCanvas.updateState();
		}
		
	}

	// 释放场景
	public final void exit() {
		GameCanvas.state = 0;

		
	}

	// 进入场景
	public final void enter() {
		progress = 0;
		loadingText = LocalizedText.getInstance().getText("GAME_LOADING");
		animationIndex = loadingText.length();
		startLoadingThread();
	}

	// 绘制场景
	public final void draw(Graphics g) {
		// 填充黑色
		GameCanvas.fillScreen(g, 0);

        for (int i = 0; i < loadingText.length(); i++) {
            g.setColor(0xFFE45F);
			// 绘制动画
            GameUtils.drawBorderedString(g, loadingText.substring(i, i + 1), 2 + i * charWidth,
                    320 - waveOffsets[animationIndex - i], 36, 0xF5F7D0, 0x62272F);
		}

	}

	public final void handlePointer(int x, int y, byte type) {
		
	}
	
}
