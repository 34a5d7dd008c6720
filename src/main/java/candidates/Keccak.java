package candidates;

/**
 * Keccak hash with a fixed rate of 1088 bits and a 256-bit digest.<br>
 * <br>
 * All state is held in static fields, so the class is not thread-safe.
 */
public class Keccak {
    private static long[] KeccakRoundConstants = new long[24];
    private static int[] KeccakRhoOffsets = new int[25];
    private static byte[] state;
    private static byte[] dataQueue = new byte[144];
    private static int rate;
    private static int bitsInQueue;
    private static int squeezing;
    private static byte LFSRstate;

    /**
     * Coordinates are reduced mod 5, so index(6, 0) equals index(1, 0); chi depends on this for x
     * + 1 and x + 2.
     */
    private static int index(int x, int y) {
        return x % 5 + 5 * (y % 5);
    }

    /**
     * The rotate left operation (<code>ROTL</code>) on a 64-bit value to be used in <code>rho</code> and <code>theta</code>.
     * @param a     The value to rotate.
     * @param offset  The offset of the rotate operation in <code>[0,63]</code> (only the 6 least significant bits are taken into account).
     * @return      The rotated value.
     */
    private static long ROL64(long a, int offset) {
        // Offset 0 needs its own branch: Java takes long shift counts mod 64, so a >>> 64 is a
        // itself, and a ^ a would turn a rotation by 0 into 0.
        return ((offset != 0) ? ((a << offset) ^ (a >>> (64 - offset))) : a);
    }

    public static void Init() {
        KeccakInitialize();
        Keccak.rate = 1088; // 1600-bit state minus a 512-bit capacity
        Keccak.state = new byte[200];
        Keccak.bitsInQueue = 0;
        Keccak.squeezing = 0;
    }

    private static void KeccakInitialize() {
        KeccakInitializeRoundConstants();
        KeccakInitializeRhoOffsets();
    }

    private static void KeccakInitializeRoundConstants() {
        // The LFSR is reseeded on every Init, so each recomputation yields the same 24 constants.
        LFSRstate = 0x01;
        for (int i = 0; i < 24; i++) {
            KeccakRoundConstants[i] = 0;
            for (int j = 0; j < 7; j++) {
                // Only bits 0, 1, 3, 7, 15, 31 and 63 can be set; each takes one LFSR output, 7
                // per round.
                int bitPosition = (1 << j) - 1; //2^j-1
                if (LFSR86540() != 0)
                    KeccakRoundConstants[i] ^= 1L << bitPosition;
            }
        }
    }

    private static int LFSR86540()
    {
        int result = LFSRstate & 0x01;
        if ((LFSRstate & 0x80) != 0)
            /* Primitive polynomial over GF(2): x^8+x^6+x^5+x^4+1 */
            LFSRstate = (byte) ((LFSRstate << 1) ^ 0x71);
        else
            LFSRstate <<= 1;
        return result;
    }

    private static void KeccakInitializeRhoOffsets()
    {
        int x, y, t;

        KeccakRhoOffsets[index(0, 0)] = 0;
        x = 1;
        y = 0;
        for (t = 0; t < 24; t++) {
            // Offsets are triangular numbers mod 64: t = 0 gives 1 at (1,0), t = 1 gives 3, and t
            // = 23 gives 300 % 64 = 44.
            KeccakRhoOffsets[index(x, y)] = ((t + 1) * (t + 2) / 2) % 64;
            // The map (x, y) -> (y, 2x + 3y) visits the other 24 lanes once each, so lane (0,0)
            // keeps offset 0.
            int newX = ((0 * x + 1 * y) % 5);
            int newY = ((2 * x  + 3 * y) % 5);
            x = newX;
            y = newY;
        }
    }

