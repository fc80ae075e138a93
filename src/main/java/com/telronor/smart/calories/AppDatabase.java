/*
 * Stores and reads the calorie tracker's data in one SQLite database, "smartcalories": a food
 * catalogue (names, portion weights, nutrient values, food-group equivalents), a food log with a
 * parallel equivalents log, favorites, the user profile, and purchase records. Almost every query
 * method works on the static `database` handle, which openDatabase assigns from the helper, so a
 * context must be set and openDatabase called first. Log rows store the day start from
 * AppUtils.startOfDay and the weight times 1000 as a long, and later lookups and deletes repeat
 * the same conversion to match them. The schema-upgrade and migration methods go through
 * dbSwitcher, which initDatabase creates. Suggestion queries combine the day's logged totals with
 * recommended totals to rank foods by how well they fit what is left of the day.
 */
package com.telronor.smart.calories;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * All state is held in static fields and all methods except the constructor and querySuggestions
 * are static, so one set of handles is shared by every caller in the process.
 */
public class AppDatabase
{	
	/**
	 * Set by the constructor and by reopen; databaseExists, recordPurchase and migrateDatabase
	 * need it to be non-null.
	 */
	public static Context context = null;
	/**
	 * reopen replaces these four lists with new empty ones.
	 */
	public static ArrayList<Integer> barLefts = null;
	public static ArrayList<Integer> barTops = null;
	public static ArrayList<Integer> barRights = null;
	public static ArrayList<Integer> barBottoms = null;
	protected static DatabaseHelper dbHelper = null;
	/**
	 * Created by initDatabase. The upgrade methods use its index 0, and migrateDatabase copies
	 * rows from index 0 into index 1.
	 */
	public static DatabaseManager dbSwitcher = null;
	public static TasksActivity tasksActivity;
	/**
	 * initDatabase fills it from database 0's schema version only while it is still 0;
	 * migrateDatabase sets it to 63.
	 */
	public static int dbVersion = 0; 
	/**
	 * Handle used by nearly all query and write methods; it stays null until openDatabase assigns
	 * it.
	 */
	protected static SQLiteDatabase database = null;
	protected static SQLiteDatabase tempDatabase = null;
	/**
	 * Built once when the class loads and handed to every SQLiteQueryBuilder in queryDescriptions.
	 */
	private static final HashMap projectionMap = buildProjectionMap();
	static boolean lowMemory = false;
	/**
	 * Nutrient code of the calorie value in NutrientValues; getCalories and deleteFood use this
	 * field, while getDefaultCalories and getFoodLogForDate write the same number as a literal.
	 */
	public static int calorieNutrientCode = 208;
	/**
	 * The order matters: recordPurchase reads the state from cursor index 2.
	 */
	private static final String[] historyColumns =
	{
		"_id",
		"productId",
		"state",
		"purchaseTime",
		"developerPayload",
	};
	private static final String[] purchasedColumns =
	{
		"_id",
		"quantity"	
	};
	
	/**
	 * Each new instance overwrites the shared context and helper; no database is opened here, so
	 * openDatabase must still run before queries.
	 */
	public AppDatabase(Context ownerContext)
	{
		context = ownerContext;
		dbHelper = new DatabaseHelper(context, "smartcalories", null, 68);
	}
	
	/**
	 * Overwrites the FoodEquivTable row whose ID is id: the five group totals take the given
	 * values and every subgroup column, FLAG and MODCODE is reset to 0. Returns the number of rows
	 * changed, so 0 means there was no row to update and nothing was inserted.
	 */
	public static int updateEquivalents(long id, float g_tot, float v_tot, float f_tot, float d_tot, float m_tot) {
		ContentValues values = new ContentValues();
		values.put("FLAG", 0);
		values.put("ID", id);
		values.put("MODCODE", 0);
		values.put("G_TOTAL", g_tot);
		values.put("G_WHL", 0);
		values.put("G_NWHL", 0);
		values.put("V_TOTAL", v_tot);
		values.put("V_DRKGR", 0);
		values.put("V_ORANGE", 0);
		values.put("V_STARCY", 0);
		values.put("V_TOMATO", 0);
		values.put("V_POTATO", 0);
		values.put("V_OTHER", 0);
		values.put("F_TOTAL", f_tot);
		values.put("F_CITMLB", 0);
		values.put("F_OTHER", 0);
		values.put("D_TOTAL", d_tot);
		values.put("D_MILK", 0);
		values.put("D_YOGURT", 0);
		values.put("D_CHEESE", 0);
		values.put("M_MPF", m_tot);
		values.put("M_MEAT", 0);
		values.put("M_ORGAN", 0);
		values.put("M_FRANK", 0);
		values.put("M_POULT", 0);
		values.put("M_FISH_HI", 0);
		values.put("M_FISH_LO", 0);
		values.put("M_EGG", 0);
		values.put("M_SOY", 0);
		values.put("M_NUTSD", 0);
		values.put("LEGUMES", 0);
		values.put("DISCFAT_OIL", 0);
		values.put("DISCFAT_SOL", 0);
		values.put("ADD_SUG", 0);
		values.put("A_BEV", 0);
		String[] args = {String.valueOf(id)};
		return database.update("FoodEquivTable", values, "ID=?", args);
	}
	
	/**
	 * Returns the next free id in the range reserved for user foods.
	 */
	public static int nextIdFor(String table, String idColumn) {
		// Only ids from 99000000 to 99999999 are read, sorted descending, so the first row holds
		// the largest one. For example, if the largest is 99000004 the result is 99000005; with no
		// id in that range the result is 99000000.
		int nextID;
		String[] columns = {idColumn};
		String where, orderBy;
		where = idColumn+">= ? and "
			+idColumn+" <= ?";
		String[] args = {String.valueOf(99000000),
			String.valueOf(99999999)};
		orderBy = idColumn+" desc";
		Cursor retval = database.query(table,  columns, where, args, null, null, orderBy);
		if(retval.moveToFirst())
		{
			nextID = retval.getInt(0)+1;
		}
		else nextID = 99000000;
		retval.close();
		return nextID;
	}
	
	/**
	 * Adds one FoodWeights row and returns its rowid, or -1 if the insert fails. The portionQty
	 * argument goes into portion_code, the column that getPortionWeight, getPortionsForFood and
	 * deleteFood use as the portion key.
	 */
	public static long insertFoodWeight(int foodCode, int subCode, int portionIndex, int portionQty, float portionWeight)
	{
		ContentValues values = new ContentValues();
		values.put("food_code", foodCode);
		values.put("sub_code", subCode);
		values.put("seq_num", portionIndex);
		values.put("portion_code", portionQty);
		values.put("portion_weight", portionWeight);
		return database.insert("FoodWeights", null, values);
	}
	
	/**
	 * The food_code column written here is matched against FoodWeights.portion_code by
	 * getPortionsForFood and deleteFood, and against descrCode by getPortionDescr.
	 */
	public static long insertPortionDescr(int foodCode, String portionDescr)
	{
		ContentValues values = new ContentValues();
		values.put("food_code", foodCode);
		values.put("portion_descr", portionDescr);
		return database.insert("FoodPortionDescr", null, values);
	}
	
	/**
	 * Writes one equivlog row per logged food. The group totals go into lower-case columns and the
	 * subgroups into upper-case ones, which SQLite treats as the same names. d_m_tot goes into
	 * m_mpf.
	 */
	public static long insertEquivLog(long id, float d_g_total, float d_v_total, float d_f_total,
			float d_d_total, float d_m_tot, float d_add_sug, float d_discfat_oil,
			float d_discfat_sol, long d_m_date, float d_weight, float d_calories, float d_a_bev, float d_d_cheese,
			float d_d_milk, float d_d_yogurt, float d_f_citmlb, float d_f_other, float d_g_nwhl,
			float d_g_whl, float d_legumes, float d_m_egg, float d_m_fish_hi, float d_m_fish_lo,
			float d_m_frank, float d_m_meat, float d_m_nutsd, float d_m_soy, float d_m_organ,
			float d_m_poult, float d_v_drkgr, float d_v_orange, float d_v_other, float d_v_potato,
			float d_v_starcy, float d_v_tomato, float d_d_nofat, float d_d_lowfat, float d_d_reducedfat, float d_d_fat) {
		ContentValues values = new ContentValues();
		values.put("food_code", id);
		values.put("g_total", d_g_total);
		values.put("v_total", d_v_total);
		values.put("f_total", d_f_total);
		values.put("d_total", d_d_total);
		values.put("m_mpf", d_m_tot);
		values.put("discfat_oil", d_discfat_oil);
		values.put("discfat_sol", d_discfat_sol);
		values.put("add_sug", d_add_sug);
		// Storing the day start lets getDailyTotals and getNutrientSums match a whole day with
		// m_date equality.
		values.put("m_date", AppUtils.startOfDay(d_m_date));
		// The weight is kept as a whole number of thousandths, truncated: 0.25 becomes 250 and
		// 0.2505 also becomes 250. deleteEquivLog and the exclusion filters in the sum methods
		// scale their weights the same way to find this row.
		values.put("weight", (long)(1000.f*d_weight));
		values.put("calories", d_calories);
		
		values.put("A_BEV", d_a_bev);
		values.put("D_CHEESE", d_d_cheese);
		values.put("D_MILK", d_d_milk);
		values.put("D_YOGURT", d_d_yogurt);
		values.put("F_CITMLB", d_f_citmlb);
		values.put("F_OTHER", d_f_other);
		values.put("G_NWHL", d_g_nwhl);
		values.put("G_WHL", d_g_whl);
		values.put("M_FISH_HI", d_m_fish_hi);
		values.put("M_FISH_LO", d_m_fish_lo);
		values.put("M_FRANK", d_m_frank);
		values.put("M_MEAT", d_m_meat);
		values.put("M_NUTSD", d_m_nutsd);
		values.put("M_ORGAN", d_m_organ);
		values.put("M_POULT", d_m_poult);
		values.put("M_SOY", d_m_soy);
		values.put("M_EGG", d_m_egg);
		values.put("LEGUMES", d_legumes);
		values.put("V_DRKGR", d_v_drkgr);
		values.put("V_ORANGE", d_v_orange);
		values.put("V_POTATO", d_v_potato);
		values.put("V_OTHER", d_v_other);
		values.put("V_STARCY", d_v_starcy);
		values.put("V_TOMATO", d_v_tomato);
		values.put("D_NOFAT", d_d_nofat);
		values.put("D_LOWFAT", d_d_lowfat);
		values.put("D_REDUCEDFAT", d_d_reducedfat);
		values.put("D_FAT", d_d_fat);
		
		return database.insert("equivlog", null, values);
	}
	
	public static long insertNutrientValue(long foodCode, int nutrientCode, float nutrientValue)
	{
		ContentValues values = new ContentValues();
		values.put("food_code", foodCode);
		values.put("nutrient_code", nutrientCode);
		values.put("nutrient_value", nutrientValue);
		return database.insert("NutrientValues", null, values);
	}
	
	/**
	 * The oil, fat and addsug parameters fill DISCFAT_OIL, DISCFAT_SOL and ADD_SUG, and m_legumes
	 * fills LEGUMES. Returns the new rowid, or -1 on failure.
	 */
	public static long insertFoodEquiv(
			long food_id, int flag, long equiv_code, float g_tot, float g_whl,
			float g_nwhl, float v_tot, float v_drkgr, float v_orange, float v_potato,
			float v_starcy, float v_tomato, float v_other,
			float f_tot, float f_citmlb, float f_other, float d_tot, float d_milk, float d_yogurt,
			float d_cheese, float m_mpf, float m_meat, float m_organ, float m_frank, float m_poult, float m_fish_hi,
			float m_fish_lo, float m_egg, float m_soy, float m_nutsd, float m_legumes, float oil, float fat, float addsug, float a_bev)
	{
		ContentValues values = new ContentValues();
		values.put("ID", food_id);
		values.put("FLAG", flag);
		values.put("MODCODE", equiv_code);
		values.put("G_TOTAL", g_tot);
		values.put("G_WHL", g_whl);
		values.put("G_NWHL", g_nwhl);
		values.put("V_TOTAL", v_tot);
		values.put("V_DRKGR", v_drkgr);
		values.put("V_ORANGE", v_orange);
		values.put("V_STARCY", v_starcy);
		values.put("V_TOMATO", v_tomato);
		values.put("V_POTATO", v_potato);
		values.put("V_OTHER", v_other);
		values.put("F_TOTAL", f_tot);
		values.put("F_CITMLB", f_citmlb);
		values.put("F_OTHER", f_other);
		values.put("D_TOTAL", d_tot);
		values.put("D_MILK", d_milk);
		values.put("D_YOGURT", d_yogurt);
		values.put("D_CHEESE", d_cheese);
		values.put("M_MPF", m_mpf);
		values.put("M_MEAT", m_meat);
		values.put("M_ORGAN", m_organ);
		values.put("M_FRANK", m_frank);
		values.put("M_POULT", m_poult);
		values.put("M_FISH_HI", m_fish_hi);
		values.put("M_FISH_LO", m_fish_lo);
		values.put("M_EGG", m_egg);
		values.put("M_SOY", m_soy);
		values.put("M_NUTSD", m_nutsd);
		values.put("LEGUMES", m_legumes);
		values.put("DISCFAT_OIL", oil);
		values.put("DISCFAT_SOL", fat);
		values.put("ADD_SUG", addsug);
		values.put("A_BEV", a_bev);
		return database.insert("FoodEquivTable", null, values);
	}
	
