// Stand-in for the networkbench (Tingyun) APM agent's JSONObject wrapper
// (com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation, vendor agent, not on
// Maven Central). Pass-through: parses the text with org.json, no monitoring.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {
	public static JSONObject init(String json) throws JSONException {
		return new JSONObject(json);
	}
}