    public static void Hash(byte[] data, long databitlen, byte[] hashval)
    {
        Init();
        Update(data, databitlen);
        Final(hashval);
    }
    public static void Update(byte[] data, long  databitlen) {
        // buffer for rate bits of data
        byte[] curData = null;
        int curDataPointer = 0;
        int i;

        // Returns without doing anything once an earlier call queued a partial byte, so only the
        // last Update may pass a bit length that is not a multiple of 8.
        if (Keccak.bitsInQueue % 8 != 0)
            return;
        // Update also does nothing after Final has switched to squeezing.
        if (Keccak.squeezing != 0)
            return;

        i = 0;
        while (i < databitlen) {
            // Fast path: when the queue is empty and at least one whole block remains, blocks are
            // absorbed straight from the input and dataQueue is skipped.
            if ((Keccak.bitsInQueue == 0) && (databitlen >= Keccak.rate) && (i <= databitlen - Keccak.rate)) {
                // For example, databitlen 3000 with i 0 gives 3000 / 1088 = 2 blocks (2176 bits),
                // and the other 824 bits go through the queue.
                long wholeBlocks = (databitlen - i) / Keccak.rate;
                // curData starts at input byte i / 8, so curDataPointer counts from 0 within that
                // copy.
                curData = new byte[ data.length - i / 8];
                System.arraycopy(data, i / 8, curData, 0, curData.length);
                if (Keccak.rate == 1024) {
                    for (int j = 0; j < wholeBlocks; j++,
                            curDataPointer += 128) {
                        KeccakAbsorb1024bits(Keccak.state, curData,  curDataPointer);
                    }
                } else {
                    for (int j = 0; j < wholeBlocks; j++,
                            curDataPointer += Keccak.rate / 8) {
                        KeccakAbsorb(Keccak.state, curData ,curDataPointer, Keccak.rate / 64);
                    }
                }
                i += wholeBlocks * Keccak.rate;
            } else {
                long partialBlock = databitlen - i;
                if (partialBlock + Keccak.bitsInQueue > Keccak.rate)
                    partialBlock = Keccak.rate - Keccak.bitsInQueue;
                long partialByte = partialBlock % 8;
                partialBlock -= partialByte;
                System.arraycopy(data, i / 8, Keccak.dataQueue, Keccak.bitsInQueue / 8, (int) (partialBlock / 8));
                Keccak.bitsInQueue += partialBlock;
                i += partialBlock;
                if (Keccak.bitsInQueue == Keccak.rate)
                    AbsorbQueue();
                if (partialByte > 0) {
                    // The last 1..7 bits are taken from the top of data[i / 8] and stored
                    // right-aligned: with 3 bits, 0b101xxxxx becomes 0b00000101.
                    int lastByte = (0xff & data[(i / 8)]) >>> (int) (8 - partialByte);

                    Keccak.dataQueue[Keccak.bitsInQueue / 8] = (byte) lastByte;
                    Keccak.bitsInQueue += partialByte;
                    i += partialByte;
                }
            }
        }
    }

    public static void Final(byte[] hashval) {
        PadAndSwitchToSqueezingPhase();

        // The digest is the first 32 bytes of the state, which PadAndSwitchToSqueezingPhase copied
        // into dataQueue, so hashval must hold at least 32 bytes.
        System.arraycopy(dataQueue, 0, hashval, 0, 256 / 8);
    }

    private static void PadAndSwitchToSqueezingPhase() {

        if (Keccak.bitsInQueue % 8 != 0) {
            // The pad bit goes just above the queued data bits: 3 data bits give 1 << 3 = 0x08,
            // then the count rounds up to the next byte.
            int padByte = 1 << (Keccak.bitsInQueue % 8);

            Keccak.dataQueue[Keccak.bitsInQueue / 8] |= padByte;
            Keccak.bitsInQueue += 8 - (Keccak.bitsInQueue % 8);
        } else {
            // When the queue is byte-aligned, a fresh 0x01 byte starts the padding.
            Keccak.dataQueue[Keccak.bitsInQueue / 8] = (byte) 1;
            Keccak.bitsInQueue += 8;
        }
        // The queue is checked after every padding byte, so a byte that fills the 136-byte block
        // is absorbed before the next byte is written.
        if (Keccak.bitsInQueue == Keccak.rate)
            AbsorbQueue();
        // A fixed 0x20 byte comes next, then the rate in bytes (1088 / 8 = 136, 0x88), then 0x01.
        Keccak.dataQueue[Keccak.bitsInQueue / 8] = (byte) 0x20;
        Keccak.bitsInQueue += 8;
        if (Keccak.bitsInQueue == Keccak.rate)
            AbsorbQueue();
        // write the rate in bytes

        Keccak.dataQueue[Keccak.bitsInQueue / 8] = (byte)  ((Keccak.rate / 8) & 0xFF);

        Keccak.bitsInQueue += 8;
        if (Keccak.bitsInQueue == Keccak.rate)
            AbsorbQueue();
        Keccak.dataQueue[Keccak.bitsInQueue / 8] = (byte) 0x01;
        Keccak.bitsInQueue += 8;
        // bitsInQueue is at least 8 here, so this last absorb always runs, and AbsorbQueue
        // zero-fills the rest of the block.
        if (Keccak.bitsInQueue > 0)
            AbsorbQueue();

        KeccakExtract(Keccak.state, Keccak.dataQueue, Keccak.rate / 64);
        Keccak.squeezing = 1;
    }

    private static void KeccakExtract(byte[] state, byte[] data, int laneCount) {
        System.arraycopy(state, 0, data, 0, laneCount * 8);
    }

    private static void AbsorbQueue() {


        // Zeroes from the first unused byte to the end of the 136-byte block, so bytes left over
        // from an earlier block are not absorbed again.
        for (int i = 0; i < (Keccak.rate / 8 - Keccak.bitsInQueue / 8); i++)
            Keccak.dataQueue[i + Keccak.bitsInQueue / 8] = (byte) 0;

        KeccakAbsorb(Keccak.state, Keccak.dataQueue, 0, Keccak.rate / 64);

        Keccak.bitsInQueue = 0;
    }

    /**
    Given the intermediate data <i>state</i>, compute one application of the block function on it.
    Also has a byte array input <i>data</i> of length 64 bits \times <i>laneCount</i>.
    @param  state           The current intermediate data, as a 200-byte array.
    @param  data            A byte array input of length 64 bits times <i>laneCount</i>.
    @param  offset          The position in <i>data</i> where the input starts.
    @param  laneCount       The number of lanes in the state to xor with the data.
    */
    private static void KeccakAbsorb(byte[] state, byte[] data, int offset, int laneCount) {
            KeccakPermutationAfterXor(state, data, offset, laneCount * 8);
    }

