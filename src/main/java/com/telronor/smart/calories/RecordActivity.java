/*
 * Adds a food to a day's meal, or edits one already recorded. The food comes either from a search
 * suggestion Uri, or from intent extras describing a stored entry. onCreate fills a meal-period
 * spinner, a portion spinner built from the food's portion rows, and a picker of portion amounts.
 * When editing, it preselects the choices that match the stored weight, then starts
 * LoadNutritionTask. A DotSurfaceView draws the nutrient graph; its thread starts in onResume and
 * stops in onPause. findZoneIndex turns touch coordinates into a graph code, using bar rectangles
 * kept in AppDatabase. The static currentGraph and touch fields are set from intent extras in
 * onCreate.
 */
package com.telronor.smart.calories;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.example.NumberPicker;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecordActivity extends Activity implements View.OnClickListener {
    NumberPicker portionPicker;
    long foodCode;
    int descrCode;
    long foodDate;
    Cursor cur;
    Cursor portionCursor;
    String mealName;
    Spinner portionSpinner;
    Spinner periodSpinner;
    Button saveButton;
    /**
     * Passed as the interval to getRecommendedTotals. Nothing shown changes it from 0.
     */
    int daysInterval = 0;
    int selectedPeriod = 0;
    int foodPeriod = 0;
    int pendingCount = 0;
    float foodWeight;
    /**
     * Nonzero only when editing a stored entry. It decides whether the picker and spinners get
     * preselected.
     */
    float oldFoodWeight = 0;
    /**
     * Portion code of the stored entry. It is compared against column 2 of the portion cursor to
     * find the spinner position.
     */
    int servingIndex;
    String []portionAmounts;
    int chartInset = 0;
    int chartHeight = 120;
    float newFoodWeight;
    UserProfile profile;
    float[] nutrientValues = new float[8];
    /**
     * Taken from the intent's extras when editing. On the search path, it is computed only if
     * still null.
     */
    float[] resultValues = null;
    Context appContext;
    public int updateInterval = 1000;
    /**
     * One map per portion row: "_id" holds the portion code and "descr" holds the display text
     * shown by the spinner.
     */
    final ArrayList<Map<String,String>> servingSizes = new ArrayList();
    int recommendMaxAge;
    int screenHeight;
    int screenWidth;
    /**
     * 1 for landscape, 0 for portrait. It is set from the display rotation and forced to 1 when
     * the screen is wider than it is tall.
     */
    int isLandscape;
    int screenDensity;
    DotSurfaceView active;
    DotSurfaceView graph;
    LinearLayout graphView;
    Activity currentActivity;
    AsyncTask task;
	static float[] nutrientSums = null;
	static float[] recommendedAmounts = null;
    /**
     * Graph code read from CURRENT_GRAPH, default -1. findZoneIndex reads it and may reset it to
     * -1.
     */
    static int currentGraph;
    static boolean touch = true;


    // index of the zone at (x, y) for the current graph, or -1
    int findZoneIndex(float x, float y) {
    	// Codes above 10 ignore x and y and return the graph number. Graph 2, zone 3 is stored as
    	// (2+1)*10+3 = 33, and (33-10)/10 = 2. For graphs 0 to 9, a touch left of the first zone
    	// resets currentGraph to -1 and returns -1. Otherwise a hit returns (graph+1)*10+zone.
    	// For -1, the bare zone index is returned. Each zone spans barLefts..barRights in x and
    	// barTops..barBottoms in y. When zones overlap, the last match wins. Empty lists give
    	// -1.
    	int index = -1;
    	if (currentGraph > 10) {
    		index = (currentGraph - 10) / 10;
    	} else if (currentGraph == 10) {
    		// Exactly 10 gives graph 0, the same result that codes 11 to 19 get from the formula
    		// above.
    		index = 0;
    	} else if (currentGraph >= 0 && AppDatabase.barLefts.size() > 0) {
    		// Only the first zone's left edge is tested for the reset. A touch right of every zone
    		// keeps currentGraph and returns -1.
    		if (x < AppDatabase.barLefts.get(0)) {
    			currentGraph = -1;
    		} else {
    			if (AppDatabase.barLefts.size() > 0) {
    				for (int i = 0; i < AppDatabase.barLefts.size(); i++) {
    					if (AppDatabase.barLefts.get(i) <= x && 
    							AppDatabase.barRights.get(i) >= x && 
    							AppDatabase.barTops.get(i) <= y &&
    							AppDatabase.barBottoms.get(i) >= y)
    						index = (currentGraph + 1) * 10 + i;
    				}
    			}
    		}
    	} else if (currentGraph == -1 && AppDatabase.barLefts.size() > 0) {
    		for (int i = 0; i < AppDatabase.barLefts.size(); i++) {
    			if (AppDatabase.barLefts.get(i) <= x && 
    					AppDatabase.barRights.get(i) >= x && 
    					AppDatabase.barTops.get(i) <= y &&
    					AppDatabase.barBottoms.get(i) >= y)
    				index = i;
    		}
    	} 
    	
    	return index;
    }
    
    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        EasyTracker.getInstance().setContext(this);
        // Profile id 1 is always loaded. Its units and daily goal are used on the search path.
        profile = AppDatabase.getUserProfile(1);
	// Application context, used later for the favorite toasts.
	appContext=getApplicationContext();	

        setContentView(R.layout.record_activity_01);

		Display display = ((WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();   
		// Rotation 90 or 270 counts as landscape. The width check further down can also switch to
		// landscape.
		int rotation = display.getOrientation();  
        
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
        	isLandscape = 1;
        } else {
        	isLandscape = 0;
        }
        this.portionSpinner = (Spinner) findViewById(R.id.portionSpinner);
        this.periodSpinner = (Spinner) findViewById(R.id.periodSpinner);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.day_periods, R.layout.spinner_row);
        HideKeyboardListener hideListener = new HideKeyboardListener(this);
        spinnerAdapter.setDropDownViewResource(R.layout.dropdown_item);
        this.periodSpinner.setAdapter(spinnerAdapter);

        this.portionAmounts = this.getResources().getStringArray(R.array.portion_amount);

        this.portionPicker = (NumberPicker)findViewById(R.id.sizePicker);
        // Picker positions 0 to 13 are labelled with portionAmounts. The picker's position is
        // later matched against those entries by index.
        this.portionPicker.setRange(0, 13, this.portionAmounts);
        this.portionPicker.setSpeed(100L);
        /* programmatically prevent android keyboard from showing up */
        EditText portionEditText = (EditText) findViewById(R.id.timepicker_input);
        if (portionEditText != null) {
        	// With TYPE_NULL, the picker's text field cannot bring up a keyboard.
        	portionEditText.setInputType(InputType.TYPE_NULL);

        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ImageButton searchButton = (ImageButton) findViewById(R.id.search_button);
        this.saveButton = (Button) findViewById(R.id.saveFood);
        // SimpleAdapter binds from[i] to to[i], and to has one view, so only "descr" is shown and
        // "_id" stays data only.
        String[] from = { "descr", "_id" };
        int[] to = { android.R.id.text1 };
        
        float portionFactor = 0;int portionIndex = 0;
        if (this.getIntent() != null) {
        	this.foodDate = this.getIntent().getLongExtra(SearchActivity.DATA_KEY, 0);
        	this.foodPeriod = this.getIntent().getIntExtra("food_period", 0);
        	this.descrCode = this.getIntent().getIntExtra("descr_code", 0);
        	currentGraph = this.getIntent().getIntExtra("CURRENT_GRAPH", -1);
        	touch = this.getIntent().getBooleanExtra("TOUCH", true);
        	Uri query = this.getIntent().getData();
        	cur = null;
        	// A Uri means the user picked a row from search, so the food is read from that row.
        	if (query != null) {
        		cur = this.managedQuery(query, null, null, null, null);
        	}
        	// With no cursor, the entry being edited is described by intent extras.
        	if (cur == null){
        	
        		this.foodCode = this.getIntent().getLongExtra("food_code", 0);
        		String descr = AppDatabase.getAddFoodDescr(foodCode, descrCode, this);
        		this.foodPeriod = this.getIntent().getIntExtra("food_period", 0);
        		this.mealName = this.getIntent().getStringExtra("food_name") + " " + descr;
        		touch = this.getIntent().getBooleanExtra("TOUCH", true);
        		this.foodWeight = this.getIntent().getFloatExtra("food_weight", 0);
        		this.foodDate = this.getIntent().getLongExtra("food_date", 0);
        		currentGraph = this.getIntent().getIntExtra("CURRENT_GRAPH", -1);
        		resultValues = getIntent().getExtras().getFloatArray("resultValues");
              	this.recommendMaxAge = this.getIntent().getIntExtra("recommend_max_age", 0);
              	
              	// Finds the portion code stored for this food, date, period and weight.
              	this.servingIndex = AppDatabase.getPortionCode(this.foodCode, this.foodDate, foodPeriod, this.foodWeight);
                this.selectedPeriod = this.foodPeriod;
                this.oldFoodWeight = this.foodWeight;
                float portionWeight = AppDatabase.getPortionWeight(foodCode, this.servingIndex);
                // The stored weight expressed as a multiple of one portion. For example, 150 g
                // with a 100 g portion gives 1.5. The loop below looks for this multiple among
                // portionAmounts.
                portionFactor = this.foodWeight / portionWeight;

                this.periodSpinner.setSelection(this.foodPeriod);
        	} else {
        		cur.moveToFirst();
        		this.periodSpinner.setSelection(this.foodPeriod);
        		int iFoodDescr = cur.getColumnIndexOrThrow("suggest_text_1");
                int iFoodId = cur.getColumnIndexOrThrow("_id");
                // On the search path, the suggestion row's _id is the food code.
                this.foodCode = cur.getInt(iFoodId);
                String descr = AppDatabase.getAddFoodDescr(foodCode, descrCode, this);
                this.mealName = cur.getString(iFoodDescr) + " " + descr;
                // A value of 0 here makes the portion loop run each amount through
                // UnitConverter.convertUnits.
                this.recommendMaxAge = profile.isMetricUnits() ? 0 : 1;
                if (resultValues == null) {
        		resultValues = new float[5];
        		// This call's result replaces the array created on the line before.
        		resultValues = AppDatabase.getRecommendedTotals(profile.getDailyGoal(), this.daysInterval, profile);
        		
        	}
        	}
        	if (mealName == null) {
        		this.mealName = "Milk, cow's, fluid, filled with vegetable oil, NS as to percent fat";
        	}
        	
              TextView mealNameDisplay = (TextView) findViewById(R.id.meal_name);

              mealNameDisplay.setText(this.mealName);
              
        	// Portion rows for the food, read by column position: column 2 is the portion code and
        	// column 3 is the measure text.
        	this.portionCursor = AppDatabase.getPortionsForFood(String.valueOf(this.foodCode));
            if (this.portionCursor.moveToFirst()) {
            	do {
            		Map<String,String> portionRow = new HashMap<String, String>();
            		int iSeq = 2;
            		int iMeaName = 3;

            		int portionCode = this.portionCursor.getInt(iSeq);
            		String amount = this.portionCursor.getString(iMeaName);
            		portionRow.put("_id", String.valueOf(portionCode));
            		if (recommendMaxAge == 0) {
            			amount = UnitConverter.convertUnits(amount);
            		}
            		portionRow.put("descr", amount);
            		this.servingSizes.add(portionRow);
            	} while (this.portionCursor.moveToNext());
            }

            SimpleAdapter portionAdapter = new SimpleAdapter(this, this.servingSizes, R.layout.spinner_row, from, to);
            portionAdapter.setDropDownViewResource(R.layout.dropdown_item);
            this.portionSpinner.setAdapter(portionAdapter);
            if (this.oldFoodWeight != 0) {
                this.periodSpinner.setSelection(this.foodPeriod);
            }

            // find the portion amount matching the stored factor
            portionIndex = 0; float amountFactor = 0;
            // amountFactor starts at 0, so a factor within 0.01 of 0 leaves portionIndex at 0
            // without parsing anything. Otherwise the loop parses entries until one is within
            // 0.01. portionIndex then ends one past the match: for amounts 0.5, 1, 1.5 and factor
            // 1.5 it ends at 3, and the decrement below gives 2. If nothing matches, it ends at
            // the array length, and the decrement selects the last entry.
            while (portionIndex < this.portionAmounts.length
                    && ((amountFactor-portionFactor) > 0.01 || (portionFactor-amountFactor) > 0.01)) {
                amountFactor = Float.parseFloat(this.portionAmounts[portionIndex]);
                portionIndex++;
            }
            if (this.oldFoodWeight != 0) {
                portionIndex--;
                this.portionPicker.setCurrent(portionIndex);
            }
            int portionPosition = 0;
            // Counts rows up to and including the one whose code equals servingIndex, giving a
            // 1-based position. A match in the third row gives 3, which the decrement turns into
            // spinner position 2. With no match, the count is the number of rows, so the last row
            // is selected.
            if (this.portionCursor.moveToFirst()) {
            	do {
            		portionPosition++;
            	} while (this.portionCursor.getInt(2) != this.servingIndex && this.portionCursor.moveToNext());
            }
            if (this.oldFoodWeight != 0) {
                portionPosition--;
                this.portionSpinner.setSelection(portionPosition);
            }
            // The portion cursor stays open until onDestroy closes it.
            this.portionCursor.moveToFirst();
        }
        // The picker, spinner and button listeners are attached only after the initial values
        // above are set.
        this.portionPicker.setOnChangeListener(new NumberChangedListener(this));

        this.portionSpinner.setOnItemSelectedListener(new ItemSelectedListener(this));
        
        this.saveButton.setOnClickListener(new SaveFoodClickListener(this));

        searchButton.setOnClickListener(new SearchClickListener(this));

		DisplayMetrics metrics = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(metrics);
		 screenDensity = metrics.densityDpi;
		 screenHeight = metrics.heightPixels;
		 screenWidth = metrics.widthPixels;
		// A screen wider than it is tall counts as landscape, even when the reported rotation is
		// 0.
		if (screenWidth > screenHeight) {
			if (isLandscape == 0) { isLandscape = 1; } 
		}

		// Portrait uses two thirds of the width, for example 720 gives 480. Landscape uses two
		// thirds of half the width, for example 1280 gives 426, all in integer math.
		if (isLandscape == 0) this.portionSpinner.getLayoutParams().width = screenWidth * 2/3;
		else this.portionSpinner.getLayoutParams().width = screenWidth / 2 * 2/ 3;  
		
		
		this.graphView = (LinearLayout) findViewById(R.id.graph);
		
		
		graph = new DotSurfaceView(this);
		graph.setZOrderOnTop(true);

		if (isLandscape == 0) {
			// In portrait, the graph is full width and a quarter of the height plus 5.8%: a
			// 1280-pixel height gives 320 + 74 = 394. In landscape, it takes half the width and
			// the full height.
			this.graphView.addView(graph, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight / 4 + (int) (screenHeight * 0.058f)));
		}
		else {
			this.graphView.addView(graph, new LinearLayout.LayoutParams(screenWidth / 2, screenHeight));
		}
       	// The touch listener sits on the container layout, not on the surface view itself.
       	graphView.setOnTouchListener( new RecordGraphTouchListener(this));
		active = graph;	
	        
		
        // Values from the search row are already copied into fields. The activity stops managing
        // the cursor, so it does not requery it closed on a restart.
        if (this.cur != null) {
        	this.stopManagingCursor(this.cur);
        	this.cur.close();
        }

	// Any earlier load that is still pending or running is cancelled before a new one starts.
	if (this.task != null) {
	 if (this.task.getStatus() == AsyncTask.Status.RUNNING || this.task.getStatus() == AsyncTask.Status.PENDING) {
 	 this.task.cancel(true);
 	 this.task = null;
	 }
	}
	// Loads the nutrition data off the UI thread. No parameters are passed.
	this.task = new LoadNutritionTask(this).execute(new Void[0]);
      
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.record_menu, menu);
        return true;
    }
    
    @Override
    protected void onDestroy() {
        // Both cursors are closed here, after the managed cursor was released in onCreate.
        if (this.portionCursor != null) {
            this.portionCursor.close();
        }
        if (this.cur != null) {
            this.cur.close();
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Favorites are keyed by both food code and description code. The menu always reports the
        // item as handled.
        switch (item.getItemId()) {
            case R.id.add_to_fav:
                AppDatabase.insertFavorite(this.foodCode, this.descrCode);
                AppUtils.showToast(appContext, R.string.toast_add_to_fav, 0, -20, Toast.LENGTH_LONG);
                break;

            case R.id.remove_from_fav:
                AppDatabase.deleteFavorite(this.foodCode, this.descrCode);
                AppUtils.showToast(appContext, R.string.toast_remove_from_fav, 0, -20, Toast.LENGTH_LONG);
                break;

            default:
                break;
        }

        return true;
    }
    
    @Override
    public void onPause() {
        super.onPause();
		// The surface is hidden and its drawing thread stopped while the activity is in the
		// background. onResume reverses each of these steps and reports the screen view.
		active.setVisibility(View.INVISIBLE);
		active.stopThread();
    graph.setZOrderOnTop(false);
    }
    
    @Override
    public void onResume() {
        super.onResume();
		active.setVisibility(View.VISIBLE);
		active.startThread();
    graph.setZOrderOnTop(true);
    EasyTracker.getTracker().sendView("/" + getLocalClassName());
    
    }


    @Override
	public void onStart() {
		super.onStart();
		// currentActivity is this activity, set first thing in onCreate.
		EasyTracker.getInstance().activityStart(currentActivity);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(currentActivity);
	}
	
}
