/*
 * Sends log calls to a static handler, which starts as a logger that does nothing.
 */
package unnamed;

public class Logger {

    /**
     * No setter is shown, so every call to log goes to this no-op handler.
     */
    private static LogHandler handler = new NoOpLogger();

    public static interface LogHandler {
        void log(String message, Exception e);
    }

    public static void log(String msg, Exception e) {
        handler.log(msg, e);
    }

    public static class NoOpLogger implements LogHandler {

        @Override
        public void log(String message, Exception exception) {
            // No Op Logger, so this log method does nothing
        }
    }
}
