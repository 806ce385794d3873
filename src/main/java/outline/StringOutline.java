package outline;

public final class StringOutline {

    private StringOutline() {
    }

    /**
     * (3, "pos: ", "::", "x") gives "pos: 3::x".
     */
    public static String concatWithNumber(int number, String prefix, String separator, String suffix) {
        return prefix + number + separator + suffix;
    }
}
