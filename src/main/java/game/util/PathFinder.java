package game.util;

import game.GameService;
import game.GameUtils;

import com.valvotia.mdl.map.MapManager;
import com.valvotia.mdl.map.MapRenderer;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Singleton that turns the current map into a half-size grid and a single enemy path from the
 * start tile to the end tile.
 */
public final class PathFinder implements GameService
{
	
	// <editor-fold defaultstate="collapsed" desc="Variable declarations">
	/**
	 * Reference to the map for which the path will be computed
	 * @see com.valvotia.mdl.map.MapRenderer
	 */
	public MapRenderer map;
	
	private int startX;
	
	private int startY;
	
	private int pathLength;
		
	private int endX;
	
	private int endY;
	
	public int gridWidth;
	
	private int[] path;
	
	private int lastDir;
	
	private int grid[][];
	
	private boolean visited[][];
		
	private static PathFinder instance;
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Getters/Setters">
	
	/**
	 * This function gets the starting X coordinate in grid coordinates.
	 * Each grid cell covers 2x2 map tiles, so the grid has half the
	 * width and height of the map.
	 *	@return starting grid X position
	 */
	public final int getStartX() 
	{ 
		return this.startX; 
	}
	
	/**
	 * This function gets the starting Y coordinate in grid coordinates.
	 * Each grid cell covers 2x2 map tiles, so the grid has half the
	 * width and height of the map.
	 *	@return starting grid Y position
	 */
	public final int getStartY() 
	{ 
		return this.startY; 
	}
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Public methods">
	
	/**
	 * Returns the instance of this singleton class
	 */
	public static final PathFinder getInstance()
	{
		// The instance binds to the renderer current at the first call. reset clears it so the
		// next call binds to the renderer current then.
		if(instance == null)
			instance = new PathFinder(MapManager.getInstance().renderer);
		
		return instance;
	}
	
	/**
	 * Saves the current state of the object.
	 * Used by the saveGame feature
	 * @param stream specifies the data output stream where the data will be saved
	 */
	public final void save(DataOutputStream stream) throws Exception
	{
		// Only the grid is written. The path and endpoints come from init, not from the save.
		GameUtils.save(grid, stream);
	}
	
	/**
	 * Loads the state of the object from save.
	 * Used by the loadGame feature
	 * @param stream specifies the data input stream from which the data will be loaded
	 */
	public final void load(DataInputStream stream) throws Exception
	{
		grid = GameUtils.load(stream);  
	}
	
	/*
	 * Resets the object to initial state so that it can be garbage collected
	 */
	public final void reset()
	{
		grid = null;
		map = null;
		instance = null;
	}
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Constructors">

	/**
	 * Constructor that creates the instance of this singleton, initializing it 
	 * with the map for which the path is computed
	 * @param map specifies the renderer containing the map for which the path will be computed
	 * @see com.valvotia.mdl.map.MapRenderer
	 * @see #getInstance
	 */
	public PathFinder(MapRenderer map)
	{
		this.map = map;
	}
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Service methods">	
	
	/**
	 * Builds the grid and the enemy path for the current map
	 */
	public final void init()
	{
		// lastDir is cleared so the first extendPath call may move in any direction. findEndpoints
		// must run before buildPath, which starts at startX, startY and stops at endX, endY.
		this.lastDir = -1;
		
		//build grid of map
		buildGrid();
		
		//define starting and ending coordinates
		findEndpoints();
		
		//build path step by step
		buildPath();
	}
	
	/**
	 * Builds the game grid based on the map tiles.
	 * Each grid cell covers 2x2 map tiles
	 * @see #init
	 */
	private void buildGrid()
	{
		//create new grid
		//the grid is half the width and height of the map
		this.gridWidth = this.map.width / 2;
		int gridHeight = this.map.height / 2;
		this.grid = new int[gridHeight][gridWidth];
		
		//fill grid with values according to the type of the corresponding map tile
		for(int row = 0; row < gridHeight; row++)
		{
			for(int column = 0; column < gridWidth; column++)
			{
				// Only the top-left tile of each 2x2 block is sampled. With an odd map width or
				// height, the last tile column or row is dropped by the halving.
				int tileIndex = (row * 2) * this.map.width + (column * 2);
				// Tiles 0, 2 and 3 become 2 and tile 1 becomes 4. Every other tile value becomes
				// 0.
				if(map.tiles[tileIndex] == 2
						|| map.tiles[tileIndex] == 3
						|| map.tiles[tileIndex] == 0)
					this.grid[row][column] = 2;
				else if(map.tiles[tileIndex] == 1)
					this.grid[row][column] = 4;
				else
					this.grid[row][column] = 0;
			}
		}
	}
		
