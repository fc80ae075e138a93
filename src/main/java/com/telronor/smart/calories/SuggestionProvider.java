/*
 * Serves food search results read-only: the records path returns matches for a query,
 * records/<number> returns one record, and the system search-suggestion path returns at most 10
 * rows. Requests are routed by a static UriMatcher whose codes 0, 1 and 2 are repeated as literals
 * in getType and query; insert, update and delete always throw.
 */
package com.telronor.smart.calories;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class SuggestionProvider extends ContentProvider {

	public static String AUTHORITY = "com.telronor.smart.calories.SuggestionProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	public static final Uri RECORDS_URI = Uri.parse("content://" + AUTHORITY
			+ "/records/");

	private static final UriMatcher uriMatcher = buildUriMatcher();
	/**
	 * onCreate replaces this with a helper built from the provider's attached context.
	 */
	public AppDatabase dbHelper = new AppDatabase(getContext());
	private long date;

	/**
	 * The codes are local constants, so the literal cases in getType and query must stay in step
	 * with them.
	 */
	private static UriMatcher buildUriMatcher() {
		final int RECORDS = 0;
		final int RECORDS_ID = 1;
		final int SEARCH_SUGGEST = 2;

		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(AUTHORITY, "records", RECORDS);
		// "#" matches a single numeric segment, such as records/42.
		matcher.addURI(AUTHORITY, "records/#", RECORDS_ID);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY,
				SEARCH_SUGGEST);
		// Covers suggestion requests with a trailing segment as well as without one.
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
				SEARCH_SUGGEST);

		return matcher;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		// The match code picks the MIME type; an unmatched URI throws rather than returning null.
		int match = uriMatcher.match(uri);
		switch (match) {
		case 0:
			return "vnd.android.cursor.dir/vnd.abt.youcan1";
		case 1:
			return "vnd.android.cursor.item/vnd.abt.youcan1";
		case 2:
			return SearchManager.SUGGEST_MIME_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate() {
		dbHelper = new AppDatabase(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor result = null;
		switch (uriMatcher.match(uri)) {
		case 0:
			// The query text comes from selectionArgs[0], not from the URI.
			if (selectionArgs == null) {
				throw new IllegalArgumentException(
						"selectionArgs must be provided for the Uri: " + uri);
			}
			result = querySuggestions(selectionArgs[0]);
			break;
		case 1:

			// The row id is taken from the URI's last path segment.
			result = queryRecord(uri);
			break;
		case 2:
			if (selectionArgs == null) {
				throw new IllegalArgumentException(
						"selectionArgs must be provided for the Uri: " + uri);
			}
			// The system suggestion list is capped at 10 rows.
			result = querySuggestionsWithLimit(selectionArgs[0], 10);
			break;
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	private Cursor queryRecord(Uri uri) {
		String rowId = uri.getLastPathSegment();

		String[] columns = new String[] { "_id",
				SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };
		return dbHelper.querySuggestions(rowId, columns);
	}

	private Cursor querySuggestions(String query) {
		// Lower-cased before querying, so "Apple" and "apple" give the same matches.
		query = query.toLowerCase();
		return AppDatabase.queryFoodSuggestions(this.date, query, -1);

	}

	private Cursor querySuggestionsWithLimit(String query, int limit) {
		query = query.toLowerCase();
		Cursor found = AppDatabase.queryFoodSuggestions(this.date, query, -1);
		// the system's list shows text 1, and a chosen row opens records/<intent data id>
		MatrixCursor suggestions = new MatrixCursor(new String[] { BaseColumns._ID,
				SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID });
		// Copies rows until 10 are taken or the matches end: 25 matches yield 10 rows, 3 yield 3.
		// Column 0 serves as both the row id and the intent data id, and column 1 as the text.
		while (suggestions.getCount() < limit && found.moveToNext())
			suggestions.addRow(new Object[] { found.getLong(0), found.getString(1), found.getLong(0) });
		// The source cursor is closed because its values have already been copied into the
		// MatrixCursor.
		found.close();
		return suggestions;

	}

}
