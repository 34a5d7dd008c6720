/*
 * Measures how long each listed hash class's static Hash(byte[], long, byte[]) method takes on
 * five input sizes, writing one nanosecond duration per call to a text file for each class and
 * size. Classes run in array order. For each class it requests garbage collection, looks up the
 * method once, then for each size opens a file, warms up on the first size only, and times
 * testTimes calls.
 */
package performance;

import candidates.Blake;
import candidates.BlueMidnightWish;
import candidates.CubeHash;
import candidates.Echo;
import candidates.Fugue;
import candidates.Groestl;
import candidates.Hamsi;
import candidates.JH;
import candidates.Keccak;
import candidates.Luffa;
import candidates.SHAvite3;
import candidates.SIMD;
import candidates.Shabal;
import candidates.Skein;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.reflect.Method;

public class PerformanceTest {
    /**
     * Each class must declare a static Hash(byte[], long, byte[]), since the lookup throws
     * otherwise and invoke passes a null receiver.
     */
    static final Class[] candidates = new Class[]{
        Blake.class, BlueMidnightWish.class, CubeHash.class,
            Echo.class, Fugue.class, Groestl.class, Hamsi.class,
            JH.class, Keccak.class, Luffa.class, Shabal.class,
            SHAvite3.class, SIMD.class, Skein.class
    };

    /**
     * Timed calls per class and size, so also the line count of each output file.
     */
    static int testTimes = 50000;

    public static void main(String[] args) throws Exception {
        // The buffer is never written, so every call hashes the same zero bytes.
        byte[] data = new byte[4097];
        // A 32-byte output buffer is shared and overwritten by every call.
        byte[] hashval = new byte[32];
        long[] databytelens = {8, 8 * 8, 72 * 8, 192 * 8, 512 * 8};
        Method m = null;
        System.out.println("*** Running Tests ***");
        for (Class c : candidates) {
            // Collection is requested before each class to lower the chance of a pause during its
            // timings.
            System.gc();
            System.gc();
            System.gc();
            m = c.getDeclaredMethod("Hash", new Class[]{byte[].class, long.class, byte[].class});
            for (int l = 0; l < databytelens.length; l++) {
                // databytelens holds byte counts, and this converts to bits: 72*8 = 576 bytes
                // gives 4608 bits and the file "_576byte.txt". The largest, 4096 bytes, fits the
                // 4097-byte data buffer.
                long databitlen = databytelens[l] * 8;
                FileWriter fstream = new FileWriter(c.getSimpleName() + "_" + databitlen / 8 + "byte.txt");
                BufferedWriter out = new BufferedWriter(fstream);
                // Warmup runs 50000 untimed calls at the smallest size, once per class, so the
                // first size's timings are less skewed by JVM start-up work.
                if (l == 0) {
                    for (int i = 0; i < 50000; i++) { // warmup
                        m.invoke(null, data, databitlen, hashval);
                    }
                }
                for (int i = 0; i < testTimes; i++) {
                    // Each timing includes reflective invoke overhead.
                    long start = System.nanoTime();
                    m.invoke(null, data, databitlen, hashval);
                    long end = System.nanoTime();
                    long diff = end - start;
                    out.write(diff + "\n");
                }
                // Closing flushes the buffered lines; FileWriter truncates any existing file of
                // that name.
                out.close();
            }
            System.out.println("Finished: " + c.getSimpleName());
        }
        System.out.println("*** All done ***");
    }
}
