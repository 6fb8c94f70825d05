/*
 * Runs the MIDlet lifecycle. startApp creates the shared GameCanvas once, shows it and clears key
 * input; pauseApp forwards to its hideNotify, and destroyApp notifies the platform and drops both
 * static references.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import game.key.KeyInput;

public class CMIDlet extends MIDlet
{

	public static GameCanvas gameView;
	public static CMIDlet midlet;

	public CMIDlet()
	{
		midlet = this;
	}

	public final void startApp()
	{
		// The canvas is kept across pause and resume, so a restart shows the same instance rather
		// than building a new one.
		if (gameView == null)
		{
			gameView = new GameCanvas();
		}
		Display.getDisplay(midlet).setCurrent(gameView);
		KeyInput.reset();
	}

	public final void pauseApp()
	{
		gameView.hideNotify();
	}

	public final void destroyApp(boolean unconditional)
	{
		midlet.notifyDestroyed();
		midlet = null;
		gameView = null;
	}
}
