/*
 * Singleton grid cursor for the build screen. By mode, update moves it across half-resolution grid
 * cells, places units paid for from GameCanvas.gold, selects objects, or upgrades and sells a
 * chosen unit. Each move goes through updateCursorPosition, which converts the cell to a pixel
 * centre, steers the Camera through updateCamera and picks an animation by PathFinder cell type.
 * render draws the cursor, a blinking placement preview, cost labels and an object marker. enter
 * must run before render or update because it creates the animation players; reset discards them
 * and the singleton.
 */
package game;

import javax.microedition.lcdui.Graphics;

import com.valvotia.mdl.ani.AnimationPlayer;
import com.valvotia.mdl.map.MapRenderer;
import com.valvotia.res.ResourceManager;

import game.key.KeyInput;
import game.object.ActorWithLogic;
import game.object.MapObject;
import game.object.Unit;
import game.util.PathFinder;
import sms.TextDraw;

public final class MapCursor implements GameService
{

	/**
	 * Supplies the low bytes that updateCamera uses whenever the matching bytes of flags are zero.
	 */
	private int defaultFlags = 2056;
	private int flags;
	private int scrollTargetY;
	/**
	 * Created lazily by getInstance; reset nulls it so the next getInstance builds a cursor with
	 * fresh instance fields.
	 */
	private static MapCursor instance;
	/**
	 * The cell position is static, so it survives reset; enter overwrites it.
	 */
	private static int gridX;
	private static int gridY;
	public static int pixelX;
	public static int pixelY;
	private AnimationPlayer cursorAnim;
	public int mode;
	/**
	 * The unit that mode 2 acts on; it is set from findUnitAtCursor when confirming on a cell of
	 * type 1.
	 */
	private Unit focusedUnit;
	public ActorWithLogic selectedObject;
	public boolean showObjectRange;
	private AnimationPlayer selectAnim;
	/**
	 * Drives the placement preview blink: the preview is skipped on every tenth frame, and the
	 * counter wraps at 100.
	 */
	private int animTick;

	public static final MapCursor getInstance()
	{
		if (instance == null)
		{
			instance = new MapCursor();
		}
		return instance;
	}

	public final void reset()
	{
		this.cursorAnim = null;
		this.selectAnim = null;
		instance = null;
	}

	public final int getGridX()
	{
		return gridX;
	}

	public final int getGridY()
	{
		return gridY;
	}

	public final void render(Graphics g)
	{
		cursorAnim.update();
		cursorAnim.paint(g, null);

		if (mode == 1)
		{
			// The preview is drawn only when the selected slot's cost (the odd entry of statTable)
			// fits within gold and the cell is type 0, the only type placement accepts.
			if (Unit.statTable[GameCanvas.selectedSlot * 2 + 1] <= GameCanvas.gold)
			{
				if (PathFinder.getInstance().getCell(gridX, gridY) == 0)
				{
					animTick++;
					if (animTick % 10 != 0)
					{
						Unit.slotPreviews[GameCanvas.selectedSlot].drawWithMarker(g);
					}
					if (animTick >= 100)
					{
						animTick = 0;
					}
				}
			}
		}

		if (mode == 2)
		{
			// The labels are placed relative to the cursor on screen: vars[3], the amount checked
			// against gold before upgrading, goes 30 pixels above, and half of vars[8], the sell
			// refund, goes 36 pixels below.
			int yOffsetTop = pixelY - Camera.offsetY;
			int xPos = pixelX - Camera.offsetX - 2;
			int yOffsetBottom = pixelY - Camera.offsetY + 36;
			int drawY = yOffsetTop - 30;

			if (!focusedUnit.fullyUpgraded)
			{
				TextDraw.drawText(g, new StringBuffer().append(focusedUnit.vars[3]).append("").toString(), xPos, drawY, 20, 0xffff00, 0);
			}

			TextDraw.drawText(g, new StringBuffer().append(focusedUnit.vars[8] / 2).append("").toString(), xPos, yOffsetBottom, 20, 0xffff00, 0);
		}

		if (showObjectRange)
		{
			// Object positions are 8-bit fixed point, so shifting right by 8 gives pixels.
			selectAnim.setPosition(selectedObject.posX >> 8, selectedObject.posY >> 8);
			selectAnim.update();
			selectAnim.paint(g, null);
		}

		renderFocusedUnit(g);
	}

