/*
 * Runs the game's display and main loop: a thread requests a repaint about every 70 ms, and paint
 * both updates and draws, choosing in turn the pause overlay, the splash, the SMS purchase UI, the
 * in-game purchase menu or the current Screen. The canvas is itself a Screen, and its update,
 * draw, enter and exit methods run the level (screenId 4) or the menu (screenId 7). Level actors
 * live in a fixed pool of 200 shells threaded by index arrays into an active list from headIndex
 * and a free list from freeIndex. updateActors moves level actors between the two lists as the
 * camera rect overlaps them. A level is set up by updateState in the order parseLevelText,
 * initLevel, updateActors, then initLevelStats or a saved-game load. Most state is static and
 * shared with the screens and game objects.
 */
package game;

import com.valvotia.effect.EffectFlags;
import com.valvotia.font.BitmapFont;
import com.valvotia.mdl.ani.AnimationCache;
import com.valvotia.mdl.ani.AnimationPlayer;
import com.valvotia.mdl.ani.AnimationRegistry;
import com.valvotia.mdl.map.MapManager;
import com.valvotia.mdl.map.MapRenderer;
import com.valvotia.res.ResourceManager;
import com.valvotia.sound.SoundManager;
import com.valvotia.ui.PopupFrame;
import com.valvotia.ui.UiResources;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import game.key.KeyInput;
import game.object.ActorWithLogic;
import game.object.MapObject;
import game.object.ObjectManager;
import game.object.Projectile;
import game.object.Unit;
import game.screen.LanguageScreen;
import game.screen.LevelSelectScreen;
import game.screen.MenuScreen;
import game.screen.Screen;
import game.screen.ScreenFactory;
import game.screen.SplashScreen;
import game.util.LocalizedText;
import game.util.PathFinder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sms.GameData;
import sms.KeyState;
import sms.SaveStore;
import sms.TextDraw;
import sms.smsUI.SmsUi;

/**
 * The constructor stores the single instance in instance; static code reaches per-instance fields
 * such as slotRects through it.
 */
public final class GameCanvas extends FullCanvas implements Runnable, Screen {

	/**
	 * The run loop repeats while this is true and calls exitApp once it turns false.
	 */
	public static boolean running;
	/**
	 * Set by updateActors while any active actor has scriptReady; while set, updateGame ignores
	 * the keys that open the menu screen and the shop.
	 */
	public static boolean paused;
	/**
	 * Selects the line of configText that parseLevelText reads and the sound that plays on the
	 * level screen.
	 */
	public static int stageCount;
	/**
	 * Starting gold plus the bought start money; each slot price in Unit.statTable is compared
	 * against it.
	 */
	public static int gold;
	public static int hpValue;
	public static int maxWave;
	public static int bonusValue;
	public static int wave;
	/**
	 * When 1, the HUD draws the wuxian image in place of maxWave.
	 */
	public static byte flag;
	/**
	 * Picks a pair of entries in Unit.startStats, at 2*difficulty and 2*difficulty+1.
	 */
	public static byte difficulty;
	public static boolean baseHit;

	public static GameCanvas instance;

	public static int screenId;
	public static Screen currentScreen; 
	public static BitmapFont font;
	public static BitmapFont bigFont;
	public static BitmapFont smallFont;

	/**
	 * Set by hideNotify and cleared only by one mapped key action in keyPressed; while set, paint
	 * draws just the pause text.
	 */
	public static boolean pausedFlag = false;

	/**
	 * Type for the next shell created with a negative index; createActorShell resets it to -1
	 * after using it.
	 */
	public static int pendingActorType = -1;

	public static Image[] hpImages;
	public static int hpWidth;
	public static int hpHeight;
	/**
	 * nextIndex and prevIndex link the 200 shells into two lists, the active list from headIndex
	 * and the free list from freeIndex, and -1 ends a list.
	 */
	public static int[] nextIndex = new int[200];
	public static int[] prevIndex = new int[200];
	public static int headIndex;
	public static int freeIndex;
	/**
	 * Per-frame draw order built by drawSortedActors. sortCurrent also holds the saved next index
	 * while updateActors walks the active list.
	 */
	public static int[] sortNext = new int[200];
	public static int sortCurrent;
	/**
	 * Maps a level actor index to its shell index, or -1 while the actor is inactive.
	 */
	public static short[] actorIndexMap;
	/**
	 * Per level actor, the tile mask of its rect from computeMask, compared with the camera mask
	 * in updateActors.
	 */
	public static long[] actorMaskMap;
	public static MapObject[] actors = new MapObject[200];
	public static int[] modelIds;
	/**
	 * Chosen by updateState: 0 starts a level from its data, 1 also loads the saved level, and 2
	 * only switches to the level screen.
	 */
	public static byte state;
	public static String configText;
	public static String levelText;

	static {
		// Runs when the class loads; loadGameImages calls MapManager.init again.
		MapManager.init();
	}

	public static boolean ready = true;
	/**
	 * updateActors treats touchX and touchY both at 0 or more as an active drag.
	 */
	public static int touchY;
	public static int touchX;

	public static Image gameUI;
	static Image wuxianImage;
	static Image uiBack;
	static Image uiBackBottom;
	public static Image mainMenuImage;
	public static Image scoreIcon;
	public static Image waveIcon;
	static Image goldIcon;
	private static Image[] numberImages;
	private static AnimationPlayer cursorAnim;
	public static AnimationPlayer[] slotAnims;
	/**
	 * Index of the chosen build slot; updateSlots and handlePointer keep it below affordableCount
	 * when possible.
	 */
	public static int selectedSlot;
	public static int slotCount;
	public static int affordableCount;
	/**
	 * Horizontal offset of the first slot; drawSlots and the touch rects both use a 30-pixel step
	 * from it.
	 */
	public static int slotOffset;
	/**
	 * Finger x and camera offset at the moment of a press, used by pointerDragged to scroll by the
	 * finger's travel.
	 */
	int pointerStartX;
	int pointerStartScroll;
	int[][] slotRects;
	public static Image splashImage;
	public static Image loadingImage;
	/**
	 * Counts splash paints; checkSplash ends the splash once it passes 40.
	 */
	public static int splashFrame;
	public static boolean splashDone;
	public static boolean smsActive;
	/**
	 * The purchase action currently open; onPurchase and onPurchaseFailed branch on it, and -1
	 * means a plain message.
	 */
	public static int smsAction;
	public static boolean inGame;
	public static boolean menuActive;

	/**
	 * Two menu entries; updateMenu maps entry 0 to purchase action 0 and entry 1 to action 3.
	 */
	public static final String[] menuItems = new String[]{"\u8d2d\u4e70\u91d1\u5e01", "\u76f4\u63a5\u8fc7\u5173"};
	public static int menuIndex = 0;
	/**
	 * Replaced for each entry on every drawMenu call.
	 */
	static int[] menuRect = new int[]{1, 1, 1, 1};

	public GameCanvas() {
		super();
		setFullScreenMode(true);
		// Set before anything else so that static code run during setup can reach the canvas.
		instance = this;
		running = true;
		SplashScreen.logoMode = true;
		// The splash images must be loaded before the first paint, because paint shows the splash
		// until splashDone.
		initSplash();
		initSmsSdk();
		setScreen(0);
		// Started last, so the first repaint already sees screen 0 and the SMS screen size.
		new Thread(this).start();
	}

