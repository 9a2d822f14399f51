package se.telrivio.utility;

/**
 * String helpers that need no Android classes.
 */
public final class TextUtils {

    private TextUtils() {
    }

    /**
     * @return true when the text is null or has no characters.
     */
    public static boolean isEmpty(final CharSequence text) {
        return text == null || text.length() == 0;
    }
}
