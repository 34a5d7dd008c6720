/*
 * Computes a 32-byte digest of a bit string through a streaming Init, Update, Final sequence whose
 * state is all static, so calls must come in that order and only one digest can be in progress at
 * a time. Update gathers input into 64-byte blocks and keeps leftover bytes, plus at most one
 * trailing partial byte, in buffer. Transform folds each block into an 8x8 chaining matrix by
 * XORing two permutations: P applied to chaining XOR block, and Q applied to the block alone.
 * Final pads the data, appends a block count, applies one more P-based output step, copies 32
 * bytes out and wipes the state. Each permutation runs ten rounds of constant addition, table
 * substitution, row rotation and column mixing.
 */
package candidates;

public class Groestl {


    /**
     * Substitution table indexed by a byte value from 0 to 255; it is filled once in the static
     * initializer and read only by SubBytes.
     */
    private static final int[] S;

    //16 columns with 8 rows(16byte)
    private static int[][] chaining;

    //conversion into integers no overflows

    //bufsize of 512bit
    private static int[] buffer = new int[128];
    /**
     * Number of bytes waiting in buffer; Final also uses it as a write cursor while building the
     * padded last block.
     */
    private static int buf_ptr;
    /**
     * Counts compressed blocks, because Transform adds one per block; Final adds one more and
     * writes the result into the last eight bytes.
     */
    private static int block_counter;
    /**
     * Number of valid leading bits in the last pending byte, with 0 meaning whole bytes only; once
     * it is nonzero, any later Update call returns at once.
     */
    private static int bits_in_last_byte;

    //row shift offsets for P and Q
    private static int[][] Shift = {
            {0, 1, 2, 3, 4, 5, 6, 7},
            {0, 1, 2, 3, 4, 5, 6, 11}
    };


    /**
     * Identity multiply, truncated to a byte, so that the mixing sums can be written uniformly.
     */
    private static byte mul1(int b) {
        return (byte) b;
    }

    /**
     * Doubles b in GF(2^8): it shifts left and XORs in 0x1b when bit 7 is set. For example, 0x57
     * gives 0xae, and 0x80 gives 0x11b, which truncates to 0x1b. A sign-extended byte argument
     * also works, since b>>7 is nonzero exactly when bit 7 is set.
     */
    private static byte mul2(int b) {
        return (byte) ((b >> 7) != 0 ? ((b << 1) ^ 0x1b) : (b << 1));
    }

    /**
     * Times 3 is double XOR self; for example, 0x57 gives 0xae ^ 0x57 = 0xf9.
     */
    private static byte mul3(int b) {
        return (byte) (mul2(b) ^ mul1(b));
    }

    /**
     * Doubling twice relies on mul2 accepting its own sign-extended byte result.
     */
    private static byte mul4(int b) {
        return mul2(mul2(b));
    }

    /**
     * Times 5 is times 4 XOR times 1; mul7 below adds times 2 as well.
     */
    private static byte mul5(int b) {
        return (byte) (mul4(b) ^ mul1(b));
    }

    private static byte mul7(int b) {
        return (byte) (mul4(b) ^ mul2(b) ^ mul1(b));
    }


