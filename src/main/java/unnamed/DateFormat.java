/*
 * Turns date strings and second-based timestamps into display text. formatDottedDate and splitDate
 * parse dd.MM or dd.MM.yyyy by finding the first two dots. formatDateTime and formatDate share
 * formatTimestamp, which reads the value through Calendar. formatDuration turns a count of seconds
 * into clock-style text. Each method catches its own parsing failures and returns a fallback value
 * instead of throwing.
 */
package unnamed;

import com.vk.main.Strings;

import java.util.Calendar;
import java.util.Date;

public final class DateFormat {

    /**
     * Indexed by month number minus one; chosen when Strings.getLanguage() returns 0, otherwise
     * EnglishMonthNames is used.
     */
    static private String [] RussianMonthNames = 
    {
        "января", "февраля", "марта", "апреля", "мая", "июня", "июля",
        "августа", "сентября", "октября", "ноября", "декабря"
    }; 

    static private String [] EnglishMonthNames = 
    {
        "January", "February", "March", "April", "May", "June", "July",
        "August", "September", "October", "November", "December"
    }; 

    /**
     * Indexed by Calendar's zero-based month, so index 0 gives "01".
     */
    static private String [] MonthNumbers =
    {
        "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"
    };

    static private String monthNumber(int month)
    {
        /*
         * Returns
         * two-digit month number string [01-12] for a zero-based month
         */
        
        if (month < 0 || month >= 12)
        {
            // Out-of-range months give null, which concatenation in formatTimestamp would render
            // as the text null.
            return null;
        }
        
        return MonthNumbers[month];
    }

    static public String formatDottedDate(String s)
    {
        /*
         * dd.MM.yyyy -> dd <month name> yyyy
         */
        
        String result = s;

        try
        {
            int da = s.indexOf('.');
            // The second search starts after the first dot; when there is no dot at all, both
            // return -1, neither branch runs and the input comes back unchanged.
            int sa = s.indexOf('.', da + 1);

            if (da != -1 && sa != -1)
            {
                // dd.mm.yyyy

                String m = s.substring(da + 1, sa);

                // The month text is read as a 1-based number; values such as 0 or 13 index outside
                // the name tables, and the exception lands in the catch, returning the input
                // unchanged.
                int month = Integer.parseInt(m);

                // Builds day text, a space, the month name, a space, then the year text, keeping
                // day and year exactly as written.
                result =
                        s.substring(0, da) +
                        " " +
                        (Strings.getLanguage() == 0 ?
                            RussianMonthNames[month - 1] : EnglishMonthNames[month - 1]) +
                        " " +
                        s.substring(sa + 1, s.length())
                ;

            }
            else if (da != -1 && sa == -1)
            {
                // dd.mm
                
                String m = s.substring(da + 1, s.length());

                int month = Integer.parseInt(m);

                result =
                        s.substring(0, da) +
                        " " +
                        (Strings.getLanguage() == 0 ? 
                            RussianMonthNames[month - 1] : EnglishMonthNames[month - 1])
                ;
            }
        }
        catch (Exception e)
        {
            // Any failure, including a null input, returns s as given.
            result = s;
        }
        
        return result;
    }


    static public String[] splitDate(String s)
    {
        /*
         * dd.MM.yyyy -> { dd, MM, yyyy }
         */
        
        String[] result = new String[3];

        try
        {
            int da = s.indexOf('.');
            int sa = s.indexOf('.', da + 1);

            // A string with no dot matches neither branch and returns the three-slot array with
            // every entry null.
            if (da != -1 && sa != -1)
            {
                // dd.mm.yyyy

                String m = s.substring(da + 1, sa);

                result[0] = s.substring(0, da);
                result[1] = m;
                result[2] = s.substring(sa + 1, s.length());
            }
            else if (da != -1 && sa == -1)
            {
                // dd.mm
                
                String m = s.substring(da + 1, s.length());

                result[0] = s.substring(0, da);
                result[1] = m;
                // A day-and-month string gets "0" in its year slot.
                result[2] = "0";
            }
        }
        catch (Exception e)
        {
            // A null input or other failure gives three "0" strings.
            result = new String[]{ "0", "0", "0" };
        }
        
        return result;
    }
    
