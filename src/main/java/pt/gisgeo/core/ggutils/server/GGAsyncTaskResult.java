package pt.gisgeo.core.ggutils.server;

public class GGAsyncTaskResult {

    public enum RESPONSE_STATUS { SUCCESS, ERROR }

    private final RESPONSE_STATUS status;
    private final Object data;
    private final int code;
    private final String message;

    private GGAsyncTaskResult(RESPONSE_STATUS status, Object data, int code, String message) {
        this.status = status;
        this.data = data;
        this.code = code;
        this.message = message;
    }

    public static GGAsyncTaskResult newSuccessResponse(Object data) {
        return new GGAsyncTaskResult(RESPONSE_STATUS.SUCCESS, data, 0, null);
    }

    public static GGAsyncTaskResult newErrorResponse(int code, String message) {
        return new GGAsyncTaskResult(RESPONSE_STATUS.ERROR, null, code, message);
    }

    public RESPONSE_STATUS getStatus() { return status; }

    public Object getData() { return data; }

    public int getCode() { return code; }

    public String getMessage() { return message; }
}
