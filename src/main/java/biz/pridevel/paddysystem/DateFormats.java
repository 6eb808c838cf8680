/*
 * Shared SimpleDateFormat instances that use the Italian locale, plus a pattern for short decimal
 * strings.
 */
package biz.pridevel.paddysystem;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public final class DateFormats {
    /**
     * Allows up to seven digits, then optionally a dot and up to five digits. Both parts are
     * optional, so "1234.56" and "" match but "12345678" does not.
     */
    public static final Pattern DECIMAL_PATTERN = Pattern
            .compile("^([0-9]{0,7})?(\\.[0-9]{0,5}?)?$");
    /**
     * SimpleDateFormat keeps mutable state, so each of these shared instances must be used from
     * one thread at a time.
     */
    public static final SimpleDateFormat COMPACT_DATE = new SimpleDateFormat("yyyyMMdd", Locale.ITALY);
    public static final SimpleDateFormat DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALY);
    public static final SimpleDateFormat DOTTED_DATE = new SimpleDateFormat("yyyy.MM.dd", Locale.ITALY);
    public static final SimpleDateFormat DATE_TIME_ALT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALY);
    public static final SimpleDateFormat DAY_MONTH_TIME = new SimpleDateFormat("dd/MM HH:mm", Locale.ITALY);
    public static final SimpleDateFormat DAY_MONTH = new SimpleDateFormat("dd/MM", Locale.ITALY);
    public static final SimpleDateFormat SHORT_DATE = new SimpleDateFormat("dd/MM/yy", Locale.ITALY);
    public static final SimpleDateFormat DAY_MONTH_YEAR = new SimpleDateFormat("dd/MM/yyyy",
            Locale.ITALY);
}
