/*
 * Lenient converters from loosely typed values to Java types. Each numeric or boolean target has a
 * nullable form that returns null on missing or unconvertible input, and a primitive form that
 * returns a caller default. Failures are logged as warnings instead of thrown. The numeric forms
 * share private inner parsers that throw NumberFormatException for every bad case, and the public
 * methods catch it.
 */
package com.prirero.android.helpers;

import android.support.annotation.NonNull;

import com.prirero.android.utils.PrireRoLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Lenient conversions of raw values; the nullable variants return null when conversion fails.
 */
public final class CouchTyper
{
    private CouchTyper()
    {
    }

    protected static final String TAG = CouchTyper.class.getSimpleName();

    /**
     * Chooses whether toNullableMap and toMap log a warning when conversion fails: LOG does, and
     * SKIP stays silent.
     */
    public enum FAIL{LOG,SKIP}

    public static Boolean toBoolean( Object raw )
    {
        Boolean ret = null;

        if( raw != null )
        {
            if( raw instanceof Boolean )
            {
                ret = (Boolean) raw;
            }
            else if( raw instanceof String )
            {
                // Boolean.valueOf yields true only for "true" in any letter case; any other
                // string, such as "yes", gives false, not null.
                ret = Boolean.valueOf( (String)raw );
            }
            else
            {
                PrireRoLog.w( TAG, "Can't convert raw object to Boolean : " + raw );
            }
        }

        return ret;
    }

    /**
     * The default applies only when toBoolean returns null, so the string "no" gives false even
     * when the default is true.
     */
    public static boolean toBoolean( Object raw, boolean defaultBoolean )
    {
        Boolean ret = toBoolean( raw );

        if( ret == null )
            return defaultBoolean;

        return ret;
    }

    private static float toFloatInner( Object raw ) throws NumberFormatException {

        // Throwing for null too keeps every failure on one exception type.
        if( raw == null )
            throw new NumberFormatException( "Object to parse is null" );
        float ret;

        if( raw instanceof Number )
        {
            // Any Number is accepted; a Long or Double is narrowed through floatValue, which can
            // lose precision.
            ret = ((Number) raw).floatValue();
        }
        else if( raw instanceof String )
        {
            ret = Float.parseFloat((String)raw);
        }
        else
        {
            throw new NumberFormatException( "Raw object can't be converted to float: " + raw );
        }

        return ret;
    }

    public static Float toFloat( Object raw )
    {
        Float ret = null;
        if( raw != null )
        {
            try{
                ret = toFloatInner( raw );
            } catch ( NumberFormatException e ){
                PrireRoLog.w( TAG, "Can't convert raw object to Float : " + raw, e );
            }
        }
        return ret;
    }

    /**
     * Null returns the default without a warning; only a failed conversion logs.
     */
    public static float toFloat( Object raw, float defaultFloat )
    {
        float ret = defaultFloat;
        if( raw != null )
        {
            try{
                ret = toFloatInner( raw );
            } catch ( NumberFormatException e ){
                PrireRoLog.w( TAG, "Can't convert raw object to float : " + raw + "; use default value: " + defaultFloat, e );
            }
        }
        return ret;
    }

    private static long toLongInner( Object raw ) throws NumberFormatException
    {
        if( raw == null )
            throw new NumberFormatException( "Object to parse is null" );

        long ret;

        if( raw instanceof Number )
        {
            // longValue truncates fractions, so a Double 2.9 yields 2. The string "2.9" instead
            // fails Long.parseLong and counts as unconvertible.
            ret = ((Number) raw).longValue();
        }
        else if( raw instanceof String )
        {
            ret = Long.parseLong( (String)raw );
        }
        else
        {
            throw new NumberFormatException( "Raw object can't be converted to long: " + raw );
        }

        return ret;
    }

    public static Long toLong( Object raw )
    {
        Long ret = null;

        if( raw != null )
        {
            try{
                ret = toLongInner( raw );
            } catch( NumberFormatException e ){
                PrireRoLog.w( TAG, "Can't convert raw object to Long : " + raw, e );
            }
        }
        return ret;
    }

