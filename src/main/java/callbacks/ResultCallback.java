package callbacks;

/**
 * Receives the result of an asynchronous call; its type depends on the call.
 */
public interface ResultCallback {
    void onResult(Object result);
}
