/*
 * Starts each task on a new daemon thread, which does not keep the JVM alive. The thread's name
 * carries a running count of tasks started.
 */
package tk.altelio.http;

public class ThreadAsyncRunner implements AsyncRunner {

    private long requestCount;

    @Override
    public void exec(Runnable code) {
        ++this.requestCount;
        Thread t = new Thread(code);
        t.setDaemon(true);
        t.setName("NanoHttpd Request Processor (#" + this.requestCount + ")");
        t.start();
    }
}