    /**
     * food_date holds the day start and food_weight holds thousandths of the weight, so
     * deleteFoodLog, getPortionCode and getFoodsForPeriod must convert their arguments the same
     * way. descrCode is stored in food_add_descr.
     */
    public static long insertFoodLog(long foodCode,  long foodDate,
            int foodPeriod, int portionCode,  float foodWeight, int descrCode)
    {
    	ContentValues values = new ContentValues();
    	values.put("food_code", foodCode);
    	values.put("food_date", AppUtils.startOfDay(foodDate));
    	values.put("food_period", foodPeriod);
    	values.put("portion_code", portionCode);
    	values.put("food_weight", (long)(1000.f*foodWeight));
    	values.put("food_add_descr", descrCode);
    	return database.insert("foodlog", null, values);
    }
	
	public static long insertMainFoodDescr(long mealCode, String mealDescr)
	{
		ContentValues values = new ContentValues();
    	values.put("food_id", mealCode);
    	values.put("food_name", mealDescr);
    	return database.insert("MainFoodDescr", null, values);
	}
	
	/**
	 * Builds and runs one ranking query for food suggestions. The mode selects the source list of
	 * foods; the outer query scores each food against today's remaining group amounts, and the
	 * food profile can filter out foods.
	 */
	public static Cursor queryFoodSuggestions(long date, String text, int modeOrNumNutrient)
	{
		String sql;
		String[] args = null;
		String subSql;
		
		// Profile 1 supplies the daily goal for the recommended totals. Consumed amounts come from
		// getDailyTotals with foodId 0 and weight 0, so no log entry is excluded and no food is
		// added.
		UserProfile profile = AppDatabase.getUserProfile(1);
		
		float[] recommended = AppDatabase.getRecommendedTotals(profile.getDailyGoal(), 0, profile);
		float[] consumed = AppDatabase.getDailyTotals(date, 0, 0L, 0.f, 0.f);
		
		float[] rest = {0.f,0.f,0.f,0.f,0.f,0.f,0.f};
		
		for (int i = 0; i < 7; i++)
		{
			rest[i] = recommended[i] - consumed[i];
		}
		// Modes 0 and 1 list foods from foodlog, mode 2 lists favorites, mode 3 lists user foods,
		// and any other value searches the typed text. The text argument is read only in that last
		// case.
		switch(modeOrNumNutrient)
		{
		case 0:
		case 1:
			switch(modeOrNumNutrient)
			{
				case 0:
					subSql = "\torder by countUsed desc, number, koef, adds, rest";
					break;
				case 1:	
					subSql = "\torder by number desc, koef, adds, rest"; 
					break;
				default: 
					subSql = "";
					break;
			}
			
			// Each mode must yield a derived table named descr with food_id, food_name,
			// descr_code, number and countUsed, because the outer query selects those columns.
			// Here foodlog is grouped per food_code so countUsed is the number of log entries for
			// the food; the name gets the additional description appended, or an empty string when
			// there is none.
			sql = " (select nameslog.food_code as food_id, nameslog.descr_code, "
					+ "nameslog.food_name||\" \"||ifnull(adescr.description,\"\") as food_name, "
					+ " nameslog.food_code,  nameslog.food_id as number, nameslog.countUsed "
					+ " from (select log.food_id, log.food_code,  log.descr_code, maindescr.food_name, log.countUsed "
					+ "from (select food_id, food_code, food_add_descr as descr_code, count(food_code) as countUsed "
					+ "from foodlog group by food_code ) as log"
					+ " inner join (select food_id as food_code, food_name from VDBMainFoodDescr ) as maindescr on"
					+ " log.food_code=maindescr.food_code ) as nameslog"
					+ " left join (select food_code, descr_code, description from addfooddescr ) as adescr on "
					+ "nameslog.food_code=adescr.food_code and nameslog.descr_code=adescr.descr_code ) as descr";
			
			break;
		case 2: 
			
			// Favorites are ordered by name first, since KEY_DATA is the food name.
			subSql = "\torder by KEY_DATA, koef, adds, rest"; 
			sql = " (select nameslog.food_code as food_id, nameslog.descr_code, nameslog.food_name||\" \"||"+
					"ifnull(adescr.description,\"\") as food_name,  nameslog.food_code, null as number, null as countUsed "
					+ " from (select  log.food_code,  log.descr_code, maindescr.food_name "
					+ "from (select food_code, descr_code from favfood ) as log "
					+ "inner join (select food_id as food_code, food_name from VDBMainFoodDescr ) as maindescr "
					+ "on log.food_code=maindescr.food_code ) "
					+ "as nameslog left join (select food_code, descr_code, description from addfooddescr ) as adescr on "
					+ "nameslog.food_code=adescr.food_code and nameslog.descr_code=adescr.descr_code ) as descr";
			
			break;
			
		case 3:
			// User foods are taken from the id range that nextIdFor allocates, and sorting by code
			// descending puts the most recent first.
			subSql = "\torder by food_code desc";
			sql = " (select  food_id,  food_name,  null as descr_code, null as number,  null as countUsed "
					+ " from VDBMainFoodDescr where food_id>=99000000 and food_id<=99999999 ) as descr ";
			break;
		default: 
			// every typed word has to be found in the name or in the additional description
			String[] typedText = new String[text.split("\\ ").length];
			typedText = text.split("\\ ");
			// Starting from (1) lets each word add " and ..." without a special case for the first
			// one.
			String sqlTyped = " (1) ";
			String[] typedArgs = new String[typedText.length];
			for (int i = 0; i < typedText.length; i++)
			{
				typedArgs[i] = "%"+typedText[i]+"%";
				sqlTyped+=" and (food_name like ?)";
			}
			
			typedText = text.split("\\ ");
			String sqlText1 = " (1) ";
			String[] descrArgs = new String[typedText.length];
			for (int i = 0; i < typedText.length; i++)
			{
				descrArgs[i] = "%"+typedText[i]+"%";
				sqlText1+=" and (description like ?)";
			}
			
			// The description placeholders come first in the SQL, so their arguments must come
			// first too. Example: "green apple" gives {"%green%","%apple%","%green%","%apple%"},
			// where the first pair binds the description likes and the second pair the name likes.
			args = new String[descrArgs.length + typedArgs.length];
			System.arraycopy(descrArgs, 0, args, 0, descrArgs.length);
			System.arraycopy(typedArgs, 0, args, descrArgs.length, typedArgs.length);
				
			// UNION joins foods whose additional description matches every word with foods whose
			// own name matches every word, and removes duplicate rows.
			sql = " (select  descr0.food_id,  descr0.food_name,  descr0.descr_code, null as number,  null as countUsed "
					+ " from  "
						+ "(  select  main.food_id,  main.food_name,  main.descr_code "
						+ " from  "
						+ "(select  fooddescr.food_id,  fooddescr.food_name||\" \"||addfooddescr.description as food_name,  addfooddescr.descr_code "
						+ " from (select food_id,  food_name from "
						+ " VDBMainFoodDescr ) as fooddescr inner join (select food_code, descr_code, description from addfooddescr where "
						+ sqlText1
						+ ") as addfooddescr on fooddescr.food_id=addfooddescr.food_code "
						+ " ) as main "
						+ " union "
						+ " select food_id,  food_name as descr,  null as descr_code "
						+ " from   VDBMainFoodDescr where "
					+ sqlTyped+" ) as descr0 ) as descr" ;
			
			subSql = "\torder by koef, adds, rest";
			break;
		}
		
		// Per-food equivalent amounts. The *_REST aliases hold the food's own amounts, and M_REST
		// adds nuts, eggs, soy and legumes to M_MPF.
		String equivSql = "(select id, G_TOTAL as G_REST, V_TOTAL as V_REST, F_TOTAL  as F_REST, D_TOTAL as D_REST, "
				+ "M_MPF + M_NUTSD + M_EGG + M_SOY+LEGUMES as M_REST,DISCFAT_OIL as OIL,DISCFAT_SOL as SOL,ADD_SUG as SUG, A_BEV as ALC from foodequivtable)";
		// Food profile 1 leaves out any food with meat, poultry, organ meat, franks or fish;
		// profile 2 also leaves out eggs, milk, cheese and yogurt. Other values keep every food.
		switch(profile.getFoodProfile())
		{
		case 1:
			equivSql = "(select id, G_TOTAL as G_REST, V_TOTAL as V_REST, F_TOTAL  as F_REST, D_TOTAL as D_REST, "
					+ "M_MPF + M_NUTSD + M_EGG + M_SOY+LEGUMES as M_REST,DISCFAT_OIL as OIL,DISCFAT_SOL as SOL,ADD_SUG as SUG, A_BEV as ALC from foodequivtable "
					+ "where M_MEAT=0 and M_POULT=0 and M_ORGAN=0 and M_FRANK=0 and M_FISH_HI=0 and M_FISH_LO=0)";
			break;
		case 2:
			equivSql = "(select id, G_TOTAL as G_REST, V_TOTAL as V_REST, F_TOTAL  as F_REST, D_TOTAL as D_REST, "
					+ "M_MPF + M_NUTSD + M_EGG + M_SOY+LEGUMES as M_REST,DISCFAT_OIL as OIL,DISCFAT_SOL as SOL,ADD_SUG as SUG, A_BEV as ALC from foodequivtable "
					+ "where M_MEAT=0 and M_POULT=0 and M_ORGAN=0 and M_FRANK=0 and M_FISH_HI=0 and M_FISH_LO=0 "
					+ "and M_EGG=0 and D_MILK=0 and D_CHEESE=0 and D_YOGURT=0)";
			break;
		default:
			break;
		}
		
		// The innermost select joins equivalents to the chosen food list, the next one adds ASUG =
		// SUG + SOL, and the next computes each group's overshoot. In SQLite a comparison is 1 or
		// 0, so it works as a gate. *_OVER is how far consumed plus the food goes past the
		// recommendation while consumed is still within it: with G0 = 3, G1 = 6 and G_REST = 4,
		// (4+3)/6 - 1 = 0.1667. *_ABS_OVER applies once consumed is already past it: with G0 = 7
		// it becomes (7+4)/6 - 1 = 0.8333. koef sums both, so foods with a lower koef come first.
		sql = "select _id, "
				+ "\tmeal as KEY_DATA,"
				+"\tG_OVER+V_OVER+F_OVER+D_OVER+M_OVER+OIL_OVER+ASUG_OVER+G_ABS_OVER+V_ABS_OVER+F_ABS_OVER+D_ABS_OVER+M_ABS_OVER+OIL_ABS_OVER+ASUG_ABS_OVER as koef, "
				+ "\tG_OVER+V_OVER+F_OVER+D_OVER+M_OVER+OIL_OVER+ASUG_OVER+OIL+SUG+ALC+SOL as over, "
				+"\tG_ABS_OVER+V_ABS_OVER+F_ABS_OVER+D_ABS_OVER+M_ABS_OVER+OIL_ABS_OVER+ASUG_ABS_OVER as abs_over,"
				+"\t(G_REST>0)*(G_REST+G0)+(V_REST>0)*(V_REST+V0)+(F_REST>0)*(F_REST+F0)+(D_REST>0)*(D_REST+D0)+(M_REST>0)*(M_REST+M0) as rest,"
				+"\t(OIL>0)*(OIL+O0)+(ASUG>0)*(ASUG+S0)+ALC as adds,"
				+"\tG_REST,"
				+"\tV_REST,"
				+"\tF_REST,"
				+"\tD_REST,"
				+"\tM_REST,"
				+"\tSOL,"
				+"\tSUG,"
				+"\tOIL,"
				+ "\tdescr_code, "
				+ "\tALC, "
				+ "\tnumber, "
				+ "\tcountUsed, "
				+ "\tfood_code "
				+ "\tfrom "
					+ "\t(select "
				+"\tmeal,"
				+"\t((G_REST+G0)/G1>1)*(G0/G1<=1)*((G_REST+G0)/G1-1) as G_OVER,"
				+"\t(G0/G1>1)*(G_REST>0)*((G0+G_REST)/G1-G1/G1) as G_ABS_OVER,"
				+"\t((V_REST+V0)/V1>1)*(V0/V1<=1)*((V_REST+V0)/V1-1) as V_OVER,"
				+"\t(V0/V1>1)*(V_REST>0)*((V0+V_REST)/V1-V1/V1) as V_ABS_OVER,"
				+"\t((F_REST+F0)/F1>1)*(F0/F1<=1)*((F_REST+F0)/F1-1) as F_OVER,"
				+"\t(F0/F1>1)*(F_REST>0)*((F0+F_REST)/F1-F1/F1) as F_ABS_OVER,"
				+"\t((D_REST+D0)/D1>1)*(D0/D1<=1)*((D_REST+D0)/D1-1) as D_OVER,"
				+"\t(D0/D1>1)*(D_REST>0)*((D0+D_REST)/D1-D1/D1) as D_ABS_OVER,"
				+"\t((M_REST+M0)/M1>1)*(M0/M1<=1)*((M_REST+M0)/M1-1) as M_OVER,"
				+"\t(M0/M1>1)*(M_REST>0)*((M0+M_REST)/M1-M1/M1) as M_ABS_OVER,"
				+"\t((OIL+O0)/O1>1)*(O0/O1<=1)*((OIL+O0)/O1-1) as OIL_OVER,"
				+"\t(O0/O1>1)*(OIL>0)*((O0+OIL)/O1-O1/O1) as OIL_ABS_OVER,"
				+"\t((ASUG+S0)/S1>1)*(S0/S1<=1)*((ASUG+S0)/S1-1) as ASUG_OVER,"
				+"\t(S0/S1>1)*(ASUG>0)*((S0+ASUG)/S1-S1/S1) as ASUG_ABS_OVER," 
				+"\tG_REST,"
				+"\tV_REST,"
				+"\tF_REST,"
				+"\tD_REST,"
				+"\tM_REST,"
				+"\tSOL,"
				+"\tSUG,"
				+"\tOIL,"
				+"\tALC, "+
				
				"\t_id, \tdescr_code, \tASUG, \tnumber, \tcountUsed, \tfood_code "
				+ "\tfrom "
				+ "\t(select \tKEY_DATA as  meal,"
				+"\tSUG+SOL as ASUG,"
				+"\tG_REST,"
				+"\tV_REST,"
				+"\tF_REST,"
				+"\tD_REST,"
				+"\tM_REST,"
				+"\tSOL,"
				+"\tSUG,"
				+"\tOIL,"
				+"\tALC, "
				+ "\tdescr_code, "
				+ "\t_id, "
				+ "\tnumber, "
				+ "\tcountUsed, "
				+ "\tfood_code "
				+ "\tfrom"
				+"\t(select distinct  descr.food_name  as  KEY_DATA, descr.descr_code as descr_code, equiv.id as  _id, equiv.G_REST, equiv.V_REST, equiv.F_REST, equiv.D_REST, equiv.M_REST, equiv.OIL, equiv.SOL, equiv.SUG, equiv.ALC, descr.number, descr.countUsed, descr.food_id as food_code "
						+"\tfrom "+equivSql+" as equiv "
						+" inner join "+sql+" on equiv.id = descr.food_id"
				+"\t)"
				+"\t) as main "
				+ "\t) as top "
				+ subSql;
		
		// G0..S0 stand for the consumed amounts, G1..S1 for the recommended ones
		String[] numNutrients = {"G0", "V0", "F0", "D0", "M0", "O0", "S0"};
		// G0..S0 are replaced by consumed[i] and G1..S1 by recommended[i]. The order of both
		// arrays follows getDailyTotals and getRecommendedTotals, so S0 is consumed solid fat plus
		// added sugar, and S1 is recommended ADD_SUG.
		String[] nutrients = {"G1", "V1", "F1", "D1", "M1", "O1", "S1"};
		for(int i=0; i< numNutrients.length; i++)
		{
			// If a recommended value is 0, for example because no FoodEquivTable row matched,
			// SQLite returns NULL for the divisions and koef becomes NULL for every food.
			sql = sql.replaceAll(numNutrients[i], String.valueOf(consumed[i]));
			sql = sql.replaceAll(nutrients[i], String.valueOf(recommended[i]));
		}
		
		// args stays null for modes 0 to 3, which have no placeholders.
		return database.rawQuery(sql, args);
	}
	
