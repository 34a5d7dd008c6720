/*
 * Hashes a bit string into 32 bytes by feeding 256-bit blocks into three 8-word chains kept in
 * static fields, so only one hash can run at a time and Init must come before Update and Final.
 * Update queues bytes in buffer. Each time 32 bytes are ready it loads them big-endian into buffer
 * and runs rnd, which injects the block into every chain and then mixes each chain with eight
 * steps. Final pads the queued tail to a full block and runs a round on it, then runs a round on
 * an all-zero block and writes the XOR of the three chains as the digest.
 */
package candidates;

public class Luffa {
    /**
     * Chaining state: chain k occupies words 8k to 8k+7, and the rounds only read or write chains
     * 0 to 2 (words 0 to 23), though Init fills all 40 from IV.
     */
    private static int[] chainv = new int[10 * 4];
    /**
     * Holds either the queued partial block, packed little-endian four bytes per word, or, during
     * a round, the current block read big-endian.
     */
    private static int[] buffer = new int[8];
    /**
     * Element 0 counts every message bit given to Update since Init; Final takes it modulo 256 to
     * find where padding starts.
     */
    private static long[] bitlen = new long[2];
    /**
     * Bits queued in buffer and not yet absorbed.
     */
    private static int rembitlen;

    /**
     * Hash calls this first; calling Update without it continues from whatever an earlier hash
     * left.
     */
    public static void Init() {
        //Initialize chain variables
        System.arraycopy(IV, 0, chainv, 0, IV.length);
        //Initialize bit lengths
        rembitlen = 0;
        bitlen[0] = 0;
        bitlen[1] = 0;
    }

    /**
     * Example: with nothing queued and databitlen 600, bytes 0 to 31 form the first block and the
     * loop takes bytes 32 to 63. The remaining 88 bits (11 bytes from offset 64) stay queued with
     * rembitlen 88.
     */
    public static void Update(byte[] data, long databitlen) {
        int[] c = new int[5 * 2];
        byte[] p = new byte[8 * 32 / 8];
        // p starts with the bytes that an earlier call left queued in buffer
        setByteBuffer(p);
        bitlen[0] += databitlen;
        int offset = 0;
                /* if there is remaining data in the buffer,
                 * fill it to a full message block first */
        if (rembitlen + databitlen >= 32 * 8) { // 32*8 == 256
            // Bytes needed to complete the queued block; with 10 bytes queued (rembitlen 80) it
            // copies 22.
            int cpylen = 32 - (rembitlen >> 3); // 32-(rembitlen/8)
            //Copy the rest
            System.arraycopy(data, 0, p, rembitlen >> 3, cpylen);

            // Overwrites the queued little-endian words in buffer with the full block read
            // big-endian; p still holds the same bytes.
            BYTES_SWAP256(p);

            // step advances the constants in c in place, so c is reloaded from CNS before every
            // rnd.
            System.arraycopy(CNS, 0, c, 0, 6);

            rnd(c);

            databitlen = databitlen - (cpylen << 3);
            offset = offset + cpylen;
            rembitlen = 0;

            //Message block will be copied if the following is true
            // databitlen>=256
            while (databitlen >= 256) { //256 == BLOCK_BITS
                System.arraycopy(data, offset, p, 0, 32);
                BYTES_SWAP256(p);

               System.arraycopy(CNS, 0, c, 0, 6);

                rnd(c);
                databitlen = databitlen - 256;
                offset = offset + 32;
            }
        }
        // Remaining bits go after any queued bytes; a trailing partial byte is copied as a whole
        // byte, but rembitlen grows by the exact bit count.
        if (databitlen != 0) {
                    /* keep the partial block, rounded up to whole bytes */
            int len = (int) (databitlen >> 3);
            if (databitlen % 8 != 0)
                len++;

            System.arraycopy(data, offset, p, rembitlen >> 3, len);
            rembitlen = (int) (rembitlen + databitlen);
        }

        // mi changes buffer during rnd, so this step is what leaves buffer holding the queued
        // bytes, little-endian, for the next Update or Final.
        syncBuffer(p);
    }

    /**
     * One round: inject buffer into the chains, rotate parts of chains 1 and 2, then run eight
     * steps that use and advance the constant pairs in c.
     */
    private static void rnd(int[] c) {
        mi();
        tweak();
        for (int i = 0; i < 8; i++) {
            step(c);
        }
    }

