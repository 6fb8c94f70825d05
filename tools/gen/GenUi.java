import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the UI data: bin/uiform.bin (forms 0..10, 18 shorts per element, see Panel),
 * bin/uires.bin (UI models 0..7 in the animation format) and their one-colour images bin/ui/*.png.
 * Run from the repository root: java tools/gen/GenUi.java
 */
public class GenUi {

	static final String BIN = "src/main/resources/bin/";

	/** Placeholder images: name, width, height, ARGB, shape (0 box, 1 up arrow, 2 down arrow, 3 both). */
	static final Object[][] IMAGES = {
		{"panel", 240, 320, 0xd0182838, 0},
		{"select", 240, 40, 0x90ffc040, 0},
		{"dialog", 240, 120, 0xf0301c14, 0},
		{"title", 240, 60, 0xe06a2c1c, 0},
		{"frame", 240, 160, 0xff202830, 0},
		{"bar", 240, 40, 0x80000000, 0},
		{"arrow_up", 22, 16, 0xffffd040, 1},
		{"arrow_down", 22, 16, 0xffffd040, 2},
		{"arrows", 22, 185, 0xffffd040, 3},
		{"button", 100, 32, 0xc0803820, 0},
	};

	/** UI model ids. */
	static final int PANEL = 0, SELECT = 1, DIALOG = 2, TITLE = 3, FRAME = 4, BAR = 5, ARROW = 6, BUTTON = 7;

	/** Per model: sequences as {image, w, h}. */
	static List<List<int[]>> models = new ArrayList<>();
	static List<List<short[]>> forms = new ArrayList<>();
	static String[] formNames = {"mainmenu", "difficulty", "levelselect", "options", "help", "about",
		"pause", "win", "result", "dialog", "language"};

	static final int WHITE = 0xffffff, YELLOW = 0xffd040, GREY = 0xc0c0c0, RED = 0xff6060;
	/** Label flag: vertically centred. */
	static final int MID = 1;

	static int image(String name) {
		for (int i = 0; i < IMAGES.length; i++) if (IMAGES[i][0].equals(name)) return i;
		throw new IllegalArgumentException(name);
	}

	/** Sequence index of a one-frame w x h region of the image in the model, added when new. */
	static int seq(int model, String img, int w, int h) {
		List<int[]> seqs = models.get(model);
		int im = image(img);
		for (int i = 0; i < seqs.size(); i++) {
			int[] s = seqs.get(i);
			if (s[0] == im && s[1] == w && s[2] == h) return i;
		}
		seqs.add(new int[] {im, w, h});
		return seqs.size() - 1;
	}

	static short[] el(int kind, int model, int seq, int iw, int ih, int step, int x, int y, int w, int h,
			int color, int font, int mode, int anchor, int flags, int panelMode) {
		return new short[] {(short) kind, (short) model, (short) iw, (short) ih, (short) step, (short) seq,
			(short) (color >> 16), (short) color, (short) font, (short) x, (short) y, (short) w, (short) h,
			(short) mode, (short) anchor, (short) flags, (short) panelMode, 0};
	}

