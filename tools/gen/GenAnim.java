/*
 * Builds the animation data as a table of flat-colour images plus, per model id, sequences of
 * 16-short frames, then writes both to disk. main runs the builders one after another and calls
 * write last. The builders share the static model and seq cursors, so each must call model before
 * seq, and seq before frame or box. img returns the existing index for a name already in the
 * table. Every frame widens its image's recorded size to the largest region drawn, so each sheet
 * written is exactly as big as its biggest frame.
 */
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes src/main/resources/bin/animation.bin and its flat-colour placeholder sheets
 * (bin/ani/<name>.png). Run from the repo root: java tools/gen/GenAnim.java
 */
public class GenAnim {

	/**
	 * Model ids run from 0 to 62; write emits an empty entry for each id that no builder filled.
	 */
	static final int MODELS = 63;
	static final String OUT = "src/main/resources/bin/";

	// image table: name, colour (ARGB), largest region used
	static List<String> names = new ArrayList<>();
	/**
	 * Each entry is {colour, width, height}; width and height start at 1 and are grown by frame.
	 */
	static List<int[]> sheets = new ArrayList<>();
	// models[id] = sequences; a sequence = {loop} followed by frames of 16 shorts
	@SuppressWarnings("unchecked")
	static List<List<int[]>>[] models = new List[MODELS];
	static List<List<int[]>> model;
	static List<int[]> seq;

	/**
	 * A repeated name keeps the colour from its first call; any argb passed later is ignored.
	 */
	static int img(String name, int argb) {
		int i = names.indexOf(name);
		if (i >= 0) return i;
		names.add(name);
		sheets.add(new int[] { argb, 1, 1 });
		return names.size() - 1;
	}

	static void model(int id) {
		model = models[id] = new ArrayList<>();
	}

	static void seq(boolean loop) {
		seq = new ArrayList<>();
		seq.add(new int[] { loop ? 1 : 0 });
		model.add(seq);
	}

	/** A frame of region w x h drawn at dx,dy from the anchor; b = body box then attack box. */
	static void frame(int im, int w, int h, int dx, int dy, int dur, int... b) {
		// Grows the sheet so the region, which is always taken from 0,0, fits inside it.
		int[] s = sheets.get(im);
		s[1] = Math.max(s[1], w);
		s[2] = Math.max(s[2], h);
		int[] f = new int[16];
		// The frame is laid out as image, region x and y (both 0), w, h, draw offset dx and dy,
		// and a duration of at least 1. The 8 box values copied from b follow, so b needs at least
		// 8 entries.
		int[] head = { im, 0, 0, w, h, dx, dy, Math.max(1, dur) };
		System.arraycopy(head, 0, f, 0, 8);
		System.arraycopy(b, 0, f, 8, 8);
		seq.add(f);
	}

	/** A frame centred on the anchor: body = the region, attack = a box of half-size att. */
	static void box(int im, int w, int h, int dur, int att) {
		// Odd sizes are split so the body box still spans exactly w: w 29 gives -14 to 15.
		frame(im, w, h, -w / 2, -h / 2, dur, -w / 2, -h / 2, w - w / 2, h - h / 2, -att, -att, att, att);
	}

	/** A frame standing on the anchor (feet), with the given body box. */
	static void feet(int im, int w, int h, int lift, int dur, int[] body) {
		// lift raises the drawing by that many pixels without moving the boxes, and the body box
		// serves as the attack box too.
		frame(im, w, h, -w / 2, -h - lift, dur, body[0], body[1], body[2], body[3], body[0], body[1], body[2], body[3]);
	}

	static int alpha(int rgb, int a) {
		return (a << 24) | (rgb & 0xffffff);
	}

	static int lighter(int rgb) {
		int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
		// Moves each channel halfway to 255, so a channel of 128 becomes (128+255)/2 = 191; the
		// result is opaque.
		return 0xff000000 | ((r + 255) / 2 << 16) | ((g + 255) / 2 << 8) | (b + 255) / 2;
	}

