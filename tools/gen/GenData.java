import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the stage data: /bin/map.bin, /bin/res.bin, /bin/actors.bin, /bin/script.bin and
 * /gameConfig.bin. Run from the repository root: java tools/gen/GenData.java
 */
public class GenData {

	static final String OUT = "src/main/resources/";
	static final int STAGES = 12, W = 30, H = 40, REC = 29;

	/** Path corners of the three layouts, grid cells {x, y}; the first is the start, the last the end. */
	static final int[][][] LAYOUTS = {
		{{0, 2}, {12, 2}, {12, 6}, {2, 6}, {2, 10}, {12, 10}, {12, 14}, {2, 14}, {2, 18}, {7, 18}},
		{{14, 1}, {3, 1}, {3, 8}, {11, 8}, {11, 15}, {4, 15}, {4, 19}},
		{{7, 0}, {7, 4}, {1, 4}, {1, 9}, {13, 9}, {13, 13}, {5, 13}, {5, 17}, {10, 17}}
	};
	/** Map object cells of each layout. */
	static final int[][] OBJECT_CELLS = {{5, 4, 6, 4}, {7, 4, 8, 4}, {9, 6, 10, 6}};
	/** Blocked cells of each layout. */
	static final int[][] BLOCKED = {{14, 8, 14, 9, 0, 12}, {0, 10, 1, 10, 13, 3}, {12, 2, 3, 11, 14, 18}};

