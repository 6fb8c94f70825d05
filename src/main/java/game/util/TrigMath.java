package game.util;

/**
 * Implements maths functions: angle between 2 points, cos, sin, tan etc.
 * All the method in this class are static.
 */
public final class TrigMath 
{
	// <editor-fold defaultstate="collapsed" desc="Variable declarations">
	
	/**
	 * Defines tangents for 33 angles, scaled by 4096
	 */
	public static short[] tanTable = {0, 100, 201, 302, 403, 505, 607, 710,
		                             814, 919, 1025, 1133, 1242, 1353, 1465, 1580,
									 1696, 1815, 1937, 2061, 2189, 2320, 2455, 2593,
									 2736, 2884, 3037, 3196, 3361, 3533, 3712, 3899, 4095};
	
	/**
	 * Defines sines for 65 various angles 
	 */
	public static short[] sinTable = {0, 100, 200, 301, 401, 501, 601, 700, 799,
		                    897, 995, 1092, 1189, 1284, 1379, 1474, 
							1567, 1659, 1751, 1841, 1930, 2018, 2105, 2191, 
							2275, 2358, 2439, 2519, 2598, 2675, 2750, 2824, 
							2896, 2966, 3034, 3101, 3166, 3229, 3289, 3348, 3405, 3460,
							3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856,
							3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065,
							4076, 4084, 4091, 4094, 4096};
	
	/**
	 * Defines cosines for 65 various angles 
	 */
	public static short[] cosTable = {4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035,
		                             4017, 3996, 3973, 3947, 3919, 3889, 3856, 3821,
									 3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460, 3405,
									 3348, 3289, 3229, 3166, 3101, 3034, 2966, 2896, 2824,
									 2750, 2675, 2598, 2519, 2439, 2358, 2275, 2191, 2105,
									 2018, 1930, 1841, 1751, 1659, 1567, 1474, 1379, 1284,
									 1189, 1092, 995, 897, 799, 700, 601, 501, 401, 301,
									 200, 100, 0};
	
	/**
	 * Defines tangents of whole degrees, scaled by 2^20
	 */
	private final static int tanTableFine[];
	
	static
	{
		// There are 91 entries indexed by whole degrees, 0 to 90. tanAngle treats the table as
		// ascending.
		tanTableFine = new int[]
		{
			0, 18302, 36617, 54953, 73323, 91738, 110209, 128748, 147367,
			166078, 184892, 203822, 222881, 242082, 261439, 280965,
			300674, 320581, 340702, 361053, 381650, 402510, 423652, 445094,
			466856, 488959, 511424, 534276, 557537, 581235, 605395, 630048,
			655223, 680953, 707273, 734220, 761835, 790158, 819237, 849120,
			879859, 911513, 944142, 977812, 1012598, 1048575, 1085832,
			1124460, 1164561, 1206248, 1249644, 1294883, 1342116, 1391507,
			1443241, 1497521, 1554577, 1614665, 1678072, 1745123, 1816186,
			1891681, 1972084, 2057946, 2149899, 2248678, 2355140, 2470290,
			2595316, 2731633, 2880938, 3045285, 3227185, 3429737,
			3656819, 3913338, 4205608, 4541881, 4933162, 5394455, 5946770,
			6620448, 7461005, 8539966, 9976534, 11985278, 14995335,
			20008021, 30027287, 60072878,
			Integer.MAX_VALUE};
	}
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Static Methods">
	