	public static void main(String[] args) throws Exception {
		cursor();
		towers();
		projectiles();
		effects();
		enemies();
		// Runs last, after every builder has filled the shared tables.
		write();
	}

	/** 2 map cursor. */
	static void cursor() {
		model(2);
		int ok = img("cur_ok", 0x6000ff00), no = img("cur_no", 0x60ff0000), obj = img("cur_obj", 0x60ffff00);
		int ring = img("cur_ring", 0x50ffffff), menu = img("cur_menu", 0x600080ff), poor = img("cur_menu_no", 0x60ff6000);
		int[] cells = { ok, no, obj };
		for (int i = 0; i < 3; i++) {
			seq(true);
			// Sequences 0, 1 and 2 pulse a cell marker between 32 and 30 px.
			box(cells[i], 32, 32, 5, 0);
			box(cells[i], 30, 30, 5, 0);
		}
		seq(true);
		box(ring, 48, 48, 5, 0);
		box(ring, 44, 44, 5, 0);
		// 4/5 upgrade + sell, 6/7 upgrade unaffordable: a column over the cell; 8 sell only: below it
		int[] menus = { menu, menu, poor, poor };
		for (int i = 0; i < 4; i++) {
			seq(true);
			// The 36x104 region is drawn from y -50, so the body box from -50 to 54 covers it.
			frame(menus[i], 36, 104, -18, -50, 10, -18, -50, 18, 54, 0, 0, 0, 0);
		}
		seq(true);
		// Sequence 8 has the same width but is 40 high, drawn from 14 to 54, below the anchor.
		frame(menu, 36, 40, -18, 14, 10, -18, 14, 18, 54, 0, 0, 0, 0);
	}

	/** 10..16 tower kinds 0..6: 39 sequences each. */
	static void towers() {
		int[] colours = { 0x8b5a2b, 0x606060, 0x8040c0, 0xe07020, 0x40c0e0, 0xd0a000, 0xc03030 };
		int idle = img("icon_idle", 0xffffffff), ok = img("icon_ok", 0xff30c030);
		int poor = img("icon_no", 0xff808080), sel = img("icon_sel", 0xffffe000);
		for (int k = 0; k < 7; k++) {
			model(10 + k);
			int body = img("t" + k, 0xff000000 | colours[k]), fire = img("t" + k + "f", lighter(colours[k]));
			int ghost = img("t" + k + "g", alpha(colours[k], 0x80));
			// Kind 3's firing frames carry an 85 px attack box; the other kinds carry 2.
			int att = k == 3 ? 85 : 2;
			for (int d = 0; d < 16; d++) {
				// Kind 5 replaces sequences 1 to 3 with the mine's dig, lift and drop, so the
				// count stays at 39.
				if (k == 5 && d >= 1 && d <= 3) {
					mine(d, body, fire);
				} else {
					seq(true);
					box(body, 28, 28, 10, 2);
				}
			}
			for (int d = 0; d < 16; d++) {
				seq(false);
				box(body, 26, 26, 2, att);
				box(fire, 30, 30, 2, att);
				box(fire, 28, 28, 2, att);
			}
			seq(false); // 32 build
			// Sizes 12, 20 and 28 give two ghost frames, with the solid body last.
			for (int s = 12; s <= 28; s += 8) box(s < 28 ? ghost : body, s, s, 2, 2);
			seq(false); // 33 spare
			box(body, 28, 28, 2, 2);
			seq(false); // 34 sell
			// Shrinks through 28, 20 and 12, all ghosted.
			for (int s = 28; s >= 12; s -= 8) box(ghost, s, s, 2, 2);
			for (int icon : new int[] { idle, ok, poor, sel }) { // 35..38 slot icons
				seq(true);
				frame(icon, 26, 26, -13, -13, 10, -13, -13, 13, 13, -2, -2, 2, 2);
			}
		}
	}

