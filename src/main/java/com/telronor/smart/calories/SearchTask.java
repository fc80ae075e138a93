/*
 * Runs a food search off the UI thread. onPreExecute reads the query and may show a progress
 * dialog. doInBackground replaces the static SearchActivity.listCursor with a fresh query result.
 * onPostExecute builds a SearchResultsAdapter over it, closes the replaced cursor, shows toasts
 * for empty results and dismisses the dialog.
 */
package com.telronor.smart.calories;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

class SearchTask extends AsyncTask<Void, Void, Void> {
    final SearchActivity activity;

    public SearchTask(SearchActivity activity, boolean showProgress, int mode) {
        this.activity = activity;
        this.showProgress = showProgress;
        this.mode = mode;
    }

    private ProgressDialog progressDialog;

    boolean showProgress;
    String query;
    int mode;
    /** The cursor this search replaces, closed once the list shows the new one. */
    Cursor previousCursor;

    @Override
    protected Void doInBackground(Void... theParams) {
        return loadSearchResults(theParams);
    }

    protected Void loadSearchResults(Void... theParams) {

        // The old cursor is saved before listCursor is overwritten, so it can be closed once the
        // list has switched.
        previousCursor = SearchActivity.listCursor;
        SearchActivity.listCursor = AppDatabase.queryFoodSuggestions(this.activity.currentDate, query, mode);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        showSearchResults(result);
    }

    protected void showSearchResults(Void result) {
        this.activity.searchAdapter = new SearchResultsAdapter(this.activity, this.query, SearchActivity.listCursor, this.activity.currentValues, this.activity.resultValues);

        // Any exception here is dropped, so the toasts and the dismissal below still run. Closing
        // only after setAdapter keeps the list from holding a closed cursor, and the identity
        // check skips the cursor now in use.
        try {
            this.activity.listView.setAdapter(this.activity.searchAdapter);
            if (previousCursor != null && previousCursor != SearchActivity.listCursor)
                previousCursor.close();

            EasyTracker.getTracker().sendEvent("Search food", "search food", query, Long.valueOf(SearchActivity.listCursor.getCount()));
        } catch (Exception e) {
        }

        // The favourites toast depends only on mode 2. The nothing-found toast needs showProgress
        // and mode 4 or -1.
        if (mode == 2 && SearchActivity.listCursor.moveToFirst() == false) {
            AppUtils.showToast(this.activity.context, R.string.toast_havent_favourites, 0, -20, Toast.LENGTH_LONG);
        }

        if (showProgress) {
            if (SearchActivity.listCursor.moveToFirst() == false) {
                if (mode == 4 || mode == -1) {
                    AppUtils.showToast(this.activity.context, R.string.toast_nothing_was_found, 0, -20, Toast.LENGTH_LONG);
                }
            }
        }

        // progressDialog exists only when showProgress is true, so showProgress must be tested
        // first.
        if (showProgress && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        // The typed text is read here, on the UI thread, before the search runs.
        query = this.activity.searchBox.getText().toString();
        if (showProgress) {
            progressDialog = ProgressDialog.show(this.activity, "", "Searching...", true);
        }
    }
}