	/**
	 * Returns the cursor already on its first row, or null when nothing matches, so callers must
	 * not assume it starts before the first row. Requested columns go through projectionMap, and
	 * the query uses the helper's readable database rather than the static handle.
	 */
	private static Cursor queryDescriptions(String selection, String[] selectionArgs, String[] columns) {
		Cursor cursor = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("VDBMainFoodDescr");
		builder.setProjectionMap(projectionMap);
		cursor = builder.query(
				dbHelper.getReadableDatabase(),
				columns,
				selection,
				selectionArgs,
				null /* groupBy */,
				null /* having */,
				null /* sortOrder */
			);
		if (cursor == null) {
			return null;
		}
		else if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		return cursor;
	}
	
	/**
	 * Lists foods that fit what remains of the day. rest[i] is recommended minus consumed, and
	 * each *_REST column is what would remain after eating the food. Example: G recommended 6 and
	 * consumed 4 give rest 2, so a food with G_TOTAL 1.5 qualifies and has G_REST 0.5.
	 */
	public static Cursor queryFoodsForRest(float[] consumed, float[] recommended, String pattern)
	{
		float[] rest = {0.f,0.f,0.f,0.f,0.f,0.f,0.f};
		for (int i = 0; i < 7; i++)
		{
			rest[i] = recommended[i] - consumed[i];
		}
		// A food qualifies when at least one of the first five groups is positive and below that
		// group's remainder. The order puts the least oil, solid fat and sugar first; for each
		// group, leftovers sort ascending while there is still room and descending once it is used
		// up. rest[5] and rest[6] are not part of the query.
		String sql = "select distinct descr.food_name as test, equiv.id as _id, equiv.G_REST, equiv.V_REST, equiv.F_REST, equiv.D_REST, equiv.M_REST, equiv.OIL, equiv.SOL, equiv.SUG  from (select id, "
				+ rest[0] + "-G_TOTAL as G_REST," + rest[1] + "-V_TOTAL as V_REST,"
				+ rest[2] + "-F_TOTAL as F_REST," + rest[3] + "-D_TOTAL as D_REST,"
				+ rest[4]
				+ "-M_MPF as M_REST,DISCFAT_OIL as OIL,DISCFAT_SOL as SOL,ADD_SUG as SUG from foodequivtable where(G_TOTAL >0 and G_TOTAL<"
				+ rest[0] + ") or (V_TOTAL > 0 and V_TOTAL<" + rest[1]
				+ ") or ( F_TOTAL > 0 and F_TOTAL < " + rest[2] + ") or (D_TOTAL > 0 and  D_TOTAL < "
				+ rest[3] + ") or (M_MPF > 0 and M_MPF < " + rest[4]
				+ ")  ) as equiv  inner join (select food_id,  food_name from " + "VDBMainFoodDescr"
				+ (!pattern.equals("") ? " where food_name like ?" : "")
				+ "  ) as descr on equiv.id = descr.food_id "
				+ " order by  OIL asc, SOL asc, SUG asc, V_REST " + (rest[1] > 0.f ? "asc" : "desc")
				+ ",F_REST " + (rest[2] > 0.f ? "asc" : "desc") + ", D_REST "
				+ (rest[3] > 0.f ? "asc" : "desc") + ", G_REST " + (rest[0] > 0.f ? "asc" : "desc")
				+ ", M_REST " + (rest[4] > 0.f ? "asc" : "desc");
		// The pattern is bound as given, so the caller supplies any % wildcards; an empty pattern
		// removes the name filter.
		String[] args = (!pattern.equals("") ? new String[] {pattern} : null);
		return database.rawQuery(sql, args);
	}
	
