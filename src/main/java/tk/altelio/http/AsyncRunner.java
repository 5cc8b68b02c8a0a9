/*
 * Defines one way to start a task, so the server can choose how to run it.
 */
package tk.altelio.http;

public interface AsyncRunner {
    void exec(Runnable code);
}
