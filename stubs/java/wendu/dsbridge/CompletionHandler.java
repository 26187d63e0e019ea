// Stand-in for DSBridge-Android's CompletionHandler (wendu.dsbridge, wendux): hands an asynchronous
// Java result back to the page's callback. Generic, so both the raw and the CompletionHandler<String>
// uses of the app compile.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);
}
