/*
 * Converts date strings made of a day name, day, month abbreviation, year, time and a literal GMT
 * into readable text, parsing them as UTC. When parsing fails, the stack trace is printed and the
 * input string is returned unchanged.
 */
package de.jalnenor.bayerintouch.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An utils class to format dates according to country specific needs
 */
public class DateUtils {

    /**
     * Picks the output pattern by language code, ignoring case. Codes other than EN, DE, FR and ES
     * fall back to the US English pattern set first. The lang argument must not be null, because
     * equalsIgnoreCase is called on it.
     */
    public static String formatDateString(String dateString, String lang) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        String retVal = dateString;

        SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        if (lang.equalsIgnoreCase("EN")) {
            outputFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        } else if (lang.equalsIgnoreCase("DE")) {
            outputFormat = new SimpleDateFormat("dd. MMMM yyyy", Locale.GERMAN);
        } else if (lang.equalsIgnoreCase("FR")) {
            outputFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.FRENCH);
        } else if (lang.equalsIgnoreCase("ES")) {
            outputFormat = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy", new Locale("es", "ES"));
        }

        try{
            Date date = simpleDateFormat.parse(dateString);
            retVal = outputFormat.format(date);
        }catch (ParseException e){
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Uses the US English pattern whatever lang is, with a middle dot between the date and the
     * 24-hour time. The result is in the device's default time zone, because only the parser's
     * time zone is set.
     */
    public static String formatDateTimeString(String dateString, String lang) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        String retVal = dateString;
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM dd, yyyy·HH:mm", Locale.US);

        try{
            Date date = simpleDateFormat.parse(dateString);
            retVal = outputFormat.format(date);
        }catch (ParseException e){
            e.printStackTrace();
        }
        return retVal;
    }
}
