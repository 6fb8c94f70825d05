package com.valvotia.res;

import com.valvotia.mdl.Model;
import com.valvotia.mdl.ani.AnimationCache;

import game.GameCanvas;
import game.GameService;

import java.io.DataInputStream;

/**
 * Class tables (/bin/res.bin), the stage count (/bin/map.bin) and the actor records of the loaded
 * stage (/bin/actors.bin). A record is RECORD_SIZE shorts: [0] class, [2] flags, [3] state,
 * [4] layer, [5] spawn mode, [7] action, [8]/[9] x/y in pixels, [10..13] activation rect,
 * [15..28] parameters.
 */
public final class ResourceManager implements GameService {

	public static final int RECORD_SIZE = 29;

	/** Animation model by class. */
	public static short[] classAnimIds;
	/** Type id by class; it picks the actor's logic. */
	public static short[] actorTypeIds;
	/** Side bits by class: 32/16 are targets, 64/128 say which side a tower attacks. */
	public static short[] classAttributes;
	/** Per dialog speaker, [0] the class whose colour the text takes. */
	public static short[][] actorInfo;
	/** Action bits of the keys that scripts name by index. */
	public static short[] keyActions;
	public static short[] flagValues;
	public static short emoteAnimId;
	public static short arrowAnimId;
	public static short markAnimId;
	public static short hintAnimId;
	public static int animationCount;
	public static int levelCount;
	public static int slotCount;

	public static Model[] animations;
	public static AnimationCache[] animCaches;

	/** Records of the loaded stage, RECORD_SIZE shorts each from actorOffsets[i]. */
	public static short[] actorData;
	public static int[] actorOffsets;
	public static int actorCount;

	public static short[] layerA;
	public static short[] layerB;
	public static short[][] layerShortTable;
	public static byte[][][] layerByteTable;

	private static int animImageCount;

	public static final void load() {
		load(0);
	}

	/** Group 0 is the class table file. */
	public static final void load(int group) {
		try {
			DataInputStream in = open("/bin/res.bin");
			int n = in.readShort();
			classAnimIds = new short[n];
			actorTypeIds = new short[n];
			classAttributes = new short[n];
			for (int i = 0; i < n; i++) {
				classAnimIds[i] = in.readShort();
				actorTypeIds[i] = in.readShort();
				classAttributes[i] = in.readShort();
			}
			actorInfo = new short[in.readShort()][1];
			for (int i = 0; i < actorInfo.length; i++) {
				actorInfo[i][0] = in.readShort();
			}
			keyActions = readShorts(in);
			flagValues = readShorts(in);
			emoteAnimId = in.readShort();
			arrowAnimId = in.readShort();
			markAnimId = in.readShort();
			hintAnimId = in.readShort();
			animationCount = in.readShort();
			animImageCount = in.readShort();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** One stage for each map in the map file. */
	public static final void loadMap() {
		try {
			DataInputStream in = open("/bin/map.bin");
			levelCount = in.readShort();
			slotCount = levelCount;
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Makes room for the models and sheets that the loading screen fills stage by stage. */
	public static final void initAnimations() {
		animations = new Model[animationCount];
		animCaches = new AnimationCache[animImageCount];
	}

	/** Reads the stage's actor records and sizes the spawn tables of GameCanvas to them. */
	public static final void loadLevelResources(int stage) {
		try {
			DataInputStream in = open("/bin/actors.bin");
			in.readShort();
			for (int i = 0; i < stage; i++) {
				in.skipBytes(in.readInt());
			}
			in.readInt();
			actorCount = in.readShort();
			actorData = new short[actorCount * RECORD_SIZE];
			actorOffsets = new int[actorCount];
			for (int i = 0; i < actorData.length; i++) {
				actorData[i] = in.readShort();
			}
			for (int i = 0; i < actorCount; i++) {
				actorOffsets[i] = i * RECORD_SIZE;
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		GameCanvas.actorIndexMap = new short[actorCount];
		GameCanvas.actorMaskMap = new long[actorCount];
	}

	private static short[] readShorts(DataInputStream in) throws Exception {
		short[] values = new short[in.readShort()];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readShort();
		}
		return values;
	}

	private static DataInputStream open(String file) {
		return new DataInputStream("".getClass().getResourceAsStream(file));
	}
}
