package pt.gisgeo.core.ggutils.server;

import android.content.Context;
import android.os.AsyncTask;

/** AsyncTask that reports progress and its result to a GGAsyncTaskListener_v2 (which may be null). */
public abstract class GGAsyncTask_v2 extends AsyncTask<String, String, GGAsyncTaskResult> {

    private final GGAsyncTaskListener_v2 listener;
    private final Context context;

    public GGAsyncTask_v2(GGAsyncTaskListener_v2 listener, Context context) {
        this.listener = listener;
        // The application context, so a running task does not hold on to an activity.
        Context app = context != null ? context.getApplicationContext() : null;
        this.context = app != null ? app : context;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (listener != null && values != null)
            for (String v : values) listener.updateMessage(v);
    }

    @Override
    protected void onPostExecute(GGAsyncTaskResult result) {
        if (listener != null) listener.onFinishedTask(result);
    }
}
