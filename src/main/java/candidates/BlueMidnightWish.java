/*
 * Computes a 256-bit digest of an in-memory message by feeding 512-bit blocks through a
 * compression function that updates a 16-word chaining state. All state lives in static fields
 * shared by every caller. Init loads the starting chaining value. Update packs the input into
 * 32-bit words and compresses each full 64-byte block. Final pads the leftover bits, stores the
 * bit length, compresses the last one or two blocks, then runs one more compression with fixed
 * constants and writes 32 bytes, so calls must go Init, Update, Final, as Hash does.
 */
package candidates;

public class BlueMidnightWish {

//Constants related to bitsize of hash    
private static final int BlueMidnightWish256_BLOCK_SIZE = 64;

//Constants related to function number of expands    
private static final int EXPAND_1_ROUNDS = 2;
/**
 * EXPAND_1_ROUNDS plus EXPAND_2_ROUNDS is 16, the number of words Q[16..31] the compression fills
 * after its first 16.
 */
private static final int EXPAND_2_ROUNDS = 14;

//Constants used to initialize the double pipe
private static final int[] i256p2 = {
    0x40414243, 0x44454647, 0x48494a4b, 0x4c4d4e4f,
    0x50515253, 0x54555657, 0x58595a5b, 0x5c5d5e5f,
    0x60616263, 0x64656667, 0x68696a6b, 0x6c6d6e6f,
    0x70717273, 0x74757677, 0x78797a7b, 0x7c7d7e7f
};

//Allocate memory for variables
private static int[] H256 = new int[16];
/**
 * DoublePipe holds the chaining value copied into H256 at the start of Update and refreshed from
 * H256 in Final; H256 is the working state that Compression256 overwrites in place.
 */
private static int[] DoublePipe = new int[16];
/**
 * Two blocks long (128 bytes), so the padding bit and the length word can spill into a second
 * block.
 */
private static byte[] LastPart;
/**
 * Counts only bits of full blocks already compressed; unprocessed_bits holds what Update left
 * over.
 */
private static long bits_processed;
private static long unprocessed_bits;
/**
 * Number of live words in M32, lowered by 16 after each compressed block.
 */
private static int M32Pointer;

public static void Init() {
	bits_processed = 0;
	// Initializing DoublePipe value
        System.arraycopy(i256p2, 0, DoublePipe, 0, 16);
        
        //Allocate memory for buffer, the size of two blocks
        LastPart = new byte[BlueMidnightWish256_BLOCK_SIZE * 2];
}
/**
 * Packs all of data into words at once, then consumes 16 words per pass, shifting the remaining
 * words down so Compression256 always reads M32[0..15]. Example: 100 bytes with databitlen 800
 * give 100 words and M32Pointer 25; one pass compresses words 0..15, moves 9 words down, sets the
 * pointer to 9, and leaves 288 bits.
 */
public static void Update(byte[] data,long databitlen) {
	int[] M32 = new int[data.length];
        setM32(M32, data, databitlen);
        System.arraycopy(DoublePipe, 0, H256, 0, DoublePipe.length);

        while (databitlen >= BlueMidnightWish256_BLOCK_SIZE * 8) {	//1 Byte = 8 Bits; 64 Bytes = 512 Bits
            databitlen -= BlueMidnightWish256_BLOCK_SIZE * 8;
            bits_processed += BlueMidnightWish256_BLOCK_SIZE * 8;

            //Compression of 512 bits input data -> 64 bytes 
            Compression256(M32, H256);

            //Replace the first 16 values with the last 16 values
            System.arraycopy(M32, BlueMidnightWish256_BLOCK_SIZE / 4, M32, 0, M32Pointer - BlueMidnightWish256_BLOCK_SIZE / 4);

            //Reinitialize all elements
            for (int i = 0; i < (BlueMidnightWish256_BLOCK_SIZE / 4); ++i) {
                // Zeroes the 16 slots vacated above the shifted words so they are not reread as
                // message.
                M32[i + M32Pointer - BlueMidnightWish256_BLOCK_SIZE / 4] = 0;
            }
            M32Pointer -= BlueMidnightWish256_BLOCK_SIZE / 4;	//Pointer set back
        }
	// Final places the padding bit right after these many bits in LastPart.
	unprocessed_bits = databitlen;
	//buffer remaining bits
	if (databitlen > 0) {
            // Copies the live words into LastPart; writes past its 128 bytes throw and are caught
            // in U32TO8, so only the first 32 words land there.
            U32TO8(M32);
	}
}
//Write the M32 words into the LastPart byte buffer, little-endian
private static void U32TO8(int[] M32) {
	// Lowest byte first; each byte cast keeps the low 8 bits of the shifted word.
	int pos = 0;
        try {
            int i;
            for (i = 0; i < M32.length; i++) {
                LastPart[pos++] = (byte) M32[i];
                LastPart[pos++] = (byte) (M32[i] >> 8);
                LastPart[pos++] = (byte) (M32[i] >> 16);
                LastPart[pos++] = (byte) (M32[i] >> 24);
            }
        } catch (Exception e) {

        }
}
//Pack the input bytes into the M32 words, little-endian
private static void setM32(int[] M32, byte[] data, long databitlen) {
    	// Word i takes bytes 4i..4i+3 with byte 4i lowest; & 0xff stops negative bytes from
    	// sign-extending. When data runs out, the index exception is caught, so a partial word
    	// keeps the bytes read so far.
    	int pos = 0;
        try {
            int i;
            for (i = 0; i < M32.length; i++) {
                M32[i] = (data[pos++] & 0xff) << 0;
                M32[i] |= (data[pos++] & 0xff) << 8;
                M32[i] |= (data[pos++] & 0xff) << 16;
                M32[i] |= (data[pos++] & 0xff) << 24;
            }

        } catch (Exception e) {

        }
	// Rounds a partial word up: 10 bytes give 3 words.
	M32Pointer = (int) Math.ceil(data.length / 4.0);
    }
/**
 * Mixes the block M32[0..15] into the 16-word state H, overwriting H. Each W word is a signed sum
 * of five (M32 ^ H) words. Q[0..15] run W through the s32 mixers and add an H word. Q[16..31] are
 * expanded from earlier Q words and message words, and the new H is folded from Q, M32 and the XOR
 * summaries XL32 and XH32.
 */
private static void Compression256(final int[] M32, final int[] H) {
	final int[] Q = new int[32];	//storing all created values
	final int[] W = new int[32];
	//Assigning values for W[0] to W[15]
	W[0] = (M32[5] ^ H[5]) - (M32[7] ^ H[7]) + (M32[10] ^ H[10]) + (M32[13] ^ H[13]) + (M32[14] ^ H[14]);
	W[1] = (M32[6] ^ H[6]) - (M32[8] ^ H[8]) + (M32[11] ^ H[11]) + (M32[14] ^ H[14]) - (M32[15] ^ H[15]);
	W[2] = (M32[0] ^ H[0]) + (M32[7] ^ H[7]) + (M32[9] ^ H[9]) - (M32[12] ^ H[12]) + (M32[15] ^ H[15]);
	W[3] = (M32[0] ^ H[0]) - (M32[1] ^ H[1]) + (M32[8] ^ H[8]) - (M32[10] ^ H[10]) + (M32[13] ^ H[13]);
	W[4] = (M32[1] ^ H[1]) + (M32[2] ^ H[2]) + (M32[9] ^ H[9]) - (M32[11] ^ H[11]) - (M32[14] ^ H[14]);
	W[5] = (M32[3] ^ H[3]) - (M32[2] ^ H[2]) + (M32[10] ^ H[10]) - (M32[12] ^ H[12]) + (M32[15] ^ H[15]);
	W[6] = (M32[4] ^ H[4]) - (M32[0] ^ H[0]) - (M32[3] ^ H[3]) - (M32[11] ^ H[11]) + (M32[13] ^ H[13]);
	W[7] = (M32[1] ^ H[1]) - (M32[4] ^ H[4]) - (M32[5] ^ H[5]) - (M32[12] ^ H[12]) - (M32[14] ^ H[14]);
	W[8] = (M32[2] ^ H[2]) - (M32[5] ^ H[5]) - (M32[6] ^ H[6]) + (M32[13] ^ H[13]) - (M32[15] ^ H[15]);
	W[9] = (M32[0] ^ H[0]) - (M32[3] ^ H[3]) + (M32[6] ^ H[6]) - (M32[7] ^ H[7]) + (M32[14] ^ H[14]);
	W[10] = (M32[8] ^ H[8]) - (M32[1] ^ H[1]) - (M32[4] ^ H[4]) - (M32[7] ^ H[7]) + (M32[15] ^ H[15]);
	W[11] = (M32[8] ^ H[8]) - (M32[0] ^ H[0]) - (M32[2] ^ H[2]) - (M32[5] ^ H[5]) + (M32[9] ^ H[9]);
	W[12] = (M32[1] ^ H[1]) + (M32[3] ^ H[3]) - (M32[6] ^ H[6]) - (M32[9] ^ H[9]) + (M32[10] ^ H[10]);
	W[13] = (M32[2] ^ H[2]) + (M32[4] ^ H[4]) + (M32[7] ^ H[7]) + (M32[10] ^ H[10]) + (M32[11] ^ H[11]);
	W[14] = (M32[3] ^ H[3]) - (M32[5] ^ H[5]) + (M32[8] ^ H[8]) - (M32[11] ^ H[11]) - (M32[12] ^ H[12]);
	W[15] = (M32[12] ^ H[12]) - (M32[4] ^ H[4]) - (M32[6] ^ H[6]) - (M32[9] ^ H[9]) + (M32[13] ^ H[13]);

	int i;
	
	//Assigning values in Q[0] to Q[15]
	Q[0] = s32_0(W[0]) + H[1];
	Q[1] = s32_1(W[1]) + H[2];
	Q[2] = s32_2(W[2]) + H[3];
	Q[3] = s32_3(W[3]) + H[4];
	Q[4] = s32_4(W[4]) + H[5];
	Q[5] = s32_0(W[5]) + H[6];
	Q[6] = s32_1(W[6]) + H[7];
	Q[7] = s32_2(W[7]) + H[8];
	Q[8] = s32_3(W[8]) + H[9];
	Q[9] = s32_4(W[9]) + H[10];
	Q[10] = s32_0(W[10]) + H[11];
	Q[11] = s32_1(W[11]) + H[12];
	Q[12] = s32_2(W[12]) + H[13];
	Q[13] = s32_3(W[13]) + H[14];
	Q[14] = s32_4(W[14]) + H[15];
	// Each Q[i] adds H[(i+1) mod 16], so the last wraps to H[0]; the s32 mixer cycles with period
	// 5.
	Q[15] = s32_0(W[15]) + H[0];

	//Assigning values for Q[16] and Q[17] by using Expand_1 rules
	for (i = 0; i < EXPAND_1_ROUNDS; i++) {
		// Q[16] and Q[17] use the heavier rule, which applies an s32 mixer to all 16 prior Q
		// words.
		Q[i+16] = expand32_1(i + 16, M32, H, Q);
	}
	//Assigning values by using Expand_2 rules from Q[18] to Q[31]
	for (i = EXPAND_1_ROUNDS; i < EXPAND_2_ROUNDS + EXPAND_1_ROUNDS; i++) {
		// Each entry reads Q[i-16..i-1], so the words must be filled in increasing order.
		Q[i+16] = expand32_2(i + 16, M32, H, Q);
	}

	//final double pass round values
	// Diffuse the differences in every word in a bijective manner with ff,
	//then calculate the values of the double pipe:      	
	int XL32 = Q[16] ^ Q[17] ^ Q[18] ^ Q[19] ^ Q[20] ^ Q[21] ^ Q[22] ^ Q[23];
	// XL32 covers Q[16..23]; XH32 covers all of Q[16..31].
	int XH32 = XL32 ^ Q[24] ^ Q[25] ^ Q[26] ^ Q[27] ^ Q[28] ^ Q[29] ^ Q[30] ^ Q[31];
	                   
	  
	// Blue Midnight Wish 1.0:
	H[0] = ((shl(XH32, 5) ^ shr(Q[16], 5)    ^ M32[0]) +  (XL32  ^ Q[24] ^ Q[0]));
	H[1] = ((shr(XH32, 7) ^ shl(Q[17],  8)   ^ M32[1]) +  (XL32  ^ Q[25] ^ Q[1]));
	H[2] = ((shr(XH32, 5) ^ shl(Q[18],  5)   ^ M32[2]) +  (XL32  ^ Q[26] ^ Q[2]));
	H[3] = ((shr(XH32, 1) ^ shl(Q[19],  5)   ^ M32[3]) +  (XL32  ^ Q[27] ^ Q[3]));
	H[4] = ((shr(XH32, 3) ^     Q[20]        ^ M32[4]) +  (XL32  ^ Q[28] ^ Q[4]));
	H[5] = ((shl(XH32, 6) ^ shr(Q[21],  6)   ^ M32[5]) +  (XL32  ^ Q[29] ^ Q[5]));
	H[6] = ((shr(XH32, 4) ^ shl(Q[22],  6)   ^ M32[6]) +  (XL32  ^ Q[30] ^ Q[6]));
	H[7] = ((shr(XH32, 11) ^ shl(Q[23], 2)   ^ M32[7]) +  (XL32  ^ Q[31] ^ Q[7]));

	// H[8..15] read the freshly computed H[0..7], so the eight lines above must run first.
	H[8] = rotl32(H[4],  9) + (XH32 ^ Q[24] ^ M32[8])  +  (shl(XL32, 8)  ^ Q[23] ^ Q[8]);
	H[9] = rotl32(H[5], 10) + (XH32 ^ Q[25] ^ M32[9])  +  (shr(XL32, 6)  ^ Q[16] ^ Q[9]);
	H[10] = rotl32(H[6], 11) + (XH32 ^ Q[26] ^ M32[10]) +  (shl(XL32, 6)  ^ Q[17] ^ Q[10]);
	H[11] = rotl32(H[7], 12) + (XH32 ^ Q[27] ^ M32[11]) +  (shl(XL32, 4)  ^ Q[18] ^ Q[11]);
	H[12] = rotl32(H[0], 13) + (XH32 ^ Q[28] ^ M32[12]) +  (shr(XL32, 3)  ^ Q[19] ^ Q[12]);
	H[13] = rotl32(H[1], 14) + (XH32 ^ Q[29] ^ M32[13]) +  (shr(XL32, 4)  ^ Q[20] ^ Q[13]);
	H[14] = rotl32(H[2], 15) + (XH32 ^ Q[30] ^ M32[14]) +  (shr(XL32, 7)  ^ Q[21] ^ Q[14]);
	H[15] = rotl32(H[3], 16) + (XH32 ^ Q[31] ^ M32[15]) +  (shr(XL32, 2)  ^ Q[22] ^ Q[15]);

}

//Expand 1 rules
private static int expand32_1(int i, final int[] M32, final int[] H, final int[] Q) {
	// The message term for index i rotates M32 words (i-16), (i-13) and (i-6) mod 16 left by their
	// index plus one, adds i*0x05555555, then XORs with H[(i-9) mod 16]. For i=16 that is M32[0]
	// by 1, M32[3] by 4, M32[10] by 11, and H[7].
	return (s32_1(Q[i - 16]) + s32_2(Q[i - 15]) + s32_3(Q[i - 14]) + s32_0(Q[i - 13])
			+ s32_1(Q[i - 12]) + s32_2(Q[i - 11]) + s32_3(Q[i - 10]) + s32_0(Q[i - 9])
			+ s32_1(Q[i - 8])  + s32_2(Q[i - 7])  + s32_3(Q[i - 6])  + s32_0(Q[i - 5])
			+ s32_1(Q[i - 4])  + s32_2(Q[i - 3])  + s32_3(Q[i - 2])  + s32_0(Q[i - 1])
			+ ((i * 0x05555555) + rotl32(M32[(i - 16) % 16], ((i - 16) % 16) + 1)
    		+ rotl32(M32[(i - 13) % 16], ((i - 13) % 16) + 1) - rotl32(M32[(i - 6) % 16], ((i - 6) % 16) + 1)
    	    ^ H[(i - 16 + 7) % 16]));
}

//Expand 2 rules
private static int expand32_2(int i, final int[] M32, final int[] H, final int[] Q) {
	// Uses the same message term as expand32_1. The Q words alternate plain and rotated by 3
	// through 27, and the last two go through s32_4 and s32_5. For i=31 the message term uses
	// M32[15] by 16, M32[2] by 3, M32[9] by 10, and H[6].
	return (Q[i - 16] + r32(Q[i - 15], 3)   + Q[i - 14] + r32(Q[i - 13],  7)
		+ Q[i - 12] + r32(Q[i - 11], 13)   + Q[i - 10] + r32(Q[i -  9], 16)
		+ Q[i - 8]  + r32(Q[i - 7],  19)   + Q[i -  6] + r32(Q[i -  5], 23)
		+ Q[i - 4]  + r32(Q[i - 3],  27)   + s32_4(Q[i - 2])
		+ s32_5(Q[i - 1]) + (((i) * 0x05555555 + rotl32(M32[(i - 16) % 16], ((i - 16) % 16) + 1)
		+ rotl32(M32[(i - 13) % 16], ((i - 13) % 16) + 1) - rotl32(M32[(i - 6) % 16], ((i - 6) % 16) + 1))
		^ H[(i - 16 + 7) % 16]));
}

//Final Transformation
public static void Final(byte[] hashval) {
	final int[] M32 = new int[32];
	
	//Constants used in final transformation
	final int[] CONST32final = {
    		0xaaaaaaa0, 0xaaaaaaa1, 0xaaaaaaa2, 0xaaaaaaa3,
    		0xaaaaaaa4, 0xaaaaaaa5, 0xaaaaaaa6, 0xaaaaaaa7,
    		0xaaaaaaa8, 0xaaaaaaa9, 0xaaaaaaaa, 0xaaaaaaab,
    		0xaaaaaaac, 0xaaaaaaad, 0xaaaaaaae, 0xaaaaaaaf};
	// Example: 20 leftover bits give LastByte 2 and PadOnePosition 3; the mask keeps the top 4
	// message bits of byte 2 and sets bit 3 below them.
	int LastByte = (int) (unprocessed_bits >> 3);
	int PadOnePosition = (int) (7 - (unprocessed_bits & 7));

	//clear the bits after the message and set the padding bit
	LastPart[LastByte] &=   0xff << (PadOnePosition + 1);
	LastPart[LastByte] ^=  1 << PadOnePosition;
	// Clears everything after the padding byte, including stale words from earlier input.
	java.util.Arrays.fill(LastPart, LastByte + 1, LastPart.length, (byte) 0);
	// The source is all of LastPart, so M32Pointer becomes 32.
	setM32(M32, LastPart, (LastByte+1)*8);

	//indicator that shows how many blocks are to be processed    
	int databitlen;      
	// Below 448 bits the length fits in word 14 of a single block (300 bits: one block); otherwise
	// it goes in word 30 and two blocks run (460 bits: two). Only the low 32 bits of the length
	// are stored.
	if (unprocessed_bits < ((BlueMidnightWish256_BLOCK_SIZE * 8) - BlueMidnightWish256_BLOCK_SIZE)) {
		databitlen = BlueMidnightWish256_BLOCK_SIZE * 8;
		M32[14] = (int)(bits_processed + unprocessed_bits);
	} else {
		databitlen = 2 * (BlueMidnightWish256_BLOCK_SIZE * 8);
		M32[30] = (int)(bits_processed + unprocessed_bits);
	}
        System.arraycopy(H256, 0, DoublePipe, 0, 16);
	// Runs once or twice; the shift moves the second block down for the second pass.
	while (databitlen >= (BlueMidnightWish256_BLOCK_SIZE * 8)) {
		databitlen -= (BlueMidnightWish256_BLOCK_SIZE * 8);            
		//Final Compression
		Compression256(M32, H256);

		//Replace the first 16 values with the last 16 values
            System.arraycopy(M32, BlueMidnightWish256_BLOCK_SIZE / 4, M32, 0, M32Pointer - BlueMidnightWish256_BLOCK_SIZE / 4);

		//Reinitialize all elements
            for (int i = 0; i < (BlueMidnightWish256_BLOCK_SIZE / 4); ++i) {
                M32[i + M32Pointer - BlueMidnightWish256_BLOCK_SIZE / 4] = 0;
            }
            M32Pointer -= BlueMidnightWish256_BLOCK_SIZE / 4;
	}
    	
    	//Final transformation
	Compression256(H256, CONST32final);
    	
    	//Output words 8..15 of the final value, little-endian
		int index = 0;
        // hashval must hold at least 32 bytes; words 8..15 give them lowest byte first.
        for (int i = 8; i < 16; i += 1) {
			hashval[index++] = (byte)(0xff & CONST32final[i]);
            hashval[index++] = (byte)(0xff & (CONST32final[i] >> 8));
			hashval[index++] = (byte)(0xff & (CONST32final[i] >> 16));
			hashval[index++] = (byte)(0xff & (CONST32final[i] >> 24));
		}
}

//Initialize + Update + Final
public static void Hash(byte[] data, long databitlen, byte[] hashval) {
    // Init resets the count and buffer before the single Update and Final.
    Init();
	Update(data, databitlen);
	Final(hashval);
}    

private static int rotl32(int x, int n)
{
    // >>> keeps sign bits from filling the vacated positions; every caller uses n from 1 to 29.
    return ((x << n)|(x >>> (32 - n)));
}

private static int shl(int x,int n) {
    return (x << n);
} 

private static int shr(int x,int n) {
    return (x >>> n);
} 

/**
 * s32_0 to s32_3 XOR a right shift, a left shift and two rotations of x; s32_4 and s32_5 XOR x
 * with its own right shift.
 */
private static int s32_0(int x) {
    return shr(x ,1) ^  shl(x,3) ^ rotl32(x,4) ^ rotl32(x,19);
} 
private static int s32_1(int x) {
    return shr(x ,1) ^  shl(x,2) ^ rotl32(x,8) ^ rotl32(x,23);
}    
private static int s32_2(int x) {
    return shr(x ,2) ^  shl(x,1) ^ rotl32(x,12) ^ rotl32(x,25);
}    
private static int s32_3(int x) {
    return shr(x ,2) ^  shl(x,2) ^ rotl32(x,15) ^ rotl32(x,29);
}    
private static int s32_4(int x) {
    return shr(x ,1) ^  x;
}    
private static int s32_5(int x) {
    return shr(x ,2) ^ x;
}    
private static int r32(int x,int v) {
    return  rotl32(x,v);
}
}
