/*
 * Keeps an undo history as a JSON array of Gson-serialized entries, newest last, plus a separate
 * array of layer paths looked up by id. Entries go in through addEntry as JSON strings and are
 * parsed back into HistoryEntry objects on every read, so getEntry(0) and getLatestValue both read
 * the end of the array. removeLast and trimOldest shrink the history from either end, but only on
 * API 19 and above, where JSONArray.remove exists; on older devices they do nothing.
 */
package com.qualara.spider;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.qualara.spider.model.HistoryEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryStore {

    public JSONArray history, layerPaths;

    public HistoryStore(Context context)
    {
        resetHistory();
    }

    // Get the value of the newest entry in history
    public int getLatestValue()
    {
        try {
            // Reads the last element; on an empty history the index is -1, get throws
            // JSONException and -1 is returned.
            JsonElement e = new JsonParser().parse(history.get(history.length()-1).toString());
            HistoryEntry latest = new Gson().fromJson(e, HistoryEntry.class);
            return latest.pointCount;
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    // Find a path
    public JSONArray findPathById(int id)
    {
        for(int i = 0; i < layerPaths.length(); i++)
        {
            try {
                JSONObject jpath = (JSONObject)layerPaths.get(i);
                // Returns the first element whose id matches; a JSON error on one element is
                // logged and the scan moves on to the next.
                if(id == jpath.getInt("id")){
                    return jpath.getJSONArray("pathArray");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public StrokeHistory parsePath(JSONArray arr, int i)
    {
        String strokejson;

        try {
            strokejson = arr.get(i).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            strokejson = null;
        }

        JsonElement e = new JsonParser().parse(strokejson);
        return new Gson().fromJson(e, StrokeHistory.class);
    }

    public HistoryEntry getEntry(int i)
    {
        String json;
        try {
            // The index counts back from the newest entry: i = 0 is the latest, i = 1 the one
            // before it; an index out of range returns null.
            json = history.get(history.length() - 1 - i).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        JsonElement e = new JsonParser().parse(json);
        return new Gson().fromJson(e, HistoryEntry.class);
    }

    public void resetHistory()
    {
        history = new JSONArray();
        layerPaths = new JSONArray();
    }

    // Remove the last /times/ entries from the array
    public void removeLast(int times)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Each pass drops whatever is newest at that moment, so times = 2 removes the last
                // two entries.
                for(int i = 0; i < times; i++)
                    history.remove(history.length() - 1);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // Trims old stroke history
    public void trimOldest(int keep)
    {
        try {
            // Remove the oldest entries so that only /keep/ entries remain
            int trimLength = history.length() - keep;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                for(int i = 0; i < trimLength; i++)
                    history.remove(0);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void addEntry(HistoryEntry entry)
    {
        // Stored as a JSON string rather than a nested object, which is why every read calls
        // toString and reparses with Gson.
        String jsonEntry = new Gson().toJson(entry);
        history.put(jsonEntry);
    }
}
