/*
 * Loads a fixed-size static byte array and a key in init, stepping two counters mod 128 whose
 * parity chooses branches; any throwable raised there leaves unchecked through rethrow.
 */
package com.zalmeza.android.fpjs_pro_internal;

public class EncodedBytes {
    private static byte[] encodedData = null;
    private static int key;
    private static int counterA;
    private static int counterB;

    static void init() {
        try {
            int i = 2 % 2;
            // With counterA at 0 this gives 99, which is odd, so the else branch runs and counterB
            // becomes 99.
            int i1 = counterA + 99;
            counterB = i1 % 128;
            if (i1 % 2 == 0) {
                byte[] bs = new byte[1341];
                System.arraycopy(""
                        .getBytes("ISO-8859-1"), 0, bs, 0, 1341);
                encodedData = bs;
            } else {
                byte[] bs = new byte[1341];
                System.arraycopy(""
                        .getBytes("ISO-8859-1"), 0, bs, 0, 1341);
                encodedData = bs;
            }
            key = 5;
            // Continuing that example, 99 + 31 is 130, so counterA becomes 2.
            int i2 = counterB + 31;
            counterA = i2 % 128;
            if (i2 % 2 != 0) {
                ((Object) null).hashCode();
                throw null;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it as a checked exception.
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of type erasure the cast does nothing at run time, so the original throwable
        // propagates unchanged.
        throw (T) thrown;
    }
}
