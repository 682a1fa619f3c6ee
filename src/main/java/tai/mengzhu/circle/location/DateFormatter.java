/*
 * Formats a date with the given pattern in the default locale, building a new SimpleDateFormat on
 * each call so no formatter instance is shared.
 */
package tai.mengzhu.circle.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {
    private DateFormatter() {
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
