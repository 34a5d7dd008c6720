/*
 * Computes a 256-bit digest over a message given with a bit length, keeping the chaining state in
 * four 4-word arrays A, B, C, D held in static fields, so only one hash can be in progress at a
 * time. Init loads IV_256 and clears the bit counter. Update feeds 512-bit blocks to SIMD_Compress
 * and parks any partial block in buffer. Final pads, compresses a block holding the bit count, and
 * writes A then B as 32 little-endian bytes. Each compression expands the block mod 257 into W,
 * XORs the block into the state, runs 32 steps and then four feed-forward steps on the saved
 * state.
 */
package candidates;

public class SIMD {
    /**
     * Each of A, B, C, D holds one 32-bit word per lane for four lanes; Step shifts values down
     * the chain B to C to D.
     */
    private static int[] A = new int[4];
    private static int[] B = new int[4];
    private static int[] C = new int[4];
    private static int[] D = new int[4];
    /**
     * Holds a partial 64-byte block between Update calls and the length block in Final;
     * compression reads only its first 64 of 80 bytes.
     */
    private static byte[] buffer;
    private static int blocksize ;
    private static int n_feistels ;
    /**
     * Total message bits absorbed so far; count & (blocksize-1) is the buffer fill in bits, which
     * works because 512 is a power of two.
     */
    private static long count;
    private static int dataPointer;
    /**
     * Step chooses a row by its step index mod 3, so each lane adds the rotated old A word of a
     * different lane.
     */
    private static int[][] p4 =
            {
                    {1, 0, 3, 2},
                    {2, 3, 0, 1},
                    {3, 2, 1, 0}
            };
    /**
     * W row i is taken from expanded row Z[P[i]].
     */
    private static final int[] P =
            {4, 6, 0, 2, 7, 5, 3, 1,
                    15, 11, 12, 8, 9, 13, 10, 14,
                    17, 18, 23, 20, 22, 21, 16, 19,
                    30, 24, 25, 31, 27, 29, 28, 26
            } ;
    /**
     * Words 0-3 seed A, 4-7 seed B, 8-11 seed C and 12-15 seed D.
     */
    private static final int[] IV_256 =
            {1297512835,
                    119081897,
                    -2072750213,
                    970401513,
                    -1426859739,
                    1055001347,
                    -1344936111,
                    -916453677,
                    -1027425772,
                    1236516020,
                    -159600826,
                    1720067785,
                    -487937838,
                    536115251,
                    -792305243,
                    1432960481};

    /**
     * Reads four bytes from index i as a little-endian word; for example, bytes 01 02 03 04 give
     * 0x04030201.
     */
    private static int PACK(byte[] M, int i) {
        return (M[i] & 0xFF) ^ ((M[i+1] & 0xFF) << 8) ^ ((M[i+2] & 0xFF) << 16) ^ ((M[i+3] & 0xFF) << 24);
    }

    private static int IF(int x, int y, int z) { return  (x&y) | ((~x)&z); }

    private static int MAJ(int x, int y, int z) {
        return (x&y) | (x&z) | (y&z);
    }
    /**
     * Masking with 0xFFFFFFFF leaves an int unchanged, because Java int arithmetic already wraps
     * at 32 bits.
     */
    private static int T32(int x) {
        return (x) & 0xFFFFFFFF;
    }
    private static int ROTL32(int x, int n)
    {
        // The unsigned shift brings the high bits round to the low end without sign extension.
        return T32(((x << (n)) | x >>> (32 - (n))));
    }
    /**
     * Must run before Update; a fresh zeroed buffer keeps leftover bytes from an earlier hash out
     * of the padding.
     */
    public static void Init() {
        /* reset state */
        buffer = new byte[80];
        InitIV(IV_256);
    }
    private static void InitIV(int[] IV) {
        n_feistels = 4;
        blocksize = 512; /* 4*128 */

        count = 0;

        System.arraycopy(IV, 0, A, 0,  4);
        System.arraycopy(IV, 4, B, 0,  4);
        System.arraycopy(IV, 8, C, 0,  4);
        System.arraycopy(IV, 12, D, 0,  4);
    }

