package candidates;

/**
 * Skein-256 hash with a 256-bit output, following the structure of the reference implementation.
 * <p>
 * The state is kept in static fields, so only one hash can be computed at a time.
 */
public class Skein {
	// The number of words in the state of Threefish, the number of rounds and the block size in bytes
	private static final int Nw = 4, Nr = 72, Nb = Nw * 8;
	/** Block types */
	private static final int CFG_FINAL = 0, OUT_FINAL = 1, CFG = 2, KEY = 3, PERS = 4, PK = 5, KDF = 6, NONCE = 7, MSG = 8, OUT = 9, MASK = 10;


	private static long SKEIN_T1_FLAG_FIRST () { return 1L << SKEIN_T1_POS_FIRST(); }
	private static long SKEIN_T1_FLAG_FINAL () { return 1L << SKEIN_T1_POS_FINAL(); }
	private static long SKEIN_T1_FLAG_BIT_PAD () { return 1L << SKEIN_T1_POS_BIT_PAD(); }

	private static long SKEIN_SCHEMA_VER () { return 5154883667L; }
	private static long SKEIN_KS_PARITY () { return 6148914691236517205L; }														/* 0x5555555555555555 */
	private static long SKEIN_CFG_TREE_INFO (int leaf, int node, int maxLvl) {
			// leaf is in bits 0-7, node in 8-15, maxLvl in 16-23; all zero means sequential
			// hashing.
			return (((long)(leaf)) << 0) | (((long)(node)) << 8) | (((long)(maxLvl)) << 16);
		}
	private static long SKEIN_CFG_TREE_INFO_SEQUENTIAL () { return SKEIN_CFG_TREE_INFO(0, 0, 0); }

	
	/**
	 * Tweak bits are numbered across 128 bits, so T[1] bit = position - 64. For example, FIRST at
	 * 126 becomes 62.
	 */
	private static long SKEIN_T1_BIT (long BIT) { return BIT - 64; }
	private static long SKEIN_T1_POS_BIT_PAD () { return SKEIN_T1_BIT(119); }
	private static long SKEIN_T1_POS_BLK_TYPE () { return SKEIN_T1_BIT(120); }
	private static long SKEIN_T1_POS_FIRST () { return SKEIN_T1_BIT(126); }
	private static long SKEIN_T1_POS_FINAL () { return SKEIN_T1_BIT(127); }

	// This is the configuration block as bytes, filled from cfgw by syncFromLong()
	private static byte[] cfgb = new byte[Nb];
	// This is the configuration block buffer as a long array with 4 elements
	private static long[] cfgw = new long[Nw];
	// These are the two tweak-words
	private static long[] T = new long[2];
	// buffer for a partial message block
	private static byte[] b = new byte[Nb];
	/**
	 * Number of bytes held in b, from 0 to Nb.
	 */
	private static int bCnt;
	private static long[] ctxX;

	
	/**
	 * Initialization
	 */
	public static void Init () {
		// A zero chaining value is the key for the config block.
		ctxX = new long[Nw];
		
		// Now we need to initialize the configuration block
		Skein_Start_New_Type(CFG_FINAL);
		cfgw[0] = SKEIN_SCHEMA_VER();
		// Output length in bits: 32 << 3 = 256. cfgw[3] is never written and stays 0.
		cfgw[1] = Nb << 3;
		cfgw[2] = SKEIN_CFG_TREE_INFO_SEQUENTIAL();
		syncFromLong();
		
		// process the cfg block formed from the above
		Skein_256_Process_Block(cfgb, 1, Nb);
		
		// set up the start of the message block
		Skein_Start_New_Type(MSG);
	}

	
	/**
	 * This is the update step
	 * <p>
	 * If databitlen is not a multiple of 8, the partial last byte is padded
	 * and the bit-pad flag is set.
	 * 
	 * @param data
	 * @param databitlen length of the data in bits
	 */
	 
