import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Writes the fixed-width bitmap fonts src/main/resources/bin/font.bin (cell 12), bigfont.bin (cell 16)
 * and smallfont.bin (cell 10), read by sms.BitmapFont and com.valvotia.font.BitmapFont.
 *
 * Run from the repository root:
 *   java tools/gen/GenFonts.java [cjk-font.ttc|ttf] [latin-font.ttf]
 * Defaults: /usr/share/fonts/truetype/wqy/wqy-zenhei.ttc (Debian fonts-wqy-zenhei; from a collection
 * the "Sharp" face is taken, whose embedded 12 and 16 px bitmaps are used by the rasteriser) and
 * /usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf (fonts-dejavu-core) for Latin characters; when the
 * Latin font is missing the CJK font draws everything.
 *
 * File layout: byte cell size, short glyph count, the character codes as shorts sorted ascending as
 * signed shorts, then per glyph cell rows of ((cell - 1) >> 3) + 1 bytes, leftmost pixel in the high
 * bit. ASCII glyphs (below 127) are drawn only (cell >> 1) columns wide by the readers, so they are
 * rasterised into those columns; every other glyph gets the whole cell.
 *
 * Cells below 12 are rendered at 12 and shrunk by merging the most alike neighbouring rows and columns,
 * which keeps strokes that a direct small rendering loses.
 *
 * Characters: printable ASCII, every non-ASCII character of src/main/resources/bin/*.prop and of the
 * .java files under src/main and stubs (literal or as a unicode escape), and the multiplication sign.
 */
public class GenFonts {