	/**
	 * Finds the suggestion row by SQLite rowid, which buildProjectionMap exposes as the intent
	 * data id; returns null when there is no such row.
	 */
	public Cursor querySuggestions(String rowId, String[] columns) {
		String selection = " rowid = ?";
		String[] selectionArgs = {rowId};
		return queryDescriptions(selection, selectionArgs, columns);
	}

	
	/**
	 * Builds the column aliases handed to the SQLiteQueryBuilder for search suggestions.
	 */
	private static HashMap buildProjectionMap() {
		HashMap map = new HashMap();
		map.put(SearchManager.SUGGEST_COLUMN_TEXT_1, "food_name AS "+SearchManager.SUGGEST_COLUMN_TEXT_1);
		map.put(BaseColumns._ID, "food_id AS "+BaseColumns._ID) ;
		// Exposing rowid as the intent data id gives querySuggestions the key it needs to look the
		// same row up again.
		map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, " rowid AS " +
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID) ;
		return map;
	}
	
	
	/**
	 * Returns the entry at position recordPos in the period's log, or null when the period is
	 * empty. If recordPos is past the end, the loop stops on the last row and that row is
	 * returned: with 3 rows and recordPos 5 the result is row 2.
	 */
	public static FoodEntry getFoodLogItem(long date, int period, int recordPos)
	{
		FoodEntry retval = null;
		Cursor foods = getFoodsForPeriod(date, period);
		if(foods.moveToFirst())
		{
			int count = 0;
			while(count!=recordPos&&foods.moveToNext()) count++;
			{
				// Column order comes from getFoodsForPeriod: 0 name, 1 weight in thousandths, 2
				// food code, 3 foodlog row id, 4 description code.
				float foodWeight = foods.getLong(1)/1000.f;
				String foodName = foods.getString(0);
				Long foodCode = foods.getLong(2);
				long logId = foods.getLong(3);
				int descrCode = foods.getInt(4);
				foods.close();
				retval = new FoodEntry(foodCode, foodName, foodWeight, period, logId, descrCode);
			}
		}
		foods.close();
		
		return retval;
	}
	
	/**
	 * Columns are read by position, so the user_profiles order must stay: 1 activity, 2 age, 5
	 * goal weight, 6 height, 7 launches, 8 sex, 9 units, 10 weight, 11 birthday, 12 goal calories,
	 * and 13 user_profile, added by upgradeUserProfile.
	 */
	public static UserProfile getUserProfile(int id)
	{
		Cursor row = database.query("user_profiles",
				null, "user_id="+id,
				null, null, null, null);
		
		UserProfile retval;
		
		if(row.moveToNext())
		{
			boolean metricUnits = (row.getInt(9) == 1);
			boolean male = (row.getInt(8) == 1);
			int activity = row.getInt(1);
			int age = row.getInt(2);
			long birthday = row.getLong(11);
			
			float height = row.getFloat(6);
			float weight = row.getFloat(10);
			float targetWeight = row.getFloat(5);
			
			int dailyTarget = row.getInt(12);
			
			int launches = row.getInt(7);
			int foodProfile = row.getInt(13);
			retval = new UserProfile(id, metricUnits, age, male,
					activity, height, weight, targetWeight, launches, birthday, dailyTarget,
					foodProfile);
		}
		 
		else
		{
			// When no row exists a default profile is returned and nothing is written: not metric,
			// age 30, not male, activity 0, height 60, weight and target 170, launches -1,
			// birthday 0, goal 2500, food profile 0.
			retval = new UserProfile(id, false, 30,false,0,60,170, 170,-1,0, 2500,0);
		}
		
		row.close();

		return retval;
	}
	
	/**
	 * Returns an empty string both when no row matches and when the description is NULL.
	 */
	public static String getAddFoodDescr(long food_code, int descr_code, RecordActivity record)
	{
		String select = "food_code=? and descr_code=?";
		String [] args = {String.valueOf(food_code), String.valueOf(descr_code)};
		String [] columns = {"description"};
		
		Cursor row = database.query("AddFoodDescr", columns,
			select, args, null, null, null);
		boolean exists = row.moveToFirst();
		String retval = "";
		if(exists) 
		{
			if(!row.isNull(0))
			{
				retval = row.getString(0);
			}
		}
		row.close();
		return retval;
	}

	public static void close()
	{
		if(dbHelper!=null) dbHelper.close();
		
		if(database!=null&&database.isOpen()) database.close();
	}

	public static void deleteEquivLog(long foodCode, long foodLogDate, float foodWeight)
	{
		// The date and weight must be converted exactly as in insertEquivLog, or no row matches; a
		// weight of 0.25 is searched as "250".
		foodLogDate = AppUtils.startOfDay(foodLogDate);
		String[] args = {String.valueOf(foodCode), String.valueOf(foodLogDate), String.valueOf((long)(1000.f*foodWeight))};
		// One row that matches code, day and scaled weight is removed; an equal entry stays.
		database.delete("equivlog", "rowid in (select rowid from equivlog where food_code=? and m_date=? and weight=? limit 1)", args);
	}
	
	/**
	 * The subquery picks one foodlog row id, so only one of several equal entries for the same
	 * day, meal period and weight is deleted.
	 */
	public static void deleteFoodLog(long foodCode, long foodLogDate,
			int foodPeriod, float foodWeight)
	{
		foodLogDate = AppUtils.startOfDay(foodLogDate);
		String[] args = {String.valueOf(foodCode), String.valueOf(foodLogDate),
				String.valueOf(foodPeriod), String.valueOf((long)(1000.f*foodWeight))};
		database.delete("foodlog", 
				"food_id in (select food_id from foodlog where food_code=? and food_date=? and food_period=? and food_weight=? limit 1)"
				, args);
	}
	
	/**
	 * Replaces the shared context and helper, then asks the helper to create or copy and then open
	 * its database. An IOException becomes an Error; a SQLException is passed on unchanged.
	 */
	public static void reopen(Context ownerContext)
	{
		context = ownerContext;
		dbHelper = new DatabaseHelper(context, "smartcalories", null, 68);

	      try
	      {
	          dbHelper.getDatabase();
	      }
	      catch (IOException ioe)
	      {
	          throw new Error("Unable to create database");
	      }

	      try
	      {
	    	  dbHelper.openDatabase();
	      }
	      catch (SQLException sqle)
	      {
	          throw sqle;
	      }
	      
	      barLefts = new ArrayList();
	      barTops = new ArrayList();
	      barRights = new ArrayList();
	      barBottoms = new ArrayList();
		
	}
	
	/**
	 * If the daily goal is 0, computes one from height, weight, age, sex and activity before
	 * writing. The target weight is used when it is positive, otherwise the current weight.
	 */
	public static void saveUserProfile(UserProfile profile)
	{
		ContentValues values = new ContentValues();
		
		float weight;
		if(profile.getTargetWeight()>0.f) 
		{
			weight = profile.getTargetWeight();
		}
		else
		{
			weight = profile.getWeight();
		}
		
		float height = profile.getHeight();
        // Indexed by getActivityLevel(), so only levels 0, 1 and 2 are valid.
        float[] activityFactors = {1.2f, 1.375f, 1.55f};
		
		if (profile.getDailyGoal() == 0)
        {
            int result;
            if (weight != 0 && height != 0)
                {
                    Calendar cal  = Calendar.getInstance();
                    Date today = cal.getTime();
                    cal.setTimeInMillis(profile.getBirthday());
                    Date birthday= cal.getTime();
                    
                    // This is the difference in years between now and the birthday. When both
                    // fall in the same year, getAge() is used as the age instead.
                    long age = today.getYear() - birthday.getYear();
                    if(age==0) age = profile.getAge();

                    // height and weight are kept in inches and pounds whatever units are shown
                    {
                        // After this conversion height is in centimetres and weight in kilograms,
                        // which the formulas below expect.
                        height = 2.54f * height;
                        weight = 0.453592f * weight;
                    }

                    if (profile.isMale())
                    {
                        // Example for a man of 80 kg, 180 cm and age 30 at activity level 1: (1125
                        // + 805 - 150) * 1.375 = 2447.5, which rounds to 2448. getActivityLevel()
                        // must be 0..2, or activityFactors throws.
                        result = Math.round((height * 6.25f + (weight * 10.f + 5.f) - age * 5L) * activityFactors[profile.getActivityLevel()]);
                    }
                    else
                    {
                        // Example for a woman of 60 kg, 165 cm and age 40 at level 0: (1031.25 +
                        // 600 - 161 - 200) * 1.2 = 1524.3, which rounds to 1524.
                        result = Math.round((height * 6.25f + (weight * 10.f + -161.f) - age * 5L) * activityFactors[profile.getActivityLevel()]);
                    }
                }
                else
                {
                    // Reached only when weight or height is 0, so the goal stays 0.
                    result = profile.getDailyGoal();
                }
                profile.setDailyGoal(result);
        }
		
		// The row with user_id 1 is updated whatever id the profile carries; if that row does not
		// exist, update changes nothing and no row is inserted. The booleans are stored as 1 or 0,
		// which getUserProfile compares with 1.
		values.put("user_activity", profile.getActivityLevel());
		values.put("user_age", profile.getAge());
		values.put("user_birthday", profile.getBirthday());
		values.put("user_goal_calories", profile.getDailyGoal());
		values.put("user_goal_weight", profile.getTargetWeight());
		values.put("user_height", profile.getHeight());
		values.put("user_launches", profile.getLaunches());
		values.put("user_sex", profile.isMale());
		values.put("user_units", profile.isMetricUnits());
		values.put("user_profile", profile.getFoodProfile());
		values.put("user_weight", profile.getWeight());
		values.put("user_id", 1);
		
		long result = database.update("user_profiles", values, 
				"user_id = 1", null);
	}
	
	/**
	 * A quantity of 0 removes the product's row. Otherwise replace inserts the row or overwrites
	 * it by _id; because SQLite REPLACE deletes the old row first, dc and alert lose their earlier
	 * values.
	 */
	public static void setPurchaseQuantity(String productId, int quantity)
	{
		if (quantity == 0)
		{
			String[] args =
			{
				productId
			};
			database.delete("purchased", "_id=?", args);
		}
		else
		{
			ContentValues invalue = new ContentValues();
			invalue.put("_id", productId);
			invalue.put("quantity", quantity);
			database.replace("purchased", null, invalue);
		}
	}
	
	/**
	 * Writes all four purchased columns together, so no earlier value is carried over.
	 */
	public static void setPurchaseDetails(String productId, int quantity, int degreeCalories, int alertVolume)
	{
		ContentValues invalue = new ContentValues();
		invalue.put("_id", productId);
		invalue.put("quantity", quantity);
		invalue.put("dc", degreeCalories);
		invalue.put("alert", alertVolume);
		database.replace("purchased", null, invalue);
		
	}
	
	/**
	 * Logs every row of the given table whose food_id is at least foodCode; the table name is
	 * added to the SQL text as given.
	 */
	public static void printFoods(String DB_TABLE, long foodCode)
	{
		AppUtils.logInfo("start printing "+DB_TABLE+"...");
		String[] columns = {"food_id", "food_name"};
		String selection = "food_id>=?";
		String[] args = {String.valueOf(foodCode)};
		Cursor foods = database.query(DB_TABLE, columns, selection, args, null, null, null);
		
		if(foods.moveToFirst()) do
		{
			foodCode = foods.getLong(0);
			String mealDescr = foods.getString(1);
			AppUtils.logInfo("food_id = "+foodCode+" meal_name = "+mealDescr);
		}
		while(foods.moveToNext());
		foods.close();
		
		AppUtils.logInfo("end printing VDB_MainFoodDescr...");
	}
	
	/**
	 * The state is stored as its enum ordinal. Replace keyed on the order id means a later call
	 * for the same order overwrites its earlier row.
	 */
	public static void insertHistory(String orderId, String productId, PurchaseState state, long purchaseTime, String developerPayload)
	{
		ContentValues values = new ContentValues();
		values.put("_id", orderId);
		values.put("productId", productId);
		values.put("state", state.ordinal());
		values.put("purchaseTime", purchaseTime);
		values.put("developerPayload", developerPayload);
		database.replace("history", null, values);
	}
	
	/**
	 * Returns true only when at least one favorite row was removed.
	 */
	public static boolean deleteFavorite(long foodCode, int descrCode)
	{
		String [] args = {String.valueOf(foodCode), String.valueOf(descrCode)};
		
		return database.delete("favfood",
				"food_code=? and descr_code=?",
				args)>0;
	}

	/**
	 * Opening the file read-only is the test: a SQLiteException means it cannot be opened and the
	 * result is false.
	 */
	public static boolean databaseExists(String dbName)
	{
		SQLiteDatabase checkDB = null;

		try{
				checkDB = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), 
					null, SQLiteDatabase.OPEN_READONLY);
		}
		catch(SQLiteException e){
				// the database doesn't exist yet
		}

		if(checkDB != null){
				checkDB.close();
		}

		return checkDB != null ? true : false;
	}
	
	/**
	 * Splits a group's recommended total into subgroup targets. Grains and fruit are split in
	 * halves and dairy is split 20/20/20/40, so a dairy total of 3 gives 0.6, 0.6, 0.6 and 1.2.
	 * Vegetables and protein divide entries of getRecommendedForGroup by 7. Any other code, or a
	 * food profile other than 0 to 2, returns null.
	 */
	public static float[] getRecommendedAmounts(int nutrientCode, int dailyTarget, int daysInterval, UserProfile user)
	{
		float[] retval = null;
		switch(nutrientCode)
		{
		case 0:
			retval = new float[2];
			float totalG = getRecommendedForGroup(dailyTarget, daysInterval, user, 0)[0];
			retval[0] = 0.5f*totalG;
			retval[1] = 0.5f*totalG;
			break;
		case 2:
			retval = new float[2];
			float totalF = getRecommendedForGroup(dailyTarget, daysInterval, user, 2)[0];
			retval[0] = 0.5f*totalF;
			retval[1] = 0.5f*totalF;
			break;
		case 3:
			retval = new float[4];
			float totalD = getRecommendedForGroup(dailyTarget, daysInterval, user, 3)[0];
			retval[0] = 0.2f*totalD;
			retval[1] = 0.2f*totalD;
			retval[2] = 0.2f*totalD;
			retval[3] = 0.4f*totalD;
			break;
		case 1:
			float[] vegs = getRecommendedForGroup(dailyTarget, daysInterval, user, 1);
			retval = new float[4];
			// Entries 1 to 4 of the vegetable result are V_DRKGR, V_STARCY, V_ORANGE and V_OTHER,
			// in the column order of getRecommendedForGroup.
			retval[0] = (float) (vegs[1]/7f);
			retval[1] = (float) (vegs[2]/7f);
			retval[2] = (float) (vegs[3]/7f);
			retval[3] = (float) (vegs[4]/7f);
			break;
		case 4:
			float[] meats = getRecommendedForGroup(dailyTarget, daysInterval, user, 4);
			switch(user.getFoodProfile())
			{
			case 0:
				// For code 4 the entries are, in order, M_MPF, M_MEAT, M_FISH_HI, M_EGG, M_POULT,
				// M_NUTSD, LEGUMES, M_SOY and V_TOTAL, so meats[1] is meat, meats[2] fish and
				// meats[5] nuts. The seven parts follow the order of getNutrientSums for profile
				// 0.
				float meat = meats[1]/7f;
				float fish = meats[2]/7f;
				float nuts = meats[5]/7f;
				retval = new float[7];
				
				retval[0] = meat*0.5f;
				retval[1] = fish;
				retval[2] = meat*0.1f;
				retval[3] = meat*0.4f;
				retval[4] = nuts*0.6f;
				retval[5] = meats[6]/7f;
				retval[6] = nuts*0.4f;
				
				break;
				
			case 1:
				retval = new float[4];
				
				// Profile 1 gives egg, nuts, legumes and soy, and profile 2 gives nuts, legumes
				// and soy, the same order in which getNutrientSums returns them.
				retval[0] = meats[3]/7;
				retval[1] = meats[5]/7;
				retval[2] = meats[6]/7;
				retval[3] = meats[7]/7;
				
				break;
				
			case 2:
				retval = new float[3];				
				
				retval[0] = meats[5]/7;
				retval[1] = meats[6]/7;
				retval[2] = meats[7]/7;
				
				break;
			}
			
			break;
		}
		return retval;
	}

	/**
	 * Looks up the recommended group totals for a calorie target and scales them by the number of
	 * days. Index 7 holds the target times the day count.
	 */
	public static float[] getRecommendedTotals(int target, int days,
			UserProfile user) {
		int[] daysCount =
		{ 1, 7, 30 };

		float[] daysTotals =
		{ 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0 };

		daysTotals[7] = daysCount[days] * target;

		// The target is rounded down to an even hundred: 2450 and 2550 both give 24 hundreds, then
		// 2400.
		int target_calories = Math.round(target / 100) - Math.round(target / 100) % 2;
		target_calories *= 100;

		// The result is clamped to 1000..3200, so 3500 becomes 3200.
		if (target_calories >= 3200)
		{
			target_calories = 3200;
		}

		if (target_calories <= 1000)
		{
			target_calories = 1000;
		}

		int profileIndex = 0;
		if (user != null)
		{
			profileIndex = user.getFoodProfile();
		}

		// The row id is the food profile plus one, followed by the calorie level: profile 0 at
		// 2400 gives "12400", profile 1 at 1800 gives "21800".
		String idPrefix = "" + ++profileIndex;

		String equivId = idPrefix + target_calories;

		String[] col =
		{ "G_TOTAL", "V_TOTAL", "F_TOTAL", "D_TOTAL", "M_MPF", "DISCFAT_OIL", "ADD_SUG" };

		String[] args =
		{ equivId };
		Cursor counts = database.query("FoodEquivTable", col, "ID=?", args, null, null, null);
		if (counts.moveToFirst())
		{
			for (int i = 0; i < 7; i++)
			{
				// days must be 0, 1 or 2, meaning 1, 7 or 30 days; any other value throws. If no
				// row matches, the group totals stay 0.
				float tmp = counts.getFloat(i) * daysCount[days];
				{
					daysTotals[i] = tmp;
				}
			}
		}
		
		counts.close();

		return daysTotals;
	}

	/**
	 * Reads one group's total and subgroup columns from the same FoodEquivTable row as
	 * getRecommendedTotals, scaled by the day count.
	 */
	public static float[] getRecommendedForGroup(int target, int days, UserProfile user,
			int nutrientCode) {
		String[] col = new String[] {};
		// Nine slots fit the longest column list, the protein group; shorter lists leave the rest
		// at 0.
		float[] daysTotals =
		{ 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f };
		int[] daysCount =
		{ 1, 7, 30 };

		switch (nutrientCode)
		{
		case 0:
			col = new String[]
			{ "G_TOTAL" };
			break;
		case 1:
			col = new String[]
			{ "V_TOTAL", "V_DRKGR", "V_STARCY", "V_ORANGE", "V_OTHER" };
			break;
		case 2:
			col = new String[]
			{ "F_TOTAL" };
			break;
		case 3:
			col = new String[]
			{ "D_TOTAL" };
			break;
		case 4:
			col = new String[]
			{ "M_MPF", "M_MEAT", "M_FISH_HI", "M_EGG", "M_POULT", "M_NUTSD", "LEGUMES", "M_SOY", "V_TOTAL" };
			break;
		}

		int target_calories = Math.round(target / 100) - Math.round(target / 100) % 2;
		target_calories *= 100;

		if (target_calories >= 3200)
		{
			target_calories = 3200;
		}

		if (target_calories <= 1000)
		{
			target_calories = 1000;
		}

		int profileIndex = 0;

		if (user != null)
		{
			profileIndex = user.getFoodProfile();
		}

		String idPrefix = "" + ++profileIndex;

		String equivId = idPrefix + target_calories;

		String[] args =
		{ equivId };

		Cursor counts = database.query("FoodEquivTable", col, "ID=?", args, null, null, null);
		if (counts.moveToFirst())
		{
			for (int i = 0; i < col.length; i++)
			{
				float tmp = counts.getFloat(i) * daysCount[days];
				{
					daysTotals[i] = tmp;
				}
			}
		}
		
		counts.close();

		return daysTotals;
	}
	
	/**
	 * Sums one group's subgroup amounts in equivlog over the interval, leaving out entries that
	 * match foodId and oldFoodWeight. It then adds the amounts of foodId at foodWeight, so an
	 * edited entry is counted at its new weight only.
	 */
	public static float[] getNutrientSums(int nutrientCode, long foodLogDate,
			int daysInterval, long foodId, float oldFoodWeight, float foodWeight,
			UserProfile profile)
	{
		foodLogDate = AppUtils.startOfDay(foodLogDate);
		
		String[] columns = new String[] {};
		float[] retval = {};
		switch(nutrientCode)
		{
		case 0:
		{
		    columns = new String[] {
		    		"sum(G_WHL)",
		    		"sum(G_NWHL)"
		    		};
			break;
		}
	
		case 2:
		{
		    columns = new String[] {
					"sum(F_CITMLB)", 
					"sum(F_OTHER)"
		    		};
			break;
		}
		
		case 3:
		{
		    columns = new String[] {
					"sum(D_NOFAT)",
					"sum(D_LOWFAT)",
					"sum(D_REDUCEDFAT)",
					"sum(D_FAT)"
		    		};
			break;
		}
		// Starchy and potato, and orange and tomato, are combined into single entries, giving four
		// vegetable values.
		case 1:
		{
		    columns = new String[] {
					"sum(V_DRKGR)", 
					"sum(V_STARCY) + sum(V_POTATO)",
					"sum(V_ORANGE) + sum(V_TOMATO)",
					"sum(V_OTHER)"			};
			break;
		}
		case 4:
		{
			// The protein columns depend on the food profile and follow the order of
			// getRecommendedAmounts for the same profile.
			switch(profile.getFoodProfile())
			{
			case 0:
				columns = new String[] {
						"sum(M_MEAT) + sum(M_ORGAN) + sum(M_FRANK)",
						"sum(M_FISH_HI) + sum(M_FISH_LO)",
						"sum(M_EGG)",
						"sum(M_POULT)",
						"sum(M_NUTSD)",
						"sum(LEGUMES)",
						"sum(M_SOY)"
						};
						break;
			case 1:
				columns = new String[] {
						"sum(M_EGG)",
						"sum(M_NUTSD)",
						"sum(LEGUMES)",
						"sum(M_SOY)"
						};
						break;
				
				
			case 2:
				columns = new String[] {
						"sum(M_NUTSD)",
						"sum(LEGUMES)",
						"sum(M_SOY)"
						};
						break;
			}
			
			
			break;
		}
		}
		retval = new float[columns.length];
		String select = "";
		switch(daysInterval)
		{
		case 0:
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(foodLogDate);
			
			// Equality works because insertEquivLog stores the day start.
			select = "m_date="+String.valueOf(foodLogDate);
			break;
		case 1:
			
			cal = Calendar.getInstance();
			cal.setTimeInMillis(foodLogDate);
			// The lower bound is exclusive, so with day-start dates the range is the given day and
			// the six before it. The monthly case works the same way: on March 15 it covers
			// February 16 to March 15.
			cal.add(Calendar.DATE, -7);
			long firstDay = cal.getTimeInMillis();
			
			select = "m_date<="+String.valueOf(foodLogDate)+
			" and m_date"+
			" >"+String.valueOf(firstDay);
			break;
		case 2:
			cal = Calendar.getInstance();
			cal.setTimeInMillis(foodLogDate);
			cal.add(Calendar.MONTH, -1);
			firstDay = cal.getTimeInMillis();
			
			select = "m_date<="+String.valueOf(foodLogDate)+
			" and m_date"+
			" >"+String.valueOf(firstDay);
			break;
		}
		
		String[] excludeArgs = null;
		
		if(foodId!=0)
		{
			// Every entry in the range with this code and scaled weight is left out, not only one
			// of them.
			select+=" and not (food_code = ? and weight"+
			" = ?)";
			excludeArgs = new String[] {String.valueOf(foodId), String.valueOf((long)(1000.f*oldFoodWeight))};
		}
		Cursor counts = database.query("equivlog", columns, select, excludeArgs, null, null, null);
		
		if(counts.moveToFirst())
		{	
			for(int j=0; j<columns.length; j++)
			{
				retval[j] = counts.getFloat(j);
			}
		}
		counts.close();
		if(foodId>0&&nutrientCode!=3)
		{
			select = "ID = "+foodId;
			// The same sum(...) expressions are run over the single FoodEquivTable row, giving its
			// per-100 values; each is scaled by foodWeight/100. Example: G_WHL 2 with weight 150
			// adds 3.
			Cursor addition = database.query(
				"FoodEquivTable", columns, select, null, null, null, null);
			if(addition.moveToFirst())
			{
				for(int j=0; j<retval.length; j++)
				{
					retval[j]+=(float)addition.getFloat(j)/100.f*foodWeight;
				}
			}
			addition.close();
		}
		else
		if(nutrientCode==3)
		{
			select = "ID = "+foodId;
			String[] newColumns = {"G_TOTAL", "V_TOTAL", "F_TOTAL", "D_TOTAL", "M_MPF",
					"D_MILK", "D_YOGURT", "discfat_sol"};
			Cursor addition = database.query(
				"FoodEquivTable", newColumns, select, null, null, null, null);
			if(addition.moveToFirst())
			{
				float g = addition.getFloat(0);
				float v = addition.getFloat(1);
				float f = addition.getFloat(2);
				float d = addition.getFloat(3);
				float m = addition.getFloat(4);
				float milk = addition.getFloat(5);
				float yogurt = addition.getFloat(6);
				
				float solidFat = addition.getFloat(7);
				
				// mostly a mixed dish: count all dairy as full fat
				if((g+m+v+f)/d>0.15f)
				{
					retval[3]+=d/100.f*foodWeight;
				}
				else
				if((milk+yogurt)/d>0.85f)
				{
					// the solid fat amount decides the milk fat class
					if(solidFat<=0.3f)
					{
						retval[0]+=(milk+yogurt)/100.f*foodWeight;
					}
					else if(solidFat>0.3f&&solidFat<=1.5f)
					{
						retval[1]+=(milk+yogurt)/100.f*foodWeight;
					}
					else if(solidFat>1.5f&&solidFat<=2.5f)
					{
						retval[2]+=(milk+yogurt)/100.f*foodWeight;
					}
					else retval[3]+=(milk+yogurt)/100.f*foodWeight;
				}
			}
			addition.close();
		}
		return retval;
	}
	
	/**
	 * Returns the five group totals for one food, or zeros when the food has no row.
	 */
	public static float[] getEquivTotals(long foodCode)
	{
		float[] tot = {0f, 0f, 0f, 0f, 0f};
		String [] columns ={"G_TOTAL", "V_TOTAL", "F_TOTAL",
				"D_TOTAL", "M_MPF"};
		
		String [] args = {String.valueOf(foodCode)};
		Cursor gotTotals = database.query("FoodEquivTable", columns, "ID=?", args, null, null, null);
		if(gotTotals.moveToFirst())
		{
			for(int j = 0; j<5; j++)
			{
				tot[j] = gotTotals.getFloat(j);
			}
		}
		gotTotals.close();
		return tot;
	}
	
	/**
	 * Returns eight totals for the interval: five groups, oil, solid fat plus added sugar, and
	 * calories. The candidate food's amounts at foodWeight are then added. Exclusion of
	 * oldFoodWeight works as in getNutrientSums.
	 */
	public static float[] getDailyTotals(long date, int daysInterval, long foodId, float oldFoodWeight, float foodWeight)
	{
		date = AppUtils.startOfDay(date);
		
		Cursor currentTotals;
		String[] columns =
		{ "sum(g_total)", "sum(v_total)",
				"sum(f_total)", "sum(d_total)", "sum(m_mpf)",
				"sum(discfat_oil)", "sum(discfat_sol + add_sug)",
				"sum(calories)" };
		String select = "";
		switch(daysInterval)
		{
		case 0:
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(date);
			
			select = "m_date="+String.valueOf(date);
			break;
		case 1:
			
			cal = Calendar.getInstance();
			cal.setTimeInMillis(date);
			cal.add(Calendar.DATE, -7);
			long firstDay = cal.getTimeInMillis();
			
			select = "m_date<="+String.valueOf(date)+
			" and m_date"+
			" >"+String.valueOf(firstDay);
			break;
		case 2:
			cal = Calendar.getInstance();
			cal.setTimeInMillis(date);
			cal.add(Calendar.MONTH, -1);
			firstDay = cal.getTimeInMillis();
			
			select = "m_date<="+String.valueOf(date)+
			" and m_date"+
			" >"+String.valueOf(firstDay);
			break;
		}
		
		String[] excludeArgs = null;
		if(foodId!=0)
		{
			String select0 = select+" and not (food_code = ? and weight"+
			" = ?)";
			excludeArgs = new String[] {String.valueOf(foodId), String.valueOf((long)(1000.f*oldFoodWeight))};
			currentTotals = database.query("equivlog", columns, select0, excludeArgs, null, null, null);
		}
		else
		{
			currentTotals = database.query("equivlog", columns, select, null, null, null, null);
		}
		
		float[] tot = {0.f, 0.f, 0.f, 0.f, 0.f,
			0.f, 0.f, 0.f};

		if(currentTotals.moveToFirst())
		{
			for (int j = 0; j < 8; j++)
			{
				tot[j] = currentTotals.getFloat(j);
			}
		}
		
		String[] columns1 = {"G_TOTAL", "V_TOTAL",
			"F_TOTAL", "D_TOTAL",
			"M_MPF + M_EGG + M_SOY + LEGUMES + M_NUTSD",
			"DISCFAT_OIL", "DISCFAT_SOL + ADD_SUG"
			};
		
		String select1 = "ID = "+foodId;
		
		Cursor addition = database.query("FoodEquivTable", columns1, select1, null, null, null, null);
		
		if(addition.moveToFirst())
		{
			for (int j = 0; j < 7; j++)
			{
				if(foodWeight>0)
				{
					// Amounts are per 100 weight units: a food with G_TOTAL 1.2 at weight 250 adds
					// 3.0. Nothing is added when the weight is 0 or less.
					tot[j]+=addition.getFloat(j)/100.f*foodWeight;
				}
			}
		}
		
		// Calories are per 100 as well: 52 at weight 250 adds 130. This line has no weight check,
		// but with weight 0 the term is 0.
		tot[7]+=(float)getDefaultCalories(foodId)*foodWeight/100.f;
		addition.close();
		currentTotals.close();
		return tot;
	}
	
	/**
	 * Returns the largest quantity, dc and alert over the purchased rows whose _id is in ids, plus
	 * a fourth value counting how often the quantity maximum rose. Zeros are returned when no row
	 * matches.
	 */
	public static int[] getPurchaseCounts(String[] ids)
	{
		int[] temp =
		{ 0, 0, 0, 0 };

		String[] columns =
		{ "_id", "quantity", "dc", "alert" };
		String selection = "_id =?";
		// One placeholder per id, joined with or, so the ids array itself serves as the argument
		// list.
		for(int i=0; i < ids.length-1; i++)
		{
			selection+=" or _id =?";
		}
		
		String [] args = ids;
		
		Cursor vbdVolumes = database.query("purchased", columns, selection,
			args, null, null, null);
		int index_enh = 0;
		if(vbdVolumes.moveToFirst()) do
		{
			// every value is computed from the previous row's maximums
			temp = new int[] {
				Math.max(temp[0], vbdVolumes.getInt(1)),
				Math.max(temp[1], vbdVolumes.getInt(2)),
				Math.max(temp[2], vbdVolumes.getInt(3)),
				temp[0] < vbdVolumes.getInt(1) ? index_enh++ : temp[3]
			};
		}
		while(vbdVolumes.moveToNext());
		vbdVolumes.close();

		return temp;
	}
	
	/**
	 * Rewrites the description of every FoodPortionDescr row with that code; returns the count
	 * changed.
	 */
	public static int updatePortionDescr(int foodCode, String portionDescr)
	{
		ContentValues values = new ContentValues();
		values.put("food_code", foodCode);
		values.put("portion_descr", portionDescr);
		String[] args = new String[]{String.valueOf(foodCode)};
		return database.update("FoodPortionDescr", values,
				"food_code=?", args);
	}
	
	/**
	 * Reads the calorie nutrient value as an int; returns 0 when the food has none.
	 */
	public static int getCalories(long foodCode)
	{
		String[] columns1 = {"nutrient_value"};
		String[] args0 = {String.valueOf(foodCode), String.valueOf(calorieNutrientCode)};
		Cursor value = database.query("NutrientValues", columns1,
				"food_code =? and nutrient_code=?", 
				args0, null, null, null);
		int calories = 0;
		if(value.moveToFirst())
		{
			calories = value.getInt(0);
		}
		value.close();
		return calories;
	}
	
	/**
	 * Changes an existing row only; returns 0 when no row for that food and nutrient exists, and
	 * inserts nothing.
	 */
	public static int updateNutrientValue(long foodCode, int nutrientCode, float nutrientValue)
	{
		ContentValues values = new ContentValues();
		values.put("food_code", foodCode);
		values.put("nutrient_code", nutrientCode);
		values.put("nutrient_value", nutrientValue);
		String[] args = {String.valueOf(foodCode), String.valueOf(nutrientCode)};
		return database.update("NutrientValues", values,
				"food_code=? and nutrient_code=?", args);
	}
	
	/**
	 * Finds the log entry by day, food, scaled weight and period, and returns its portion code, or
	 * 0 when none matches.
	 */
	public static int getPortionCode(long foodCode, long foodLogDate, int meal, float foodWeight)
	{
		foodLogDate = AppUtils.startOfDay(foodLogDate);
		
		String code = String.valueOf(foodCode);
		String date = String.valueOf(foodLogDate);
		String foodMeal = String.valueOf(meal);
		String weight = String.valueOf((long)(1000.f*foodWeight));
		String[] getCodeArgs = {date, code, weight, foodMeal};
		Cursor portionQuery = database.query("foodlog",
				new String[] {"portion_code"},
			"food_date=? and food_code=? and food_weight=? and food_period=?",
				getCodeArgs, null, null, null);
		int portionCode = 0;
		if(portionQuery.moveToFirst())
		{
			portionCode = portionQuery.getInt(0);
		}		
		portionQuery.close();
		return portionCode;
	}
	
	/**
	 * Synchronized on the class. Stores the order in history, then counts every history row of the
	 * product whose state is PURCHASED or REFUNDED and stores that count. Example: two matching
	 * orders and one in another state give a count of 2.
	 */
	public static synchronized int recordPurchase(String orderId, String productId, PurchaseState state, long purchaseTime, String developerPayload)
	{
		insertHistory(orderId, productId, state, purchaseTime, developerPayload);
		int count = 0;
		Cursor cursor = database.query("history", historyColumns, "productId=?", new String[]
		{
			productId
		}, null, null, null, null);
		if (cursor == null)
		{
			return 0;
		}
		try
		{
			while (cursor.moveToNext())
			{
				PurchaseState newState = PurchaseState.fromCode(cursor.getInt(2));
				if (newState == PurchaseState.PURCHASED || newState == PurchaseState.REFUNDED)
				{
					count++;
					// One broadcast is sent for each counted row, not one per call.
					Intent broadcastIntent = new Intent(TasksActivity.subscribeAction);
					context.sendBroadcast(broadcastIntent);
				}
			}
			// A count of 0 deletes the purchased row, and any other count replaces it, which also
			// resets dc and alert.
			setPurchaseQuantity(productId, count);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return count;
	}
	
	/**
	 * If the food still appears in foodlog, nothing is deleted and the date of the first row
	 * returned is passed back. Otherwise every stored part of the food is removed and 0 is
	 * returned, so a non-zero result tells the caller the food is still in use.
	 */
	public static long deleteFood(int foodCode)
	{
		long foodDate = 0;
		int [] portionCodes;
		
		Cursor loggedDates = database.query("foodlog",
				new String [] {"food_date"}, "food_code=?",
				new String[] {String.valueOf(foodCode)}, null, null, null);
		
		if(loggedDates.moveToFirst())
		{
			foodDate = loggedDates.getLong(0);
		}
		else
		{
			// the food is no longer logged: remove everything stored for it. The portion slots end
			// at the first unused one, which holds 0.
			portionCodes = getPortionCodes(foodCode);
			for(int i=0; i< portionCodes.length && portionCodes[i] != 0; i++)
			{
				int result = database.delete("FoodWeights",
					"portion_code="+portionCodes[i], null);
				
				AppUtils.logInfo("06/10 delete weight result = "+result);
				
				// FoodPortionDescr keys its rows by portion code, so the portion code is matched
				// against its food_code column.
				result = database.delete("FoodPortionDescr",
						"food_code="+portionCodes[i], null);
				
				AppUtils.logInfo("06/10 delete portion descr result = "+result);
			}
			int result = database.delete("VDBMainFoodDescr",
					"food_id="+foodCode, null);
			
			AppUtils.logInfo("06/10 delete vdb food descr = "+result);
			
			result = database.delete("MainFoodDescr",
					"food_id="+foodCode, null);
			
			AppUtils.logInfo("06/10 delete food descr = "+result);
			
			result = database.delete("FoodEquivTable",
					"ID="+foodCode, null);
			
			AppUtils.logInfo("06/10 delete equiv result = "+result);
			
			// Only the calorie row in NutrientValues is removed; any other nutrient rows for the
			// food stay.
			result = database.delete("NutrientValues",
					"food_code="+foodCode+
					" and nutrient_code="+calorieNutrientCode, null);
			
			AppUtils.logInfo("06/10 delete nutval result = "+result);
			
			database.delete("favfood", "food_code=?", new String[] {String.valueOf(foodCode)});
		}
		loggedDates.close();
		return foodDate;
	}
	
	/**
	 * The primary key is (food_code, descr_code), so adding the same pair again fails and returns
	 * -1.
	 */
	public static long insertFavorite(long foodCode, int descrCode)
	{
		ContentValues values = new ContentValues();
		
		values.put("food_code", foodCode);
		values.put("descr_code", descrCode);
		
		return database.insert("favfood",
		null, values);
	}
	
	public static long insertVdbFoodDescr(long foodCode, String foodDescr)
	{
		ContentValues values = new ContentValues();
    		
		values.put("food_id", foodCode);
		values.put("food_name", foodDescr);
		
		return database.insert("VDBMainFoodDescr",
		null, values);
	}

	/**
	 * If there is no helper, one is created but the handle is not assigned, so the current value,
	 * possibly null, is returned and a second call is needed. With a helper, it opens for writing
	 * and falls back to read-only on SQLiteException.
	 */
	public static SQLiteDatabase openDatabase()
	{
		try
		{
			if(dbHelper==null)
			{
			    dbHelper = new DatabaseHelper(context, "smartcalories", null, 68);
			}
			else database = dbHelper.getWritableDatabase();
		}
		catch(SQLiteException ex)
		{
			database=dbHelper.getReadableDatabase();
		}
		return database;
	}
	
	/**
	 * Reads MainFoodDescr, not VDBMainFoodDescr; returns an empty string when the id is unknown.
	 */
	public static String getFoodName(String foodId)
	{
		String selection = "food_id=?";
		String [] args = {foodId};
		String [] columns = {"food_name"};
		
		Cursor foodDescr = database.query("MainFoodDescr",
				columns, selection, args, null, null, null);
			
		String result = "";
		if(foodDescr.moveToFirst())
		{
			result = foodDescr.getString(0);
		}
		
		foodDescr.close();
		
		return result;
	}
	
	public static String getSuggestText(String foodId, String [] columns)
	{
		String name = "";
		// searching for the suggestion with the food's name
		Cursor records = queryDescriptions(
			SearchManager.SUGGEST_COLUMN_TEXT_1 + " = ?", new String[] {getFoodName(foodId)},
			columns);

		if(records!=null)
		{
			if(records.moveToFirst())
			{
				// Column 2 is the third entry of columns, so the caller must pass at least three
				// columns.
				name = records.getString(2);
			}
			records.close();
		}
		
		return name;
	}
	
	public static void deleteDatabase(Context caller)
	{
		caller.deleteDatabase("smartcalories");
	}
	/**
	 * migrateDatabase uses this to put the migrated file under the main database name.
	 */
	private static void renameFile(String oldFile, String newFile)
	{
		File file = new File(oldFile);
		file.renameTo(new File(newFile));
	}
	
	/**
	 * Returns 0 when the food has no weight for that portion code.
	 */
	public static float getPortionWeight(long foodCode, int portionIndex)
	{
		String code = String.valueOf(foodCode);
		String index = String.valueOf(portionIndex); 
		Cursor weightCursor = database.query("FoodWeights",
				new String [] {"portion_weight"},
				"food_code=? and portion_code=?",
				new String [] {code, index}, null, null, null);
		float weight = 0.f;
		if(weightCursor.moveToFirst())
		{
			weight = weightCursor.getFloat(0);
		}
		weightCursor.close();
		return weight;
	}
	
	/**
	 * Besides the weight, this also resets seq_num and sub_code to 0 for the matching rows.
	 */
	public static int updatePortionWeight(long foodCode, int portionCode, float weight)
	{
		ContentValues values = new ContentValues();
		values.put("food_code", foodCode);
		values.put("portion_code", portionCode);
		values.put("portion_weight", weight);
		values.put("seq_num", 0);
		values.put("sub_code", 0);
		
		String[] args = {String.valueOf(foodCode), String.valueOf(portionCode)};
		return database.update("FoodWeights", values,
			"food_code=? and portion_code=?", args);
	}
	
	public static int updateMainFoodDescr(long foodCode, String foodDescr)
	{
		ContentValues values = new ContentValues();
		values.put("food_id", foodCode);
		values.put("food_name", foodDescr);
		String[] args = {String.valueOf(foodCode)};
		return database.update("MainFoodDescr", values, 
				"food_id=?", args);
	}
	
	/**
	 * Columns: 0 name, 1 weight in thousandths, 2 period, 3 foodlog row id, 4 additional
	 * description or NULL, 5 calories or NULL, 6 food code, ordered by period then row id. The
	 * inner join leaves out entries whose food is missing from VDBMainFoodDescr. The caller closes
	 * the cursor.
	 */
	public static Cursor getFoodLogForDate(long date)
	{
		date = AppUtils.startOfDay(date);
		Cursor foodLogCursor = database.rawQuery("select top.food_name, top.food_weight, top.food_period, top.id, "
				+ "top.description, calories.calcount, top.food_code "
				+ "from (select main.food_name,  main.food_weight,  main.food_period,  main.id,  main.food_code,  adescr.description  "
				+ "from (select distinct descr.food_name as food_name, log.food_weight, log.food_period, log.id, log.descr_code, log.food_code "
				+ "from (select food_code as food_code, food_id as food_id, food_weight as food_weight, food_period as food_period, "
				+ "portion_code as portion_code, food_id as id, food_add_descr as descr_code  "
				+ "from foodlog where food_date=?) as log inner join "
				+ "(select food_id,food_name from VDBMainFoodDescr ) as descr on log.food_code=descr.food_id ) "
				+ "as main left join  (select description,descr_code,food_code from AddFoodDescr) as adescr  "
				+ "on main.food_code = adescr.food_code and main.descr_code = adescr.descr_code ) as top  "
				+ "left join  (select food_code as food_code, nutrient_value as calcount from  NutrientValues "
				+ "where nutrient_code = 208  ) as calories  "
				+ "on top.food_code = calories.food_code  order by top.food_period, top.id",
				new String[] {String.valueOf(date)});
		return foodLogCursor;
	}
	
	/**
	 * portion_code is aliased _id, the column Android cursor adapters need, and descr is NULL for
	 * portions without a description.
	 */
	public static Cursor getPortionsForFood(String foodCode)
	{
		Cursor portions = database.rawQuery("select weights_.food_code, weights_.portion_weight, "
				+ "weights_.portion_code as _id, portiondescr_.portion_descr as descr "
				+ "from (select food_code,weights.portion_code, portion_weight from foodweights as weights "
				+ "where weights.food_code=?) as weights_ "
				+ "left join (select food_code, portion_descr from foodportiondescr) as portiondescr_ "
				+ "on (weights_.portion_code=portiondescr_.food_code) ", new String[]{foodCode});
		return portions;
	}

	/**
	 * Copies foodlog, equivlog and the group 7 rows of FoodRecommend from database 0 into database
	 * 1, deletes "smartcalories", adds favfood to the new database and renames
	 * "smartcalories_temp" to "smartcalories". The result is false in every case.
	 */
	public static boolean migrateDatabase() throws IOException
	{
		if(!dbSwitcher.isDatabaseOpen(0))
		{
			dbSwitcher.createHelper(0);
		}
		// The transaction on database 0 is ended without being marked successful, which rolls it
		// back; only reads happen on database 0, so no copied data is lost.
		dbSwitcher.getDatabase(0).beginTransaction();
		dbSwitcher.createHelper(1);
		dbSwitcher.openDatabase(1);
		
		Cursor cursor;
		
		String[] columns0;
		columns0 = new String[]
			{"food_date",
			"food_date",
			"food_code",
			"food_period",
			"portion_code",	
			"food_weight"};
		
		cursor = dbSwitcher.getDatabase(0).query("foodlog",
			columns0, null, null, null, null, null);
		if(cursor.moveToFirst()) do
		{
			ContentValues values = new ContentValues();
			// columns0 lists food_date twice, so index 1 is also the date and indexes 2 to 5
			// follow.
			values.put("food_date", cursor.getLong(1));
			values.put("food_code", cursor.getLong(2));
			values.put("food_period", cursor.getInt(3));
			values.put("portion_code", cursor.getInt(4));
			values.put("food_weight", cursor.getLong(5));
			
			long result = dbSwitcher.getDatabase(1).insert("foodlog",
				null, values);
			AppUtils.logInfo("FoodLog_FoodCode = "+cursor.getLong(2)+
					"result = "+result);
			values.clear();
		}
		while(cursor.moveToNext());
		else
		{
			AppUtils.logInfo("FoodLog is emty!");
		}
		AppUtils.logInfo("All FOODLOG table was moved successfully!");
		cursor.close();
		
		String[] columns2 = {"add_sug", "d_total", "m_date",
			"discfat_oil", "discfat_sol", "f_total", "food_code",
			"g_total", "m_mpf", "v_total", "weight"};
		cursor = dbSwitcher.getDatabase(0).query("equivlog", columns2, null, null, null, null, null);
		if(cursor.moveToFirst()) do
		{
			ContentValues values = new ContentValues();
			values.put("add_sug", cursor.getFloat(0));
			values.put("d_total", cursor.getFloat(1));
			values.put("m_date", cursor.getLong(2));
			values.put("discfat_oil", cursor.getFloat(3));
			values.put("discfat_sol", cursor.getFloat(4));
			values.put("f_total", cursor.getFloat(5));
			values.put("food_code", cursor.getLong(6));
			values.put("g_total", cursor.getFloat(7));
			values.put("m_mpf", cursor.getFloat(8));
			values.put("v_total", cursor.getFloat(9));
			values.put("weight", cursor.getFloat(10));
			
			dbSwitcher.getDatabase(1).insert("equivlog", null, values);
			values.clear();
		}
		while(cursor.moveToNext());
		cursor.close();
		AppUtils.logInfo("All EQUIVLOG table was moved successfully!");
		String[] columns3 = new String[] {"recommend_sex",
			"recommend_max_age",
			"recommend_min_age",
			"recommend_amount"};
		Cursor cursor2 = dbSwitcher.getDatabase(0).query("FoodRecommend",
				columns3, "recommend_group = ?", new String[] {String.valueOf(7)},
				null, null, null);
		
		if(cursor2.moveToFirst()) do
		{
			ContentValues values = new ContentValues();
			values.put("recommend_sex", cursor2.getInt(0));
			values.put("recommend_max_age", cursor2.getInt(1));
			values.put("recommend_min_age", cursor2.getInt(2));
			values.put("recommend_amount", cursor2.getFloat(3));
			values.put("recommend_group", 7);
			
			dbSwitcher.getDatabase(1).insert("FoodRecommend", null, values);
			values.clear();
		}
		while(cursor2.moveToNext());
		
		AppUtils.logInfo("All USERINFO table was moved successfully!");
		dbSwitcher.getDatabase(0).endTransaction();
		cursor2.close();
		dbSwitcher.closeDatabase(0);
		
		// The old file is deleted before the rename, because the renamed file takes its name.
		AppDatabase.context.deleteDatabase("smartcalories");
		Cursor tempCursor = dbSwitcher.getDatabase(1).query("foodlog",
			null,null,null,null,null,null);
		AppUtils.logInfo("cursorTemp is empty: "+tempCursor.moveToFirst());
		boolean result = true;
		AppUtils.logInfo("successful delete old DB: result = "+result);
		tempCursor.close();
		
		String sql = "create table favfood (food_code INTEGER not null, descr_code INTEGER not null,  PRIMARY KEY (food_code,descr_code))";
		dbSwitcher.getDatabase(1).execSQL(sql);
		
		dbSwitcher.closeDatabase(1);
		// the new database replaces the old one
		boolean exists = databaseExists("smartcalories_temp");
		AppUtils.logInfo("Before renaming smartcalories_temp exists: "+exists);
		renameFile(context.getDatabasePath("smartcalories_temp").getPath(), 
			context.getDatabasePath("smartcalories").getPath());
		exists = databaseExists("smartcalories");
		AppUtils.logInfo("After renaming smartcalories exists: "+exists);
		dbVersion = 63;
		return false;
	}
	
	/**
	 * Reads database 0's schema version into dbVersion, unless a version was already recorded,
	 * then closes it. dbSwitcher is built from the current helper and handle, so reopen or the
	 * constructor should run first.
	 */
	public static boolean initDatabase(Context caller) throws IOException
	{
		dbSwitcher = new DatabaseManager(AppDatabase.context, dbHelper, database);
		
		dbSwitcher.createHelper(0);
		if(dbSwitcher.isDatabaseOpen(0))
		{
			if(dbVersion==0)
			{
				dbVersion = dbSwitcher.getDatabase(0).getVersion();
			}
			dbSwitcher.closeDatabase(0);
		}
		
		return lowMemory;
	}

	/**
	 * Returns 12 slots, with 0 after the last code found. A food with more than 12 FoodWeights
	 * rows throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] getPortionCodes(int foodId)
	{
		int[] temp = new int[12];
		String[] columns = {"portion_code"};
		String sel = "food_code=?";
		
		Cursor portions = database.query("FoodWeights", 
			columns, sel, new String[] {String.valueOf(foodId)}, null, null, null);
		
		if(portions.moveToFirst())
		{
			int count = 0;
			do
			{
				temp[count] = portions.getInt(0);
				count++;
			}
			while(portions.moveToNext());
		}
		
		portions.close();
		return temp;
	}
	
	public static int getDefaultCalories(long foodCode)
	{
		int calories = 0;

		String[] columns
		= new String[]{"nutrient_value"};
		
		String[] args =  {String.valueOf(foodCode), "208" };
		
		Cursor values = database.query("NutrientValues",
				columns, "food_code=? and nutrient_code=?",
				args, null, null, null);
		if(values.moveToFirst())
		{
			calories = values.getInt(0);
		}
		
		values.close();
		return calories;
	}
	
	/**
	 * Deletes and then inserts, so the row ends up with a new rowid. The result is that rowid cast
	 * to int, or -1 if the insert fails; afterwards every user food is logged.
	 */
	public static int replaceVdbFoodDescr(long foodId, String foodDescr)
	{
		database.delete("VDBMainFoodDescr",
				"food_id="+foodId, null);
				
		ContentValues values = new ContentValues();
		values.put("food_id", foodId);
		values.put("food_name", foodDescr);
		int index = (int) database.insert("VDBMainFoodDescr", null, values);
		printFoods("VDBMainFoodDescr", 99000000L);
		return index;
	}
	
	/**
	 * Columns: 0 name, 1 weight in thousandths, 2 food code, 3 foodlog row id, 4 description code,
	 * in log order. The empty loop leaves the cursor after the last row, so callers must move it
	 * back, as getFoodLogItem does with moveToFirst, and must close it.
	 */
	public static Cursor getFoodsForPeriod(long foodLogDate, int period)
	{
		Cursor foodCursor;
		
		foodLogDate = AppUtils.startOfDay(foodLogDate);
		foodCursor = database.rawQuery("select distinct descr.food_name, log.food_weight, log.food_code, log.food_id, log.descr_code "
			+ "from (select food_id, food_code, food_weight, food_add_descr as descr_code "
			+ "from foodlog where food_date=? and food_period=? ) as log "
			+ "inner join (select food_id,food_name from VDBMainFoodDescr ) as descr "
			+ "on log.food_code=descr.food_id  order by log.food_id",
					new String[] {String.valueOf(foodLogDate), String.valueOf(period)});
		
		if(foodCursor.moveToFirst())
		{
			while(foodCursor.moveToNext())
			{
			}
		}
		
		return foodCursor;

	}
	
	/**
	 * select is bound as the ID value. Column 0 is ID and the rest follow the fixed order below;
	 * the caller closes the cursor.
	 */
	public static Cursor getEquivalentRow(String select)
	{
		String[] columns = {"ID",
			"G_TOTAL", "V_TOTAL",
			"F_TOTAL", "D_TOTAL",
			"M_MPF", "M_NUTSD",
			"M_SOY", "LEGUMES",
			"M_EGG", "ADD_SUG",
			"DISCFAT_OIL", "DISCFAT_SOL",
			"A_BEV",
			"D_CHEESE",
			"D_MILK", "D_YOGURT",
			"F_CITMLB", "F_OTHER",
			"G_NWHL", "G_WHL",
			"M_FISH_HI", "M_FISH_LO",
			"M_FRANK", "M_ORGAN",
			"M_POULT", "V_DRKGR",
			"V_ORANGE", "V_OTHER",
			"V_POTATO", "V_STARCY",
			"V_TOMATO", "M_MEAT"};
		String[] args = {select};
		
		Cursor equivalent = database.query("FoodEquivTable", 
			columns, "ID=?",
			args, null, null, null);
		
		return equivalent;
	}
	
	/**
	 * The lookup key is the portion code, which FoodPortionDescr keeps in its food_code column.
	 */
	public static String getPortionDescr(int descrCode)
	{
		String foodCode = String.valueOf(descrCode);
		String[] columns = {"portion_descr"};
		String[] args = {foodCode};
		
		String retval = "";
		
		Cursor portionDescr = database.query("FoodPortionDescr", 
			columns, "food_code=?",
			args, null, null, null);
		
		if(portionDescr.moveToFirst())
		{
			retval = portionDescr.getString(0);
		}
		
		portionDescr.close();
		
		return retval;
	}
	
	/**
	 * Creates the same favfood table as migrateDatabase; when the table exists the exception is
	 * swallowed and database 0 is still closed.
	 */
	public static void createFavTable()
	{
		if(!dbSwitcher.isDatabaseOpen(0))
		{
			dbSwitcher.createHelper(0);
		}
		
		try
		{
			SQLiteDatabase db = dbSwitcher.getDatabase(0);
			db.execSQL("create table favfood (food_code INTEGER not null, descr_code INTEGER not null,  PRIMARY KEY (food_code,descr_code))");
		}
		catch(Exception ex)
		{
			// the table may already exist
		}
		dbSwitcher.closeDatabase(0);
	}
	
	/**
	 * Creates user_profiles if missing, then inserts user 1 using the first group 7 FoodRecommend
	 * row. When that row is absent the fields default to -1, so user_sex and user_units become
	 * false. If user 1 already exists the insert does not replace it.
	 */
	public static void ensureUserProfile() {
		if(!dbSwitcher.isDatabaseOpen(0))
		{
			dbSwitcher.createHelper(0);
		}
		
		try
		{
			SQLiteDatabase db = dbSwitcher.getDatabase(0);
			db.execSQL("create table user_profiles (user_id integer primary key autoincrement, user_activity int, user_age long, user_city string, user_country string, user_goal_weight float, user_height float, user_launches long, user_sex boolean, user_units boolean, user_weight float,user_birthday long,user_goal_calories int)");
		}
		catch(Exception ex)
		{
			// the table may already exist
		}
		
		int[] previousData = {-1, -1, -1, -1, -1, 0};
		
		Cursor tempData = dbSwitcher.getDatabase(0).query("FoodRecommend", 
				new String[] {"recommend_min_age", "recommend_sex", "recommend_max_age",
					"recommend_amount", "recommend_activity", "recommend_calories"},
					"recommend_group = ?", new String[] {String.valueOf(7)},
					null, null, null);
		if(tempData.moveToFirst())
		{
			previousData[0] = tempData.getInt(0);
			previousData[1] = tempData.getInt(1);
			previousData[2] = tempData.getInt(2);
			previousData[3] = tempData.getInt(3);
			previousData[4] = tempData.getInt(4);
			previousData[5] = tempData.getInt(5);
		}
		tempData.close();
		
		try
		{
			ContentValues values = new ContentValues();
			
			values.put("user_activity", previousData[4]);
			values.put("user_age", previousData[0]);
			values.put("user_goal_weight", 0);
			values.put("user_height", 0);
			values.put("user_launches", previousData[3]);
			// A stored value of 0 becomes true for both sex and units.
			values.put("user_sex", previousData[1] == 0);
			values.put("user_units", previousData[2] == 0);
			values.put("user_weight", 0);
			values.put("user_birthday", 0);
			values.put("user_goal_calories", previousData[5]);
			values.put("user_id", 1);
			
			long result = dbSwitcher.getDatabase(0).insert("user_profiles", null, values);
		}
		catch(Exception ex)
		{
			AppUtils.logInfo("18/10 Error occured while inserting new user profile!");
		}
		
		dbSwitcher.closeDatabase(0);
	}
	
	/**
	 * Adds the history and purchased tables and the subgroup columns of equivlog. Everything
	 * shares one try block, so the first statement that throws stops the rest: if history already
	 * exists, no equivlog column is added.
	 */
	public static void addEquivColumns()
	{
		if(!dbSwitcher.isDatabaseOpen(0))
		{
			dbSwitcher.createHelper(0);
		}
				
		try
		{
			SQLiteDatabase db;

			db = dbSwitcher.getDatabase(0);

			db.execSQL("CREATE TABLE history(_id TEXT PRIMARY KEY, state INTEGER, productId TEXT, developerPayload TEXT, purchaseTime INTEGER)");

			db.execSQL("CREATE TABLE purchased(_id TEXT PRIMARY KEY, quantity INTEGER)");

			db.execSQL("alter table equivlog add column D_NOFAT float");
			db.execSQL("alter table equivlog add column D_LOWFAT float");
			db.execSQL("alter table equivlog add column D_REDUCEDFAT float");
			db.execSQL("alter table equivlog add column D_FAT float");
			
			db.execSQL("alter table equivlog add column A_BEV float");
			db.execSQL("alter table equivlog add column D_CHEESE float");
			db.execSQL("alter table equivlog add column D_MILK float");
			db.execSQL("alter table equivlog add column D_YOGURT float");
			db.execSQL("alter table equivlog add column F_CITMLB float");
			db.execSQL("alter table equivlog add column F_OTHER float");
			db.execSQL("alter table equivlog add column G_NWHL float");
			db.execSQL("alter table equivlog add column G_WHL float");
			db.execSQL("alter table equivlog add column LEGUMES float");
			db.execSQL("alter table equivlog add column M_EGG float");
			db.execSQL("alter table equivlog add column M_FISH_HI float");
			db.execSQL("alter table equivlog add column M_FISH_LO float");
			db.execSQL("alter table equivlog add column M_FRANK float");
			db.execSQL("alter table equivlog add column M_MEAT float");
			db.execSQL("alter table equivlog add column M_NUTSD float");
			db.execSQL("alter table equivlog add column M_ORGAN float");
			db.execSQL("alter table equivlog add column M_POULT float");
			db.execSQL("alter table equivlog add column M_SOY float");
			db.execSQL("alter table equivlog add column V_DRKGR float");
			db.execSQL("alter table equivlog add column V_ORANGE float");
			db.execSQL("alter table equivlog add column V_OTHER float");
			db.execSQL("alter table equivlog add column V_POTATO float");
			db.execSQL("alter table equivlog add column V_STARCY float");
			db.execSQL("alter table equivlog add column V_TOMATO float");
		}
		catch(Exception ex)
		{
			// the tables or columns may already exist
		}
		
		dbSwitcher.closeDatabase(0);
	}
	
	/**
	 * Adds the dc and alert columns that setPurchaseDetails and getPurchaseCounts use.
	 */
	public static void addPurchasedColumns()
	{
		if(!dbSwitcher.isDatabaseOpen(0))
		{
			dbSwitcher.createHelper(0);
		}
				
		try
		{
			SQLiteDatabase db = dbSwitcher.getDatabase(0);

			db.execSQL("alter table purchased add column dc integer");
			db.execSQL("alter table purchased add column alert integer");
		}
		catch(Exception ex)
		{
			// the columns may already exist
		}
		
		dbSwitcher.closeDatabase(0);		
	}

	/**
	 * Adds user_profile, read at index 13 by getUserProfile, sets it to 0 for user 1, then writes
	 * LEGUMES amounts into FoodEquivTable rows. If the column already exists, the first statement
	 * throws and the rest are skipped.
	 */
	public static void upgradeUserProfile()
	{
		if(!dbSwitcher.isDatabaseOpen(0))
		{
			dbSwitcher.createHelper(0);
		}
				
		try
		{
			SQLiteDatabase db = dbSwitcher.getDatabase(0);
			db.execSQL("alter table user_profiles add column user_profile integer");
			db.execSQL("UPDATE user_profiles"+
					" SET user_profile="+String.valueOf(0)+
					" WHERE user_id="+String.valueOf(1));
			
			// values[i] belongs to ids[i], so both arrays must stay 24 long and in step. The ids
			// follow the getRecommendedTotals pattern: the leading 2 or 3 is food profile 1 or 2,
			// and the rest is the calorie level from 1000 to 3200.
			float[] values = {4.f, 5.5f, 7.5f, 10.f, 10.5f, 11.5f, 12.f, 13.f, 13.5f, 14.5f, 15.f, 15.f,
					5.5f, 7.5f, 10.5f, 13.f, 13.5f, 14.5f, 
					17.f, 18.f, 18.5f, 19.5f, 20.f, 20.f};
			
			int[] ids = {21000, 21200, 21400, 21600, 21800, 
				22000, 22200, 22400, 22600, 22800, 23000, 23200,
				31000, 31200, 31400, 31600, 31800,
				32000, 32200, 32400, 32600, 32800, 33000, 33200};
					
			for(int i=0; i<values.length; i++)
			{
				db.execSQL("UPDATE FoodEquivTable"+
					" SET LEGUMES="+String.valueOf(values[i])+
					" WHERE ID="+String.valueOf(ids[i]));
			}
			
			db.execSQL("drop table if exists VDBMainFoodDescr_test");
			db.execSQL("drop table if exists VDBFoodLog_test");
			db.execSQL("drop table if exists meal_list");
			db.execSQL("drop table if exists records");
		}
		catch(Exception ex)
		{
			// the column may already exist
		}
		
		dbSwitcher.closeDatabase(0);		
	}
	
	/**
	 * Creates user_profiles if missing; unlike the other upgrade methods it leaves database 0
	 * open.
	 */
	public static void createUserProfiles()
	{
		if(!dbSwitcher.isDatabaseOpen(0))
		{
			dbSwitcher.createHelper(0);
		}
		
		try
		{
			SQLiteDatabase db = dbSwitcher.getDatabase(0);
			db.execSQL("create table user_profiles (user_id integer primary key autoincrement, user_activity int, user_age long, user_city string, user_country string, user_goal_weight float, user_height float, user_launches long, user_sex boolean, user_units boolean, user_weight float,user_birthday long,user_goal_calories int)");
		}
		catch(Exception ex)
		{
			// the table may already exist
		}
		
	}

	/**
	 * Logs each purchased row, then each history row in ascending purchaseTime order.
	 */
	public static void printPurchasesAndHistory()
	{
		AppUtils.logInfo("26/11 printing purchased");
		String [] columns = {"_id", "quantity", "dc"};
		Cursor cursor = database.query("purchased", columns, null, null, null, null, null);
		if(cursor.moveToFirst()) do
		{
			AppUtils.logInfo("26/11 key = "+cursor.getString(0)+" count = "+cursor.getInt(1)+" launches = "+cursor.getInt(2));
		}
		while(cursor.moveToNext());
		
		AppUtils.logInfo("26/11 printing history");
		String [] columns2 = {"productId", "_id", "purchaseTime", "state"};
		Cursor cursor2 = database.query("history", columns2, null, null, null, null, "purchaseTime asc");
		if(cursor2.moveToFirst()) do
		{
			AppUtils.logInfo("26/11 key = "+cursor2.getString(0)+" order num = "+cursor2.getLong(1)+" state = "+cursor2.getString(3)+" purchase time = "+cursor2.getLong(2));
		}
		while(cursor2.moveToNext());
		cursor2.close();
	}

}
