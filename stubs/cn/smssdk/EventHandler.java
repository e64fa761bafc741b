// Stand-in for the Mob SMSSDK (not served by Maven Central): receives the outcome of a code request or code check.
package cn.smssdk;

public abstract class EventHandler {
    /**
     * event is SMSSDK.EVENT_*; result is SMSSDK.RESULT_COMPLETE (-1) or RESULT_ERROR (0). On error
     * data is a Throwable whose message is JSON {"status": code, "detail": text}.
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
