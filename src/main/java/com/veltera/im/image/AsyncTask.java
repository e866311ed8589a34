package com.veltera.im.image;

/**
 * The app's background task: work in doInBackground on a worker thread, the result in onPostExecute on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
