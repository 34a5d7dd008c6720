/*
 * Runs PerformanceTest.main with three timing runs and checks the files it leaves in the working
 * directory for each candidate and message length.
 */
package performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;

public class PerformanceRunTest {
    @Test
    public void eachCandidateWritesATimingFilePerLength() throws Exception {
        // Set before main, so each file of the five lengths must hold exactly 3 lines, each a
        // non-negative long.
        PerformanceTest.testTimes = 3;
        PerformanceTest.main(new String[0]);
        for (Class c : PerformanceTest.candidates) {
            for (int bytes : new int[]{8, 64, 576, 1536, 4096}) {
                List<String> lines = Files.readAllLines(Paths.get(c.getSimpleName() + "_" + bytes + "byte.txt"));
                assertEquals(c.getSimpleName() + " " + bytes, 3, lines.size());
                for (String line : lines) {
                    assertTrue(line, Long.parseLong(line) >= 0);
                }
            }
        }
    }
}