	public static void Update (byte[] data, long databitlen) {
		int byteCnt;
		byte[] lastByte;
		byte mask;

		if ( (databitlen & 7L) == 0L) {
			Skein_256_Update(data, databitlen >>> 3);
		} else {
			byteCnt = (int)((databitlen >>> 3) + 1L);
			lastByte = new byte[1];
			// mask is the bit just after the last valid bit, counting from the top of the byte.
			// For 13 bits, 5 bits are valid, so mask = 1 << 2 = 0x04 and byteCnt = 2.
			mask = (byte)(1 << (7L - (databitlen & 7L)));
			// 0 - mask keeps the valid bits and the mask bit and clears the rest, then the mask
			// bit is set to 1. Since 1..7 bits are valid, mask is never above 0x40, so the sign of
			// the byte plays no part.
			lastByte[0] = (byte)((data[byteCnt - 1] & (0 - mask)) | mask);
			Skein_256_Update(data, byteCnt - 1);
			Skein_256_Update(lastByte, 1L);
			// Update always leaves its last byte in b until Final, so this flag is still set when
			// that block is processed.
			T[1] |= SKEIN_T1_FLAG_BIT_PAD();
		}
	}

	
	/**
	 * This is the update function
	 * 
	 * @param msg Message to be hashed.
	 * @param msgByteCnt Number of bytes in msg.
	 */
	 
	private static void Skein_256_Update (byte[] msg, long msgByteCnt) {
		long n;
		int i;

		// process full blocks, if any
		if (msgByteCnt + bCnt > Nb) {
			// The bytes are shifted out of a copy of the message, not out of the caller's array.
			msg = java.util.Arrays.copyOf(msg, (int)msgByteCnt);
			if (bCnt != 0) { // finish up any buffered message data
				n = Nb - bCnt;
				
				if (n != 0) {
					System.arraycopy(msg, 0, b, bCnt, (int)n);
					msgByteCnt -= n;
					// Consumed bytes are shifted out of the copy and zeros fill its end, so later
					// reads start at index 0.
					System.arraycopy(msg, (int)n, msg, 0, (int)(msg.length - n));
					 for (i = 0; i < n; i++)
						msg[(int)(i + (msg.length - n))] = 0;
					bCnt += n;
				}
				
				Skein_256_Process_Block(b, 1, Nb);
				bCnt = 0;
			}
			
			// now process any remaining full blocks, directly from input message data
			if (msgByteCnt > Nb) {
				// Subtracting 1 leaves 1..32 bytes for the buffer. For 70 bytes, n = 2, 64 are
				// processed and 6 buffered; for 64 bytes, n = 1 and 32 are left.
				n = (msgByteCnt - 1) / Nb;
				Skein_256_Process_Block(msg, n, Nb);
				msgByteCnt -= n * Nb;
				System.arraycopy(msg, (int)n * Nb, msg, 0, (int)(msg.length - n * Nb));
				
				for (i = 0; i < n * Nb; i++)
					msg[(int)(i + msg.length - n * Nb)] = 0;
			}
		}
		
		if (msgByteCnt != 0) {
			System.arraycopy(msg, 0, b, bCnt, (int)msgByteCnt);
			bCnt += msgByteCnt;
		}
	}

