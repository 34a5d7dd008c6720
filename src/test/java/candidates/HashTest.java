/*
 * Checks the hash candidates against fixed 256-bit digests of the messages 00 01 02 ... of 3, 56
 * and 200 bytes, reaching each candidate by reflection from its class name. One-shot hashing goes
 * through hash, which fills a 32-byte output and turns it into lowercase hex to compare with
 * KNOWN_ANSWERS. Other tests check that Hash leaves its input as it was, that Init, Update and
 * Final over pieces match the one-shot digest, and two cases that concern only Groestl or
 * BlueMidnightWish.
 */
package candidates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.Test;

public class HashTest {
    /**
     * Index l here pairs with column l + 1 of each KNOWN_ANSWERS row, because column 0 holds the
     * candidate name.
     */
    private static final int[] LENGTHS = {3, 56, 200};

    // candidate, then its digests of the messages 00 01 02 ... of 3, 56 and 200 bytes
    private static final String[][] KNOWN_ANSWERS = {
        {"Blake", "d02f47c41931746796b435ca150e4192f0c961d8524220e7a675ae8a99280186",
            "26ca422697c9fabc642129b1a5669be07fb0a3c31f14f1c7859e048ad5958e44",
            "c4d944c2b1c00a8ee627726b35d4cd7fe018de090bc637553cc782e25f974cba"},
        {"BlueMidnightWish", "8dafff040c6cf7cbf102db7d4eabed8bfc262a149046383fa64db827b4f3ad60",
            "693d3adc06137fdc8d48b7bda099fd85302d82053e01f9b48a6367f2fc14fcb5",
            "443189e526ed9e70d066d664a48d7656bfc2ac86b912e0083680a41635348270"},
        {"CubeHash", "fac370ea4d4358770ae3bb896eacfd4ba1ead6ea432e4aa5ad13af73df67538c",
            "36d98cb130c8d59f72757ea74a68d646eccb1f0d1168812f13e8eeab79a01504",
            "79d7aeee33d531315988b61217ce5c5b778a803eecb0aebad9fdac63975830a8"},
        {"Echo", "2c366732e08cb2fb9cf7cc2662f0336c11454338762a9f6c24dd2c6f7ca06aea",
            "5c1c77420ec500fdfb12a31258b142e05d0879ad4ec2c5d8a7941e77597b3a59",
            "1ab64b9236e109ca9e41e4baf68703be919bda10809ce3d3477bb6484da6e075"},
        {"Fugue", "5e4d0acf9cedb8890ee582b9192e1c1f7300ffa4185e573396a0862c0ed90c11",
            "65c47db01438dab53a81017a5d772af7720d479f109531da12cc84b6487699f2",
            "0e1651cd41fbb723b5fcf2fe612e5b8481e3a0cab624b5fdff2ecf6b88b464a0"},
        {"Groestl", "911cfc0316ce0a894831364b3c491794d341dbd0e85597e7d2f84115b8567aa3",
            "6dc9939fbe0776f1860c741d14516514b5710785987f2339aca3c3ef37006a17",
            "0f69e276e2427f6402377337231d4abaa6da2e9980c4ef3e34348b017c3666ce"},
        {"Hamsi", "255e714802e119d3374e60577511aee94a6c05bc05bfe9829bb62b4c17f90f1d",
            "087ad8b5bee8ec188c2e42b849d576ee6c9fc04f714df324a83cb99b3194d02a",
            "a95c519467f5b7967d932741a33ca44f971f43db795a443285255737d7a321a4"},
        {"JH", "67556190ef5a8186d282587824081056fb088430e5e8f1d528167ac9ffa5d569",
            "3ebd4dce13fcd789e1de67c1d0f6d6779976c4ae24a267074487005425deece7",
            "4ae8dbb5ad87640ff66f125380d25d3c691464d9690eaa2df577e5fe11c7b76b"},
        {"Keccak", "c782ae09ad7e3e9ef652bccd0b5eeb5819211570c97b29af0b0761367791ce4e",
            "6221b2b94eedf1e3ce331b3bfef68f51d1fec1b7c7b9839267ee1f1db8c8aaa7",
            "81b29ade4ad950d04fb39f02fead1a2011392c7394185be57f3c649da881f9ff"},
        {"Luffa", "129514c72498ce61657b640199d9bf22c2a2ce69dc518b061b684a0166d2f63c",
            "0100ed2126a66b0b177134571930806a9ef6d3fa4b1e17a5e14fd9e458f1b51f",
            "cad2788f4771850a876739c6b30af3e6d335bd7c8865e7c213a43261abb3edc0"},
        {"Shabal", "2144a4092c64ecee1fbdf33280096519b207b3938a88d2f247acb16d5cb05d37",
            "a97a5233f6902db8585fc64524fb7e192b4da236467c6bdf01417208dfd40156",
            "3090f2d4ad72bef01bbf6110aedca44d34b92f6d5fcafb12da1e0a2b18db2973"},
        {"SHAvite3", "ea800d9d5f201b776153044ffbb3cdf7603936972f9dfc7f0a3a800528da1a34",
            "8b7c629dc15cbf27b8fab3058b488dc6a4ca80ab680b9b272bbef866af638afa",
            "0874a28f9521d26bfafbce3372dceabcefaf2f4155750eb6338bbff7465bc768"},
        {"SIMD", "643f6646c221929edfaff0f3a021ae26ec9a74a4b4f24ce98feb868dca27e49d",
            "ddaac9300c519f4833443ffbaa93c2a046d36acbe9d37641c809f3b4242b3ff5",
            "19539985dee15ddd7e66f9e06ba1863983ad63af5e80eab89d4deb45450fc91d"},
        {"Skein", "3dd66f3b652148bbec4c5023960b149da24d86dc889ba9bf99f04ab72e613aa5",
            "8aac2a90ac640c1336e3227766f72f540b880b92d8533769d8496f1daa43747e",
            "aaed8632c8bf552fbf07c34011a11032527564a755d3ce8ab3c01c4a004ceb43"},
    };