    public static long toLong( Object raw, long defaultLong )
    {
        long ret = defaultLong;

        if( raw != null )
        {
            try{
                ret = toLongInner( raw );
            } catch( NumberFormatException e ){
                PrireRoLog.w( TAG, "Can't convert raw object to long : " + raw + "; use default value: " + defaultLong, e );
            }
        }
        return ret;
    }

    public static Integer toInt( Object raw )
    {
        Integer ret = null;
        if( raw != null )
        {
            try{
                // The long is narrowed to int, which keeps only the low 32 bits, so 4294967297
                // becomes 1.
                ret = (int) toLongInner( raw );
            } catch( NumberFormatException e ){
                PrireRoLog.w( TAG, "Can't convert raw object to Integer : " + raw, e );
            }
        }
        return ret;
    }

    public static int toInt( Object raw, int defaultInt )
    {
        int ret = defaultInt;
        if( raw != null )
        {
            try{
                ret = (int) toLongInner( raw );
            } catch( NumberFormatException e ){
                PrireRoLog.w( TAG, "Can't convert raw object to int : " + raw + "; use default value: " + defaultInt, e );
            }
        }
        return ret;
    }

    @NonNull
    public static String toString( Object raw )
    {
        return raw == null ? "" : raw.toString();
    }

    @NonNull
    public static String toString( Object raw, String defaultString )
    {
        return raw == null ? defaultString : raw.toString();
    }

    /**
     * A List is returned as the same instance under an unchecked cast, without checking element
     * types. Any other non-null value is wrapped in an immutable single-element list.
     */
    @NonNull
    public static <T> List<T> toList( Object raw )
    {
        if( raw == null )
            return Collections.emptyList();

        if( raw instanceof List )
        {
            return (List<T>)raw;
        }

        // anything that isn't a List is wrapped as a single element
        return Collections.singletonList( (T) raw );
    }

    /**
     * Nulls are removed in place when the list from toList accepts changes, so a List argument may
     * itself be modified; otherwise a filtered copy is returned.
     */
    @NonNull
    public static <T> List<T> toListWithoutNulls( Object raw )
    {
        List<T> list = toList( raw );
        return CollectionHelper.removeNulls( list );
    }

    /**
     * Returns the first element of a List, which must then be non-empty since get(0) is called;
     * any other value, null included, is returned unchanged.
     */
    @SuppressWarnings("unchecked")
    public static <T> T toSingleElement( Object raw )
    {
        if (raw instanceof List)
        {
            return (T) ((List)raw).get(0);
        } else {
            return (T)raw;
        }
    }

    /**
     * A null raw returns null without logging. A non-Map value fails the cast, reaches the catch,
     * and returns null, with a warning unless SKIP is passed.
     */
    public static <K, V> Map<K, V> toNullableMap( Object raw, FAIL logOnFail )
    {
        try
        {
            return raw == null ? null : (Map<K, V>)raw;
        }
        catch( ClassCastException e )
        {
            if ( logOnFail == FAIL.LOG )
            {
                PrireRoLog.w( TAG, "Can't convert raw object to Map : " + raw, e );
            }

            return null;
        }
    }

    public static <K, V> Map<K, V> toNullableMap( Object raw )
    {
        return toNullableMap( raw, FAIL.LOG );
    }

    /**
     * Falls back to an empty map when raw is null or not a Map.
     */
    @NonNull
    public static <K, V> Map<K, V> toMap( Object raw, FAIL logOnFail )
    {
        Map<K, V> map = toNullableMap( raw, logOnFail );
        return (map != null) ? map : Collections.<K, V>emptyMap();
    }

    /**
     * Same as toMap with FAIL.LOG, going through the one-argument toNullableMap.
     */
    @NonNull
    public static <K, V> Map<K, V> toMap( Object raw )
    {
        Map<K, V> map = toNullableMap( raw );
        return (map != null) ? map : Collections.<K, V>emptyMap();
     }
}
