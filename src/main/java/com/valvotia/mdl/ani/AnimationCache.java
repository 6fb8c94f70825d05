package com.valvotia.mdl.ani;

import com.valvotia.mdl.Model;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One sheet image of the animation data. The image is loaded lazily from /bin/&lt;name&gt;.png.
 */
public final class AnimationCache {

	public String name;
	public Image image;

	/** Set after a failed load, so a missing sheet is not retried every frame. */
	private boolean missing;

	public AnimationCache() {
	}

	public AnimationCache(String name) {
		this.name = name;
	}

	/** Returns the image, loading it first when released. */
	public final Image get() {
		if (image == null && !missing && name != null) {
			try {
				image = Image.createImage("/bin/" + name + ".png");
			} catch (Exception e) {
				missing = true;
				System.out.println("no sheet " + name);
			}
		}
		return image;
	}

	public final void release() {
		image = null;
	}

	/**
	 * Loads the listed model ids that are still null in models, with the sheets they need.
	 * A null ids list loads every model of the file.
	 */
	public static final void load(String file, int[] ids, AnimationCache[] images, Model[] models) {
		DataInputStream in = null;
		try {
			in = new DataInputStream("".getClass().getResourceAsStream(file));
			String[] names = readNames(in);
			int count = in.readShort();
			for (int id = 0; id < count; id++) {
				int seqCount = in.readShort();
				if (seqCount <= 0) {
					continue;
				}
				if (id >= models.length || models[id] != null || !contains(ids, id)) {
					skipModel(in, seqCount);
					continue;
				}
				Model m = new Model();
				m.loops = new byte[seqCount];
				m.frames = new short[seqCount][];
				m.sheets = new AnimationCache[names.length];
				for (int s = 0; s < seqCount; s++) {
					m.loops[s] = in.readByte();
					short[] f = new short[in.readShort() * 16];
					for (int i = 0; i < f.length; i++) {
						f[i] = in.readShort();
					}
					m.frames[s] = f;
					// Bind the sheet of every frame, sharing the table entry when there is one.
					for (int i = 0; i < f.length; i += 16) {
						int idx = f[i];
						if (idx < 0 || idx >= names.length || m.sheets[idx] != null) {
							continue;
						}
						AnimationCache c = idx < images.length ? images[idx] : null;
						if (c == null) {
							c = new AnimationCache(names[idx]);
							if (idx < images.length) {
								images[idx] = c;
							}
						}
						m.sheets[idx] = c;
					}
				}
				models[id] = m;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		close(in);
	}

	/** Ids of all models in /bin/animation.bin. */
	public static final int[] loadModelIds(int stage) {
		DataInputStream in = null;
		int[] ids = new int[0];
		try {
			in = new DataInputStream("".getClass().getResourceAsStream("/bin/animation.bin"));
			readNames(in);
			int count = in.readShort();
			int[] found = new int[count];
			int n = 0;
			for (int id = 0; id < count; id++) {
				int seqCount = in.readShort();
				if (seqCount > 0) {
					found[n++] = id;
					skipModel(in, seqCount);
				}
			}
			ids = new int[n];
			System.arraycopy(found, 0, ids, 0, n);
		} catch (Exception e) {
			e.printStackTrace();
		}
		close(in);
		return ids;
	}

	/** Makes sure every loaded model's sheets have their image. */
	public static final void refresh(Model[] models) {
		sheets(models, true);
	}

	/** Drops the sheet images of the models; drawing reloads them. */
	public static final void release(Model[] models) {
		sheets(models, false);
	}

	private static void sheets(Model[] models, boolean load) {
		for (int i = 0; models != null && i < models.length; i++) {
			for (int s = 0; models[i] != null && models[i].sheets != null && s < models[i].sheets.length; s++) {
				if (models[i].sheets[s] == null) {
					continue;
				}
				if (load) {
					models[i].sheets[s].get();
				} else {
					models[i].sheets[s].release();
				}
			}
		}
	}

	/** Releases and nulls every entry. */
	public static final void clear(AnimationCache[] images) {
		for (int i = 0; images != null && i < images.length; i++) {
			if (images[i] != null) {
				images[i].release();
				images[i] = null;
			}
		}
	}

	private static String[] readNames(DataInputStream in) throws IOException {
		String[] names = new String[in.readShort()];
		for (int i = 0; i < names.length; i++) {
			names[i] = in.readUTF();
		}
		return names;
	}

	private static void skipModel(DataInputStream in, int seqCount) throws IOException {
		for (int s = 0; s < seqCount; s++) {
			in.readByte();
			in.skipBytes(in.readShort() * 32);
		}
	}

	private static boolean contains(int[] ids, int id) {
		if (ids == null) {
			return true;
		}
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return true;
			}
		}
		return false;
	}

	private static void close(DataInputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
		}
	}

}
