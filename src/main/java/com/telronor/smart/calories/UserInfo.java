/*
 * Edits the one stored user profile, which is loaded with id 1 or created empty, through a list of
 * nine rows whose hints show its values: units, birthday, gender, activity, height, weight, goal
 * weight, food profile and goal calories. Row taps go to UserInfoItemClickListener, and edited
 * values come back through onActivityResult, keyed by request code. Each case there updates the
 * static userProfile and its row hint, usually recomputes the calorie target, and then refreshes
 * the adapter. The profile is written to AppDatabase only from saveProfile or onBackPressed, after
 * their checks pass. When SHOW_TERMS is set, TermsOfUsage is shown first under request code 105.
 */
package com.telronor.smart.calories;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class UserInfo extends Activity {
	String[] activityLevels;
	String[] foodProfiles;
	InfoItem[] profileRows;
	/**
	 * Static, so it outlives this activity and is shared by every instance; onCreate reloads it
	 * from the database each time.
	 */
	static UserProfile userProfile  = null;
	private ListView profileListView;
	InfoItemAdapter rowAdapter;
	Context appContext;
	/**
	 * Cleared once TermsOfUsage returns RESULT_OK.
	 */
	boolean showTerms;
	
	// formats weight "175 lbs" / or weight * 0.453592 = "79 kg" 
	String formatWeight (float weight, boolean metric) {
		String fullWeight;
		int weightValue;
		
		// The units come from userProfile, not from the metric argument. Weight is kept in pounds:
		// 175 shows as "175 lbs", or 0.453592 * 175 = 79.38, rounded to "79 kg"; the pounds value
		// is truncated, so 175.9 also shows as 175.
		if (!userProfile.isMetricUnits()) {
			weightValue = (int) weight;
			fullWeight = new StringBuilder (String.valueOf (weightValue)).append (" lbs").toString();
		} else {
			weightValue = Math.round(0.453592f * weight);
			fullWeight = new StringBuilder (String.valueOf (weightValue)).append (" kg").toString();
		}
		return fullWeight;	
	}
	
	// formats height "6 ft 2 in" / or height * 2.54 = "180 cm"
	String formatHeight (float height, boolean metric) {
		String fullHeight;
		int feet;
		int inches;
		
		// Height is kept in inches and cut to an int before dividing: 74.5 gives 74 / 12 = 6 ft
		// and 74 % 12 = 2 in, while metric gives round(74.5 * 2.54) = round(189.23) = "189 cm".
		if (!userProfile.isMetricUnits()) {
			feet = (int) height / 12;
			inches = (int) (height) % 12;

			fullHeight = new StringBuilder(String.valueOf(String.valueOf(feet))).append(" ft ")
					.append(String.valueOf(inches)).append(" in").toString();
		} else {
			// The feet variable is reused here to hold centimetres.
			feet = (int) Math.round(height * 2.54);
			fullHeight = new StringBuilder(String.valueOf(String.valueOf(feet))).append(" cm").toString();
		}
		return fullHeight;
	}

	// formats calories "2200 kcal"
	String formatCalories (int calories) {
		String fmtCalories = null;
		
		fmtCalories = new StringBuilder (String.valueOf (calories)).append (" kcal").toString();
		
		return fmtCalories;
	}
	
	// validates and saves profile
	void saveProfile () {
		// The birthday, height and weight must all be non-zero; the first one missing is named in
		// a toast, and the list scrolls to its row (1, 4 or 5).
		if (userProfile.getBirthday() == 0) {
			Toast.makeText(appContext, "Please, fill your BIRTHDAY", Toast.LENGTH_LONG).show();
			profileListView.smoothScrollToPosition(1);
		} else if (userProfile.getHeight() == 0) {
			Toast.makeText(appContext, "Please, fill your HEIGHT", Toast.LENGTH_LONG).show();
			profileListView.smoothScrollToPosition(4);
		} else if (userProfile.getWeight() == 0) {
			Toast.makeText(appContext, "Please, fill your WEIGHT", Toast.LENGTH_LONG).show();
			profileListView.smoothScrollToPosition(5);
		} else if (userProfile.getTargetWeight() == 0) {
			// A missing goal weight is copied from the current weight but nothing is saved yet;
			// the next call passes this check and saves.
			userProfile.setTargetWeight(userProfile.getWeight());
		} else {
			// save  profile to database and return
			AppDatabase.saveUserProfile(userProfile);
			finish();
		}
	}

	/**
	 * Runs only while no daily goal is set. It shows the computed value as the row 8 hint but does
	 * not store it, and it shows 0 kcal while height, weight or birthday is 0.
	 */
	void updateCalorieTarget () {
		if (userProfile.getDailyGoal() == 0) {
			int dailyTarget = 0;
			if (userProfile.getHeight() > 0 && userProfile.getWeight() > 0 && userProfile.getBirthday () > 0)
				dailyTarget = AppUtils.computeDailyCalories (userProfile.getBirthday (), 
					userProfile.getAge(),
					true, // height and weight are kept in inches and pounds whatever units are shown
					userProfile.getHeight(), 
					userProfile.getWeight(), 
					userProfile.getTargetWeight(), 
					userProfile.isMale(), 
					userProfile.getActivityLevel());
			// Only the hint changes; the callers in onActivityResult refresh the list with
			// notifyDataSetChanged afterwards.
			profileRows[8].hint = new StringBuilder (String.valueOf (dailyTarget)).append (" kcal").toString();
		}
	}
	
	// calculate daily calories count
	void calculateCalories () {
		// Same checks and goal weight fallback as saveProfile, so a first call with no goal weight
		// only fills it in and computes nothing.
		if (userProfile.getBirthday() == 0) {
			Toast.makeText(appContext, "Please, fill your BIRTHDAY", Toast.LENGTH_LONG).show();
			profileListView.smoothScrollToPosition(1);
		} else if (userProfile.getHeight() == 0) {
			Toast.makeText(appContext, "Please, fill your HEIGHT", Toast.LENGTH_LONG).show();
			profileListView.smoothScrollToPosition(4);
		} else if (userProfile.getWeight() == 0) {
			Toast.makeText(appContext, "Please, fill your WEIGHT", Toast.LENGTH_LONG).show();
			profileListView.smoothScrollToPosition(5);
		} else if (userProfile.getTargetWeight() == 0) {
			userProfile.setTargetWeight(userProfile.getWeight());
		} else {
 			// calculate calories count by formula
			int caloriesCount = AppUtils.computeDailyCalories (userProfile.getBirthday(), 
					userProfile.getAge(),
					true, // height and weight are kept in inches and pounds whatever units are shown
					userProfile.getHeight(), 
					userProfile.getWeight(), 
					userProfile.getTargetWeight(), 
					userProfile.isMale(), 
					userProfile.getActivityLevel());
			// update calorie target
			profileRows [8].hint =  new StringBuilder (String.valueOf (caloriesCount)).append (" kcal").toString();
			// Storing the result as the daily goal makes later updateCalorieTarget calls do
			// nothing until request 800 sets a goal of 0 again.
			userProfile.setDailyGoal(caloriesCount);  
			rowAdapter.notifyDataSetChanged();
			Toast.makeText(appContext, "Your daily calories target is " + profileRows[8].hint, Toast.LENGTH_LONG).show();
			// Scrolls to the last row, goal calories.
			profileListView.smoothScrollToPosition(profileRows.length-1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Each request code matches one row editor; every case except 105 acts only when data is
		// non-null.
		switch (requestCode) {
		case 105:
			// Cancelling the terms passes result 107 up and closes this screen, while RESULT_OK
			// only clears showTerms; the setResult below runs on every path of this case.
			if (resultCode == RESULT_CANCELED) {
				setResult(107);
				finish();
			} else if (resultCode == RESULT_OK) {
				showTerms = false;
			}
			setResult(RESULT_OK); // tell main activity that we're ok
			break;
		case 100:
			if (data != null)
			{
				// A missing extra defaults to metric (true). Heights and weights are reformatted
				// in the new units, but only in rows whose value is already set.
				Boolean units = data.getBooleanExtra("Units", true);
				userProfile.setMetricUnits(units);
				profileRows[0].hint = units ? "Metric" : "Imperial";
				
				if (userProfile.getHeight() > 0)
					profileRows[4].hint = formatHeight (userProfile.getHeight(), userProfile.isMetricUnits());
				if (userProfile.getWeight() > 0)
					profileRows[5].hint = formatWeight (userProfile.getWeight(), userProfile.isMetricUnits());
				if (userProfile.getTargetWeight() > 0)
					profileRows[6].hint = formatWeight (userProfile.getTargetWeight(), userProfile.isMetricUnits());
				// This row shows the stored goal, guarded by the goal weight; while that goal is
				// 0, updateCalorieTarget then replaces the row with the computed value.
				if (userProfile.getTargetWeight() > 0)
					profileRows[8].hint = formatCalories (userProfile.getDailyGoal());
				updateCalorieTarget ();
				rowAdapter.notifyDataSetChanged();
			}	
		break;
		case 150:
			if (data != null)
			{
				// A missing date gives 0, which the later checks treat as no birthday; an ERROR
				// above 0 is only reported to analytics, and the date is stored anyway.
				Long date = data.getLongExtra("CurrentDate", 0);
				int code = data.getIntExtra("ERROR", 0);
				if (code > 0)
					EasyTracker.getTracker().sendEvent("Error", "myDatePicker", "false", 0l);
				userProfile.setBirthday(date);
				profileRows[1].hint = AppUtils.formatBirthday(date);
				updateCalorieTarget ();
				rowAdapter.notifyDataSetChanged();
			}	
		break;
		
		case 200:
			if (data != null)
			{
				Boolean sex = data.getBooleanExtra("Sex", true);
				userProfile.setMale(sex);
				profileRows[2].hint = sex ? "Male" : "Female";
				updateCalorieTarget ();
				rowAdapter.notifyDataSetChanged();
			}	
		break;
		
		case 300:
			if (data != null)
			{
				int level = data.getIntExtra("Activity", 0);
				userProfile.setActivityLevel(level);
				// The level indexes the activity_level string array, so it must lie within that
				// array.
				profileRows[3].hint = activityLevels[level];
				updateCalorieTarget ();
				rowAdapter.notifyDataSetChanged();
			}	
		break;
		
		case 400:
			if (data != null)
			{
				float h = data.getFloatExtra("Height", 0);
				userProfile.setHeight(h);
				profileRows[4].hint = formatHeight (h, userProfile.isMetricUnits ());
				updateCalorieTarget ();
				rowAdapter.notifyDataSetChanged();
			}	
		break;
		
		case 500:
			if (data != null)
			{
				float w = data.getFloatExtra("Weight", 0);
				userProfile.setWeight(w);
				// if user still doesn't chose her goal weight, we assume it's equal to current weight
				if (userProfile.getTargetWeight() ==  0) { 
					userProfile.setTargetWeight(w);
					profileRows[6].hint = formatWeight (w, userProfile.isMetricUnits());
				}
				profileRows[5].hint = formatWeight (w, userProfile.isMetricUnits());
				updateCalorieTarget ();
				rowAdapter.notifyDataSetChanged();
			}	
		break;
		
		case 600:
			if (data != null)
			{
				float w = data.getFloatExtra("GoalWeight", 0);
				userProfile.setTargetWeight(w);
				profileRows[6].hint = formatWeight (w, userProfile.isMetricUnits());
				updateCalorieTarget ();
				rowAdapter.notifyDataSetChanged();
			}	
		break;
		
		case 700:
			if (data != null)
			{
				int index = data.getIntExtra("FoodProfiles", 0);
				// The food profile is not an input to the calorie formula, so the target is not
				// recomputed here.
				userProfile.setFoodProfile(index);
				profileRows[7].hint = foodProfiles[index];
				rowAdapter.notifyDataSetChanged();
			}	
		break;
		
		case 800:
			if (data != null)
			{
				int cal = data.getIntExtra("GoalCalories", 0);
				// A non-zero goal set here stops updateCalorieTarget from overwriting row 8; a
				// goal of 0 lets it compute the hint again.
				userProfile.setDailyGoal(cal);
				profileRows[8].hint = new StringBuilder(String.valueOf(cal)).append(" kcal").toString();
				rowAdapter.notifyDataSetChanged();
			}
		break;					
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		String message = "";
		
		// Checks birthday, then weight, then height, and names the first one
		// missing. The dialog cannot be cancelled, so one of its two buttons must be chosen.
		if (userProfile.getBirthday() == 0)  // birthday
			message = " your birthday";
		else if (userProfile.getWeight() == 0) // weight
			message = " your weight";
		else if (userProfile.getHeight() == 0) // height
			message = " your height";
		
		if (message.length() > 0) {	
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			// set title
			alertDialogBuilder.setTitle("Fill" + message);

			// set dialog message
			alertDialogBuilder
					.setMessage(
							"You haven't fill all the fields, so you can use default profile and "
									+ " 2000 kkal as a daily target. Do you want to continue? ")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new UserInfoResetConfirmListener(this))
					.setNegativeButton("No",
							new UserInfoDialogCancelListener(this));
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else {
			// With the birthday, weight and height set, the profile is saved without the goal
			// weight check that saveProfile makes.
			AppDatabase.saveUserProfile(userProfile);
			finish();
		}
	}

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    com.google.analytics.tracking.android.EasyTracker.getInstance().setContext(this);
    appContext = getApplicationContext();

    // read profile from database
    userProfile = AppDatabase.getUserProfile(1);
    activityLevels = getResources().getStringArray(R.array.activity_level);
    foodProfiles = getResources().getStringArray(R.array.food_profiles);
    
    // draw view
    setContentView(R.layout.user_info_02);
    if (userProfile == null) userProfile = new UserProfile ();  // in case user has been visited us for the first time  
	// Terms are launched before the rows exist, with FLAG_ACTIVITY_CLEAR_TOP on the intent; their
	// result returns later through onActivityResult under 105.
	showTerms = getIntent().getBooleanExtra("SHOW_TERMS", false );
    
	if (showTerms) {
		Intent intent = new Intent(this.getApplicationContext(), TermsOfUsage.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 105);
	}

    // This row order fixes the indexes used by onActivityResult, updateCalorieTarget and the
    // scroll positions in the checks.
    profileRows = new InfoItem[] {
            new InfoItem("Units", "Imperial/Metric"),
            new InfoItem("Birthday", "Your birthday"),
            new InfoItem("Gender", "Your gender"),
	    new InfoItem("Activity", "Choose level"),
	    new InfoItem("Height", "Your height"),
	    new InfoItem("Weight", "Current weight"),
	    new InfoItem("Goal weight", "Goal weight"),
	    new InfoItem("Food profile", "Your profile"),
	    new InfoItem("Goal calories", "Goal calories")    		
    };
    
    // Units, gender and activity always get a hint, because the profile getters return a value for
    // them even on a new profile.
    profileRows[0].hint = userProfile.isMetricUnits() ? "Metric" : "Imperial";
		
    profileRows[2].hint = userProfile.isMale() ? "Male" : "Female";
    
    profileRows[3].hint = activityLevels[userProfile.getActivityLevel ()];
    
    // The remaining rows are filled only when a daily goal is stored, so a new profile keeps the
    // placeholder texts.
    if (userProfile.getDailyGoal () != 0) {
    	profileRows[1].hint = AppUtils.formatBirthday(userProfile.getBirthday())  ;
    	profileRows[4].hint = formatHeight (userProfile.getHeight (), userProfile.isMetricUnits());
    	profileRows[5].hint = formatWeight (userProfile.getWeight (), userProfile.isMetricUnits());
    	profileRows[6].hint = formatWeight (userProfile.getTargetWeight (), userProfile.isMetricUnits());
    	profileRows[7].hint = foodProfiles [userProfile.getFoodProfile()];
    	profileRows[8].hint = formatCalories (userProfile.getDailyGoal());
    }
    
    rowAdapter = new UserInfoItemAdapter(this, this, R.layout.user_info_listview_row, profileRows);
    profileListView = (ListView) this.findViewById(R.id.listView1);
    profileListView.setAdapter(rowAdapter);
    profileListView.setOnItemClickListener(new UserInfoItemClickListener(this));

    ((ImageButton) UserInfo.this.findViewById(R.id.commit_button)).setOnClickListener(new UserInfoSaveClickListener(this));
    ((ImageButton) UserInfo.this.findViewById(R.id.back_button)).setOnClickListener(new UserInfoRefreshClickListener(this));
    
    Button calculateButton = (Button) findViewById(R.id.calculateButton);
  	// The calculate button may be missing from the layout; in that case only a log line is written
  	// and nothing is wired.
  	if (calculateButton == null)
  		AppUtils.logInfo("18/12 calculate button = null");
  	else
  		calculateButton.setOnClickListener (new UserInfoResetClickListener(this));
  	
  	((Button) UserInfo.this.findViewById(R.id.saveButton)).setOnClickListener(new UserInfoUpdateClickListener(this));
  }
    
  @Override
  protected void onDestroy () {
    super.onDestroy();
  }
  
  @Override
  protected void onResume () {
		super.onResume();
		// Reports the screen as "/UserInfo".
		EasyTracker.getTracker().sendView("/" + getLocalClassName());
  }
  
  @Override
  public void onStart()
  {
      super.onStart();
      com.google.analytics.tracking.android.EasyTracker.getInstance().activityStart(this);
  }
  
  @Override
  public void onStop()
  {
      super.onStop();
      com.google.analytics.tracking.android.EasyTracker.getInstance().activityStop(this);
  }
}