    /**
     * t is the word-wise XOR of the three chains, multiplied once by mult2 and XORed back into
     * each chain. Chain k then receives buffer after k applications of mult2: chain 0 gets the
     * block as loaded, chain 2 gets it multiplied twice.
     */
    private static void mi() {

        int[] t = new int[10 * 4];

        for (int i = 0; i < 8; i++) {
            t[i] = 0;

            for (int j = 0; j < 3 * 4; j += 4)
                t[i] ^= chainv[i + 8 * (j >> 2)];
        }
        mult2(t, 0, 0);

        for (int j = 0; j < 3 * 4; j += 4)
            for (int i = 0; i < 8; i++)
                chainv[i + 8 * (j >> 2)] ^= t[i];

        for (int j = 0; j < 3 * 4; j += 4) {
            for (int i = 0; i < 8; i++) {
                chainv[i + 8 * (j >> 2)] ^= buffer[i];
            }
            mult2(buffer, 0, 1);
        }
    }

    /**
     * Each word moves up one place; the old word 7 becomes word 0 and is also XORed into the new
     * words 1, 3 and 4. type picks the array: 0 the argument a, 1 the field buffer, 2 chainv; any
     * other value changes nothing.
     */
    private static void mult2(int[] a, int offset, int type) {

        switch (type) {
            case 0: {
                int tmp;
                tmp = a[7 + offset];
                a[7 + offset] = a[6 + offset];
                a[6 + offset] = a[5 + offset];
                a[5 + offset] = a[4 + offset];
                a[4 + offset] = a[3 + offset] ^ tmp;
                a[3 + offset] = a[2 + offset] ^ tmp;
                a[2 + offset] = a[1 + offset];
                a[1 + offset] = a[0 + offset] ^ tmp;
                a[0 + offset] = tmp;
                break;
            }
            case 1: {
                int tmp;
                tmp = buffer[7 + offset];
                buffer[7 + offset] = buffer[6 + offset];
                buffer[6 + offset] = buffer[5 + offset];
                buffer[5 + offset] = buffer[4 + offset];
                buffer[4 + offset] = buffer[3 + offset] ^ tmp;
                buffer[3 + offset] = buffer[2 + offset] ^ tmp;
                buffer[2 + offset] = buffer[1 + offset];
                buffer[1 + offset] = buffer[0 + offset] ^ tmp;
                buffer[0 + offset] = tmp;
                break;
            }
            case 2: {
                int tmp;
                tmp = chainv[7 + offset];
                chainv[7 + offset] = chainv[6 + offset];
                chainv[6 + offset] = chainv[5 + offset];
                chainv[5 + offset] = chainv[4 + offset];
                chainv[4 + offset] = chainv[3 + offset] ^ tmp;
                chainv[3 + offset] = chainv[2 + offset] ^ tmp;
                chainv[2 + offset] = chainv[1 + offset];
                chainv[1 + offset] = chainv[0 + offset] ^ tmp;
                chainv[0 + offset] = tmp;
                break;
            }
            default:
                break;
        }
    }

    private static void tweak() {
        // rotate words 4..7 of sub-chain j left by j bits
        for (int j = 0; j < 3 * 4; j += 4) {
            for (int i = 4; i < 8; i++) {
                // For chain 0 the counts are 0 and 32, and Java masks an int shift of 32 to 0, so
                // the word stays unchanged; chains 1 and 2 rotate by 1 and 2 bits.
                chainv[8 * (j >> 2) + i] = (((chainv[8 * (j >> 2) + i]) << (j >> 2))
                        | ((chainv[8 * (j >> 2) + i]) >>> (32 - (j >> 2))));
            }
        }
    }

    /**
     * Chain k uses the constant pair c[2k], c[2k+1], so only c[0] to c[5] are read.
     */
    private static void step(int[] c) {
        for (int j = 0; j < 3 * 4; j += 4) {
            step_part(8 * (j >> 2), c, j >> 1);
        }
    }

    private static void step_part(int a, int[] c, int offset) {
        int[] cns=new int[2];

        // The second call passes words 5, 6, 7, 4, so the upper half goes through the same map
        // with its roles rotated by one word.
        subcrumb(a, a + 1, a + 2, a + 3);
        subcrumb(a + 5, a + 6, a + 7, a + 4);

        // Each call mixes word i with word i+4 of this chain, for i from 0 to 3.
        mixword(0 + a);
        mixword(1 + a);
        mixword(2 + a);
        mixword(3 + a);

        genconstant(c, offset, cns);

        addconstant(a, cns);
    }

