package com.rentanex.drivedroid.core;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

public class Utils
{
    /**
     * setBackground exists only from JELLY_BEAN (API 16). Older releases go through the deprecated
     * call, which sits in its own method.
     */
    @SuppressWarnings("deprecation")
    public static void setBackground(ImageView img, Drawable d)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            deprecatedSetBackgroundDrawable(img, d);
        }
        else
        {
            img.setBackground(d);
        }
    }

    @SuppressWarnings("deprecation")
    private static void deprecatedSetBackgroundDrawable(ImageView img, Drawable d)
    {
        img.setBackgroundDrawable(d);
    }


    /**
     * Simply raises an exception if b is false.
     **/
    public static void Assert(boolean b)
    {
        if (!b)
            throw new RuntimeException("Assertion failed");
    }

    /**
     * Generates a request code for use with intents, startActivityForResult, etc: currently the
     * absolute value of milliseconds since the Epoch, cast to int.
     *
     * @return Probably-unique request code.
     */
    public static int generateRequestCode()
    {
        return Math.abs((int)System.currentTimeMillis());
    }

    /**
     * Puts the delimiter only between elements, for example ["a","b"] with "," gives "a,b". An
     * empty iterable gives "".
     */
    public static String join(Iterable<String> it, String delimiter)
    {
        StringBuilder b = new StringBuilder();
        String delim = "";
        for (String s : it)
        {
            b.append(delim);
            b.append(s);
            delim = delimiter;
        }
        return b.toString();
    }

    /**
     * The sign gives the order, for example compare(3, 5) returns -2.
     */
    public static int compare(int first, int second)
    {
        return first - second;
    }
}