	/** Tower icons of each stage, as LevelSelectScreen.stageTowers shows them. */
	static final int[][] WORLD_STAGES = {
		{0, 2}, {0, 1, 2}, {0, 1, 2, 3}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4, 5}, {0, 1, 2, 3, 4, 5, 6},
		{0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 4, 6}, {0, 1, 3, 4, 5, 6},
		{0, 1, 2, 4, 5}, {0, 1, 2, 3, 4, 5, 6}
	};
	static final int[] TOWER_TYPES = {20, 22, 23, 25, 27, 28, 20};
	/** Ascending by kind: the slot bar takes its first affordable slots as the affordable ones. */
	static final int[] PRICES = {50, 60, 70, 80, 90, 100, 120};
	/**
	 * Per kind and level: damage, range, cooldown, upgrade cost, hit effect, projectile speed, p23,
	 * p24. p24 of a shooting tower is the percent its cooldown shrinks by while an aura holds it.
	 */
	static final int[][][] TOWERS = {
		{{10, 85, 12, 60, 0, 8, 0, 20}, {16, 85, 11, 90, 0, 8, 0, 20}, {24, 110, 10, 0, 0, 8, 0, 20}},
		{{8, 85, 18, 80, 1, 6, 30, 20}, {12, 110, 18, 110, 1, 6, 40, 20}, {18, 110, 16, 0, 1, 6, 50, 20}},
		{{6, 85, 16, 70, 2, 8, 2, 20}, {9, 110, 16, 100, 2, 8, 3, 20}, {13, 110, 14, 0, 2, 8, 4, 20}},
		{{6, 85, 20, 90, 1, 0, 30, 20}, {9, 85, 18, 120, 1, 0, 40, 30}, {13, 85, 16, 0, 1, 0, 50, 40}},
		{{0, 85, 0, 100, 0, 0, 20, 0}, {0, 110, 0, 130, 0, 0, 30, 0}, {0, 130, 0, 0, 0, 0, 40, 0}},
		{{0, 50, 0, 120, 0, 0, 100, 10}, {0, 50, 0, 150, 0, 0, 80, 15}, {0, 50, 0, 0, 0, 0, 60, 20}},
		{{30, 130, 30, 100, 3, 12, 0, 20}, {45, 130, 28, 130, 3, 12, 0, 20}, {60, 130, 26, 0, 3, 12, 0, 20}}
	};
	/** Projectile template of each tower kind (kinds without a shot use kind 0's). */
	static final int[] PROJECTILE = {26, 27, 28, 26, 26, 26, 29};
	/** Enemy kinds: hp, speed, gold, bonus. */
	static final int[][] ENEMIES = {{40, 2, 5, 10}, {30, 3, 6, 15}, {200, 1, 20, 50}};

	public static void main(String[] args) throws IOException {
		DataOutputStream maps = file("bin/map.bin");
		DataOutputStream actors = file("bin/actors.bin");
		maps.writeShort(STAGES);
		actors.writeShort(STAGES);
		StringBuffer config = new StringBuffer();
		for (int s = 0; s < STAGES; s++) {
			int layout = s % 3;
			byte[] tiles = map(layout);
			maps.writeShort(W);
			maps.writeShort(H);
			maps.write(tiles);
			block(actors, stageActors(s, layout));
			config.append(waves(s)).append('\n');
		}
		maps.close();
		actors.close();
		FileOutputStream cfg = new FileOutputStream(OUT + "gameConfig.bin");
		cfg.write(config.toString().getBytes("UTF-8"));
		cfg.close();
		writeRes();
		writeScripts();
	}

	static DataOutputStream file(String name) throws IOException {
		return new DataOutputStream(new FileOutputStream(OUT + name));
	}

	/** Writes a length-prefixed block so readers can skip whole stages. */
	static void block(DataOutputStream out, byte[] data) throws IOException {
		out.writeInt(data.length);
		out.write(data);
	}

	static byte[] map(int layout) {
		byte[] t = new byte[W * H];
		java.util.Arrays.fill(t, (byte) 5);
		int[][] p = LAYOUTS[layout];
		for (int i = 0; i + 1 < p.length; i++) {
			int x = p[i][0], y = p[i][1];
			while (x != p[i + 1][0] || y != p[i + 1][1]) {
				cell(t, x, y, 0);
				x += Integer.signum(p[i + 1][0] - x);
				y += Integer.signum(p[i + 1][1] - y);
			}
		}
		cell(t, p[0][0], p[0][1], 2);
		cell(t, p[p.length - 1][0], p[p.length - 1][1], 3);
		int[] b = BLOCKED[layout];
		for (int i = 0; i < b.length; i += 2) {
			cell(t, b[i], b[i + 1], 1);
		}
		return t;
	}

	/** Fills the 2x2 tiles of grid cell x, y. */
	static void cell(byte[] t, int x, int y, int v) {
		for (int j = 0; j < 4; j++) {
			t[(y * 2 + j / 2) * W + x * 2 + j % 2] = (byte) v;
		}
	}

	static byte[] stageActors(int s, int layout) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int[][] p = LAYOUTS[layout];
		int[] end = p[p.length - 1];
		int[] slots = new int[14];
		for (int i = 0; i < WORLD_STAGES[s].length; i++) {
			slots[i * 2] = 5 + WORLD_STAGES[s][i] * 3;
			slots[i * 2 + 1] = PRICES[WORLD_STAGES[s][i]];
		}
		int[] cells = OBJECT_CELLS[layout];
		out.writeShort(34);
		record(out, 1, 4, -1, -1, 0, 0, new int[] {20, 60});
		record(out, 2, 4, -1, -1, 0, 0, slots);
		record(out, 3, 4, -1, -1, 0, 0, new int[] {200, 20, 150, 15, 100, 10});
		record(out, 4, 12, 1, -1, end[0] * 32 + 16, end[1] * 32 + 16, new int[0]);
		record(out, 0, 4, -1, 0, 0, 0, new int[0]);
		for (int k = 0; k < 7; k++) {
			for (int l = 0; l < 3; l++) {
				int[] v = TOWERS[k][l];
				record(out, 5 + k, 36, 2, -1, -1000, -1000, new int[] {
					v[0], v[1], v[2], v[3], l < 2 ? 5 + k * 3 + l + 1 : -1, PROJECTILE[k], v[4], v[5], v[6], v[7]});
			}
		}
		for (int i = 0; i < 4; i++) {
			record(out, 12 + i, 2, 2, -1, -1000, -1000, new int[0]);
		}
		for (int e = 0; e < 3; e++) {
			int[] v = ENEMIES[e];
			record(out, 16 + e, 36, 3, -1, -1000, -1000, new int[] {v[0] * (10 + s * 3) / 10, v[1], v[2], v[3]});
		}
		record(out, 19, 12, 1, -1, (cells[0] + cells[2] + 1) * 16, cells[1] * 32 + 16,
				new int[] {150 + s * 20, 100, cells[0], cells[1], cells[2], cells[3], -1});
		out.close();
		return bytes.toByteArray();
	}

	/** One record; always-active records cover the whole map, projectile templates lie off it. */
	static void record(DataOutputStream out, int cls, int flags, int layer, int spawnMode, int x, int y, int[] params)
			throws IOException {
		int[] r = new int[REC];
		r[0] = cls;
		r[2] = flags;
		r[4] = layer;
		r[5] = spawnMode;
		r[8] = x;
		r[9] = y;
		boolean off = (flags & 2) != 0;
		r[10] = off ? -2000 : 0;
		r[11] = off ? -2000 : 0;
		r[12] = off ? -1990 : W * 16;
		r[13] = off ? -1990 : H * 16;
		System.arraycopy(params, 0, r, 15, params.length);
		for (int i = 0; i < REC; i++) {
			out.writeShort(r[i]);
		}
	}

	/** Waves of a stage: T*N groups of enemy templates 30..32, waves split by '|'. */
	static String waves(int s) {
		StringBuffer b = new StringBuffer();
		for (int w = 0; w < 3 + s / 2; w++) {
			if (w > 0) {
				b.append('|');
			}
			b.append("30*").append(4 + w * 2 + s);
			if (w >= 1) {
				b.append(",31*").append(w + s / 3);
			}
			if (w >= 3 || s >= 6) {
				b.append(",32*").append(1 + w / 3);
			}
		}
		return b.toString();
	}

	static void writeRes() throws IOException {
		DataOutputStream out = file("bin/res.bin");
		int[][] classes = {
			{-1, 0, 0}, {-1, 2, 0}, {-1, 3, 0}, {-1, 4, 0}, {34, 61, 0},
			{10, 20, 64}, {11, 22, 64}, {12, 23, 64}, {13, 25, 64}, {14, 27, 64}, {15, 28, 64}, {16, 20, 64},
			{20, 1, 0}, {21, 1, 0}, {22, 1, 0}, {26, 1, 0},
			{40, 10, 32}, {41, 10, 32}, {42, 10, 32}, {33, 60, 0}
		};
		out.writeShort(classes.length);
		for (int i = 0; i < classes.length; i++) {
			for (int j = 0; j < 3; j++) {
				out.writeShort(classes[i][j]);
			}
		}
		out.writeShort(classes.length);
		for (int i = 0; i < classes.length; i++) {
			out.writeShort(i);
		}
		int[] keys = {16384, 1, 2, 4, 8, 32, 64, 4096, 8192};
		out.writeShort(keys.length);
		for (int i = 0; i < keys.length; i++) {
			out.writeShort(keys[i]);
		}
		out.writeShort(0);
		out.writeShort(35);
		out.writeShort(36);
		out.writeShort(37);
		out.writeShort(38);
		out.writeShort(63);
		out.writeShort(64);
		out.close();
	}

	/** Argument widths by opcode (10 dialog, 16 variable, 27 wait for key) and condition type. */
	static final int[][] WIDTHS = new int[28][];
	static {
		WIDTHS[0] = new int[] {1, 1, 2};
		WIDTHS[2] = new int[] {1, 1, 2};
		WIDTHS[3] = new int[] {2};
		WIDTHS[5] = new int[] {1, 1};
		WIDTHS[6] = new int[] {2, 1, 1, 2};
		WIDTHS[7] = new int[] {2, 2, 1};
		WIDTHS[8] = new int[] {2, 2, 1};
		WIDTHS[9] = new int[] {1};
		WIDTHS[10] = new int[] {1, 2, 1, 2, 2};
		WIDTHS[16] = new int[] {1, 1, 2};
		WIDTHS[27] = new int[] {1};
	}

	static void writeScripts() throws IOException {
		DataOutputStream out = file("bin/script.bin");
		out.writeShort(WIDTHS.length);
		for (int i = 0; i < WIDTHS.length; i++) {
			int[] w = WIDTHS[i] == null ? new int[0] : WIDTHS[i];
			out.writeByte(w.length);
			for (int j = 0; j < w.length; j++) {
				out.writeByte(w[j]);
			}
		}
		out.writeShort(STAGES);
		for (int s = 0; s < STAGES; s++) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream st = new DataOutputStream(bytes);
			st.writeShort(1);
			st.writeShort(0);
			int texts = s == 0 ? 3 : s == 1 ? 2 : 0;
			st.writeShort(texts);
			for (int i = 0; i < texts; i++) {
				st.writeUTF("");
				st.writeShort(0);
			}
			st.writeShort(0);
			if (s < 2) {
				// The script host (actor 4) shows the guide once global 0 is 0, waits for its key,
				// sets global 0 to 1, and a second block that reads it shows the last text.
				int last = texts - 1;
				byte[] dialogs = new byte[0];
				for (int i = 0; i < last; i++) {
					dialogs = cat(dialogs, dialog(i));
				}
				st.writeShort(1);
				st.writeShort(4);
				st.writeShort(2);
				script(st, condition(0), cat(new byte[] {(byte) (last + 2)}, cat(dialogs,
						cat(new byte[] {27, (byte) (s == 0 ? 0 : 4)}, setVar(1)))));
				script(st, condition(1), cat(new byte[] {2}, cat(dialog(last), setVar(2))));
			} else {
				st.writeShort(0);
			}
			st.close();
			block(out, bytes.toByteArray());
		}
		out.close();
	}

	static void script(DataOutputStream out, byte[] block, byte[] code) throws IOException {
		out.writeShort(block.length);
		out.write(block);
		out.writeShort(code.length);
		out.write(code);
	}

	/** A block whose one condition (type 2) is global 0 == value. */
	static byte[] condition(int value) {
		return new byte[] {0, 1, 2, 0, 0, 0, (byte) value};
	}

	/** Opcode 10: mode 0, target actor 4, effect 0, one line (arrow sequence 0), text index. */
	static byte[] dialog(int text) {
		return new byte[] {10, 0, 0, 4, 0, 0, 1, 0, (byte) text};
	}

	/** Opcode 16: global 0 = value. */
	static byte[] setVar(int value) {
		return new byte[] {16, 0, 1, 0, (byte) value};
	}

	static byte[] cat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
