/*
 * Starts itself from the constructor, runs the callback's onWork on a background thread, then
 * passes a fixed true to onResult on the main thread.
 */
package app.background;

import android.os.AsyncTask;

public class BackgroundLoadTask extends AsyncTask<String, Void, Boolean> {

    public TaskCallback callback;

    public BackgroundLoadTask(TaskCallback callback) {
        this.callback = callback;
        execute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        callback.onWork();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean response) {
        callback.onResult(response);
    }
}
