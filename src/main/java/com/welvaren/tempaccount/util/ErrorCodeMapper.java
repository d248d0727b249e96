/*
 * Folds the raw error codes of the login steps into a smaller set for the caller. -41, -31, -22
 * and -21 become -4, -5 and -6 become -6, and -20 becomes -3. -1 and -2 pass through, and any
 * other value, including 0, becomes -5.
 */
package com.welvaren.tempaccount.util;

public class ErrorCodeMapper {
    public static int mapErrorCode(int input) {
        if (input != -41 && input != -31) {
            if (input != -5 && input != -6) {
                if (input == -2) {
                    return -2;
                }
                if (input == -1) {
                    return -1;
                }
                switch (input) {
                    case -22:
                    case -21:
                        return -4;
                    default:
                        if (input == -20) {
                            return -3;
                        }
                        return -5;
                }
            }
            return -6;
        }
        return -4;
    }
}
