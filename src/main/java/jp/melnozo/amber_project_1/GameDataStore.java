/*
 * Stores and loads game data in SQLite: master.db holds the save list plus item, skill, enemy,
 * encounter and battle-effect tables imported from CSV assets, and each save has its own file
 * save_<id>.db, attached to the same connection as save_db. createDatabase fills the master
 * tables, createSave adds a save row and seeds its file, and selectSave must run before any method
 * that uses qualifyTable. Many unit writes run in one transaction that edits rows, recounts units
 * whose dataA is -1, passes the count to setScore and stores gameState.snapshot() in
 * save_db.tableA row 1. Unqualified and save_db tables share names but differ in columns.
 */
package jp.melnozo.amber_project_1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

import com.common.util.GlContext;
import jp.melnozo.amber_project_1.battle2.Actor;
import jp.melnozo.amber_project_1.battle2.EnemyUnit;
import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.amber_project_1.battle2.ItemData;
import jp.melnozo.amber_project_1.battle2.SkillData;
import jp.melnozo.amber_project_1.battle2.SpriteManager;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.script.SpriteAnimation;

public final class GameDataStore implements com.google.android.gms.ads.internal.overlay.m {
	/**
	 * Connection to master.db; selectSave attaches the current save file to it, so one connection
	 * and one transaction can span both files.
	 */
	private SQLiteDatabase database;
	/**
	 * Used to resolve and delete save files; release sets it to null, after which createSave,
	 * deleteSave and selectSave can no longer be used.
	 */
	private Context context;
	/**
	 * Id of the master tableA row chosen by selectSave; addPlaytime, markCleared and saveItemList
	 * address the master save row with it, and it also names the attached file save_<saveId>.db.
	 */
	private int saveId;
	/**
	 * Maps a flag index 0 to 7 to the master tableD columns flgA to flgH that importSkillData
	 * fills; loadUnitIdsByFlag indexes it directly, so an index outside 0 to 7 throws.
	 */
	private final String[] flagColumns;
	
	public GameDataStore(Context context) {
		this.flagColumns = new String[] { "flgA", "flgB", "flgC", "flgD", "flgE", "flgF", "flgG", "flgH" };
		this.context = context;
		// Opens master.db through DatabaseHelper with version 1; the tables read by the
		// unqualified queries exist only once createDatabase has run on it.
		this.database = new DatabaseHelper(this.context, "master.db", 1).getWritableDatabase();
	}
	
	/**
	 * Loads every unit of save_db.tableD whose owner column dataA equals n, oldest dataZ first, or
	 * null when there are none. Each row gives the unit id, its dataF int array and its optional
	 * dataG extra stats, and skills are then attached from master tableD by the same rules as
	 * createUnit.
	 */
	private ItemData[] loadUnits(final int n) {
		ItemData[] array2 = null;
		final String qualifyTable = qualifyTable("tableD");
		final String[] array3 = { Integer.toString(n) };
		final Cursor query = database.query(qualifyTable, new String[] { "_id", "dataF", "dataG" }, "dataA = ?", array3, (String)null, (String)null, "dataZ ASC");
		final int count = query.getCount();
		if (count <= 0) {
			query.close();
		}
		else {
			final int[] array4 = new int[count];
			final int[][] array5 = new int[count][];
			final int[][] array6 = new int[count][];
			query.moveToFirst();
			for (int i = 0; i < count; ++i) {
				array4[i] = query.getInt(0);
				array5[i] = GlContext.toInts(query.getBlob(1));
				array6[i] = GlContext.toInts(query.getBlob(2));
				query.moveToNext();
			}
			// The cursor is drained and closed before the loop below, because loadUnitBlob opens a
			// new query for each skill.
			query.close();
			array2 = new ItemData[count];
			for (int j = 0; j < count; ++j) {
				if (array6[j] != null) {
					array2[j] = new ItemData(array4[j], array5[j], array6[j]);
				}
				else {
					array2[j] = new ItemData(array4[j], array5[j], null);
				}
				// The primary skill is attached only when value 20 is 0, looked up by value 500;
				// the secondary and tertiary ones only when values 501 and 502 are positive, so 0
				// or a negative id skips that setter. A missing master row hands null to the
				// setter.
				if (array2[j].getValue(20) == 0) {
					final int value = array2[j].getValue(500);
					final int[] data = loadUnitBlob(value);
					array2[j].setPrimarySkill(data);
				}
				final int value2 = array2[j].getValue(501);
				if (value2 > 0) {
					final int[] data2 = loadUnitBlob(value2);
					array2[j].setSecondarySkill(data2);
				}
				final int n2 = array2[j].getValue(502);
				if (n2 > 0) {
					final int[] primarySkill = loadUnitBlob(n2);
					array2[j].setTertiarySkill(primarySkill);
				}
			}
		}
		return array2;
	}
	
	/**
	 * Builds a save_db.tableD row from a unit: dataB, dataC, dataD and dataE copy values 0, 20, 30
	 * and 31 so SQL can filter on them, dataF holds the whole int array and dataG the extra stats
	 * or NULL. A null n leaves dataA out, so an update keeps the stored owner; addUnit and similar
	 * pass -1, createSave and addItem the owning session id.
	 */
	private static ContentValues toContentValues(final Integer n, final ItemData itemData) {
		final ContentValues contentValues = new ContentValues();
		if (n != null) {
			contentValues.put("dataA", n);
		}
		contentValues.put("dataB", itemData.getValue(0));
		contentValues.put("dataC", itemData.getValue(20));
		contentValues.put("dataD", itemData.getValue(30));
		contentValues.put("dataE", itemData.getValue(31));
		contentValues.put("dataF", GlContext.toBytes(itemData.toIntArray()));
		final int[] extraStats = itemData.getExtraStats();
		if (extraStats != null) {
			contentValues.put("dataG", GlContext.toBytes(extraStats));
		}
		else {
			contentValues.putNull("dataG");
		}
		return contentValues;
	}
	
	// Names a table of the attached save database.
	private static String qualifyTable(final String s) {
		// The save_db alias exists only after selectSave ran ATTACH; before that SQLite rejects
		// any table name built here as belonging to an unknown database.
		return "save_db." + s;
	}
	
	/**
	 * Wraps a stored unit with id n and attaches its skills from master tableD: primary when value
	 * 20 is 0, secondary and tertiary when values 501 and 502 are positive, exactly as loadUnits
	 * does per row.
	 */
	private ItemData createUnit(final int n, final int[] array, final int[] array2) {
		ItemData itemData;
		if (array2 != null) {
			itemData = new ItemData(n, array, array2);
		}
		else {
			itemData = new ItemData(n, array, null);
		}
		if (itemData.getValue(20) == 0) {
			final int[] authoritySkills = this.loadUnitBlob(itemData.getValue(500));
			itemData.setPrimarySkill(authoritySkills);
		}
		final int value = itemData.getValue(501);
		if (value > 0) {
			final int[] synergySkills = this.loadUnitBlob(value);
			itemData.setSecondarySkill(synergySkills);
		}
		final int value2 = itemData.getValue(502);
		if (value2 > 0) {
			final int[] hardwareSkills = this.loadUnitBlob(value2);
			itemData.setTertiarySkill(hardwareSkills);
		}
		return itemData;
	}
	
	/**
	 * Builds a fresh unit from master item row n with id -1, not yet stored, resets values 10, 11,
	 * 30 and 31 to 1, 0, 0 and 0 and stores n2 as value 1002; createSave and addItem pass the slot
	 * index 0 or 1, parseGroups and loadEncounterGroups pass -1. Only the primary skill is
	 * attached here.
	 */
	private ItemData newUnit(final int n, final int n2) {
		final int[] itemData = this.loadItemData(n);
		final ItemData itemData2 = new ItemData(-1, itemData, null);
		itemData2.setValue(10, 1);
		itemData2.setValue(11, 0);
		itemData2.setValue(30, 0);
		itemData2.setValue(31, 0);
		itemData2.setValue(1002, n2);
		// The stored value 1000 is replaced with a value drawn by GlContext.randomInt(3, 8).
		if (itemData2.getValue(101) == 1000) {
			final int randomBetween = GlContext.randomInt(3, 8);
			itemData2.setValue(101, randomBetween);
		}
		if (itemData2.getValue(20) == 0) {
			final int[] authoritySkills = this.loadUnitBlob(itemData2.getValue(500));
			itemData2.setPrimarySkill(authoritySkills);
		}
		return itemData2;
	}
	
	/**
	 * Returns the ids of master tableB below 1000000 in ascending order, an empty array when there
	 * are none; createSave seeds one save_db.tableG row for each.
	 */
	private int[] loadItemIds() {
		final Cursor query = this.database.query("tableB", new String[] { "_id" }, "_id < ?", new String[] { "1000000" }, (String)null, (String)null, "_id ASC");
		final int count = query.getCount();
		final int[] array = new int[count];
		query.moveToFirst();
		for (int i = 0; i < count; ++i) {
			array[i] = query.getInt(0);
			query.moveToNext();
		}
		query.close();
		return array;
	}
	
