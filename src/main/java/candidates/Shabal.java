/*
 * Computes a 256-bit digest from a message given with a bit length, using state A (12 words), B
 * and C (16 words each) and a 64-bit block counter, all held in static fields. Init absorbs two
 * fixed blocks into zeroed state. Update gathers bytes into a 64-entry buffer, and for each full
 * block it adds the block to B, XORs the counter into A, permutes, subtracts the block from C,
 * swaps B and C and advances the counter. Final pads with a single 1 bit and permutes the last
 * block four times, and the digest is B[8..15].
 */
package candidates;

public class Shabal {
    private static final int sM = 16;
    private static final int nR = 12;
    private static int[] A, B, C;
    /**
     * Init sets both to all ones, so the first increment wraps them to zero.
     */
    private static int Whigh, Wlow;
    // how many bits from the final byte are used?
    private static int last_byte_significant_bits;
    // where we currently are in our message
    private static int buffer_ptr;
    // pending message bytes of the current block
    private static int[] buffer = new int[4 * sM];

    public static void Update(byte[] data, long databitlen) {
        int dataPointer = 0;
        // Only a trailing partial byte is kept, and each call overwrites this count, so only the
        // last Update may have a bit length that is not a multiple of 8.
        last_byte_significant_bits = (int) (databitlen & 7);
        int len = (int) (databitlen >> 3);
        int ptr = buffer_ptr;

        while (len > 0) {
            // Copies as much as fits; for example, ptr = 60 and len = 10 copies 4 bytes,
            // compresses, then puts the remaining 6 into a fresh block.
            int clen = buffer.length - ptr;

            if (clen > len) clen = len;
            for (int i = 0; i < clen; i++) {
                buffer[i + ptr] = data[dataPointer + i] & 0xFF;
            }
            ptr += clen;
            dataPointer += clen;
            len -= clen;

            if (ptr == buffer.length) {
                int[] m = new int[sM];
                decode_block(m);
                input_block_add(m);
                xor_counter();
                apply_perm(m);
                input_block_sub(m);
                swap_bc();
                incr_counter();
                ptr = 0;
            }
        }

        // The partial byte is stored at ptr without advancing it, so Final pads inside that byte.
        if (last_byte_significant_bits != 0)
            buffer[ptr] = data[dataPointer] & 0xFF;

        buffer_ptr = ptr;

    }

    public static void Final(byte[] hashval) {
        int i, j;
        int[] m = new int[sM];
        int index = 0;
        int ptr = buffer_ptr;
        int lbsb = last_byte_significant_bits;

        // Keeps the lbsb high message bits and sets the next bit below them; for example, lbsb = 3
        // yields the top 3 bits plus 0x10, and lbsb = 0 yields 0x80.
        buffer[ptr] = (buffer[ptr] & ~(0x7F >>> lbsb)) | (0x80 >>> lbsb);

        for (j = 0; j < buffer.length - (ptr + 1); j++) {
            buffer[(j + 1) + ptr] = 0;
        }
        // The last block is added and permuted but never subtracted from C or counted.
        decode_block(m);
        input_block_add(m);
        xor_counter();
        apply_perm(m);

        // Three more permutations of the same m, each after a B/C swap and a repeated counter XOR,
        // with the counter left unchanged.
        for (i = 0; i < 3; i++) {
            swap_bc();
            xor_counter();
            apply_perm(m);
        }

        // hashval must hold 32 bytes; each word is written least significant byte first.
        for (i = 8; i < 16; i++) {
            int tmp = B[i];
            hashval[index++] = (byte) (tmp & 0xFF);
            tmp >>>= 8;
            hashval[index++] = (byte) (tmp & 0xFF);
            tmp >>>= 8;
            hashval[index++] = (byte) (tmp & 0xFF);
            tmp >>>= 8;
            hashval[index++] = (byte) (tmp & 0xFF);
        }
    }

    private static void decode_block(int[] m) {
        // Buffer entries are 0..255, so the additions act like ORs in building a little-endian
        // word.
        for (int i = 0, j = 0; i < sM; i++, j += 4)
            m[i] = buffer[j]
                + (buffer[j + 1] << 8)
                + (buffer[j + 2] << 16)
                + (buffer[j + 3] << 24);
    }

