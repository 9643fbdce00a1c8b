package logging;

import android.util.Log;

/**
 * Debug logging with String.format arguments: {@code Logger2.debug(fmt, args)} or, through the
 * shared instance, {@code Logger2.tree.debug(fmt, args)}.
 */
public final class Logger2 {

    public static final Tree tree = new Tree("Logger2");

    private Logger2() {
    }

    public static void debug(String format, Object... args) {
        tree.debug(format, args);
    }

    public static final class Tree {
        public final String tag;

        public Tree(String tag) {
            this.tag = tag;
        }

        public void debug(String format, Object... args) {
            Log.d(tag, args == null || args.length == 0 ? format : String.format(format, args));
        }
    }
}
