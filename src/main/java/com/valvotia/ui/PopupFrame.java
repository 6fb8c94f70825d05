/*
 * Keeps up to ten popup frames in the static slots table, lays them out inside the 240x320 clip
 * that paintAll sets, and draws them with optional grow and shrink animations. placePopup turns an
 * attach point and a content size into a rectangle. It clamps sizes and positions toward the area
 * 10..230 by 10..310 and passes the result to addSlot. addSlot fills the first free row and
 * derives animation counters from the effect type. Each frame, paintAll sets currentSlot and calls
 * paintSlot for every row; paintSlot advances the row's state and calls drawPopup, which draws the
 * outline and then corner images or the arrow, depending on border type. loadImages must run
 * before rows with border type 0 or 2 are painted, because drawPopup reads the images array for
 * them.
 */
package com.valvotia.ui;

import game.Camera;
import game.GameService;
import game.GameUtils;
import sms.TextDraw;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PopupFrame implements GameService {
	
	/**
	 * Row being painted; paintAll sets it before each paintSlot. drawOutline and drawArrow index
	 * slots by it rather than by their slotID argument, so a direct paintSlot call draws the arrow
	 * of whatever row was set last.
	 */
	public static int currentSlot;
	
	/**
	 * Used for the outline of border types 0 and 1 and for the arrow's two sides, while fillColor
	 * fills type 1 popups and the arrow.
	 */
	public static int frameColor 	= 0x62272f;
	public static int fillColor 	= 0xf9f5d1;
	public static int accentColor 	= 0x7f3d4959;
	
	/**
	 * Must be at least 1: with 0 the animation loops in paintSlot never run, so rows in animated
	 * states are neither drawn nor advanced.
	 */
	public static int stepsPerFrame 	= 2;
	/**
	 * Slot data: [0] effect state, [1] x, [2] y, [3] width, [4] height, [5] text height,
	 * [6]/[7] animation steps, [8] open flag, [9] previous effect, [10]/[11] anchor point,
	 * [12] arrow flag (1 draws the arrow), [13] border type.
	 */
	public static int[][] slots = new int[10][14];
	/**
	 * Filled by loadImages; drawPopup draws [0], [1], [2] and [3] at the top-left, bottom-left,
	 * top-right and bottom-right corners, and [4] below type 2 popups.
	 */
	private static Image[] images;
	/**
	 * Scratch triangle for drawArrow: [0]/[1] is the tip at the anchor, [2]/[3] and [4]/[5] are
	 * the two ends of the base; it is rewritten on every call.
	 */
	public static int[] arrowPoints = new int[6];
	/**
	 * Length in pixels of the arrow's base along the popup edge.
	 */
	public static short arrowSize = 10;
	/** Text height given to popups opened without their own, the height of GameCanvas.font. */
	public static int defaultTextHeight = 12;
	
	/**
	 * Clamps the content to 230x310, tighter by the arrow height along the arrow's axis, then
	 * picks a layout. Content no wider than tall goes beside the attach point; wider content goes
	 * above or below it. Returns the row from addSlot, or -1 when all ten rows are taken.
	 */
	public static final int placePopup(int effectType, int attachPointX, int attachPointY, int contentWidth, int contentHeight, int arrowHeight, int textHeight, boolean hideArrow, int borderType) {
		if (contentWidth >= 230) contentWidth = 230;
		if (contentHeight >= 310) contentHeight = 310;
		
		if (contentWidth > contentHeight) {
			if (contentHeight >= 230) contentHeight = 230;
			if (contentWidth >= 310-arrowHeight) contentWidth = 310-arrowHeight;
		} else {
			if (contentWidth >= 230-arrowHeight) contentWidth = 230-arrowHeight;
		}
		
		int finalWidth = 0;
		int popupY = 0;
		int startPoint = 0;
		int endPoint = 0;
		// Left edge of a popup placed right of the attach point, leaving arrowHeight pixels for
		// the arrow.
		int pointX = attachPointX+arrowHeight;
		
		if (contentWidth <= contentHeight) {
			if (attachPointX <= 120) {
				startPoint = attachPointX+arrowHeight;
				// Example: attach x 100, arrow 10, width 150: 150 >= 230-110, so width becomes
				// 230-110 = 120 and the popup spans x 110..230.
				if (contentWidth >= 230-pointX) contentWidth = 230-pointX;
				
				finalWidth = contentWidth;
			} else if ((attachPointX-arrowHeight) <= contentWidth) {
				startPoint = 10;
				endPoint = attachPointX-arrowHeight;
				
				finalWidth = endPoint;
			} else {
				startPoint = (attachPointX-arrowHeight)-contentWidth;
				
				finalWidth = contentWidth;
			}
			
			// Side popups are centred vertically on the attach point, and pinned to the top margin
			// or to the 310 bottom edge when centring would overflow.
			if (attachPointY <= 160) {
				// Centring would cross the top margin once half the height reaches attachPointY.
				// For example, height 120 at y 50 pins popupY to 10, while at y 100 it gives 40.
				if (contentHeight/2-attachPointY >= 0) {
					popupY = 10;
				} else {
					popupY = attachPointY-contentHeight/2;
				}
				endPoint = contentHeight;	
			} else {
				if ((contentHeight/2) >= attachPointY) {
					popupY = 10;
					endPoint = contentHeight;
				} else if (contentHeight >= 310) {
					popupY = 10;
					endPoint = 310;
				} else if ((contentHeight/2) >= (310-attachPointY)) {
					popupY = 310-contentHeight;
					endPoint = contentHeight;
				} else {
					popupY = attachPointY-contentHeight/2;
					endPoint = contentHeight;
				}
			}
		} else {
			// Wide content goes below a top-half attach point, or above it when the point is in
			// the bottom half or the arrow is hidden.
			if (attachPointY <= 160 && !hideArrow) {
				popupY = attachPointY+arrowHeight;
				endPoint = contentHeight;
			} else {
				popupY = (attachPointY-arrowHeight)-contentHeight;
				endPoint = contentHeight;
			}
		
			// Centres on the attach point, held off the left margin; for example, attach x 60 and
			// width 100 give start 60-50+10 = 20.
			if (attachPointX <= 120) {
				if (attachPointX <= (contentWidth/2)) {
					startPoint = 10;
					finalWidth = contentWidth;
				} else {
					startPoint = attachPointX-(contentWidth/2)+10;
					finalWidth = contentWidth;
				}
			} else {
				// Right overflow: attach x 200 and width 100 give 30 < 50 and diff 70, so start is
				// 200-70-10 = 120 and the popup spans 120..220.
				if ((230-attachPointX) < (contentWidth/2)) {
					int diff = contentWidth-(230-attachPointX);
					startPoint = (attachPointX-diff)-10;
					finalWidth = contentWidth;
				} else {
					startPoint = attachPointX-(contentWidth/2);
					finalWidth = contentWidth;
				}
			}
		}		
		// The -1 is stored in [8] as the row's initial value; paintSlot sets it to 0 while
		// animating and 1 once drawn steady.
		return addSlot(attachPointX, attachPointY, startPoint, popupY, finalWidth, endPoint, effectType, textHeight, hideArrow, -1, borderType);
	}
	
	/**
	 * Claims the first row whose [0] is 0 and returns its index, or -1 when all ten are in use;
	 * setting i to 10 ends the scan after the first match. [6]/[7] are derived only for effect
	 * types 4, 2, 6 and 5; for any other type they keep whatever the row last held.
	 */
	public static final int addSlot(int attachPointX, int attachPointY, int startPoint, int popupY, int finalWidth, int endPoint, int effectType, int textHeight, boolean hideArrow, int borderGrows, int borderType) {		
		int slotID = -1;
				
		for(int i = 0; i < 10; i++) {
			if(slots[i][0] == 0) {					
				slots[i][0] = effectType;
				slots[i][1] = startPoint;			
				slots[i][2] = popupY;
				slots[i][10] = attachPointX;
				slots[i][11] = attachPointY;
				slots[i][3] = finalWidth;
				slots[i][4] = endPoint+4;			
				slots[i][5] = textHeight;
				if (hideArrow) {
					slots[i][12] = 0;
				} else {
					slots[i][12] = 1;
				}
				
				// Counters are half-size steps minus one. Type 2 with width 120 and endPoint 96
				// gives [6] = 60/6-1 = 9 and [7] = 48/6-1 = 7, so paintSlot first draws a 12x16
				// frame inset by 54 and 42 pixels.
				if (slots[i][0] == 4) {
					slots[i][6] = (finalWidth/4)-1;
					slots[i][7] = (endPoint/4)-1; 
				} else if (slots[i][0] == 2) {
					slots[i][6] = ((finalWidth/2)/6)-1;
					slots[i][7] = ((endPoint/2)/6)-1; 
				} else if (slots[i][0] == 6) {
					slots[i][6] = 0;
					slots[i][7] = ((endPoint/2)/4)-1; 
				} else if (slots[i][0] == 5) {
					slots[i][6] = ((finalWidth/2)/4)-1;
					slots[i][7] = 0;
				}
				
				slots[i][8] = borderGrows;
				slots[i][13] = borderType;
								
				slotID = i;
				i = 10;
			}
		}
		
		return slotID;
	}
	
	/**
	 * Frees the row for addSlot. A -1 from a failed addSlot is ignored, while an index of 10 or
	 * more throws ArrayIndexOutOfBoundsException.
	 */
	public static final void removeSlot(int slotID) {
		if (slots == null || slotID < 0) return;
		
		slots[slotID][0] = 0;
		slots[slotID][8] = 0;
	}
	
	/**
	 * Only border type 2 rows are repositioned, since drawPopup shifts their coordinates by the
	 * camera offset; calls for other border types do nothing.
	 */
	public static final void moveSlot(int slotID, int popupX, int popupY) {		
		if(slots[slotID][13] == 2) {
			slots[slotID][1] = popupX;
			slots[slotID][2] = popupY;
		}
	}
	
	/**
	 * Allocates the array once and loads only while images[0] is null, so repeat calls keep the
	 * loaded images.
	 */
	public static final void loadImages() {
		if (images == null) images = new Image[5];
		
		if(images[0] == null) {			
			images[0] = TextDraw.loadImage("border_lu");
			images[1] = TextDraw.loadImage("border_lb");
			// Horizontal mirror of images[0], drawn at the top-right corner.
			images[2] = Image.createImage(images[0], 0,0, images[0].getWidth(), images[0].getHeight(), Sprite.TRANS_MIRROR);
			images[3] = TextDraw.loadImage("border_rb");			
			images[4] = TextDraw.loadImage("arrow");
		}
	}
	
	/**
	 * Resets the clip to the full 240x320 area, then paints rows in index order, so later rows
	 * draw over earlier ones.
	 */
	public static final void paintAll(Graphics c) {
		c.setClip(0, 0, 240, 320);
		if (slots == null) return;
		
		for(int i = 0; i < 10; i++) {
			currentSlot = i;
			paintSlot(c, i);
		}
	}
	
	/**
	 * Runs a per-row state machine on [0]. State 1 draws the popup at full size and sets [8] to 1.
	 * States 2, 5 and 6 grow it as [6]/[7] count down, then switch to 1 and keep the old state in
	 * [9]. States 3, 7 and 8 shrink it and then free the row by setting [0] to 0. Other values
	 * draw nothing.
	 */
	public static final void paintSlot(Graphics c, int slotID) {
		if(slotID < 0) return;
		int startPoint = 0;
		int endPoint = 0;
		
		switch(slots[slotID][0]) {
		case 1:
			drawPopup(c, slotID, slots[slotID][1], slots[slotID][2], slots[slotID][3], slots[slotID][4], slots[slotID][5], 0);
			slots[slotID][8] = 1;
			break;
		case 2:
		case 5:
		case 6:				
			// [8] stays 0 while animating, so it reads 1 only after a steady frame.
			slots[slotID][8] = 0;
			// The loop runs stepsPerFrame times per frame but draws only on the last pass, so each
			// frame advances the animation stepsPerFrame steps.
			for (int a=0; a < stepsPerFrame; a++) {
				if(slots[slotID][0] == 2) {
					startPoint = slots[slotID][6]*6;
					endPoint = slots[slotID][7]*6;
				} else {
					startPoint = slots[slotID][6]*4;
					endPoint = slots[slotID][7]*4;
				}
				
				if(a == (stepsPerFrame-1)) drawPopup(c, slotID, slots[slotID][1]+startPoint, slots[slotID][2]+endPoint, slots[slotID][3]-(startPoint*2), slots[slotID][4]-(endPoint*2), slots[slotID][5], 0);
				
				if(slots[slotID][0] == 2) {
					if(slots[slotID][6] > 0) slots[slotID][6]--;
					if(slots[slotID][7] > 0) slots[slotID][7]--;
				} else if(slots[slotID][0] == 5) {
					if(slots[slotID][6] > 0) slots[slotID][6]--;
				} else if(slots[slotID][0] == 6) {
					if(slots[slotID][7] > 0) slots[slotID][7]--;
				}
				
				// Both counters at 0 means full size; later passes and frames take the state 1
				// path.
				if(slots[slotID][6] == 0 && slots[slotID][7] == 0) {
					slots[slotID][9] = slots[slotID][0];
					slots[slotID][0] = 1;
				}
			}
			break;
		case 3:
		case 7:
		case 8:				
			slots[slotID][8] = 0;
			for (int a=0; a < stepsPerFrame; a++) {
				// In these states the inset is counter*4. For example, width 120 and stored height
				// 100 give targets 60/4-1 = 14 and 50/4-1 = 11, which means a final 8x12 frame at
				// insets 56 and 44.
				int endValueX = 0;
				int endValueY = 0;
				
				if(slots[slotID][0] == 2) {
					startPoint = slots[slotID][6]*6;
					endPoint = slots[slotID][7]*6;
					endValueX = ((slots[slotID][3]/2)/6)-1; 
					endValueY = ((slots[slotID][4]/2)/6)-1;
				} else {
					startPoint = slots[slotID][6]*4;
					endPoint = slots[slotID][7]*4;
					endValueX = ((slots[slotID][3]/2)/4)-1; 
					endValueY = ((slots[slotID][4]/2)/4)-1;
				}
				
				if(a == (stepsPerFrame-1)) drawPopup(c, slotID, slots[slotID][1]+startPoint, slots[slotID][2]+endPoint, slots[slotID][3]-(startPoint*2), slots[slotID][4]-(endPoint*2), slots[slotID][5], 0);
				
				// Shrinking starts from whatever [6]/[7] hold; after a grow animation both are 0,
				// so it starts from full size.
				if(slots[slotID][0] == 3) {
					if(slots[slotID][6] < endValueX) slots[slotID][6]++;
					if(slots[slotID][7] < endValueY) slots[slotID][7]++;
				} else if(slots[slotID][0] == 7) {
					if(slots[slotID][6] < endValueX) slots[slotID][6]++;
				} else if(slots[slotID][0] == 8) {
					if(slots[slotID][7] < endValueY) slots[slotID][7]++;
				}
				
				if(slots[slotID][0] == 3) {
					if(slots[slotID][6] == endValueX && slots[slotID][7] == endValueY) {
						slots[slotID][0] = 0;
					}
				} else if(slots[slotID][0] == 7) {
					if(slots[slotID][6] == endValueX) {
						slots[slotID][0] = 0;
					}
				} else if(slots[slotID][0] == 8) {
					if(slots[slotID][7] == endValueY) { 
						slots[slotID][0] = 0;
					}
				}	
			}
			break;
		}
	}
	
	/**
	 * For border type 0, adds a fill and four corner images centred on the content corners. Type 2
	 * does the same shifted by the Camera offset and adds images[4] below the popup. Type 1 gets
	 * only what drawOutline draws.
	 */
	public static final void drawPopup(Graphics c, int slotID, int popupX, int popupY, int width, int height, int textHeight, int yOffset) {
		drawOutline(c, slotID, popupX, popupY, width, height);

		if (slots[slotID][13] == 0) {
			if (images[0] != null) {				
				// The fill reaches 3 pixels past each edge and stops inside the outline lines at 4
				// to 6 pixels, so painting it after drawOutline leaves them visible.
				GameUtils.fillRect(c, popupX-3, popupY-3, width+6, height+6, 0xff43556b);
				
				// Half the corner size, so each image is centred on a content corner; a 16x16
				// image at popupX 100 is drawn from x 92.
				int imageHOffset 		= images[0].getWidth()>>1;
				int imageVOffset 		= images[0].getHeight()>>1;
				int imageRightPosition 	= popupX + width - imageHOffset;
				int imageBottomPosition = popupY + height - imageVOffset;
				
				c.drawImage(images[0], popupX-imageHOffset, popupY-imageVOffset, Graphics.TOP | Graphics.LEFT);
				c.drawImage(images[1], popupX-imageHOffset, imageBottomPosition, Graphics.TOP | Graphics.LEFT);
				c.drawImage(images[2], imageRightPosition, popupY-imageVOffset, Graphics.TOP | Graphics.LEFT);
				c.drawImage(images[3], imageRightPosition, imageBottomPosition, Graphics.TOP | Graphics.LEFT);				
			}	
		} else if (slots[slotID][13] == 2) {				
			if(images[0] != null) {
				int imageHOffset 		= images[0].getWidth()>>1;
				int imageVOffset 		= images[0].getHeight()>>1;
				int imageRightPosition 	= popupX + width - imageHOffset;
				int imageBottomPosition = popupY + height - imageVOffset;
				
				GameUtils.fillRect(c, popupX-Camera.offsetX-3, popupY-Camera.offsetY-3, width+6, height+6, 0x647ac4f8);
				c.drawImage(images[0], popupX-imageHOffset-Camera.offsetX, popupY-imageVOffset-Camera.offsetY, Graphics.TOP | Graphics.LEFT);
				c.drawImage(images[1], popupX-imageHOffset-Camera.offsetX, imageBottomPosition-Camera.offsetY, Graphics.TOP | Graphics.LEFT);
				c.drawImage(images[2], imageRightPosition-Camera.offsetX, popupY-imageVOffset-Camera.offsetY, Graphics.TOP | Graphics.LEFT);
				c.drawImage(images[3], imageRightPosition-Camera.offsetX, imageBottomPosition-Camera.offsetY, Graphics.TOP | Graphics.LEFT);
				
				// Placed 20 pixels right of the anchor x and 5 pixels below the frame.
				c.drawImage(images[4], slots[slotID][10]+20, popupY+height+ 5 -Camera.offsetY, Graphics.TOP | Graphics.LEFT);
			}
		}	
	}
	
	/**
	 * Border types 0 and 2 get three one-pixel lines per side at 4, 5 and 6 pixels outside the
	 * content, with frameColor outermost. Each line spans only the content's length, leaving the
	 * corners open for drawPopup's corner images. Type 2 subtracts the camera offset.
	 */
	private static void drawOutline(Graphics c, int slotID, int popupX, int popupY, int width, int height) {		
		if(slots[slotID][13] == 2) {
			int texturePadding = 0;
			
			c.setColor(0xffc790);
			
			c.drawLine(popupX-Camera.offsetX -texturePadding,			popupY-5-Camera.offsetY, 	  	 			popupX+width -Camera.offsetX +texturePadding, 			popupY-5-Camera.offsetY);
			c.drawLine(popupX-Camera.offsetX -texturePadding,			popupY+height+4-Camera.offsetY, 		 	popupX+width -Camera.offsetX +texturePadding, 			popupY+height+4-Camera.offsetY);
			c.drawLine(popupX-5-Camera.offsetX,  	    		   		popupY-Camera.offsetY -texturePadding, 	 	popupX-5-Camera.offsetX, 								popupY+height -Camera.offsetY +texturePadding);
			c.drawLine(popupX+width+4-Camera.offsetX,  		   			popupY-Camera.offsetY -texturePadding, 	 	popupX+width+4-Camera.offsetX, 							popupY+height -Camera.offsetY +texturePadding);
			
			c.setColor(frameColor);
			
			c.drawLine(popupX-Camera.offsetX -texturePadding,			popupY-6-Camera.offsetY, 		 			popupX+width -Camera.offsetX +texturePadding, 			popupY-6-Camera.offsetY);
			c.drawLine(popupX-Camera.offsetX -texturePadding,			popupY+height+5-Camera.offsetY, 		 	popupX+width -Camera.offsetX +texturePadding, 			popupY+height+5-Camera.offsetY);
			c.drawLine(popupX-6-Camera.offsetX,  	  					popupY-Camera.offsetY -texturePadding, 	 	popupX-6-Camera.offsetX, 								popupY+height -Camera.offsetY +texturePadding);
			c.drawLine(popupX+width+5-Camera.offsetX,  					popupY-Camera.offsetY -texturePadding,	 	popupX+width+5-Camera.offsetX, 							popupY+height -Camera.offsetY +texturePadding);
						
			c.setColor(0xe78268);
			
			c.drawLine(popupX-Camera.offsetX -texturePadding,			popupY-4-Camera.offsetY, 		 			popupX+width -Camera.offsetX +texturePadding, 			popupY-4-Camera.offsetY);
			c.drawLine(popupX-Camera.offsetX -texturePadding,			popupY+height+3-Camera.offsetY, 		 	popupX+width -Camera.offsetX +texturePadding, 			popupY+height+3-Camera.offsetY);
			c.drawLine(popupX-4-Camera.offsetX,  	  					popupY-Camera.offsetY -texturePadding, 	 	popupX-4-Camera.offsetX, 								popupY+height -Camera.offsetY +texturePadding);
			c.drawLine(popupX+width+3-Camera.offsetX,  					popupY-Camera.offsetY -texturePadding, 	 	popupX+width+3-Camera.offsetX, 							popupY+height -Camera.offsetY +texturePadding);
		} else if (slots[slotID][13] == 0) {			
			int texturePadding = 0;
			
			c.setColor(0xffc790);
			
			c.drawLine(popupX-texturePadding,	  						popupY-5, 			 						popupX+width+texturePadding, 	 			popupY-5);
			c.drawLine(popupX-texturePadding,			  				popupY+height+4, 	  						popupX+width+texturePadding, 	 			popupY+height+4);
			c.drawLine(popupX-5,  	  									popupY-texturePadding, 	 					popupX-5, 	 								popupY+height+texturePadding);
			c.drawLine(popupX+width+4,  								popupY-texturePadding, 	 					popupX+width+4, 							popupY+height+texturePadding);
			
			c.setColor(frameColor);
			
			c.drawLine(popupX-texturePadding,  							popupY-6, 			   						popupX+width+texturePadding, 	 			popupY-6);
			c.drawLine(popupX-texturePadding,  							popupY+height+5, 	 						popupX+width+texturePadding, 	 			popupY+height+5);
			c.drawLine(popupX-6,  										popupY-texturePadding, 	  		 			popupX-6, 	 			 					popupY+height+texturePadding);
			c.drawLine(popupX+width+5,  								popupY-texturePadding, 	  		 			popupX+width+5, 							popupY+height+texturePadding);
						
			c.setColor(0xe78268);
			
			c.drawLine(popupX-texturePadding,  							popupY-4, 			   						popupX+width+texturePadding, 	 			popupY-4);
			c.drawLine(popupX-texturePadding,  							popupY+height+3, 	 						popupX+width+texturePadding, 	 			popupY+height+3);
			c.drawLine(popupX-4,  										popupY-texturePadding, 	  		 			popupX-4, 	 			 					popupY+height+texturePadding);
			c.drawLine(popupX+width+3,  								popupY-texturePadding, 	  		 			popupX+width+3, 							popupY+height+texturePadding);
			
		} else if (slots[slotID][13] == 1) {
			int texturePadding = 0;
			
			c.setColor(fillColor);
			
			// fillRect covers popupX..popupX+width-1; the lines below also paint column
			// popupX+width and row popupY+height.
			c.fillRect(popupX, popupY, width+texturePadding, height+texturePadding);
			
			c.drawLine(popupX,	  							popupY, 			 						popupX+width+texturePadding, 	popupY);
			c.drawLine(popupX,			  					popupY+height+texturePadding, 	  			popupX+width+texturePadding, 	popupY+height+texturePadding);
			c.drawLine(popupX,  	  						popupY, 	 								popupX, 	 					popupY+height+texturePadding);
			c.drawLine(popupX+width+texturePadding,  		popupY, 	 								popupX+width+texturePadding, 	popupY+height+texturePadding);
			
			c.setColor(frameColor);
			
			c.drawLine(popupX,			  					popupY-1, 			 						popupX+width+texturePadding, 	 			popupY-1);
			c.drawLine(popupX,  							popupY+height+texturePadding+1, 	 		popupX+width+texturePadding, 	 			popupY+height+texturePadding+1);
			c.drawLine(popupX-1,  							popupY, 	  		 						popupX-1, 	 			 					popupY+height+texturePadding);
			c.drawLine(popupX+width+texturePadding+1,  		popupY, 	  		 						popupX+width+texturePadding+1, 				popupY+height+texturePadding);
			
			
			c.setColor(0xe78268);
			
			c.drawLine(popupX,  							popupY-1, 			   						popupX+width+texturePadding, 	 			popupY-1);
			c.drawLine(popupX,  							popupY+height+texturePadding+1, 	 		popupX+width+texturePadding, 	 			popupY+height+texturePadding+1);
			c.drawLine(popupX-1,  							popupY, 	  		 						popupX-1, 	 			 					popupY+height+texturePadding);
			c.drawLine(popupX+width+texturePadding+1,  		popupY, 	  		 						popupX+width+texturePadding+1, 				popupY+height+texturePadding);
			
			c.setColor(frameColor);
			
			// drawRect spans width+1 pixels, so these two rectangles, drawn last, cover every edge
			// line above and leave a two-pixel frameColor border.
			c.drawRect(popupX, popupY, width+texturePadding, height+texturePadding);
			c.drawRect(popupX-1, popupY-1, width+texturePadding+2, height+texturePadding+2);
			
			// The arrow flag is read through currentSlot, not slotID.
			if (slots[currentSlot][12] == 1) {
				c.setColor(fillColor);
				drawArrow(c);
			}
		}
	}	
	
	

	/**
	 * Draws a triangle from the anchor in [10]/[11] to an arrowSize base centred on the popup edge
	 * facing it. The top or bottom edge is used when the anchor x lies strictly inside the popup;
	 * otherwise the left or right edge is used. The fill's base is pushed 2 pixels into the popup
	 * to overlap the frame, and only the two sides are stroked.
	 */
	private static void drawArrow(Graphics c) {
		int pointX = slots[currentSlot][10];
		int pointY = slots[currentSlot][11];
		
		arrowPoints[0] = pointX;
		arrowPoints[1] = pointY;
		
		if (pointX > slots[currentSlot][1] && pointX < slots[currentSlot][1]+slots[currentSlot][3]) {
			if (pointY < slots[currentSlot][2]) {
				// The base is centred on the top edge; for example, x 110, width 120 and arrowSize
				// 10 give a base at 165..175.
				arrowPoints[2] = slots[currentSlot][1]+((slots[currentSlot][3]-arrowSize)>>1);
				arrowPoints[4] = arrowPoints[2]+arrowSize;
				
				arrowPoints[3] = slots[currentSlot][2];
				arrowPoints[5] = arrowPoints[3];
				
				c.setColor(fillColor);	
				c.fillTriangle(arrowPoints[0], arrowPoints[1], arrowPoints[2], arrowPoints[3]+2, arrowPoints[4], arrowPoints[5]+2);
			} else {
				arrowPoints[2] = slots[currentSlot][1]+((slots[currentSlot][3]-arrowSize)>>1);
				arrowPoints[4] = arrowPoints[2]+arrowSize;
				
				arrowPoints[3] = slots[currentSlot][2]+slots[currentSlot][4];
				arrowPoints[5] = arrowPoints[3];
				
				c.setColor(fillColor);	
				c.fillTriangle(arrowPoints[0], arrowPoints[1], arrowPoints[2], arrowPoints[3]-2, arrowPoints[4], arrowPoints[5]-2);
			}		
		} else if (pointX < slots[currentSlot][1]){
			arrowPoints[2] = slots[currentSlot][1];
			arrowPoints[4] = arrowPoints[2];
			
			arrowPoints[3] = slots[currentSlot][2]+((slots[currentSlot][4]-arrowSize)>>1);
			arrowPoints[5] = arrowPoints[3]+arrowSize;		
			
			c.setColor(fillColor);				
			c.fillTriangle(arrowPoints[0], arrowPoints[1], arrowPoints[2]+2, arrowPoints[3], arrowPoints[4]+2, arrowPoints[5]);
		} else {
			arrowPoints[2] = slots[currentSlot][1]+slots[currentSlot][3];
			arrowPoints[4] = arrowPoints[2];
			
			arrowPoints[3] = slots[currentSlot][2]+((slots[currentSlot][4]-arrowSize)>>1);
			arrowPoints[5] = arrowPoints[3]+arrowSize;	
			
			c.setColor(fillColor);	
			c.fillTriangle(arrowPoints[0], arrowPoints[1], arrowPoints[2]-2, arrowPoints[3], arrowPoints[4]-2, arrowPoints[5]);
		}	
		
		c.setColor(frameColor);
		c.drawLine(arrowPoints[0], arrowPoints[1], arrowPoints[2], arrowPoints[3]);
		c.drawLine(arrowPoints[0], arrowPoints[1], arrowPoints[4], arrowPoints[5]);
	}
}
