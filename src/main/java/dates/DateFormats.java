package dates;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats shared by the logs.
 */
public class DateFormats {

    /** A new "yyyy-MM-dd HH:mm:ss" format (SimpleDateFormat is not thread-safe, so one per call). */
    public static SimpleDateFormat getDefaultFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }
}