	/** Gold mine sequences 1 dig, 2 lift, 3 drop (once each). */
	static void mine(int d, int body, int gold) {
		seq(false);
		if (d == 1) {
			// Odd frames are 4 px shorter and start 4 px lower, so the bottom stays at 14 and only
			// the top dips.
			for (int i = 0; i < 4; i++) frame(body, 28, 28 - (i & 1) * 4, -14, -14 + (i & 1) * 4, 3, -14, -14, 14, 14, -2, -2, 2, 2);
		} else {
			// Lift grows through 16, 22 and 28; drop runs the same sizes backwards.
			for (int i = 0; i < 3; i++) box(gold, 16 + (d == 2 ? i : 2 - i) * 6, 16 + (d == 2 ? i : 2 - i) * 6, 3, 2);
		}
	}

	/** 20, 21, 22, 26 projectiles of tower kinds 0, 1, 2, 6. */
	static void projectiles() {
		int[] ids = { 20, 21, 22, 26 }, sizes = { 6, 8, 8, 6 };
		int[] colours = { 0xffffe080, 0xff202020, 0xffe080ff, 0xffff4040 };
		for (int k = 0; k < 4; k++) {
			model(ids[k]);
			int im = img("p" + ids[k], colours[k]), s = sizes[k];
			// Builds 16 looping sequences, one per direction index, followed by sequence 16 with
			// two larger frames.
			for (int d = 0; d < 16; d++) {
				seq(true);
				box(im, s, s, 10, s / 2);
			}
			seq(false);
			box(im, s + 4, s + 4, 1, s / 2);
			box(im, s + 2, s + 2, 1, s / 2);
		}
	}

	/** 32 hits, 33 map object, 34 base, 35..38 dialog marks, 60 HUD cursor, 61 aura, 62 range. */
	static void effects() {
		model(32);
		int[] hits = { 0xc0ffff80, 0xc0ff8000, 0xc0c080ff, 0xc080e0ff };
		for (int i = 0; i < 4; i++) {
			// Hit 1 starts at 16 px and the others at 8. Each grows to 7/4 of its size, then
			// settles at 5/4, e.g. 8, 14, 10.
			int im = img("hit" + i, hits[i]), s = i == 1 ? 16 : 8;
			seq(false);
			box(im, s, s, 2, 0);
			box(im, s * 7 / 4, s * 7 / 4, 2, 0);
			box(im, s * 5 / 4, s * 5 / 4, 2, 0);
		}

		model(33);
		int obj = img("object", 0xff7a6a3a);
		seq(true);
		box(obj, 30, 30, 10, 0);
		seq(false);
		// Collapses through heights 30, 22, 14 and 6 with the top at 15-h, so the bottom edge
		// stays at 15.
		for (int h = 30; h > 0; h -= 8) frame(obj, 30, h, -15, 15 - h, 2, -15, 15 - h, 15, 15, 0, 0, 0, 0);

		model(34);
		int base = img("base", 0xff3050a0), hit = img("base_hit", 0xffff4040);
		seq(true);
		box(base, 32, 32, 10, 16);
		seq(false);
		box(hit, 32, 32, 2, 16);
		box(base, 32, 32, 2, 16);
		seq(false);
		// The base collapses the same way, from 32 down to 2 in steps of 5, over seven frames.
		for (int h = 32; h > 0; h -= 5) frame(base, 32, h, -16, 16 - h, 2, -16, 16 - h, 16, 16, 0, 0, 0, 0);

		model(35);
		int emote = img("emote", 0xffffffff);
		for (int i = 0; i < 4; i++) {
			seq(true);
			// Sequence i is 2*i px larger than sequence 0, and its second frame rises 2 px for a
			// bob.
			frame(emote, 12 + i * 2, 12 + i * 2, -6 - i, -12 - i * 2, 4, -8, -16, 8, 0, 0, 0, 0, 0);
			frame(emote, 12 + i * 2, 12 + i * 2, -6 - i, -14 - i * 2, 4, -8, -16, 8, 0, 0, 0, 0, 0);
		}

		model(36);
		int arrow = img("arrow", 0xffffe000);
		for (int i = 0; i < 3; i++) {
			seq(true);
			frame(arrow, 16, 16, -8, -8, 4, -8, -8, 8, 8, 0, 0, 0, 0);
			// The second frame nudges the arrow 3 px: down for sequence 0, left for 1, right for
			// 2.
			frame(arrow, 16, 16, -8 + (i == 1 ? -3 : i == 2 ? 3 : 0), -8 + (i == 0 ? 3 : 0), 4, -8, -8, 8, 8, 0, 0, 0, 0);
		}

		for (int id = 37; id <= 38; id++) {
			model(id);
			int im = img(id == 37 ? "mark" : "hint", id == 37 ? 0xffff3030 : 0xff40ff40);
			seq(true);
			box(im, 12, 12, 4, 0);
			box(im, 10, 10, 4, 0);
		}

		model(60);
		int hud = img("hud", 0xa0ffffff);
		seq(true);
		frame(hud, 24, 6, -12, -6, 6, -12, -6, 12, 0, 0, 0, 0, 0);
		frame(hud, 20, 4, -10, -5, 6, -12, -6, 12, 0, 0, 0, 0, 0);

		model(61);
		int aura = img("aura", 0x50ffff00);
		seq(true);
		box(aura, 36, 36, 4, 0);
		box(aura, 32, 32, 4, 0);

		model(62);
		int range = img("range", 0x30ffffff);
		for (int r : new int[] { 50, 60, 85, 110, 130 }) {
			seq(true);
			// The attack box's half-size equals the radius, so the box bounds the circle of that
			// range.
			box(range, r * 2, r * 2, 10, r);
		}
	}

