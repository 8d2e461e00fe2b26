// Stand-in for the networkbench (Tingyun) APM agent's Gson wrapper
// (com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation, vendor agent, not on Maven
// Central). Pass-through to the given Gson, no monitoring.
package com.networkbench.agent.impl.instrumentation;

import com.google.gson.Gson;

public class NBSGsonInstrumentation {
	public static <T> T fromJson(Gson gson, String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}

	public static String toJson(Gson gson, Object src) {
		return gson.toJson(src);
	}
}
