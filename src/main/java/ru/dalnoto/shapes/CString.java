/*
 * Holds named parameters, of which CalcCoord reads the CPoint under "Size", and turns position
 * strings such as "center+20,top-50" into integer points.
 */
package ru.dalnoto.shapes;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CString {
    public Hashtable params = new Hashtable();

    public void setParam(Object key, Object value) {
        params.put(key, value);
    }

    /**
     * Comma-separated parts: the first sets x and a keyword part after it sets y. Keywords resolve
     * against "Size": center is half, top is the height, right is the width, and bottom and left
     * are 0, followed by an optional +N or -N. With Size 1280×800, "center+20,top-50" gives 640 +
     * 20 = 660 and 800 - 50 = 750. A keyword part needs "Size" to be set.
     */
    public CPoint CalcCoord(String s) {
        CPoint res = new CPoint(0, 0);
        int k = 0;
        String[] arr = s.trim().split(",");
        for (int i = 0; i < arr.length; i++) {
            arr[i] = arr[i].trim();
            // Parts that start with a minus sign or a digit skip the keyword branch and are parsed
            // as plain integers.
            if (arr[i].matches("^[^\\-0-9].*")) {
                Pattern pattern = Pattern.compile("([^\\+|-]*)(\\+|\\-+)*(.*)");
                Matcher matcher = pattern.matcher(arr[i]);
                int sign = 1;
                while (matcher.find()) {
                    if (matcher.group(1).equalsIgnoreCase("center")) {
                        if (i == 0) {
                            k = ((CPoint) params.get("Size")).x / 2;
                        } else {
                            k = ((CPoint) params.get("Size")).y / 2;
                        }
                    }
                    if (matcher.group(1).equalsIgnoreCase("top")) {
                        k = ((CPoint) params.get("Size")).y;
                    }
                    if (matcher.group(1).equalsIgnoreCase("bottom")) {
                        k = 0;
                    }

                    if (matcher.group(1).equalsIgnoreCase("left")) {
                        k = 0;
                    }
                    if (matcher.group(1).equalsIgnoreCase("right")) {
                        k = ((CPoint) params.get("Size")).x;
                    }

                    // A "-" flips the offset; otherwise it is added, so "top-50" gives 800 + (50 ×
                    // -1).
                    if (matcher.group(2) != null) {
                        if (matcher.group(2).equals("-")) {
                            sign = -1;
                        }
                        k += (Integer.parseInt(matcher.group(3)) * sign);
                    }
                    if (i == 0) {
                        res.x = k;
                    } else {
                        res.y = k;
                    }
                }
            } else {
                try {
                    // In this branch the second part sets y and any other part sets x; a part that
                    // does not parse is printed and leaves the coordinate unchanged.
                    if (i == 1) {
                        res.y = Integer.parseInt(arr[i]);
                    } else {
                        res.x = Integer.parseInt(arr[i]);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }
}