	/**
	 * Retrieves angle in polar coordinates whose tangent is equal to (y/x)
	 * @param x the adjacent side of the triangle having the angle opposite to it
	 * @param y the perpendicular side of the triangle having the angle opposite to it
	 * @return the approximated angle, with 256 units for a full circle
	 */
	public static final int atan2(int x, int y)
	{
		// The arguments are (x, y), unlike Math.atan2. The result uses 256 units per turn (32 per
		// 45 degrees), rising from +x toward +y. For example, atan2(100, 100) has ratio 4096,
		// nearest entry 32, so it returns 32.
		if(x == 0 && y == 0)
			return 0;
		
		//get abs() of both x and y
		int x0 = (x >= 0) ? x : -x;
		// The shift by 12 below overflows once the smaller magnitude reaches 2^19.
		int y0 = (y >= 0) ? y : -y;

		//divide the smaller side by the larger one so the ratio stays within the table
		int t = (x0 >= y0) ? ((y0 << 12) / x0) : ((x0 << 12) / y0);
		//approximate angle by looking up tangent table
		t = tanIndex(t);
		
		//map back to the full circle using symmetries
		t = (x0 >= y0) ? t : 2*32 - t;
		// A ratio steeper than 45 degrees gives 64 - t, negative x gives 128 - t, and negative y
		// gives 256 - t. A small negative y can thus return 256, the same direction as 0.
		t = (x >= 0) ? t : 4*32 - t;
		t = (y >= 0) ? t : 8*32 - t;
		
		return t;
	}
	
	/**
	 * Retrieves angle in polar coordinates whose tangent is equal to 'value' 
	 * performing a binary search
	 * @param value is the ratio (y/x) of the perpendicular side to the adjacent
	 * side of a triangle having the desired angle 't' opposite to the perpendicular, scaled by 4096.
	 * @return index of the closest entry in the tangent table
	 */
	public static final int tanIndex(int value)
	{
		//binary search through the look-up table
		int lower = 0;
		// The search covers indices 0 to 32. The final compare picks the nearer bracketing entry,
		// and a tie goes to lower.
		int upper = 32;
		int m = 16;
		int step = m;
		while(step > 0)
		{
			step >>= 1;
			if(tanTable[m] > value)
			{
				upper = m;
				m-=step;
			}
			else
			{
				lower = m;
				m+=step;
			}
		}
		return ((tanTable[upper] - value < (value - tanTable[lower])) ? upper : lower);
	}
	
	/**
	 * Retrieves the cosine of the angle 't' from the cosines table and 
	 * scales it by an 'amplitude'.
	 * @param amplitude is the scaling factor that the cosine is multiplied with.
	 * @param t the angle whose cosine is being retrieved from the cosine table
	 * @return the product of the 'amplitude' and the cosine of the angle 't'
	 */
	public static final int cosScaled(int amplitude, int t)
	{
		// t must be 0 to 256. Other values index outside the 65-entry table.
		int t0 = t;
		//un-flip back into range 0 to 90 degrees
		if(t>=4*32)
		{
			t0 = 8*32-t0;
		}
		if(t0>2*32)
			t0=4*32-t0;

		// cosTable indexes a quarter turn, 0 to 64. |amplitude| must stay below 2^19 so the
		// product fits an int. Amplitude 100 at t 32 gives 100*2896 >> 12 = 70. The shift rounds
		// negative products toward negative infinity.
		int cos = (amplitude*cosTable[t0])>>12;
		//un-flip back into range 90 to 270 degrees
		if((t>2*32)&&(t<6*32))
			return -cos;
		else
			return cos;
	}
	
	/**
	 * Retrieves the sine of the angle 't' from the sines table and 
	 * scales it by an 'amplitude'.
	 * @param amplitude is the scaling factor that the sine is multiplied with.
	 * @param t the angle whose sine is being retrieved from the sine table
	 * @return the product of the 'amplitude' and the sine of the angle 't'
	 */
	public static final int sinScaled(int amplitude, int t)
	{
		int t0=t;
		//un-flip back into range 0 to 90 degrees
		if(t>=4*32)
		{
			t0=8*32-t0;
		}
		if(t0>2*32)
			t0=4*32-t0;

		// The sign flips only for t above 128. sinScaled(100, 32) is also 70.
		int sin = (amplitude*sinTable[t0])>>12;
		//un-flip back into range 180 to 360 degrees
		if(t>4*32)
			return -sin;
		else
			return sin;
	}
	
