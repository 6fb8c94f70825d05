/*
 * Holds one UI element's anchor, visibility, bounds, animation and counters, starting unanchored
 * (-1), visible, with zero bounds and priority 3.
 */
package com.valvotia.ui;

import com.valvotia.mdl.ani.AnimationPlayer;
import game.GameService;

public class UiElement implements GameService {

	public int					anchorId;
	public boolean				visible;
	public Rect					bounds;
	public AnimationPlayer		animation;
	public int					stateIndex;
	public int					elapsedTicks;
	public int					repeatCount;
	public int					priority;
	
	public UiElement() {
		super();
		
		anchorId	= -1;
		visible 	= true;
		bounds 		= new Rect(0, 0, 0, 0);
		priority 	= 3;
	}
	
}
