package com.telronor.smart.calories;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Keeps one helper and one database per index: 0 is smartcalories and 1 is smartcalories_temp.
 */
public class DatabaseManager {
	
	private static final String[] DATABASE_NAMES = {
	
		"smartcalories",
		"smartcalories_temp"
	
	};
	
	private final SQLiteOpenHelper[] helpers;
	private final SQLiteDatabase[] databases;
	private Context context;
	
	public DatabaseManager(Context currentContext, DatabaseHelper helper,
			SQLiteDatabase database) {
		helpers = new SQLiteOpenHelper[2];
		databases = new SQLiteDatabase[2];
		context = currentContext;
	}
	
	/**
	 * Clears the database slot and then the helper slot. Does nothing when database i is already
	 * closed or was never opened.
	 */
	public void closeDatabase(int i){
		if (isDatabaseOpen(i)) {
			databases[i].close();
			databases[i] = null;
			
			if (helpers[i] != null) {
				helpers[i].close();
				helpers[i] = null;
			}
		}
	}
	
	public boolean isDatabaseOpen(int i){
		if(!(databases[i] == null)){
			if(databases[i].isOpen()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds the helper for index 0 or 1 at version 68 and opens it. Any other index is ignored.
	 */
	public void createHelper(int i) {
		
		switch(i) {
		
			case 0:
				helpers[0] = new DatabaseHelper(context, "smartcalories", null, 68);
				openDatabase(0);
			
				break;
		
			case 1:
				helpers[1] = new DatabaseHelper(context, "smartcalories_temp", null, 68);
				openDatabase(1);
			
				break;	
		}
		
	}
	
	/**
	 * An existing file is opened writable. Otherwise it is opened readable, which creates it, then
	 * closed, and the bundled data is copied over it. A failed copy becomes an Error.
	 */
	public SQLiteDatabase openDatabase(int i){
		
		if(AppDatabase.databaseExists(DATABASE_NAMES[i])) {
			databases[i] = helpers[i].getWritableDatabase();
		}

		if(!AppDatabase.databaseExists(DATABASE_NAMES[i])) {
			databases[i] = helpers[i].getReadableDatabase();
			// no connection may hold the empty file while the copy overwrites it
			helpers[i].close();
			
			try {
				AppUtils.copyDatabases(context, context.getDatabasePath(DATABASE_NAMES[i]).getPath());
				databases[i] = helpers[i].getWritableDatabase();
			} 
			catch (IOException e) {
				throw new Error("Error copying database");
			}
			
		}
		
		return databases[i];
	}
	
	public SQLiteDatabase getDatabase(int i) {
		return databases[i];
	}
	
}