	/**
	 * Builds master tableC from item_data.csv, keeping only lines whose column 63 is 1 and storing
	 * column 0 as _id and column 64 as dataA; loadItemsUpTo later selects by that dataA.
	 */
	private void importItemIndex() {
		BufferedReader bufferedReader = null;
		try {
			// create table throws if tableC already exists, and that SQLException is not caught
			// here, so this importer only runs on a fresh master.db.
			database.execSQL("create table tableC" + "('_id' INTEGER primary key, 'dataA' INTEGER )");
			final SQLiteStatement compileStatement = database.compileStatement("insert into tableC (_id, dataA) values(?, ?);");
			bufferedReader = new BufferedReader(new InputStreamReader(ResourceHelper.openAsset("data/item_data.csv"), "UTF-8"));
			database.beginTransaction();
			try {
				String s;
				// A line with too few fields (64, or 65 when column 63 is 1) or a non-number
				// throws out of the loop; the finally then ends the transaction without success,
				// rolling back every row of this import, and the outer finally still closes the
				// reader. String.split drops trailing empty fields, so a line ending in empty
				// columns counts as shorter.
				while ((s = bufferedReader.readLine()) != null) {
					final String[] split = s.split(",");
					if (Integer.parseInt(split[63]) == 1) {
						final int int1 = Integer.parseInt(split[0]);
						final int int2 = Integer.parseInt(split[64]);
						compileStatement.bindLong(1, int1);
						compileStatement.bindLong(2, int2);
						compileStatement.executeInsert();
					}
				}
				database.setTransactionSuccessful();
			}
			finally {
				database.endTransaction();
			}
		}
		catch (UnsupportedEncodingException ex3) {
			ex3.printStackTrace();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				}
				catch (IOException ex2) {
					ex2.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Builds master tableD from skill_data.csv: columns 0 to 7 become flgA to flgH, column 8 the
	 * _id, and columns 8 to 67, 60 values starting with the id itself, the dataA blob read by
	 * loadUnitBlob. Each line needs 68 fields.
	 */
	private void importSkillData() {
		BufferedReader bufferedReader = null;
		try {
			database.execSQL("create table tableD" + "('_id' INTEGER primary key, " + "'flgA' INTEGER, " + "'flgB' INTEGER, " + "'flgC' INTEGER, " + "'flgD' INTEGER, " + "'flgE' INTEGER, " + "'flgF' INTEGER, " + "'flgG' INTEGER, " + "'flgH' INTEGER, " + "'dataA' BLOB)");
			final SQLiteStatement compileStatement = database.compileStatement("insert into tableD (_id, flgA, flgB, flgC, flgD, flgE, flgF, flgG, flgH, dataA" + ") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
			bufferedReader = new BufferedReader(new InputStreamReader(ResourceHelper.openAsset("data/skill_data.csv"), "UTF-8"));
			// Both arrays are reused for every line; each line overwrites all 8 and all 60
			// entries, so no value carries over from the line before.
			final int[] array = new int[8];
			final int[] array2 = new int[60];
			database.beginTransaction();
			try {
				String s;
				while ((s = bufferedReader.readLine()) != null) {
					final String[] split = s.split(",");
					for (int i = 0; i < 8; ++i) {
						array[i] = Integer.parseInt(split[i]);
					}
					final int int1 = Integer.parseInt(split[8]);
					for (int j = 8; j < 68; ++j) {
						array2[j - 8] = Integer.parseInt(split[j]);
					}
					final byte[] bytes = GlContext.toBytes(array2);
					compileStatement.bindLong(1, int1);
					compileStatement.bindLong(2, array[0]);
					compileStatement.bindLong(3, array[1]);
					compileStatement.bindLong(4, array[2]);
					compileStatement.bindLong(5, array[3]);
					compileStatement.bindLong(6, array[4]);
					compileStatement.bindLong(7, array[5]);
					compileStatement.bindLong(8, array[6]);
					compileStatement.bindLong(9, array[7]);
					compileStatement.bindBlob(10, bytes);
					compileStatement.executeInsert();
				}
				database.setTransactionSuccessful();
			}
			finally {
				database.endTransaction();
			}
		}
		catch (UnsupportedEncodingException ex2) {
			ex2.printStackTrace();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				}
				catch (IOException ex3) {
					ex3.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Builds master tableE from enemy_data.csv: column 0 is the _id, columns 0 to 62 (63 ints, the
	 * id first) form the dataB blob read by loadEnemyBlob, and column 63 is kept as text in dataA
	 * for loadEnemyName. Each line needs 64 fields.
	 */
	private void importEnemyData() {
		BufferedReader bufferedReader = null;
		try {
			database.execSQL("create table tableE" + "('_id' INTEGER primary key, 'dataA' TEXT, 'dataB' BLOB )");
			SQLiteStatement compileStatement = null;
			compileStatement = database.compileStatement("insert into tableE (_id, dataA, dataB) values(?, ?, ?);");
			bufferedReader = new BufferedReader(new InputStreamReader(ResourceHelper.openAsset("data/enemy_data.csv"), "UTF-8"));
			final int[] array = new int[63];
			final StringBuffer sb = new StringBuffer();
			database.beginTransaction();
			try {
				String s;
				while ((s = bufferedReader.readLine()) != null) {
					final String[] split = s.split(",");
					final int int1 = Integer.parseInt(split[0]);
					sb.setLength(0);
					sb.append(split[63]);
					for (int i = 0; i < 63; ++i) {
						array[i] = Integer.parseInt(split[i]);
					}
					final byte[] bytes = GlContext.toBytes(array);
					compileStatement.bindLong(1, int1);
					compileStatement.bindString(2, sb.toString());
					compileStatement.bindBlob(3, bytes);
					compileStatement.executeInsert();
				}
				database.setTransactionSuccessful();
			}
			finally {
				database.endTransaction();
			}
		}
		catch (UnsupportedEncodingException ex3) {
			ex3.printStackTrace();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				}
				catch (IOException ex2) {
					ex2.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Ids of master tableE below 1000000, ascending, an empty array when none; createSave seeds
	 * one save_db.tableH counter row per id.
	 */
	private int[] loadEnemyIds() {
		final Cursor query = database.query("tableE", new String[] { "_id" }, "_id < ?", new String[] { "1000000" }, (String)null, (String)null, "_id ASC");
		final int count = query.getCount();
		final int[] array = new int[count];
		query.moveToFirst();
		for (int i = 0; i < count; ++i) {
			array[i] = query.getInt(0);
			query.moveToNext();
		}
		query.close();
		return array;
	}
	
	/**
	 * Builds master tableF from encounter_data.csv: columns 0 to 6 go to _id and dataA to dataF,
	 * and columns 7 to 22, 16 ints, form the dataG blob that loadEncounterGroups decodes as a
	 * count followed by triples, which leaves room for up to 5 groups (1 + 3 × 5 = 16).
	 */
	private void importEncounterData() {
		BufferedReader bufferedReader = null;
		try {
			database.execSQL("create table tableF" + "('_id' INTEGER primary key, " + "'dataA' INTEGER, " + "'dataB' INTEGER, " + "'dataC' INTEGER, " + "'dataD' INTEGER, " + "'dataE' INTEGER, " + "'dataF' INTEGER, " + "'dataG' BLOB )");
			SQLiteStatement compileStatement = null;
			compileStatement = database.compileStatement("insert into tableF (_id, dataA, dataB, dataC, dataD, dataE, dataF, dataG) values(?, ?, ?, ?, ?, ?, ?, ?);");
			bufferedReader = new BufferedReader(new InputStreamReader(ResourceHelper.openAsset("data/encounter_data.csv"), "UTF-8"));
			final int[] array = new int[16]; 
			database.beginTransaction();
			try {
				String s;
				while ((s = bufferedReader.readLine()) != null) {
					final String[] split = s.split(",");
					final int int1 = Integer.parseInt(split[0]);
					final int int2 = Integer.parseInt(split[1]);
					final int int3 = Integer.parseInt(split[2]);
					final int int4 = Integer.parseInt(split[3]);
					final int int5 = Integer.parseInt(split[4]);
					final int int6 = Integer.parseInt(split[5]);
					final int int7 = Integer.parseInt(split[6]);
					for (int i = 7; i < 23; ++i) {
						array[i - 7] = Integer.parseInt(split[i]);
					}
					final byte[] bytes = GlContext.toBytes(array);
					compileStatement.bindLong(1, int1);
					compileStatement.bindLong(2, int2);
					compileStatement.bindLong(3, int3);
					compileStatement.bindLong(4, int4);
					compileStatement.bindLong(5, int5);
					compileStatement.bindLong(6, int6);
					compileStatement.bindLong(7, int7);
					compileStatement.bindBlob(8, bytes);
					compileStatement.executeInsert();
				}
				database.setTransactionSuccessful();
			}
			finally {
				database.endTransaction();
			}
		}
		catch (UnsupportedEncodingException ex3) {
			ex3.printStackTrace();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				}
				catch (IOException ex2) {
					ex2.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Builds master tableG from battle_effect_data.csv: columns 0 to 8, the id first, are stored
	 * as an int blob in dataA and columns 9 to 16 as a float blob in dataB, the layout
	 * loadBattleEffect reads back.
	 */
	private void importBattleEffectData() {
		BufferedReader bufferedReader = null;
		try {
			database.execSQL("create table tableG" + "('_id' INTEGER primary key, " + "'dataA' BLOB, " + "'dataB' BLOB )");
			SQLiteStatement compileStatement = null;
			compileStatement = database.compileStatement("insert into tableG (_id, dataA, dataB) values(?, ?, ?);");
			bufferedReader = new BufferedReader(new InputStreamReader(ResourceHelper.openAsset("data/battle_effect_data.csv"), "UTF-8"));
			final int[] array = new int[9];
			final float[] array2 = new float[8];
			database.beginTransaction();
			try {
				String s;
				while ((s = bufferedReader.readLine()) != null) {
					final String[] split = s.split(",");
					final int int1 = Integer.parseInt(split[0]);
					for (int i = 0; i < 9; ++i) {
						array[i] = Integer.parseInt(split[i]);
					}
					final byte[] bytes = GlContext.toBytes(array);
					for (int j = 9; j < 17; ++j) {
						array2[j - 9] = Float.parseFloat(split[j]);
					}
					final byte[] bytes2 = GlContext.toBytes(array2);
					compileStatement.bindLong(1, int1);
					compileStatement.bindBlob(2, bytes);
					compileStatement.bindBlob(3, bytes2);
					compileStatement.executeInsert();
				}
				database.setTransactionSuccessful();
			}
			finally {
				database.endTransaction();
			}
		}
		catch (UnsupportedEncodingException ex3) {
			ex3.printStackTrace();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				}
				catch (IOException ex2) {
					ex2.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Returns the 60-int dataA blob of master tableD row n, or null when there is no such row;
	 * loadUnits, createUnit, newUnit, loadEnemy, loadEnemies and loadEnemyById all resolve their
	 * skill data through it.
	 */
	private int[] loadUnitBlob(final int n) {
		int[] ints = null;
		final String[] array = { Integer.toString(n) };
		final Cursor query = this.database.query("tableD", new String[] { "dataA" }, "_id = ?", array, null, null, (String)null, "1");
		if (query.getCount() <= 0) {
			query.close();
		}
		else {
			query.moveToFirst();
			final byte[] blob = query.getBlob(0);
			query.close();
			ints = GlContext.toInts(blob);
		}
		return ints;
	}
	
	/**
	 * Returns the 63-int blob of master tableE row n, or null when the row is absent.
	 */
	private int[] loadEnemyBlob(final int n) {
		int[] ints = null;
		final String[] array = { Integer.toString(n) };
		final Cursor query = this.database.query("tableE", new String[] { "dataB" }, "_id = ?", array, null, null, (String)null, "1");
		if (query.getCount() <= 0) {
			query.close();
		}
		else {
			query.moveToFirst();
			final byte[] blob = query.getBlob(0);
			query.close();
			ints = GlContext.toInts(blob);
		}
		return ints;
	}
	
	/**
	 * Returns the text column of master tableE row n, which the EnemyUnit constructor receives as
	 * its third argument, or null when the row is absent.
	 */
	private String loadEnemyName(final int n) {
		String string = null;
		final String[] array = { Integer.toString(n) };
		final Cursor query = this.database.query("tableE", new String[] { "dataA" }, "_id = ?", array, null, null, (String)null, "1");
		if (query.getCount() <= 0) {
			query.close();
		}
		else {
			query.moveToFirst();
			string = query.getString(0);
			query.close();
		}
		return string;
	}
	
	/**
	 * Stores a new unit with owner -1 and refreshes the saved state in one transaction; returns
	 * the new row id from SQLiteDatabase.insert, which is -1 if the insert fails.
	 */
	public final long addUnit(final ItemData itemData, final GameState gameState) {
		long insert = 0L;
		final String qualifyTable = qualifyTable("tableD");
		final String qualifyTable2 = qualifyTable("tableA");
		database.beginTransaction();
		try {
			final ContentValues contentValues = toContentValues(-1, itemData);
			insert = database.insert(qualifyTable, (String)null, contentValues);
			// The recount runs after the insert and inside the same transaction, so it already
			// includes the new row: with 4 unowned units stored before, 5 is passed on.
			gameState.setScore(countUnitsInState(-1));
			final ContentValues contentValues2 = new ContentValues();
			final byte[] bytes = GlContext.toBytes(gameState.snapshot());
			contentValues2.put("dataA", bytes);
			database.update(qualifyTable2, contentValues2, "_id = 1", (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
		return insert;
	}
	
	/**
	 * Deletes row n and inserts the unit as a row with owner -1 and a fresh default dataZ, so it
	 * sorts as the newest in dataZ-ordered lists; the returned row id is the one to use
	 * afterwards.
	 */
	public final long replaceUnit(final int n, final ItemData itemData, final GameState gameState) {
		final String qualifyTable = qualifyTable("tableD");
		final String qualifyTable2 = qualifyTable("tableA");
		long insert = 0L;
		database.beginTransaction();
		try {
			final String string = "_id = " + n;
			database.delete(qualifyTable, string, (String[])null);
			final ContentValues contentValues = toContentValues(-1, itemData);
			insert = database.insert(qualifyTable, (String)null, contentValues);
			gameState.setScore(countUnitsInState(-1));
			final ContentValues contentValues2 = new ContentValues();
			final byte[] bytes = GlContext.toBytes(gameState.snapshot());
			contentValues2.put("dataA", bytes);
			database.update(qualifyTable2, contentValues2, "_id = 1", (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
		return insert;
	}
	
	/**
	 * Builds the sprite animation for master battle effect n, or returns null when the row is
	 * missing. ints[1] picks the texture, ints[2] the placement mode, and ints[3] to ints[8] pass
	 * on unchanged; floats 2 and 3 of the float blob are halved to centre the effect.
	 */
	public final SpriteAnimation loadBattleEffect(final TextureManager textureManager, final Actor actor, final int n) {
		SpriteAnimation spriteAnimation = null;
		final String[] array = { Integer.toString(n) };
		final Cursor query = this.database.query("tableG", new String[] { "dataA", "dataB" }, "_id = ?", array, null, null, (String)null, "1");
		if (query.getCount() <= 0) {
			query.close();
		}
		else {
			query.moveToFirst();
			final int[] ints = GlContext.toInts(query.getBlob(0));
			final byte[] blob = query.getBlob(1);
			float[] floatBuffer = null;
			if (blob != null) {
				// Each float takes 4 bytes and is read in ByteBuffer's default big-endian order; a
				// length that is not a multiple of 4 leaves the trailing bytes unread, e.g. 34
				// bytes give 8 floats.
				int n2 = 0;
				final int length = blob.length;
				n2 = length / 4;
				final ByteBuffer wrap = ByteBuffer.wrap(blob);
				int n3 = 0;
				floatBuffer = new float[n2];
				for (int i = 0; i < n2; ++i) {
					final float float1 = wrap.getFloat(n3);
					floatBuffer[i] = float1;
					n3 += 4;
				}
			}
			query.close();
			// e.g. ints[1] of 12 loads battle_effect/be_12.png.
			final String string = "battle_effect/be_" + ints[1] + ".png";
			float n4 = 1.0f;
			final float[] fv = { 0.0f, 0.0f };
			final float n5 = floatBuffer[2];
			final float n6 = floatBuffer[3];
			// Mode 1 keeps the origin at (0, 0); mode 0 centres on the actor; mode 2 centres in a
			// 480 by 384 area; any other mode also keeps (0, 0).
			switch (ints[2]) {
				case 1: {
					break;
				}
				case 0: {
					final float[] position = actor.getPosition();
					// With the actor at (200, 150) and floats 2 and 3 of 64 and 48, the origin
					// becomes (168, 126).
					fv[0] = position[0] - n5 / 2.0f;
					fv[1] = position[1] - n6 / 2.0f;
					if (actor instanceof EnemyUnit && !actor.isAlive()) {
						// A dead EnemyUnit gets 0.8 instead of 1.0 as the last SpriteAnimation
						// argument; every other actor and mode keeps 1.0.
						n4 = 0.8f;
						break;
					}
					break;
				}
				case 2: {
					final float[] array2 = fv;
					final int n7 = 0;
					final float n8 = 480.0f;
					final float n9 = n5;
					final float n10 = n8 - n9;
					final float n11 = 2.0f;
					// For float 2 of 96 this gives (480 - 96) / 2 = 192; the next lines do the
					// same with 384 and float 3.
					array2[n7] = n10 / n11;
					final float[] array3 = fv;
					final int n12 = 1;
					final float n13 = 384.0f;
					final float n14 = n6;
					final float n15 = n13 - n14;
					final float n16 = n11;
					array3[n12] = n15 / n16;
					break;
				}
			}
			final int[] array4 = { ints[3], ints[4], ints[5], ints[6], ints[7], ints[8] };
			spriteAnimation = new SpriteAnimation(textureManager, string, array4, floatBuffer, fv, n4);
		}
		return spriteAnimation;
	}
	
	public final void release() {
		// Drops only the Context reference; the master connection and any attached save stay open.
		this.context = null;
	}
	
	/**
	 * Renames save_db.tableB row n in its own transaction; a missing row just updates nothing.
	 */
	public final void setItemName(final int n, final String s) {
		final String qualifyTable = qualifyTable("tableB");
		final ContentValues contentValues = new ContentValues();
		contentValues.put("dataA", s);
		database.beginTransaction();
		try {
			final String string = "_id = " + n;
			database.update(qualifyTable, contentValues, string, (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Deletes unit n from save_db.tableD and stores the recounted state in the same transaction,
	 * so the count and the deletion commit or roll back together.
	 */
	public final void removeUnit(final int n, final GameState gameState) {
		final String qualifyTable = qualifyTable("tableD");
		final String qualifyTable2 = qualifyTable("tableA");
		database.beginTransaction();
		try {
			final String string = "_id = " + n;
			database.delete(qualifyTable, string, (String[])null);
			gameState.setScore(countUnitsInState(-1));
			final ContentValues contentValues = new ContentValues();
			final byte[] bytes = GlContext.toBytes(gameState.snapshot());
			contentValues.put("dataA", bytes);
			database.update(qualifyTable2, contentValues, "_id = 1", (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Replaces the dataB blob of save_db.tableB row n, the column createSave and addItem fill from
	 * their byte-array argument.
	 */
	public final void setItemIcon(final int n, final byte[] array) {
		final String qualifyTable = qualifyTable("tableB");
		final ContentValues contentValues = new ContentValues();
		contentValues.put("dataB", array);
		database.beginTransaction();
		try {
			final String string = "_id = " + n;
			database.update(qualifyTable, contentValues, string, (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Overwrites the three blobs of save_db.tableF row n; rows are created only by
	 * insertEncounter.
	 */
	public final void updateEncounter(final int n, final byte[] array, final byte[] array2, final byte[] array3) {
		final ContentValues contentValues = new ContentValues();
		contentValues.put("dataA", array);
		contentValues.put("dataB", array2);
		contentValues.put("dataC", array3);
		final String string = qualifyTable("tableF");
		database.beginTransaction();
		try {
			final String string2 = "_id = " + n;
			database.update(string, contentValues, string2, (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Adds save_db.tableF row n with its three blobs and dataD -1; an existing row n makes the
	 * insert fail, which SQLiteDatabase.insert reports by returning -1 rather than throwing.
	 */
	public final void insertEncounter(final int n, final byte[] array, final byte[] array2, final byte[] array3, final boolean b) {
		final ContentValues contentValues = new ContentValues();
		contentValues.put("_id", n);
		contentValues.put("dataA", array);
		contentValues.put("dataB", array2);
		contentValues.put("dataC", array3);
		contentValues.put("dataD", -1);
		final String string = qualifyTable("tableF");
		database.beginTransaction();
		try {
			database.insert(string, (String)null, contentValues);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Adds n to the master tableA dataC of the selected save and sets dataB to the current time in
	 * milliseconds; e.g. 3600000 stored plus n of 60000 writes 3660000. Nothing changes when the
	 * row is missing.
	 */
	public final void addPlaytime(final long n) {
		final String[] array = { Integer.toString(saveId) };
		final Cursor query = this.database.query("tableA", new String[] { "dataC" }, "_id = ?", array, (String)null, (String)null, (String)null, "1");
		if (query.getCount() <= 0) {
			query.close();
		}
		else {
			query.moveToFirst();
			final long long1 = query.getLong(0);
			query.close();
			final ContentValues contentValues = new ContentValues();
			final long n2 = System.currentTimeMillis();
			contentValues.put("dataB", n2);
			final long n3 = n + long1;
			contentValues.put("dataC", n3);
			database.beginTransaction();
			try {
				database.update("tableA", contentValues, "_id = " + saveId, (String[])null);
				database.setTransactionSuccessful();
			}
			finally {
				database.endTransaction();
			}
		}
	}
	
	/**
	 * Marks the save as cleared in master dataD, which the save list shows as a star.
	 */
	public final void markCleared() {
		// A single update with no explicit transaction, so it commits on its own.
		final ContentValues contentValues = new ContentValues();
		contentValues.put("dataD", 1);
		database.update("tableA", contentValues, "_id = ?", new String[] { Integer.toString(saveId) });
	}
	
	/**
	 * Adds a master tableA row and builds its save file from scratch: it creates the eight save
	 * tables and seeds the state row, session row 1 with two starter units, that session's skill
	 * rows, and zeroed counter rows for every master item and enemy. All row values and id lists
	 * are prepared before any transaction starts.
	 */
	public final void createSave(final String s, final byte[] array, final int n, final int n2, final int[] array2) {
		final ContentValues contentValues = new ContentValues();
		contentValues.put("dataA", array);
		final long n3 = System.currentTimeMillis();
		contentValues.put("dataB", n3);
		contentValues.put("dataC", 0);
		contentValues.put("dataD", 0);
		final ContentValues contentValues2 = new ContentValues();
		// The state blob holds GameState.SLOT_COUNT + 101 ints, all 0 except entries 1, 2 and 8,
		// set to 30, 500 and 3.
		final int[] array3 = new int[GameState.SLOT_COUNT + 101];
		array3[1] = 30;
		array3[2] = 500;
		array3[8] = 3;
		contentValues2.put("_id", 1);
		final byte[] bytes = GlContext.toBytes(array3);
		contentValues2.put("dataA", bytes);
		// SceneManager.getPartyUnitIds(n) must return at least two master item ids; they become
		// the starter units in slots 0 and 1.
		final int[] partyUnitIds = SceneManager.getPartyUnitIds(n);
		final ItemData[] array4 = { this.newUnit(partyUnitIds[0], 0), this.newUnit(partyUnitIds[1], 1) };
		final GameSession gameSession = new GameSession(n, n2, array2);
		gameSession.setSlot(0, array4[0]);
		gameSession.setSlot(1, array4[1]);
		final ContentValues contentValues3 = new ContentValues();
		contentValues3.put("_id", 1);
		contentValues3.put("dataA", s);
		contentValues3.put("dataB", array);
		final byte[] bytes2 = GlContext.toBytes(gameSession.getSlotValues());
		contentValues3.put("dataC", bytes2);
		final ContentValues contentValues4 = new ContentValues();
		contentValues4.put("dataA", 1);
		final byte[] bytes3 = GlContext.toBytes(gameSession.getPairValues());
		contentValues4.put("dataB", bytes3);
		// Both starter units are owned by session 1, the _id given to the save's tableB row.
		final ContentValues[] unitValue = new ContentValues[2];
		for (int i = 0; i < 2; ++i) {
			unitValue[i] = toContentValues(1, array4[i]);
		}
		// One save tableE row per skill id from SceneManager.getSkillIds(n): owner 1, the skill
		// id, position j, and dataD and dataE both set to value 2 of that skill's master data.
		final int[] skillIds = SceneManager.getSkillIds(n);
		final int length = skillIds.length;
		final ContentValues[] enemyValue = new ContentValues[length];
		for (int j = 0; j < length; ++j) {
			final SkillData enemy = loadEnemy(skillIds[j]);
			final int value = enemy.getValue(2);
			final ContentValues contentValues5 = new ContentValues();
			enemyValue[j] = contentValues5;
			enemyValue[j].put("dataA", 1);
			enemyValue[j].put("dataB", skillIds[j]);
			enemyValue[j].put("dataC", j);
			enemyValue[j].put("dataD", value);
			enemyValue[j].put("dataE", value);
		}
		// Both lists are read from master tables before the transaction; one zeroed tableG row per
		// item id and one tableH row per enemy id are written below.
		final int[] itemIds = loadItemIds();
		final int[] enemyIds = loadEnemyIds();
		database.beginTransaction();
		try {
			// The master row gets its _id from SQLite and that id names the file, e.g. a new row 3
			// gives save_3.db, the same name selectSave and deleteSave derive.
			final long n4 = database.insert("tableA", (String)null, contentValues);
			final String s2 = "save_" + n4 + ".db";
			// A leftover file with the same name is deleted first so the create table statements
			// below start on an empty database.
			if (context.getDatabasePath(s2).exists()) {
				context.deleteDatabase(s2);
			}
			final DatabaseHelper secondaryDatabaseHelper = new DatabaseHelper(this.context, s2, 1);
			final SQLiteDatabase writableDatabase = secondaryDatabaseHelper.getWritableDatabase();
			// The save file has its own connection and transaction, which ends in the inner
			// finally before the master transaction is marked successful; the connection is closed
			// there.
			writableDatabase.beginTransaction();
			try {
				// tableA holds the state blob, tableB session rows with a text, a blob, a slot
				// blob and a creation time, tableC the pair blob per session, tableD units, tableE
				// skill rows per session, tableF encounters, and tableG and tableH the counters
				// raised by saveStage and saveBattleResultWithItems.
				writableDatabase.execSQL("create table tableA" + "('_id' INTEGER primary key, " + "'dataA' BLOB)");
				writableDatabase.execSQL("create table tableB" + "('_id' INTEGER primary key, " + "'dataA' TEXT, " + "'dataB' BLOB, " + "'dataC' BLOB, " + "'dataD' TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
				writableDatabase.execSQL("create table tableC" + "('_id' INTEGER primary key, " + "'dataA' INTEGER, " + "'dataB' BLOB)");
				writableDatabase.execSQL("create table tableD" + "('_id' INTEGER primary key, " + "'dataA' INTEGER, " + "'dataB' INTEGER, " + "'dataC' INTEGER, " + "'dataD' INTEGER, " + "'dataE' INTEGER, " + "'dataF' BLOB, " + "'dataG' BLOB, " + "'dataZ' TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
				writableDatabase.execSQL("create table tableE" + "('_id' INTEGER primary key, " + "'dataA' INTEGER, " + "'dataB' INTEGER, " + "'dataC' INTEGER, " + "'dataD' INTEGER, " + "'dataE' INTEGER)");
				writableDatabase.execSQL("create table tableF" + "('_id' INTEGER primary key, " + "'dataA' BLOB, " + "'dataB' BLOB, " + "'dataC' BLOB, " + "'dataD' INTEGER)");
				writableDatabase.execSQL("create table tableG" + "('_id' INTEGER primary key, " + "'dataA' INTEGER, " + "'dataB' INTEGER, " + "'dataC' INTEGER, " + "'dataD' INTEGER, " + "'dataE' INTEGER, " + "'dataF' INTEGER, " + "'dataG' INTEGER)");
				writableDatabase.execSQL("create table tableH" + "('_id' INTEGER primary key, " + "'dataA' INTEGER)");
				writableDatabase.insert("tableA", (String)null, contentValues2);
				writableDatabase.insert("tableB", (String)null, contentValues3);
				writableDatabase.insert("tableC", (String)null, contentValues4);
				for (int k = 0; k < 2; ++k) {
					writableDatabase.insert("tableD", (String)null, unitValue[k]);
				}
				for (int l = 0; l < length; ++l) {
					writableDatabase.insert("tableE", (String)null, enemyValue[l]);
				}
				// One statement is compiled once and rebound per item id, with all seven counters
				// 0.
				final SQLiteStatement compileStatement = writableDatabase.compileStatement("insert into tableG (_id, dataA, dataB, dataC, dataD, dataE, dataF, dataG) values(?, ?, ?, ?, ?, ?, ?, ?);");
				final int length2 = itemIds.length;
				for (int n5 = 0; n5 < length2; ++n5) {
					final int n6 = itemIds[n5];
					compileStatement.bindLong(1, n6);
					compileStatement.bindLong(2, 0L);
					compileStatement.bindLong(3, 0L);
					compileStatement.bindLong(4, 0L);
					compileStatement.bindLong(5, 0L);
					compileStatement.bindLong(6, 0L);
					compileStatement.bindLong(7, 0L);
					compileStatement.bindLong(8, 0L);
					compileStatement.executeInsert();
				}
				final SQLiteStatement compileStatement2 = writableDatabase.compileStatement("insert into tableH (_id, dataA) values(?, ?);");
				final int length3 = enemyIds.length;
				for (int n7 = 0; n7 < length3; ++n7) {
					compileStatement2.bindLong(1, enemyIds[n7]);
					compileStatement2.bindLong(2, 0L);
					compileStatement2.executeInsert();
				}
				writableDatabase.setTransactionSuccessful();
			}
			finally {
				if (writableDatabase != null) {
					writableDatabase.endTransaction();
					if (writableDatabase.isOpen()) {
						writableDatabase.close();
					}
				}
			}
			// Reached only when every save-file step above completed without throwing; otherwise
			// the master row insert rolls back.
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * For each session from spriteManager.getSprites(), stores its slot values in save_db.tableB
	 * dataC and the level of each of its first six non-null cards in save_db.tableE dataE;
	 * getCards must return at least six entries.
	 */
	public final void saveFormation(final SpriteManager spriteManager) {
		final String qualifyTable = qualifyTable("tableB");
		final String qualifyTable2 = qualifyTable("tableE");
		database.beginTransaction();
		try {
			for (GameSession gameSession : (List<GameSession>) spriteManager.getSprites()) {
				final int id = gameSession.getId();
				final ContentValues contentValues = new ContentValues();
				final byte[] bytes = GlContext.toBytes(gameSession.getSlotValues());
				contentValues.put("dataC", bytes);
				database.update(qualifyTable, contentValues, "_id = " + id, (String[])null);
				final SkillData[] cards = gameSession.getCards();
				for (int i = 0; i < 6; ++i) {
					if (cards[i] != null) {
						final ContentValues contentValues2 = new ContentValues();
						contentValues2.put("dataE", cards[i].getLevel());
						database.update(qualifyTable2, contentValues2, "_id = " + cards[i].getId(), (String[])null);
					}
				}
			}
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Puts stored unit unitId into the given slot of the session, first releasing the unit already
	 * there, then writes both units, the session slots and the recounted state in one transaction.
	 * unitId must exist in save_db.tableD.
	 */
	public final void equipUnit(final GameSession gameSession, final int unitId, final int slot, final GameState gameState) {
		final int ownerId = gameSession.getId();
		final ItemData previous = gameSession.getSlot(slot);
		// Memory is updated before the transaction so the blobs written below already carry the
		// new extra values, -1 for the released unit and the slot for the new one.
		if (previous != null) {
			gameSession.removeSlot(slot);
			previous.setExtraValue(-1);
		}
		final ItemData unit = this.loadUnitById(unitId);
		unit.setExtraValue(slot);
		gameSession.setSlot(slot, unit);
		final String qualifyTable = qualifyTable("tableD");
		final String qualifyTable2 = qualifyTable("tableB");
		final String qualifyTable3 = qualifyTable("tableA");
		this.database.beginTransaction();
		try {
			if (previous != null) {
				final int previousId = previous.getItemId();
				final ContentValues contentValues = new ContentValues();
				contentValues.put("dataA", -1);
				contentValues.put("dataF", GlContext.toBytes(previous.toIntArray()));
				this.database.update(qualifyTable, contentValues, "_id = " + previousId, (String[])null);
				// CURRENT_TIMESTAMP goes through execSQL because a ContentValues value is bound as
				// data and would store the literal text; refreshing dataZ moves the unit to the
				// end of dataZ-ordered lists.
				final String sql = "UPDATE " + qualifyTable + " SET dataZ = CURRENT_TIMESTAMP WHERE _id = " + previousId;
				this.database.execSQL(sql);
			}
			final ContentValues contentValues2 = new ContentValues();
			contentValues2.put("dataA", ownerId);
			contentValues2.put("dataF", GlContext.toBytes(unit.toIntArray()));
			this.database.update(qualifyTable, contentValues2, "_id = " + unitId, (String[])null);
			final String sql2 = "UPDATE " + qualifyTable + " SET dataZ = CURRENT_TIMESTAMP WHERE _id = " + unitId;
			this.database.execSQL(sql2);
			final ContentValues contentValues3 = new ContentValues();
			contentValues3.put("dataC", GlContext.toBytes(gameSession.getSlotValues()));
			this.database.update(qualifyTable2, contentValues3, "_id = " + ownerId, (String[])null);
			// Recounted after both owner changes, so the equipped unit leaving -1 lowers the count
			// by one and a released unit raises it by one.
			gameState.setScore(this.countUnitsInState(-1));
			final ContentValues contentValues4 = new ContentValues();
			contentValues4.put("dataA", GlContext.toBytes(gameState.snapshot()));
			this.database.update(qualifyTable3, contentValues4, "_id = 1", (String[])null);
			this.database.setTransactionSuccessful();
		}
		finally {
			this.database.endTransaction();
		}
	}
	
	/**
	 * Releases unit unitId from the session at the slot held in its value 1002, where newUnit
	 * stores its second argument, then marks it unowned with a fresh dataZ and stores the session
	 * slots and the recounted state.
	 */
	public final void unequipUnit(final GameSession gameSession, final int unitId, final GameState gameState) {
		final ItemData unit = this.loadUnitById(unitId);
		gameSession.removeSlot(unit.getValue(1002));
		unit.setExtraValue(-1);
		final String qualifyTable = qualifyTable("tableD");
		final String qualifyTable2 = qualifyTable("tableB");
		final String qualifyTable3 = qualifyTable("tableA");
		database.beginTransaction();
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("dataA", -1);
			contentValues.put("dataF", GlContext.toBytes(unit.toIntArray()));
			database.update(qualifyTable, contentValues, "_id = " + unit.getItemId(), (String[])null);
			final String sql = "UPDATE " + qualifyTable + " SET dataZ = CURRENT_TIMESTAMP WHERE _id = " + unitId;
			database.execSQL(sql);
			final ContentValues contentValues2 = new ContentValues();
			contentValues2.put("dataC", GlContext.toBytes(gameSession.getSlotValues()));
			database.update(qualifyTable2, contentValues2, "_id = " + gameSession.getId(), (String[])null);
			gameState.setScore(countUnitsInState(-1));
			final ContentValues contentValues3 = new ContentValues();
			contentValues3.put("dataA", GlContext.toBytes(gameState.snapshot()));
			database.update(qualifyTable3, contentValues3, "_id = 1", (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Writes the session's slot values; a null gameState skips the state row, so only
	 * save_db.tableB changes.
	 */
	public final void saveSessionSlots(final GameSession gameSession, final GameState gameState) {
		final ContentValues contentValues = new ContentValues();
		contentValues.put("dataC", GlContext.toBytes(gameSession.getSlotValues()));
		final String qualifyTable = qualifyTable("tableB");
		database.beginTransaction();
		try {
			database.update(qualifyTable, contentValues, "_id = " + gameSession.getId(), (String[])null);
			if (gameState != null) {
				final String qualifyTable2 = qualifyTable("tableA");
				final ContentValues contentValues2 = new ContentValues();
				contentValues2.put("dataA", GlContext.toBytes(gameState.snapshot()));
				database.update(qualifyTable2, contentValues2, "_id = 1", (String[])null);
			}
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Deletes a unit, replaces the dataC blob of encounter row encounterId and stores the
	 * recounted state in one transaction, so all three changes commit or none do.
	 */
	public final void removeUnitWithEncounterOption(final GameState gameState, final int unitId, final int encounterId, final byte[] option) {
		final String qualifyTable = qualifyTable("tableD");
		final String qualifyTable2 = qualifyTable("tableF");
		final String qualifyTable3 = qualifyTable("tableA");
		database.beginTransaction();
		try {
			database.delete(qualifyTable, "_id = " + unitId, (String[])null);
			final ContentValues contentValues = new ContentValues();
			contentValues.put("dataC", option);
			database.update(qualifyTable2, contentValues, "_id = " + encounterId, (String[])null);
			gameState.setScore(countUnitsInState(-1));
			final ContentValues contentValues2 = new ContentValues();
			contentValues2.put("dataA", GlContext.toBytes(gameState.snapshot()));
			database.update(qualifyTable3, contentValues2, "_id = 1", (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Does what setEncounterOption does and also stores the state snapshot, without a recount.
	 */
	public final void saveEncounterOption(final GameState gameState, final int encounterId, final byte[] option) {
		final String qualifyTable = qualifyTable("tableF");
		final String qualifyTable2 = qualifyTable("tableA");
		database.beginTransaction();
		try {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("dataC", option);
			database.update(qualifyTable, contentValues, "_id = " + encounterId, (String[])null);
			final ContentValues contentValues2 = new ContentValues();
			contentValues2.put("dataA", GlContext.toBytes(gameState.snapshot()));
			database.update(qualifyTable2, contentValues2, "_id = 1", (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Stores the state snapshot without a recount, then for each session the slot values and the
	 * levels of its first six non-null cards, all in one transaction.
	 */
	public final void saveParty(final GameState gameState, final SpriteManager spriteManager) {
		final String qualifyTable = qualifyTable("tableB");
		final String qualifyTable2 = qualifyTable("tableE");
		database.beginTransaction();
		try {
			final ContentValues contentValues = new ContentValues();
			final byte[] bytes = GlContext.toBytes(gameState.snapshot());
			contentValues.put("dataA", bytes);
			database.update(qualifyTable("tableA"), contentValues, "_id = 1", (String[])null);
			for (final GameSession gameSession : (List<GameSession>) spriteManager.getSprites()) {
				final int id = gameSession.getId();
				final ContentValues contentValues2 = new ContentValues();
				final byte[] bytes2 = GlContext.toBytes(gameSession.getSlotValues());
				contentValues2.put("dataC", bytes2);
				database.update(qualifyTable, contentValues2, "_id = " + id, (String[])null);
				final SkillData[] cards = gameSession.getCards();
				for (int i = 0; i < 6; ++i) {
					if (cards[i] != null) {
						final ContentValues contentValues3 = new ContentValues();
						contentValues3.put("dataE", cards[i].getLevel());
						database.update(qualifyTable2, contentValues3, "_id = " + cards[i].getId(), (String[])null);
					}
				}
			}
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Applies the end of a battle: spends one stock of itemData when its flag 0 is set, stores the
	 * recounted state, then each session's slot blob in tableB, its pair blob in the tableC row
	 * whose dataA is the session id, and its card levels.
	 */
	public final void saveBattleResult(final GameState gameState, final SpriteManager spriteManager, final ItemData itemData) {
		final String qualifyTable = qualifyTable("tableD");
		final String qualifyTable2 = qualifyTable("tableE");
		final String qualifyTable3 = qualifyTable("tableA");
		final String qualifyTable4 = qualifyTable("tableB");
		final String qualifyTable5 = qualifyTable("tableC");
		this.database.beginTransaction();
		try {
			if (itemData != null && itemData.getFlag(0)) {
				final int itemId = itemData.getItemId();
				// A returned stock of 0 or less deletes the unit row, e.g. 0; a positive one, e.g.
				// 2, rewrites it with a null owner argument so dataA keeps its stored value.
				final int decrementStock = itemData.decrementStock();
				if (decrementStock <= 0) {
					final String string = "_id = " + itemId;
					this.database.delete(qualifyTable, string, (String[])null);
				}
				else {
					final ContentValues contentValues = toContentValues(null, itemData);
					final String string2 = "_id = " + itemId;
					this.database.update(qualifyTable, contentValues, string2, (String[])null);
				}
			}
			// Recounted after a possible deletion above, so a spent-out unowned unit no longer
			// counts.
			gameState.setScore(this.countUnitsInState(-1));
			final ContentValues stateValues = new ContentValues();
			stateValues.put("dataA", GlContext.toBytes(gameState.snapshot()));
			this.database.update(qualifyTable3, stateValues, "_id = 1", (String[])null);
			for (final GameSession gameSession : (List<GameSession>) spriteManager.getSprites()) {
				final ContentValues contentValues2 = new ContentValues();
				final byte[] bytes = GlContext.toBytes(gameSession.getSlotValues());
				contentValues2.put("dataC", bytes);
				final ContentValues contentValues3 = new ContentValues();
				final byte[] bytes2 = GlContext.toBytes(gameSession.getPairValues());
				contentValues3.put("dataB", bytes2);
				this.database.update(qualifyTable4, contentValues2, "_id = " + gameSession.getId(), (String[])null);
				this.database.update(qualifyTable5, contentValues3, "dataA = " + gameSession.getId(), (String[])null);
				final SkillData[] cards = gameSession.getCards();
				for (int i = 0; i < 6; ++i) {
					if (cards[i] != null) {
						final ContentValues contentValues4 = new ContentValues();
						contentValues4.put("dataE", cards[i].getLevel());
						this.database.update(qualifyTable2, contentValues4, "_id = " + cards[i].getId(), (String[])null);
					}
				}
			}
			this.database.setTransactionSuccessful();
		}
		finally {
			this.database.endTransaction();
		}
	}
	
	/**
	 * Like saveBattleResult, but first inserts itemData as a new unowned unit and raises one
	 * save_db.tableH counter per id in array, and after each session's cards also settles its six
	 * slots: a flagged unit with value 600 above 0 is rewritten, one with 0 or less deleted, then
	 * removeFinished runs on the session.
	 */
	public final void saveBattleResultWithItems(final GameState gameState, final SpriteManager spriteManager, final ItemData itemData, final int[] array) {
		final String qualifyTable = qualifyTable("tableD");
		final String qualifyTable2 = qualifyTable("tableE");
		final String qualifyTable3 = qualifyTable("tableA");
		final String qualifyTable4 = qualifyTable("tableB");
		final String qualifyTable5 = qualifyTable("tableC");
		qualifyTable("tableG");
		final String qualifyTable7 = qualifyTable("tableH");
		this.database.beginTransaction();
		try {
			final StringBuffer sb = new StringBuffer();
			if (itemData != null) {
				final ContentValues contentValues = toContentValues(-1, itemData);
				this.database.insert(qualifyTable, (String)null, contentValues);
			}
			if (array != null) {
				for (int i = 0; i < array.length; ++i) {
					sb.setLength(0);
					// The counter only rises while below 100000, so 99999 becomes 100000 and
					// 100000 stays. A duplicate id raises the same row once per occurrence, and an
					// id with no row changes nothing.
					sb.append("UPDATE " + qualifyTable7 + " SET " + "dataA" + " = " + "dataA" + " + 1" + " WHERE " + "_id" + " = " + array[i] + " AND " + "dataA" + " < " + 100000);
					this.database.execSQL(sb.toString());
				}
			}
			// Recounted after the insert, so the new unit is included.
			gameState.setScore(this.countUnitsInState(-1));
			final ContentValues stateValues = new ContentValues();
			stateValues.put("dataA", GlContext.toBytes(gameState.snapshot()));
			this.database.update(qualifyTable3, stateValues, "_id = 1", (String[])null);
			for (final GameSession gameSession : (List<GameSession>) spriteManager.getSprites()) {
				final ContentValues contentValues2 = new ContentValues();
				final byte[] bytes = GlContext.toBytes(gameSession.getSlotValues());
				contentValues2.put("dataC", bytes);
				final ContentValues contentValues3 = new ContentValues();
				final byte[] bytes2 = GlContext.toBytes(gameSession.getPairValues());
				contentValues3.put("dataB", bytes2);
				this.database.update(qualifyTable4, contentValues2, "_id = " + gameSession.getId(), (String[])null);
				this.database.update(qualifyTable5, contentValues3, "dataA = " + gameSession.getId(), (String[])null);
				final SkillData[] cards = gameSession.getCards();
				for (int j = 0; j < 6; ++j) {
					if (cards[j] != null) {
						final ContentValues contentValues4 = new ContentValues();
						contentValues4.put("dataE", cards[j].getLevel());
						this.database.update(qualifyTable2, contentValues4, "_id = " + cards[j].getId(), (String[])null);
					}
				}
				final ItemData[] slots = gameSession.getSlots();
				for (int k = 0; k < 6; ++k) {
					if (slots[k] != null && slots[k].getFlag(0)) {
						final int itemId = slots[k].getItemId();
						// Value 600 decides: above 0 only the dataF blob is rewritten, leaving
						// owner and the filter columns as stored; 0 or below deletes the row.
						if (slots[k].getValue(600) > 0) {
							final ContentValues contentValues5 = new ContentValues();
							final byte[] bytes3 = GlContext.toBytes(slots[k].toIntArray());
							contentValues5.put("dataF", bytes3);
							this.database.update(qualifyTable, contentValues5, "_id = " + itemId, (String[])null);
						}
						else {
							final String string = "_id = " + itemId;
							this.database.delete(qualifyTable, string, (String[])null);
						}
					}
				}
				// Runs only after all six slots of this session were read and written.
				gameSession.removeFinished();
			}
			this.database.setTransactionSuccessful();
		}
		finally {
			this.database.endTransaction();
		}
	}
	
	/**
	 * Adds a save_db.tableE row for session n: dataB takes value 0 of the skill, dataC the
	 * position n2, and dataD and dataE both start at value 2; then stores the snapshot without a
	 * recount.
	 */
	public final void addEnemy(final GameState gameState, final SkillData skillData, final int n, final int n2) {
		final String qualifyTable = qualifyTable("tableE");
		final String qualifyTable2 = qualifyTable("tableA");
		database.beginTransaction();
		try {
			final int value = skillData.getValue(2);
			final ContentValues contentValues = new ContentValues();
			contentValues.put("dataA", n);
			contentValues.put("dataB", skillData.getValue(0));
			contentValues.put("dataC", n2);
			contentValues.put("dataD", value);
			contentValues.put("dataE", value);
			database.insert(qualifyTable, (String)null, contentValues);
			final ContentValues contentValues2 = new ContentValues();
			final byte[] bytes = GlContext.toBytes(gameState.snapshot());
			contentValues2.put("dataA", bytes);
			database.update(qualifyTable2, contentValues2, "_id = 1", (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * True when some save_db.tableD row has dataB n and an owner that is -1 or listed in array;
	 * e.g. n of 7 and array {3, 5} run WHERE dataB = 7 AND dataA IN (-1 ,3 ,5). An empty array
	 * still checks -1.
	 */
	public final boolean hasUnitsIn(final int n, final int[] array) {
		boolean b = false;
		final String qualifyTable = qualifyTable("tableD");
		final StringBuffer sb = new StringBuffer();
		sb.append("SELECT " + "_id" + " FROM " + qualifyTable + " WHERE " + "dataB" + " = " + n);
		sb.append(" AND " + "dataA" + " IN (-1");
		for (int length = array.length, i = 0; i < length; ++i) {
			sb.append(" ," + array[i]);
		}
		sb.append(")");
		final Cursor rawQuery = database.rawQuery(sb.toString(), (String[])null);
		final int count = rawQuery.getCount();
		rawQuery.close();
		if (count > 0) {
			b = true;
		}
		return b;
	}
	
	/**
	 * Returns the 63-int blob of master tableB row n, or null when absent; newUnit and loadUnitAt
	 * build units from it.
	 */
	public final int[] loadItemData(final int n) {
		int[] ints = null;
		final String[] array = { Integer.toString(n) };
		final Cursor query = this.database.query("tableB", new String[] { "dataD" }, "_id = ?", array, null, null, (String)null, "1");
		if (query.getCount() <= 0) {
			query.close();
		}
		else {
			query.moveToFirst();
			final byte[] blob = query.getBlob(0);
			query.close();
			ints = GlContext.toInts(blob);
		}
		return ints;
	}
	
	/**
	 * Picks one random master tableB row with dataC equal to n and n2 inside dataA to dataB; e.g.
	 * n2 of 12 matches a row with dataA 10 and dataB 15 but not one with dataB 11. With no match
	 * it returns item 10000's blob, which is null when that row is missing too.
	 */
	public final int[] pickRandomItem(final int n, final int n2) {
		int[] itemData;
		final String[] array = { Integer.toString(n), Integer.toString(n2), Integer.toString(n2) };
		// The LIMIT rides in the orderBy argument because this seven-argument query overload has
		// no limit parameter.
		final Cursor query = this.database.query("tableB", new String[] { "dataD" }, "dataC = ? and dataA <= ? and dataB >= ?", array, (String)null, (String)null, "RANDOM() limit 1");
		if (query.getCount() <= 0) {
			query.close();
			itemData = this.loadItemData(10000);
		}
		else {
			query.moveToFirst();
			final byte[] blob = query.getBlob(0);
			query.close();
			itemData = GlContext.toInts(blob);
		}
		return itemData;
	}
	
	/**
	 * Ids of save_db units owned by n, oldest dataZ first, or null when none; with b true, units
	 * whose dataC (value 20) is 10 are left out.
	 */
	public final int[] loadUnitIds(final int n, final boolean b) {
		int[] array = null;
		final String qualifyTable = qualifyTable("tableD");
		Cursor query;
		if (b) {
			final String[] array2 = { Integer.toString(n), Integer.toString(10) };
			query = this.database.query(qualifyTable, new String[] { "_id" }, "dataA = ? AND dataC != ?", array2, (String)null, (String)null, "dataZ ASC");
		}
		else {
			final String[] array3 = { Integer.toString(n) };
			query = this.database.query(qualifyTable, new String[] { "_id" }, "dataA = ?", array3, (String)null, (String)null, "dataZ ASC");
		}
		final Cursor cursor = query;
		final int count = cursor.getCount();
		if (count <= 0) {
			cursor.close();
		}
		else {
			array = new int[count];
			cursor.moveToFirst();
			for (int i = 0; i < count; ++i) {
				array[i] = cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return array;
	}
	
	/**
	 * Builds enemies from an int array laid out as a count followed by one triple per enemy; e.g.
	 * {2, 101, 0, 1, 205, 2, 3} gives units 101 and 205 with (0, 1) and (2, 3) as their last two
	 * constructor arguments. Each unit gets master tableE data, a bound unit from newUnit, and
	 * overlays parsed from getName2().
	 */
	public final EnemyUnit[] parseGroups(final int[] array) {
		int n = 0;
		int n2 = 1;
		// array[0] must be at most (array.length - 1) / 3 so that every triple lies inside the
		// array.
		final EnemyUnit[] array2 = new EnemyUnit[array[n]];
		for (int i = 0; i < array2.length; ++i) {
			final int[] array3 = array;
			final int n3 = n2;
			++n2;
			final int n4 = array3[n3];
			final int[] array4 = array;
			final int n5 = n2;
			++n2;
			final int n6 = array4[n5];
			final int[] array5 = array;
			final int n7 = n2;
			++n2;
			final int n8 = array5[n7];
			array2[i] = new EnemyUnit(n4, this.loadEnemyBlob(n4), this.loadEnemyName(n4), n6, n8);
			final int value = array2[i].getValue(16000);
			final int n9 = -1;
			// Value 16000 of the enemy is the master item id of its bound unit, built with -1 as
			// its value 1002.
			final ItemData unit = this.newUnit(value, n9);
			array2[i].bindData(unit);
			// Every overlay is given by eight '@'-separated fields.
			final String[] split = array2[i].getName2().split("@");
			int n10 = n;
			int n11 = n;
			int n12 = n;
			int n13 = n;
			int n14 = n;
			int n15 = n;
			int n16 = n;
			int n17 = n;
			// n11 counts fields within the current group of eight; case 7 sets it to -1 and the
			// loop's ++n11 brings it back to 0. E.g. 12@1@2@3@4@5@6@7@40@1@1@1@1@1@1@1 gives two
			// overlays, from skills 12 and 40; a last group of fewer than eight fields is parsed
			// but never applied.
			for (int length = split.length, j = 0; j < length; ++j, ++n11) {
				final String s = split[j];
				switch (n11) {
					case 0: {
						n10 = Integer.parseInt(s);
						break;
					}
					case 1: {
						n12 = Integer.parseInt(s);
						break;
					}
					case 2: {
						n13 = Integer.parseInt(s);
						break;
					}
					case 3: {
						n14 = Integer.parseInt(s);
						break;
					}
					case 4: {
						n15 = Integer.parseInt(s);
						break;
					}
					case 5: {
						n16 = Integer.parseInt(s);
						break;
					}
					case 6: {
						n17 = Integer.parseInt(s);
						break;
					}
					case 7: {
						final int n18 = Integer.parseInt(s);
						// Field 0 selects the skill loaded from master tableD, and fields 1 to 7
						// go to its seven setters in order.
						final SkillData enemy = this.loadEnemy(n10);
						enemy.setHitRate(n12);
						enemy.setCritRate(n13);
						enemy.setRange(n14);
						enemy.setCost(n15);
						enemy.setDuration(n16);
						enemy.setDelay(n17);
						enemy.setRadius(n18);
						array2[i].setOverlay(enemy);
						n11 = -1;
						break;
					}
				}
			}
		}
		return array2;
	}
	
	/**
	 * Returns 20 rows of {id, mark} for save_db.tableB sessions in dataD order: mark 1 when a
	 * session in list has that id, otherwise -1, and rows past the stored sessions are {-1, -1}.
	 * E.g. stored 4, 7, 9 with list holding 7 gives {4,-1}, {7,1}, {9,-1} and 17 padding rows. It
	 * expects at most 20 stored sessions, the limit addItem counts against.
	 */
	public final int[][] loadItemsWithFlags(List list) {
		int i = 0;
		final int size = list.size();
		final int[] array = new int[size];
		final Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			final GameSession gameSession = (GameSession)iterator.next();
			final int n2 = i;
			++i;
			array[n2] = gameSession.getId();
		}
		final String qualifyTable = qualifyTable("tableB");
		final Cursor query = database.query(qualifyTable, new String[] { "_id" }, (String)null, (String[])null, (String)null, (String)null, "dataD ASC");
		final int count = query.getCount();
		final int[][] array2 = new int[20][2];
		query.moveToFirst();
		for (int j = 0; j < count; ++j) {
			array2[j][0] = query.getInt(0);
			array2[j][1] = -1;
			query.moveToNext();
		}
		query.close();
		for (int k = count; k < 20; ++k) {
			array2[k][0] = -1;
			array2[k][1] = -1;
		}
		for (int l = 0; l < count; ++l) {
			for (int n3 = 0; n3 < size; ++n3) {
				if (array2[l][0] == array[n3]) {
					array2[l][1] = 1;
					break;
				}
			}
		}
		return array2;
	}
	
	/**
	 * Returns {_id, dataA} for every save_db.tableG counter row in id order, or null when there
	 * are none.
	 */
	public final int[][] loadBattleEffects(final boolean b) {
		int[][] array = null;
		final String qualifyTable = qualifyTable("tableG");
		final Cursor query = database.query(qualifyTable, new String[] { "_id", "dataA" }, (String)null, (String[])null, (String)null, (String)null, "_id ASC");
		final int count = query.getCount();
		if (count <= 0) {
			query.close();
		}
		else {
			array = new int[count][2];
			query.moveToFirst();
			for (int i = 0; i < count; ++i) {
				array[i][0] = query.getInt(0);
				array[i][1] = query.getInt(1);
				query.moveToNext();
			}
			query.close();
		}
		return array;
	}
	
	/**
	 * Creates a new session in save_db.tableB with two starter units and its skill rows, the same
	 * content createSave gives session 1, and returns how many of 20 places remain; e.g. 5 stored
	 * sessions after the insert give 15. No tableC row is written here.
	 */
	public final int addItem(final String s, final byte[] array, final int n, final int n2, final int[] array2) {
		final ItemData[] array3;
		final GameSession gameSession;
		final int[] partyUnitIds = SceneManager.getPartyUnitIds(n);
		array3 = new ItemData[2];
		array3[0] = this.newUnit(partyUnitIds[0], 0);
		array3[1] = this.newUnit(partyUnitIds[1], 1);
		gameSession = new GameSession(n, n2, array2);
		gameSession.setSlot(0, array3[0]);
		gameSession.setSlot(1, array3[1]);
		final ContentValues contentValues = new ContentValues();
		contentValues.put("dataA", s);
		contentValues.put("dataB", array);
		final byte[] bytes = GlContext.toBytes(gameSession.getSlotValues());
		contentValues.put("dataC", bytes);
		this.database.beginTransaction();
		try {
			final String qualifyTable = qualifyTable("tableB");
			// The new row id becomes the owner dataA of the units and skill rows inserted next, so
			// all of them commit or roll back with the session row.
			final long insert = this.database.insert(qualifyTable, (String)null, contentValues);
			final ContentValues[] unitValue = new ContentValues[2];
			for (int i = 0; i < 2; ++i) {
				unitValue[i] = toContentValues((int)insert, array3[i]);
			}
			final String qualifyTable2 = qualifyTable("tableD");
			for (int j = 0; j < 2; ++j) {
				this.database.insert(qualifyTable2, (String)null, unitValue[j]);
			}
			final int[] skillIds = SceneManager.getSkillIds(n);
			final int length = skillIds.length;
			final ContentValues[] enemyValue = new ContentValues[length];
			for (int k = 0; k < length; ++k) {
				final SkillData enemy = this.loadEnemy(skillIds[k]);
				final int value = enemy.getValue(2);
				final ContentValues contentValues2 = new ContentValues();
				enemyValue[k] = contentValues2;
				enemyValue[k].put("dataA", insert);
				enemyValue[k].put("dataB", skillIds[k]);
				enemyValue[k].put("dataC", k);
				enemyValue[k].put("dataD", value);
				enemyValue[k].put("dataE", value);
			}
			final String qualifyTable3 = qualifyTable("tableE");
			for (int l = 0; l < length; ++l) {
				this.database.insert(qualifyTable3, (String)null, enemyValue[l]);
			}
			this.database.setTransactionSuccessful();
		}
		finally {
			this.database.endTransaction();
		}
		// Counted after the transaction ends, so a committed new row is included.
		return 20 - (int) countItems();
	}
	
	/**
	 * Deletes every save_db.tableD row whose dataB (value 0 of the unit) equals n, then inserts
	 * the unit unowned and refreshes the state; returns the new row id. Zero matching rows still
	 * lead to the insert.
	 */
	public final long replaceUnitOfOwner(final int n, final ItemData itemData, final GameState gameState) {
		long n2;
		final String qualifyTable = qualifyTable("tableD");
		final String qualifyTable2 = qualifyTable("tableA");
		database.beginTransaction();
		try {
			final String string = "dataB = " + n;
			database.delete(qualifyTable, string, (String[])null);
			final ContentValues contentValues = toContentValues(-1, itemData);
			final long insert = database.insert(qualifyTable, (String)null, contentValues);
			n2 = insert;
			gameState.setScore(countUnitsInState(-1));
			final ContentValues contentValues2 = new ContentValues();
			final byte[] bytes = GlContext.toBytes(gameState.snapshot());
			contentValues2.put("dataA", bytes);
			database.update(qualifyTable2, contentValues2, "_id = 1", (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
		return n2;
	}
	
	/**
	 * Builds an unsaved unit with id -1 from master item n, skills attached by createUnit, or
	 * returns null when the item row is missing.
	 */
	public final ItemData loadUnitAt(final int n) {
		ItemData unit = null;
		final int[] itemData = loadItemData(n);
		if (itemData != null) {
			final int n2 = -1;
			unit = createUnit(n2, itemData, null);
		}
		return unit;
	}
	
	/**
	 * Fills a fresh master.db: unzips mydata.zip, creates the save list tableA and the item table
	 * tableB from item_data.csv, then runs the five importers in order. Each step uses its own
	 * transaction, so a failure in one leaves the tables before it in place.
	 */
	public final void createDatabase() {
		BufferedReader bufferedReader = null;
		try {
			ResourceHelper.unzipAsset("mydata.zip", "mydata");
			// As used elsewhere: dataA a blob, dataB the time written by createSave and
			// addPlaytime, dataC the total kept by addPlaytime, dataD 0 from createSave and 1 from
			// markCleared.
			database.execSQL("create table tableA" + "('_id' INTEGER primary key, " + "'dataA' BLOB, " + "'dataB' INTEGER, " + "'dataC' INTEGER, " + "'dataD' INTEGER )");
			database.execSQL("create table tableB" + "('_id' INTEGER primary key, " + "'dataA' INTEGER, " + "'dataB' INTEGER, " + "'dataC' INTEGER, " + "'dataD' BLOB )");
			SQLiteStatement compileStatement = null;
			compileStatement = database.compileStatement("insert into tableB (_id, dataA, dataB, dataC, dataD) values(?, ?, ?, ?, ?);");
			bufferedReader = new BufferedReader(new InputStreamReader(ResourceHelper.openAsset("data/item_data.csv"), "UTF-8"));
			final int[] array = new int[63];
			database.beginTransaction();
			try {
				String s;
				while ((s = bufferedReader.readLine()) != null) {
					final String[] split = s.split(",");
					// Column 0 is the id, columns 2 to 4 go to dataA to dataC for the filter in
					// pickRandomItem, and columns 0 to 62 form the dataD blob.
					final int int1 = Integer.parseInt(split[0]);
					final int int2 = Integer.parseInt(split[2]);
					final int int3 = Integer.parseInt(split[3]);
					final int int4 = Integer.parseInt(split[4]);
					for (int i = 0; i < 63; ++i) {
						array[i] = Integer.parseInt(split[i]);
					}
					final byte[] bytes = GlContext.toBytes(array);
					compileStatement.bindLong(1, int1);
					compileStatement.bindLong(2, int2);
					compileStatement.bindLong(3, int3);
					compileStatement.bindLong(4, int4);
					compileStatement.bindBlob(5, bytes);
					compileStatement.executeInsert();
				}
				database.setTransactionSuccessful();
			}
			finally {
				database.endTransaction();
			}
		}
		catch (UnsupportedEncodingException ex3) {
			ex3.printStackTrace();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				}
				catch (IOException ex2) {
					ex2.printStackTrace();
				}
			}
		}
		// Reached even after an IOException above, since it is caught and printed; the importers
		// then still run.
		importItemIndex();
		importSkillData();
		importEnemyData();
		importEncounterData();
		importBattleEffectData();
	}

	/**
	 * Replaces the dataC blob of save_db.tableF row encounterId in its own transaction, with no
	 * state write.
	 */
	public final void setEncounterOption(int encounterId, byte[] option) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("dataC", option);
		String table = qualifyTable("tableF");
		database.beginTransaction();
		try {
			String selection = "_id = " + encounterId;
			database.update(table, contentValues, selection, (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Deletes every unit whose dataB equals ownerId, the column hasUnitOfOwner tests, then stores
	 * the recounted state.
	 */
	public final void removeUnitByOwner(int ownerId, GameState gameState) {
		String unitTable = qualifyTable("tableD");
		String stateTable = qualifyTable("tableA");
		database.beginTransaction();
		try {
			String whereClause = "dataB = " + ownerId;
			database.delete(unitTable, whereClause, (String[])null);
			gameState.setScore(countUnitsInState(-1));
			ContentValues cv = new ContentValues();
			byte[] stateBytes = GlContext.toBytes(gameState.snapshot());
			cv.put("dataA", stateBytes);
			String where = "_id = 1";
			database.update(stateTable, cv, where, (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Rewrites save_db.tableC from list and stores an image in the master row of the selected
	 * save: the data of the first session whose value 1001 is 1, or a PNG of R.drawable.face_blank
	 * when none matches.
	 */
	public final void saveItemList(final List list) {
		final Iterator iterator = list.iterator();
		byte[] data;
		while (true) {
			if (!iterator.hasNext()) {
				data = null;
				break;
			}
			final GameSession gameSession = (GameSession)iterator.next();
			if (gameSession.getValue(1001) == 1) {
				data = gameSession.getData();
				break;
			}
		}
		if (data == null) {
			final Bitmap loadBitmap = ResourceHelper.loadBitmap(R.drawable.face_blank);
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// PNG is lossless, so Bitmap.compress ignores the quality 100; the bitmap is recycled
			// once its bytes are taken.
			loadBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
			data = byteArrayOutputStream.toByteArray();
			try {
				byteArrayOutputStream.close();
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
			loadBitmap.recycle();
		}
		final String qualifyTable = qualifyTable("tableC");
		this.database.beginTransaction();
		try {
			// All old rows are deleted first, so tableC then holds exactly one row per session in
			// list, inserted in list order; an empty list leaves it empty.
			this.database.delete(qualifyTable, null, null);
			for (final GameSession gameSession2 : (List<GameSession>) list) {
				final int id = gameSession2.getId();
				final byte[] bytes = GlContext.toBytes(gameSession2.getPairValues());
				final ContentValues contentValues = new ContentValues();
				contentValues.put("dataA", id);
				contentValues.put("dataB", bytes);
				this.database.insert(qualifyTable, (String)null, contentValues);
			}
			final ContentValues contentValues2 = new ContentValues();
			contentValues2.put("dataA", data);
			// Unqualified tableA is the master save list, so this writes the selected save's
			// dataA, the column createSave filled from its byte-array argument.
			this.database.update("tableA", contentValues2, "_id = " + this.saveId, (String[])null);
			this.database.setTransactionSuccessful();
		}
		finally {
			this.database.endTransaction();
		}
	}
	
	/**
	 * Stores the session's slots, replaces its card 0 skill row with a new row for the first skill
	 * id SceneManager.getSkillIds gives for the session's value 10002, and stores the snapshot
	 * without a recount.
	 */
	public final void equipItem(final GameSession gameSession, final GameState gameState) {
		database.beginTransaction();
		try {
			final String qualifyTable = qualifyTable("tableB");
			final ContentValues contentValues = new ContentValues();
			final byte[] bytes = GlContext.toBytes(gameSession.getSlotValues());
			contentValues.put("dataC", bytes);
			final int id = gameSession.getId();
			final String string = "_id = " + id;
			database.update(qualifyTable, contentValues, string, (String[])null);
			final String qualifyTable2 = qualifyTable("tableE");
			final SkillData card = gameSession.getCard(0);
			// The old row is deleted only when the session has a card 0; the new row is inserted
			// either way, with position 0 and dataD and dataE both set to value 2.
			if (card != null) {
				final int id2 = card.getId();
				final String string2 = "_id = " + id2;
				database.delete(qualifyTable2, string2, (String[])null);
			}
			final SkillData enemy = loadEnemy(SceneManager.getSkillIds(gameSession.getValue(10002))[0]);
			final int value = enemy.getValue(2);
			final ContentValues contentValues2 = new ContentValues();
			contentValues2.put("dataA", id);
			final int value2 = enemy.getValue(0);
			contentValues2.put("dataB", value2);
			contentValues2.put("dataC", 0);
			contentValues2.put("dataD", value);
			contentValues2.put("dataE", value);
			database.insert(qualifyTable2, (String)null, contentValues2);
			final String qualifyTable3 = qualifyTable("tableA");
			final ContentValues contentValues3 = new ContentValues();
			final byte[] bytes2 = GlContext.toBytes(gameState.snapshot());
			contentValues3.put("dataA", bytes2);
			database.update(qualifyTable3, contentValues3, "_id = 1", (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Stores itemData as an unowned unit, calls gameState.subtractScore with its value 30 and then
	 * setScore with the recount, and writes the snapshot; a null itemData does nothing.
	 */
	public final void insertUnit(final ItemData itemData, final GameState gameState) {
		if (itemData != null) {
			final String qualifyTable = qualifyTable("tableD");
			final String qualifyTable2 = qualifyTable("tableA");
			database.beginTransaction();
			try {
				final ContentValues contentValues = toContentValues(-1, itemData);
				database.insert(qualifyTable, (String)null, contentValues);
				gameState.subtractScore(itemData.getValue(30));
				gameState.setScore(countUnitsInState(-1));
				final ContentValues contentValues2 = new ContentValues();
				final byte[] bytes = GlContext.toBytes(gameState.snapshot());
				contentValues2.put("dataA", bytes);
				database.update(qualifyTable2, contentValues2, "_id = 1", (String[])null);
				database.setTransactionSuccessful();
			}
			finally {
				database.endTransaction();
			}
		}
	}
	
	/**
	 * Deletes unowned units except those whose dataC is 10, recounts, stores the state, then
	 * writes each session's slots, pair blob, card levels and flagged slot units as
	 * saveBattleResultWithItems does.
	 */
	public final void saveFullState(final GameState gameState, final SpriteManager spriteManager) {
		final String qualifyTable = qualifyTable("tableD");
		final String qualifyTable2 = qualifyTable("tableE");
		final String qualifyTable3 = qualifyTable("tableA");
		final String qualifyTable4 = qualifyTable("tableB");
		final String qualifyTable5 = qualifyTable("tableC");
		this.database.beginTransaction();
		try {
			final String[] array = { Integer.toString(-1), Integer.toString(10) };
			// Same filter as loadUnitIds(-1, true), so exactly the units that call lists are
			// removed here.
			this.database.delete(qualifyTable, "dataA = ? AND dataC != ?", array);
			gameState.setScore(this.countUnitsInState(-1));
			final ContentValues stateValues = new ContentValues();
			stateValues.put("dataA", GlContext.toBytes(gameState.snapshot()));
			this.database.update(qualifyTable3, stateValues, "_id = 1", (String[])null);
			for (final GameSession gameSession : (List<GameSession>) spriteManager.getSprites()) {
				final ContentValues contentValues = new ContentValues();
				final byte[] bytes = GlContext.toBytes(gameSession.getSlotValues());
				contentValues.put("dataC", bytes);
				final ContentValues contentValues2 = new ContentValues();
				final byte[] bytes2 = GlContext.toBytes(gameSession.getPairValues());
				contentValues2.put("dataB", bytes2);
				this.database.update(qualifyTable4, contentValues, "_id = " + gameSession.getId(), (String[])null);
				this.database.update(qualifyTable5, contentValues2, "dataA = " + gameSession.getId(), (String[])null);
				final SkillData[] cards = gameSession.getCards();
				for (int i = 0; i < 6; ++i) {
					if (cards[i] != null) {
						final ContentValues contentValues3 = new ContentValues();
						contentValues3.put("dataE", cards[i].getLevel());
						this.database.update(qualifyTable2, contentValues3, "_id = " + cards[i].getId(), (String[])null);
					}
				}
				final ItemData[] slots = gameSession.getSlots();
				for (int j = 0; j < 6; ++j) {
					if (slots[j] != null && slots[j].getFlag(0)) {
						final int itemId = slots[j].getItemId();
						if (slots[j].getValue(600) > 0) {
							final ContentValues contentValues4 = new ContentValues();
							final byte[] bytes3 = GlContext.toBytes(slots[j].toIntArray());
							contentValues4.put("dataF", bytes3);
							this.database.update(qualifyTable, contentValues4, "_id = " + itemId, (String[])null);
						}
						else {
							final String string = "_id = " + itemId;
							this.database.delete(qualifyTable, string, (String[])null);
						}
					}
				}
				gameSession.removeFinished();
			}
			this.database.setTransactionSuccessful();
		}
		finally {
			this.database.endTransaction();
		}
	}
	
	/**
	 * Writes array directly as the state blob of save_db.tableA row 1, the blob loadPartyData
	 * reads back.
	 */
	public final void saveProgress(final int[] array) {
		final ContentValues contentValues = new ContentValues();
		final byte[] bytes = GlContext.toBytes(array);
		contentValues.put("dataA", bytes);
		database.beginTransaction();
		try {
			final String qualifyTable = qualifyTable("tableA");
			database.update(qualifyTable,contentValues,"_id = 1",(String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Swaps the dataD values of save_db.tableB rows n and n2, which swaps their places in
	 * dataD-ordered lists such as loadItemsWithFlags. Returns false without change unless both
	 * rows exist; n equal to n2 finds one row and also returns false.
	 */
	public final boolean swapItemData(final int n, final int n2) {
		boolean b = false;
		final String qualifyTable = qualifyTable("tableB");
		// The CASE orders row n first and n2 second whatever their ids; e.g. n of 8 and n2 of 3
		// still read 8, then 3.
		final String string = "SELECT " + "dataD" + " FROM " + qualifyTable + " WHERE " + "_id" + " IN (" + "'" + n + "','" + n2 + "')" + " ORDER BY CASE " + "_id" + " WHEN " + n + " THEN 1 WHEN " + n2 + " THEN 2" + " ELSE 1000 END LIMIT 2";
		final Cursor rawQuery = database.rawQuery(string, (String[])null);
		if (rawQuery.getCount() != 2) {
			rawQuery.close();
		}
		else {
			rawQuery.moveToFirst();
			final String string2 = rawQuery.getString(0);
			rawQuery.moveToNext();
			final String string3 = rawQuery.getString(0);
			rawQuery.close();
			final ContentValues contentValues = new ContentValues();
			final String key = "dataD";
			final String value = string3;
			contentValues.put(key, value);
			final ContentValues contentValues2 = new ContentValues();
			final String key2 = "dataD";
			final String value2 = string2;
			contentValues2.put(key2, value2);
			database.beginTransaction();
			try {
				final String string4 = "_id = " + n;
				database.update(qualifyTable, contentValues, string4, (String[])null);
				final String string5 = "_id = " + n2;
				database.update(qualifyTable, contentValues2, string5, (String[])null);
				database.setTransactionSuccessful();
			}
			finally {
				database.endTransaction();
			}
			b = true;
		}
		return b;
	}
	
	/**
	 * Number of rows in the master save list tableA.
	 */
	public final long countSaves() {
		final long numEntries = DatabaseUtils.queryNumEntries(this.database, "tableA");
		return numEntries;
	}
	
	/**
	 * Deletes unit unitId, passing its value 31 to gameState.addScore before the recount; a
	 * missing unit returns before any change. The unit is read before the transaction starts.
	 */
	public final void deleteUnitAt(int unitId, GameState gameState) {
		ItemData item = loadUnitById(unitId);
		if (item == null) {
			return;
		}
		int baseCost = item.getValue(31);
		String unitTable = qualifyTable("tableD");
		String stateTable = qualifyTable("tableA");
		database.beginTransaction();
		try {
			String whereClause = "_id = " + unitId;
			database.delete(unitTable, whereClause, (String[])null);
			gameState.addScore(baseCost);
			gameState.setScore(countUnitsInState(-1));
			ContentValues cv = new ContentValues();
			byte[] stateBytes = GlContext.toBytes(gameState.snapshot());
			cv.put("dataA", stateBytes);
			String where = "_id = 1";
			database.update(stateTable, cv, where, (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Stores the state and each session's slots and card levels, then for every unowned unit whose
	 * flag 100 is set clears that flag, rewrites its blob and raises counters in the
	 * save_db.tableG row given by its value 0.
	 */
	public final void saveStage(final GameState gameState, final SpriteManager spriteManager) {
		final String qualifyTable = qualifyTable("tableA");
		final String qualifyTable2 = qualifyTable("tableB");
		final String qualifyTable3 = qualifyTable("tableE");
		final String qualifyTable4 = qualifyTable("tableD");
		final String qualifyTable5 = qualifyTable("tableG");
		this.database.beginTransaction();
		try {
			final ContentValues contentValues = new ContentValues();
			final byte[] bytes = GlContext.toBytes(gameState.snapshot());
			contentValues.put("dataA", bytes);
			this.database.update(qualifyTable, contentValues, "_id = 1", (String[])null);
			for (final GameSession gameSession : (List<GameSession>) spriteManager.getSprites()) {
				final int id = gameSession.getId();
				final ContentValues contentValues2 = new ContentValues();
				final byte[] bytes2 = GlContext.toBytes(gameSession.getSlotValues());
				contentValues2.put("dataC", bytes2);
				this.database.update(qualifyTable2, contentValues2, "_id = " + id, (String[])null);
				final SkillData[] cards = gameSession.getCards();
				for (int i = 0; i < 6; ++i) {
					if (cards[i] != null) {
						final ContentValues contentValues3 = new ContentValues();
						contentValues3.put("dataE", cards[i].getLevel());
						this.database.update(qualifyTable3, contentValues3, "_id = " + cards[i].getId(), (String[])null);
					}
				}
			}
			final ItemData[] units = this.loadUnits(-1);
			if (units != null) {
				final StringBuffer sb = new StringBuffer();
				for (final ItemData itemData : units) {
					if (itemData.getFlag(100)) {
						itemData.setFlag(100, false);
						final ContentValues contentValues4 = new ContentValues();
						final byte[] bytes3 = GlContext.toBytes(itemData.toIntArray());
						contentValues4.put("dataF", bytes3);
						final int itemId = itemData.getItemId();
						this.database.update(qualifyTable4, contentValues4, "_id = " + itemId, (String[])null);
						sb.setLength(0);
						// Value 10 picks the second counter: 0 to 5 raise dataB to dataG together
						// with dataA, e.g. 2 raises dataA and dataD; any other value raises
						// nothing though the flag is still cleared. Each update applies only while
						// dataA is below 100000.
						switch (itemData.getValue(10)) {
						case 0:	
							sb.append("UPDATE " + qualifyTable5 + " SET " + "dataA" + " = " + "dataA" + " + 1" + ", " + "dataB" + " = " + "dataB" + " + 1" + " WHERE " + "_id" + " = " + itemData.getValue(0) + " AND " + "dataA" + " < " + 100000);
							this.database.execSQL(sb.toString());
							break;
						case 1:	
							sb.append("UPDATE " + qualifyTable5 + " SET " + "dataA" + " = " + "dataA" + " + 1" + ", " + "dataC" + " = " + "dataC" + " + 1" + " WHERE " + "_id" + " = " + itemData.getValue(0) + " AND " + "dataA" + " < " + 100000);
							this.database.execSQL(sb.toString());
							break;
						case 2:
							sb.append("UPDATE " + qualifyTable5 + " SET " + "dataA" + " = " + "dataA" + " + 1" + ", " + "dataD" + " = " + "dataD" + " + 1" + " WHERE " + "_id" + " = " + itemData.getValue(0) + " AND " + "dataA" + " < " + 100000);
							this.database.execSQL(sb.toString());
							break;
						case 3:
							sb.append("UPDATE " + qualifyTable5 + " SET " + "dataA" + " = " + "dataA" + " + 1" + ", " + "dataE" + " = " + "dataE" + " + 1" + " WHERE " + "_id" + " = " + itemData.getValue(0) + " AND " + "dataA" + " < " + 100000);
							this.database.execSQL(sb.toString());
							break;
						case 4:
							sb.append("UPDATE " + qualifyTable5 + " SET " + "dataA" + " = " + "dataA" + " + 1" + ", " + "dataF" + " = " + "dataF" + " + 1" + " WHERE " + "_id" + " = " + itemData.getValue(0) + " AND " + "dataA" + " < " + 100000);
							this.database.execSQL(sb.toString());
							break;
						case 5:
							sb.append("UPDATE " + qualifyTable5 + " SET " + "dataA" + " = " + "dataA" + " + 1" + ", " + "dataG" + " = " + "dataG" + " + 1" + " WHERE " + "_id" + " = " + itemData.getValue(0) + " AND " + "dataA" + " < " + 100000);
							this.database.execSQL(sb.toString());
							break;
						}
					}
				}
			}
			this.database.setTransactionSuccessful();
		}
		finally {
			this.database.endTransaction();
		}
	}
	
	/**
	 * Swaps the dataZ timestamps of save_db units n and n2 so they trade places in dataZ-ordered
	 * lists; returns false without change unless both rows exist.
	 */
	public final boolean swapUnitTimes(final int n, final int n2) {
		boolean b = false;
		final String qualifyTable = qualifyTable("tableD");
		final String string = "SELECT " + "dataZ" + " FROM " + qualifyTable + " WHERE " + "_id" + " IN (" + "'" + n + "','" + n2 + "')" + " ORDER BY CASE " + "_id" + " WHEN " + n + " THEN 1 WHEN " + n2 + " THEN 2" + " ELSE 1000 END LIMIT 2";
		final Cursor rawQuery = database.rawQuery(string, (String[])null);
		if (rawQuery.getCount() != 2) {
			rawQuery.close();
		}
		else {
			rawQuery.moveToFirst();
			final String string2 = rawQuery.getString(0);
			rawQuery.moveToNext();
			final String string3 = rawQuery.getString(0);
			rawQuery.close();
			final ContentValues contentValues = new ContentValues();
			final String key = "dataZ";
			final String value = string3;
			contentValues.put(key, value);
			final ContentValues contentValues2 = new ContentValues();
			final String key2 = "dataZ";
			final String value2 = string2;
			contentValues2.put(key2, value2);
			database.beginTransaction();
			try {
				final String string4 = "_id = " + n;
				database.update(qualifyTable, contentValues, string4, (String[])null);
				final String string5 = "_id = " + n2;
				database.update(qualifyTable, contentValues2, string5, (String[])null);
				database.setTransactionSuccessful();
			}
			finally {
				database.endTransaction();
			}
			b = true;
		}
		return b;
	}
	
	/**
	 * Ids of master tableC rows whose dataA (csv column 64) is at most n, ascending, or null when
	 * none.
	 */
	public final int[] loadItemsUpTo(final int n) {
		int[] array = null;
		final String[] array2 = { Integer.toString(n) };
		final Cursor query = database.query("tableC", new String[] { "_id" }, "dataA <= ?", array2, (String)null, (String)null, "_id ASC");
		final int count = query.getCount();
		if (count <= 0) {
			query.close();
		}
		else {
			array = new int[count];
			query.moveToFirst();
			for (int i = 0; i < count; ++i) {
				array[i] = query.getInt(0);
				query.moveToNext();
			}
			query.close();
		}
		return array;
	}
	
	/**
	 * Builds an unstored SkillData around master tableD blob n, with -1 where loadEnemies passes
	 * _id, dataD and dataE and 1 where it passes dataC; the blob is null when n is missing.
	 */
	public final SkillData loadEnemy(final int n) {
		final int n2 = -1;
		final int n3 = 1;
		final int[] enemyBlob = this.loadUnitBlob(n);
		return new SkillData(n2, n3, n2, n2, enemyBlob);
	}
	
	/**
	 * Sets a unit's owner to -2 with a fresh dataZ, so it drops out of every -1 count and query,
	 * and stores the recounted state.
	 */
	public final void flagUnitRemoved(int unitId, GameState gameState) {
		String unitTable = qualifyTable("tableD");
		String stateTable = qualifyTable("tableA");
		database.beginTransaction();
		try {
			ContentValues cv;
			
			cv = new ContentValues();
			cv.put("dataA", -2);
			String where = "_id = " + unitId;
			database.update(unitTable, cv, where, (String[])null);
			String falseTimestamp = "CURRENT_TIMESTAMP";
			String sql = "UPDATE " + unitTable + " SET " + "dataZ" + " = " + falseTimestamp + " WHERE " + "_id" + " = " + unitId;
			database.execSQL(sql);
			
			gameState.setScore(countUnitsInState(-1));
			cv = new ContentValues();
			byte[] stateBytes = GlContext.toBytes(gameState.snapshot());
			cv.put("dataA", stateBytes);
			where = "_id = 1";
			database.update(stateTable, cv, where, (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Edits the dataC position of save_db.tableE rows: n2 of 0 or less lowers row n's dataC by
	 * one, e.g. 3 becomes 2; a positive n2 swaps the dataC of rows n and n2, e.g. 2 and 5 become 5
	 * and 2. Returns false when n is 0 or less or a row is missing.
	 */
	public final boolean adjustUnitCounter(final int n, final int n2) {
		boolean b = false;
		if (n > 0) {
			final String qualifyTable = qualifyTable("tableE");
			if (n2 <= 0) {
				final String string = "SELECT " + "dataC" + " FROM " + qualifyTable + " WHERE " + "_id" + " = " + n + " LIMIT 1";
				final Cursor rawQuery = this.database.rawQuery(string, (String[])null);
				if (rawQuery.getCount() != 1) {
					rawQuery.close();
					return b;
				}
				rawQuery.moveToFirst();
				final int n3 = rawQuery.getInt(0);
				rawQuery.close();
				final ContentValues contentValues = new ContentValues();
				contentValues.put("dataC", n3 - 1);
				this.database.beginTransaction();
				try {
					final String string2 = "_id = " + n;
					this.database.update(qualifyTable, contentValues, string2, (String[])null);
					this.database.setTransactionSuccessful();
				}
				finally {
					this.database.endTransaction();
				}
			}
			else {
				final String string3 = "SELECT " + "dataC" + " FROM " + qualifyTable + " WHERE " + "_id" + " IN (" + "'" + n + "','" + n2 + "')" + " ORDER BY CASE " + "_id" + " WHEN " + n + " THEN 1 WHEN " + n2 + " THEN 2" + " ELSE 1000 END LIMIT 2";
				final Cursor rawQuery2 = this.database.rawQuery(string3, (String[])null);
				if (rawQuery2.getCount() != 2) {
					rawQuery2.close();
					return b;
				}
				rawQuery2.moveToFirst();
				final int n4 = rawQuery2.getInt(0);
				rawQuery2.moveToNext();
				final int n5 = rawQuery2.getInt(0);
				rawQuery2.close();
				final ContentValues contentValues2 = new ContentValues();
				contentValues2.put("dataC", n5);
				final ContentValues contentValues3 = new ContentValues();
				contentValues3.put("dataC", n4);
				this.database.beginTransaction();
				try {
					final String string4 = "_id = " + n;
					this.database.update(qualifyTable, contentValues2, string4, (String[])null);
					final String string5 = "_id = " + n2;
					this.database.update(qualifyTable, contentValues3, string5, (String[])null);
					this.database.setTransactionSuccessful();
				}
				finally {
					this.database.endTransaction();
				}
			}
			b = true;
		}
		return b;
	}
	
	/**
	 * Returns {id, dataB, dataC, dataD} for each master save row in id order, or null when there
	 * are none.
	 */
	public final long[][] loadSaveList() {
		long[][] array = null;
		final Cursor query = this.database.query("tableA", new String[] { "_id", "dataB", "dataC", "dataD" }, (String)null, (String[])null, (String)null, (String)null, "_id ASC");
		final int count = query.getCount();
		if (count <= 0) {
			query.close();
		}
		else {
			array = new long[count][4];
			query.moveToFirst();
			for (int i = 0; i < count; ++i) {
				array[i][0] = query.getLong(0);
				array[i][1] = query.getLong(1);
				array[i][2] = query.getLong(2);
				array[i][3] = query.getLong(3);
				query.moveToNext();
			}
			query.close();
		}
		return array;
	}
	
	/**
	 * Sets a unit's owner to -1 with a fresh dataZ, so it becomes the newest unowned unit, and
	 * stores the recounted state.
	 */
	public final void releaseUnit(int unitId, GameState gameState) {
		String unitTable = qualifyTable("tableD");
		String stateTable = qualifyTable("tableA");
		database.beginTransaction();
		try {
			ContentValues cv;
			
			cv = new ContentValues();
			cv.put("dataA", -1);
			String where = "_id = " + unitId;
			database.update(unitTable, cv, where, (String[])null);
			String falseTimestamp = "CURRENT_TIMESTAMP";
			String sql = "UPDATE " + unitTable + " SET " + "dataZ" + " = " + falseTimestamp + " WHERE " + "_id" + " = " + unitId;
			database.execSQL(sql);
			
			gameState.setScore(countUnitsInState(-1));
			cv = new ContentValues();
			byte[] stateBytes = GlContext.toBytes(gameState.snapshot());
			cv.put("dataA", stateBytes);
			where = "_id = 1";
			database.update(stateTable, cv, where, (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Returns the state blob of save_db.tableA row 1 as ints, or null when the row is missing.
	 */
	public final int[] loadPartyData() {
		int[] ints = null;
		final String qualifyTable = qualifyTable("tableA");
		final String[] array = { Integer.toString(1) };
		final Cursor query = this.database.query(qualifyTable, new String[] { "dataA" }, "_id = ?", array, null, null, (String)null, "1");
		if (query.getCount() <= 0) {
			query.close();
		}
		else {
			query.moveToFirst();
			final byte[] blob = query.getBlob(0);
			query.close();
			ints = GlContext.toInts(blob);
		}
		return ints;
	}
	
	/**
	 * Returns master tableD ids whose flag column for the index is 1 (0 gives flgA, 7 gives flgH),
	 * ascending; an empty array, not null, when none match.
	 */
	public final int[] loadUnitIdsByFlag(int flag) {
		String flagColumn = flagColumns[flag];
		String selection = flagColumn + " = 1";
		Cursor query = database.query("tableD", new String[] { "_id" }, 
			selection, null, null, null, "_id ASC");
		int count = query.getCount();
		int[] array = new int[count];
		query.moveToFirst();
		for (int i = 0; i < count; ++i) {
			array[i] = query.getInt(0);
			query.moveToNext();
		}
		query.close();
		return array;
	}
	
	/**
	 * Number of session rows in save_db.tableB; addItem subtracts it from 20.
	 */
	public final long countItems() {
		String qualifyTable = qualifyTable("tableB");
		return DatabaseUtils.queryNumEntries(database, qualifyTable);
	}
	
	/**
	 * Returns {_id, dataA, dataC, dataD, dataE, dataF} of master tableF row encounterId, skipping
	 * dataB, or null when missing; pickEncounter returns the same layout.
	 */
	public final int[] loadEncounter(int encounterId) {
		int[] result = null;
		Cursor query = database.query("tableF", 
			new String[] { "_id", "dataA", "dataC", "dataD", "dataE", "dataF" }, 
			"_id = " + encounterId, null, null, null, null, "1");
		int count = query.getCount();
		if (count <= 0) {
			query.close();
		}
		else {
			query.moveToFirst();
			result = new int[] { query.getInt(0), query.getInt(1), query.getInt(2), query.getInt(3), 
				query.getInt(4), query.getInt(5) };
			query.close();
		}
		return result;
	}
	
	/**
	 * Chooses one master tableF row with dataA stageId by weight and returns it in loadEncounter's
	 * layout; with no such row it returns encounter 1, or null if that row is missing too.
	 */
	public final int[] pickEncounter(int stageId) {
		Cursor cursor = database.query("tableF", 
			new String[] { "_id", "dataA", "dataB", "dataC", "dataD", "dataE", "dataF" }, 
			"dataA = " + stageId, null, null, null, "_id ASC");
		int count = cursor.getCount();
		if (count <= 0) {
			cursor.close();
			return loadEncounter(1);
		}
		int[] ids = new int[count];
		int[] typeA = new int[count];
		int[] weights = new int[count];
		int[] typeC = new int[count];
		int[] typeD = new int[count];
		int[] typeE = new int[count];
		int[] typeF = new int[count];
		int totalWeight = 0;
		cursor.moveToFirst();
		for (int i = 0; i < count; i++) {
			ids[i] = cursor.getInt(0);
			typeA[i] = cursor.getInt(1);
			// Column 2 of this projection is dataB, so the weights are dataB values; dataB itself
			// is left out of the result.
			weights[i] = cursor.getInt(2);
			typeC[i] = cursor.getInt(3);
			typeD[i] = cursor.getInt(4);
			typeE[i] = cursor.getInt(5);
			typeF[i] = cursor.getInt(6);
			totalWeight += weights[i];
			cursor.moveToNext();
		}
		cursor.close();
		// Weighted pick by the dataC column.
		int roll = GlContext.randomInt(1, totalWeight);
		// Each row owns a run of roll values as long as its weight: weights 3, 5 and 2 total 10,
		// and a roll of 7 passes 3, then stops at 8, picking the second row. A weight of 0 owns no
		// values, and if no row is picked the result stays all zeros.
		int accumulated = 0;
		int[] result = new int[6];
		for (int i = 0; i < count; i++) {
			accumulated += weights[i];
			if (roll <= accumulated) {
				result[0] = ids[i];
				result[1] = typeA[i];
				result[2] = typeC[i];
				result[3] = typeD[i];
				result[4] = typeE[i];
				result[5] = typeF[i];
				break;
			}
		}
		return result;
	}
	
	/**
	 * Rebuilds every session listed in save_db.tableC in tableC's row order: pair blob from
	 * tableC, text, blob and slot blob from tableB, units via loadUnits and skill rows via
	 * loadEnemies. Returns null when tableC is empty; each tableC id needs a tableB row, since the
	 * second cursor is read once per id.
	 */
	public final GameSession[] loadAllItems() {
		String qualifyTable = qualifyTable("tableC");
		Cursor cursor = database.query(qualifyTable, new String[] { "dataA", "dataB" }, 
			null, null, null, null, null);
		int count = cursor.getCount();
		if (count <= 0) {
			cursor.close();
			return null;
		}
		String[] slotIds = new String[count];
		int[][] flags = new int[count][];
		cursor.moveToFirst();
		for (int i = 0; i < count; i++) {
			slotIds[i] = cursor.getString(0);
			flags[i] = GlContext.toInts(cursor.getBlob(1));
			cursor.moveToNext();
		}
		cursor.close();
		String qualifyTable2 = qualifyTable("tableB");
		StringBuffer sb = new StringBuffer();
		// e.g. ids 4 and 2 build ... in('4', '2') ORDER BY CASE _id WHEN '4' THEN 1 WHEN '2' THEN
		// 2 ELSE 9 END.
		sb.append("SELECT " + "dataA" + ", " + "dataB" + ", " + "dataC" + 
			" FROM " + qualifyTable2 + " WHERE " + "_id" + " in(");
		for (int i = 0; i < count; i++) {
			if (i == 0) {
				sb.append("'" + slotIds[i] + "'");
			}
			else {
				sb.append(", '" + slotIds[i] + "'");
			}
		}
		// Keeps the rows in the order of tableC.
		sb.append(") ORDER BY CASE " + "_id");
		for (int i = 0; i < count; i++) {
			sb.append(" WHEN '" + slotIds[i] + "' THEN " + (i + 1));
		}
		sb.append(" ELSE 9 END");
		Cursor cursor2 = database.rawQuery(sb.toString(), null);
		String[] names = new String[count];
		byte[][] faces = new byte[count][];
		int[][] saveFlags = new int[count][];
		cursor2.moveToFirst();
		for (int i = 0; i < count; i++) {
			names[i] = cursor2.getString(0);
			faces[i] = cursor2.getBlob(1);
			saveFlags[i] = GlContext.toInts(cursor2.getBlob(2));
			cursor2.moveToNext();
		}
		cursor2.close();
		ItemData[][] items = new ItemData[count][];
		for (int i = 0; i < count; i++) {
			items[i] = loadUnits(Integer.parseInt(slotIds[i]));
		}
		SkillData[][] enemies = new SkillData[count][];
		for (int i = 0; i < count; i++) {
			enemies[i] = loadEnemies(Integer.parseInt(slotIds[i]));
		}
		GameSession[] sessions = new GameSession[count];
		for (int i = 0; i < count; i++) {
			sessions[i] = new GameSession(Integer.parseInt(slotIds[i]), names[i], faces[i], saveFlags[i], flags[i], items[i], enemies[i]);
		}
		return sessions;
	}
	
	/**
	 * Decodes the same count-and-triples layout as parseGroups, here taken from the dataG blob of
	 * master tableF row n; row n must exist for the array to be read.
	 */
	public final EnemyUnit[] loadEncounterGroups(final int n) {
		final String[] array = { Integer.toString(n) };
		final Cursor query = this.database.query("tableF", new String[] { "dataG" }, "_id = ?", array, null, null, (String)null, "1");
		int[] ints;
		if (query.getCount() <= 0) {
			query.close();
			ints = null;
		}
		else {
			query.moveToFirst();
			final byte[] blob = query.getBlob(0);
			query.close();
			ints = GlContext.toInts(blob);
		}
		int n2 = 0;
		int n3 = 1;
		// Reading starts at index 1, and enemy i uses ints 3i+1 to 3i+3, e.g. the second enemy
		// reads ints 4, 5 and 6.
		final EnemyUnit[] array3 = new EnemyUnit[ints[n2]];
		for (int i = 0; i < array3.length; ++i) {
			final int[] array4 = ints;
			final int n4 = n3;
			++n3;
			final int n5 = array4[n4];
			final int[] array5 = ints;
			final int n6 = n3;
			++n3;
			final int n7 = array5[n6];
			final int[] array6 = ints;
			final int n8 = n3;
			++n3;
			final int n9 = array6[n8];
			array3[i] = new EnemyUnit(n5, this.loadEnemyBlob(n5), this.loadEnemyName(n5), n7, n9);
			final int value = array3[i].getValue(16000);
			final int n10 = -1;
			final ItemData unit = this.newUnit(value, n10);
			array3[i].bindData(unit);
			// Every overlay is given by eight '@'-separated fields.
			final String[] split = array3[i].getName2().split("@");
			int n11 = n2;
			int n12 = n2;
			int n13 = n2;
			int n14 = n2;
			int n15 = n2;
			int n16 = n2;
			int n17 = n2;
			int n18 = n2;
			for (int length = split.length, j = 0; j < length; ++j, ++n12) {
				final String s = split[j];
				switch (n12) {
					case 0: {
						n11 = Integer.parseInt(s);
						break;
					}
					case 1: {
						n13 = Integer.parseInt(s);
						break;
					}
					case 2: {
						n14 = Integer.parseInt(s);
						break;
					}
					case 3: {
						n15 = Integer.parseInt(s);
						break;
					}
					case 4: {
						n16 = Integer.parseInt(s);
						break;
					}
					case 5: {
						n17 = Integer.parseInt(s);
						break;
					}
					case 6: {
						n18 = Integer.parseInt(s);
						break;
					}
					case 7: {
						final int n19 = Integer.parseInt(s);
						final SkillData enemy = this.loadEnemy(n11);
						enemy.setHitRate(n13);
						enemy.setCritRate(n14);
						enemy.setRange(n15);
						enemy.setCost(n16);
						enemy.setDuration(n17);
						enemy.setDelay(n18);
						enemy.setRadius(n19);
						array3[i].setOverlay(enemy);
						n12 = -1;
						break;
					}
				}
			}
		}
		return array3;
	}
	
	/**
	 * Returns {id, dataB, dataC, dataD} of master save row n, or null when missing.
	 */
	public final long[] loadSave(final int n) {
		long[] array = null;
		final String[] array2 = { Integer.toString(n) };
		final Cursor query = this.database.query("tableA", new String[] { "_id", "dataB", "dataC", "dataD" }, "_id = ?", array2, (String)null, (String)null, (String)null, "1");
		if (query.getCount() <= 0) {
			query.close();
		}
		else {
			query.moveToFirst();
			array = new long[] { query.getLong(0), query.getLong(1), query.getLong(2), query.getLong(3) };
			query.close();
		}
		return array;
	}
	
	/**
	 * Returns the dataA blob of master save row n, the bytes createSave and saveItemList store, or
	 * null when missing.
	 */
	public final byte[] loadSaveBlob(final int n) {
		byte[] blob = null;
		final String[] array = { Integer.toString(n) };
		final Cursor query = this.database.query("tableA", new String[] { "dataA" }, "_id = ?", array, (String)null, (String)null, (String)null, "1");
		if (query.getCount() <= 0) {
			query.close();
		}
		else {
			query.moveToFirst();
			blob = query.getBlob(0);
			query.close();
		}
		return blob;
	}
	
	/**
	 * Deletes master save row n, then its file save_<n>.db if present; the file step runs after
	 * the commit.
	 */
	public final void deleteSave(final int n) {
		database.beginTransaction();
		try {
			final String string = "_id = " + n;
			database.delete("tableA", string, (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
		final String s = "save_" + n + ".db";
		if (context.getDatabasePath(s).exists()) {
			context.deleteDatabase(s);
		}
	}
	
	/**
	 * Records the save id and attaches save_<id>.db as save_db on the master connection. SQLite
	 * refuses ATTACH inside an open transaction and under an alias already in use, so this runs
	 * outside transactions and once per attached save.
	 */
	public final void selectSave(final int saveId) {
		this.saveId = saveId;
		database.execSQL("ATTACH DATABASE '" + context.getDatabasePath("save_" + this.saveId + ".db") + "' AS save_db");
	}
	
	/**
	 * Builds session n from save_db.tableB with its units and skill rows, or returns null when the
	 * row is missing.
	 */
	public final GameSession loadItem(final int n) {
		GameSession gameSession = null;
		final String qualifyTable = qualifyTable("tableB");
		final String[] array = { Integer.toString(n) };
		final Cursor query = this.database.query(qualifyTable, new String[] { "dataA", "dataB", "dataC" }, "_id = ?", array, null, null, (String)null, "1");
		if (query.getCount() <= 0) {
			query.close();
		}
		else {
			query.moveToFirst();
			final String string = query.getString(0);
			final byte[] blob = query.getBlob(1);
			final int[] ints = GlContext.toInts(query.getBlob(2));
			query.close();
			final ItemData[] units = this.loadUnits(n);
			final SkillData[] enemies = this.loadEnemies(n);
			gameSession = new GameSession(n, string, blob, ints, units, enemies);
		}
		return gameSession;
	}
	
	/**
	 * Returns the dataB blob of session n, the one setItemIcon replaces, or null when missing.
	 */
	public final byte[] loadItemIcon(final int n) {
		byte[] blob = null;
		final String qualifyTable = qualifyTable("tableB");
		final String[] array = { Integer.toString(n) };
		final Cursor query = this.database.query(qualifyTable, new String[] { "dataB" }, "_id = ?", array, null, null, null, "1");
		if (query.getCount() <= 0) {
			query.close();
		}
		else {
			query.moveToFirst();
			blob = query.getBlob(0);
			query.close();
		}
		return blob;
	}
	
	/**
	 * Every adventurer in the guild's order (dataD), each row {id, 1 if in the party else 0}.
	 * partyIds is null when the party is empty.
	 */
	public final int[][] getCompanionTable(final int[] partyIds) {
		// Unlike loadItemsWithFlags, the table has exactly one row per stored session, no padding,
		// and 0 rather than -1 for ids outside the party; a duplicate id in partyIds sets the same
		// 1 again.
		final Cursor query = database.query(qualifyTable("tableB"), new String[] { "_id" }, null, null, null, null, "dataD ASC");
		final int[][] table = new int[query.getCount()][2];
		query.moveToFirst();
		for (int i = 0; i < table.length; i++) {
			table[i][0] = query.getInt(0);
			for (int j = 0; partyIds != null && j < partyIds.length; j++) {
				if (partyIds[j] == table[i][0]) {
					table[i][1] = 1;
				}
			}
			query.moveToNext();
		}
		query.close();
		return table;
	}

	/**
	 * Deletes session n with its units and its skill rows, both matched by owner dataA, in one
	 * transaction; always returns true, also when nothing matched.
	 */
	public final boolean deleteItem(final int n) {
		final String qualifyTable = qualifyTable("tableB");
		final String qualifyTable2 = qualifyTable("tableD");
		final String qualifyTable3 = qualifyTable("tableE");
		final String string = "_id = " + n;
		final String string2 = "dataA = " + n;
		final String string3 = "dataA = " + n;
		this.database.beginTransaction();
		try {
			this.database.delete(qualifyTable, string, (String[])null);
			this.database.delete(qualifyTable2, string2, (String[])null);
			this.database.delete(qualifyTable3, string3, (String[])null);
			this.database.setTransactionSuccessful();
		}
		finally {
			this.database.endTransaction();
		}
		return true;
	}
	
	/**
	 * Loads save_db unit n from its dataF and dataG blobs with skills attached through createUnit,
	 * or returns null when the row is missing.
	 */
	public final ItemData loadUnitById(final int n) {
		ItemData unit = null;
		final String qualifyTable = qualifyTable("tableD");
		final String[] array = { Integer.toString(n) };
		final Cursor query = this.database.query(qualifyTable, new String[] { "dataF", "dataG" }, "_id = ?", array, (String)null, (String)null, (String)null, "1");
		if (query.getCount() <= 0) {
			query.close();
		}
		else {
			query.moveToFirst();
			final int[] ints = GlContext.toInts(query.getBlob(0));
			final int[] ints2 = GlContext.toInts(query.getBlob(1));
			query.close();
			unit = this.createUnit(n, ints, ints2);
		}
		return unit;
	}
	
	/**
	 * Ids of unowned units whose dataC is derived from n: 0 gives 0, 1 gives 1, 10 and 11 give 2,
	 * any other n gives 3; e.g. n of 11 selects dataC = 2. Oldest dataZ first; null when none.
	 */
	public final int[] loadUnitIdsByType(final int n) {
		final String qualifyTable = qualifyTable("tableD");
		final StringBuffer sb = new StringBuffer();
		sb.append("SELECT " + "_id" + " FROM " + qualifyTable + " WHERE " + "dataA" + " = -1");
		int n2 = -1;
		switch (n) {
		default: {
			n2 = 3;
			break;
		}
		case 0: {
			n2 = 0;
			break;
		}
		case 1: {
			n2 = 1;
			break;
		}
		case 10:
		case 11: {
			n2 = 2;
			break;
		}
		}
		sb.append(" AND " + "dataC" + " = " + n2 + " ORDER BY " + "dataZ" + " ASC");
		final Cursor rawQuery = this.database.rawQuery(sb.toString(), (String[])null);
		final int count = rawQuery.getCount();
		int[] array = null;
		if (count <= 0) {
			rawQuery.close();
		}
		else {
			rawQuery.moveToFirst();
			array = new int[count];
			for (int i = 0; i < count; ++i) {
				array[i] = rawQuery.getInt(0);
				rawQuery.moveToNext();
			}
			rawQuery.close();
		}
		return array;
	}
	
	/**
	 * Counts save_db units whose owner dataA equals n; every recount in this class passes -1.
	 */
	public final int countUnitsInState(final int n) {
		final String qualifyTable = qualifyTable("tableD");
		final String[] array = { Integer.toString(n) };
		final Cursor query = this.database.query(qualifyTable, new String[] { "_id" }, "dataA = ?", array, null, null, null);
		final int count = query.getCount();
		query.close();
		return count;
	}
	
	/**
	 * True when some unit has dataB n, the column removeUnitByOwner and replaceUnitOfOwner delete
	 * by.
	 */
	public final boolean hasUnitOfOwner(final int n) {
		final String qualifyTable = qualifyTable("tableD");
		final StringBuffer sb = new StringBuffer();
		sb.append("SELECT " + "_id" + " FROM " + qualifyTable + " WHERE " + "dataB" + " = " + n);
		final Cursor rawQuery = this.database.rawQuery(sb.toString(), (String[])null);
		final int count = rawQuery.getCount();
		rawQuery.close();
		return count > 0;
	}
	
	/**
	 * Builds the skill rows of session n from save_db.tableE, each with its master tableD blob
	 * found by dataB; null when there are none. No ORDER BY is given, so the row order is whatever
	 * SQLite returns.
	 */
	public final SkillData[] loadEnemies(final int n) {
		SkillData[] array = null;
		final String qualifyTable = qualifyTable("tableE");
		final String[] array2 = { Integer.toString(n) };
		final Cursor query = this.database.query(qualifyTable, new String[] { "_id", "dataB", "dataC", "dataD", "dataE" }, "dataA = ?", array2, null, null, null);
		final int count = query.getCount();
		if (count <= 0) {
			query.close();
		}
		else {
			final int[][] array3 = new int[count][5];
			query.moveToFirst();
			for (int i = 0; i < count; ++i) {
				array3[i][0] = query.getInt(0);
				array3[i][1] = query.getInt(1);
				array3[i][2] = query.getInt(2);
				array3[i][3] = query.getInt(3);
				array3[i][4] = query.getInt(4);
				query.moveToNext();
			}
			query.close();
			final int[][] array4 = new int[count][];
			// The cursor is drained and closed before these lookups, which open their own queries.
			for (int j = 0; j < count; ++j) {
				array4[j] = this.loadUnitBlob(array3[j][1]);
			}
			array = new SkillData[count];
			for (int k = 0; k < count; ++k) {
				array[k] = new SkillData(array3[k][0], array3[k][2], array3[k][3], array3[k][4], array4[k]);
			}
		}
		return array;
	}
	
	/**
	 * Builds the SkillData for save_db.tableE row n with its master tableD blob found by dataB, or
	 * returns null when the row is missing.
	 */
	public final SkillData loadEnemyById(final int n) {
		SkillData skillData = null;
		final String qualifyTable = qualifyTable("tableE");
		final String[] array = { Integer.toString(n) };
		final Cursor query = this.database.query(qualifyTable, new String[] { "dataB", "dataC", "dataD", "dataE" }, "_id = ?", array, null, null, null, "1");
		if (query.getCount() <= 0) {
			query.close();
		}
		else {
			query.moveToFirst();
			final int int1 = query.getInt(0);
			final int int2 = query.getInt(1);
			final int int3 = query.getInt(2);
			final int int4 = query.getInt(3);
			query.close();
			final int[] blob = this.loadUnitBlob(int1);
			skillData = new SkillData(n, int2, int3, int4, blob);
		}
		return skillData;
	}
	
	/**
	 * Deletes one skill row of save_db.tableE by id in its own transaction, with no state write.
	 */
	public final void deleteEnemy(final int n) {
		final String qualifyTable = qualifyTable("tableE");
		database.beginTransaction();
		try {
			final String string = "_id = " + n;
			database.delete(qualifyTable, string, (String[])null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Returns the three blobs of save_db.tableF row n, the ones updateEncounter and
	 * insertEncounter write, or null when missing.
	 */
	public final byte[][] loadEncounterBlobs(final int n) {
		byte[][] array = null;
		final String qualifyTable = qualifyTable("tableF");
		final String[] array2 = { Integer.toString(n) };
		final Cursor query = this.database.query(qualifyTable, new String[] { "dataA", "dataB", "dataC" }, "_id = ?", array2, null, null, null, "1");
		if (query.getCount() <= 0) {
			query.close();
		}
		else {
			query.moveToFirst();
			array = new byte[][] { query.getBlob(0), query.getBlob(1), query.getBlob(2) };
			query.close();
		}
		return array;
	}
	
}