    static {
        // Entries are stored as non-negative ints, so a looked-up value can go straight back into
        // the state matrix.
        int[] sbox = new int[256];
        sbox[0] = 0x63;
        sbox[1] = 0x7c;
        sbox[2] = 0x77;
        sbox[3] = 0x7b;
        sbox[4] = 0xf2;
        sbox[5] = 0x6b;
        sbox[6] = 0x6f;
        sbox[7] = 0xc5;
        sbox[8] = 0x30;
        sbox[9] = 0x01;
        sbox[10] = 0x67;
        sbox[11] = 0x2b;
        sbox[12] = 0xfe;
        sbox[13] = 0xd7;
        sbox[14] = 0xab;
        sbox[15] = 0x76;
        sbox[16] = 0xca;
        sbox[17] = 0x82;
        sbox[18] = 0xc9;
        sbox[19] = 0x7d;
        sbox[20] = 0xfa;
        sbox[21] = 0x59;
        sbox[22] = 0x47;
        sbox[23] = 0xf0;
        sbox[24] = 0xad;
        sbox[25] = 0xd4;
        sbox[26] = 0xa2;
        sbox[27] = 0xaf;
        sbox[28] = 0x9c;
        sbox[29] = 0xa4;
        sbox[30] = 0x72;
        sbox[31] = 0xc0;
        sbox[32] = 0xb7;
        sbox[33] = 0xfd;
        sbox[34] = 0x93;
        sbox[35] = 0x26;
        sbox[36] = 0x36;
        sbox[37] = 0x3f;
        sbox[38] = 0xf7;
        sbox[39] = 0xcc;
        sbox[40] = 0x34;
        sbox[41] = 0xa5;
        sbox[42] = 0xe5;
        sbox[43] = 0xf1;
        sbox[44] = 0x71;
        sbox[45] = 0xd8;
        sbox[46] = 0x31;
        sbox[47] = 0x15;
        sbox[48] = 0x04;
        sbox[49] = 0xc7;
        sbox[50] = 0x23;
        sbox[51] = 0xc3;
        sbox[52] = 0x18;
        sbox[53] = 0x96;
        sbox[54] = 0x05;
        sbox[55] = 0x9a;
        sbox[56] = 0x07;
        sbox[57] = 0x12;
        sbox[58] = 0x80;
        sbox[59] = 0xe2;
        sbox[60] = 0xeb;
        sbox[61] = 0x27;
        sbox[62] = 0xb2;
        sbox[63] = 0x75;
        sbox[64] = 0x09;
        sbox[65] = 0x83;
        sbox[66] = 0x2c;
        sbox[67] = 0x1a;
        sbox[68] = 0x1b;
        sbox[69] = 0x6e;
        sbox[70] = 0x5a;
        sbox[71] = 0xa0;
        sbox[72] = 0x52;
        sbox[73] = 0x3b;
        sbox[74] = 0xd6;
        sbox[75] = 0xb3;
        sbox[76] = 0x29;
        sbox[77] = 0xe3;
        sbox[78] = 0x2f;
        sbox[79] = 0x84;
        sbox[80] = 0x53;
        sbox[81] = 0xd1;
        sbox[83] = 0xed;
        sbox[84] = 0x20;
        sbox[85] = 0xfc;
        sbox[86] = 0xb1;
        sbox[87] = 0x5b;
        sbox[88] = 0x6a;
        sbox[89] = 0xcb;
        sbox[90] = 0xbe;
        sbox[91] = 0x39;
        sbox[92] = 0x4a;
        sbox[93] = 0x4c;
        sbox[94] = 0x58;
        sbox[95] = 0xcf;
        sbox[96] = 0xd0;
        sbox[97] = 0xef;
        sbox[98] = 0xaa;
        sbox[99] = 0xfb;
        sbox[100] = 0x43;
        sbox[101] = 0x4d;
        sbox[102] = 0x33;
        sbox[103] = 0x85;
        sbox[104] = 0x45;
        sbox[105] = 0xf9;
        sbox[106] = 0x02;
        sbox[107] = 0x7f;
        sbox[108] = 0x50;
        sbox[109] = 0x3c;
        sbox[110] = 0x9f;
        sbox[111] = 0xa8;
        sbox[112] = 0x51;
        sbox[113] = 0xa3;
        sbox[114] = 0x40;
        sbox[115] = 0x8f;
        sbox[116] = 0x92;
        sbox[117] = 0x9d;
        sbox[118] = 0x38;
        sbox[119] = 0xf5;
        sbox[120] = 0xbc;
        sbox[121] = 0xb6;
        sbox[122] = 0xda;
        sbox[123] = 0x21;
        sbox[124] = 0x10;
        sbox[125] = 0xff;
        sbox[126] = 0xf3;
        sbox[127] = 0xd2;
        sbox[128] = 0xcd;
        sbox[129] = 0x0c;
        sbox[130] = 0x13;
        sbox[131] = 0xec;
        sbox[132] = 0x5f;
        sbox[133] = 0x97;
        sbox[134] = 0x44;
        sbox[135] = 0x17;
        sbox[136] = 0xc4;
        sbox[137] = 0xa7;
        sbox[138] = 0x7e;
        sbox[139] = 0x3d;
        sbox[140] = 0x64;
        sbox[141] = 0x5d;
        sbox[142] = 0x19;
        sbox[143] = 0x73;
        sbox[144] = 0x60;
        sbox[145] = 0x81;
        sbox[146] = 0x4f;
        sbox[147] = 0xdc;
        sbox[148] = 0x22;
        sbox[149] = 0x2a;
        sbox[150] = 0x90;
        sbox[151] = 0x88;
        sbox[152] = 0x46;
        sbox[153] = 0xee;
        sbox[154] = 0xb8;
        sbox[155] = 0x14;
        sbox[156] = 0xde;
        sbox[157] = 0x5e;
        sbox[158] = 0x0b;
        sbox[159] = 0xdb;
        sbox[160] = 0xe0;
        sbox[161] = 0x32;
        sbox[162] = 0x3a;
        sbox[163] = 0x0a;
        sbox[164] = 0x49;
        sbox[165] = 0x06;
        sbox[166] = 0x24;
        sbox[167] = 0x5c;
        sbox[168] = 0xc2;
        sbox[169] = 0xd3;
        sbox[170] = 0xac;
        sbox[171] = 0x62;
        sbox[172] = 0x91;
        sbox[173] = 0x95;
        sbox[174] = 0xe4;
        sbox[175] = 0x79;
        sbox[176] = 0xe7;
        sbox[177] = 0xc8;
        sbox[178] = 0x37;
        sbox[179] = 0x6d;
        sbox[180] = 0x8d;
        sbox[181] = 0xd5;
        sbox[182] = 0x4e;
        sbox[183] = 0xa9;
        sbox[184] = 0x6c;
        sbox[185] = 0x56;
        sbox[186] = 0xf4;
        sbox[187] = 0xea;
        sbox[188] = 0x65;
        sbox[189] = 0x7a;
        sbox[190] = 0xae;
        sbox[191] = 0x08;
        sbox[192] = 0xba;
        sbox[193] = 0x78;
        sbox[194] = 0x25;
        sbox[195] = 0x2e;
        sbox[196] = 0x1c;
        sbox[197] = 0xa6;
        sbox[198] = 0xb4;
        sbox[199] = 0xc6;
        sbox[200] = 0xe8;
        sbox[201] = 0xdd;
        sbox[202] = 0x74;
        sbox[203] = 0x1f;
        sbox[204] = 0x4b;
        sbox[205] = 0xbd;
        sbox[206] = 0x8b;
        sbox[207] = 0x8a;
        sbox[208] = 0x70;
        sbox[209] = 0x3e;
        sbox[210] = 0xb5;
        sbox[211] = 0x66;
        sbox[212] = 0x48;
        sbox[213] = 0x03;
        sbox[214] = 0xf6;
        sbox[215] = 0x0e;
        sbox[216] = 0x61;
        sbox[217] = 0x35;
        sbox[218] = 0x57;
        sbox[219] = 0xb9;
        sbox[220] = 0x86;
        sbox[221] = 0xc1;
        sbox[222] = 0x1d;
        sbox[223] = 0x9e;
        sbox[224] = 0xe1;
        sbox[225] = 0xf8;
        sbox[226] = 0x98;
        sbox[227] = 0x11;
        sbox[228] = 0x69;
        sbox[229] = 0xd9;
        sbox[230] = 0x8e;
        sbox[231] = 0x94;
        sbox[232] = 0x9b;
        sbox[233] = 0x1e;
        sbox[234] = 0x87;
        sbox[235] = 0xe9;
        sbox[236] = 0xce;
        sbox[237] = 0x55;
        sbox[238] = 0x28;
        sbox[239] = 0xdf;
        sbox[240] = 0x8c;
        sbox[241] = 0xa1;
        sbox[242] = 0x89;
        sbox[243] = 0x0d;
        sbox[244] = 0xbf;
        sbox[245] = 0xe6;
        sbox[246] = 0x42;
        sbox[247] = 0x68;
        sbox[248] = 0x41;
        sbox[249] = 0x99;
        sbox[250] = 0x2d;
        sbox[251] = 0x0f;
        sbox[252] = 0xb0;
        sbox[253] = 0x54;
        sbox[254] = 0xbb;
        sbox[255] = 0x16;
        S = sbox;
    }

