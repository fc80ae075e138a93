/*
 * Edits one item of the user's profile, picked by the UserInfoChooseDataType extra. onCreate reads
 * the current value from the intent, hides every input layout except the one that matches
 * dataType, fills that layout and attaches listeners to it. Each return method puts the new value
 * in a result intent, sets a result code for that item and finishes the activity. Weights are
 * handed back in pounds and heights in inches, so metric input is converted first; the birthday is
 * chosen in a DatePickerDialog and returned through onDateSet.
 */
package com.telronor.smart.calories;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements OnDateSetListener itself, so the dialog built in onCreateDialog reports directly back
 * to onDateSet.
 */
public class UserInfoChooseData extends Activity implements DatePickerDialog.OnDateSetListener
{

	int dataType;	// 0 = units, 1 = birthday, 2 = sex, 3 = activity level, 4 = height, 5 = weight, 6 = goal weight, 7 = food profiles, 8 = goal calories

	long birthday;	// long value containing the time in milliseconds inputed
					// by the user

	int activityLevel;		// an int value representing the activity
							// level of the user

	Boolean male;	// a value determining the gender of the user

	/**
	 * Inches: returnHeight converts metric input into inches, and onCreate converts the value back
	 * for display.
	 */
	float height;	// height of user

	/**
	 * Pounds, as returnWeight hands it back; it is shown in kilograms when metric is true.
	 */
	float weight;	// weight of user
	
	/**
	 * Pounds, converted the same way as weight.
	 */
	float goalWeight;
	
	int goalCalories;
	
	/**
	 * Read from the "FoodProfiles" extra, for data type 7 only.
	 */
	int foodProfile;

	/**
	 * true means kilograms and centimetres. Only data types 0, 4, 5 and 6 set it; for every other
	 * type it stays null.
	 */
	Boolean metric;	// a value determining what measurement system the user
					// wants their values shown in.

	void returnActivity(int selection) {
		// Result code 300 marks the reply as an activity level.
		int selected = selection;

		// An intent with no action and no data only carries the extra back through setResult.
		Intent intent = new Intent((String) null, (Uri) null);
		intent.putExtra("Activity", selected);

		this.setResult(300, intent);
		this.finish();
	}

	void returnWeight(EditText weightInput) {
		try {
			// Imperial input is taken as pounds. Metric input is kilograms divided by 0.453592 kg
			// per pound, so 70 kg is stored as about 154.3. Only whole numbers parse: "70.5" or
			// empty text throws, the toast is shown and the activity stays open.
			if (!metric)
				weight = Integer.parseInt(weightInput.getText().toString());
			else weight = Integer.parseInt(weightInput.getText().toString())
					/ (float) 0.453592;
			Intent intent = new Intent((String) null, (Uri) null);

			intent.putExtra("Weight", weight);

			// Result code 500 marks the reply as a weight.
			this.setResult(500, intent);
			this.finish();
		} catch (Exception e) {
			Toast errorToast = Toast.makeText(this.getApplicationContext(),
					"Weight input error", Toast.LENGTH_LONG);
			errorToast.show();
		}
	}

	void returnHeight(EditText ftViews, EditText inViews) {
		try {
			// Imperial: feet times 12 plus inches, so 5 ft 10 in gives 70. Metric: the first box
			// holds centimetres divided by 2.54, so 178 cm gives about 70.08, and the inch box is
			// not read. Empty or non-integer text in any box that is read goes to the catch.
			if (!metric)
				height = Integer.parseInt(ftViews.getText().toString()) * 12
						+ Integer.parseInt(inViews.getText().toString());
			else height = Integer.parseInt(ftViews.getText().toString())
					/ (float) 2.54;
			
			Intent intent = new Intent((String) null, (Uri) null);

			intent.putExtra("Height", height);

			// Result code 400 marks the reply as a height.
			this.setResult(400, intent);
			this.finish();
		} catch (Exception e) {
			Toast errorToast = Toast.makeText(this.getApplicationContext(),
					"Height input error", Toast.LENGTH_LONG);
			errorToast.show();
		}
	}