    /**
     * A fixed nonlinear bitwise map on four words of chainv, done in place. tmp keeps the original
     * a0, because the next line overwrites it, and the result depends on the exact statement
     * order.
     */
    private static void subcrumb(int a0, int a1, int a2, int a3) {
        int tmp;

        tmp = chainv[a0];
        chainv[a0] = chainv[a0] | chainv[a1];
        chainv[a2] ^= chainv[a3];
        chainv[a1] = ~chainv[a1];
        chainv[a0] ^= chainv[a3];
        chainv[a3] &= tmp;
        chainv[a1] ^= chainv[a3];
        chainv[a3] ^= chainv[a2];
        chainv[a2] &= chainv[a0];
        chainv[a0] = ~chainv[a0];
        chainv[a2] ^= chainv[a1];
        chainv[a1] |= chainv[a3];
        tmp ^= chainv[a1];
        chainv[a3] ^= chainv[a2];
        chainv[a2] &= chainv[a1];
        chainv[a1] ^= chainv[a0];
        chainv[a0] = tmp;

    }

    /**
     * Alternates XORs between word 0 and word 4 of the pair with left rotations by 2, 14, 10 and 1
     * bits; every count lies in 1 to 31, so each shift pair forms a true rotation.
     */
    private static void mixword(int offset) {
        chainv[4 + offset] ^= chainv[0 + offset];
        chainv[0 + offset] = (((chainv[0 + offset]) << 2) | ((chainv[0 + offset]) >>> (32 - 2)));
        chainv[0 + offset] ^= chainv[4 + offset];
        chainv[4 + offset] = (((chainv[4 + offset]) << 14) | ((chainv[4 + offset]) >>> (32 - 14)));
        chainv[4 + offset] ^= chainv[0 + offset];
        chainv[0 + offset] = (((chainv[0 + offset]) << 10) | ((chainv[0 + offset]) >>> (32 - 10)));
        chainv[0 + offset] ^= chainv[4 + offset];
        chainv[4 + offset] = (((chainv[4 + offset]) << 1) | ((chainv[4 + offset]) >>> (32 - 1)));
    }

    /**
     * Treats c[offset] as the high word and c[offset+1] as the low word of a 64-bit value and
     * shifts it left by one, carrying the low word's top bit upward. When the high word's top bit
     * was set it XORs in the feedback constants. The new high word is output and the words are
     * swapped; doing this twice yields cns[0] and cns[1].
     */
    private static void genconstant(int[] c, int offset, int[] cns) {
        if (c[0 + offset] >>> 31 != 0) {
            c[0 + offset] = ((c[0 + offset]) << 1) ^ (c[1 + offset] >>> 31) ^ 0xc4d6496c;
            c[1 + offset] = ((c[1 + offset]) << 1) ^ 0x55c61c8d;
        } else {
            c[0 + offset] = ((c[0 + offset]) << 1) ^ (c[1 + offset] >>> 31);
            c[1 + offset] = (c[1 + offset] << 1);
        }

        // After the swap, the second update treats the old low word as the high word.
        cns[0] = c[0 + offset];
        c[0 + offset] = c[1 + offset];
        c[1 + offset] = cns[0];
        if (c[0 + offset] >>> 31 != 0) {
            c[0 + offset] = (((c[0 + offset]) << 1) ^ (c[1 + offset] >>> 31) ^ 0xc4d6496c);
            c[1 + offset] = (((c[1 + offset]) << 1) ^ 0x55c61c8d);

        } else {
            c[0 + offset] = ((c[0 + offset]) << 1) ^ (c[1 + offset] >>> 31);
            c[1 + offset] = (c[1 + offset] << 1);

        }

        cns[1] = c[0 + offset];
        c[0 + offset] = c[1 + offset];
        c[1 + offset] = cns[1];
    }

    private static void addconstant(int a, int[] cns) {
        chainv[a + 0] ^= cns[0];
        chainv[a + 4] ^= cns[1];
    }

    /**
     * hashval needs at least 32 bytes.
     */
    public static void Final(byte[] hashval) {
        process_last_msgs();
        finalization(hashval);
    }

    private static void process_last_msgs() {
        int[] c = new int[5 * 2];
        byte[] tmpbuffer = new byte[8 * 32 / 8];
        // Where the tail ends in its block; 0 when the message filled whole blocks, so padding
        // then fills a new block from byte 0.
        int tail_len = (int) (bitlen[0] % 256);

        setByteBuffer(tmpbuffer);
        int i;
        i = tail_len / 8;
        // Example: tail_len 88 sets byte 11 to 0x80, while tail_len 90 keeps the top two bits of
        // byte 11 (mask 0xC0) and sets bit 0x20 just after them.
        if (tail_len % 8 == 0) {
            tmpbuffer[i] = (byte) 0x80;
        } else {
            tmpbuffer[i] &= 0xFF << (8 - (tail_len % 8));
            tmpbuffer[i] |= 0x80 >>> (tail_len % 8);
        }
        i++;
        for (; i < 32; i++) {
            tmpbuffer[i] = 0x00;
        }

        /* digest the last message block */
        BYTES_SWAP256(tmpbuffer);
        for (i = 0; i < 6; i++)
            c[i] = CNS[i];
        rnd(c);
    }

