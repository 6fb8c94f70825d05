package game;

import com.valvotia.res.ResourceManager;

import game.key.KeyInput;
import game.object.MapObject;

import java.io.DataInputStream;

/**
 * Level scripts of /bin/script.bin: the argument widths of every opcode and condition type, then
 * per stage its global variables, switches, texts with their sign triples, level slots and the
 * path blocks of each scripted actor. A path block is {skipped byte, condition count, conditions},
 * its script {instruction count, instructions}; arguments are big-endian of argWidths bytes.
 */
public final class LevelLoader implements GameService {

	/** Byte width of each argument, by opcode or condition type. */
	public static byte[][] argWidths;
	public static short[] globalVars;
	public static short[] switches;
	public static String[] texts;
	/** Per text: (position, sign, argument) triples read by the dialog code. */
	public static short[][] textSigns;
	public static int[] slotValues;
	public static byte[] slotStates;
	public static byte[][][] gridA;
	public static byte[][][] gridB;
	public static byte[][] gridC;
	/** Kept in the save record of SaveGame. */
	public static int[][] levelData;

	private static short[] owners;
	private static byte[][][] ownerBlocks;
	private static byte[][][] ownerScripts;
	private static final byte[][] NONE = new byte[0][];
	private static short[] boundsA = new short[4];
	private static short[] boundsB = new short[4];

	public static final void load() {
		try {
			DataInputStream in = open();
			argWidths = new byte[in.readShort()][];
			for (int i = 0; i < argWidths.length; i++) {
				argWidths[i] = new byte[in.readByte()];
				in.readFully(argWidths[i]);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void load(int stage) {
		try {
			DataInputStream in = open();
			for (int i = in.readShort(); i > 0; i--) {
				in.skipBytes(in.readByte());
			}
			in.readShort();
			for (int i = 0; i < stage; i++) {
				in.skipBytes(in.readInt());
			}
			in.readInt();
			globalVars = new short[in.readShort()];
			switches = new short[in.readShort()];
			int n = in.readShort();
			texts = new String[n];
			textSigns = new short[n][];
			for (int i = 0; i < n; i++) {
				texts[i] = in.readUTF();
				textSigns[i] = new short[in.readShort()];
				for (int j = 0; j < textSigns[i].length; j++) {
					textSigns[i][j] = in.readShort();
				}
			}
			n = in.readShort();
			slotValues = new int[n];
			slotStates = new byte[n];
			for (int i = 0; i < n; i++) {
				slotValues[i] = in.readInt();
				slotStates[i] = in.readByte();
			}
			n = in.readShort();
			owners = new short[n];
			ownerBlocks = new byte[n][][];
			ownerScripts = new byte[n][][];
			for (int i = 0; i < n; i++) {
				owners[i] = in.readShort();
				int blocks = in.readShort();
				ownerBlocks[i] = new byte[blocks][];
				ownerScripts[i] = new byte[blocks][];
				for (int j = 0; j < blocks; j++) {
					ownerBlocks[i][j] = new byte[in.readShort()];
					in.readFully(ownerBlocks[i][j]);
					ownerScripts[i][j] = new byte[in.readShort()];
					in.readFully(ownerScripts[i][j]);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Hands an activated actor its path blocks; actors without any get empty ones. */
	public static final void register(MapObject actor) {
		actor.pathBlocks = NONE;
		actor.pathScripts = NONE;
		for (int i = 0; owners != null && i < owners.length; i++) {
			if (owners[i] == actor.scriptIndex && actor.scriptIndex >= 0) {
				actor.pathBlocks = ownerBlocks[i];
				actor.pathScripts = ownerScripts[i];
			}
		}
	}

	public static final MapObject getObject(int index) {
		return GameCanvas.getActor(index);
	}

	/** Reads argument argIndex of a condition from the actor's current path block. */
	public static final int readArg(MapObject actor, int type, int argIndex) {
		int width = argWidths[type][argIndex];
		int value = GameUtils.readInt(actor.pathData, actor.pathStep, width);
		actor.pathStep += width;
		return value;
	}

	/** Operators: 0 ==, 1 !=, 2 <, 3 <=, 4 >, 5 >=. */
	public static final boolean compare(int value, int operator, int operand) {
		switch (operator) {
		case 0:
			return value == operand;
		case 1:
			return value != operand;
		case 2:
			return value < operand;
		case 3:
			return value <= operand;
		case 4:
			return value > operand;
		case 5:
			return value >= operand;
		}
		return false;
	}

	public static final boolean isKeyTriggered(int key) {
		return KeyInput.isPressed(ResourceManager.keyActions[key]);
	}

	/** True when the body boxes of both actors overlap. */
	public static final boolean isTouching(MapObject a, MapObject b) {
		if (a == null || b == null || a.animation == null || b.animation == null) {
			return false;
		}
		a.copyBounds(1, boundsA);
		b.copyBounds(1, boundsB);
		return GameUtils.overlaps(boundsA, boundsB);
	}

	private static DataInputStream open() {
		return new DataInputStream("".getClass().getResourceAsStream("/bin/script.bin"));
	}
}