	public final void enter()
	{
		if (cursorAnim == null)
		{
			cursorAnim = new AnimationPlayer(ResourceManager.animations[2]);
		}
		if (selectAnim == null)
		{
			selectAnim = new AnimationPlayer(ResourceManager.animations[2]);
			selectAnim.setSequence(3);
		}

		// The start column is three cells toward the grid's middle from PathFinder's start cell,
		// at row 5; for example, start 2 on a 20-wide grid gives column 5.
		if (PathFinder.getInstance().getStartX() <= PathFinder.getInstance().gridWidth / 2)
		{
			gridX = PathFinder.getInstance().getStartX() + 3;
			gridY = 5;
		}
		else
		{
			gridX = PathFinder.getInstance().getStartX() - 3;
			gridY = 5;
		}

		// The cursor position has to be set before the non-smooth camera move, so the camera snaps
		// onto the new cell.
		updateCursorPosition();
		Camera.moveCamera(false);

		GameCanvas.selectedSlot = 0;
		mode = 0;
		showObjectRange = false;
		selectedObject = null;
	}

	// ============================================================
	// Input Logic
	// ============================================================
	public final void update()
	{
		if (GameCanvas.paused)
		{
			return;
		}

		if (mode == 0) // Idle
		{
			if (KeyInput.isPressed(4) && gridX > 0)
			{
				gridX--;
				updateCursorPosition();
			}
			// Grid columns span half the map's tile width; width 30 allows columns 0 to 14.
			if (KeyInput.isPressed(8) && gridX < MapRenderer.getInstance().width / 2 - 1)
			{
				gridX++;
				updateCursorPosition();
			}
			if (KeyInput.isPressed(1) && gridY > 0)
			{
				gridY--;
				updateCursorPosition();
			}
			if (KeyInput.isPressed(2) && gridY < MapRenderer.getInstance().height / 2 - 1)
			{
				gridY++;
				updateCursorPosition();
			}
			// Confirm branches on the PathFinder cell type. Type 1 opens the unit menu with an
			// animation for fully upgraded, unaffordable or upgradable; types 0, 2 and 4 enter
			// placement; type 3 selects an object or toggles its range display.
			if (KeyInput.isPressed(16384))
			{
				if (PathFinder.getInstance().getCell(gridX, gridY) == 1)
				{
					focusedUnit = findUnitAtCursor();
					mode = 2;
					if (focusedUnit.fullyUpgraded)
					{
						cursorAnim.setSequence(8);
					}
					else if (focusedUnit.vars[3] > GameCanvas.gold)
					{
						cursorAnim.setSequence(6);
					}
					else
					{
						cursorAnim.setSequence(4);
					}
					cursorAnim.setSpeed(8);
				}
				else if (PathFinder.getInstance().getCell(gridX, gridY) == 0
						|| PathFinder.getInstance().getCell(gridX, gridY) == 4
						|| PathFinder.getInstance().getCell(gridX, gridY) == 2)
				{
					mode = 1;
					GameCanvas.refreshSlots();
				}
				else if (PathFinder.getInstance().getCell(gridX, gridY) == 3)
				{
					// Confirming on the object already selected toggles its marker, while a
					// different object replaces the selection and shows it.
					if (selectedObject == null || findObjectAtCursor() != selectedObject)
					{
						selectedObject = findObjectAtCursor();
						showObjectRange = true;
					}
					else
					{
						showObjectRange = !showObjectRange;
					}
				}
			}
			if (KeyInput.isPressed(96))
			{
				mode = 1;
				GameCanvas.refreshSlots();
				updateCursorPosition();
			}
		}
		else if (mode == 1) // Place units
		{
			if (KeyInput.isPressed(32))
			{
				if (GameCanvas.affordableCount > 0)
				{
					// Slot choice wraps within the affordableCount affordable slots.
					GameCanvas.selectedSlot--;
					if (GameCanvas.selectedSlot < 0)
					{
						GameCanvas.selectedSlot = GameCanvas.affordableCount - 1;
					}
					updateCursorPosition();
				}
			}
			else if (KeyInput.isPressed(64))
			{
				if (GameCanvas.affordableCount > 0)
				{
					GameCanvas.selectedSlot++;
					if (GameCanvas.selectedSlot >= GameCanvas.affordableCount)
					{
						GameCanvas.selectedSlot = 0;
					}
				}
				updateCursorPosition();
			}

			// Unlike idle mode, this else-if chain handles only one direction per frame.
			if (KeyInput.isPressed(4))
			{
				if (gridX > 0)
				{
					gridX--;
					updateCursorPosition();
				}
			}
			else if (KeyInput.isPressed(8))
			{
				if (gridX < MapRenderer.getInstance().width / 2 - 1)
				{
					gridX++;
					updateCursorPosition();
				}
			}
			else if (KeyInput.isPressed(1))
			{
				if (gridY > 0)
				{
					gridY--;
					updateCursorPosition();
				}
			}
			else if (KeyInput.isPressed(2))
			{
				if (gridY < MapRenderer.getInstance().height / 2 - 1)
				{
					gridY++;
					updateCursorPosition();
				}
			}
			if (KeyInput.isPressed(8192))
			{
				mode = 0;
				GameCanvas.refreshSlots();
			}
			if (KeyInput.isPressed(16384))
			{
				if (PathFinder.getInstance().getCell(gridX, gridY) == 1)
				{
					focusedUnit = findUnitAtCursor();
					mode = 2;
					if (focusedUnit.fullyUpgraded)
					{
						cursorAnim.setSequence(8);
					}
					else if (focusedUnit.vars[3] > GameCanvas.gold)
					{
						cursorAnim.setSequence(6);
					}
					else
					{
						cursorAnim.setSequence(4);
					}
					cursorAnim.setSpeed(8);
				}
				else if (PathFinder.getInstance().getCell(gridX, gridY) == 0)
				{
					// statTable holds a pair per slot: the even entry is the type passed to spawn
					// and the odd entry is the cost. Spawn coordinates are the cell's pixel centre
					// shifted into 8-bit fixed point, so cell 3,2 gives 112<<8 and 80<<8.
					int nextCost = Unit.statTable[GameCanvas.selectedSlot * 2 + 1];
					if (GameCanvas.gold >= nextCost)
					{
						GameCanvas.gold -= nextCost;
						Unit unit = (Unit) MapObject.spawn(Unit.statTable[GameCanvas.selectedSlot * 2], ((gridX * 2 + 1) * 16) << 8, ((gridY * 2 + 1) * 16) << 8, false);
						unit.onEvent(2, true);
						// vars[8] keeps the price paid, half of which selling later refunds. The
						// cell is then marked 1, so a later confirm on it opens the unit menu.
						unit.vars[8] = nextCost;
						unit.vars[7] = 0;
						PathFinder.getInstance().setCell(MapCursor.getInstance().getGridX(), MapCursor.getInstance().getGridY(), 1);
					}
				}
				else if (PathFinder.getInstance().getCell(gridX, gridY) == 3)
				{
					if (selectedObject == null || findObjectAtCursor() != selectedObject)
					{
						selectedObject = findObjectAtCursor();
						showObjectRange = true;
					}
					else
					{
						showObjectRange = !showObjectRange;
					}
				}
				KeyInput.reset();
			}
		}
		else if (mode == 2) // Info/Selected
		{
			// Affordability is re-checked every frame, so the unaffordable animation switches once
			// gold reaches vars[3].
			if (cursorAnim.sequence == 6 && focusedUnit.vars[3] <= GameCanvas.gold)
			{
				cursorAnim.setSequence(4);
			}

			if (KeyInput.isPressed(1))
			{
				// When fullyUpgraded is set or vars[3] exceeds gold, this only leaves the menu.
				// Otherwise upgrade runs and this unit is destroyed.
				if (focusedUnit.fullyUpgraded || focusedUnit.vars[3] > GameCanvas.gold)
				{
					mode = 1;
					cursorAnim.setSequence(0);
					cursorAnim.setMode(8);
				}
				else
				{
					focusedUnit.upgrade();
					focusedUnit.destroy(false);
					mode = 1;
					cursorAnim.setSequence(0);
					cursorAnim.setMode(8);
				}
			}
			else if (KeyInput.isPressed(2))
			{
				// Selling refunds half of vars[8] with integer division, so a unit placed for 51
				// returns 25, and it frees the cell back to type 0 for placement.
				GameCanvas.gold += focusedUnit.vars[8] / 2;
				focusedUnit.onEvent(3, true);
				PathFinder.getInstance().setCell(MapCursor.getInstance().getGridX(), MapCursor.getInstance().getGridY(), 0);
				mode = 1;
				cursorAnim.setSequence(0);
				cursorAnim.setMode(8);
			}
			else if (KeyInput.isPressed(12) || KeyInput.isPressed(8192))
			{
				mode = 1;
				cursorAnim.setSequence(0);
				cursorAnim.setMode(8);
			}
		}
	}

