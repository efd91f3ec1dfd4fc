package com.fentetra.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    /**
     * A date in milliseconds as day, month, year and time, e.g. "05/03/2018 14:07".
     */
    public static String format(long millis) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