	public static final void loadGameImages() {
		Image full;
		int frameW;
		int frameH;
		
		// Each image load is guarded by a null check, so repeated calls keep loaded images. The
		// calls after the guarded loads run again on every call.
		if (gameUI == null) {
			gameUI = TextDraw.loadImage("gameUI");
		}
		if (wuxianImage == null) {
			wuxianImage = TextDraw.loadImage("wuxian");
		}
		if (goldIcon == null) {
			goldIcon = TextDraw.loadImage("s");
		}
		if (uiBack == null) {
			uiBack = TextDraw.loadImage("uiback");
			// Transform 3 is the 180-degree rotation, so the bottom bar is the top bar turned
			// over; drawHud anchors it at the screen's bottom edge.
			uiBackBottom = Image.createImage(uiBack, 0, 0, uiBack.getWidth(), uiBack.getHeight(), 3);
		}
		if (numberImages == null) {
			// The waveNum strip holds 11 equal frames side by side. For example, a 110-pixel strip
			// gives 10-pixel frames. Frame 10 is the separator that drawHud draws between wave and
			// maxWave.
			numberImages = new Image[11];
			full = TextDraw.loadImage("waveNum");
			frameW = full.getWidth() / 11;
			frameH = full.getHeight();

			for (int i = 0; i < 11; i++) {
				numberImages[i] = Image.createImage(full, i * frameW, 0, frameW, frameH, 0);
			}
		}
		loadHpImages();
		initResources();
		loadMainMenu();
		MapManager.init();
		ObjectManager.reset();
		GameUtils.initImages();
		PopupFrame.loadImages();
	}

	public static final void loadMainMenu() {
		if (mainMenuImage == null) {
			mainMenuImage = TextDraw.loadImage("mainMenu");
		}
		LevelSelectScreen.loadImages();
	}

	public static final void loadHpImages() {
		Image img;
		int w;
		int h;
		
		// The hp image holds two frames stacked vertically. For example, a 40-pixel-tall image
		// gives two 20-pixel frames at y 0 and y 20.
		hpWidth = w = (img = TextDraw.loadImage("hp")).getWidth();
		hpHeight = h = img.getHeight() / 2;
		hpImages = new Image[2];
		hpImages[0] = Image.createImage(img, 0, 0, w, h, 0);
		hpImages[1] = Image.createImage(img, 0, h, w, h, 0);
	}

	private static void initResources() {
		// The fonts load first because MapObject.defaultLayer is taken from font.cellSize.
		font = new BitmapFont("/bin/font.bin");
		bigFont = new BitmapFont("/bin/bigfont.bin");
		smallFont = new BitmapFont("/bin/smallfont.bin");
		MapObject.defaultLayer = font.cellSize;
		ResourceManager.load();
		UiResources.getInstance();
		UiResources.loadAnimations();
		LevelLoader.load();
		ResourceManager.loadMap();
		ResourceManager.initAnimations();
		// Fills configText, which parseLevelText reads when a level starts.
		loadConfig();
		SoundManager.init();
		SoundManager.enabled = true;
	}

	public static final int getActorColor(int index) {
		short actorType;
		
		// Type 0 gets a fixed light colour; every other type looks up GameService.actorColors by
		// type.
		switch (actorType = ResourceManager.actorInfo[index][0]) {
		case 0:
			return 0xf5f7d0;
		default:
			return GameService.actorColors[actorType];
		}
	}

	/**
	 * Returns true once the animation reports hasState(4) after this frame; a null player gives
	 * false.
	 */
	public static final boolean drawAnimation(Graphics g, AnimationPlayer anim) {
		if (anim == null) {
			return false;
		}
		anim.update();
		anim.paint(g, null);
		
		if (anim.hasState(4)) {
			return true;
		}
		return false;
		
	}

	/**
	 * Walks the active list and paints each open dialog. When a dialog's update reports it
	 * finished, that actor is reset and the walk stops, so the later dialogs are painted from the
	 * next frame on.
	 */
	private static void drawActors(Graphics g) {
		int index;
		MapObject actor;
		
		index = headIndex;
		
		while (index >= 0) {
			actor = actors[index];
			if (actor.dialogActive) {
				if (actor.updateDialog()) {
					actor.reset();
					return;
				}
				actor.paintDialog(g);
			}
			index = nextIndex[index];
		}
	}

	/**
	 * freeAll true also frees animations and registry caches and requests GC; false keeps them for
	 * the next level. The map renderer is cleared only when a map exists.
	 */
	public static final void releaseLevel(boolean freeAll) {
		AnimationCache.clear(ResourceManager.animCaches);
		ResourceManager.actorData = null;
		ResourceManager.actorOffsets = null;
		actorIndexMap = null;
		actorMaskMap = null;
		if (MapManager.getInstance().renderer != null) {
			MapRenderer.getInstance().clear(freeAll);
		}
		releaseAnimations(freeAll);
		ResourceManager.layerA = null;
		ResourceManager.layerB = null;
		ResourceManager.layerShortTable = null;
		ResourceManager.layerByteTable = null;
		LevelLoader.gridA = null;
		LevelLoader.gridB = null;
		LevelLoader.gridC = null;
		PathFinder.getInstance().reset();
		MapCursor.getInstance().reset();
		cursorAnim = null;
		slotAnims = null;
		// The slot bar's touch rects are rebuilt for the next level's slots.
		instance.slotRects = null;
		Projectile.clearAll();
		ActorWithLogic.logicActive = false;
		// Every popup slot is removed, whatever the next level holds.
		for (int i = 0; i < PopupFrame.slots.length; i++) {
			PopupFrame.removeSlot(i);
		}
		MapObject.scriptPaused = false;
		KeyInput.setKeyFilter(0);
		if (freeAll) {
			for (int i = 0; i < AnimationRegistry.cachedAnims.length; i++) {
				AnimationRegistry.cachedAnims[i] = null;
			}
			System.gc();
		}
	}

	public static final void updateState() {
		int i;
		
		// States 0 and 1 rebuild the level the same way up to the actors' first update. State 0
		// then sets fresh stats from the level text, and state 1 takes them from
		// SaveGame.loadLevel and drops all projectiles.
		switch (state) {
			case 0:
				// The path finder is initialised before the level is built; parseLevelText must
				// run before initLevelStats, which counts waves in levelText.
				PathFinder.getInstance().init();
				parseLevelText();
				initLevel();
				// A first updateActors pass activates the actors the camera already covers before
				// the level screen is entered.
				updateActors();
				initLevelStats();
				setScreen(4);
				MapCursor.getInstance().enter();
				for (i = 0; i < LevelLoader.slotValues.length; i++) {
					if (LevelLoader.slotStates[i] == 2) {
						LevelLoader.slotValues[i] = 0;
					}
				}
				break;
				
			case 1:
				PathFinder.getInstance().init();
				parseLevelText();
				initLevel();
				updateActors();
				SaveGame.loadLevel();
				Projectile.clearAll();
				setScreen(4);
				MapCursor.getInstance().enter();
				for (i = 0; i < LevelLoader.slotValues.length; i++) {
					if (LevelLoader.slotStates[i] == 2) {
						LevelLoader.slotValues[i] = 0;
					}
				}
				break;
				
			case 2:
				setScreen(4);
		}
		
		// Runs after every state, including state 2. It also zeroes the slot values whose state is
		// 2 and resets key input, so a key held during loading does not act in the level.
		EffectFlags.addFlags((short)2, (byte)0);
		for (i = 0; i < LevelLoader.slotValues.length; i++) {
			if (LevelLoader.slotStates[i] == 2) {
				LevelLoader.slotValues[i] = 0;
			}
		}
		KeyInput.reset();
	}

