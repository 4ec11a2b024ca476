// Stand-in for the app's server, which can't be had here: an error answer of the stand-in server,
// sent as {"status":"error","errorCode":...,"errorMsg":...}, the form BusinessResponse reads.
package standin.server;

final class ApiError extends RuntimeException {
    final String code;

    ApiError(String code, String message) {
        super(message);
        this.code = code;
    }
}
