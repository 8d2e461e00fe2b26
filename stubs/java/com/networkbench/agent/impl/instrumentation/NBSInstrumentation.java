// Stand-in for the networkbench (Tingyun) APM agent's URL-connection wrapper
// (com.networkbench.agent.impl.instrumentation.NBSInstrumentation, vendor agent, not on Maven
// Central). The agent's build-time rewrite routed openConnection() through it to time requests;
// here it hands the connection back unchanged (no monitoring).
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public class NBSInstrumentation {
	public static URLConnection openConnection(URLConnection connection) {
		return connection;
	}
}