	private static void loadConfig() {
		DataInputStream inputStream = null;
		
		try {
			// Calling getClass on a String gives a Class whose getResourceAsStream reads the
			// absolute jar path. The whole file is decoded with the default charset, and on an
			// exception configText keeps its previous value.
			inputStream = new DataInputStream("".getClass().getResourceAsStream("/gameConfig.bin"));
			configText = new String(GameUtils.readAll(inputStream));
			
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * levelText becomes line number stageCount (counting from 0) of configText, without its
	 * newline. For example, with "a\nb\nc\n" and stageCount 1, the first newline is at 1, the next
	 * at 3, and levelText is "b"; stageCount 0 gives "a". The chosen line must be followed by a
	 * '\n'.
	 */
	public static final void parseLevelText() {
		int lineCount = 0;
		int i = 0;
		int j = 0;
		
		if (stageCount > 0) {
			while (lineCount < stageCount) {
				for (i = 0; i < configText.length(); ++i) {
					if (configText.charAt(i) == '\n') {
						++lineCount;
						if (lineCount == stageCount) {
							for (j = i + 1; j < configText.length(); ++j) {
								if (configText.charAt(j) == '\n') {
									levelText = configText.substring(i + 1, j);
									return;
								}
							}
						}
					}
				}
			}
			
		} else {
			
			for (i = 0; i < configText.length(); i++) {
				if (configText.charAt(i) == '\n') {
					levelText = configText.substring(0, i);
					return;
				}
			}
			
		}
	}

	/**
	 * Unit.startStats holds two values per difficulty: starting gold, then hp. The wave count is the
	 * number of '|' plus one, so "x|y|z" gives 3. This must run after parseLevelText.
	 */
	public static final void initLevelStats() {
		// For example, difficulty 1 reads startStats[2] for gold and startStats[3] for hp, and
		// getStartMoney adds the bought extra gold.
		gold = Unit.startStats[difficulty * 2] + getStartMoney();
		hpValue = Unit.startStats[difficulty * 2 + 1];
		bonusValue = 0;
		
		int waves = 1;
		
		for (int i = 0; i < levelText.length(); i++) {
			if (levelText.charAt(i) == '|') {
				++waves;
			}
		}
		
		maxWave = waves;
		wave = 0;
		ActorWithLogic.enemiesAlive = 0;
	}

	public static final void initLevel() {
		// The shells are replaced before the links are rebuilt, because resetActorLinks sets the
		// state of the new shells.
		resetActors();
		resetActorLinks();
		
		// Each level actor starts inactive, and its tile mask is computed once here from its
		// stored rect.
		for (int i = 0; i < ResourceManager.actorCount; i++) {
			actorIndexMap[i] = -1;
			readActorRect(i, MapObject.scratchRect);
			actorMaskMap[i] = computeMask(MapObject.scratchRect);
		}
		
		Camera.useLockRect = false;
		Camera.useTargetRect = false;
		// ready is true here so that setView gets true on level start; updateGame passes false
		// each frame.
		ready = true;
		KeyInput.reset();
		MapManager.getInstance().setView(Camera.offsetX, Camera.offsetY, ready);
	}

	private static void resetActors() {
		
		// The previous shells' animations are released before each slot gets a fresh MapObject.
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null && actors[i].animation != null) {
				actors[i].animation.release();
				actors[i].animation = null;
			}
			actors[i] = new MapObject();
		}
		
	}

	private static void resetActorLinks() {
		int i = 0;
		
		if (Debug.enabled) {
			Debug.activeCount = 0;
		}
		
		// Chains all 200 shells into the free list 0 → 1 → … → 199 and leaves the active list
		// empty.
		for (i = 0; i < 200; i++) {
			nextIndex[i] = (short)(i + 1);
			prevIndex[i] = (short)(i - 1);
			actors[i].state = -1;
		}
		
		prevIndex[0] = -1;
		nextIndex[199] = -1;
		headIndex = -1;
		freeIndex = 0;
	}

	public static final void releaseAnimations(boolean freeAll) {
		int i;
		
		// With freeAll false nothing is released, so animations carry over to the next level.
		if (freeAll) {
			for (i = 0; i < ResourceManager.animationCount; ++i) {
				if (ResourceManager.animations[i] != null) {
					ResourceManager.animations[i].free();
					ResourceManager.animations[i] = null;
					System.out.println("DEBUG >>\u3000realse animation[" + i + "].");
				}
			}
			for (i = 0; i < ResourceManager.animCaches.length; i++) {
				if (ResourceManager.animCaches[i] != null) {
					ResourceManager.animCaches[i].release();
					ResourceManager.animCaches[i] = null;
				}
			}
			MapRenderer.cache = null;
		}
	}

	public static final void setScreen(int screenId) {
	
		// The old screen exits while screenId still names it; the canvas's own exit uses screenId
		// to choose between stopping the level sound and closing the menu.
		if (currentScreen != null) {
			currentScreen.exit();
			currentScreen = null;
		}
		
		// screenId is set before the factory call and enter, which the canvas's enter and draw
		// branch on.
		GameCanvas.screenId = screenId;
		currentScreen = ScreenFactory.create((byte)screenId);
		
		if (currentScreen == null) {
			System.out.println("current screen is null, plz check ScreenFactory Class");
		}
		
		if (currentScreen != null) {
			currentScreen.enter();
		}
	}

	public static final MapObject getActor(int id) {
		// A level actor not yet active is spawned as permanent and activated on demand, so the
		// returned shell always belongs to that actor.
		if (actorIndexMap[id] < 0) {
			spawnActor(id, true).activate();
		}
		return actors[actorIndexMap[id]];
	}

	public static final MapObject spawnActor(int index, boolean isPermanent) {
		short shellId = 0;
		
		Debug.check(freeIndex >= 0, "No available actor shells!");
		Debug.check(index < 0 || actorIndexMap[index] < 0, "actor #" + index + " has been already activated.");
		// The new shell is the head of the free list. createActorShell may put a subclass object
		// into that slot before load runs on it.
		shellId = (short)freeIndex;
		createActorShell(index, shellId, isPermanent);
		
		if (shellId < 0) {
			return null;
		}
		 
		// Only when load succeeds is the shell moved from the free head to the active head. For
		// example, with freeIndex 5 and headIndex 2, afterwards headIndex is 5, nextIndex[5] is 2,
		// prevIndex[2] is 5, and freeIndex is the old nextIndex[5]. On failure the lists are left
		// unchanged.
		if (actors[shellId].load(shellId, index, isPermanent)) {
			if (index >= 0) {
				actorIndexMap[index] = shellId;
			}
			freeIndex = nextIndex[shellId];
			if (freeIndex >= 0) {
				prevIndex[freeIndex] = -1;
			}
			nextIndex[shellId] = headIndex;
			if (headIndex >= 0) {
				prevIndex[headIndex] = shellId;
			}
			headIndex = shellId;
			Debug.logCount();
			return actors[shellId];
		}
		
		return null;
	}

