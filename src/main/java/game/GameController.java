package game;

import com.valvotia.mdl.ani.AnimationRegistry;
import com.valvotia.res.ResourceManager;
import com.valvotia.ui.PopupFrame;

import game.key.KeyInput;
import game.object.MapObject;
import game.object.ObjectManager;
import game.object.Projectile;

/**
 * Starts the current stage again (pause menu restart, result screen retry).
 */
public final class GameController {

	private static GameController instance;

	public static final GameController getInstance() {
		if (instance == null) {
			instance = new GameController();
		}
		return instance;
	}

	/**
	 * Runs after the caller's PathFinder.init, parseLevelText, initLevelStats, initLevel and
	 * setScreen(4). Destroyed actors wrote their flags into the level records, so the records and
	 * scripts are reloaded and the level is built again.
	 */
	public final void restart() {
		ResourceManager.loadLevelResources(GameCanvas.stageCount);
		LevelLoader.load(GameCanvas.stageCount);
		GameCanvas.initLevel();
		Projectile.clearAll();
		for (int i = 0; i < AnimationRegistry.cachedAnims.length; i++) {
			AnimationRegistry.cachedAnims[i] = null;
		}
		ObjectManager.reset();
		for (int i = 0; i < PopupFrame.slots.length; i++) {
			PopupFrame.removeSlot(i);
		}
		MapObject.scriptPaused = false;
		MapObject.emoteBusy = false;
		GameCanvas.baseHit = false;
		MapCursor.getInstance().enter();
		KeyInput.reset();
	}
}
