package http;

/**
 * A successful reply of the app's server to a service call: its code, message and the decrypted
 * data ("" when the server sent none).
 */
public class ServiceResponse {
    public int code;
    public String message = "";
    public String data = "";

    public ServiceResponse(int code, String message, String data) {
        this.code = code;
        this.message = message == null ? "" : message;
        this.data = data == null ? "" : data;
    }
}
