/*
 * Runs the main food-diary screen: a three-tab period selector (day, week, month) over a nutrient
 * chart drawn by a DotSurfaceView, and an expandable list of logged foods grouped by meal period
 * for one selected date. The date, chart choice, period and purchase mode are static fields, so
 * they outlive a recreated activity. Buttons, the date picker, search and the context menu change
 * that state and then call refreshGraph, which reloads totals from AppDatabase, reconfigures the
 * chart and rebuilds the list adapter on a background thread. Purchase state comes from
 * AppDatabase purchase counts through updatePurchaseMode, which drives the PRO button. Store
 * callbacks and broadcasts, heard only between onStart and onStop, feed that state. onCreate must
 * build chartView and activeChart before onResume or onPause touch them.
 */
package com.telronor.smart.calories;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TasksActivity extends TabActivity    implements PlasmaListener {
	
	  /**
	   * Broadcast actions; onCreate adds all four to actionFilter, and purchaseReceiver listens
	   * for them while the activity is started.
	   */
	  public static String subscribeAction = "com.telronor.smart.calories.subscribe";
	  public static String unsubscribeAction = "com.telronor.smart.calories.unsubscribe";
	  public static String enabledAction = "com.telronor.smart.calories.enabled";
	  public static String touchAction = "com.telronor.smart.calories.touch";
	 
	/**
	 * Values held by purchaseMode; updatePurchaseMode and updateProButton choose among them.
	 */
	public static int MODE_TRY=0;
	public static int MODE_PURCHASED=1;
	public static int MODE_BUY=2;
	public static int MODE_TRIAL=3;
	public static int MODE_SUBSCRIBED=4;
	
	/**
	 * Zero means no date chosen yet; onCreate then sets it to midnight of today in milliseconds.
	 */
	static long selectedDate = 0L;						// selected date
	/**
	 * -2 means never set and onCreate turns it into -1, the overview chart of five totals. 0 and
	 * up picks one nutrient, and values of 10 and more are drill-down codes decoded by
	 * findGraphIndex.
	 */
	static int currentGraph = -2;						// selected nutrient
	static int graphPaddingX = 0;						// horizontal padding
	static int graphPaddingY = 0;						// vertical padding
	static boolean[] shownFlags = new boolean[5];
	/**
	 * -1 means unset and onCreate makes it 0. Otherwise 0 is day, 1 is week and 2 is month, which
	 * matches offsetDate's cases and the tab index.
	 */
	public static int currentPeriod = -1;					// current period
	/**
	 * Indexed by currentPeriod, so the order must stay day, week, month.
	 */
	public static int[] periodIcons = {R.drawable.period_daily, R.drawable.period_weekly, R.drawable.period_monthly};
	/**
	 * Totals for the selected date and period from AppDatabase.getDailyTotals, used as the
	 * overview chart's values.
	 */
	private float[] currentValues = new float[8];			// total values
	int lastResult;										// last result code
	UserProfile profile;								// user profile
	/**
	 * Recommended totals, one per overview bar; reloaded whenever the profile or period changes.
	 */
	float[] resultValues = {0F, 0F, 0F, 0F, 0F};		// recommended values
	Handler uiHandler;
	private DotSurfaceView chartView;					// graph view
	/**
	 * After onCreate this is the same object as chartView; onPause and onResume work through this
	 * reference.
	 */
	DotSurfaceView activeChart;							// graph view added to the layout
	TabHost tabHost;									// TabHost
	
	int orientation;									// orientation
	private int screenWidth;							// screen width
	private int screenHeight;							// screen height
	int screenDensity;									// screen density
	RelativeLayout topBar;								// top bar view
	int topBarHeight;									// top bar height

	/**
	 * Static, so a purchase result recorded once applies to later instances of this activity too.
	 */
	static int purchaseMode=MODE_TRY;
	public static String monthlySkuFull="com.telronor.smart.calories.subscription.com_telronor_sub_monthly";
	
	boolean graphNeeded;								// force graph rebuild flag
	ImageButton leftButton;								// left button
	ImageButton rightButton;							// right button
	ImageButton recommendButton;						// recommendation button
	MealPeriodAdapter adapter;						// expandable list adapter
	ExpandableListView expandableList;					// expandable list view
	private ImageButton searchButton;					// search button
	private Cursor cursor;
	LinearLayout graphContainer;						// graph container
	Context appContext;									// application context
	TextView dateButton;								// current date button
	boolean ok;
	Activity activity;
	Button goToProButton;
	
	private int chartInset = 0;							// horizontal graph inset
	private int chartHeight = 120;						// graph height
	private float[] dataPoints = null;					// data points to chart
	private float[] dataLabels = null;					// data labels to chart
   private String monthlySubId="com_telronor_sub_monthly";
   String proManagedId="com_telronor_managed_pro";
   Set seenItems=new HashSet();
   /**
    * updatePurchaseMode reads the counts at index 0 and 1 as belonging to these two ids in this
    * order, so the order must not change.
    */
   String[] skuIds={monthlySubId,proManagedId};
   AlertDialog alertDialog = null;
   String itemId = null;
   PurchaseModel purchaseListener;
   private Plasma plasma = null;
   private int transactionId = 0;
   private String itemGroupId = "ITEM_GROUP_ID";
   public Map itemMap = new HashMap();
   /**
    * Each runBackgroundRefresh call hands this one runnable to a new thread.
    */
   private Runnable backgroundTask = new BuildAdapterRunnable(this);// runnable to rebuild adapter

   /**
    * Registered in onStart and unregistered in onStop, so broadcasts are only handled while the
    * screen is started.
    */
   private final BroadcastReceiver purchaseReceiver = new TasksBroadcastReceiver(this);
   IntentFilter actionFilter;
   
    /**
     * Example: code 3 with "Failed to retrieve the item list" gives "Failed to retrieve the item
     * list. Check your internet connection  (3)", with a double space because the format also puts
     * a space before the bracket.
     */
    private void showErrorDialog(int code, String description) {
	String message = String.format("%s (%d)", description + ". Check your internet connection ", code);
    Builder prompt = new AlertDialog.Builder(this);
    
	prompt.setTitle("Error");
	prompt.setMessage(message);
	prompt.show();
}
	
	/**
	 * The parameter shadows the static currentGraph and this method does not update the field. A
	 * -1 draws five overview bars of currentValues against resultValues, and any other value draws
	 * one bar per data point with its recommended amounts. newData also rebuilds the food list on
	 * a background thread.
	 */
	void refreshGraph(boolean newData, int currentGraph){

		currentValues = AppDatabase.getDailyTotals(selectedDate, currentPeriod, 0, 0F, 0F);			//get current values
 	   dataLabels=AppDatabase.getRecommendedAmounts(currentGraph, profile.getDailyGoal(), currentPeriod, profile);

		// Fetched even for the overview chart, where only currentValues and resultValues reach
		// configure.
		dataPoints = AppDatabase.getNutrientSums(currentGraph, selectedDate, currentPeriod,0,0,0,profile);		//get child values
		
		if (currentGraph == -1) {
			 chartView.configure(5, chartHeight, chartInset, screenWidth, screenHeight, currentValues, resultValues,
					orientation, graphPaddingX+graphPaddingY, currentGraph, false, this,this.profile.getFoodProfile());
		}else{
			 chartView.configure(dataPoints.length, chartHeight, chartInset, screenWidth, screenHeight, dataPoints,
					dataLabels, orientation, graphPaddingX+graphPaddingY, currentGraph,false,this,profile.getFoodProfile());
		}
		chartView.invalidate();
		
		if (newData)
			runBackgroundRefresh();
		}
		
	/**
	 * Request code 102; the answer arrives later in onActivityResult. The returned lastResult is
	 * just the field's value at call time, not the answer of the screen started here.
	 */
	private int openUserInfo(boolean showTerms) {		//open user profile window
		
		Intent userInfoIntent = new Intent(appContext, UserInfo.class);
		userInfoIntent.putExtra("SHOW_TERMS", showTerms);
		startActivityForResult(userInfoIntent, 102);
		return lastResult;
	}
	
	/**
	 * Shifts the selected date by i steps of the current period. Example: with period 1, i = -1
	 * gives the same weekday one week earlier. A period outside 0 to 2 returns selectedDate
	 * unchanged. Calendar.add clamps the day, so 31 January plus one month lands on the last day
	 * of February.
	 */
	long offsetDate(int i){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(selectedDate);
		switch(currentPeriod){
			case 0: cal.add(Calendar.DAY_OF_MONTH, i);	break;
			case 1: cal.add(Calendar.WEEK_OF_YEAR, i); break;
			case 2: cal.add(Calendar.MONTH, i); break;
		}
		return cal.getTimeInMillis();
	}
	
	/**
	 * Called from onStart, so every return to the screen starts one RefreshRunnable thread.
	 */
	private void loadInBackground() {						//background refresh
		new Thread(new RefreshRunnable(this)).start();
	}
	
	/**
	 * Restored-purchases callback. On error code 0, each list item is stored as PURCHASED, with
	 * millis left at 0 when var.g() returns null, and subscribeAction is broadcast once per item.
	 * An empty list records nothing and leaves db_initialized unset, so initDatabaseIfNeeded will
	 * ask again.
	 */
	@Override
	public void b(int requestId, int errorCode, ArrayList purchaseList) {
	//on purchase restored, update list of purchased goods
	    switch (errorCode) {
	    case 0:
	         
	        for (int i=0; i<purchaseList.size(); i++) {
	            PurchasedItemInformation var = (PurchasedItemInformation)purchaseList.get(i);
	            
	            long millis=0;
	            if (var.g()!=null)
	            {
	          millis = var.g().getTime();
	            }
	            AppDatabase.recordPurchase(var.f(), var.a(), PurchaseState.PURCHASED, millis, "");
	       activity.sendBroadcast(new Intent(subscribeAction));
	        
				SharedPreferences prefs = getPreferences(0);
				SharedPreferences.Editor editor = prefs.edit();
				// Once this is set, initDatabaseIfNeeded no longer requests the purchase history.
				editor.putBoolean("db_initialized", true);
		
				editor.commit();
	        }
	        
	        break;
	        
	    // Any non-zero code shows the error dialog and records nothing.
	    default:
	        showErrorDialog(errorCode, "Failed to retrieve the purchase list");
	        break;
	    }
	}

	@Override
	public void a(int requestId, int errorCode, ArrayList itemList) {    
		    switch (errorCode) {
		    case 0:
		        for (int i=0; i<itemList.size(); i++) {
		            ItemInformation item = (ItemInformation)itemList.get(i);
		          
		        }       
		        break;
		    default:
		    	
		        // A non-zero code shows the error dialog, and the item list is ignored.
		        showErrorDialog(errorCode, "Failed to retrieve the item list");
		        break;
		    }
		}

	@Override
	public void a(int requestId, int errorCode, PurchaseTicket tik) {
	
	    
	}

	/**
	 * Purchase result callback: code 0 stores the item, then recomputes purchaseMode before the
	 * button so the button reflects the new mode. Code 100 is dropped without a message, and any
	 * other code shows an error.
	 */
	@Override
	public void a(int requestId, int errorCode,	
    PurchasedItemInformation purchaseList) {
    AlertDialog.Builder alert = new AlertDialog.Builder(TasksActivity.this);
    
    switch (errorCode) {
    case 0:
        AppDatabase.recordPurchase(purchaseList.f(), purchaseList.a(), PurchaseState.PURCHASED, purchaseList.g().getTime(), "");
    
    updatePurchaseMode();
    updateProButton();
    break;
 case 100:
	 break;
    default:
        showErrorDialog(errorCode, "Failed to purchase the item");
        break;
    }
}

	/**
	 * showProInfo disables these views, and onStart turns them back on.
	 */
	public void setControlsEnabled(boolean enabled){
		searchButton.setEnabled(enabled);
		dateButton.setEnabled(enabled);
		leftButton.setEnabled(enabled);
		rightButton.setEnabled(enabled);
		recommendButton.setEnabled(enabled);
		topBar.setEnabled(enabled);
		expandableList.setEnabled(enabled);
		chartView.setEnabled(enabled);
		graphContainer.setEnabled(enabled);
		tabHost.setEnabled(enabled);
	}
	
	/**
	 * The flag lives in this activity's private preferences and is set by the restore callback.
	 * Until it is set, each call asks billingService for the history again, so billingService must
	 * already exist from onCreate.
	 */
	final void initDatabaseIfNeeded() {
		SharedPreferences prefs = getPreferences(0);
		boolean dbInitialized = prefs.getBoolean("db_initialized", false);
		if (!dbInitialized) {
			billingService.requestPurchaseHistory();
		}
	}
	
	BillingService billingService;
    private Handler mainHandler;
    private BillingObserver billingObserver;
	
	  private static int pendingCount=0;

	/**
	 * MODE_PURCHASED never changes here. Otherwise, subscription count above 0 gives SUBSCRIBED;
	 * else a second count of 1 to 29 gives TRIAL and 30 or more gives BUY, which also sends the
	 * chart back to the overview. Example: counts {0, 45} give BUY with currentGraph -1. Both
	 * counts 0 leave the mode as it was.
	 */
	final void updatePurchaseMode() {
		int[] purchases=AppDatabase.getPurchaseCounts(skuIds);
		
		if (purchaseMode!=MODE_PURCHASED){
		if (purchases[0]>0){
			purchaseMode=MODE_SUBSCRIBED;
			
				}else
					if (purchases[1]>0 && purchases[1]<30)
		        purchaseMode=MODE_TRIAL;
		    	else if (purchases[1]>0 && purchases[1]>=30){
		        purchaseMode=MODE_BUY;
		        currentGraph=-1;		        	}
		}
	}

	
	/**
	 * The flag is read later in onCreate to decide whether to build the chart view.
	 */
	private void requestGraphRebuild(){
		graphNeeded=true;
	}
	/**
	 * Builds one group per day_periods string and adds each logged food as a child of the group
	 * given by cursor column 2. That column must be a valid index into the array, or get throws.
	 * An empty log yields groups with no children. The cursor is closed only after the adapter is
	 * built.
	 */
	final MealPeriodAdapter buildAdapter(){
		//build items list for expandable list adapter
		Cursor log = AppDatabase.getFoodLogForDate(selectedDate);									//query database
		ArrayList<List<Map<String, String>>> foodData = new ArrayList<List<Map<String, String>>>();
		ArrayList<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		for(String name : getApplicationContext().getResources().getStringArray(R.array.day_periods)){
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			Map<String, String> curGroupMap = new HashMap<String, String>();
			curGroupMap.put("groupName", name);
			groupData.add(curGroupMap);
			foodData.add(children);
		}
		if(log.moveToFirst()){
			do{
				Map<String, String> curChildMap = new HashMap<String, String>();
				// Column 4 is appended only when not null, so a missing value leaves a trailing
				// space after the name.
				curChildMap.put("foodName", log.getString(0) + " " + (log.getString(4) != null ? log.getString(4) : ""));
				// Integer arithmetic on longs, truncated: a column 5 of 250 and a column 1 of 2000
				// give 500000 / 100000 = 5.
				curChildMap.put("foodWeight",String.valueOf(log.getLong(5)*log.getLong(1)/100000));                        //fill fields
				foodData.get(log.getInt(2)).add(curChildMap);
			}while(log.moveToNext());
		}
		// The last argument is true only in TRIAL or SUBSCRIBED mode, the same rule openSearch
		// sends as TOUCH.
		adapter = new MealPeriodAdapter(foodData, groupData, appContext, selectedDate, currentValues, resultValues, currentGraph, purchaseMode==MODE_TRIAL || purchaseMode==MODE_SUBSCRIBED ? true:false);		//assign adapter
		log.close();	//close cursor
		return adapter;		//return adapter
	}
	
	/**
	 * Starts a new thread named "Background" on every call; it runs backgroundTask.
	 */
	private void runBackgroundRefresh(){
		new Thread(null, backgroundTask, "Background").start();
	}

	/**
	 * Uses the profile's launch counter as a countdown. At 1 it opens the review screen with
	 * request 108, whose result finishes this activity, and saves 0. At -1 it resets the counter
	 * to 7 and exits. Above 1 it saves one less and exits, so 3 becomes 2. At 0 or any other
	 * negative value it exits without saving.
	 */
	private void handleExit(){
		long usageDays = profile.getLaunches();		//query current usage days
		if(usageDays==1){
			Intent reviewIntent = new Intent(appContext, UserReview.class);
			reviewIntent.putExtra("food_date", selectedDate);
			startActivityForResult(reviewIntent, 108);
			profile.setLaunches(usageDays - 1);
			AppDatabase.saveUserProfile(profile);
		}else if(usageDays==-1){
			profile.setLaunches(7);
			AppDatabase.saveUserProfile(profile);
			finish();
		}else if(usageDays>0){
			profile.setLaunches(usageDays-1);
			AppDatabase.saveUserProfile(profile);
			finish();
		}else{
			finish();
		}
	}
	
	/**
	 * Request 106; the CURRENT_GRAPH sent back is applied in onActivityResult, followed by a
	 * redraw.
	 */
	final void openSearch(){
		Intent searchIntent = new Intent(appContext, SearchActivity.class);			//open search activity
		searchIntent.putExtra("currentValues", currentValues);
		searchIntent.putExtra("resultValues", resultValues);
		searchIntent.putExtra(SearchActivity.DATA_KEY, selectedDate);
		searchIntent.putExtra("currentPeriod", currentPeriod);						//pass data
		searchIntent.putExtra("TOUCH", purchaseMode==MODE_TRIAL || purchaseMode==MODE_SUBSCRIBED ? true:false);
		searchIntent.putExtra("CURRENT_GRAPH", currentGraph);
		startActivityForResult(searchIntent, 106);
	}
	
	/**
	 * Cannot be dismissed with back; the two listeners receive this activity to act on the answer.
	 */
	private void showProfilePrompt(){
		Builder builder = new AlertDialog.Builder(this);						//ask to fill the profile
		builder.setTitle("Fill your profile");
		builder.setMessage("Please fill your height, weight and birthday for having more precise food graph. Do it now?").setCancelable(false)
		.setPositiveButton("Yes", new OpenUserInfoClickListener(this))
		.setNegativeButton("No", new CancelClickListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	final void showProInfo(){			//hide the PRO button, lock controls and show the PRO info on the graph
		goToProButton.setVisibility(View.GONE);
		setControlsEnabled(false);
		// Passes true for the flag that refreshGraph passes as false. The controls stay disabled
		// until onStart calls setControlsEnabled(true).
		chartView.configure(5, chartHeight, chartInset, screenWidth, screenHeight, currentValues, resultValues,
				orientation, graphPaddingX+graphPaddingY, currentGraph, true, this, profile.getFoodProfile());
	}
	
	/**
	 * Codes 100 and 105 return from inside their own cases and invalidate the top bar there. Every
	 * other code ends at the shared invalidate below. The activity resumes after this runs, and
	 * onResume redraws the chart with the state set here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {		//action on activity return
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case 100:
				switch(resultCode){
					case RESULT_OK:
						// The returned date is cut to the start of its day before use, unlike code
						// 103, which takes CurrentDate as given.
						selectedDate = AppUtils.startOfDay(data.getLongExtra("CurrentDate", 0));		//extra date
						AppUtils.setDateText(currentPeriod, selectedDate, dateButton, appContext, screenDensity);
						refreshGraph(true, currentGraph);
						topBar.invalidate();
						return;
						default:
					        topBar.invalidate();
					        return;
					}
			case 103:
				if(data!=null){
					selectedDate = data.getLongExtra("CurrentDate", 0);							//extra date
					currentGraph = data.getIntExtra("CURRENT_GRAPH", -1);
					refreshGraph(true, currentGraph);
				}
				break;
			case 106:
				// The chart is redrawn and the list rebuilt even when no data came back, using the
				// current chart choice.
				if(data!=null) currentGraph = data.getIntExtra("CURRENT_GRAPH", -1);
				refreshGraph(true, currentGraph);
				break;
			
			case 105:
				switch(resultCode){
				// Result code 0 from that screen closes this activity.
				case 0:
					finish();			//finish execution
					topBar.invalidate();
					return;
					default:
						topBar.invalidate();
						return;
				}
			case 102:
				// Result 107 deletes the whole database and closes the activity. Any other result
				// reloads profile 1 and its recommended totals.
				if(resultCode == 107){
					AppDatabase.deleteDatabase(appContext);
					this.finish();
				} else {
					profile = AppDatabase.getUserProfile(1);
					resultValues = AppDatabase.getRecommendedTotals(profile.getDailyGoal(), currentPeriod, profile);
				}
				break;
			case 108:
				// The review screen opened by handleExit ends this activity whatever it returns.
				finish();
				break;
			case 109:
				profile = AppDatabase.getUserProfile(1);
				resultValues = AppDatabase.getRecommendedTotals(profile.getDailyGoal(), currentPeriod, profile);
				chartView.invalidate();
				break;
			default:
				break;
		}
		// Reached only by the cases that break out of the switch.
		topBar.invalidate();
	}
	
	@Override		 
	
	public void onBackPressed() {			//on back press exit
		handleExit();
		return;
	}
	
	/**
	 * Item ids 1 to 3 are the ones onCreateContextMenu adds, and it adds them only for child rows,
	 * so group and child are decoded from a child position. Delete removes the food log row and
	 * its equivalent entries, then redraws with newData true so the list is rebuilt.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {			//remove on context item selected
		int group = 0, child = 0;
		ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) item.getMenuInfo();		//get info
		
		if (ExpandableListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {		//check child
			group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			child = ExpandableListView.getPackedPositionChild(info.packedPosition);
		}
		FoodEntry entryFood = AppDatabase.getFoodLogItem(selectedDate, group, child);			//food info
		switch (item.getItemId()) {
		case 1: 
			if (entryFood!=null){
				AppDatabase.deleteFoodLog(entryFood.getFoodCode(), selectedDate, entryFood.getPeriod(), entryFood.getWeight());					//delete food
				AppDatabase.deleteEquivLog(entryFood.getFoodCode(), selectedDate, entryFood.getWeight());				//adjust values
				refreshGraph(true, currentGraph);		
			}
			break;
		  case 2:
			  AppDatabase.insertFavorite(entryFood.getFoodCode(), entryFood.getDescrCode());
			  AppUtils.showToast(appContext, R.string.toast_add_to_fav, 0, -100, Toast.LENGTH_LONG);
			  break;
		  case 3:
			  AppDatabase.deleteFavorite(entryFood.getFoodCode(), entryFood.getDescrCode());
			  AppUtils.showToast(appContext, R.string.toast_remove_from_fav, 0, -100, Toast.LENGTH_LONG);
			  break;
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {			//create and build initial view
		super.onCreate(savedInstanceState);
		
		activity=this;
		
		// Gives the database code a static reference to this activity.
		AppDatabase.tasksActivity=this;
		
		Intent intent = getIntent();
		Uri data = intent.getData();
		
		EasyTracker.getInstance().setContext(this);
		
		 // Campaign tracking from the launch Uri: utm_source uses the path as the campaign,
		 // otherwise a referrer parameter is passed on, otherwise custom dimension 1 gets the
		 // default source.
		 if (data != null) {
	            if (data.getQueryParameter("utm_source") != null) {
	                // campaign tracking info from the link
	                EasyTracker.getTracker().setCampaign(data.getPath());
	            } else if (data.getQueryParameter("referrer") != null) {
	                EasyTracker.getTracker().setReferrer(data.getQueryParameter("referrer"));
	            } else {
	                //default source
	                EasyTracker.getTracker().setCustomDimension(1, getResources().getString(R.string.ref_gp));
	            }
		 }
		
		// Only the first creation turns -2 into the overview; a later creation keeps the static
		// choice.
		currentGraph = currentGraph == -2 ? -1 : currentGraph;		// set current chart to nutrition
		setContentView(R.layout.tasks_activity);
		goToProButton=(Button) findViewById(R.id.goToPro);
		
        //Get Application Context
        appContext=this.getApplicationContext();
        EasyTracker.getTracker().setCustomDimension(100, getResources().getString(R.string.ref_gp));
        
        //Instantiate BillingObserver and BillingService
        mainHandler = new Handler();
        billingObserver = new BillingObserver(this, mainHandler);
        billingService = new BillingService();
        billingService.setBaseContext(this);
        
        //register the billing observer
        AnalyticsHub.setDelegate(billingObserver);
        
        // Dialog ids 1 and 3 map to the store messages in onCreateDialog.
        if(!billingService.checkBillingSupported()) {
			showDialog(1);
        }
		
        if(!billingService.checkBillingSupported("subs")) {
        	showDialog(3);
        }
        
		uiHandler = new Handler();
		Calendar cal = Calendar.getInstance();		
		if (selectedDate == 0) {										//set selected date to the start of today
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			selectedDate = cal.getTimeInMillis();
		}
		if (currentPeriod==-1){
			currentPeriod=0;
		}
			
		// Set just before the graphNeeded check below, so onCreate always builds chartView.
		requestGraphRebuild();
		AppDatabase.reopen(appContext);								//reopen database
		AppDatabase.openDatabase();									//open database for read/write
		
		WindowManager wManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Rotations of 90 and 270 count as landscape (1), and any other as portrait (0). Later a
		// width greater than the height also forces landscape.
		int currentRotation = wManager.getDefaultDisplay().getOrientation();		//check orientation
		switch(currentRotation){
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				orientation = 1;
				break;
			default:
				orientation = 0;
				break;
		}
		dateButton = (TextView)findViewById(R.id.date_button);
		
		// Here the button shows only in BUY mode. onStart later calls updateProButton, which also
		// shows it in TRY mode, and that call wins because it runs after onCreate.
		if(purchaseMode==MODE_TRIAL || purchaseMode==MODE_SUBSCRIBED || purchaseMode==MODE_PURCHASED || purchaseMode==MODE_TRY) {
			goToProButton.setVisibility(View.GONE);
		} else {
			goToProButton.setVisibility(View.VISIBLE);
	        if (purchaseMode==MODE_BUY)
	            goToProButton.setText("Buy PRO edition");
		}
		
		profile = AppDatabase.getUserProfile(1);				//get user profile and open user profile window
		// A daily goal of 0 sends the user to the profile screen with terms. Otherwise missing
		// height or weight brings up the prompt. resultValues is loaded on both paths by the call
		// below.
		if(profile.getDailyGoal()==0) openUserInfo(true);
		else{
			if(profile.getHeight()==0 || profile.getWeight()==0) showProfilePrompt();
			resultValues = AppDatabase.getRecommendedTotals(profile.getDailyGoal(), currentPeriod,profile);
		}
		//Get Recommended Amounts in a one call
		 resultValues = AppDatabase.getRecommendedTotals(profile.getDailyGoal(), currentPeriod,profile);
		
		expandableList = (ExpandableListView)findViewById(R.id.eListView);						//get expandable list view
		expandableList.setOnGroupClickListener(new TasksGroupClickListener(this));
		searchButton = (ImageButton)findViewById(R.id.search_button);		//get search button
		// Must be loaded before the chart is configured, because the overview bars read it.
		currentValues = AppDatabase.getDailyTotals(selectedDate, currentPeriod, 0, 0F, 0F);			//get current values
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);		//get metrics for graph
		screenWidth = metrics.widthPixels;			
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.densityDpi;
		if(screenWidth>screenHeight && orientation == 0) orientation = 1;	//compute orientation
		topBar = (RelativeLayout)findViewById(R.id.top_control_bar);		//get top bar
		topBar.getViewTreeObserver().addOnGlobalLayoutListener(new TasksLayoutListener(this));		//layout
		topBarHeight = AppUtils.getStatusBarHeight(this)+topBar.getHeight();
		registerForContextMenu(expandableList);
		searchButton = (ImageButton)findViewById(R.id.search_button);			//search button
		searchButton.setOnClickListener(new TasksRefreshClickListener(this));	//search click listener
		// set current date
		AppUtils.setDateText(currentPeriod, selectedDate, dateButton, appContext, screenDensity);
		dateButton.setOnClickListener(new DatePickerClickListener(this));
		leftButton = (ImageButton)findViewById(R.id.left_button); 
		leftButton.setOnClickListener(new PreviousDayClickListener(this));
		rightButton = (ImageButton)findViewById(R.id.right_button); 
		rightButton.setOnClickListener(new NextDayClickListener(this));
		recommendButton = (ImageButton)findViewById(R.id.recommend_button); 
		recommendButton.setOnClickListener(new TasksFaqClickListener(this));
		
		expandableList.setOnGroupExpandListener(new GroupExpandListener(this));			//expand listener
		expandableList.setOnGroupCollapseListener(new GroupCollapseListener(this));		//collapse listener
		
		// setup tabs

		tabHost = getTabHost();												//get tabHost

		// All three tabs share the R.id.graph content, so changing tabs keeps one chart container.
		// Tab index matches currentPeriod, as onResume relies on.
		TabHost.TabSpec spec = tabHost.newTabSpec(getString(R.string.tab_name_daily))	//create day tab
				.setIndicator(AppUtils.createTabView(appContext, getString(R.string.tab_name_daily)))
				.setContent(R.id.graph); 
		TabHost.TabSpec spec2 = tabHost.newTabSpec(getString(R.string.tab_name_weekly)) //create week tab
				.setIndicator(AppUtils.createTabView(appContext, getString(R.string.tab_name_weekly)))
				.setContent(R.id.graph); 

		TabHost.TabSpec spec3 = tabHost.newTabSpec(getString(R.string.tab_name_monthly)) //create month tab
				.setIndicator(AppUtils.createTabView(appContext, getString(R.string.tab_name_monthly)))
				.setContent(R.id.graph);  

		tabHost.addTab(spec);  			//add tabs
		tabHost.addTab(spec2); 
		tabHost.addTab(spec3); 

		tabHost.setOnTabChangedListener(new PeriodTabChangeListener(this, profile));		//change listener
		TextView tv = (TextView) ((LinearLayout)tabHost.getTabWidget().getChildAt(0)).getChildAt(0);
		tv.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this, tv));
		
		if(graphNeeded){
			graphContainer = (LinearLayout)findViewById(R.id.graph);					//get containing layout
			
			if(chartView!=null) graphContainer.removeAllViews();		//remove graph view
			chartView = new DotSurfaceView(this);					//create new graph view
			// Draws the surface above the window; onPause clears this and onResume sets it again.
			chartView.setZOrderOnTop(true);
			if(currentGraph == -1){
				chartView.configure(5, chartHeight, chartInset, screenWidth, screenHeight, currentValues, resultValues,
					orientation, graphPaddingX+graphPaddingY, currentGraph, false, this,profile.getFoodProfile());
			}else{
				dataPoints = AppDatabase.getNutrientSums(currentGraph, selectedDate, currentPeriod,0,0,0,profile);		//get child values
				   dataLabels=AppDatabase.getRecommendedAmounts(currentGraph, profile.getDailyGoal(), currentPeriod, profile);
				   chartView.configure(dataPoints.length, chartHeight, chartInset, screenWidth, screenHeight, dataPoints, dataLabels,			//configure
					orientation, graphPaddingX+graphPaddingY, currentGraph, false, this, profile.getFoodProfile());
			}
			
			LinearLayout.LayoutParams parms;
			// Portrait height is a quarter of the screen plus 5.8% of it: a 1280 px screen gives
			// 320 + 74 = 394 px. Landscape gives half the width and the full height.
			if(orientation == 0){
				int hmult=(int)(screenHeight*0.058f); 
				parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (screenHeight/4)+hmult);
				graphContainer.addView(chartView, parms);
			}else{
				parms = new LinearLayout.LayoutParams(screenWidth/2, screenHeight);
				graphContainer.addView(chartView, parms);
			}
			// onPause and onResume use this reference, so they depend on onCreate having reached
			// this point.
			activeChart = chartView;
			graphContainer.setOnTouchListener(new GraphTouchListener(this));
		}

    	goToProButton.setOnClickListener(new ButtonClickListener(this));
		// Runs after the chart is configured, so a switch to BUY resets currentGraph only for
		// later redraws.
		updatePurchaseMode();
     
        // Built here because onStart, which follows onCreate, registers purchaseReceiver with it.
        actionFilter = new IntentFilter();
        actionFilter.addAction(subscribeAction);
        actionFilter.addAction(unsubscribeAction);
        actionFilter.addAction(enabledAction);
        actionFilter.addAction(touchAction);
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {			//store problems: 1 no connection, 2 no billing, 3 no subscriptions
		String message;
		switch (id) {
			case 1: message = "Cannot connect to the store. Check your internet connection and try again."; break;
			case 2: message = "In-app billing is not supported by the store on this device."; break;
			case 3: message = "Subscriptions are not supported by the store on this device."; break;
			// Ids other than 1 to 3 go to the default handler. Managed dialogs built here are
			// cached per id by showDialog.
			default: return super.onCreateDialog(id);
		}
		return new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(message)
				.setPositiveButton("OK", null).create();
	}
	
	/**
	 * Maps a touch point to a chart code using the bar rectangles kept in AppDatabase's four
	 * parallel lists. Above 10 the code is decoded: 25 gives (25 - 10) / 10 = 1. 10 gives 0. For a
	 * nutrient chart from 0 to 9, a touch left of the first bar returns to the overview by setting
	 * currentGraph to -1. A hit on bar 3 of nutrient 2 gives (2 + 1) * 10 + 3 = 33. On the
	 * overview the bar index is returned. Overlapping bars resolve to the last match, and a miss
	 * or no bars gives -1.
	 */
	int findGraphIndex(float x, float y){
		int index=-1;	
		if (currentGraph>10){
			index=(currentGraph-10)/10;
		} else
		if (currentGraph==10){
			index=0;
		}
		else
		if (currentGraph>=0 && AppDatabase.barLefts.size()>0){
			if (x<AppDatabase.barLefts.get(0)){
				currentGraph=-1;

			}else
			if (AppDatabase.barLefts.size()>0){
			for (int i=0;i<AppDatabase.barLefts.size();i++)
			{
			if(AppDatabase.barLefts.get(i)<=x && 
					AppDatabase.barRights.get(i)>=x &&
					AppDatabase.barTops.get(i)<=y &&
					AppDatabase.barBottoms.get(i)>=y){
			index=(currentGraph+1)*10+i;
			}
			}
			}
		} else
		if (currentGraph==-1 && AppDatabase.barLefts.size()>0){
			for (int i=0;i<AppDatabase.barLefts.size();i++)
			{
			if(AppDatabase.barLefts.get(i)<=x && 
					AppDatabase.barRights.get(i)>=x &&
					AppDatabase.barTops.get(i)<=y &&
					AppDatabase.barBottoms.get(i)>=y){
				index=i;
			}
			}
		}
		return index;
	}

	/**
	 * The button is hidden in TRIAL, SUBSCRIBED and PURCHASED, and shown for any other mode. Only
	 * BUY and TRY get their own labels; the fallback text goes to the hidden modes.
	 */
	public void updateProButton(){
		
        if (purchaseMode==MODE_TRIAL || purchaseMode==MODE_SUBSCRIBED)
            goToProButton.setVisibility(View.GONE);
        else if (purchaseMode==MODE_PURCHASED)
        {
        	
        	goToProButton.setVisibility(View.GONE);
        } 
		else
			goToProButton.setVisibility(View.VISIBLE);
		
    	
    	if (purchaseMode==MODE_BUY)
        	goToProButton.setText("Buy PRO edition");
    	else if (purchaseMode==MODE_TRY)
        	goToProButton.setText("Try PRO edition");       
    	else {goToProButton.setText("Try PRO for free");
    	}  
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {			//create menu
		super.onCreateContextMenu(menu, v, menuInfo);
		int type = 0;
		ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
		type = ExpandableListView.getPackedPositionType(info.packedPosition);	
		// Group rows get no menu, so onContextItemSelected only sees child positions.
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			// about to create the menu for a child
			menu.setHeaderTitle(getString(R.string.app_name));
			menu.add(0, 1, 0, R.string.removeItem);		
			menu.add(0, 2, 0, R.string.menu_add_to_fav);	
			menu.add(0, 3, 0, R.string.menu_remove_from_fav);	
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		//create menu
		super.onCreateOptionsMenu(menu);
		MenuInflater mInflater = getMenuInflater();
		mInflater.inflate(R.menu.main_menu, menu);
		
		return true;
	}
	
	@Override
	public void onDestroy() {			//destroy and close database 
		super.onDestroy();
		if(cursor!=null){
			cursor.deactivate();
			cursor.close();
		}
		AppDatabase.close();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Intent intent;
		switch (item.getItemId()) {

		case R.id.myProfile: {
			// program profile
			openUserInfo(false);
			break;
		}
		case R.id.faq: {
			// FAQ
			Intent faqIntent = new Intent(appContext, FaqActivity.class);
			faqIntent.putExtra("SEARCH_MODE",
					FaqActivity.MODE_NORMAL);
			startActivity(faqIntent);
			break;
		}
		case R.id.feedBack: {
			// Feed back
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "help@support.example" });
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"My feedback:");
			intent.setType("text/plain");
			// the chooser also answers when no mail app is there
			startActivity(Intent.createChooser(intent, item.getTitle()));
			break;
		}
      case R.id.about_pro:
    	  // Shows the PRO info on the chart like showProInfo, but leaves the controls and button
    	  // as they are.
    	  chartView.configure(5, chartHeight, chartInset, screenWidth, screenHeight, currentValues, resultValues,
					orientation, graphPaddingX+graphPaddingY, currentGraph, true, this,profile.getFoodProfile());
    	  
    	  break;
      case R.id.manage_subscriptions:
    	    			  // Dumps the purchase records before opening the app's store page in a
    	    			  // view intent.
    	    			  AppDatabase.printPurchasesAndHistory();
    			  intent = new Intent (Intent.ACTION_VIEW);
    			     intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.telronor.smart.calories"));
    			     startActivity(intent);
    			  break;
		// Same path as the back key, so the launch countdown and review screen apply here too.
		case R.id.exit: {
			// Exit program
			handleExit();
			break;
		}

		
		}
		return true;
	}
	
	@Override
	public void onPause() {			//pause chart
		super.onPause();
		activeChart.setVisibility(SurfaceView.INVISIBLE);
		activeChart.stopThread();
		chartView.setZOrderOnTop(false);
		
	}
	
	@Override
	public void onResume() {			//resume chart
		// Reselects the tab for currentPeriod, reloads the chart with the state left by
		// onActivityResult, and restarts the drawing thread after that reload.
		super.onResume();
		tabHost.setCurrentTab(currentPeriod);
		activeChart.setVisibility(SurfaceView.VISIBLE);
		refreshGraph(true, currentGraph);
		activeChart.startThread();
		chartView.setZOrderOnTop(true);
		EasyTracker.getTracker().sendView("/" + this.getLocalClassName());
	}

	@Override
	public boolean onSearchRequested() {			//on search request open search activity
		openSearch();
		return true;
	}
	
	 @Override
		protected void onStart()
	       {
	       // Re-enables controls that showProInfo may have locked. It registers the purchase
	       // receiver and sets the billing delegate again, because onStop cleared both.
	       super.onStart();
	       
	       setControlsEnabled(true);
	       registerReceiver(purchaseReceiver, actionFilter);
	       
	       loadInBackground();
	       updateProButton();
	       
	       
	       EasyTracker.getInstance().activityStart(activity);
	       AnalyticsHub.setDelegate(billingObserver);
	       }
	   

	 @Override
	   protected void onStop()
	       {
	       super.onStop();
	       unregisterReceiver(purchaseReceiver);
	       AnalyticsHub.clearDelegate(billingObserver);
	       EasyTracker.getInstance().activityStop(activity);
	       }
	
}