	public static final void createActorShell(int index, int shellId, boolean isPermanent) {
		int actorType = 0;
		
		// Returns without replacing the slot's object for a non-permanent spawn with no index, for
		// a non-permanent level actor whose flag bit 2 is set, and for a negative type; load then
		// runs on the object already in the slot.
		if (index < 0 && !isPermanent) {
			return;
		}
		
		if (index >= 0) {
			// In an actor record, the entry at the record offset is the class index, +2 holds
			// flags, and +10 to +13 hold the rect read by readActorRect.
			short flags = ResourceManager.actorData[2 + ResourceManager.actorOffsets[index]];
			
			if ((flags & 2) != 0 && !isPermanent) {
				return;
			}
			
			short typeIndex = ResourceManager.actorData[ResourceManager.actorOffsets[index]];
			actorType = ResourceManager.actorTypeIds[typeIndex];
			
		} else {
			actorType = pendingActorType;
		}
		
		if (actorType < 0) {
			return;
		}
		// The type id chooses the class: types 2, 10 and 60 get ActorWithLogic, nine listed types
		// get Unit, and all others get MapObject.
		switch (actorType) {
		
		case 2:
		case 10:
		case 60:
			actors[shellId] = new ActorWithLogic();
			break;

		case 3:
		case 4:
		case 20:
		case 22:
		case 23:
		case 25:
		case 27:
		case 28:
		case 61:
			actors[shellId] = new Unit();
			break;

		default:
			actors[shellId] = new MapObject();
		}
		
		actors[shellId].state = -1;
		
		// A pending type is used once; it is cleared even when this shell took its type from the
		// level data.
		if (pendingActorType >= 0) {
			pendingActorType = -1;
		}
		
	}

	/**
	 * Builds a draw order in sortNext by insertion, ascending by drawLayer and then posY, so lower
	 * layers and actors higher on screen paint first and get overdrawn. An actor whose keys equal
	 * an existing entry is inserted in front of it. Actors with negative drawLayer, or without the
	 * tested flags, are not drawn here.
	 */
	public static final void drawSortedActors(Graphics g) {
		int newHead = -1;
		int actorId = headIndex;
		
		while (actorId >= 0) {
			int actorLayer = actors[actorId].drawLayer;
			int actorY = actors[actorId].posY;
			
			if (actorLayer < 0 || !actors[actorId].hasFlag(-2147483640)) {
				
				actorId = nextIndex[actorId];
				
			} else {
				
				int prev = -1;
				int current = newHead;
				
				// The scan stops at the first entry with a higher layer, or the same layer and a
				// posY at or below the new one. For example, an actor at layer 1 and posY 50 goes
				// after layer-1 entries at posY 40 and before one at posY 50.
				while (current >= 0 && (actors[current].drawLayer < actorLayer || (actors[current].drawLayer == actorLayer
						&& actors[current].posY < actorY))) {
					
					prev = current;
					current = sortNext[current];
				}
				
				if (prev < 0) {
					newHead = actorId;
				} else {
					sortNext[prev] = actorId;
				}
				
				sortNext[actorId] = current;
				actorId = nextIndex[actorId];
			}
		}
		
		sortCurrent = newHead;
		while (sortCurrent >= 0) {
			actors[sortCurrent].paint(g);
			sortCurrent = sortNext[sortCurrent];
		}
	}

	// Bit mask of the 256-pixel map tiles covered by the rect.
	public static final long computeMask(short[] rect) {
		long result = 0L;
		// Shifting right by 8 divides by 256. For example, a 768×512 map gives maxTileX 2 and
		// maxTileY 1, so 3 tiles per row. The rect (300,0,600,300) covers columns 1–2 and rows
		// 0–1, which sets bits 1, 2, 4 and 5, a result of 54.
		int maxTileX = MapRenderer.getInstance().pixelWidth - 1 >> 8;
		int maxTileY = MapRenderer.getInstance().pixelHeight - 1 >> 8;
		int endTileX = rect[2] >> 8;
		int endTileY = rect[3] >> 8;
		int startTileY;
		int i = 0;
		int startTileX;
		int tilesPerRow;
		
		if (endTileX > maxTileX) {
			endTileX = maxTileX;
		}
		
		if (endTileY > maxTileY) {
			endTileY = maxTileY;
		}
		
		if ((startTileY = (rect[1] >> 8)) < 0) {
			startTileY = 0;
		}
		if ((startTileX = rect[0] >> 8) < 0) {
			startTileX = 0;
		}
		tilesPerRow = maxTileX + 1;
		// Bit number row*tilesPerRow+column stands for each tile, and the row mask moves one row
		// up the long after each row.
		long rowMask = 1L << startTileY * tilesPerRow;
		
		for (i = startTileY; i <= endTileY; i++) {
			
			for (int j = startTileX; j <= endTileX; j++) {
				result |= rowMask << j;
			}
			
			rowMask <<= tilesPerRow;
		}
		
		return result;
	}

