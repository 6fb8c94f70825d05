/*
 * Keeps each GameData setting in its own record store, named by recordName. save serialises the
 * matching field with writeField and stores the bytes with writeRecord. load fetches bytes with
 * readRecord and decodes them into GameData with readField.
 */
package sms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStore {
	/**
	 * Returns null for an unrecognised name; writeRecord then fails on buf.length inside its try,
	 * and save returns false.
	 */
	private static byte[] writeField(String recordName, int recordId,
			ByteArrayOutputStream bos, DataOutputStream dos) throws Exception {
		byte[] data = null;

		if (recordName.equals("TaFangDOUBLE_EXP")) {
			dos.writeBoolean(GameData.doubleExp);
			data = bos.toByteArray();
		} else if (recordName.equals("TaFangACTIVE_STRORY")) {
			dos.writeBoolean(GameData.activeStory);
			data = bos.toByteArray();
		} else if (recordName.equals("TaFangSKILL")) {
			dos.writeInt(GameData.skill);
			data = bos.toByteArray();
		} else if (recordName.equals("TaFangACTIVE_4_LEVEL")) {
			dos.writeBoolean(GameData.active4Level);
			data = bos.toByteArray();
		} else if (recordName.equals("TaFang_START_MONEY")) {
			dos.writeInt(GameData.startMoney);
			data = bos.toByteArray();
		}
		return data;
	}

	/**
	 * An unrecognised name reads nothing and still reports success.
	 */
	private static boolean readField(String recordName, int recordId,
			DataInputStream dis) throws Exception {
		if (recordName.equals("TaFangDOUBLE_EXP")) {
			GameData.doubleExp = dis.readBoolean();
		} else if (recordName.equals("TaFangACTIVE_STRORY")) {
			GameData.activeStory = dis.readBoolean();
		} else if (recordName.equals("TaFangSKILL")) {
			GameData.skill = dis.readInt();
		} else if (recordName.equals("TaFangACTIVE_4_LEVEL")) {
			GameData.active4Level = dis.readBoolean();
		}else if (recordName.equals("TaFang_START_MONEY")) {
			GameData.startMoney = dis.readInt();
		}
		
		return true;
	}

	public static final boolean save(String recordName, int recordId) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			boolean written = writeRecord(recordName, recordId, writeField(recordName,
					recordId, bos, dos));
			bos.close();
			return written;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean writeRecord(String recordName, int recordId,
			byte[] buf) {
		RecordStore rs = null;
		try {
			// With create set to true, a missing store is made here rather than reported.
			rs = RecordStore.openRecordStore(recordName, true);
			if (rs == null) {
				return false;
			}
			if (rs.getNumRecords() <= 0) {
				// An empty store gets a one-byte placeholder, and the id the store assigns
				// replaces recordId, so the write below always has a record to overwrite.
				recordId = rs.addRecord(new byte[] { 0 }, 0, 1);
			}
			rs.setRecord(recordId, buf, 0, buf.length);
			rs.closeRecordStore();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception closeError) {
				closeError.printStackTrace();
			}
		}
		return false;
	}

	public static final boolean load(String recordName, int recordId) {
		try {
			byte[] data = readRecord(recordName, recordId);
			if (data == null) {
				return false;
			}
			DataInputStream dis = new DataInputStream(
					new ByteArrayInputStream(data));
			readField(recordName, recordId, dis);
			dis.close();
			data = null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private static byte[] readRecord(String recordName, int recordId) {
		try {
			RecordStore rs = RecordStore.openRecordStore(recordName, true);
			// Opening creates the store if needed, so loading a name never saved gives an empty
			// store with 0 records, which is below 1, and null comes back.
			if (rs == null || rs.getNumRecords() < recordId) {
				if (rs != null) {
					rs.closeRecordStore();
				}
				return null;
			}
			byte[] data = rs.getRecord(recordId);

			rs.closeRecordStore();

			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static final void saveSlot(String recordName) {
		// Record ids in a record store start at 1, so slot 1 is the first record.
		save(recordName, 1);
	}

	public static final void loadSlot(String recordName) {
		load(recordName, 1);
	}
}