    public static void Init() {
        int i, j;
        int[] m = new int[sM];

        A = new int[nR];
        B = new int[sM];
        C = new int[sM];

        Wlow = 0xFFFFFFFF;
        Whigh = 0xFFFFFFFF;

        // The two setup blocks are 256..271 and 272..287, processed exactly like message blocks.
        for (j = 0; j < 2 * sM; j += sM) {
            for (i = 0; i < sM; i++) {
                m[i] = (256 + j + i);
            }

            input_block_add(m);
            xor_counter();
            apply_perm(m);
            input_block_sub(m);
            swap_bc();
            incr_counter();
        }

        buffer_ptr = 0;
    }

    public static void Hash(byte[] data, long databitlen, byte[] hashval) {
        Init();
        Update(data, databitlen);
        Final(hashval);
    }

    /**
     * Increments the 64-bit block counter W.
     */
    private static void incr_counter() {
        Wlow = T32(Wlow + 1);
        // Carries into Whigh when Wlow wraps from all ones to zero.
        if (Wlow == 0) Whigh++;
    }

    private static void swap_bc() {
        int tmp;
        for (int i = 0; i < sM; i++) {
            tmp = B[i];
            B[i] = C[i];
            C[i] = tmp;
        }
    }

    private static void input_block_sub(int[] m) {
        for (int i = 0; i < sM; i++) C[i] = T32(C[i] - m[i]);
    }

    private static void input_block_add(int[] m) {
        for (int i = 0; i < sM; i++) B[i] = T32(B[i] + m[i]);
    }

    /**
     * Bitmask result to fit within 32-bits.
     */
    private static int T32(int x) {
        return (x) & 0xFFFFFFFF;
    }

    /**
     * Element of A at index (i + 16j) mod 12.
     */
    private static int xA(int i, int j) {
        return A[(i + 16 * j) % nR];
    }

    /**
     * Element of A preceding xA(i, j), wrapping around.
     */
    private static int xAm1(int i, int j) {
        // Adding 11 mod 12 equals subtracting 1, which gives the previous slot without a negative
        // index.
        return A[(i + 16 * j + 11) % nR];
    }

    /**
     * Multiply by three + bitmask
     */
    private static int U(int x) {
        return T32(3 * x);
    }

    /**
     * Multiply by five + bitmask
     */
    private static int V(int x) {
        return T32(5 * x);
    }

    /**
     * Xoring a counter value into A.
     */
    private static void xor_counter() {
        A[0] ^= Wlow;
        A[1] ^= Whigh;
    }

    private static void apply_perm(int[] m) {
        int i, j;

        for (i = 0; i < sM; i++) {
            int t = B[i];
            B[i] = (t << 17) | (t >>> 15);
        }

        // Index (i + 16j) mod 12 runs over 0..47, so the 48 updates pass through all 12 A words
        // four times.
        for (j = 0; j < 3; j++) {
            for (i = 0; i < sM; i++) {
                int xA, xAm;

                xA = xA(i, j);
                xAm = xAm1(i, j);
                xA = U(xA ^ V((xAm << 15) | (xAm >>> 17)) ^ C[(24 - i) % sM])
                    ^ B[(i + 13) % sM] ^ (B[(i + 9) % sM] & ~B[(i + 6) % sM]) ^ m[i];
                A[(i + 16 * j) % nR] = xA;
                A[(i + 16 * j + 11) % nR] = xAm;

                int tB = B[i];
                // B[i] becomes itself rotated left by 1, XORed with the complement of the new A
                // word.
                B[i] = T32(((tB << 1) | (tB >>> 31)) ^ ~xA);
            }
        }

        // Adds C into A 36 times, walking A from index 11 down to 0 three times; for example, j =
        // 0 adds C[582 % 16 = 6] to A[11].
        for (j = 0; j < 36; j++)
            A[(35 - j) % nR] = T32(A[(35 - j) % nR] + C[(582 - j) % sM]);
    }
}