	static final String DEFAULT_CJK = "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc";
	static final String DEFAULT_LATIN = "/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf";
	static final Path OUT = Paths.get("src/main/resources/bin");
	/** Smallest size rendered directly; smaller cells are shrunk from it. */
	static final int MIN_RENDER = 12;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Font cjk = pickFont(new File(args.length > 0 ? args[0] : DEFAULT_CJK));
		File latinFile = new File(args.length > 1 ? args[1] : DEFAULT_LATIN);
		Font latin = latinFile.isFile() ? pickFont(latinFile) : cjk;
		char[] chars = collectChars();
		write(cjk, latin, chars, 12, OUT.resolve("font.bin"));
		write(cjk, latin, chars, 16, OUT.resolve("bigfont.bin"));
		write(cjk, latin, chars, 10, OUT.resolve("smallfont.bin"));
	}

	/** From a collection the bitmap ("Sharp") face, else a monospaced one, else the first. */
	static Font pickFont(File file) throws Exception {
		Font[] fonts = Font.createFonts(file);
		for (String want : new String[] { "sharp", "mono" }) {
			for (Font f : fonts) {
				if (f.getFontName().toLowerCase().contains(want)) {
					return f;
				}
			}
		}
		return fonts[0];
	}

	static char[] collectChars() throws IOException {
		TreeSet<Character> set = new TreeSet<>();
		for (char c = 32; c < 127; c++) {
			set.add(c);
		}
		set.add('\u00d7');
		try (Stream<Path> s = Files.list(OUT)) {
			for (Path p : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".prop")).sorted()::iterator) {
				addNonAscii(set, new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
			}
		}
		Pattern esc = Pattern.compile("\\\\u+([0-9a-fA-F]{4})");
		for (String root : new String[] { "src/main", "stubs" }) {
			if (!Files.isDirectory(Paths.get(root))) {
				continue;
			}
			try (Stream<Path> s = Files.walk(Paths.get(root))) {
				for (Path p : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".java")).sorted()::iterator) {
					String text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
					addNonAscii(set, text);
					Matcher m = esc.matcher(text);
					while (m.find()) {
						addNonAscii(set, String.valueOf((char) Integer.parseInt(m.group(1), 16)));
					}
				}
			}
		}
		char[] out = new char[set.size()];
		int i = 0;
		for (char c : set) {
			out[i++] = c;
		}
		return out;
	}

	static void addNonAscii(TreeSet<Character> set, String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Controls, surrogates (no glyph of their own) and the byte order mark are left out.
			if (c >= 0xa0 && (c < 0xd800 || c > 0xdfff) && c != 0xfeff) {
				set.add(c);
			}
		}
	}

	/** One face at one pixel size, with the baseline row that centres its reference glyphs in a cell. */
	static final class Face {
		final Font font;
		final FontMetrics metrics;
		final int baseline;

		Face(Font base, int size, int cell, String reference) {
			font = base.deriveFont((float) size);
			metrics = graphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB)).getFontMetrics(font);
			int pad = cell * 2;
			boolean[][] ink = render(reference, pad, 0, pad * 3, pad * 3);
			int top = -1, bottom = -1;
			for (int y = 0; y < ink.length; y++) {
				for (boolean b : ink[y]) {
					if (b) {
						if (top < 0) {
							top = y;
						}
						bottom = y;
					}
				}
			}
			int height = bottom - top + 1;
			// Reference ink centred in the cell; if taller than the cell its top stays inside.
			int topRow = Math.max(0, (cell - height) / 2);
			baseline = pad + topRow - top;
		}

		/** Ink of text drawn at x with its baseline on row baseline, on a w x h grid. */
		boolean[][] render(String text, int baseline, int x, int w, int h) {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = graphics(img);
			g.setColor(Color.WHITE);
			g.setFont(font);
			g.drawString(text, x, baseline);
			g.dispose();
			boolean[][] ink = new boolean[h][w];
			for (int y = 0; y < h; y++) {
				for (int i = 0; i < w; i++) {
					ink[y][i] = (img.getRGB(i, y) & 0xff) > 127;
				}
			}
			return ink;
		}
	}

	static Graphics2D graphics(BufferedImage img) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		return g;
	}

	/** Largest size whose widest Latin letter still fits in columns. */
	static int latinSize(Font latin, int columns) {
		int size = columns * 2;
		while (size > 4) {
			FontMetrics fm = graphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB))
					.getFontMetrics(latin.deriveFont((float) size));
			if (fm.charWidth('M') <= columns && fm.charWidth('W') <= columns) {
				break;
			}
			size--;
		}
		return size;
	}

	static void write(Font cjkBase, Font latinBase, char[] chars, int cell, Path out) throws IOException {
		Integer[] order = new Integer[chars.length];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		// The readers binary-search the codes as signed shorts, so chars from 0x8000 up come first.
		Arrays.sort(order, (a, b) -> Short.compare((short) chars[a], (short) chars[b]));

		int src = Math.max(cell, MIN_RENDER);
		Face cjk = new Face(cjkBase, src, src, "\u56fd\u50f5\u5854\u722c\u9f99");
		Face latin = new Face(latinBase, latinSize(latinBase, src >> 1), src, "AQbdfghjklpqy|\u00e9\u00fc");
		int bytesPerRow = ((cell - 1) >> 3) + 1;
		int missing = 0;

		try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(out.toFile()))) {
			dos.writeByte(cell);
			dos.writeShort(chars.length);
			for (Integer i : order) {
				dos.writeShort((short) chars[i]);
			}
			for (Integer i : order) {
				char c = chars[i];
				boolean ascii = c < 127;
				Face face = (c < 0x2e80 && latin.font.canDisplay(c)) ? latin : cjk;
				if (!face.font.canDisplay(c)) {
					missing++;
				}
				boolean[][] glyph = rasterise(face, c, ascii ? src >> 1 : src, src);
				int width = ascii ? cell >> 1 : cell;
				if (src > cell && !ascii) {
					// Shrunk glyphs keep one free column after them.
					width--;
				}
				glyph = shrink(glyph, width, cell);
				byte[] bits = new byte[cell * bytesPerRow];
				for (int y = 0; y < cell; y++) {
					for (int x = 0; x < width; x++) {
						if (glyph[y][x]) {
							bits[y * bytesPerRow + (x >> 3)] |= (byte) (0x80 >> (x & 7));
						}
					}
				}
				dos.write(bits);
			}
		}
		System.out.println(out + ": cell " + cell + ", " + chars.length + " glyphs ("
				+ cjk.font.getFontName() + ", " + latin.font.getFontName() + ")"
				+ (missing == 0 ? "" : ", " + missing + " not in the fonts"));
	}

	/** The glyph centred in columns wide (at least its advance) and rows high, baseline per face. */
	static boolean[][] rasterise(Face face, char c, int columns, int rows) {
		int advance = face.metrics.charWidth(c);
		int w = Math.max(columns, advance);
		int x = (w - advance) / 2;
		boolean[][] big = face.render(String.valueOf(c), face.baseline, x, w + rows, rows);
		// Ink beyond the advance (overhangs) is kept only as far as it stays inside the grid.
		boolean[][] grid = new boolean[rows][w];
		for (int y = 0; y < rows; y++) {
			System.arraycopy(big[y], 0, grid[y], 0, w);
		}
		return grid;
	}

	/** Merges neighbouring columns, then rows, that differ least until the grid is w x h. */
	static boolean[][] shrink(boolean[][] grid, int w, int h) {
		while (grid[0].length > w) {
			grid = transpose(mergeRows(transpose(grid)));
		}
		while (grid.length > h) {
			grid = mergeRows(grid);
		}
		return grid;
	}

	static boolean[][] mergeRows(boolean[][] grid) {
		int best = 0;
		int bestCost = Integer.MAX_VALUE;
		for (int r = 0; r + 1 < grid.length; r++) {
			int cost = 0;
			for (int x = 0; x < grid[r].length; x++) {
				if (grid[r][x] != grid[r + 1][x]) {
					cost++;
				}
			}
			if (cost < bestCost) {
				bestCost = cost;
				best = r;
			}
		}
		boolean[][] out = new boolean[grid.length - 1][];
		for (int r = 0, o = 0; r < grid.length; r++) {
			if (r == best + 1) {
				continue;
			}
			out[o] = grid[r].clone();
			if (r == best) {
				for (int x = 0; x < out[o].length; x++) {
					out[o][x] |= grid[r + 1][x];
				}
			}
			o++;
		}
		return out;
	}

	static boolean[][] transpose(boolean[][] grid) {
		boolean[][] t = new boolean[grid[0].length][grid.length];
		for (int y = 0; y < grid.length; y++) {
			for (int x = 0; x < grid[y].length; x++) {
				t[x][y] = grid[y][x];
			}
		}
		return t;
	}
}
