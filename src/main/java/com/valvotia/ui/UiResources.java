/*
 * Parses a binary form file into static tables and loads UI animation sheets and models.
 * getInstance builds the single instance on its first call. Its constructor parses
 * /bin/uiform.bin, then allocates the 50-entry sheets and models arrays that loadAnimations hands
 * to AnimationCache.load. Because those arrays exist only after the constructor, getInstance must
 * run before loadAnimations. The getters read fields 2, 3, 4 and 9 to 12 of an 18-short element
 * record.
 */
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
	public static short[][][] forms;
	/**
	 * names[i] and entryIndices[i] come from the same name-table record, so they share an index.
	 */
	public static String[] names;
	public static short[][] entryIndices;

	public static AnimationCache[] sheets;
	public static Model[] models;
	
	private static AnimationCache animationLoader;
	
	private UiResources() {
		loadFile("/bin/uiform.bin");
		
		sheets 	= new AnimationCache	[50];
		models 		= new Model				[50];
	}
	
	public static final UiResources getInstance() {
		if (instance == null) instance = new UiResources();
		
		return instance;
	}
	
	/**
	 * Any failure, including a missing resource, is printed and swallowed; tables assigned before
	 * the failure stay set, possibly partly filled.
	 */
	public static final void loadFile(String filename) {
		try {		
			DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(filename));
			
			// The file holds the name table first, then the forms, so readStrings must run
			// before readForms on the same stream.
			readStrings(in);
			
			readForms(in);
			
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Format: a short count, then per entry a short length, that many shorts, and a string read by
	 * readUTF.
	 */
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
	
	/**
	 * Format: a short form count, then per form a short element count followed by 18 shorts per
	 * element.
	 */
	private static void readForms(DataInputStream in) throws IOException {
		short formCount = in.readShort();
		
		forms = new short[formCount][][];
		
		for (int t = 0; t < formCount; t++) {
			short elementCount = in.readShort();
			forms[t] = new short[elementCount][];
			
			for (int u = 0; u < elementCount; u++) {
				forms[t][u] = new short[18];
				
				for (int v = 0; v < 18; v++)
					forms[t][u][v] = in.readShort();
			}
		}
	}
	
	/**
	 * Guarded by animationLoader, so only the first call loads /bin/uires.bin with ids 0 through 7
	 * into sheets and models.
	 */
	public static final void loadAnimations() {
		if (animationLoader == null) {
			animationLoader = new AnimationCache();
			
			AnimationCache.load("/bin/uires.bin", new int[] {0, 1, 2, 3, 4, 5, 6, 7}, sheets, models);
		}
	}
	
	public static final short getWidth(int form, int element) {
		return forms[form][element][2];
	}
	
	public static final short getHeight(int form, int element) {
		return forms[form][element][3];
	}
	
	public static final short getOffset(int form, int element) {
		return forms[form][element][4];
	}

	/**
	 * Returns a new array holding fields 9 to 12 of the record, so changing it leaves forms
	 * untouched.
	 */
	public static final short[] getBounds(int form, int element) {
		short[] bounds = new short[4];
		
		System.arraycopy(forms[form][element], 9, bounds, 0, 4);
		
		return bounds;
	}
	
}
