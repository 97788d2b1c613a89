/*
 * Static helpers that open files under /res/, compute two kinds of integer square root, run
 * vibration throttled by time and gated by the vibra setting, and load levels. loadLevel reads
 * big-endian ints from a level file: a fixed seven-int header, then 3- or 6-int entries until end
 * of file, each passed to Effects as an obstacle or a sprite.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;

public final class GameUtils {
    private static int lastVibrateTime = 0;
    /**
     * Must be assigned before vibrate2 runs, since Display.getDisplay looks up the display of this
     * MIDlet.
     */
    public static FlippysFlyingFrenzy game = null;
    private static int sqrtIterations = 8;
    private static int sqrtShift = 32;
    public static short[] sineTable = {
        0, 4, 8, 13, 17, 22, 26, 31, 35, 39, 44, 48, 53, 57, 61, 65, 70, 74, 78, 83, 87, 91, 95, 99, 103, 107, 111, 115, 119, 123, 127, 131,
        135, 138, 142, 146, 149, 153, 156, 160, 163, 167, 170, 173, 177, 180, 183, 186, 189, 192, 195, 198, 200, 203, 206, 208, 211, 213,
        216, 218, 220, 223, 225, 227, 229, 231, 232, 234, 236, 238, 239, 241, 242, 243, 245, 246, 247, 248, 249, 250, 251, 251, 252, 253,
        253, 254, 254, 254, 254, 254, 255, 254, 254, 254, 254, 254, 253, 253, 252, 251, 251, 250, 249, 248, 247, 246, 245, 243, 242, 241,
        239, 238, 236, 234, 232, 231, 229, 227, 225, 223, 220, 218, 216, 213, 211, 208, 206, 203, 200, 198, 195, 192, 189, 186, 183, 180,
        177, 173, 170, 167, 163, 160, 156, 153, 149, 146, 142, 138, 135, 131, 127, 123, 119, 115, 111, 107, 103, 99, 95, 91, 87, 83, 78, 74,
        70, 65, 61, 57, 53, 48, 44, 39, 35, 31, 26, 22, 17, 13, 8, 4, 0, -4, -8, -13, -17, -22, -26, -31, -35, -39, -44, -48, -53, -57, -61,
        -65, -70, -74, -78, -83, -87, -91, -95, -99, -103, -107, -111, -115, -119, -123, -127, -131, -135, -138, -142, -146, -149, -153, -156,
        -160, -163, -167, -170, -173, -177, -180, -183, -186, -189, -192, -195, -198, -200, -203, -206, -208, -211, -213, -216, -218, -220,
        -223, -225, -227, -229, -231, -232, -234, -236, -238, -239, -241, -242, -243, -245, -246, -247, -248, -249, -250, -251, -251, -252,
        -253, -253, -254, -254, -254, -254, -254, -255, -254, -254, -254, -254, -254, -253, -253, -252, -251, -251, -250, -249, -248, -247,
        -246, -245, -243, -242, -241, -239, -238, -236, -234, -232, -231, -229, -227, -225, -223, -220, -218, -216, -213, -211, -208, -206,
        -203, -200, -198, -195, -192, -189, -186, -183, -180, -177, -173, -170, -167, -163, -160, -156, -153, -149, -146, -142, -138, -135,
        -131, -127, -123, -119, -115, -111, -107, -103, -99, -95, -91, -87, -83, -78, -74, -70, -65, -61, -57, -53, -48, -44, -39, -35, -31,
        -26, -22, -17, -13, -8, -4
    };

    /**
     * The leading slash makes the path absolute, resolved from the root of the application's
     * resources; the string literal's Class only supplies getResourceAsStream.
     */
    private static DataInputStream openResource(String s) {
        try {
            InputStream stream = "".getClass().getResourceAsStream(new StringBuffer().append("/res/").append(s).toString());
            return new DataInputStream(stream);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Bit-by-bit integer square root: k walks the even powers of two from 2^30 down to 1, and each
     * bit is kept when the remainder can pay for it. For n = 10 only k = 4 and k = 1 fit, leaving
     * xk = 3, the floor of the root.
     */
    public static long isqrt(long n) {
        long xk = 0;
        for (long k = 0x40000000; k != 0; k >>= 2) {
            long temp = xk + k;
            xk >>= 1;
            if (temp <= n) {
                n -= temp;
                xk += k;
            }
        }
        return xk;
    }

    /**
     * Newton-style averaging that starts from n/2 and runs at most sqrtIterations rounds. The loop
     * stops as soon as x is zero, so the division never gets a zero divisor, and n of 0 or 1
     * returns 0 at once.
     */
    static long sqrtNewton(long n) {
        long x = n >> 1;
        for (int i = 0; i < sqrtIterations && x != 0; i++) {
            x = (x + ((n << (sqrtShift << 1)) / x)) >> 1;
        }
        return x;
    }

    /**
     * Vibrates only when the vibra setting is non-zero and more than 8 time units have passed
     * since the last vibration: with the last at 10, a call at 18 is dropped and one at 19
     * vibrates. Exceptions from the display are swallowed.
     */
    public static void vibrate2(int duration, int currentTime) {
        if (Settings.getSetting("vibra") == 0) return;
        try {
            if (currentTime - lastVibrateTime > 8) {
                Display.getDisplay(game).vibrate(duration);
                lastVibrateTime = currentTime;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads one big-endian int; an EOFException at end of stream is rethrown, so loadLevel can
     * treat it as the normal end.
     */
    private static int readInt(DataInputStream dataInputStream) throws Exception {
        int i = 0;
        try {
            i = dataInputStream.readInt();
            return i;
        } catch (Exception e) {
            throw e;
        }
    }

    protected static void loadLevel(int levelNumber) throws Exception {
        DataInputStream dataInputStream = openResource(new StringBuffer().append("REAL-LEVEL").append(levelNumber).toString());
        // Only the second of the seven header ints, the level length, is kept. These reads sit
        // outside the loop's try, so a failure here propagates to the caller.
        readInt(dataInputStream);
        Effects.levelLength = readInt(dataInputStream);
        readInt(dataInputStream);
        readInt(dataInputStream);
        readInt(dataInputStream);
        readInt(dataInputStream);
        readInt(dataInputStream);
        // entries are 3 ints, or 6 ints when the second value is negative
        int[] values = new int[6];
        int valueIndex = 0;
        boolean isEnemySection = false;
        while (true) {
            try {
                values[valueIndex] = readInt(dataInputStream);
                // A negative second value switches the current entry to the six-int form; that
                // value only marks the form and is not passed on.
                if (valueIndex == 1 && values[1] < 0) {
                    isEnemySection = true;
                }
                if (!isEnemySection && valueIndex == 2) {
                    // Type 101 in a three-int entry is an obstacle that takes only values[1]; any
                    // other type becomes a sprite with -1 as its last two arguments.
                    if (values[0] == 101) {
                        Effects.addObstacle(values[1]);
                    } else {
                        Effects.addSprite((byte)values[0], values[1], values[2], -1, -1);
                    }
                }
                // Six-int example: 5, -1, 40, 80, 2, 3 gives addSprite(5, 40, 80, 2, 3).
                if (isEnemySection && valueIndex == 5) {
                    Effects.addSprite((byte)values[0], values[2], values[3], values[4], values[5]);
                }
                valueIndex++;
                if (!isEnemySection) {
                    valueIndex %= 3;
                } else {
                    valueIndex %= 6;
                }
                // When the index wraps to zero an entry is complete, so the next entry starts in
                // three-int form again.
                if (valueIndex == 0) {
                    isEnemySection = false;
                    continue;
                }
            } catch (EOFException e) {
                System.out.println("end of file reached");
                dataInputStream.close();
                return;
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("ERROR during loading: ").append(e.getMessage()).toString());
                e.printStackTrace();
            }
        }
    }
}