	static void form(short[]... elements) {
		List<short[]> f = new ArrayList<>();
		f.add(el(0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		for (short[] e : elements) f.add(e);
		forms.add(f);
	}

	/** Panel drawing the image region at its bounds. */
	static short[] p(int model, String img, int x, int y, int w, int h) {
		return el(1, model, seq(model, img, w, h), w, h, 0, x, y, w, h, 0, 0, 0, 0, 0, 0);
	}

	/** Mode 1 panel: a iw x ih cursor moving by step over the rows of the bounds. */
	static short[] cursor(int x, int y, int iw, int ih, int step, int rows) {
		return el(1, SELECT, seq(SELECT, "select", iw, ih), iw, ih, step, x, y, iw, step * (rows - 1) + ih,
			0, 0, 0, 0, 0, 1);
	}

	/** Label without background; lineH 0 = font cell + 2. */
	static short[] l(int x, int y, int w, int h, int color, int font, int mode, int flags, int lineH) {
		return el(2, -1, 0, w, h, lineH, x, y, w, h, color, font, mode, 0, flags, 0);
	}

	/** Label over an image region of its bounds' size. */
	static short[] lb(int model, String img, int x, int y, int w, int h, int color, int mode) {
		return el(2, model, seq(model, img, w, h), w, h, 0, x, y, w, h, color, 0, mode, 0, MID, 0);
	}

	/** Score line of the win screen: TOP | LEFT text. */
	static short[] line(int y, int color) {
		short[] e = l(36, y, 168, 22, color, 0, 1, MID, 0);
		e[14] = 20;
		return e;
	}

	public static void main(String[] args) throws IOException {
		for (int i = 0; i < 8; i++) models.add(new ArrayList<>());

		// 0 main menu: cursor and items on MainMenuScreen.buttonRects (rows 130..287, step 32)
		form(cursor(158, 128, 72, 30, 32, 5),
			l(158, 128, 72, 30, WHITE, 0, 1, MID, 0), l(158, 160, 72, 30, WHITE, 0, 1, MID, 0),
			l(158, 192, 72, 30, WHITE, 0, 1, MID, 0), l(158, 224, 72, 30, WHITE, 0, 1, MID, 0),
			l(158, 256, 72, 30, WHITE, 0, 1, MID, 0));
		// 1 difficulty: list, title, names one per 40 px row, hint
		form(cursor(40, 110, 160, 32, 40, 3),
			lb(TITLE, "title", 0, 50, 240, 30, YELLOW, 1),
			l(40, 106, 160, 120, WHITE, 0, 1, 0, 40),
			l(0, 276, 240, 30, GREY, 2, 0, MID, 0));
		// 2 level select: arrows on LevelSelectScreen.touchAreas, mode label between the mode rects
		form(p(TITLE, "title", 0, 0, 240, 56),
			l(0, 6, 240, 24, YELLOW, 0, 1, MID, 0),
			l(0, 30, 240, 22, WHITE, 0, 0, MID, 0),
			p(FRAME, "frame", 20, 84, 200, 144),
			p(BAR, "bar", 0, 252, 240, 32),
			l(40, 288, 160, 22, WHITE, 0, 1, MID, 0),
			p(ARROW, "arrows", 109, 64, 22, 185),
			p(ARROW, "arrow_up", 109, 64, 22, 16),
			p(ARROW, "arrow_down", 109, 233, 22, 16));
		// 3 options: background, on/off, title
		form(p(PANEL, "panel", 20, 60, 200, 200),
			l(20, 150, 200, 30, WHITE, 0, 1, MID, 0),
			l(20, 70, 200, 30, YELLOW, 0, 1, MID, 0));
		// 4 help: background, pages, title, back corner marker, page number
		form(p(PANEL, "panel", 8, 8, 224, 304),
			l(16, 44, 208, 228, WHITE, 0, 0, MID, 0),
			l(8, 14, 224, 26, YELLOW, 0, 1, MID, 0),
			p(BUTTON, "button", 209, 295, 31, 25),
			l(80, 280, 80, 22, YELLOW, 0, 0, MID, 0));
		// 5 about: background, scrolling text, title
		form(p(PANEL, "panel", 8, 8, 224, 304),
			l(16, 44, 208, 256, YELLOW, 0, 0, 0, 0),
			l(8, 14, 224, 26, YELLOW, 0, 1, MID, 0));
		// 6 pause menu: cursor and items on MenuScreen.menuAreas rows
		form(cursor(90, 124, 80, 22, 27, 3),
			l(90, 124, 80, 22, WHITE, 0, 1, MID, 0), l(90, 151, 80, 22, WHITE, 0, 1, MID, 0),
			l(90, 178, 80, 22, WHITE, 0, 1, MID, 0));
		// 7 win: panel, title, total, saved, kill, money, perfect, return (right), next (left)
		form(p(PANEL, "panel", 20, 30, 200, 250),
			lb(TITLE, "title", 20, 36, 200, 28, YELLOW, 1),
			line(180, YELLOW), line(76, WHITE), line(100, WHITE), line(124, WHITE), line(148, YELLOW),
			lb(BUTTON, "button", 124, 236, 88, 30, WHITE, 1),
			lb(BUTTON, "button", 28, 236, 88, 30, WHITE, 1));
		// 8 result: panel, title, total, saved, return (right), retry (left), kill, money, perfect
		form(p(PANEL, "panel", 20, 30, 200, 250),
			lb(TITLE, "title", 20, 36, 200, 28, RED, 1),
			l(20, 180, 200, 22, YELLOW, 0, 1, MID, 0), l(20, 76, 200, 22, WHITE, 0, 1, MID, 0),
			lb(BUTTON, "button", 124, 236, 88, 30, WHITE, 1),
			lb(BUTTON, "button", 28, 236, 88, 30, WHITE, 1),
			l(20, 100, 200, 22, WHITE, 0, 1, MID, 0), l(20, 124, 200, 22, WHITE, 0, 1, MID, 0),
			l(20, 148, 200, 22, YELLOW, 0, 1, MID, 0));
		// 9 confirm dialog: frame across the screen holding Screen.confirmAreas (y 204..229), message
		form(p(DIALOG, "dialog", 0, 128, 240, 104),
			l(12, 134, 216, 66, WHITE, 0, 0, MID, 0));
		// 10 language list: cursor over five rows
		form(cursor(50, 90, 140, 28, 32, 5));

		new File(BIN + "ui").mkdirs();
		writeForms();
		writeModels();
		for (Object[] im : IMAGES) writeImage(im);
	}

	static void writeForms() throws IOException {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(BIN + "uiform.bin"))) {
			// Name table: one entry per form, holding the form index.
			out.writeShort(forms.size());
			for (int i = 0; i < forms.size(); i++) {
				out.writeShort(1);
				out.writeShort(i);
				out.writeUTF(formNames[i]);
			}
			out.writeShort(forms.size());
			for (List<short[]> f : forms) {
				out.writeShort(f.size());
				for (short[] e : f) for (short s : e) out.writeShort(s);
			}
		}
	}

