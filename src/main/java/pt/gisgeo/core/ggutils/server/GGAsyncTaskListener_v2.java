package pt.gisgeo.core.ggutils.server;

/** Callbacks of a GGAsyncTask_v2, both run on the UI thread. */
public interface GGAsyncTaskListener_v2 {

    void updateMessage(String message);

    void onFinishedTask(GGAsyncTaskResult result);
}