	/**
	 * Sets the value of a cell in the grid to the specified value
	 * @param col specifies the column of the cell
	 * @param row specifies the row of the cell
	 * @param value specifies the value to be assigned
	 */
	public final void setCell(int col, int row, int value)
	{
		// These bounds match the grid built by buildGrid. Out-of-range writes are dropped without
		// notice.
		if (col >= this.map.width / 2 || row >= this.map.height / 2 || col < 0 || row < 0)
		{
			return;
		}
		this.grid[row][col] = value;
	}
	
	/**
	 * Gets the value of a cell in the grid.
	 * @param col specifies the column of the cell
	 * @param row specifies the row of the cell
	 * @return the value of the selected cell
	 */
	public final int getCell(int col, int row)
	{
		// Unlike setCell there is no bounds check, so an out-of-range cell throws
		// ArrayIndexOutOfBoundsException.
		return this.grid[row][col];
	}
	
	/**
	 * This function finds the coordinates of the enemy starting point as 
	 * well as the coordinates of the end point in the grid.
	 */
	private void findEndpoints()
	{
		int w = this.map.width / 2;
		int h = this.map.height / 2;
		
		// The scan runs row by row, so if several tiles carry 2 or 3 the last one found wins. With
		// none, the previous start or end stays.
		for(int i=0; i<h; i++)
			for(int j=0; j<w; j++)
			{
				if(this.map.tiles[i * 2 * this.map.width + j * 2] == 2)
				{
					this.startX = j;
					this.startY = i;
					
					System.out.println("startX=" + startX + ", startY=" + startY);
				}
				else if(this.map.tiles[i * 2 * this.map.width + j * 2] == 3)
				{
					this.endX = j;
					this.endY = i;
					
					System.out.println("endX=" + endX + ", endY=" + endY);
				}
			}
		
	}
	
	/**
	 * This function computes the path that the AI will follow from beginning to end
	 * by extending it one step at a time until the endpoint is reached
	 */
	private void buildPath()
	{
		// Two ints (x, y) per grid cell, so a path that visits every cell once still fits.
		this.path = new int [(this.map.width/2) * (this.map.height/2) * 2];
		this.visited = new boolean[this.map.height/2][this.map.width/2];
		int index = 0;
		this.path[0] = this.startX;
		this.path[1] = this.startY;
		// The loop ends only when extendPath reaches the endpoint. A dead end (lastDir -1) steps
		// back one cell, whose other neighbours are tried next.
		while(!extendPath(index))
			index = this.lastDir < 0 ? index - 1 : index + 1;
		// The last successful call wrote step index+1, so steps 0 to index+1 give index+2 entries.
		// Reaching the end on the first call (index 0) gives pathLength 2.
		this.pathLength = index + 2;
	}
	
	/**
	 * This function gets a code for the next move along the path.
	 * @param step specifies which step of the path the move code should be computed for
	 * @return a code indicating the next move of the path, or -1 at the last step
	 */
	public final int getMoveDirection(int step)
	{
		if(step == this.pathLength - 1)
			return -1;
		int currentX = this.path[2 * step];
		int currentY = this.path[2 * step + 1];
		int nextX = this.path[2 * (step + 1)];
		int nextY = this.path[2 * (step + 1) + 1];
		
		// Move codes here are 0 left, 1 up, 2 right, 3 down, with grid y growing downward. Equal
		// positions fall through to 3.
		if(nextX > currentX)
			return 2;
		else if(nextX < currentX)
			return 0;
		else if(nextY < currentY)
			return 1;
		else
			return 3;
	}
	
