/*
 * Persists progress through two RMS record stores, each read and written at record id 1. saveGame
 * writes a header byte, slots and LevelLoader.levelData to the main store. When saveProgress is
 * set, it also writes the stage and economy counters there and puts GameCanvas.saveState output in
 * the second store. loadGame reads the main record back in the same order and restores the
 * counters only when the header byte is 1; loadLevel separately feeds the second store to
 * GameCanvas.loadState. The save and load methods return false on any exception.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import com.valvotia.res.ResourceManager;

public final class SaveGame
{

	public static int[][] slots;
	private static boolean hasUncompletedGame;

	public static final boolean hasRecord()
	{
		// The store is opened with create set to true, so a first call leaves an empty store
		// behind and returns false.
		RecordStore recordStore = null;

		try
		{
			if ((recordStore = RecordStore.openRecordStore("ZombieBlize", true)) == null)
			{
				return false;
			}
			if (recordStore.getNumRecords() <= 0)
			{
				return false;
			}
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			try
			{
				if (recordStore != null)
				{
					recordStore.closeRecordStore();
				}
			}
			catch (RecordStoreNotOpenException ex)
			{
				ex.printStackTrace();
			}
			catch (RecordStoreException ex)
			{
				ex.printStackTrace();
			}
		}

		return true;
	}

	public static final void initSlots()
	{
		// The size comes from ResourceManager.slotCount; only slot 0 starts with its first field
		// set to 1, and every other field is 0.
		slots = new int[ResourceManager.slotCount][4];
		for (int i = 0; i < slots.length; i++)
		{
			if (i == 0)
			{
				slots[i][0] = 1;
				slots[i][1] = 0;
				slots[i][2] = 0;
				slots[i][3] = 0;
			}
			else
			{
				slots[i][0] = 0;
				slots[i][1] = 0;
				slots[i][2] = 0;
				slots[i][3] = 0;
			}
		}
	}

	public static final boolean isUncompletedGame()
	{
		return hasUncompletedGame;
	}

	public static final boolean saveGame(boolean saveProgress)
	{
		DataOutputStream dos = null;
		ByteArrayOutputStream bos = null;
		RecordStore recordStore = null;
		RecordStore gameRecord = null;
		DataOutputStream levelDos = null;
		ByteArrayOutputStream levelBos = null;

		try
		{
			if ((recordStore = RecordStore.openRecordStore("ZombieBlize", true)) == null)
			{
				System.out.println("============== No Record ==============");
				return false;
			}
			if (recordStore.getNumRecords() <= 0)
			{
				// A one-byte placeholder is added first, because setRecord below needs record id 1
				// to already exist.
				recordStore.addRecord(new byte[]
						{
							0
						}, 0, 1);
			}

			dos = new DataOutputStream(bos = new ByteArrayOutputStream());
			System.out.println("============== Start Save Game ==============");

			if (saveProgress)
			{
				System.out.println("Save process");
				dos.writeByte(1);
			}
			else
			{
				System.out.println("Save Level");
				dos.writeByte(0);
			}

			// This order must match loadGame's reads exactly: header byte, slots, levelData, then
			// six ints and one byte.
			GameUtils.save(slots, dos);
			GameUtils.save(LevelLoader.levelData, dos);

			if (saveProgress)
			{
				System.out.println("============== Start Save Level ==============");
				dos.writeInt(GameCanvas.stageCount);
				dos.writeInt(GameCanvas.gold);
				dos.writeInt(GameCanvas.hpValue);
				dos.writeInt(GameCanvas.maxWave);
				dos.writeInt(GameCanvas.bonusValue);
				dos.writeInt(GameCanvas.wave);
				dos.writeByte(GameCanvas.flag);

				if ((gameRecord = RecordStore.openRecordStore("ZombieBlize_Game", true)).getNumRecords() <= 0)
				{
					gameRecord.addRecord(new byte[]
							{
								0
							}, 0, 1);
				}

				levelDos = new DataOutputStream(levelBos = new ByteArrayOutputStream());
				// Level state goes into the second store, which only loadLevel reads back.
				GameCanvas.saveState(levelDos);

				levelDos.flush();
				byte[] levelData = levelBos.toByteArray();
				gameRecord.setRecord(1, levelData, 0, levelData.length);
				System.out.println("============== Save Level Success ==============");
			}

			dos.flush();
			byte[] gameData = bos.toByteArray();
			// The main record is written last, so if any earlier step throws, the previous main
			// record stays and false is returned.
			recordStore.setRecord(1, gameData, 0, gameData.length);
			System.out.println("============== Save Game Success ==============");
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			// Errors raised while closing are ignored and do not change the return value.
			try
			{
				if (dos != null)
				{
					dos.close();
				}
				if (recordStore != null)
				{
					recordStore.closeRecordStore();
				}
				if (levelDos != null)
				{
					levelDos.close();
				}
				if (gameRecord != null)
				{
					gameRecord.closeRecordStore();
				}
			}
			catch (IOException e)
			{
			}
			catch (RecordStoreNotOpenException ex)
			{
			}
			catch (RecordStoreException ex)
			{
			}
		}

		return true;
	}

	public static final boolean loadLevel()
	{
		DataInputStream dis = null;
		RecordStore recordStore = null;

		try
		{
			// A missing store is created empty here, which counts as having no record.
			if ((recordStore = RecordStore.openRecordStore("ZombieBlize_Game", true)) == null
					|| recordStore.getNumRecords() <= 0)
			{
				System.out.println("============== No Record ==============");
				return false;
			}

			dis = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
			System.out.println("----- Load Scense Record -----");
			GameCanvas.loadState(dis);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			try
			{
				if (recordStore != null)
				{
					recordStore.closeRecordStore();
				}
				if (dis != null)
				{
					dis.close();
				}
			}
			catch (Exception e)
			{
			}

		}

		return true;

	}

	public static final boolean loadGame()
	{
		DataInputStream dis = null;
		RecordStore recordStore = null;

		try
		{
			if ((recordStore = RecordStore.openRecordStore("ZombieBlize", true)) == null
					|| recordStore.getNumRecords() <= 0)
			{
				System.out.println("============== No Record ==============");
				return false;
			}

			dis = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
			System.out.println("============== Start Load Game ==============");

			// Header byte 1 means the counters follow; it also sets the value isUncompletedGame
			// reports.
			hasUncompletedGame = dis.readByte() == 1;
			System.out.println("==  Has uncompleted game ==");

			// slots and levelData are replaced by GameUtils.load in the same order saveGame wrote
			// them.
			slots = GameUtils.load(dis);
			LevelLoader.levelData = GameUtils.load(dis);

			if (hasUncompletedGame)
			{
				GameCanvas.stageCount = dis.readInt();
				GameCanvas.gold = dis.readInt();
				GameCanvas.hpValue = dis.readInt();
				GameCanvas.maxWave = dis.readInt();
				GameCanvas.bonusValue = dis.readInt();
				GameCanvas.wave = dis.readInt();
				GameCanvas.flag = dis.readByte();
			}
			System.out.println("==============  Load Game Success ==============");
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			try
			{
				if (recordStore != null)
				{
					recordStore.closeRecordStore();
				}
				if (dis != null)
				{
					dis.close();
				}
			}
			catch (Exception e)
			{
			}
		}

		return true;
	}
}