	/**
	 * Quickly approximates the length of the hypotenuse of a right triangle.
	 * This is the same as the Pythagorean theorem, just optimized for speed and works
	 * for integer inputs.
	 * It is not precise, but avoids an expensive square root.
	 * @param x the side 'x' of a right triangle.
	 * @param y the side 'y' of a right triangle.
	 * @return the approximated length of the hypotenuse of the 
	 * right triangle formed by the edges 'x' and 'y'  
	 */
	public static final int approxHypot(int x, int y)
	{
		int xabs = (x>=0) ? x : -x;
		int yabs = (y>=0) ? y : -y;
		int min = (xabs>yabs) ? yabs : xabs;
		// This is max + 3/8 of min via shifts (1 - 1/2 - 1/4 + 1/8), each one truncating. For (30,
		// 40) it gives 70 - 15 - 7 + 3 = 51, against an exact 50.
		return (xabs+yabs-(min>>1)-(min>>2)+(min>>3));
	}
	
	/**
	 * Determines the angle in polar coordinates between two points, in degrees.
	 * 90 degrees points to negative y (up on screen),
	 * 270 degrees points to positive y (down on screen).
	 * Zero degrees is east, 180 degrees is west.
	 * @param posX the source's x coordinate
	 * @param posY the source's y coordinate
	 * @param trtX the x coordinate of the point to which the angle is computed
	 * @param trtY the y coordinate of the point to which the angle is computed
	 * @return the angle between the two points 
	 */
	public static final int angleBetween(int posX, int posY, int trtX, int trtY)
	{
		// The result is in degrees with screen y flipped, unlike atan2's 256-unit result with y
		// rising.
		int angle = 0;
		// deltaY << 20 overflows once |deltaY| reaches 2048.
		int deltaY = trtY - posY;
		int deltaX = trtX - posX;
		// Axis-aligned deltas are handled here because dividing by deltaX 0 would throw. Equal
		// points give 90.
		if (deltaX == 0 || deltaY == 0)
		{
			if (deltaX == 0)
				angle = (deltaY > 0) ? 270 : 90;
			else if (deltaY == 0)
				angle = (deltaX > 0) ? 0 : 180;
		}
		else
		{
			//tangent scaled by 2^20, matching the fine tangent table
			int t = (deltaY<<20)/deltaX;
			//take absolute value since sign can be deduced from (dx, dy)
			t = Math.abs(t);
			//get the angle from lookup table
			angle = tanAngle(t);
			
			//up and left
			if (deltaX < 0 && deltaY < 0)
			{
				// Up and right (deltaX > 0, deltaY < 0) keeps the raw angle, so dx 10, dy -10
				// gives 45.
				angle = 180 - angle;
			}
			//down and left
			else if (deltaX < 0 && deltaY > 0)
			{
				angle = 180 + angle;
			}
			//down and right
			else if (deltaX > 0 && deltaY > 0)
			{
				angle = 360 - angle;
			}
		}
		return angle;
	}
	
	/**
	 * Retrieves a polar angle whose tangent is 'value'
	 * @param value is the tangent of the desired angle, scaled by 2^20
	 * @return the angle in degrees whose tangent is 'value', or 90 if none matches
	 */
	private static final int tanAngle(int value)
	{
		//linear search from the top: find the indices that bracket the desired
		//tangent value
		int low = tanTableFine.length - 2;
		// Searching down from 89 returns the highest bracketing index, so an exact table value k
		// maps to k and other values round down. The last entry is Integer.MAX_VALUE, so every
		// non-negative value is bracketed, and 90 comes back only for a negative value.
		while (low >= 0)
		{
			if ((tanTableFine[low] <= value) && (value <= tanTableFine[low + 1]))
				break;
			--low;
		}
		return low >= 0 ? low : 90;
	}
	
	// </editor-fold>
	
}
