/*
 * Keeps a static list of floating texts: add queues one at a world position, update moves each up
 * and drops it once aged out, and draw paints the survivors shifted by the camera offset; reset
 * empties the list between levels or runs.
 */
package game.object;

import game.Camera;
import game.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Floating texts over the level (e.g. "+10" gold): each rises 1 px a frame and is gone after
 * 15 frames.
 */
public final class ObjectManager {
    private static Vector texts = new Vector();

    private String text;
    /** World position in pixels. */
    private int x;
    private int y;
    private int age;

    private ObjectManager(String text, int x, int y) {
        this.text = text;
        this.x = x;
        this.y = y;
    }

    public static void reset() {
        texts.removeAllElements();
    }

    public static void add(String text, int worldX, int worldY) {
        texts.addElement(new ObjectManager(text, worldX, worldY));
    }

    public static void update() {
        // Walks backwards so that removing an element does not shift the next one to check out of
        // reach.
        for (int i = texts.size() - 1; i >= 0; i--) {
            ObjectManager t = (ObjectManager) texts.elementAt(i);
            t.y--;
            if (++t.age >= 15) {
                texts.removeElementAt(i);
            }
        }
    }

    public static void draw(Graphics g) {
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < texts.size(); i++) {
            ObjectManager t = (ObjectManager) texts.elementAt(i);
            // Anchor 17 is TOP | HCENTER, so the text is centred on its x; yellow with a black
            // border.
            GameCanvas.font.drawStyled(g, 1, t.text, t.x - Camera.offsetX, t.y - Camera.offsetY, 0xffff00, 0, 17);
        }
    }
}
