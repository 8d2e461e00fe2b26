/*
 * Persists crash report JSON keyed by timestamp, so pending uploads can be saved, listed, evicted
 * and deleted.
 */
package com.networkbench.agent.impl.crash;

import java.util.List;

public interface CrashStore {

    void saveCrash(CrashReport report);

    String  getOldestTimestamp();

    List<String> getStoredCrashes();

    void deleteCrash(String crashTime);

    int getCrashCount();

    void clearAll();
}
