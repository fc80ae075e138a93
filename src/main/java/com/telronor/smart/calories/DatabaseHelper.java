package com.telronor.smart.calories;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private String dbName;
	private Context context;
	
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.dbName = name;
		this.context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) 
	{
		// Records the version being upgraded from for the rest of the app.
		AppDatabase.dbVersion = oldVersion;
		File dbPath = context.getDatabasePath("smartcalories");
		float freeSpace = AppUtils.getFreeSpaceMb(dbPath);
		// With less than 7 MB free, entry 0 is dropped from dbSwitcher and low memory is flagged
		// for the caller. Only the user's database counts, not the temporary copy of a migration.
		if(freeSpace < 7f && dbName.equals("smartcalories"))
		{
			if (AppDatabase.dbSwitcher.isDatabaseOpen(0))
				AppDatabase.dbSwitcher.closeDatabase(0);
			AppDatabase.lowMemory = true;
		}
		
	}
	
	public SQLiteDatabase getDatabase() throws IOException
	{
		// Check if Database exists
		if (AppDatabase.databaseExists(dbName))
			AppDatabase.database = this.getWritableDatabase();
		
		// If the database doesn't exist yet, copy it in place
		if (!AppDatabase.databaseExists(dbName))
		{
			// Opening a readable database creates the file and folder. It is closed before the copy
			// overwrites it, and the copy is opened. A failed copy throws an Error.
			AppDatabase.database = this.getReadableDatabase();
			close();
			try {
				AppUtils.copyDatabases(context,
						context.getDatabasePath(dbName).getPath());
				AppDatabase.database = this.getWritableDatabase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}

		}
		return AppDatabase.database;
	}
	
	public void openDatabase() {
		String filePath = context.getDatabasePath(dbName).getPath();

		if (AppDatabase.database == null)
			AppDatabase.database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);
	}
}