    /**
     * Example: bytes 01 02 03 04 become the word 0x01020304.
     */
    private static void BYTES_SWAP256(byte[] tmpbuffer) { //tmpbuffer: byte input, read big-endian into buffer

        int a = 0;


        for (int j = 0; j < buffer.length; j++) {

            int value = (tmpbuffer[a++] & 0xff) << 24;

            value |= ((tmpbuffer[a++] & 0xff) << 16);
            value |= ((tmpbuffer[a++] & 0xff) << 8);
            value |= ((tmpbuffer[a++] & 0xff) << 0);

            buffer[j] = value;
        }
    }

    /**
     * Inverse of setByteBuffer: bytes 01 02 03 04 become the word 0x04030201.
     */
    private static void syncBuffer(byte[] p) {
        int a = 0;
        for (int j = 0; j < buffer.length; j++) {
            int value = (p[a++] & 0xff) << 0;

            value |= ((p[a++] & 0xff) << 8);
            value |= ((p[a++] & 0xff) << 16);
            value |= ((p[a++] & 0xff) << 24);

            buffer[j] = value;
        }
    }

    /**
     * Writes buffer low byte first, so the queued bytes come back in the order Update stored them.
     */
    private static void setByteBuffer(byte[] p) { //Integer input buffer, byte out p
        int a = 0;
        for (int i = 0; i < 8; i++) {
            p[a++] = (byte) (buffer[i] >>> 0);
            p[a++] = (byte) (buffer[i] >>> 8);
            p[a++] = (byte) (buffer[i] >>> 16);
            p[a++] = (byte) (buffer[i] >>> 24);
        }
    }

    /**
     * Runs a round on an all-zero block with c loaded from the first eight CNS values, of which
     * step reads six. Digest word i is the XOR of word i of the three chains, written big-endian.
     */
    private static void finalization(byte[] b) { //byte distribution for the hash return
        int[] c = new int[5 * 2];
        int[] b_tmp = new int[b.length];

        for (int k = 0; k < 8; k++) {
            c[k] = CNS[k];
            buffer[k] = 0;
        }

        rnd(c);

        int i;
        for (i = 0; i < 8; i++) {
            b_tmp[i] = 0;
            for (int j = 0; j < 3 * 4; j += 4)
                b_tmp[i] ^= chainv[i + 8 * (j >> 2)];
        }

        i = 0;
        for (int k = 0; k < 8; k++) {
            b[i++] = (byte) (b_tmp[k] >> 24);
            b[i++] = (byte) (b_tmp[k] >> 16);
            b[i++] = (byte) (b_tmp[k] >> 8);
            b[i++] = (byte) (b_tmp[k] >> 0);
        }
    }

    /**
     * Hashes databitlen bits of data in one call, discarding any earlier state.
     */
    public static void Hash(byte[] data, long databitlen, byte[] hashval)
    {
        Init();
        Update(data, databitlen);
        Final(hashval);
    }

    private static final int[] IV = { // 5*8 (5 sub hashes of 8 length)
            0x6d251e69, 0x44b051e0, 0x4eaa6fb4, 0xdbf78465,
            0x6e292011, 0x90152df4, 0xee058139, 0xdef610bb,
            0xc3b44b95, 0xd9d2f256, 0x70eee9a0, 0xde099fa3,
            0x5d9b0557, 0x8fc944b3, 0xcf1ccf0e, 0x746cd581,
            0xf7efc89d, 0x5dba5781, 0x04016ce5, 0xad659c05,
            0x0306194f, 0x666d1836, 0x24aa230a, 0x8b264ae7,
            0x858075d5, 0x36d79cce, 0xe571f7d7, 0x204b1f67,
            0x35870c6a, 0x57e9e923, 0x14bcb808, 0x7cde72ce,
            0x6c68e9be, 0x5ec41e22, 0xc825b7c7, 0xaffb4363,
            0xf5df3999, 0x0fc688f1, 0xb07224cc, 0x03e86cea
    };

    /**
     * Each message round copies the first six of these into c.
     */
    private static final int[] CNS = {
            404539987, 940367366, 1534003318, -244349548,
            2115005673, 949460144, -1151143068, -1830208471,
            -1711124409, -806180544
    };

}