    // The message of n bytes 00 01 02 ..., at the start of a buffer of the given size
    private static byte[] message(int n, int size) {
        // Bytes from n up to size stay zero; a size larger than n only leaves room after the
        // message.
        byte[] data = new byte[size];
        for (int i = 0; i < n; i++) {
            // The cast wraps past 127, so the 200-byte message ends with 0xC7 at index 199.
            data[i] = (byte) i;
        }
        return data;
    }

    // Calls the candidate's Hash by reflection, as PerformanceTest does
    private static String hash(String candidate, byte[] data, long databitlen) throws Exception {
        // The class must sit in package candidates and declare Hash with exactly (byte[], long,
        // byte[]), or getDeclaredMethod throws and the test fails.
        Method m = Class.forName("candidates." + candidate)
                .getDeclaredMethod("Hash", byte[].class, long.class, byte[].class);
        byte[] hashval = new byte[32];
        // The null receiver works because Hash is static; an exception inside Hash arrives wrapped
        // in InvocationTargetException.
        m.invoke(null, data, databitlen, hashval);
        // HexFormat.of() writes lowercase digits, the same case as KNOWN_ANSWERS, so plain string
        // equality works.
        return HexFormat.of().formatHex(hashval);
    }

    @Test
    public void eachCandidateGivesItsKnownDigests() throws Exception {
        for (String[] row : KNOWN_ANSWERS) {
            for (int l = 0; l < LENGTHS.length; l++) {
                int n = LENGTHS[l];
                // The buffer is exactly n bytes and the bit length is 8L * n, so for n = 56 the
                // candidate gets 448 bits.
                assertEquals(row[0] + " of " + n + " bytes", row[l + 1], hash(row[0], message(n, n), 8L * n));
            }
        }
    }

    @Test
    public void hashLeavesTheCallersArrayAsItWas() throws Exception {
        for (String[] row : KNOWN_ANSWERS) {
            // A freshly built copy serves as reference, so any write by Hash into data shows up as
            // a mismatch.
            byte[] data = message(200, 200);
            hash(row[0], data, 8 * 200);
            assertArrayEquals(row[0], message(200, 200), data);
        }
    }

    @Test
    public void aMessageInPiecesGivesTheDigestOfHash() throws Exception {
        // The first two pieces leave a partial block, the second without filling it.
        // BlueMidnightWish's Update keeps no partial block for a next call.
        int[] pieces = {3, 5, 100, 92};
        // The pieces add up to 3 + 5 + 100 + 92 = 200 bytes, so each candidate must reproduce
        // column 3, its 200-byte answer.
        for (String candidate : new String[]{"Groestl", "Keccak", "Luffa", "Shabal", "SIMD", "Skein"}) {
            Class<?> c = Class.forName("candidates." + candidate);
            // Init, Update and Final are invoked on null, so they are static; Init runs first for
            // each candidate before its pieces arrive.
            c.getMethod("Init").invoke(null);
            int start = 0;
            for (int piece : pieces) {
                // Each piece gets its own array starting at index 0; start moves on by piece, so
                // the third piece covers bytes 8 to 107.
                byte[] data = Arrays.copyOfRange(message(200, 200), start, start + piece);
                c.getMethod("Update", byte[].class, long.class).invoke(null, data, 8L * piece);
                start += piece;
            }
            byte[] hashval = new byte[32];
            c.getMethod("Final", byte[].class).invoke(null, hashval);
            String expected = Arrays.stream(KNOWN_ANSWERS).filter(r -> r[0].equals(candidate)).findFirst().get()[3];
            assertEquals(candidate, expected, HexFormat.of().formatHex(hashval));
        }
    }

    @Test
    public void groestlKeepsALastPartialByteThatFillsItsBlock() throws Exception {
        Groestl.Init();
        Groestl.Update(message(3, 3), 24);
        // This array holds 61 bytes but the bit length is 8 * 60 + 4 = 484, so its last byte,
        // message byte 63, counts only by 4 bits.
        Groestl.Update(Arrays.copyOfRange(message(64, 64), 3, 64), 8 * 60 + 4);
        byte[] hashval = new byte[32];
        Groestl.Final(hashval);
        // The two updates carry 24 + 484 = 508 = 8 * 63 + 4 bits, the same bits as the one-call
        // hash of the 64-byte message.
        assertEquals(hash("Groestl", message(64, 64), 8 * 63 + 4), HexFormat.of().formatHex(hashval));
    }

    @Test
    public void blueMidnightWishIgnoresBytesAfterTheMessage() throws Exception {
        // The fill below sets the 4094 bytes after the message to 0x5a; with databitlen 24 the
        // digest must still be the 3-byte answer.
        byte[] data = message(3, 4097);
        Arrays.fill(data, 3, data.length, (byte) 0x5a);
        assertEquals(KNOWN_ANSWERS[1][1], hash("BlueMidnightWish", data, 24));
    }
}