    private static void KeccakAbsorb1024bits(byte[] state, byte[] data, int offset) {
        KeccakPermutationAfterXor(state, data, offset, 128);
    }

    /**
    Xors the data into the state, then applies the Keccak-f[1600] permutation.
    @param  state           The current intermediate data, as a 200-byte array.
    @param  data            The byte array input.
    @param  offset          The position in <i>data</i> where the input starts.
    @param  dataLengthInBytes
                            The number of bytes in the state to xor with the data.
    */
    private static void KeccakPermutationAfterXor(byte[] state, byte[] data, int offset, int dataLengthInBytes) {
        // Only the first rate bytes are xored; state bytes 136..199 change only through the
        // permutation.
        for (int i = 0; i < dataLengthInBytes; i++)
            state[i] ^= data[i + offset];
        KeccakPermutation(state);
    }

    private static void KeccakPermutation(byte[] state) {
        // The 200 bytes map to 25 little-endian lanes, so byte 0 is the low byte of lane 0.
        long[] stateLong = new long[state.length / 8];

        stateToLong(stateLong);
        KeccakPermutationOnWords(stateLong);
        stateFromLong(stateLong);
    }

    /**
     * Reads the static Keccak.state rather than a parameter; every shown caller passes that same
     * array to KeccakPermutation.
     */
    private static void stateToLong(long[] stateLong) {
        int a = 0;
        for (int j = 0; j < stateLong.length; j++) {
            long value = (long) (0xff & Keccak.state[a++]) << 0;

            value |= (long) (0xff & Keccak.state[a++]) << 8;
            value |= (long) (0xff & Keccak.state[a++]) << 16;
            value |= (long) (0xff & Keccak.state[a++]) << 24;
            value |= (long) (0xff & Keccak.state[a++]) << 32;
            value |= (long) (0xff & Keccak.state[a++]) << 40;
            value |= (long) (0xff & Keccak.state[a++]) << 48;
            value |= (long) (0xff & Keccak.state[a++]) << 56;
            stateLong[j] = value;
        }
    }

    private static void stateFromLong(long[] stateLong) {
        int a = 0;
        for (int i = 0; i < stateLong.length; i++) {
            Keccak.state[a++] = (byte) (stateLong[i] >>> 0);
            Keccak.state[a++] = (byte) (stateLong[i] >>> 8);
            Keccak.state[a++] = (byte) (stateLong[i] >>> 16);
            Keccak.state[a++] = (byte) (stateLong[i] >>> 24);
            Keccak.state[a++] = (byte) (stateLong[i] >>> 32);
            Keccak.state[a++] = (byte) (stateLong[i] >>> 40);
            Keccak.state[a++] = (byte) (stateLong[i] >>> 48);
            Keccak.state[a++] = (byte) (stateLong[i] >>> 56);
        }
    }

    private static void KeccakPermutationOnWords(long[] state) {
        for (int i = 0; i < 24; i++) {
            theta(state);
            rho(state);
            pi(state);
            chi(state);
            iota(state, i);
        }
    }


    private static void theta(long[] A) {
        long[] C = new long[5];
        long[] D = new long[5];

        for (int x = 0; x < 5; x++) {
            C[x] = 0;
            for (int y = 0; y < 5; y++) {
                C[x] ^= A[index(x, y)];
            }
            D[x] = ROL64(C[x], 1);
        }
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                // (x + 4) % 5 is x - 1 kept non-negative.
                A[index(x, y)] ^= (D[(x + 1) % 5]) ^ (C[(x + 4) % 5]);
            }
        }
    }

    private static void rho(long[] A) {
        for (int x = 0; x < 5; x++)
            for (int y = 0; y < 5; y++)
                A[index(x, y)] = ROL64(A[index(x, y)], KeccakRhoOffsets[index(x, y)]);
    }

    private static void pi(long[] A) {
        // A copy is needed because target lanes overlap source lanes that have not been read yet.
        long[] tempA = new long[25];

        for (int x = 0; x < 5; x++)
            for (int y = 0; y < 5; y++)
                tempA[index(x, y)] = A[index(x, y)];
        for (int x = 0; x < 5; x++)
            for (int y = 0; y < 5; y++) {
                A[index(0 * x + 1 * y, 2 * x + 3 * y)] = tempA[index(x, y)];
            }
    }

    private static void chi(long[] A) {
        long[] C = new long[5];
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
                // C buffers the new row because each output reads lanes x + 1 and x + 2; writing
                // in place would feed changed values into x = 3 and 4.
                C[x] = A[index(x, y)] ^ ((~A[index(x + 1, y)]) & A[index(x + 2, y)]);
            }
            for (int x = 0; x < 5; x++)
                A[index(x, y)] = C[x];
        }
    }

    private static void iota(long[] A, int indexRound) {
        A[index(0, 0)] ^= KeccakRoundConstants[indexRound];
    }

}
