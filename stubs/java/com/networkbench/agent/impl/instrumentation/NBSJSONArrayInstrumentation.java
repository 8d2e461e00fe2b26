// Stand-in for the networkbench (Tingyun) APM agent's JSONArray wrapper
// (com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation, vendor agent, not on
// Maven Central). Pass-through: parses the text with org.json, no monitoring.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class NBSJSONArrayInstrumentation {
	public static JSONArray init(String json) throws JSONException {
		return new JSONArray(json);
	}
}
