/*
 * Stand-in for the SMS payment SDK's purchase screen (a billing service that cannot be had here).
 * It shows the prompt for item N (sms.GameData.hints[N], prices[N]) and answers every purchase
 * UNPAID: confirm ends in GameCanvas.onPurchase(false), back in cancelPurchase(). A text opened with
 * open(String) stays until a key, then GameCanvas.endSms(). Nothing here ever reports paid.
 */
package sms.smsUI;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import game.GameCanvas;
import sms.GameData;
import sms.KeyState;
import sms.TextDraw;

public final class SmsUi {

	private static GameCanvas canvas;
	private static int item = -1;
	private static String text;

	public static void open(Canvas owner) {
		canvas = (GameCanvas) owner;
		text = null;
	}

	public static void open(int itemIndex) {
		item = itemIndex;
	}

	public static void open(MIDlet midlet, Canvas owner, int itemIndex) {
		open(owner);
		open(itemIndex);
	}

	public static void open(String message) {
		text = message;
	}

	/** Keys are the action bits GameCanvas mirrors into KeyState: 20480 confirm, 8192 back. */
	public static void update() {
		if (text != null) {
			if (KeyState.keyPressed != 0) {
				text = null;
				GameCanvas.endSms();
			}
		} else if (KeyState.isKeyDown(20480)) {
			canvas.onPurchase(false);
		} else if (KeyState.isKeyDown(8192)) {
			canvas.cancelPurchase();
		}
	}

	public static void paint(Graphics g) {
		GameCanvas.drawMenuBackground(g);
		String body = text != null ? text : GameData.hints[item] + "|" + GameData.prices[item] + "\u5143";
		String[] lines = TextDraw.wrapText(body, sms.Screen.font, 220);
		TextDraw.drawLines(g, lines, 10, 40, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
	}
}
