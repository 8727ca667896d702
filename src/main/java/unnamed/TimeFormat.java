/*
 * Turns dot-separated day.month.year strings and Unix-second timestamps into display text, and
 * second counts into clock-style durations. Month names come from a Russian or an English table
 * depending on Localization.getLanguage(), while the numeric forms use two-digit month numbers.
 * Every method catches parse errors and falls back to the input, to null or to zeros.
 */
package unnamed;

import com.vk.main.Localization;
import java.util.Calendar;
import java.util.Date;

public final class TimeFormat {
    // --- Названия месяцев ---
    private static String[] monthNamesRu = {
        "\u044f\u043d\u0432\u0430\u0440\u044f", "\u0444\u0435\u0432\u0440\u0430\u043b\u044f", "\u043c\u0430\u0440\u0442\u0430", "\u0430\u043f\u0440\u0435\u043b\u044f", "\u043c\u0430\u044f", "\u0438\u044e\u043d\u044f", "\u0438\u044e\u043b\u044f", "\u0430\u0432\u0433\u0443\u0441\u0442\u0430", "\u0441\u0435\u043d\u0442\u044f\u0431\u0440\u044f",
        "\u043e\u043a\u0442\u044f\u0431\u0440\u044f", "\u043d\u043e\u044f\u0431\u0440\u044f", "\u0434\u0435\u043a\u0430\u0431\u0440\u044f"
    };

    /**
     * Both name tables are indexed by month minus 1; the Russian table is used when the language
     * code is 0, this one otherwise.
     */
    private static String[] monthNamesEn = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    private static String[] monthNumbers = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

    // Номер месяца по индексу (0 -> 01, 11 -> 12)
    private static String monthNumber(int monthIndex) {
        // An out-of-range index yields null, which a caller's string concatenation prints as the
        // text null.
        if (monthIndex >= 0 && monthIndex < 12)
            return monthNumbers[monthIndex];
        else
            return null;
    }

    // Преобразует дату вида dd.mm.yyyy в "dd <название месяца> yyyy"
    public static String formatDate(String dateStr) {
        String result = dateStr;
        try {
            int firstDot = dateStr.indexOf('.');
            int secondDot = dateStr.indexOf('.', firstDot + 1);

            // One dot means day.month with no year, and no dot leaves the input unchanged; a month
            // part of 3 picks index 2, so "d.3.y" becomes "d March y" in English.
            if (firstDot != -1 && secondDot != -1) {
                String monthStr = dateStr.substring(firstDot + 1, secondDot);
                int monthIndex = Integer.parseInt(monthStr);

                // A month outside 1..12 or a non-numeric part throws, and the catch returns the
                // input unchanged; null input also throws and yields null.
                String languageName = Localization.getLanguage() == 0 ? monthNamesRu[monthIndex - 1] : monthNamesEn[monthIndex - 1];

                result = dateStr.substring(0, firstDot) + " " + languageName + " " + dateStr.substring(secondDot + 1, dateStr.length());
            } else if (firstDot != -1 && secondDot == -1) {
                String monthStr = dateStr.substring(firstDot + 1, dateStr.length());
                int monthIndex = Integer.parseInt(monthStr);

                String languageName = Localization.getLanguage() == 0 ? monthNamesRu[monthIndex - 1] : monthNamesEn[monthIndex - 1];
                result = dateStr.substring(0, firstDot) + " " + languageName;
            }
        } catch (Exception e) {
            result = dateStr;
        }
        return result;
    }
    // Разбивает дату вида dd.mm.yyyy на части {dd, mm, yyyy}
    public static String[] splitDate(String dateStr) {
        // With no dot at all, every part stays null.
        String parts[] = new String[3];
        try {
            int firstDot = dateStr.indexOf('.');
            int secondDot = dateStr.indexOf('.', firstDot + 1);
            if (firstDot != -1 && secondDot != -1) {
                String monthStr = dateStr.substring(firstDot + 1, secondDot);
                parts[0] = dateStr.substring(0, firstDot);
                parts[1] = monthStr;
                parts[2] = dateStr.substring(secondDot + 1, dateStr.length());
            } else {
                if (firstDot != -1 && secondDot == -1) {
                    String monthStr = dateStr.substring(firstDot + 1, dateStr.length());
                    parts[0] = dateStr.substring(0, firstDot);
                    parts[1] = monthStr;
                    // A missing year is reported as "0".
                    parts[2] = "0";
                }
                
            }
        } catch (Exception e) {
            // Reached only on null input, where indexOf throws.
            parts = new String[] {"0", "0", "0"};
        }
        return parts;
    }