	void returnUnits(RadioButton radioButton) {
		RadioButton view = radioButton;
		boolean selected = false;
		// true only for the metric radio button; any other button hands back false. The reply uses
		// result code 100.
		if (view.getId() == R.id.MetricChoice)
			selected = true;

		Intent intent = new Intent((String) null, (Uri) null);

		intent.putExtra("Units", selected);

		this.setResult(100, intent);
		this.finish();
	}

	void returnFoodProfiles(int foodProfile) {

		Intent intent = new Intent((String) null, (Uri) null);

		// The profile is handed back as it was given, under result code 700.
		intent.putExtra("FoodProfiles", foodProfile);

		this.setResult(700, intent);
		this.finish();
	}

	void returnGoalWeight(EditText weightInput) {
		try {
			// Uses the same pound conversion as returnWeight; the reply uses result code 600.
			if (!metric)
				goalWeight = Integer.parseInt(weightInput.getText().toString());
			else goalWeight = Integer.parseInt(weightInput.getText().toString())
					/ (float) 0.453592;
			
			Intent intent = new Intent((String) null, (Uri) null);

			intent.putExtra("GoalWeight", goalWeight);

			this.setResult(600, intent);
			this.finish();
		} catch (Exception e) {
			Toast errorToast = Toast.makeText(this.getApplicationContext(),
					"Weight input error", Toast.LENGTH_LONG);
			errorToast.show();
		}
	}

	void returnSex(RadioButton radioButton) {

		RadioButton view = radioButton;
		boolean selected = false;
		// true only when the male button was clicked; the reply uses result code 200.
		if (view.getId() == R.id.MaleChoice)
			selected = true;

		Intent intent = new Intent((String) null, (Uri) null);

		intent.putExtra("Sex", selected);

		this.setResult(200, intent);
		this.finish();
	}
	
	void returnGoalCalories(EditText goalCaloriesInput) {
		try {
			// Calories are taken as typed, with no unit conversion, and returned under
			// "GoalCalories" with result code 700.
			goalCalories = Integer.parseInt(goalCaloriesInput.getText().toString());
			
			Intent intent = new Intent((String) null, (Uri) null);

			intent.putExtra("GoalCalories", goalCalories);

			this.setResult(700, intent);
			this.finish();
		} catch (Exception e) {
			Toast errorToast = Toast.makeText(this.getApplicationContext(),
					"Weight input error", Toast.LENGTH_LONG);
			errorToast.show();
		}
	}
	
