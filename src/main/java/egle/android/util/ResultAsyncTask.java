package egle.android.util;

import android.os.AsyncTask;

/**
 * An AsyncTask whose background result is handed to an OnResultListener on the main thread.
 */
public abstract class ResultAsyncTask<Result> extends AsyncTask<Void, Void, Result> {

	public static interface OnResultListener<Result> {
		public void onResult(ResultAsyncTask<Result> task, Result result);
	}

	private OnResultListener<Result> onResultListener;

	/**
	 * @param onResultListener may be null, when nobody waits for the result
	 */
	public ResultAsyncTask(OnResultListener<Result> onResultListener) {
		this.onResultListener = onResultListener;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);

		if (onResultListener != null) {
			onResultListener.onResult(this, result);
		}
	}
}
