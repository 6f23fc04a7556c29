// Stand-in for the host platform: a logger writing one line to standard error.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        write("INFO", message, args);
    }

    public void warn(String message, Object... args) {
        write("WARN", message, args);
    }

    public void error(String message, Object... args) {
        write("ERROR", message, args);
    }

    /** Fills the "{}" placeholders in order; a trailing Throwable is appended. */
    private void write(String level, String message, Object[] args) {
        StringBuilder line = new StringBuilder(level).append(' ').append(name).append(" - ");
        int next = 0;
        int from = 0;
        int at;
        while ((at = message.indexOf("{}", from)) >= 0 && next < args.length) {
            line.append(message, from, at).append(args[next++]);
            from = at + 2;
        }
        line.append(message.substring(from));
        if (args.length > next && args[args.length - 1] instanceof Throwable) {
            line.append(" : ").append(args[args.length - 1]);
        }
        System.err.println(line);
    }
}
