package com.valvotia.mdl.ani;

import com.valvotia.mdl.Model;
import com.valvotia.res.ResourceManager;

import javax.microedition.lcdui.Graphics;

/**
 * Fire-and-forget effects: a player taken here is drawn by drawAll until it finishes.
 */
public final class AnimationRegistry {

	public static AnimationPlayer[] cachedAnims = new AnimationPlayer[32];

	/** Takes a free slot for the model; null when none is free or the model is missing. */
	public static final AnimationPlayer obtain(int modelId) {
		Model[] models = ResourceManager.animations;
		if (models == null || modelId < 0 || modelId >= models.length || models[modelId] == null) {
			return null;
		}
		for (int i = 0; i < cachedAnims.length; i++) {
			if (cachedAnims[i] == null) {
				return cachedAnims[i] = new AnimationPlayer(models[modelId]);
			}
		}
		return null;
	}

	/** Updates and draws every effect, freeing its slot once it has finished. */
	public static final void drawAll(Graphics g) {
		for (int i = 0; i < cachedAnims.length; i++) {
			AnimationPlayer a = cachedAnims[i];
			if (a != null) {
				a.update();
				a.paint(g, null);
				if (a.hasState(4)) {
					cachedAnims[i] = null;
				}
			}
		}
	}

}
