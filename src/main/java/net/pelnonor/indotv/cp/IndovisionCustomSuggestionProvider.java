package net.pelnonor.indotv.cp;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import net.pelnonor.indotv.db.FTSScheduleDBAdapter;
import net.pelnonor.indotv.db.SingletonDB;

public class IndovisionCustomSuggestionProvider extends ContentProvider {
	
	/**
	 * AUTHORITY is not final, but sURIMatcher copies it once at class load. Changing it afterwards
	 * does not change how URIs are matched.
	 */
	public static String AUTHORITY = "net.pelnonor.indotv.cp.IndovisionCustomSuggestionProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/indovision");
	
	private static final String TAG = "IndovisionCustomSuggestionProvider";
	// UriMatcher stuff
    private static final int SEARCH_WORDS = 0;
    private static final int GET_WORD = 1;
    private static final int SEARCH_SUGGEST = 2;
    /**
     * This must stay below AUTHORITY. Static fields initialise in textual order, so
     * buildUriMatcher would otherwise read a null authority.
     */
    private static final UriMatcher sURIMatcher = buildUriMatcher();

    private FTSScheduleDBAdapter mFTSScheduleDBAdapter;

    /**
     * Builds up a UriMatcher for search and search suggestion queries.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // to get definitions...
        matcher.addURI(AUTHORITY, "indovision", SEARCH_WORDS);
        // "#" matches only numeric segments, so "indovision/abc" reaches the default case and
        // throws.
        matcher.addURI(AUTHORITY, "indovision/#", GET_WORD);
        // to get suggestions...
        matcher.addURI(AUTHORITY,SearchManager.SUGGEST_URI_PATH_QUERY,SEARCH_SUGGEST);
        // The bare suggestion path and one followed by any segment both map to SEARCH_SUGGEST. The
        // query text comes from selectionArgs, not from the path.
        matcher.addURI(AUTHORITY,SearchManager.SUGGEST_URI_PATH_QUERY + "/*",SEARCH_SUGGEST);
        return matcher;
    }
    
    @Override
    public boolean onCreate() {
        // The adapter is fetched once when the provider is created and reused for every query.
        mFTSScheduleDBAdapter = SingletonDB.getDB(getContext()).getFTSScheduleDBAdapter();
        return true;
    }

    /**
     * Handles all the searches and suggestion queries from the Search Manager.
     * When requesting a specific word, the uri alone is required.
     * When searching for matches, the selectionArgs argument must carry
     * the search query as the first element.
     * All other arguments are ignored.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Use the UriMatcher to see what kind of query we have and format the db query accordingly
        Cursor cursor = null;
    	switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                // Only null is rejected here. An empty array still throws
                // ArrayIndexOutOfBoundsException when element 0 is read.
                if (selectionArgs == null) {
                  throw new IllegalArgumentException(
                      "selectionArgs must be provided for the Uri: " + uri);
                }
                cursor = getSuggestions(selectionArgs[0]);
                break;
            case SEARCH_WORDS:
                if (selectionArgs == null) {
                  throw new IllegalArgumentException(
                      "selectionArgs must be provided for the Uri: " + uri);
                }
                cursor = search(selectionArgs[0]);
                break;
            case GET_WORD:
                cursor = getWord(uri);
                break;
            default:
              throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        return cursor;
    }
    
    private Cursor getSuggestions(String query) {
        // Lowercasing uses the default locale. A null first selection argument throws at this
        // point.
        query = query.toLowerCase();
        // INTENT_DATA_ID lets a chosen suggestion carry its row id. search() leaves this column
        // out.
        String[] columns = new String[] {
        		BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
        };

        return mFTSScheduleDBAdapter.getWordMatches(query, columns);
    }
    
    private Cursor search(String query){
    	Log.d(TAG,"Search !");
        query = query.toLowerCase();
        String[] columns = new String[] {
        		BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
        };

        return mFTSScheduleDBAdapter.getWordMatches(query, columns);
    }
    
    /**
     * Retrieves a particular word from the search index.
     * 
     * @param uri the uri whose last path segment is the id of the word being retrieved
     * @return the word being retrieved
     */
    private Cursor getWord(Uri uri) {
    	Log.d(TAG,"Get word !");
        // The matcher has already ensured that this last segment is numeric. It is still passed on
        // as a string.
        String rowId = uri.getLastPathSegment();
        String[] columns = new String[] {
        		SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2
        };
        return mFTSScheduleDBAdapter.getWord(rowId, columns);
    }

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The provider is read-only, so every write operation throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports a null MIME type.
		return null;
	}

}
