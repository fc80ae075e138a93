/*
 * Shows a tabbed list of foods in which five tabs (frequent, recent, favourite, meals and a hidden
 * search tab) all fill one shared ListView, refilled by a SearchTask that startLoadTask starts
 * after cancelling any running one. currentTab and currentGraph are static, so they outlive an
 * instance and a new one reopens on the last tab. Context-menu actions read food_code and
 * descr_code from the static listCursor at the row's list position, change favourites or custom
 * foods, and reload the affected tab. Opening a record goes to RecordActivity under request 103,
 * and an OK result there ends this activity, passing the graph choice back to its caller.
 */
package com.telronor.smart.calories;

import android.app.Activity;
import android.app.SearchManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.SimpleDateFormat;

/**
 * The activity that displays search results.
 */
public class SearchActivity extends TabActivity {
	/**
	 * Graph selection read from the launching intent and updated from RecordActivity's result; it
	 * is forwarded to RecordActivity and back to this activity's caller.
	 */
	static int currentGraph;
	static Boolean touchFlag;
	public static String DATA_KEY = "CURRENT_DATA";
	/**
	 * Nothing in this class assigns it, yet the context menu uses the clicked list position as its
	 * row index, so it has to hold the rows the list currently shows.
	 */
	static Cursor listCursor = null;
	/**
	 * Index of the shown tab (0 frequent to 4 search), kept static across instances; -1 only until
	 * the first onCreate.
	 */
	static int currentTab = -1;
	float[] currentValues;
	float[] resultValues;
	EditText searchBox;
	int currentPeriod;
	int foodPeriod;
	/**
	 * The single load in flight; every new load cancels it first, so results from an older load
	 * cannot land after a newer one.
	 */
	AsyncTask task;
	SearchResultsAdapter searchAdapter;
	ListView listView;
	Context context;
	TabHost tabHost;
	TabWidget tabWidget ;
	Button addMealButton;
	/**
	 * Cursor this activity closes itself: before replacing it, in onStop and in onDestroy.
	 */
	private Cursor currentCursor;
	long currentDate;
	private ListItemAdapter recordAdapter;
    final void showSearchTab() {
		// Index 4 is the search tab, the fifth added in onCreate; setting the static field too
		// makes onResume reselect it.
		tabHost.setCurrentTab(4);
		currentTab = 4;
	}
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SEARCH.equals(action)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // the search tab lists the matches, and onResume loads it again
            searchBox.setText(query);
            showSearchTab();
        } else if (Intent.ACTION_VIEW.equals(action)) {
            // A null cursor means no descr_code is forwarded; only the intent's data URI reaches
            // RecordActivity.
            startRecordActivity(intent,null);
        } else if(Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action))
        {
         // getIntent() here is the same intent passed in, because onNewIntent calls setIntent
         // before handleIntent.
         Bundle extras = getIntent().getExtras();
        
         resultValues = extras.getFloatArray("resultValues");
         currentDate = extras.getLong("currentDate");
         // The old cursor is closed before the field is overwritten.
         if (currentCursor != null)
             currentCursor.close();
         currentCursor= AppDatabase.queryFoodsForRest(currentValues, resultValues,"");

         String name = ((EditText)findViewById(R.id.searchBox)).getText().toString();
         // This local adapter shadows the searchAdapter field, which stays unchanged.
         SearchResultsAdapter searchAdapter = new SearchResultsAdapter(this.getApplicationContext(), name,currentCursor,currentValues,resultValues);
            listView.setAdapter(searchAdapter);

        } }
    void startRecordActivity(Intent intent,Cursor cursor) {
        Uri data = intent.getData();
        
        Intent recordIntent = new Intent(this, RecordActivity.class);
        recordIntent.putExtra(DATA_KEY, currentDate);
    	recordIntent.putExtra("currentPeriod", currentPeriod);
        recordIntent.putExtra("CURRENT_GRAPH", currentGraph);
        recordIntent.putExtra("TOUCH", touchFlag);
        recordIntent.putExtra("food_period", foodPeriod);
        // Position -1 means the cursor is before its first row; a count above 15 means at least 16
        // columns, so index 15 exists (with 16 columns it is the last one).
        if (cursor != null && cursor.getPosition() > -1
                && cursor.getColumnCount() > 15) {
            recordIntent.putExtra("descr_code", cursor.getInt(15));
        }
        recordIntent.setData(data);
       
        // The cursor passed in is closed here, so the caller must not read it afterwards.
        if (cursor != null)
            cursor.close();
        // The running load is cancelled before leaving, so it stops filling the list behind
        // RecordActivity.
        if (task != null) {
            task.cancel(true);
            task = null;

        }
        startActivityForResult(recordIntent, 103);
    }
    private void loadSuggestions(String query) {
        currentCursor = managedQuery(SuggestionProvider.RECORDS_URI,
                null, null,
                new String[]{query}, null);

        if (currentCursor != null) {
            String[] from = new String[]{
                "KEY_DATA"
            };
            int[] to = new int[]{R.id.text1};

            // Create a simple cursor adapter for the suggestions and apply it to the ListView
            SimpleCursorAdapter suggestions =
                new SimpleCursorAdapter(this, R.layout.record, currentCursor, from, to);
            listView.setAdapter(suggestions);
             }
    }
    void startLoadTask(boolean showProgress, int currentTab) {
        // Cancel first so at most one SearchTask runs; execute returns the task itself, kept for
        // the next cancel.
        if (task != null) {
            task.cancel(true);
            task = null;
            
        }
        task = new SearchTask(this, showProgress, currentTab).execute();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 110 comes back from the custom-food editor opened from the context menu, 103 from
        // RecordActivity.
        switch (requestCode) { 
        case 110:
        switch (resultCode) {
        case Activity.RESULT_OK:
        	addMealButton.setVisibility(View.VISIBLE);
    	   // After a successful edit the meals tab (3) is reloaded to show the changed food.
    	   currentTab = 3;
           startLoadTask(false, currentTab);
            super.onActivityResult(requestCode, resultCode, data);
        	break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        };
        break;
        case 103:
        	if(data!=null)
        	{
        	// A missing extra gives -1; the same data becomes this activity's result, set before
        	// finish so the caller receives it.
        	currentGraph = data.getIntExtra("CURRENT_GRAPH", -1);
        	data.putExtra("CURRENT_GRAPH", currentGraph);
        	 setResult(Activity.RESULT_OK, data);
        	 }
       
        switch (resultCode) {
        case Activity.RESULT_OK:
        	// Only an OK result closes this activity; any other result leaves the list open.
        	finish();
            super.onActivityResult(requestCode, resultCode, data);
        	break;
       
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        };
       
        break;
        default:
       super.onActivityResult(requestCode, resultCode, data);
            break;
    }
        
    }
    @Override
    public boolean onContextItemSelected(MenuItem aItem) {

        AdapterContextMenuInfo menuInfo =
            (AdapterContextMenuInfo) aItem.getMenuInfo();
        int foodCodeIndex = 0;

        // A position outside the cursor skips every action, but the method still returns true.
        if (listCursor.moveToPosition(menuInfo.position)) {

            foodCodeIndex = listCursor
                    .getColumnIndexOrThrow("food_code");
            int descrCodeIndex = listCursor
                    .getColumnIndexOrThrow("descr_code");

            long foodCode = listCursor.getLong(foodCodeIndex);
            int descrCode = listCursor.getInt(descrCodeIndex);

            // Items are told apart by title text, not by the ids given in onCreateContextMenu, so
            // the menu strings have to stay distinct.
            if (aItem.getTitle().toString().equals(this
                    .getString(R.string.menu_add_to_fav))) {

                AppDatabase.insertFavorite(foodCode, descrCode);
              
                AppUtils.showToast(context, R.string.toast_add_to_fav,
                        0, -20, Toast.LENGTH_LONG);
            } else if (aItem.getTitle().toString().equals(this
                    .getString(R.string.menu_remove_from_fav))) {

                AppDatabase.deleteFavorite(foodCode, descrCode);
                // Only the favourites tab (2) is reloaded after a removal; other tabs keep their
                // current rows.
                if (currentTab == 2) {
                    if (task != null) {
                        task.cancel(true);
                        task = null;
                        
                    }
                    task = new SearchTask(this, false, 2).execute();
                }
                AppUtils.showToast(context, R.string.toast_remove_from_fav,
                        0, -20, Toast.LENGTH_LONG);
               
            } else if (aItem.getTitle().toString().equals(this
                    .getString(R.string.menu_remove_from_custom))) {

                // A nonzero return is a time in milliseconds, shown in "MMM dd yyyy" form as a
                // diary use; zero is reported as a successful removal.
                long dateInMillis = AppDatabase.deleteFood((int) foodCode);
                Toast nToast = null;
                if (dateInMillis != 0) {
                    SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy");
                    nToast = Toast.makeText(context,
                            "It was used for diary on " + df.format(dateInMillis),
                            Toast.LENGTH_LONG);
                } else {
                    nToast = Toast.makeText(context,
                            "Food was removed successfully",
                            Toast.LENGTH_LONG);
                   
                    // The meals tab is reloaded only on successful removal; the nonzero branch
                    // starts no load.
                    startLoadTask(false, 3);
                }
                nToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -100);
                nToast.show();
            } else if (aItem.getTitle().toString().equals(this
                    .getString(R.string.menu_edit_custom))) {

                Intent intent = new Intent(getApplicationContext(),
                        UserDefinedFood.class);
                intent.putExtra("FOOD_CODE", foodCode);

                // Request 110, handled in onActivityResult.
                startActivityForResult(intent, 110);

            }
        }

        return true;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EasyTracker.getInstance().setContext(this);
        // The first instance ever starts on tab 0; later ones keep the static tab left by the
        // previous instance.
        if (currentTab < 0)
            currentTab = 0;
        context = getApplicationContext();
         Bundle appData = this.getIntent().getBundleExtra(SearchManager.APP_DATA);
         if (appData != null) {
            currentDate = appData.getLong(DATA_KEY);
         }
         if (getIntent() != null) {
             // Whenever an intent is present, its own DATA_KEY extra (default 0) replaces the date
             // read from APP_DATA just above.
             currentDate = this.getIntent().getExtras().getLong(DATA_KEY, 0);
             currentPeriod = getIntent().getIntExtra("currentPeriod", 0);
             foodPeriod = getIntent().getIntExtra("food_period", 0);
             currentValues = this.getIntent().getExtras()
                     .getFloatArray("currentValues");
             resultValues = this.getIntent().getExtras()
                     .getFloatArray("resultValues");
             currentGraph = this.getIntent().getExtras().getInt("CURRENT_GRAPH");
             touchFlag = this.getIntent().getExtras().getBoolean("TOUCH");
         }
        setContentView(R.layout.search);

        // Keys typed on this screen start a local search.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        listView = (ListView) findViewById(android.R.id.list);
        // recordAdapter is never assigned in this class.
        listView.setAdapter(recordAdapter);
        registerForContextMenu(listView); 
        searchBox = (EditText) findViewById(R.id.searchBox);
        tabHost  = getTabHost();
        tabWidget=getTabWidget();
       
        addMealButton = (Button) findViewById(R.id.addNewMeal);
      
        searchBox.setOnFocusChangeListener(new SearchFocusListener(this));
        searchBox.addTextChangedListener(new SearchTextWatcher(this));
        searchBox.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchBox.setOnTouchListener(new SearchTouchListener(this));
        ((ImageButton) findViewById(R.id.search_button)).setOnClickListener(new SearchButtonClickListener(this));
        ((ImageButton) findViewById(R.id.recommend_button)).setOnClickListener(new FaqClickListener(this));
        Button clear = (Button) findViewById(R.id.clearText);
        if (clear != null) {
            clear.setOnClickListener(new ClearClickListener(this));
        }
        listView.setOnItemClickListener(new SuggestionClickListener(this));
        // Every tab uses the same list as its content, so switching tabs only changes what the
        // loads put into it.
        TabHost.TabSpec tabFrequent = tabHost.newTabSpec(
                getString(R.string.tab_name_frequent)).setIndicator(
                        AppUtils.createTabView(context,
                                getString(R.string.tab_name_frequent))).setContent(
                                        android.R.id.list);
        TabHost.TabSpec tabRecent = tabHost.newTabSpec(
                getString(R.string.tab_name_recent)).setIndicator(
                        AppUtils.createTabView(context,
                                getString(R.string.tab_name_recent))).setContent(
                                        android.R.id.list);

        TabHost.TabSpec tabFav = tabHost.newTabSpec(
                getString(R.string.tab_name_favourite)).setIndicator(
                        AppUtils.createTabView(context,
                                getString(R.string.tab_name_favourite)))
                .setContent(android.R.id.list);

        TabHost.TabSpec tabMeals = tabHost.newTabSpec(
                getString(R.string.tab_name_meals)).setIndicator(
                        AppUtils.createTabView(context,
                                getString(R.string.tab_name_meals))).setContent(
                                        android.R.id.list);

        TabHost.TabSpec tabSearch = tabHost.newTabSpec(
                getString(R.string.tab_name_search)).setIndicator(
                        AppUtils.createTabView(context,
                                getString(R.string.tab_name_search)))
                .setContent(android.R.id.list);
        // The order of these calls fixes the tab indices: frequent 0, recent 1, favourite 2, meals
        // 3, search 4.
        tabHost.addTab(tabFrequent);
        tabHost.addTab(tabRecent);
        tabHost.addTab(tabFav);
        tabHost.addTab(tabMeals);
        tabHost.addTab(tabSearch);
       
        // Hides the search tab's header, so that tab is reached only through showSearchTab or
        // currentTab.
        tabWidget.getChildAt(4).setVisibility(View.GONE);
     
            tabHost.setOnTabChangedListener(new TabChangeListener(this));
       addMealButton.setOnClickListener(new CustomMealClickListener(this));

        // onResume follows straight after onCreate and starts another load, which cancels this one
        // through startLoadTask.
        startLoadTask(false, currentTab);
       
    } 

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(getResources().getString(R.string.app_name));
        menu.add(0, 1, 0, R.string.menu_add_to_fav);
        menu.add(0, 2, 0, R.string.menu_remove_from_fav);
        
        // Editing and removing custom foods is offered only while the meals tab (3) is showing.
        if (getTabHost().getCurrentTab() == 3) {

            menu.add(0, 3, 0, R.string.menu_edit_custom);
            menu.add(0, 4, 0, R.string.menu_remove_from_custom);

        }
        
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Cancel the load before closing the cursors it might still be filling.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (currentCursor != null)
            currentCursor.close();
        if (listCursor != null)
            listCursor.close();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onResume() {

        super.onResume();

        // An empty query on the search tab has nothing to show, so it falls back to the frequent
        // tab (0).
        if (searchBox.getText().toString().length() == 0
                && currentTab == 4) {
            currentTab = 0;

        }
        tabHost.setCurrentTab(currentTab);
        // Tab loads run without progress; the search load shows progress and passes -1 as its tab.
        if (currentTab != 4) {

            startLoadTask(false, currentTab);
        } else // search
            startLoadTask(true, -1);
        
        // Reports a screen view whose path is the activity's class name.
        EasyTracker.getTracker().sendView("/" + getLocalClassName());   
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cursors are closed when the activity stops, a managed one released first so that a
        // restart does not requery it closed. onResume starts a new load when the activity returns.
        if (currentCursor != null) {
            stopManagingCursor(currentCursor);
            currentCursor.close();
        }
        if (listCursor != null)
            listCursor.close();
      
        EasyTracker.getInstance().activityStop(this);
    }

 }
