package com.draririx.libs.util;

import android.os.AsyncTask;

public class AsyncTaskCompat {

	/**
	 * Runs the task in parallel with other tasks where the platform allows it.
	 */
	@SafeVarargs
	public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> execute(AsyncTask<Params, Progress, Result> task, Params... params) {
		if (Utils.isHoneycombOrAbove()) {
			return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		return task.execute(params);
	}
}
