// Stand-in for the networkbench (Tingyun) APM agent's AsyncTask wrapper
// (com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation, vendor agent, not on
// Maven Central). Pass-through: starts the task as AsyncTask.execute would, no tracing.
package com.networkbench.agent.impl.instrumentation;

import android.os.AsyncTask;

public class NBSAsyncTaskInstrumentation {
	public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> execute(
			AsyncTask<Params, Progress, Result> task, Params... params) {
		return task.execute(params);
	}
}