    static private String formatTimestamp(String s, boolean local, boolean insertDateTime)
    {
        if (s == null)
        {
            return null;
        }

        String result = null;

        try
        {
            // Input is seconds, possibly fractional; multiplying by 1000 as double gives
            // milliseconds for Date.
            double value =
                (Double.parseDouble(s.trim()) * 1000);

            if (local)
            {
                // When local is set, 3.6E07 ms (one hour) is subtracted; both public callers pass
                // false.
                value += -3.6E07F;
            }

            Date date = new Date((long) value);

            // Calendar.getInstance uses the default time zone, so the fields read below follow the
            // device setting.
            Calendar calendar = Calendar.getInstance();

            calendar.setTime(date);

            int dayOfMonth =
                calendar.get(Calendar.DAY_OF_MONTH);

            int month =
                calendar.get(Calendar.MONTH);

            int year =
                calendar.get(Calendar.YEAR);

            int hours =
                calendar.get(Calendar.HOUR_OF_DAY);

            int minutes =
                calendar.get(Calendar.MINUTE);

            // Day and hour are not padded, the month is always two digits and minutes under 10 get
            // a leading zero. Day 5, month index 2, 9 hours and 7 minutes give 5.03.<year> 9:07.
            if (insertDateTime) {
                result = dayOfMonth + "." +
                         monthNumber(month) + "." +
                         year + " " +
                         hours + ":" +
                         (minutes < 10 ? "0" : "") + minutes;
            } else {
                result = dayOfMonth + "." +
                         monthNumber(month) + "." +
                         year;
            }
        } catch (Exception e) {
            // Non-numeric input gives null.
            result = null;
        }

        return result;
    }


    /*
     * Formats a timestamp in seconds as d.MM.yyyy H:mm
     */
    
    static public String formatDateTime(String s)
    {
        return formatTimestamp(s, false, true);
    }


    /*
     * Formats a timestamp in seconds as d.MM.yyyy
     */
    
    static public String formatDate(String s)
    {
        return formatTimestamp(s, false, false);
    }


    /*
     * Returns
     * two digit numeric string
     */
    
    static private String padTwoDigits(int value)
    {
        // Values under 10 get a leading zero, so 7 becomes "07".
        if (value < 10)
        {
            return new StringBuffer().append("0").append(String.valueOf(value)).toString();
        }
        else
        {
            return String.valueOf(value);
        }
    }


    /*
     * Returns
     * duration of at least one hour: HH:MM:SS
     * duration less than one hour:   MM:SS
     */
    
    public static String formatDuration(String duration)
    {
        if (duration == null)
        {
            return null;
        }
        else
        {
            String result = null;

            try
            {
                int time = Integer.parseInt(duration);

                int seconds,
                    minutes,
                    hours;


                // Worked example for "3725": seconds 5, remaining 3720, minutes 62 % 60 = 2,
                // remaining 3600, hours 1, giving "01:02:05". For "125" the hour part is zero and
                // omitted, giving "02:05".
                seconds = time % 60;

                time -= seconds;

                minutes = time / 60 % 60;

                time -= minutes * 60;

                hours = time / 3600;

                StringBuffer buff = new StringBuffer();

                if (hours > 0)
                {
                    buff.append(padTwoDigits(hours));
                    buff.append(":");
                }

                buff.append(padTwoDigits(minutes));
                buff.append(":");
                buff.append(padTwoDigits(seconds));

                result = buff.toString();
            }
            catch (Exception e)
            {
                // fail silent
            }

            // Non-numeric input leaves result null.
            return result;
        }
    }

}
