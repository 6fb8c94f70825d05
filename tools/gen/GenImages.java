import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder PNGs that the code loads through TextDraw.loadImage
 * (/bin/<name>.png): one flat colour per image, each image its own colour so screens can be told apart,
 * at the size its caller slices or lays out. Nothing is written under bin/ani or bin/ui.
 *
 * Run from the repository root: java tools/gen/GenImages.java
 */
public class GenImages {

	static final String OUT = "src/main/resources/bin/";

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		Map<String, int[]> images = new LinkedHashMap<>();
		// Full screens.
		images.put("sp", new int[] { 240, 320 });
		images.put("mainMenu", new int[] { 240, 320 });
		// Drawn centred on the screen.
		images.put("cp", new int[] { 120, 60 });
		images.put("logo", new int[] { 160, 80 });
		// Story picture, top centre on page 3.
		images.put("story", new int[] { 240, 120 });
		// HUD: top bar (also rotated for the bottom bar), bottom-left sheet, wave digits 0-9 and the
		// separator (11 frames), two stacked heart halves, small hp digits 0-9, gold icon, endless sign.
		images.put("uiback", new int[] { 240, 22 });
		images.put("gameUI", new int[] { 120, 30 });
		images.put("waveNum", new int[] { 110, 12 });
		images.put("hp", new int[] { 24, 8 });
		images.put("smallnum", new int[] { 60, 8 });
		images.put("s", new int[] { 14, 20 });
		images.put("wuxian", new int[] { 20, 12 });
		// Per-language HUD icons: score (bonus) and wave.
		for (String n : new String[] { "score", "score_it", "score_ger", "score_sp",
				"wave", "wave_fra", "wave_it", "wave_ger", "wave_sp" }) {
			images.put(n, new int[] { 36, 20 });
		}
		// Per-language title images.
		for (String n : new String[] { "en_240", "it_240", "gr_240", "sp_240" }) {
			images.put(n, new int[] { 240, 40 });
		}
		// Level select: 7 tower icons of 30x30, stage previews and the lock overlay.
		images.put("towericon", new int[] { 7 * 30, 30 });
		for (int i = 0; i < 12; i++) {
			images.put("map/map" + i, new int[] { 120, 140 });
		}
		images.put("map/mapLock", new int[] { 40, 40 });
		// Popup frame corners and arrow.
		for (String n : new String[] { "border_lu", "border_lb", "border_rb", "arrow" }) {
			images.put(n, new int[] { 10, 10 });
		}
		// FontAtlas strips: 26 (en), 37 (fr/it), 30 (ger), 40 (sp) cells; big 12x16, medium 10x12,
		// small 8x10.
		String[] langs = { "", "_it", "_ger", "_sp" };
		int[] counts = { 26, 37, 30, 40 };
		for (int i = 0; i < langs.length; i++) {
			images.put("bigabc" + langs[i], new int[] { counts[i] * 12, 16 });
			images.put((i == 0 ? "big_abc" : "abc" + langs[i]), new int[] { counts[i] * 10, 12 });
			images.put("small_abc" + langs[i], new int[] { counts[i] * 8, 10 });
		}

		int index = 0;
		for (Map.Entry<String, int[]> e : images.entrySet()) {
			// Hues spread by the golden ratio, brightness alternating, so neighbours differ clearly.
			float hue = (index * 0.618034f) % 1f;
			float bright = (index % 3 == 0) ? 0.95f : (index % 3 == 1) ? 0.75f : 0.55f;
			Color color = Color.getHSBColor(hue, 0.7f, bright);
			int w = e.getValue()[0];
			int h = e.getValue()[1];
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int rgb = color.getRGB();
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					img.setRGB(x, y, rgb);
				}
			}
			File file = new File(OUT + e.getKey() + ".png");
			file.getParentFile().mkdirs();
			ImageIO.write(img, "png", file);
			System.out.printf("%-16s %3dx%-3d #%06x%n", e.getKey(), w, h, rgb & 0xffffff);
			index++;
		}
	}
}
