/*
 * Computes the top-left corner of a 240x320 view from a centre point held in viewX and viewY. That
 * corner is clamped to optional rectangles and to the map's pixel size, and the view then either
 * jumps there or eases toward it. setViewPosition stores the centre that moveCamera later reads,
 * and the result is left in offsetX, offsetY and clampedRect. All state is static and shared by
 * every caller.
 */
package game;

import com.valvotia.mdl.map.MapRenderer;

public final class Camera implements GameService
{

	public static int viewX;
	public static int viewY;
	public static int offsetX;
	public static int offsetY;
	public static short[] clampedRect = new short[4];
	public static short[] lockRect = new short[4];
	public static short[] targetRect = new short[4];
	public static boolean useLockRect;
	public static boolean useTargetRect;

	static
	{
		viewX = 120;
		viewY = 160;
	}

	public static final void moveCamera(boolean smooth)
	{
		// viewX and viewY are the view centre, so subtracting half of 240x320 gives the top-left
		// target; for example, the initial 120,160 yields 0,0.
		int targetX = viewX - 120;
		int targetY = viewY - 160;

		if (useLockRect || useTargetRect)
		{
			// With both rectangles active, lockRect's horizontal bounds are narrowed in place to
			// lie inside targetRect's, and that change persists into later calls; the vertical
			// limits come from targetRect alone.
			if (useLockRect && useTargetRect)
			{
				if (targetRect[0] >= lockRect[0])
				{
					lockRect[0] = targetRect[0];
				}

				if (targetRect[2] <= lockRect[2])
				{
					lockRect[2] = targetRect[2];
				}

				if (targetX < lockRect[0])
				{
					targetX = lockRect[0];
				}

				// The upper bound is the right edge minus the view width minus one, so
				// lockRect[2]=1000 caps targetX at 759.
				if (targetX >= lockRect[2] - 240)
				{
					targetX = lockRect[2] - 240 - 1;
				}

				if (targetY < targetRect[1])
				{
					targetY = targetRect[1];
				}

				if (targetY >= targetRect[3] - 320)
				{
					targetY = targetRect[3] - 320 - 1;
				}
			}
			else if (useTargetRect)
			{
				if (targetX < targetRect[0])
				{
					targetX = targetRect[0];
				}

				if (targetX >= targetRect[2] - 240)
				{
					targetX = targetRect[2] - 240 - 1;
				}

				if (targetY < targetRect[1])
				{
					targetY = targetRect[1];
				}

				if (targetY >= targetRect[3] - 320)
				{
					targetY = targetRect[3] - 320 - 1;
				}
			}
			else if (useLockRect)
			{
				if (targetX < lockRect[0])
				{
					targetX = lockRect[0];
				}

				if (targetX >= lockRect[2] - 240)
				{
					targetX = lockRect[2] - 240 - 1;
				}

				if (targetY < lockRect[1])
				{
					targetY = lockRect[1];
				}

				if (targetY >= lockRect[3] - 320)
				{
					targetY = lockRect[3] - 320 - 1;
				}
			}

			// The map bounds are applied after the rectangles, so they take precedence when the
			// two disagree.
			if (targetX < 0)
			{
				targetX = 0;
			}

			if (targetX >= MapRenderer.getInstance().pixelWidth - 240)
			{
				targetX = MapRenderer.getInstance().pixelWidth - 240 - 1;
			}

			if (targetY < 0)
			{
				targetY = 0;
			}

			if (targetY >= MapRenderer.getInstance().pixelHeight - 320)
			{
				targetY = MapRenderer.getInstance().pixelHeight - 320 - 1;
			}
		}
		else
		{
			if (targetX < 0)
			{
				targetX = 0;
			}
			if (targetX >= MapRenderer.getInstance().pixelWidth - 240)
			{
				targetX = MapRenderer.getInstance().pixelWidth - 240 - 1;
			}
			if (targetY < 0)
			{
				targetY = 0;
			}
			if (targetY >= MapRenderer.getInstance().pixelHeight - 320)
			{
				targetY = MapRenderer.getInstance().pixelHeight - 320 - 1;
			}
		}

		// Smooth mode caps the larger axis at 30 and scales the other by an 8.8 fixed-point slope,
		// then moves half the remaining distance. For example, dx=90 and dy=45 give ratio 128, so
		// the step becomes 30,15 and the offset moves by 15,7. Equal axes are left uncapped, and
		// viewX and viewY are not changed here.
		if (smooth)
		{
			int dx = targetX - offsetX;
			int dy = targetY - offsetY;
			int absDx = dx >= 0 ? dx : -dx;
			int absDy = dy >= 0 ? dy : -dy;

			if (absDx > absDy)
			{
				if (absDx > 30)
				{
					int ratio = (dy << 8) / dx;
					dx = dx > 0 ? 30 : -30;
					dy = dx * ratio >> 8;
				}
			}
			else if (absDx < absDy && absDy > 30)
			{
				int ratio = (dx << 8) / dy;
				dy = dy > 0 ? 30 : -30;
				dx = dy * ratio >> 8;
			}

			offsetX += dx / 2;
			offsetY += dy / 2;
		}
		else
		{
			// Snap mode writes the clamped centre back to viewX and viewY, so the next call starts
			// from the position actually shown.
			offsetX = targetX;
			offsetY = targetY;
			viewX = targetX + 120;
			viewY = targetY + 160;
		}

		// clampedRect holds the left, top, right and bottom of the view, each truncated to short.
		clampedRect[0] = (short) offsetX;
		clampedRect[1] = (short) offsetY;
		clampedRect[2] = (short) (offsetX + 240);
		clampedRect[3] = (short) (offsetY + 320);
	}

	public static final void setViewPosition(int x, int y)
	{
		viewX = x;
		viewY = y;
	}
}
