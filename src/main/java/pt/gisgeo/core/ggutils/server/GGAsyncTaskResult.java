/*
 * Holds a task's outcome as a status and an untyped payload; the private constructor leaves the
 * two factories as the only way in, so a success carries the given data and an error always
 * carries null.
 */
package pt.gisgeo.core.ggutils.server;

public class GGAsyncTaskResult {

    public enum RESPONSE_STATUS { SUCCESS, ERROR }

    private final RESPONSE_STATUS status;
    private final Object data;

    private GGAsyncTaskResult(RESPONSE_STATUS status, Object data) {
        this.status = status;
        this.data = data;
    }

    public static GGAsyncTaskResult newSuccessResponse(Object data) {
        return new GGAsyncTaskResult(RESPONSE_STATUS.SUCCESS, data);
    }

    /** The app reads only the status of an error. */
    public static GGAsyncTaskResult newErrorResponse(int code, String message) {
        return new GGAsyncTaskResult(RESPONSE_STATUS.ERROR, null);
    }

    public RESPONSE_STATUS getStatus() { return status; }

    public Object getData() { return data; }
}