    private static String formatTimestamp(String timestampStr, boolean reduceByTenHours, boolean includeTime) {
        if (timestampStr == null) return null;

        String result = null;
        try {
            // The input is seconds, possibly fractional; multiplying by 1000 gives the
            // milliseconds that Date expects.
            double timeFloat = Double.parseDouble(timestampStr.trim());
            double timeMs = timeFloat * 1000D;
            // Both public callers pass false, so they never apply the 10-hour shift.
            if (reduceByTenHours)
                timeMs += -36000000F;
            Date date = new Date((long)timeMs);
            // Calendar uses the default time zone, so the same timestamp can show a different day
            // under other zone settings.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(5);  // День месяца
            int month = calendar.get(2); // Месяц (0-11)
            int year = calendar.get(1);  // Год
            int hour = calendar.get(11); // Часы
            int minute = calendar.get(12); // Минуты

            if (includeTime) {
                // Day and hour are not zero-padded, while month and minute are; 9 hours 5 minutes
                // prints as "9:05".
                result = "" + day + "." + monthNumber(month) + "." + year + " " + hour + ":" + (minute < 10 ? "0" : "") + minute;
            } else {
                result = "" + day + "." + monthNumber(month) + "." + year;
            }
        } catch (Exception e) {
            // Unparseable input gives null rather than a partial string.
            result = null;
        }
        return result;
    }

    // Вариант с временем: dd.mm.yyyy hh:mm
    public static String formatDateTime(String timestampStr) {
        boolean reduceByTenHours = false;
        boolean includeTime = true;
        return formatTimestamp(timestampStr, reduceByTenHours, includeTime);
    }

    public static String formatDateOnly(String timestampStr) {
        boolean reduceByTenHours = false;
        boolean includeTime = false;
        return formatTimestamp(timestampStr, reduceByTenHours, includeTime);
    }

    /**
     * Adds a leading zero to values from 0 to 9; larger values print as they are.
     */
    private static String pad2(int n) {
        if (n < 10)
            return new StringBuffer().append("0").append(String.valueOf(n)).toString();
        else
            return String.valueOf(n);
    }

    public static String formatDuration(String secondsStr) {
        if (secondsStr == null) return null;

        String result = null;
        try {
            int totalSeconds = Integer.parseInt(secondsStr);

            // Example: 3725 s gives secs 5, mins 62 % 60 = 2, remaining 3605 and hours 1, so the
            // result is "01:02:05"; 125 s gives "02:05" because hours appear only when nonzero.
            int secs = totalSeconds % 60;           // секунды
            int mins = (totalSeconds / 60) % 60;   // минуты
            int remaining = totalSeconds - mins * 60;
            // Hours wrap at 24, so a duration of a day or more loses its whole days.
            int hours = (remaining / 3600) % 24;   // часы

            StringBuffer sb = new StringBuffer();
            if (hours > 0) {
                sb.append(pad2(hours));
                sb.append(":");
            }
            sb.append(pad2(mins));
            sb.append(":");
            sb.append(pad2(secs));

            result = sb.toString();
        } catch (Exception e) {
            // Non-numeric input gives null.
            result = null;
        }
        return result;
    }
}