	/**
	 * Skein_256_Process_Block
	 */
	private static void Skein_256_Process_Block (byte[] blkPtr, long blkCnt, int byteCntAdd) {
		int i;
		int offset = 0;
		final int WCNT = Nw;
		final int RCNT = Nr/8;																	// eight rounds per loop iteration
		long[] ts = new long[3];																	// tweak schedule words: ts[2] = overall tweak
		long[] ks = new long[WCNT+1];																		// extend the key schedule
		long[] X = new long[WCNT];
		long[] w = new long[WCNT];																		// local copy of input block

		while (blkCnt-- != 0) {
			// this implementation only supports 2**64 input bytes (no carry out here)
			T[0] += byteCntAdd;

			// The fifth key word is the parity constant XORed with all four key words.
			ks[WCNT] = SKEIN_KS_PARITY();

			for (i = 0; i < WCNT; i++) {
				ks[i] = ctxX[i];
				ks[WCNT] ^= ctxX[i]; // compute overall parity
			}
			ts[0] = T[0];
			ts[1] = T[1];
			// The third tweak word lets InjectKey rotate through three tweak values.
			ts[2] = ts[0] ^ ts[1];

			Skein_Get64_LSB_First(blkPtr, offset, w, WCNT); // get input block in proper order

			for (i = 0; i < WCNT; i++)
				X[i] = w[i] + ks[i]; // do the first full key injection

			// With WCNT = 4, these are X[1] and X[2].
			X[WCNT - 3] += ts[0];
			X[WCNT - 2] += ts[1]; // and the second

			// r runs 1, 3, ..., 17, giving injections 1..18. With the first injection this makes
			// 19 subkeys, one every four of the 72 rounds.
			for (int r = 1; r <= 2 * RCNT; r += 2) {
				X[0] += X[1];
				X[1] = RotL_64(X[1], 14);
				X[1] ^= X[0];
				X[2] += X[3];
				X[3] = RotL_64(X[3], 16);
				X[3] ^= X[2];
				X[0] += X[3];
				X[3] = RotL_64(X[3], 52);
				X[3] ^= X[0];
				X[2] += X[1];
				X[1] = RotL_64(X[1], 57);
				X[1] ^= X[2];
				X[0] += X[1];
				X[1] = RotL_64(X[1], 23);
				X[1] ^= X[0];
				X[2] += X[3];
				X[3] = RotL_64(X[3], 40);
				X[3] ^= X[2];
				X[0] += X[3];
				X[3] = RotL_64(X[3], 5);
				X[3] ^= X[0];
				X[2] += X[1];
				X[1] = RotL_64(X[1], 37);
				X[1] ^= X[2];
				InjectKey(r, WCNT, X, ks, ts);
				X[0] += X[1];
				X[1] = RotL_64(X[1], 25);
				X[1] ^= X[0];
				X[2] += X[3];
				X[3] = RotL_64(X[3], 33);
				X[3] ^= X[2];
				X[0] += X[3];
				X[3] = RotL_64(X[3], 46);
				X[3] ^= X[0];
				X[2] += X[1];
				X[1] = RotL_64(X[1], 12);
				X[1] ^= X[2];
				X[0] += X[1];
				X[1] = RotL_64(X[1], 58);
				X[1] ^= X[0];
				X[2] += X[3];
				X[3] = RotL_64(X[3], 22);
				X[3] ^= X[2];
				X[0] += X[3];
				X[3] = RotL_64(X[3], 32);
				X[3] ^= X[0];
				X[2] += X[1];
				X[1] = RotL_64(X[1], 32);
				X[1] ^= X[2];
				InjectKey(r + 1, WCNT, X, ks, ts);
			}
			// feedforward operation
			for (i = 0; i < WCNT; i++)
				ctxX[i] = X[i] ^ w[i];
			
			// Only the first block of a type carries FIRST.
			Skein_Clear_First_Flag(); // clear the start bit

			offset += Nb;
		}
	}

	private static long RotL_64(long x, int N) {
		return (x << (N & 63)) | (x >>> ((64 - N) & 63));
	}

	private static void InjectKey(int r, int WCNT, long[] X, long[] ks, long[] ts) {
		for (int i = 0; i < WCNT; i++) {
			// Subkey r takes the key words cyclically mod 5 and the tweak words mod 3, and adds r
			// to the last word.
			X[i] += ks[(r + i) % (WCNT + 1)];
		}
		X[WCNT - 3] += ts[(r + 0) % 3];
		X[WCNT - 2] += ts[(r + 1) % 3];
		X[WCNT - 1] += r;
	}

	private static void Skein_Clear_First_Flag() {
		T[1] &= ~SKEIN_T1_FLAG_FIRST();
	}

	private static void Skein_Get64_LSB_First(byte[] src, int offset, long dst[], int wCnt) {
		// Reads 8 * wCnt bytes, little-endian, so src needs offset + 32 bytes.
		for (int n = 0, w = 0; n < 8 * wCnt; n += 8, w++) { // src may be unaligned
			dst[w] = ((long)src[n + 0 + offset] & 0xFF) + (((long)src[n + 1 + offset] & 0xFF) << 8) + (((long)src[n + 2 + offset] & 0xFF) << 16)
				 + (((long)src[n + 3 + offset] & 0xFF) << 24) + (((long)src[n + 4 + offset] & 0xFF) << 32) + (((long)src[n + 5 + offset] & 0xFF) << 40)
				 + (((long)src[n + 6 + offset] & 0xFF) << 48) + (((long)src[n + 7 + offset] & 0xFF) << 56);
		}
	}

	private static void Skein_Put64_LSB_First(byte[] dst, int offset, int bCnt) {
		for (int n = 0; n < bCnt; n++) {
			// here we do scatter as bytes
			dst[n + offset] = (byte)(ctxX[n >>> 3] >>> (8 * (n & 0x07)));
		}
	}

	private static void Skein_Set_Tweak(int TWK_NUM, long value) {
		T[TWK_NUM] = value;
	}

	private static void Skein_Set_T0(long T0) {
		Skein_Set_Tweak(0, T0);
	}

	private static void Skein_Set_T1(long T1) {
		Skein_Set_Tweak(1, T1);
	}

	private static void Skein_Set_T0_T1(long T0, long T1) {
		Skein_Set_T0(T0);
		Skein_Set_T1(T1);
	}