    /**
     * function call for the hash
     * @param data input
     * @param databitlen length of the input in bits
     * @param hashval hash output
     */
    public static void Hash(byte[] data, long databitlen, byte[] hashval) {

        // The state is reset first, so any earlier Update is discarded; hashval must hold at least
        // 32 bytes.
        Init();
        Update(data, databitlen);
        Final(hashval);

    }

    public static void Init() {
        // Eight rows by sixteen columns, row index first. Every loop in this class uses columns 0
        // to 7.
        chaining = new int[8][16];
        // Tracing (byte)(256 >> 8*(7-i)): i=7 gives (byte)256 = 0, i=6 gives 1, and i=5 and i=4
        // shift to 0. So only chaining[6][7] becomes 1.
        for (int i = 4; i < 8; i++) {
            chaining[i][7] = (byte) (256 >> (8 * (7 - i)));
        }

        buf_ptr = 0;
        block_counter = 0;
        bits_in_last_byte = 0;
    }

    public static void Final(byte[] output) {

        int BILB = bits_in_last_byte;

        // The partial byte keeps its top BILB bits and the next bit is set. With BILB=3, the mask
        // is 0xE0 and the XOR adds 0x10.
        if (bits_in_last_byte != 0) {
            buffer[buf_ptr - 1] &= ((1 << BILB) - 1) << (8 - BILB);
            buffer[buf_ptr - 1] ^= 1 << (7 - BILB);
        } else
            buffer[buf_ptr++] = (byte) 0x80;

        // More than 56 bytes leaves no room for the 8-byte count. For example, at buf_ptr 60 the
        // buffer is zero-filled to 64 and compressed, and the count goes into a fresh block.
        if (buf_ptr > 56) {
            for (; buf_ptr < 64; buffer[buf_ptr++] = 0) ;
            Transform(buffer, 64, 0);
            buf_ptr = 0;
        }
        // Zeroes bytes up to 56, leaving bytes 56 to 63 for the count.
        for (; buf_ptr < 56; buffer[buf_ptr++] = 0) ;

        // Counts this last block. For an empty message, block_counter goes from 0 to 1, so byte 63
        // is 1 and bytes 56 to 62 are 0.
        block_counter++;
        buf_ptr = 64;
        // Writes the count big-endian, with its lowest byte at index 63 and moving down to index
        // 56.
        while (buf_ptr > 56) {
            buffer[--buf_ptr] = (byte) block_counter;
            block_counter >>= 8;
        }

        Transform(buffer, 64, 0);
        OutputTransformation();
        // Takes columns 4 to 7 in column order: output[j] = chaining[i%8][i/8], so output[0] comes
        // from row 0, column 4, and output[31] from row 7, column 7.
        for (int i = 32, j = 0; i < 64; i++) {
            output[j] = (byte) (chaining[i % 8][i / 8]);
            j++;
        }

        // Clears the matrix and the first 64 buffer bytes, so Init is required before the next
        // digest.
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 8; j++) chaining[i][j] = 0;