	private static void updateActors() {
		long cameraMask = computeMask(Camera.clampedRect);
		
		// A level actor is active when its flag bit 4 is set, or when both the coarse tile mask
		// and the exact rect overlap the camera. Otherwise an active actor is deactivated, and its
		// animation is released only if deactivateActor accepted.
		for (int i = ResourceManager.actorCount - 1; i >= 0; i--) {
			int typeFlag4 = (ResourceManager.actorData[2 + ResourceManager.actorOffsets[i]] & 4) == 4 ? 1 : 0;
			int maskCheck = ((actorMaskMap[i] & cameraMask) != 0L) ? 1 : 0;
			int rectCheck = GameUtils.overlaps(Camera.clampedRect, readActorRect(i, MapObject.scratchRect)) ? 1 : 0;
			int shouldActivate = (typeFlag4 != 0) || (maskCheck != 0 && rectCheck != 0) ? 1 : 0;
			int shouldDeactivate = (shouldActivate == 0) ? 1 : 0;
			int actorIndex = actorIndexMap[i];
			
			if (shouldActivate != 0) {
				if (actorIndex < 0) {
					MapObject actor;
					
					if ((actor = spawnActor(i, false)) != null) {
						
						try {
							// An exception from one actor's activate is printed and the loop goes
							// on with the remaining actors.
							actor.activate();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			} else if (shouldDeactivate != 0 && actorIndex >= 0) {
				MapObject actor;
				
				if ((actor = deactivateActor(actorIndex)) != null) {
					actor.releaseAnimation();
				}
			}
			
		}
		
		boolean isDragging = touchX >= 0 && touchY >= 0;
		int currentId = headIndex;
		
		while (currentId >= 0) {
			// The next index is saved before the update because the actor's update may move it off
			// the active list and rewrite its links.
			sortCurrent = nextIndex[currentId];
			MapObject actor = actors[currentId];
			// While a drag is in progress, actors with a target only animate, and their update
			// logic waits.
			if (isDragging && actor.targetId >= 0) {
				actor.updateAnimation();
				
			} else {
				actor.updateAnimation();
				actor.update();
			}
			currentId = sortCurrent;
		}
		
		currentId = headIndex;
		// paused ends true when an active actor has scriptReady and false otherwise; with no
		// active actors it keeps its previous value.
		while (currentId >= 0) {
			sortCurrent = nextIndex[currentId];
			MapObject actor;
			
			if ((actor = actors[currentId]).scriptReady) {
				paused = true;
				return;
			}
			paused = false;
			currentId = sortCurrent;
		}
		
	}

	protected final void hideNotify() {
		// While the purchase UI is open, hiding neither pauses the game nor stops the sound.
		if (smsActive) {
			return;
		}
	
		pausedFlag = true;
		SoundManager.stop(SoundManager.currentSound());
		
	}

	protected final void showNotify() {
		KeyInput.reset();
	}

	protected final void paint(Graphics g) {
		DirectUtils.getDirectGraphics(g);
	
		
		// The branches are checked in this fixed order, so the pause overlay hides everything and
		// the splash runs before any screen. Game logic runs inside paint, so its rate follows the
		// repaints.
		if (pausedFlag) {
			fillScreen(g, 0x000000);
			// Anchor 65 places the text's baseline at y 160, horizontally centred on x 120.
			GameUtils.drawBorderedString(g, LocalizedText.getInstance().getText("GAME_PAUSE"), 120, 160,
					65, 0xf5f7d0, 0x444444);
			return;
		}
		
	
		if (!splashDone) {
			if (!checkSplash()) {
				drawSplash(g);
			}
			return;
		}
		
		if (smsActive) {
			// The purchase UI may close during its update, so drawing is checked again. KeyState
			// is advanced here instead of KeyInput.
			updateSms();
			if (smsActive) {
				drawSms(g);
			}
			KeyState.update();
			return;
		}
		
	
		// The shop menu takes over from the screen only while in game; KeyInput still advances, so
		// its pressed keys reset for the next frame.
		if (inGame && menuActive) {
			updateMenu();
			if (menuActive) {
				drawMenu(g);
			}
			KeyInput.update();
			return;
		}
		
		if (currentScreen != null) {
			currentScreen.update();
			currentScreen.draw(g);
			KeyInput.update();
		}
	}

	public final void run() {
		while (running) {
			// Each frame lasts about 70 ms measured from before the repaint request, and the
			// thread yields in a loop until then.
			long wakeTime = System.currentTimeMillis() + 70L;
			repaint();
			while (wakeTime > System.currentTimeMillis()) {
				Thread.yield();
			}
		}
		if (!running) {
			exitApp();
		}
	}

	public static final void exitApp() {
		// The application is told it is destroyed, then destroyApp runs with true.
		CMIDlet.midlet.notifyDestroyed();
		CMIDlet.midlet.destroyApp(true);
	}

	public static final void fillScreen(Graphics g, int color) {
		g.setColor(color);
		// The clip is reset to the full 240×320 screen before filling, so clips left by earlier
		// drawing do not limit the fill.
		g.setClip(0, 0, 240, 320);
		g.fillRect(0, 0, 240, 320);
	}

	private static void playSound() {
		SoundManager.play(SoundManager.sounds[stageCount], -1);
	}

	private static void updateGame() {
		// The menu screen 7 and the shop can open only while no actor script holds paused.
		if (KeyInput.isPressed(4096) && !paused) {
			setScreen(7);
			return;
		}
		// Back leaves the cursor's placing mode or unit menu first; in mode 0 it opens the shop.
		if (KeyInput.isPressed(8192) && MapCursor.getInstance().mode == 0) {
			if (!paused) {
				menuActive = true;
				return;
			}
		}
		
		// The camera moves before the cursor and actors update, and the map view is set after
		// them, from the final camera offsets.
		Camera.moveCamera(false);
		MapCursor.getInstance().update();
		updateActors();
		MapManager.getInstance().setView(Camera.offsetX, Camera.offsetY, false);
		GameCanvas.updateSlots();
		Projectile.updateAll();
		ObjectManager.update();
	}

	private static void drawGame(Graphics g) {
		// Layers are painted from bottom to top: world, projectiles, HUD, objects, popups,
		// dialogs, then the key hint over everything.
		fillScreen(g, 0);
		drawWorld(g);
		Projectile.drawAll(g);
		drawHud(g);
		ObjectManager.draw(g);
		PopupFrame.paintAll(g);
		drawActors(g);
		GameUtils.drawHint(g, KeyInput.hint, 0, 45, 0x3f000000);
	}

	public static final void drawHud(Graphics g) {
		int currentOffset;
		g.setClip(0, 0, 240, 320);
		// Anchor 20 is top-left, so the top bar sits at the origin; anchor 36 is bottom-left, so
		// the turned-over copy ends at y 320.
		g.drawImage(uiBack, 0, 0, 20);
		g.drawImage(uiBackBottom, 0, 320, 36);
		currentOffset = 0;
		g.drawImage(waveIcon, 1, 1, 20);
		
		// Language 1 shifts the wave counter 8 pixels right. For example, with 10-pixel digits and
		// wave 12, the digits start at x 40 (48 for language 1), the separator at x 60, and
		// maxWave at x 70.
		if (LanguageScreen.selectedLanguage == 1) {
			currentOffset += 8;
		}
		
		GameUtils.drawNumber(g, numberImages, wave, currentOffset + 38 + 2, 4, 20);
		currentOffset += String.valueOf(wave).length() * numberImages[0].getWidth();
		g.drawImage(numberImages[10], currentOffset + 38 + 2, 4, 20);
		currentOffset += numberImages[0].getWidth();
		
		if (flag == 1) {
			g.drawImage(wuxianImage, currentOffset + 38 + 2, 4, 20);
		
		} else {
			GameUtils.drawNumber(g, numberImages, maxWave, currentOffset + 38 + 2, 4, 20);
		}
		
		// Anchor 40 is bottom-right, so hp is right-aligned to the screen edge, ending at y 302.
		GameUtils.drawNumber(g, GameUtils.smallNumbers, hpValue, 240, 302, 40);
		font.drawStyled(g, 1, "\u5546\u57ce", 238, 320, 0xffff00, 0, 40);
		g.drawImage(goldIcon, 90, 0, 20);
		GameUtils.drawNumber(g, numberImages, gold, 105, 2, 20);
		
		if (LanguageScreen.selectedLanguage == 3) {
			g.drawImage(scoreIcon, 150, 1, 20);
			GameUtils.drawNumber(g, numberImages, bonusValue, 200, 4, 20);
		
		} else if (LanguageScreen.selectedLanguage == 2) {
			g.drawImage(scoreIcon, 130, 1, 20);
			GameUtils.drawNumber(g, numberImages, bonusValue, 202, 4, 20);
		
		} else if (LanguageScreen.selectedLanguage == 4) {
			g.drawImage(scoreIcon, 125, 1, 20);
			GameUtils.drawNumber(g, numberImages, bonusValue, 202, 4, 20);
			
		} else {
			g.drawImage(scoreIcon, 160, 1, 20);
			GameUtils.drawNumber(g, numberImages, bonusValue, 202, 4, 20);
		}
		
		// On the level screen, a 16×14 clip shows the piece of the gameUI sheet that starts 78
		// pixels in, at the bottom-left corner.
		if (screenId == 4) {
			g.setClip(0, 306, 16, 14);
			g.drawImage(gameUI, -78, 306, 20);
		}
		
		drawSlots(g);
		// The cursor animation is created from animation 60 on first use, and releaseLevel clears
		// it. It is placed 120 pixels right and 320 pixels below the camera rect's origin.
		if (cursorAnim == null) {
			cursorAnim = new AnimationPlayer(ResourceManager.animations[60]);
		}
		
		cursorAnim.update();
		cursorAnim.setPosition(Camera.clampedRect[0] + 120, Camera.clampedRect[1] + 320);
		cursorAnim.paint(g, null);
		
	}

	private static void drawSlots(Graphics g) {
		if (slotAnims != null) {
			for (int i = 0; i < slotCount; i++) {
				// Slots are placed in map coordinates, 30 pixels apart from slotOffset and 32
				// pixels above the view's bottom, so they stay fixed on screen as the camera
				// moves.
				slotAnims[i].setPosition(Camera.offsetX + i * 30 + slotOffset, Camera.offsetY + 320 - 32);
				slotAnims[i].update();
				slotAnims[i].paint(g, null);
			}
		}
	}

	
	public static final void refreshSlots() {
		// In cursor mode 0 every slot shows sequence 35; in mode 1 the affordability display is
		// recomputed.
		if (MapCursor.getInstance().mode == 0) {
			for (int i = 0; i < slotCount; i++) {
				slotAnims[i].setSequence(35);
			}
			return;
		}
		if (MapCursor.getInstance().mode == 1) {
			updateSlots();
		}
	}
	
	/**
	 * A slot's price is statTable[2*i+1]. The first affordableCount slots are drawn as affordable:
	 * 38 for the selected slot, 36 for the others, and 37 for the rest. A selected slot that costs
	 * more than gold moves to the last affordable one.
	 */
	public static final void updateSlots() {
		affordableCount = 0;
		for (int i = 0; i < slotCount; i++) {
			if (Unit.statTable[2 * i + 1] <= gold) {
				++affordableCount;
			}
		}
		
		if (MapCursor.getInstance().mode == 1) {
			for (int i = 0; i < slotCount; i++) {
				if (i < affordableCount) {
					if (i == selectedSlot) {
						slotAnims[i].setSequence(38);
					} else {
						slotAnims[i].setSequence(36);
					}
				} else {
					slotAnims[i].setSequence(37);
				}
			}
			// For example, with slot prices 50, 100 and 150, gold 120 and selectedSlot 2,
			// affordableCount is 2 and the selection moves to slot 1.
			if (Unit.statTable[2 * selectedSlot + 1] > gold && affordableCount > 0) {
				slotAnims[affordableCount - 1].setSequence(38);
				selectedSlot = affordableCount - 1;
			}
			if (selectedSlot >= 0) {
				// The preview of the chosen unit follows the cursor. Pixel positions are shifted
				// left by 8 to the scale of posX and posY.
				Unit.slotPreviews[selectedSlot].posX = MapCursor.pixelX << 8;
				Unit.slotPreviews[selectedSlot].posY = MapCursor.pixelY << 8;
			}
		}
	}

	public static final void drawWorld(Graphics g) {
		// The map is drawn first, then actors in depth order, the cursor, the effects, and the
		// registry's animations on top.
		MapManager.getInstance().render(g, Camera.offsetX, Camera.offsetY);
		drawSortedActors(g);
		MapCursor.getInstance().render(g);
		drawEffects(g);
		AnimationRegistry.drawAll(g);
	}

	private static void drawEffects(Graphics g) {
		int index = headIndex;
		MapObject actor = null;
		
		while (index != -1) {
			actor = actors[index];
			// Only actors whose type id is 10 or 60 paint effects, and only while visible with a
			// dialogSign other than 11.
			if (ResourceManager.actorTypeIds[actor.classId] == 10
					|| ResourceManager.actorTypeIds[actor.classId] == 60) {
				
				if (actor.visible && actor.dialogSign != 11) {
					actor.paintEffect(g);
				}
			}
			index = nextIndex[index];
		}
		
	}

	private static void stopSound() {
		SoundManager.stop(SoundManager.sounds[stageCount]);
	}

	public final void update() {
		// As a Screen, the canvas handles only ids 4 and 7, and update, exit, enter and draw do
		// nothing for any other id.
		if (screenId == 4) {
			updateGame();
		} else if (screenId == 7) {
			MenuScreen.getInstance().update();
		}
	}

	public final void exit() {
		if (screenId == 4) {
			stopSound();
		} else if (screenId == 7) {
			MenuScreen.getInstance().exit();
		}
	}

	public final void enter() {
		if (screenId == 4) {
			playSound();
		} else if (screenId == 7) {
			MenuScreen.getInstance().enter();
		}
	}

	public final void draw(Graphics g) {
		if (screenId == 4) {
			drawGame(g);
		} else if (screenId == 7) {
			MenuScreen.getInstance().draw(g);
		} 
	}
	
	protected final void keyPressed(int keyCode) {
		int action = KeyInput.mapKey(keyCode);
		
		// While paused, only action 16384 resumes. Other keys are dropped and are not recorded in
		// heldKeys.
		if (pausedFlag) {
			if (action == 16384) {
				pausedFlag = false;
			}
			return;
		}
		
		pressKey(action);
		
		// While the purchase UI or the shop menu is open, the key is also mirrored into
		// KeyState.rawKeys, which SmsUi reads.
		if (smsActive) {
			setSmsFlag(action);
			return;
		}
		if (menuActive) {
			setSmsFlag(action);
		}
	}

	public static final void pressKey(int keyCode) {
		// heldKeys holds one bit per action, set on press and cleared on release.
		KeyInput.heldKeys |= keyCode;
		if (Debug.traceKeys) {
			System.out.print("press -----> ");
		}
		
	}
	
	protected final void keyReleased(int keyCode) {
		int action = KeyInput.mapKey(keyCode);
		
		releaseKey(action);
		
		if (smsActive) {
			clearSmsFlag(action);
			return;
		}
		if (menuActive) {
			clearSmsFlag(action);
		}
	}

	protected final void pointerPressed(int touchX, int touchY) {
		if (currentScreen != null) {
			currentScreen.handlePointer(touchX, touchY, (byte)0);
		}
		
		// On the level screen a press also records where a later drag starts.
		if (screenId == 4) {
			pointerStartX = touchX;
			pointerStartScroll = Camera.offsetX;
		}
	}

	protected final void pointerReleased(int touchX, int touchY) {
		if (currentScreen != null) {
			currentScreen.handlePointer(touchX, touchY, (byte)1);
		}
	}
	protected final void pointerDragged(int touchX, int touchY) {
		if (screenId == 4) {
			// The camera moves opposite to the finger and is held within [0, map width − 240]. For
			// example, a press at x 100 with offset 300, dragged to x 60, gives dx −40 and offset
			// 340.
			int dx = touchX - pointerStartX;
			Camera.offsetX = pointerStartScroll - dx;
			if (Camera.offsetX <= 0) {
				Camera.offsetX = 0;
			} else if (Camera.offsetX >= MapManager.getInstance().renderer.pixelWidth - 240) {
				Camera.offsetX = MapManager.getInstance().renderer.pixelWidth - 240;
			}
			// The view stays where the drag leaves it until the cursor moves.
			Camera.viewX = Camera.offsetX + 120;
			Camera.moveCamera(true);
		}
	}

	public static final void releaseKey(int keyCode) {
		KeyInput.heldKeys &= ~keyCode;
		if (Debug.traceKeys) {
			System.out.print("release <----- ");
		}
	}

	/**
	 * Copies the four shorts at offset +10 of the actor record into result and returns the same
	 * array. Callers pass the shared MapObject.scratchRect, so the next call overwrites it.
	 */
	public static final short[] readActorRect(int index, short[] result) {
		System.arraycopy(
				ResourceManager.actorData, ResourceManager.actorOffsets[index] + 10,
				result, 0, 4);
		return result;
	}

	public static final MapObject deactivateActor(int index) {
		int scriptIndex = actors[index].scriptIndex;
		Debug.check(scriptIndex < 0 || actorIndexMap[scriptIndex] >= 0,
				"actor " + scriptIndex + " has not been activated yet.");
		
		// checkRelease can refuse, and then the lists stay as they were and null is returned. On
		// acceptance the shell is unlinked from the active list and pushed onto the head of the
		// free list.
		if (actors[index].checkRelease()) {
			
			if (scriptIndex >= 0) {
				// The level actor becomes inactive again, so a later updateActors or getActor can
				// spawn it anew.
				actorIndexMap[scriptIndex] = -1;
			}
			
			if (prevIndex[index] >= 0) {
				nextIndex[prevIndex[index]] = nextIndex[index];
			
			} else {
				headIndex = nextIndex[index];
			}
			
			if (nextIndex[index] >= 0) {
				prevIndex[nextIndex[index]] = prevIndex[index];
			}
			
			prevIndex[index] = -1;
			nextIndex[index] = freeIndex;
			
			if (freeIndex >= 0) {
				prevIndex[freeIndex] = (short)index;
			}
			
			freeIndex = (short)index;
			Debug.activeCount--;
			if (Debug.enabled) {
				Debug.log(" -- _active_actors_count " + Debug.activeCount);
			}
			return actors[index];
			
		}
		
		return null;
	}

	public static final void setPendingActorType(int id) {
		// Stores the type of level actor id, which the next spawn with a negative index will use.
		pendingActorType = ResourceManager.actorTypeIds[getClassId(id)];
	}

	
	public static final short getClassId(int id) {
		if (id < 0) {
			return -1;
		}
		return ResourceManager.actorData[ResourceManager.actorOffsets[id]];
	}

	public static final void saveState(DataOutputStream out) throws Exception {
		// The save layout is the logic counters, the path finder, then one record per active
		// actor, each led by a byte 1, and finally a byte 0. loadState reads the same fields in
		// the same order.
		out.writeInt(ActorWithLogic.logicTimer);
		out.writeInt(ActorWithLogic.logicCounter);
		out.writeInt(ActorWithLogic.enemiesAlive);
		out.writeUTF(ActorWithLogic.logicText);
		out.writeBoolean(ActorWithLogic.logicActive);
		PathFinder.getInstance().save(out);
		int index = headIndex;
		
		while (index != -1) {
			MapObject actor;
			// Actors having the tested flag bits are skipped; loadState leaves such actors alone
			// as well.
			if (!(actor = actors[index]).hasFlag(-2147483616)) {
				out.writeByte(1);
				out.writeInt(actor.scriptIndex);
				out.writeInt(actor.tableIndex);
				out.writeInt(actor.dialogSign);
				out.writeInt(actor.posX);
				out.writeInt(actor.posY);
				GameUtils.writeInts(actor.vars, out);
			}
			index = nextIndex[index];
		}
		
		out.writeByte(0);
	}

	public static final void loadState(DataInputStream in) throws Exception {
		ActorWithLogic.logicTimer = in.readInt();
		ActorWithLogic.logicCounter = in.readInt();
		ActorWithLogic.enemiesAlive = in.readInt();
		ActorWithLogic.logicText = in.readUTF();
		ActorWithLogic.logicActive = in.readBoolean();
		PathFinder.getInstance().load(in);
		// Marks which level actors the save mentions, so the actors it leaves out can be destroyed
		// afterwards.
		boolean[] saved = new boolean[ResourceManager.actorCount];
		
		while (in.readByte() != 0) {
			int scriptIdx = in.readInt();
			int tableIdx = in.readInt();
			int dialogSign = in.readInt();
			int posX = in.readInt();
			int posY = in.readInt();
			int[] vars = GameUtils.readInts(in);
			
			// A record with a level index updates that actor in place, if it exists. A record with
			// a negative index spawns a new object from its table index at the saved position.
			if (scriptIdx >= 0) {
				saved[scriptIdx] = true;
				MapObject actor;
				if ((actor = MapObject.findObject(scriptIdx)) != null) {
					actor.posX = posX;
					actor.posY = posY;
					actor.vars = vars;
					actor.onEvent(dialogSign, true);
					actor.refresh();
					if (ResourceManager.actorTypeIds[actor.classId] == 2) {
						((ActorWithLogic)actor).refreshLogic();
					}
				}
			} else {
				MapObject actor;
				(actor = MapObject.spawn(tableIdx, posX, posY, false))
						.removeFlag(1074266112);
				actor.vars = vars;
				actor.refresh();
				actor.onEvent(dialogSign, true);
			}
		}
		// Level actors the save does not hold had been destroyed before it (templates are not saved).
		for (int i = 0; i < saved.length; i++) {
			if (!saved[i] && actorIndexMap[i] >= 0 && !actors[actorIndexMap[i]].hasFlag(-2147483616)) {
				actors[actorIndexMap[i]].destroy(false);
			}
		}
	}
	
	/**
	 * slotRects is built on the first press in a level, from slotCount and slotOffset at that moment.
	 * Each entry holds the slot's x bounds, the y band 272–304, and the slot index.
	 */
	public final void handlePointer(int touchX, int touchY, byte type) {
		if (type == 0) {
			if (slotRects == null) {
				
				slotRects = new int[slotCount][5];
				for (int i = 0; i < slotCount; i++) {
					// For example, with slotOffset 20, slot 0 spans x 4–34 and slot 1 spans x
					// 34–64, matching the 30-pixel step and the slot centres drawn by drawSlots.
					slotRects[i][0] = slotOffset + i * 30 - 16;
					slotRects[i][1] = 272;
					slotRects[i][2] = slotOffset + (i + 1) * 30 - 16;
					slotRects[i][3] = 304;
					slotRects[i][4] = i;
				}
			}

			for (int j = 0; j < slotCount; j++) {
				if (GameUtils.inRect(touchX, touchY, slotRects[j])) {
					int slotId = slotRects[j][4];
					// A touch selects only a slot within the affordable range, and then the cursor
					// position is refreshed.
					if (affordableCount > 0 && slotId < affordableCount) {
						selectedSlot = slotId;
						MapCursor.getInstance().updateCursorPosition();
						return;
					}
				}
			}
		}
	}

	public static final void initSplash() {
		loadingImage = TextDraw.loadImage("cp");
		splashImage = TextDraw.loadImage("sp");
		splashFrame = 0;
		splashDone = false;
	}

	public static final void clearSplash() {
		loadingImage = null;
		splashImage = null;
		splashFrame = 0;
	}

	public static final boolean checkSplash() {
		// The splash ends on the first paint after 41 frames have been drawn, about 2.9 s at 70 ms
		// per frame, and its images are released.
		if (splashFrame > 40) {
			splashDone = true;
			clearSplash();
			return true;
		}
		return false;
	}

	public static final void drawSplash(Graphics g) {
		fillScreen(g, 0x272727);
		// Frames 0 to 20 show the full-screen image at the top-left, and later frames show the
		// second image centred, because anchor 3 centres it both ways.
		if (splashFrame > 20) {
			g.drawImage(loadingImage, 120, 160, 3);

		} else {
			g.drawImage(splashImage, 0, 0, 20);
		}
		splashFrame++;
	}

	public static final void initSmsSdk() {
		int sx = 0;
		int sy = 0;	
			// Tells the SMS UI the 240×320 screen size, and sets inGame so that the shop menu may
			// open.
			sms.Screen.setScreen(240, 320, true);
			inGame = true;
	}

	public static final void setSmsFlag(int keyCode) {
		// rawKeys mirrors heldKeys as a bitmask for the SMS UI.
		KeyState.rawKeys |= keyCode;
	}

	public static final void clearSmsFlag(int keyCode) {
		KeyState.rawKeys &= ~keyCode;
	}

	public static final void startSms(int action) {
		smsActive = true;
		smsAction = action;
		// Key input is reset on opening and closing the purchase UI, so a key held across the
		// switch does not act on the other side.
		KeyInput.reset();
	}

	public static final void startSmsWithItem(int item) {
		startSms(item);
		KeyState.reset();
		SmsUi.open(CMIDlet.gameView);
		// The UI is opened with the view, then with the item, then with the midlet, view and item
		// together.
		SmsUi.open(item);
		SmsUi.open(CMIDlet.midlet, CMIDlet.gameView, item);
	}

	public static final void showSmsText(String text) {
		// Action -1 marks a message rather than a purchase, so onPurchase and onPurchaseFailed do
		// nothing for it.
		startSms(-1);
		KeyState.reset();
		SmsUi.open(CMIDlet.gameView);
		SmsUi.open(text);
	}

	public static final void endSms() {
		smsActive = false;
		smsAction = -1;
		KeyInput.reset();
	}

	public static final void updateSms() {
		SmsUi.update();
		
	}

	public static final void drawSms(Graphics g) {
		SmsUi.paint(g);
	}

	public static final void setSmsKey(String key) {
		// Calls SaveStore.loadSlot for the key; callers do this before reading the matching
		// GameData field.
		SaveStore.loadSlot(key);
	}

	public static final void clearSmsKey(String key) {
		// Calls SaveStore.saveSlot for the key after the matching GameData field changes.
		SaveStore.saveSlot(key);
	}

	public final void onPurchase(boolean result) {
		String msg =  "\u8d2d\u4e70\u6210\u529f";	
		if (result) {
			// The message text splits at '|' into parts, and every branch ends by showing it
			// through showSmsText.
			switch (smsAction) {
			case 0:
				// Action 0 adds 200 to the current gold and to the stored start money; the start
				// money is loaded first, so the stored total grows by exactly 200. initLevelStats
				// adds it in every later level.
				gold += 200;
				setSmsKey("TaFang_START_MONEY");
				GameData.startMoney += 200;
				clearSmsKey("TaFang_START_MONEY");
				msg = "\u8d2d\u4e70\u6210\u529f|\u60a8\u6bcf\u4e2a\u5173\u5361\u7684\u521d\u59cb\u91d1\u5e01\u90fd\u4f1a\u589e\u52a0200\uff0c\u53bb\u4f53\u9a8c\u6740\u622e\u50f5\u5c38\u7684\u5feb\u611f\u5427";
				break;
			case 1:
				GameData.activeStory = true;
				clearSmsKey("TaFangACTIVE_STRORY");
				AnimationCache.clear(ResourceManager.animCaches);
				// Action 1 sets stageCount to 1 and moves to screen 3.
				stageCount = 1;
				setScreen(3);
				msg = "\u8d2d\u4e70\u6210\u529f|\u60a8\u5df2\u6fc0\u6d3b\u6e38\u620f\u540e\u7eed\u7cbe\u5f69\u5267\u60c5";
				break;
			case 2:
				GameData.active4Level = true;
				clearSmsKey("TaFangACTIVE_4_LEVEL");
				LevelSelectScreen.releaseImages();
				setScreen(3);
				msg = "\u8d2d\u4e70\u6210\u529f|\u60a8\u83b7\u5f97\u4e86\u540e\u7eed\u6311\u6218\u6a21\u5f0f\u5173\u5361\uff0c\u8fdb\u5165\u6311\u6218\u5173\u5361\uff0c\u53bb\u83b7\u5f97\u6311\u6218\u5e26\u6765\u7684\u6fc0\u60c5";
				break;
			case 3:
				setScreen(6);
				msg = "\u8d2d\u4e70\u6210\u529f|\u4f60\u5df2\u6210\u529f\u901a\u8fc7\u6b64\u5173\u5361";

			default:
				break;
			}
		} else {
			onPurchaseFailed();
			msg = "\u8d2d\u4e70\u5931\u8d25";
		}
		
		showSmsText(msg);
	}

	public final void onPurchaseFailed() {
		switch (smsAction) {
		case 0:
		default:
			break;
		case 1:
			// Only a failed action 1 on screen 6 returns to screen 0; other failures just show the
			// failure text.
			if (screenId == 6) {
				setScreen(0);
				return;
			}
			break;
		}
	}

	public final void cancelPurchase() {
		endSms();
	}

	public static final boolean isStoryActive() {
		// The stored value is reloaded before each read, so these getters reflect what was last
		// saved.
		setSmsKey("TaFangACTIVE_STRORY");
		return GameData.activeStory;
	}

	public static final boolean isChallengeActive() {
		setSmsKey("TaFangACTIVE_4_LEVEL");
		return GameData.active4Level;
	}

	public static final int getStartMoney() {
		setSmsKey("TaFang_START_MONEY");
		return GameData.startMoney;
	}

	public static final void updateMenu() {
		// Up and down wrap around: with two entries, moving up from 0 selects 1. Each branch
		// returns, so one action is handled per frame.
		if (KeyInput.isPressed(1)) {
			menuIndex--;
			
			if (menuIndex < 0) {
				menuIndex = menuItems.length - 1;
			}
			return;
			
		} else if (KeyInput.isPressed(2)) {
			menuIndex++;
			
			if (menuIndex > menuItems.length - 1) {
				menuIndex = 0;
			}
			return;
			
		} else if (KeyInput.isPressed(20480)) {
			
			// Entry 0 starts purchase action 0 and entry 1 starts action 3; onPurchase later
			// branches on the same action numbers.
			switch (menuIndex) {
			case 0:
				startSmsWithItem(0);
				break;
			case 1:
				startSmsWithItem(3);
			}
			return;
			
		} else if (KeyInput.isPressed(8192)) {
			menuActive = false;
		}
		  
	}

	public static final void drawMenu(Graphics g) {
		drawMenuBackground(g);
		for (int i = 0; i < menuItems.length; i++) {
			// Entries are 35 pixels tall and 56 pixels apart, starting at y 80, with lines at
			// their top and bottom edges.
			menuRect = new int[]{2, 80 + i * 56, 236, 35};
			g.setColor(0x343821);
			g.fillRect(menuRect[0], menuRect[1], menuRect[2], menuRect[3]);
			g.setColor(0xDAC590);
			g.drawLine(2, menuRect[1], 238, menuRect[1]);
			g.drawLine(2, menuRect[1] + menuRect[3], 238, menuRect[1] + menuRect[3]);
			if (i == menuIndex) {
				g.setColor(0xff0000);
			} else {
				g.setColor(0xffffff);
			}
			// Anchor 17 centres the text horizontally at its top, 10 pixels below the entry's top
			// edge; the selected entry is drawn in red.
			g.drawString(menuItems[i], menuRect[0] + menuRect[2] / 2, menuRect[1] + 10, 17);
		}
	}

	public static final void drawMenuBackground(Graphics g) {
		g.setColor(0);
		g.setClip(0, 0, 240, 320);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xB2B3AB);
		g.drawRect(1, 1, 237, 317);
		g.setColor(0xAB905B);
		// Anchor 36 puts the first label at the bottom-left corner and anchor 40 puts the second
		// at the bottom-right corner.
		g.drawString("\u786e\u5b9a", 2, 318, 36);
		g.drawString("\u8fd4\u56de", 238, 318, 40);
	}
	
}