	/**
	 * Starts a new block type: resets the tweak and empties the buffer.
	 */
	 
	private static void Skein_Start_New_Type (int blk_type) {
		// Every type starts at position 0, and any buffered bytes are dropped.
		Skein_Set_T0_T1(0, SKEIN_T1_FLAG_FIRST() | SKEIN_T1_BLK_TYPE_(blk_type));
		bCnt = 0;
	}

	private static long SKEIN_T1_BLK_TYPE_ (int blk_type) {
		switch (blk_type) {
		case CFG_FINAL:
			return (SKEIN_T1_BLK_TYPE_(CFG) | SKEIN_T1_FLAG_FINAL());
		case OUT_FINAL:
			return (SKEIN_T1_BLK_TYPE_(OUT) | SKEIN_T1_FLAG_FINAL());
		case CFG:
			return (4L << SKEIN_T1_POS_BLK_TYPE());
		case KEY:
			return (0L << SKEIN_T1_POS_BLK_TYPE());
		case PERS:
			return (8L << SKEIN_T1_POS_BLK_TYPE());
		case PK:
			return (12L << SKEIN_T1_POS_BLK_TYPE());
		case KDF:
			return (16L << SKEIN_T1_POS_BLK_TYPE());
		case NONCE:
			return (20L << SKEIN_T1_POS_BLK_TYPE());
		case MSG:
			return (48L << SKEIN_T1_POS_BLK_TYPE());
		case OUT:
			return (63L << SKEIN_T1_POS_BLK_TYPE());
		case MASK:
			return (63L << SKEIN_T1_POS_BLK_TYPE());
		default:
			return 0;
		}
	}

	/**
	 * Final function
	 * @param hashVal where the hash value is returned to
	 */
	 
	public static void Final (byte[] hashVal) {
		int i;
		int byteCnt = Nb;
		int n;
		int offset;
		long[] X = new long[Nw];

		T[1] |= SKEIN_T1_FLAG_FINAL();
		if (bCnt < Nb) { // zero pad b[] if necessary
			for (i = 0; i < Nb - bCnt; i++)
				b[i + bCnt] = 0;
		}
		// The count added is bCnt, not Nb, so padding zeros do not advance the tweak position.
		Skein_256_Process_Block(b, 1, bCnt);
		// The counter is an 8-byte little-endian word in b, so all other bytes must be zero.
		for (i = 0; i < b.length; i++)
			b[i] = 0; // clear the buffer for use as the counter block

		// Each output block is keyed by the same chaining value, which is restored after every
		// block.
		System.arraycopy(ctxX, 0, X, 0, X.length);
		// and now compute output in as many 32-byte blocks as necessary
		for (i = 0; i * Nb < byteCnt; i++) {
			b[0] = (byte)i;

			// This resets T and bCnt, and sets FIRST, FINAL and the output type for each counter
			// block.
			Skein_Start_New_Type(OUT_FINAL);
			Skein_256_Process_Block(b, 1, 8); // run "counter mode"
			
			n = byteCnt - i * Nb;
			if (n >= Nb)
				n = Nb;
			
			offset = i * Nb;
			
			Skein_Put64_LSB_First(hashVal, offset, n); // "output" the ctr mode bytes

			System.arraycopy(X, 0, ctxX, 0, X.length); // restore the counter mode key for next time
		}
	}

	/**
	 * Just a quick combined hash function
	 * 
	 * @param data
	 * @param databitlen
	 * @param hashval
	 */
	 
	public static void Hash (byte[] data, long databitlen, byte[] hashval) {
		Init();
		Update(data, databitlen);
		Final(hashval);
	}

	private static void syncFromLong() {
		int a = 0;
		for (int i = 0; i < Nw; i++) {
			cfgb[a++] = (byte)(0xFF & cfgw[i]);
			cfgb[a++] = (byte)(0xFF & (cfgw[i] >>> 8));
			cfgb[a++] = (byte)(0xFF & (cfgw[i] >>> 16));
			cfgb[a++] = (byte)(0xFF & (cfgw[i] >>> 24));

			cfgb[a++] = (byte)(0xFF & (cfgw[i] >>> 32));
			cfgb[a++] = (byte)(0xFF & (cfgw[i] >>> 40));
			cfgb[a++] = (byte)(0xFF & (cfgw[i] >>> 48));
			cfgb[a++] = (byte)(0xFF & (cfgw[i] >>> 56));
		}
	}
}