	private Unit findUnitAtCursor()
	{
		// Walks the actor list from headIndex through nextIndex until it reaches -1, returning the
		// first match or null.
		for (int i = GameCanvas.headIndex; i != -1; i = GameCanvas.nextIndex[i])
		{
			MapObject obj = GameCanvas.actors[i];
			if (obj instanceof Unit)
			{
				// Preview units are skipped, so the slot preview under the cursor is not returned.
				Unit u = (Unit) obj;
				// A unit matches when cellX and cellY equal the cursor's grid cell.
				if (!u.preview && u.cellX == gridX
						&& u.cellY == gridY)
				{
					return u;
				}
			}
		}
		return null;
	}

	private void renderFocusedUnit(Graphics g)
	{
		Unit u = findUnitAtCursor();
		if (u != null && u.underCursor)
		{
			u.drawMarker(g);
		}
	}

	private ActorWithLogic findObjectAtCursor()
	{
		for (int i = GameCanvas.headIndex; i != -1; i = GameCanvas.nextIndex[i])
		{
			MapObject obj = GameCanvas.actors[i];
			if (obj instanceof ActorWithLogic)
			{
				ActorWithLogic actor = (ActorWithLogic) obj;
				if (actor.cells != null)
				{
					int j = 0;
					// cells holds x,y pairs, and a -1 x ends the list early; an actor covering
					// several cells matches on any of them.
					while (j < actor.cells.length / 2 && actor.cells[j * 2] != -1)
					{
						if (actor.cells[j * 2] == gridX
								&& actor.cells[j * 2 + 1] == gridY)
						{
							return actor;
						}
						j++;
					}
				}
			}
		}
		return null;
	}