        for (int i = 0; i < 64; i++)
            buffer[i] = 0;
    }


    public static void Update(byte[] input, long databitlen) {

        // Transform takes int[], so the bytes are copied with sign extension; SubBytes masks them
        // back to 0..255.
        int[] inputint = new int[input.length];
        for (int o = 0; o < inputint.length; o++) {
            inputint[o] = input[o];
        }

        int index = 0;
        // For example, databitlen 523 gives msglen 65 whole bytes and rem 3 bits. If a partial
        // byte is already pending, the method returns next without reading input.
        int msglen = (int) (databitlen / 8L);
        int rem = (int) (databitlen % 8L);
        //calc to bytes because of 8

        if (bits_in_last_byte != 0) return;
        // Pending bytes are topped up to a full block first, so that blocks stay contiguous across
        // calls.
        if (buf_ptr != 0) {
            index = 0;
            while (buf_ptr < 64 && index < msglen) {
                buffer[buf_ptr] = input[index];
                index++;
                buf_ptr++;
            }
            // A partial byte is appended only when room is left; after that, Final is the only
            // meaningful call.
            if (buf_ptr < 64 && rem != 0) {
                bits_in_last_byte = rem;
                buffer[buf_ptr++] = input[index];
            }
            // The buffer is compressed only when it holds exactly 64 whole bytes.
            if (buf_ptr < 64 || bits_in_last_byte != 0) return;
            buf_ptr = 0;
            Transform(buffer, 64, 0);
        }

        // Compresses whole blocks straight from the input starting at index; Transform does
        // nothing with a tail shorter than 64 bytes.
        Transform(inputint, msglen - index, index);
        // Advances past the compressed blocks only. For example, 150 remaining bytes moves index
        // by 128, leaving 22.
        index += ((msglen - index) / 64 * 64);
        // buf_ptr is 0 at this point, so the leftover of under 64 bytes fits into buffer from the
        // start.
        while (index < msglen) {
            buffer[buf_ptr] = input[index];
            index++;
            buf_ptr++;
        }
        // The partial byte sits at input[msglen], so input must hold ceil(databitlen/8) bytes.
        if (rem != 0) {
            bits_in_last_byte = rem;
            buffer[buf_ptr++] = input[index];
        }
    }

    /**
     * Processes msglen/64 full blocks starting at offset and leaves any remainder to the caller.
     */
    private static void Transform(int[] input, int msglen, int offset) {

        // Only columns 0 to 7 are written. Each block overwrites them completely, so the arrays
        // are reused without clearing.
        int[][] temp1 = new int[8][16];
        int[][] temp2 = new int[8][16];

        while (msglen >= 64) {
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    // Block byte j*8+i goes to row i, column j, so bytes 0 to 7 fill column 0 from
                    // top to bottom.
                    temp1[i][j] = chaining[i][j] ^ input[j * 8 + i + offset];
                    temp2[i][j] = input[j * 8 + i + offset];
                }
            }
            P(temp1);
            Q(temp2);
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    // The new chaining equals old chaining XOR P(chaining XOR block) XOR Q(block).
                    chaining[i][j] ^= temp1[i][j] ^ temp2[i][j];
                }
            }
            block_counter++;
            msglen -= 64;
            offset += 64;
        }
    }

    private static void OutputTransformation() {
        // P works in place, so the copy keeps the original chaining for the feed-forward XOR.
        int[][] temp = new int[8][16];
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                temp[i][j] = chaining[i][j];
            }
        }
        P(temp);
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                chaining[i][j] ^= temp[i][j];
            }
        }
    }

    /**
     * Permutes x in place over ten rounds, passing the round number 0 to 9 as the round constant.
     */
    private static void P(int[][] x) {
        for (int i = 0; i < 10; i++) {
            AddRoundConstant(x, i, 0);
            SubBytes(x, 8);
            ShiftBytes(x, 8, 0);
            MixBytes(x, 8);
        }
    }

    /**
     * Identical to P except for v=1, which changes the constant placement in AddRoundConstant.
     */
    private static void Q(int[][] x) {
        for (int i = 0; i < 10; i++) {
            AddRoundConstant(x, i, 1);
            SubBytes(x, 8);
            ShiftBytes(x, 8, 1);
            MixBytes(x, 8);
        }
    }


    /**
     * For v=0, the round is XORed into row 0, column 0; for v=1, round XOR 0xFF goes into row 7,
     * column 0. In round 3, for example, that adds 0x03 or 0xFC.
     */
    private static void AddRoundConstant(int[][] x, int round, int v) {
        switch (v & 1) {
            case 0:
                x[0][0] ^= round;
                break;
            case 1:
                x[7][0] ^= round ^ 0xFF;
                break;
        }
    }

    private static void SubBytes(int[][] x, int columns) {
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < columns; j++) {
                // The 0xFF mask maps sign-extended negative bytes from the block to table indices
                // 0 to 255.
                x[i][j] = S[x[i][j] & 0xFF];
            }
        }
    }

    private static void ShiftBytes(int[][] x, int columns, int v) {
        // The temp row is needed because rotating in place would read values already moved. Row i
        // becomes old x[i][(j+R[i]) % columns], so an offset of 2 brings old column 2 into column
        // 0.
        int[] R = Shift[v / 2];
        int[] temp = new int[16];


        for (int i = 0; i < 8; i++) {

            for (int j = 0; j < columns; j++) {
                temp[j] = x[i][(j + R[i]) % columns];
            }
            for (int j = 0; j < columns; j++) {
                x[i][j] = temp[j];
            }
        }
    }

    /**
     * Each column is multiplied by a circulant matrix: output row j applies coefficients
     * 2,2,3,4,5,3,5,7 to input rows j through j+7 mod 8. The mul results are sign-extended bytes,
     * so the final 0xFF mask restores values 0..255. temp keeps the column unchanged until all
     * eight outputs are computed.
     */
    private static void MixBytes(int[][] x, int columns) {
        int[] temp = new int[8];
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < 8; j++) {
                temp[j] = mul2(x[(j + 0) % 8][i])
                        ^ mul2(x[(j + 1) % 8][i])
                        ^ mul3(x[(j + 2) % 8][i])
                        ^ mul4(x[(j + 3) % 8][i])
                        ^ mul5(x[(j + 4) % 8][i])
                        ^ mul3(x[(j + 5) % 8][i])
                        ^ mul5(x[(j + 6) % 8][i])
                        ^ mul7(x[(j + 7) % 8][i]);
            }
            for (int j = 0; j < 8; j++) {
                x[j][i] = (temp[j] & 0xFF);
            }
        }
    }
}
