// Stand-in server output: every line the server shows goes through here (stdout and any test capture).
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class Out {
    private static final List<Consumer<String>> SINKS = new CopyOnWriteArrayList<>();
    private static volatile boolean quiet = false;

    private Out() {
    }

    public static void line(String text) {
        synchronized (Out.class) {
            if (!quiet) {
                System.out.println(text);
                System.out.flush();
            }
            for (Consumer<String> sink : SINKS) {
                sink.accept(text);
            }
        }
    }

    /** Each line of the text, colour codes removed, after the prefix. */
    public static void lines(String prefix, String text) {
        for (String l : String.valueOf(text).split("\n", -1)) {
            line(prefix + strip(l));
        }
    }

    /** Removes colour codes (section sign plus one character, and hex forms §x§r§r§g§g§b§b). */
    public static String strip(String text) {
        if (text == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void addSink(Consumer<String> sink) {
        SINKS.add(sink);
    }

    public static void removeSink(Consumer<String> sink) {
        SINKS.remove(sink);
    }

    public static void setQuiet(boolean value) {
        quiet = value;
    }

    /** Stack traces go to stderr (not part of the shown lines). */
    public static void trace(Throwable t) {
        if (t != null) {
            t.printStackTrace();
        }
    }
}
