/*
 * Runs a caller-supplied TaskCallback off the main thread. doInBackground calls call() through
 * runTask, and onPostExecute passes the returned string to onResult. If call() throws, the stack
 * trace is printed and onResult receives null.
 */
package unnamed;

import android.os.AsyncTask;

public class BackgroundTask extends AsyncTask<Void, Void, String> {
    public interface TaskCallback {
        String call();
        void onResult(String output);
    }

    private TaskCallback callback = null;

    public BackgroundTask(TaskCallback task) {
        callback = task;
    }

    @Override
    protected String doInBackground(Void... params) {
        return runTask(params);
    }

    @Override
    protected void onPostExecute(String output) {
        publishResult(output);
    }

    protected String runTask(Void... params) {
        String result = null;
        try {
            result = callback.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void publishResult(String output) {
        callback.onResult(output);
    }
}