	public final void updateCursorPosition()
	{
		// Each cursor cell covers 2x2 map tiles of 16 pixels, so its centre is (2g+1)*16; gridX 4
		// gives 144.
		pixelX = (gridX * 2 + 1) * 16;
		pixelY = (gridY * 2 + 1) * 16;

		cursorAnim.setPosition(pixelX, pixelY);
		// The camera follows the cursor only when it moves, so a drag-scrolled view is kept.
		updateCamera();

		// In menu mode the sequence chosen on confirm is kept, and the preview is not moved.
		if (mode == 2)
		{
			return;
		}
		switch (PathFinder.getInstance().getCell(gridX, gridY))
		{
			case 0:
				cursorAnim.setSequence(0);
				break;
			case 1:
				cursorAnim.setSequence(0);
				break;
			case 2:
			case 4:
				cursorAnim.setSequence(1);
				break;
			case 3:
				cursorAnim.setSequence(2);
				break;
		}

		// The selected slot's preview follows the cursor in fixed point, so render draws it on the
		// current cell.
		if (GameCanvas.selectedSlot >= 0)
		{
			Unit.slotPreviews[GameCanvas.selectedSlot].posX = pixelX << 8;
			Unit.slotPreviews[GameCanvas.selectedSlot].posY = pixelY << 8;
		}
	}

	/**
	 * Builds activeFlags from the top byte of flags and, for each of the two low bytes, from flags
	 * or defaultFlags. The low byte b gives a vertical offset of (b-8)*20, and the second byte a
	 * horizontal offset of (b-8)*15, negated when flags' second byte is zero. With flags at zero,
	 * activeFlags becomes 2056 and both offsets are 0, so the view centres on the cursor.
	 */
	public final void updateCamera()
	{
		int activeFlags;
		// take the low bytes from flags when set, otherwise from defaultFlags
		if (((activeFlags = (flags & 0xFF000000) | (((flags & 255) != 0 ? flags : defaultFlags) & 0xFF)
				| (((flags & 65280) != 0 ? flags : defaultFlags) & 0xFF00)) & 0x10000000) == 0 && (activeFlags & 0x20000000) == 0)
		{
			scrollTargetY = pixelY - ((activeFlags & 255) - 8) * 20;
		}
		int offsetX = ((activeFlags & 65280) - 2048 >> 8) * 15;
		offsetX = (flags & 65280) != 0 ? offsetX : -offsetX;
		int scrollTargetX = pixelX - offsetX;
		// If either of these two high bits is set, the camera's current centre is kept instead.
		if ((activeFlags & 0x40000000) != 0 || (activeFlags & 0x20000000) != 0)
		{
			scrollTargetX = Camera.viewX;
			scrollTargetY = Camera.viewY;
		}
		Camera.setViewPosition(scrollTargetX, scrollTargetY);

		// flags is cleared after use unless one of the listed high bits is set, so those bits keep
		// it in effect across calls.
		if (((activeFlags & 33554432) != 0 || (activeFlags & 67108864) != 0 || (activeFlags & 134217728) != 0
				|| (activeFlags & 268435456) != 0) || (activeFlags & 1073741824) != 0 || (activeFlags & 0x20000000) != 0)
		{
			return;
		}
		flags = 0;
	}
}