	/**
	 * This function checks if the specified point lies inside the inner area
	 * of the grid cell that follows the given step.
	 * @param step specifies which step of the path should be used for checking
	 * @param x specifies the current world x position of the agent
	 * @param y specifies the current world y position of the agent
	 * @return true if the specified point is contained in the cell, or false otherwise
	 */
	public final boolean containsPoint(int step, int x, int y)
	{
		int nextX = this.path[2 * (step + 1)];
		int nextY = this.path[2 * (step + 1) + 1];
		
		// A grid cell is 32 world pixels (2 tiles of 16). The box spans 13 to 19 px across and 22
		// to 28 px down from the cell's top-left corner, so nextX 3 gives x 109 to 115. step must
		// be below pathLength - 1 so that step + 1 exists.
		if(x >= (nextX * 2 * 16 + 13) && x <= ((nextX + 1) * 2 * 16 - 13)
				&& y >= (nextY * 2 * 16 + 22) && y <= ((nextY +1) * 2 * 16 - 4))
				return true;
		return false;
	}
	
	/**
	 * This function extends the current path after checking the four
	 * neighbouring cells, never going back the way it came.
	 * @param index specifies the index from which the path should be extended
	 * @return true if the endpoint has been reached, or false otherwise
	 */
	private boolean extendPath(int index)
	{
		int x = this.path[2 * index];
		int y;
		// lastDir codes are 0 up, 1 down, 2 left, 3 right, which differ from the codes
		// getMoveDirection returns. Neighbours are tried up, down, left, right, and the first open
		// one not visited yet is taken. Only tiles 0 and 3 are walkable, so the start tile 2 is
		// never re-entered. This reads map.tiles, not grid.
		this.visited[this.path[2*index+1]][x] = true;
		if((y=this.path[2*index+1]) > 0 && !this.visited[y-1][x]
				&& lastDir != 1 && (this.map.tiles[(y-1) * 2 * this.map.width + x * 2] == 0 || this.map.tiles[(y-1) * 2 * this.map.width + x * 2] == 3))
		{
			this.path[2 * ++index] = x;
			this.path[2 * index + 1] = y-1;
			this.lastDir = 0;
			return isEndpoint(x, y-1);
		}
		else if(y < (this.map.height/2)-1 && !this.visited[y+1][x]
				&& lastDir != 0 && (this.map.tiles[(y+1) * 2 * this.map.width + x * 2] == 0 || this.map.tiles[(y+1) * 2 * this.map.width + x * 2] == 3))
		{
			this.path[2 * ++index] = x;
			this.path[2 * index + 1] = y+1;
			this.lastDir = 1;
			return isEndpoint(x, y+1);
		}
		else if(x > 0 && !this.visited[y][x-1]
				&& lastDir != 3 && (this.map.tiles[y * 2 * this.map.width + (x-1) * 2] == 0 || this.map.tiles[y * 2 * this.map.width + (x-1) * 2] == 3))
		{
			this.path[2 * ++index] = x-1;
			this.path[2 * index + 1] = y;
			this.lastDir = 2;
			return isEndpoint(x-1, y);
		}
		else if(x < (this.map.width/2)-1 && !this.visited[y][x+1]
				&& lastDir != 2 && (this.map.tiles[y * 2 * this.map.width + (x+1) * 2] == 0 || this.map.tiles[y * 2 * this.map.width + (x+1) * 2] == 3))
		{
			this.path[2 * ++index] = x+1;
			this.path[2 * index + 1] = y;
			this.lastDir = 3;
			return isEndpoint(x+1, y);
		}
		// A dead end: lastDir -1 tells buildPath to step back.
		this.lastDir = -1;
		return false;
	}
	
	/**
	 * Checks if the given grid coordinates are those of the path endpoint.
	 * @return true if the coordinates correspond to the path endpoint coordinates
	 * @param x specifies the x coordinate to be checked
	 * @param y specifies the y coordinate to be checked
	 */
	private boolean isEndpoint(int x, int y)
	{
		if(x == this.endX && y == this.endY)
			return true;
		return false;
	}
	
	// </editor-fold>
}
