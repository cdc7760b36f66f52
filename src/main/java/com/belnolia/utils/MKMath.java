/*
 * Formats a float with decimals chosen by its count of integer digits: 0.5 gives "0.50", 3.14
 * gives "3.1", and 42.7 gives "42".
 */
package com.belnolia.utils;

public class MKMath {
    public static String m2(float num){
        float test = num;
        int availbit = 0;

        while ((int)test != 0) {
            availbit++;
            test /= 10;
        }

        return availbit == 1 ? String.format("%.1f", num) :
                availbit == 0 ? String.format("%.2f", num) : String.format("%d", (int) num);
    }

}
