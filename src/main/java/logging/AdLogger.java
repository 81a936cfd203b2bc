/*
 * Holds eleven string fields, each computed once at class load through StringDecoder.decode, and a
 * flag that gates DurationTimer timing. startTiming and endTiming pass their key to
 * DurationTimer's start and end only while timingEnabled is true. A measured span therefore needs
 * the same key in both calls.
 */
package logging;

import com.common.common.utils.DurationTimer;
import codec.StringDecoder;

/**
 * 被始终关闭。
 */
public class AdLogger {

    /**
     * Static initializers run in declaration order the first time the class is used, so touching
     * any member, even a timing method, runs all eleven decode calls first.
     */
    public static String textConstant1 = StringDecoder.decode(new byte[]{},
            new byte[]{});




    public static String textConstant2 = StringDecoder.decode(new byte[]{},
            new byte[]{});

    public static String textConstant3 = StringDecoder.decode(new byte[]{},
            new byte[]{});

    public static String textConstant4 = StringDecoder.decode(new byte[]{},
            new byte[]{});

    public static String textConstant5 = StringDecoder.decode(new byte[]{},
            new byte[]{});

    public static String textConstant6 = StringDecoder.decode(new byte[]{},
            new byte[]{});

    public static String textConstant7 = StringDecoder.decode(new byte[]{},
            new byte[]{});

    public static String textConstant8 = StringDecoder.decode(new byte[]{},
            new byte[]{});


    public static String textConstant9 = StringDecoder.decode(new byte[]{},
            new byte[]{});

    public static String textConstant10 = StringDecoder.decode(new byte[]{},
            new byte[]{});


    private static String textConstant11 = StringDecoder.decode(new byte[]{},
            new byte[]{});


    /**
     * No code in this class writes this private flag after its initializer. While it is false,
     * both timing methods return without calling DurationTimer.
     */
    private static boolean timingEnabled = false;


    public static void startTiming(String key) {
        if (timingEnabled) {
            DurationTimer.getInstance().start(key);
        }
    }

    public static void endTiming(String key) {
        if (timingEnabled) {
            DurationTimer.getInstance().end(key);
        }
    }
}