	static void writeModels() throws IOException {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(BIN + "uires.bin"))) {
			out.writeShort(IMAGES.length);
			for (Object[] im : IMAGES) out.writeUTF("ui/" + im[0]);
			out.writeShort(models.size());
			for (List<int[]> seqs : models) {
				out.writeShort(seqs.size());
				for (int[] s : seqs) {
					// One looping frame: the region's top-left on the anchor, bounds = the region.
					out.writeByte(1);
					out.writeShort(1);
					short[] frame = {(short) s[0], 0, 0, (short) s[1], (short) s[2], 0, 0, 1,
						0, 0, (short) s[1], (short) s[2], 0, 0, 0, 0};
					for (short v : frame) out.writeShort(v);
				}
			}
		}
	}

	static void writeImage(Object[] im) throws IOException {
		int w = (Integer) im[1], h = (Integer) im[2], argb = (Integer) im[3], shape = (Integer) im[4];
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Arrows: a triangle 16 px high, pointing up at the top and/or down at the bottom.
				int up = y, down = h - 1 - y;
				int half = Math.abs(2 * x - (w - 1));
				boolean in = shape == 0
					|| (shape & 1) != 0 && up < 16 && half <= up * w / 16
					|| (shape & 2) != 0 && down < 16 && half <= down * w / 16;
				img.setRGB(x, y, in ? argb : 0);
			}
		}
		ImageIO.write(img, "png", new File(BIN + "ui/" + im[0] + ".png"));
	}
}
