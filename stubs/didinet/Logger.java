// Stand-in for the maker's network engine SDK: its log level.
package didinet;

public final class Logger {
    private static volatile int sLevel = android.util.Log.WARN;

    private Logger() {
    }

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static int getLevel() {
        return sLevel;
    }
}