    /**
     * databitlen is in bits, and data must hold at least (databitlen+7)/8 bytes. Full blocks are
     * consumed by shifting a copy of data left, so the caller's array stays as it was.
     */
    public static void Update(byte[] data, long databitlen) {
        data = data.clone();
        // dataPointer counts the bytes of the copy still to be used; each consumed block shifts
        // the rest down to index 0 and zeroes the freed tail.
        dataPointer = data.length;

        // Bits already waiting in buffer; for example, count = 1000 gives 1000 & 511 = 488.
        int current = (int) (count & (blocksize -1));
        while (databitlen > 0) {
            // With an empty buffer and a whole block available, the block is compressed straight
            // from data, with no copy into buffer.
            if (current == 0 && databitlen >= blocksize)
            {
                /* Compress directly as much as possible. */
                SIMD_Compress(data, 0);
                databitlen -= blocksize;
                System.arraycopy(data, blocksize/8, data, 0, dataPointer - blocksize/8);
                for (int i = 0; i < blocksize/8; i++)
                    data[i + dataPointer - blocksize/8] = 0;
                dataPointer -= blocksize / 8;
                count += blocksize;
            }
            else
            {
                /* Copy a chunk of data into the buffer; */
                int len = blocksize - current;
                // A tail shorter than the remaining space is stored for a later call or for Final,
                // with its byte count rounded up so a partial last byte is kept; for example, 13
                // bits copy 2 bytes.
                if (databitlen < len)
                {
                    System.arraycopy(data, 0, buffer, current/8, (int) ((databitlen+7)/8));
                    count += databitlen;
                    return;
                }
                else
                {
                    // Completes the buffered block; for example, current = 488 gives len = 24, so
                    // 3 bytes finish it before compression.
                    System.arraycopy(data, 0, buffer, current/8, len/8);
                    count += len;
                    databitlen -= len;
                    System.arraycopy(data, len/8, data, 0, dataPointer - len/8);
                    for (int i = 0; i < len/8; i++)
                        data[i + dataPointer - len/8] = 0;
                    dataPointer -= len/8;
                    /* Compress if buffer is full; */
                    current = 0;

                    SIMD_Compress(buffer, 0);     /* buffer now contains one message block */
                }
            }
        }
    }
    /**
     * Must follow Update; because it consumes the state, a new hash needs Init again.
     */
    public static void Final(byte[] hashval) {
        int current = (int) (count & (blocksize -1));
        byte[] bs = new byte[64];
        int i;

        int isshort = 1;

        if (current != 0)
        {
            /* pad with zeros */
            if ((current & 7) != 0)
            {
                byte mask;
                // Clears the unused low bits of a partial last byte; with 3 bits used the mask is
                // 0xff >> 3 = 0x1f, so only the top 3 bits survive.
                mask = (byte) (0xff >> (current&7));
                buffer[current / 8] &= ~mask;
            }
            // Rounds the bit fill up to whole bytes and zeroes the rest of the 64-byte block
            // before it is compressed.
            current = (current + 7) / 8;
            java.util.Arrays.fill(buffer, current, blocksize / 8, (byte) 0);
            SIMD_Compress(buffer, 0);
        }
        // Reuses buffer as the length block: the 64-bit bit count goes into bytes 0-7, least
        // significant first, and zeros follow.
        for(int j = 0; j < 64; j ++) buffer[j] = 0;
        long l = count;
        for (i = 0; i < 8; i++)
        {
            buffer[i] = (byte)(l&0xff);
            l >>= 8;
        }

        // Messages under 128*128 = 16384 bits pass finale 2 and others pass 1; any nonzero finale
        // makes message_expansion add powers of beta_inv.
        if (count < 128 * 128) isshort = 2; /*small message*/
        SIMD_Compress(buffer, isshort);

        /* produce output */
        for (i = 0; i < n_feistels; i++)
        {
            // Only A and B are output, each word least significant byte first; C and D are not
            // part of the digest.
            int x = A[i];
            bs[i*4] = (byte)(x &0xff);x>>=8;
            bs[i*4+1] = (byte)(x &0xff);x>>=8;
            bs[i*4+2] = (byte)(x &0xff);x>>=8;
            bs[i*4+3] = (byte)(x &0xff);
        }
        for (i = n_feistels; i < 2*n_feistels; i++)
        {
            int x = B[i-4];
            bs[i*4] = (byte)(x &0xff);x>>=8;
            bs[i*4+1] = (byte)(x &0xff);x>>=8;
            bs[i*4+2] = (byte)(x &0xff);x>>=8;
            bs[i*4+3] = (byte)(x &0xff);
        }

        // hashval must hold at least 32 bytes.
        System.arraycopy(bs , 0, hashval, 0,  32);
    }
    /**
     * M must supply 64 bytes starting at index 0; finale only reaches message_expansion.
     */
    private static void SIMD_Compress(byte[] M, int finale) {
        int[][] W = new int[32][8];
        int[][] IV = new int[4][8];

        // Saves the chaining value before the rounds overwrite it; the last four Steps use these
        // saved rows as their message words.
        for (int i = 0; i < n_feistels; i++) {
            IV[0][i] = A[i];
            IV[1][i] = B[i];
            IV[2][i] = C[i];
            IV[3][i] = D[i];
        }
        message_expansion(W, M, finale);

        /* XOR the 512-bit message into the state */
        for (int j = 0; j < n_feistels; j++)
        {
            // Lane j of A takes bytes 4j to 4j+3 of M; B, C and D read the same positions in the
            // 16-byte quarters at offsets 16, 32 and 48.
            A[j] = A[j] ^ PACK(M, j*4);
            B[j] = B[j] ^ PACK(M, (4*n_feistels) + j * 4);
            C[j] = C[j] ^ PACK(M,(8*n_feistels) + j * 4);
            D[j] = D[j] ^ PACK(M,(12*n_feistels) + j * 4);
        }

        /* four rounds, eight steps per round */
        Round(W, 0,  3, 23, 17, 27);
        Round(W, 1, 28, 19, 22,  7);
        Round(W, 2, 29,  9, 15,  5);
        Round(W, 3,  4, 13, 10, 25);

        /* feed-forward of the saved chaining value */
        Step(IV[0],32,4,13,0);
        // Steps 32-35 use IF and select p4 rows 2, 0, 1 and 2 (step index mod 3).
        Step(IV[1],33,13,10,0);
        Step(IV[2],34,10,25,0);
        Step(IV[3],35,25,4,0);
    }
    /**
     * Runs steps 8i to 8i+7 on W rows 8i to 8i+7: the first four use IF and the last four MAJ, and
     * each step's second rotation becomes the next step's first; for example, round 0 uses (3,23),
     * (23,17), (17,27), (27,3).
     */
    private static void Round(int[][] w,int i, int r1, int r2, int r3, int r4)
    {
        Step(w[8*i],8*i+0,r1,r2,0);
        Step(w[8*i+1],8*i+1,r2,r3,0);
        Step(w[8*i+2],8*i+2,r3,r4,0);
        Step(w[8*i+3],8*i+3,r4,r1,0);
        Step(w[8*i+4],8*i+4,r1,r2,1);
        Step(w[8*i+5],8*i+5,r2,r3,1);
        Step(w[8*i+6],8*i+6,r3,r4,1);
        Step(w[8*i+7],8*i+7,r4,r1,1);
    }
    /**
     * tmp holds every lane's old A rotated by r, taken before any lane changes; each lane then
     * sets A to D + w + IF or MAJ of A, B, C, rotates it by s, adds tmp of the permuted lane, and
     * moves C to D, B to C and tmp to B.
     */
    private static void Step(int[] w, int i, int r, int s, int boolean_function)
    {

        int[] tmp = new int[8];
        int[] perm=new int[4];
        for (int j = 0; j < n_feistels; j++)
            tmp[j] = ROTL32(A[j],r);
        for (int i_dash=0; i_dash<4; i_dash++)
        {
            // For example, step 7 uses row 7 % 3 = 1, which is {2, 3, 0, 1}.
            perm[i_dash] = p4[i % 3][i_dash];
        }
        for (int j = 0; j < n_feistels; j++)
        {
            int p = perm[j];
            A[j] = D[j] + w[j] + ( ( boolean_function == 0 ) ? IF(A[j],B[j],C[j]) : MAJ(A[j],B[j],C[j]) );
            A[j] = T32(ROTL32(T32(A[j]),s) + tmp[p]);
            D[j] = C[j];
            C[j] = B[j];
            B[j] = tmp[j];
        }
    }
    /**
     * Evaluates the 64 message bytes as a polynomial at 139^i mod 257 for 128 points, adding 98^i,
     * and also 58^i when finale is nonzero. It then packs pairs of results, multiplied by 185 or
     * 233, into the 16-bit halves of 32 rows and permutes those rows into W.
     */
    private static void message_expansion(int[][] W, byte[] M, int finale)
    {
        int[] y=new int[256];
        int alpha=139, beta=98, beta_i=1, alpha_i=1;
        int beta_inv=58;
        int[][] Z = new int[32][8];
        int fft_size = 128;
        int M_size = 64;
        for (int i = 0; i < fft_size; i++)
        {
            // For example, y[0] = 1, y[1] = 98 and y[2] = 9604 mod 257 = 95.
            y[i]=beta_i;
            beta_i = (beta_i*beta) % 257;
        }
        // The sum may exceed 256 here; the evaluation loop below reduces it mod 257.
        if (finale!=0)
        {
            beta_i = 1;
            for (int i = 0; i < fft_size; i++)
            {
                y[i] += beta_i;
                beta_i = (beta_i*beta_inv) % 257;
            }
        }
        for (int i = 0; i < fft_size; i++)
        {
            int alpha_ij = 1;
            for (int j = 0; j< M_size; j++)
            {
                // alpha_ij runs through alpha_i^j mod 257; each product stays below 257*256, so
                // the int sum never overflows.
                y[i] = (y[i] + (alpha_ij * (M[j] & 0xff))) % 257;
                alpha_ij = (alpha_ij * alpha_i) % 257;
            }
            alpha_i = (alpha_i * alpha) % 257;
        }
        for (int i = 0; i < fft_size; i++)
        {
            // Maps 129..256 to -128..-1, giving the range -128..128, so even 128*233 = 29824 fits
            // a signed 16-bit half.
            if (y[i] > 128)
                y[i] -= 257;
        }

        /* Stage 1 */
        for (int i = 0; i < fft_size/8; i++)
            for (int j=0; j < n_feistels; j++) {
                // The low half holds y[8i+2j]*185 and the high half y[8i+2j+1]*185; the left shift
                // drops any bits above 32.
                Z[i][j] = ((y[2*i*n_feistels + 2*j]*185) & 0xffff) | ((y[2*i*n_feistels + 2*j + 1]*185) << 16);
            }

        /* Stage 2 */
        for (int i = 0; i < fft_size/16; i++)
            for (int j=0; j < n_feistels; j++)
            {
                // Rows 16-23 pair even y[k] for k below 64 with y[k+64]; rows 24-31 do the same
                // for odd k.
                Z[i+ 16][j] =
                        ((y[2 * i *n_feistels + 2 * j] * 233) & 0xffff) | ((y[2 * i *n_feistels + 2 * j + 64] * 233) << 16);
            }

        /* Stage 3 */
        for (int i = 0; i < fft_size/16; i++)
            for (int j=0; j < n_feistels; j++)
            {
                Z[i + 24][j] =
                        ((y[2 * i *n_feistels + 2 * j + 1] * 233) & 0xffff) | ((y[2 * i *n_feistels + 2 * j + 64 + 1] * 233) << 16);
            }
        /* Stage 4 - permutation */
        for (int i=0; i<32; i++)
            for (int j=0; j<n_feistels; j++)
            {
                // Only columns 0-3 of each 8-wide row are filled or read.
                W[i][j] = Z[P[i]][j];
            }

    }
    /**
     * One-shot hash. It resets state.
     */
    public static void Hash(byte[] data, long databitlen, byte[] hashval)
    {
        Init();
        Update(data,databitlen);
        Final(hashval);
    }

}
