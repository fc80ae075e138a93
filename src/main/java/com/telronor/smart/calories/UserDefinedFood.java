/*
 * Lets the user create a custom food or edit one by entering a name, calories per 100 g, one
 * serving name and weight, and five slider percentages for grains, veggies, fruits, dairy and
 * proteins. onCreate reads FOOD_CODE from the launching intent; when it is above 0, it loads the
 * stored food and turns its saved group equivalents back into slider percentages. saveFood
 * validates the fields, turns the percentages into equivalents scaled by the recommended totals,
 * inserts or updates rows depending on foodCode, and returns the meal name to the caller. The
 * slider and button listeners all receive this activity.
 */
package com.telronor.smart.calories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class UserDefinedFood extends Activity {
	EditText mealNameField;
	EditText caloriesField;
	EditText servingNameField;
	EditText servingWeightField;
	
	SeekBar grainsBar;
	SeekBar veggiesBar;
	SeekBar fruitsBar;
	SeekBar dairyBar;
	SeekBar proteinsBar;
	/**
	 * Set once in onCreate: 0 when the display rotation is 0 or 180 degrees, 1 at 90 or 270.
	 */
	int orientationFlag;
	/**
	 * 0 means a new food is being created; onCreate replaces it with the FOOD_CODE extra, and
	 * saveFood uses it to choose between insert and update.
	 */
	long foodCode = 0;
	
	Context appContext;
	int percentLeft, sliderTotal;
	/**
	 * servingWeight and caloriesPer100g are filled in onCreate when editing, and are reset and
	 * parsed again at the start of every saveFood.
	 */
	int servingWeight = 0;
	int caloriesPer100g = 0;
	
	// save new or update existing user defined food in database
	void saveFood () {
		// All four fields are read as text first; each check below ends the save with a toast, so
		// the database is touched only after every check has passed.
		String mealName = mealNameField.getText ().toString ();
		String caloriesCountText = caloriesField.getText ().toString ();
		String servingItemName = servingNameField.getText ().toString ();
		String servingWeightText = servingWeightField.getText ().toString ();
		
		long newFoodCode;
		int newPortionCode;
		float totalGrainEquivs, totalFruitEquivs, totalDairyEquivs, totalVeggieEquivs, totalProteinEquivs;
		float[] recommendedEquivs;
		float grainFactor, veggiesFactor, fruitsFactor, dairyFactor, proteinsFactor;
		
		// Reset so that a failed parse cannot leave the value from an earlier load or save in
		// place.
		servingWeight = 0;
		caloriesPer100g = 0;
		
		try {
			// parseInt throws NumberFormatException on empty or non-numeric text such as "12.5",
			// and the catch turns that into a message.
			servingWeight = Integer.parseInt(servingWeightText);
		} catch (Exception e) {
			// if there is an error parsing serving weight show message
			Toast.makeText(appContext, "Invalid serving weight", Toast.LENGTH_LONG).show();
			return;
		}
		
		try {
			caloriesPer100g = Integer.parseInt(caloriesCountText);
		} catch (Exception e) {
			// if there is an error parsing calories count show message
			Toast.makeText(appContext, "Invalid calories count", Toast.LENGTH_LONG).show();
			return;
		}
		// Sent once both numbers have parsed but before the checks below, so the event is logged
		// even when a missing name stops the save.
		EasyTracker.getTracker().sendEvent("Food log", "save cutom food", new StringBuilder (mealName).append (" | ").append (servingItemName).toString(), (long) servingWeight);
		
		// The checks run in order and only the first failure is reported; a calorie count of 0
		// parses but is refused here.
		if (mealName.length() == 0) {
			Toast.makeText(appContext, "Please, enter meal name", Toast.LENGTH_LONG).show();
			return;
		} else if (caloriesPer100g == 0) {
			Toast.makeText(appContext, "Please, enter calories for 100 grams", Toast.LENGTH_LONG).show();
			return;
		} else if (servingItemName.length() == 0) {
			Toast.makeText(appContext, "Please, enter serving name", Toast.LENGTH_LONG).show();
			return;
		}

		// A new food gets the next free IDs from the food and portion tables; an edited food keeps
		// its code and reuses its first portion code, or 0 when it has none.
		if (this.foodCode == 0) {
			// get food code & parametrs of new custom food
			newFoodCode = AppDatabase.nextIdFor("MainFoodDescr", "food_id");
			newPortionCode = AppDatabase.nextIdFor("FoodPortionDescr", "food_code");
		} else {
			newFoodCode = foodCode;
			int[] codes = AppDatabase.getPortionCodes((int) foodCode);
			if (codes.length > 0) {
				newPortionCode = codes[0];
			} else {
				newPortionCode = 0;
			}
		}
		
		// Indexes 0 to 4 are read below as grains, veggies, fruits, dairy and proteins, the same
		// order as the sliders in onCreate; the 1000 passed here pairs with the /1000 in the
		// formulas.
		recommendedEquivs = AppDatabase.getRecommendedTotals(1000, 1, null);

		// Progress runs from 0 to 100 (setMax in onCreate), so each factor is a 0 to 1 share.
		grainFactor = grainsBar.getProgress()/100f;
		veggiesFactor = veggiesBar.getProgress()/100f;
		fruitsFactor = fruitsBar.getProgress()/100f;
		dairyFactor = dairyBar.getProgress()/100f;
		proteinsFactor = proteinsBar.getProgress()/100f;
		
		// Each product starts from a float, so integer division cuts nothing. Example: grains at
		// 50, 200 kcal per 100 g, recommendedEquivs[0] of 3 and a 150 g serving give 0.5 * 200 /
		// 1000 * 3 * 150 / 100 = 0.45 equivalents, which is the 150 kcal grain share of a 300 kcal
		// serving measured against the 1000 totals.
		totalGrainEquivs = grainFactor * caloriesPer100g/1000 * recommendedEquivs[0] * servingWeight/100;
		totalVeggieEquivs = veggiesFactor * caloriesPer100g/1000 * recommendedEquivs[1] * servingWeight/100;
		totalFruitEquivs = fruitsFactor * caloriesPer100g/1000 * recommendedEquivs[2] * servingWeight/100;
		totalDairyEquivs = dairyFactor * caloriesPer100g/1000 * recommendedEquivs[3] * servingWeight/100;
		totalProteinEquivs = proteinsFactor * caloriesPer100g/1000 * recommendedEquivs[4] * servingWeight/100;

		// The insert and update paths write the same data in the same order: names, calorie
		// nutrient value, group equivalents, then portion.
		if (this.foodCode == 0) {
			// insert food name to db
			AppDatabase.insertMainFoodDescr(newFoodCode, mealName);
			AppDatabase.insertVdbFoodDescr(newFoodCode, mealName);
			AppDatabase.insertNutrientValue(newFoodCode, AppDatabase.calorieNutrientCode, caloriesPer100g);
			// Only the five group totals are passed as non-zero; every other equivalent slot is
			// written as 0.
			AppDatabase.insertFoodEquiv(
					newFoodCode,
					1,
					0,
					totalGrainEquivs, 0, 0,
					totalVeggieEquivs, 0, 0,
					0, 0, 0, 0,
					totalFruitEquivs, 0, 0,
					totalDairyEquivs, 0, 0, 0,
					totalProteinEquivs, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
			
			// insert description of portion
			AppDatabase.insertPortionDescr(newPortionCode, servingItemName);
			// Links the food to the new portion with the serving weight in grams.
			AppDatabase.insertFoodWeight((int) newFoodCode, 0, 0, newPortionCode, servingWeight);
		} else {
			// update food name in db
			AppDatabase.updateMainFoodDescr(newFoodCode, mealName);
			AppDatabase.replaceVdbFoodDescr(newFoodCode, mealName);
			// Updates use foodCode directly; on this path it equals newFoodCode.
			AppDatabase.updateNutrientValue(foodCode, AppDatabase.calorieNutrientCode, caloriesPer100g);
			AppDatabase.updateEquivalents(
					foodCode,
					totalGrainEquivs,
					totalVeggieEquivs,
					totalFruitEquivs,
					totalDairyEquivs,
					totalProteinEquivs);
			// update description of portion
			AppDatabase.updatePortionDescr(newPortionCode, servingItemName);
			AppDatabase.updatePortionWeight(foodCode, newPortionCode, servingWeight);
		}

		// The launching intent is reused as the result, so the caller gets back its own extras
		// plus CUSTOM_FOOD_NAME, together with RESULT_OK.
		Intent result = getIntent ();
		result.putExtra("CUSTOM_FOOD_NAME", mealName);
		setResult(RESULT_OK, result);
		finish();
	}
	
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Application context, kept for the toasts in saveFood.
    appContext = getApplicationContext();
    com.google.analytics.tracking.android.EasyTracker.getInstance().setContext(this);
    setContentView(R.layout.user_defined_meal_02);
    
    mealNameField = (EditText) findViewById(R.id.mealName);
    caloriesField = (EditText) findViewById(R.id.caloriesCount);
    servingNameField = (EditText) findViewById(R.id.servingName);
    servingWeightField = (EditText) findViewById(R.id.servingWeight);
    
    grainsBar = (SeekBar) findViewById(R.id.grainsBar);
    veggiesBar = (SeekBar) findViewById(R.id.veggiesBar);
    fruitsBar = (SeekBar) findViewById(R.id.fruitsBar);
    dairyBar = (SeekBar) findViewById(R.id.dairyBar);
    proteinsBar = (SeekBar) findViewById(R.id.proteinsBar);
    final TextView grainsValue = (TextView) findViewById(R.id.grainsValue);
    final TextView veggiesValue = (TextView) findViewById(R.id.veggiesValue);
    final TextView fruitsValue = (TextView) findViewById(R.id.fruitsValue);
    final TextView dairyValue = (TextView) findViewById(R.id.dairyValue);
    final TextView proteinsValue = (TextView) findViewById(R.id.proteinsValue);
    final TextView totalValue = (TextView) findViewById(R.id.totalValue);
    
    // getOrientation reports the display rotation rather than portrait or landscape, so the check
    // below compares it with the Surface rotation constants.
    int rotation = ((WindowManager) getApplication().getSystemService(WINDOW_SERVICE)).
        getDefaultDisplay().getOrientation();
    
    if (rotation != android.view.Surface.ROTATION_90 && rotation != android.view.Surface.ROTATION_270) {
      orientationFlag = 0;
    } else {
      orientationFlag = 1;
    }
  	
  	Intent intent = getIntent();
  	if (intent == null)
  		;
  	else {
  		// get meal name
  		String foodName = intent.getStringExtra("CUSTOM_MEAL_NAME");
  		if (foodName != null && foodName.length() > 0) {
  			mealNameField.setText(foodName);
  		}
  		// get food code
  		foodCode = intent.getLongExtra("FOOD_CODE", 0);
  		if (foodCode > 0) {
  			mealNameField.setText(AppDatabase.getFoodName(String.valueOf(foodCode)));
  			// Loaded before the slider loop, which divides by it.
  			caloriesPer100g = AppDatabase.getCalories(foodCode);
  			caloriesField.setText(String.valueOf(caloriesPer100g));
  			// get portion details, assume, there is only one per food item
  			int[] codes = AppDatabase.getPortionCodes((int) foodCode);
  			if (codes.length > 0) {
  				int portionCode = codes[0]; 
  				servingNameField.setText(AppDatabase.getPortionDescr(portionCode));
  				servingWeight = (int) AppDatabase.getPortionWeight(foodCode, portionCode);
  				servingWeightField.setText(String.valueOf(servingWeight));
  				
  			}
  		  				
  			// update header with existing values of food composition
  			float[] userDefinedEquivs = AppDatabase.getEquivTotals(foodCode);
  			float[] dailyIntake = AppDatabase.getRecommendedTotals(1000, 1, null);
  			int[] sliderValue = new int[5];
  			SeekBar[] sliders = {grainsBar, veggiesBar, fruitsBar, dairyBar, proteinsBar};
  			TextView[] valueHolders = {grainsValue, veggiesValue, fruitsValue, dairyValue, proteinsValue};
  			int total = 0;
  			for (int i=0; i < 5; i++) {
  				// Reverses the saveFood formula: equivalents * 100 / calories * 1000 / recommended
  				// / weight * 100. With 0.45 equivalents, 200 kcal, a recommended 3 and 150 g: 45 /
  				// 200 = 0.225, * 1000 = 225, / 3 = 75, / 150 = 0.5, * 100 = 50 percent.
  				sliderValue[i] = Math.round(userDefinedEquivs[i] * 100 / caloriesPer100g * 1000 / dailyIntake[i] / servingWeight * 100);
  				// These setProgress calls fire no slider listener, because the listeners are
  				// attached only further down.
  				sliders[i].setProgress(sliderValue[i]);
      			valueHolders[i].setText(String.valueOf(sliderValue[i]) + "%");
      			total += sliderValue[i];
  			}
  			totalValue.setText("Total:\n" + total + "%");
  			// A total of exactly 100 percent is shown in red; any other total is shown in black.
  			if (total == 100)
  				totalValue.setTextColor(Color.RED);
  			else
  				totalValue.setTextColor(Color.BLACK);
  		}
  	}
    
    TextView foodComposition = (TextView) findViewById(R.id.foodCompositionManual);
    // width from half of the screen width in dp
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Multiplying before dividing keeps integer precision: a screen 1080 px wide at 480 dpi gives
    // 1080 * 160 / 480 = 360, halved to 180.
    foodComposition.setWidth(metrics.widthPixels * DisplayMetrics.DENSITY_DEFAULT/metrics.densityDpi*1/2);
    
    // A maximum of 100 makes each progress value a whole percentage, which saveFood divides by
    // 100f.
    grainsBar.setMax(100);
    grainsBar.setOnSeekBarChangeListener (new GrainsSliderListener (this, totalValue, grainsValue));
    

    veggiesBar.setMax(100);
    veggiesBar.setOnSeekBarChangeListener (new VeggiesSliderListener (this, totalValue, veggiesValue));

    fruitsBar.setMax(100);
    fruitsBar.setOnSeekBarChangeListener (new FruitsSliderListener (this, totalValue, fruitsValue));
    
    dairyBar.setMax(100);
    dairyBar.setOnSeekBarChangeListener (new DairySliderListener (this, totalValue, dairyValue));
    
    proteinsBar.setMax(100);
    proteinsBar.setOnSeekBarChangeListener (new ProteinsSliderListener (this, totalValue, proteinsValue));
    
    ((Button) UserDefinedFood.this.findViewById(R.id.saveButton)).setOnClickListener(new FoodSaveClickListener(UserDefinedFood.this));

    ((ImageButton) UserDefinedFood.this.findViewById(R.id.commit_button)).setOnClickListener(new FoodUpdateClickListener(UserDefinedFood.this));
    ((ImageButton) UserDefinedFood.this.findViewById(R.id.back_button)).setOnClickListener(new FoodCloseClickListener(UserDefinedFood.this));

   
	// Clear buttons may be absent from the layout, so each one is wired only when found; the same
	// variable is reused for all four.
	Button clearButton = (Button) findViewById(R.id.mealNameClearText);
	if (clearButton != null)
		clearButton.setOnClickListener(new ClearMealNameClickListener(UserDefinedFood.this));
	
	clearButton = (Button) findViewById(R.id.caloriesCountClearText);
	if (clearButton != null)
		clearButton.setOnClickListener(new ClearCaloriesClickListener(UserDefinedFood.this));

	clearButton = (Button) findViewById(R.id.servingNameClearText);
	if (clearButton != null)
		clearButton.setOnClickListener(new ClearServingNameClickListener(UserDefinedFood.this));

	clearButton = (Button) findViewById(R.id.servingWeightClearText);
	if (clearButton != null)
		clearButton.setOnClickListener(new ClearServingWeightClickListener(UserDefinedFood.this));
  }
  
  @Override
  protected void onResume () {
		super.onResume();
		// Reports the screen as "/UserDefinedFood", the class name relative to the app package.
		EasyTracker.getTracker().sendView("/" + getLocalClassName());
  }
  
  @Override
  public void onStart()
  {
      super.onStart();
      // activityStart and activityStop pair up, so the analytics session covers only the time the
      // screen is visible.
      com.google.analytics.tracking.android.EasyTracker.getInstance().activityStart(this);
  }
  
  @Override
  public void onStop()
  {
      super.onStop();
      com.google.analytics.tracking.android.EasyTracker.getInstance().activityStop(this);
  }
}
