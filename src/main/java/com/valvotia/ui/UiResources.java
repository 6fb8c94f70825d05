package com.valvotia.ui;

import com.valvotia.mdl.Model;
import com.valvotia.mdl.ani.AnimationCache;
import game.GameService;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Loads the UI form data and the UI animation resources.
 */
public final class UiResources implements GameService {

	static UiResources instance = null;
	
	/**
	 * UI form elements, grouped per form; each element holds 18 shorts read from the form file.
	 */
	public static short[][][] tiles;
	public static String[] names;
	public static short[][] entryIndices;

	public static AnimationCache[] animations;
	public static Model[] models;
	
	private static AnimationCache animationLoader;
	
	private UiResources() {
		loadFile("/bin/uiform.bin");
		
		animations 	= new AnimationCache	[50];
		models 		= new Model				[50];
	}
	
	public static final UiResources getInstance() {
		if (instance == null) instance = new UiResources();
		
		return instance;
	}
	
	public static final void loadFile(String filename) {
		try {		
			DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(filename));
			
			// The file holds the name table first, then the tile sets, so readStrings must run
			// before readTiles on the same stream.
			readStrings(in);
			
			readTiles(in);
			
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void readStrings(DataInputStream in) throws IOException {
		short count = in.readShort();
		
		names = new String[count];
		entryIndices = new short[count][];
		
		for (int i = 0; i < count; i++) {
			short length = in.readShort();
			
			entryIndices[i] = new short[length];
			
			for (int s = 0; s < length; s++) entryIndices[i][s] = in.readShort();
			
			names[i] = in.readUTF();
		}
	}
	
	private static void readTiles(DataInputStream in) throws IOException {
		short tileSetCount = in.readShort();
		
		tiles = new short[tileSetCount][][];
		
		for (int t = 0; t < tileSetCount; t++) {
			short tileCount = in.readShort();
			tiles[t] = new short[tileCount][];
			
			for (int u = 0; u < tileCount; u++) {
				// Each element always has 18 shorts; the getters read fixed positions 2, 3 and 4,
				// and getBounds reads 9..12.
				tiles[t][u] = new short[18];
				
				for (int v = 0; v < 18; v++)
					tiles[t][u][v] = in.readShort();
			}
		}
	}
	
	public static final void loadAnimations() {
		// animationLoader only marks that loading has happened, so repeated calls do not reload
		// the file.
		if (animationLoader == null) {
			animationLoader = new AnimationCache();
			
			AnimationCache.load("/bin/uires.bin", new int[] {0, 1, 2, 3, 4, 5, 6, 7}, animations, models);
		}
	}
	
	public static final short getWidth(int tileSet, int tile) {
		return (short) (tiles[tileSet][tile][2]);
	}
	
	public static final short getHeight(int tileSet, int tile) {
		return (short) (tiles[tileSet][tile][3]);
	}
	
	public static final short getOffset(int tileSet, int tile) {
		return (short) (tiles[tileSet][tile][4]);
	}

	public static final short[] getBounds(int tileSet, int tile) {
		short[] bounds = new short[4];
		
		bounds[0] -= 0;
		bounds[1] -= 0;
		
		// Copies shorts 9..12 into a new array, so callers may modify the result.
		System.arraycopy(tiles[tileSet][tile], 9, bounds, 0, 4);
		
		return bounds;
	}
	
}