	/**
	 * The birthday of data type 1, picked in the dialog. It is handed back as myDatePicker hands
	 * it back: RESULT_OK with the day's midnight under "CurrentDate".
	 */
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		// month is zero-based both as DatePicker passes it and as Calendar expects it, so it goes
		// in unchanged.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, dayOfMonth, 0, 0, 0);
		Intent intent = new Intent((String) null, (Uri) null);
		intent.putExtra("CurrentDate", cal.getTimeInMillis());
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	/**
	 * The birthday dialog that data type 1 shows, opened on the birthday passed in.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is not read, because this activity shows only this one dialog. A birthday of 0
		// opens the picker on the date of time 0 in the device's time zone.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(birthday);
		return new DatePickerDialog(this, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		// Without an intent, dataType stays at 0.
		if (intent != null) {
			// Each case reads only the extras its own screen needs. metric defaults to true on the
			// weight and height screens and to false on the units screen.
			dataType = this.getIntent().getIntExtra("UserInfoChooseDataType", 0);
			switch (dataType) {
			case 8:
				goalCalories = intent.getIntExtra("GoalCalories", 0);
				break;
			case 7:
				foodProfile = intent.getIntExtra("FoodProfiles", 0);
				break;
			case 6:
				goalWeight = intent.getFloatExtra("GoalWeight", 0);
				metric = intent.getBooleanExtra("Units", true);
				break;
			case 5:
				weight = intent.getFloatExtra("Weight", 0);
				metric = intent.getBooleanExtra("Units", true);
				break;
			case 4:
				height = intent.getFloatExtra("Height", 0);
				metric = intent.getBooleanExtra("Units", true);
				break;
			case 3:
				activityLevel = intent.getIntExtra("Activity", 0);
				break;
			case 2:
				male = intent.getBooleanExtra("Sex", true);
				break;
			case 1:
				birthday = intent.getLongExtra("Birthday", 0);
				break;
			case 0:
				birthday = intent.getLongExtra("Birthday", 0);
				metric = intent.getBooleanExtra("Units", false);
				break;
			}
		}
		setContentView(R.layout.user_info_choose_data_02);

		RelativeLayout unitsLayout = (RelativeLayout) findViewById(R.id.measurementInput);
		RelativeLayout birthdayPickerLayout = (RelativeLayout) findViewById(R.id.ageInput);
		RelativeLayout maleLayout = (RelativeLayout) findViewById(R.id.sexInput);
		RelativeLayout activityLevelLayout = (RelativeLayout) findViewById(R.id.activityLevelInput);
		RelativeLayout weightLayout = (RelativeLayout) findViewById(R.id.weightInputLayout);
		RelativeLayout goalWeightLayout = (RelativeLayout) findViewById(R.id.goalWeightInputLayout);
		RelativeLayout heightLayout = (RelativeLayout) findViewById(R.id.heightInputLayout);
		RelativeLayout foodProfileLayout = (RelativeLayout) findViewById(R.id.foodProfilesInput);
		// The list order has to follow the dataType numbering (0 units through 7 food profiles),
		// because the loop keeps visible only the layout whose index equals dataType. With
		// dataType 8 no index matches, so every layout is hidden and case 8 shows one of them
		// again.
		ArrayList<RelativeLayout> listLayouts = new ArrayList<RelativeLayout>();
		listLayouts.add(unitsLayout);
		listLayouts.add(birthdayPickerLayout);
		listLayouts.add(maleLayout);
		listLayouts.add(activityLevelLayout);
		listLayouts.add(heightLayout);
		listLayouts.add(weightLayout);
		listLayouts.add(goalWeightLayout);
		listLayouts.add(foodProfileLayout);
		for (int i = 0; i < listLayouts.size(); i++) {
			if (i != dataType)
				listLayouts.get(i).setVisibility(RelativeLayout.GONE);
		}

		switch (dataType) {
		case 8:
			// Goal calories reuse the goal weight layout
			RelativeLayout goalCaloriesInputLayout = listLayouts.get(6);
			goalCaloriesInputLayout.setVisibility(RelativeLayout.VISIBLE);
			EditText goalCaloriesInputBox = (EditText) findViewById(R.id.goalWeightInputBox);
			TextView goalCaloriesInputLabel = (TextView) findViewById(R.id.goalWeightInputLabel);
			TextView goalCaloriesInputBoxLabel = (TextView) findViewById(R.id.goalWeightInputBoxLabel);
			Button goalCaloriesSaveButton = (Button) findViewById(R.id.SaveButtonGoalWeight);
			// The goal weight labels are retitled so the shared layout reads as calories.
			goalCaloriesInputLabel.setText("Goal calories");
			goalCaloriesInputBoxLabel.setText("kcal");
			ViewGroup.LayoutParams layoutParams = goalCaloriesInputBox.getLayoutParams();
			layoutParams.width = 80;
			if (goalCalories != 0)
				goalCaloriesInputBox.selectAll();
			else goalCaloriesInputBox.requestFocus();
			// A stored 0 or negative value leaves the box empty instead of showing 0.
			if (goalCalories > 0)
				goalCaloriesInputBox.setText(String.valueOf(goalCalories));
			else goalCaloriesInputBox.setText("");
			goalCaloriesSaveButton.setOnClickListener(new GoalCaloriesSaveListener(this, goalCaloriesInputBox));
			goalCaloriesInputBox.setOnEditorActionListener(new GoalCaloriesEditorListener(this, goalCaloriesInputBox));
			// Keeps the soft keyboard visible while this text-entry screen is shown.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			break;
		case 7:
			RadioButton foodProfileChoice = (RadioButton) findViewById(R.id.UserProfileUsual);
			RadioButton foodProfileChoice2 = (RadioButton) findViewById(R.id.UserProfileLactoOvo);
			RadioButton foodProfileChoice3 = (RadioButton) findViewById(R.id.UserProfileVegan);
			if (foodProfile == 0)
				foodProfileChoice.setChecked(true);
			else if (foodProfile == 1)
				foodProfileChoice2.setChecked(true);
			else foodProfileChoice3.setChecked(true);
			foodProfileChoice.setOnClickListener(new UsualProfileListener(this));
			foodProfileChoice2.setOnClickListener(new LactoOvoProfileListener(this));
			foodProfileChoice3.setOnClickListener(new VeganProfileListener(this));
			break;
			
		case 6:
			EditText goalWeightInputBox = (EditText) findViewById(R.id.goalWeightInputBox);
			TextView goalWeightInputBoxLabel = (TextView) findViewById(R.id.goalWeightInputBoxLabel);
			Button goalWeightSaveButton = (Button) findViewById(R.id.SaveButtonGoalWeight);
			if (goalWeight != 0)
				goalWeightInputBox.selectAll();
			else goalWeightInputBox.requestFocus();
			// Imperial shows whole pounds, truncated. Metric shows kilograms, rounded: a stored
			// 154.32 lbs shows as 70 kg.
			if (metric == false) {
				if (goalWeight > 0)
					goalWeightInputBox.setText(String.valueOf((int) goalWeight));
				else goalWeightInputBox.setText("");
				goalWeightInputBoxLabel.setText("lbs");
			} else {
				if (goalWeight > 0)
					goalWeightInputBox.setText(String
							.valueOf(Math.round(goalWeight * (float) 0.453592)));
				else goalWeightInputBox.setText("");
				goalWeightInputBoxLabel.setText("kg");
			}
			
			goalWeightSaveButton.setOnClickListener(new GoalWeightSaveListener(this, goalWeightInputBox));
			goalWeightInputBox.setOnEditorActionListener(new GoalWeightEditorListener(this,	goalWeightInputBox));
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			break;
			
		case 5:
			EditText weightInputBox = (EditText) findViewById(R.id.weightInputBox);
			TextView weightInputLabel = (TextView) findViewById(R.id.weightInputLabel);
			Button weightSaveButton = (Button) findViewById(R.id.SaveButtonWeight);
			if (weight != 0)
				weightInputBox.selectAll();
			else weightInputBox.requestFocus();
			// Shown the same way as goal weight: 154.9 lbs shows as 154 lbs, or as 70 kg.
			if (metric == false) {
				if (weight > 0)
					weightInputBox.setText(String.valueOf((int) weight));
				else weightInputBox.setText("");
				weightInputLabel.setText("lbs");
			} else {
				if (weight > 0)
					weightInputBox.setText(String
							.valueOf(Math.round(weight * (float) 0.453592)));
				else weightInputBox.setText("");
				weightInputLabel.setText("kg");
			}
			weightSaveButton.setOnClickListener(new WeightSaveListener(this, weightInputBox));
			weightInputBox.setOnEditorActionListener(new WeightEditorListener(this, weightInputBox));
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			break;

		case 4:
			EditText ftInputBox = (EditText) findViewById(R.id.heightInputBox1);
			EditText inInputBox = (EditText) findViewById(R.id.heightInputBox2);
			TextView ftInputLabel = (TextView) findViewById(R.id.heightInputLabel1);
			TextView inInputLabel = (TextView) findViewById(R.id.heightInputLabel2);
			Button heightSaveButton = (Button) findViewById(R.id.SaveButtonHeight);
			if (height != 0)
				ftInputBox.selectAll();
			else ftInputBox.requestFocus();
			if (metric == false) {
				if (height > 0) {
					// Stored inches are split into feet and the inches left over: 70 gives 5 ft
					// and 10 in, and a fractional 70.08 from metric input still gives 5 and 10.
					ftInputBox.setText(String.valueOf((int) (height / 12)));
					inInputBox.setText(String.valueOf((int) (height % 12)));
				} else {
					ftInputBox.setText("");
					// With no stored height the inch box starts at "0", so a user who types only
					// feet still gets text that parses in returnHeight.
					inInputBox.setText("0");
				}
				ftInputLabel.setText("ft");
				inInputLabel.setText("in");
			} else {
				// Metric shows centimetres, rounded: 70.08 in shows as 178. The inch box and its
				// label are hidden because metric input uses only the first box.
				if (height > 0)
					ftInputBox.setText(String.valueOf(Math.round(height * 2.54)));
				else ftInputBox.setText("");
				ftInputLabel.setText("cm");
				inInputBox.setVisibility(EditText.GONE);
				inInputLabel.setVisibility(TextView.GONE);
			}
			heightSaveButton.setOnClickListener(new HeightSaveListener(this, ftInputBox, inInputBox));
			ftInputBox.setOnEditorActionListener(new HeightFeetEditorListener(this, inInputBox, ftInputBox));
			inInputBox.setOnEditorActionListener(new HeightInchEditorListener(this, ftInputBox, inInputBox));
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			break;
		case 3:
			RadioButton activityLevelLow = (RadioButton) findViewById(R.id.LowActivityLevelChoice);
			RadioButton activityLevelMid = (RadioButton) findViewById(R.id.MidActivityLevelChoice);
			RadioButton activityLevelHigh = (RadioButton) findViewById(R.id.HighActivityLevelChoice);
			// 0 checks low, 1 checks mid, and any other value checks high, so one button is always
			// checked.
			if (activityLevel == 0)
				activityLevelLow.setChecked(true);
			else if (activityLevel == 1)
				activityLevelMid.setChecked(true);
			else activityLevelHigh.setChecked(true);
			// The same mapping decides which food profile button is checked in case 7: 0 usual, 1
			// lacto-ovo, anything else vegan.
			activityLevelLow.setOnClickListener(new LowActivityListener(this));
			activityLevelMid.setOnClickListener(new MidActivityListener(this));
			activityLevelHigh.setOnClickListener(new HighActivityListener(this));
			break;
		case 2:
			RadioButton sexMale = (RadioButton) findViewById(R.id.MaleChoice);
			RadioButton sexFemale = (RadioButton) findViewById(R.id.FemaleChoice);
			// male is unboxed here; data type 2 always sets it from the "Sex" extra, which
			// defaults to true.
			sexMale.setChecked(male);
			sexFemale.setChecked(!male);
			sexMale.setOnClickListener(new MaleClickListener(this, sexMale));
			sexFemale.setOnClickListener(new FemaleClickListener(this, sexFemale));
			break;
		case 1:
			// showDialog calls onCreateDialog for this id. The chosen date comes back through
			// onDateSet, which finishes the activity.
			this.showDialog(R.id.datePicker);
			break;
		case 0:
			RadioButton metricRadio = (RadioButton) findViewById(R.id.MetricChoice);
			RadioButton imperialRadio = (RadioButton) findViewById(R.id.InchChoice);
			// metric comes from the "Units" extra read in case 0, which defaults to false, so
			// imperial is checked when the caller sends no value.
			metricRadio.setChecked(metric);
			imperialRadio.setChecked(!metric);
			metricRadio.setOnClickListener(new UnitsClickListener(this, metricRadio));
			imperialRadio.setOnClickListener(new ImperialClickListener(this, imperialRadio));
			break;
		// Any dataType above 8, or below 0, leaves every layout hidden and attaches no listener.
		default:
			break;
		}
	}
}
