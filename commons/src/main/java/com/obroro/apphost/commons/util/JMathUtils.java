/*
 * Integer division that rounds up.
 */
package com.obroro.apphost.commons.util;

public final class JMathUtils {

    private JMathUtils() {
    }

    /**
     * Divisão arredondada para cima: {@code roundUp(61, 60) == 2}; zero ou negativo dá 0.
     */
    public static int roundUp(int value, int divisor) {
        if (value <= 0) {
            return 0;
        }
        // Adding divisor minus 1 before dividing rounds up: 61 with 60 gives 120/60 = 2, and 60
        // gives 119/60 = 1; a zero divisor throws ArithmeticException.
        return (value + divisor - 1) / divisor;
    }
}