	/** 40..42 enemy kinds 0..2: walk left, up, right, down, dying. Anchor = feet. */
	static void enemies() {
		int[][] sizes = { { 16, 20 }, { 14, 18 }, { 20, 26 } };
		int[] colours = { 0xff50a050, 0xff708090, 0xffa03070 };
		for (int k = 0; k < 3; k++) {
			model(40 + k);
			int im = img("e" + k, colours[k]), w = sizes[k][0], h = sizes[k][1];
			int[] body = { -w / 2, -h, w - w / 2, 0 };
			for (int d = 0; d < 4; d++) {
				seq(true);
				feet(im, w, h, 0, 3, body);
				feet(im, w, h, 1, 3, body);
			}
			seq(false);
			// Dying frames shrink in integer sixths while the body box stays full: h 20 gives 20,
			// 17, 14, 10, 7, 4, with the feet kept on the anchor.
			for (int i = 0; i < 6; i++) feet(im, w, h - i * h / 6, 0, 2, body);
		}
	}

	static void write() throws Exception {
		// The ani folder must exist before the PNGs below are written into it.
		new File(OUT + "ani").mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(OUT + "animation.bin"))) {
			// The file holds the image count and names with an ani/ prefix, then the model count.
			// Each model gives its sequence count (0 for an unused id), and each sequence gives a
			// loop byte, a frame count and 16 shorts per frame.
			out.writeShort(names.size());
			for (String n : names) out.writeUTF("ani/" + n);
			out.writeShort(MODELS);
			for (List<List<int[]>> m : models) {
				out.writeShort(m == null ? 0 : m.size());
				if (m == null) continue;
				for (List<int[]> s : m) {
					out.writeByte(s.get(0)[0]);
					// The loop flag sits at index 0 of the sequence list, so the frame count is
					// size-1.
					out.writeShort(s.size() - 1);
					for (int i = 1; i < s.size(); i++) for (int v : s.get(i)) out.writeShort(v);
				}
			}
		}
		for (int i = 0; i < names.size(); i++) {
			int[] s = sheets.get(i);
			BufferedImage im = new BufferedImage(s[1], s[2], BufferedImage.TYPE_INT_ARGB);
			// Each sheet is filled with one solid colour, alpha included.
			for (int y = 0; y < s[2]; y++) for (int x = 0; x < s[1]; x++) im.setRGB(x, y, s[0]);
			ImageIO.write(im, "png", new File(OUT + "ani/" + names.get(i) + ".png"));
		}
		System.out.println(names.size() + " images, " + MODELS + " model ids");
	}

}
