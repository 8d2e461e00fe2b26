/*
 * Keeps pending crash reports in a private SharedPreferences file, one entry per crash, with the
 * report timestamp as key and its JSON as value. Saving evicts the lexically smallest keys until
 * fewer than five remain, so the file holds at most five reports when only this class writes to
 * it. Writes and listing lock on the instance; counting and finding the oldest key do not.
 */
package com.networkbench.agent.impl.crash;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.networkbench.agent.impl.logging.Logger2;
import com.networkbench.agent.impl.logging.LoggerFactory;

public class SharedPrefsCrashStore implements CrashStore {

    private static final Logger2 log = LoggerFactory.getLogger();
    /**
     * Every method opens this file; any other entry in it is counted, listed if its value is a
     * string, and can be evicted.
     */
    private static final String PREFS_NAME = "NBSCrashStore";

    private Context context;

    public SharedPrefsCrashStore(Context context) {
        this.context = context;
    }

    @Override
    public void saveCrash(CrashReport report) {
        synchronized (this) {
            SharedPreferences prefs = context.getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String oldestTimestamp;
            // A loop, not a single check: with seven entries it deletes three to reach four, and
            // the put below brings the count back to five. deleteCrash takes the same reentrant
            // monitor and commits its own editor, so the editor above is unaffected.
            while (getCrashCount() >= 5) {
                log.debug("Crash count>5");
                oldestTimestamp = getOldestTimestamp();
                if(oldestTimestamp != null) {
                    deleteCrash(oldestTimestamp);
                    log.debug("delete the oldest Crash ,oldestTimeStamp is" + oldestTimestamp);
                }
            }

            // A report whose timestamp already exists overwrites that entry instead of adding a
            // new one.
            editor.putString(report.getTimestamp(), report.toJsonString());
            // commit writes synchronously, so the entry is on disk before the upload thread is
            // started.
            editor.commit();
            log.debug("saved crash,timeStamp is " + report.getTimestamp());
        }
    }

    @Override
    public String getOldestTimestamp() {

        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        List<String> allKeys = new ArrayList<String>();
        for (String key : prefs.getAll().keySet()) {
            if (key instanceof String) {
                allKeys.add(key);
            }
        }
        if (allKeys.size() < 1) {
            log.warning("get the oldest Crash has problem");
            return null;
        }

        // Lexical string order: equal-length numeric keys sort oldest first, e.g. "1650" before
        // "1700", but "1000" sorts before "999".
        Collections.sort(allKeys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return compareTimestamps(lhs, rhs);
            }
            public int compareTimestamps(String first, String second) { return first.compareTo(second); }
        });

        return  allKeys.get(0);

    }


    /**
     * @return list of all reports stored
     */
    @Override
    public List<String> getStoredCrashes() {

        List<String> results = new ArrayList<String>();
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        synchronized (this) {
            // Returns only values, not keys, and skips non-string values; callers must read the
            // timestamp back out of the JSON.
            for (Object o : prefs.getAll().values()) {
                if (o instanceof String) {
                    results.add((String) o);
                }
            }
        }

        return results;
    }


    /**
     * @return count of reports stored
     */
    @Override
    public int getCrashCount() {
        int count = 0;
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        Map<String, ?> allEntries = prefs.getAll();
        // Counts every entry in the file, whatever its value type.
        count = allEntries.size();

        return count;
    }

    /**
     * Remove all reports from store
     */
    @Override
    public void clearAll() {
        synchronized (this) {
            SharedPreferences prefs = context.getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            // Empties the whole file, including entries not written by saveCrash.
            editor.clear();

            editor.commit();
        }
    }

    @Override
    public void deleteCrash(String crashTime){

        synchronized (this) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Removing a key that is not present leaves the file unchanged.
            editor.remove(crashTime);
            editor.commit();
            log.debug("delete crash success, crash timeStamp is " + crashTime);
        }

    }
}
