package candidates;

import fr.cryptohash.BLAKE256;

/**
 * BLAKE-256 hash with a 256-bit digest. The digest comes from saphir-hash-core's BLAKE256.
 * Only whole bytes are hashed: the first databitlen / 8 bytes of data.
 * <p>
 * The digest instance is static, so only one hash can be computed at a time.
 */
public class Blake {
    private static final BLAKE256 digest = new BLAKE256();

    public static void Hash(byte[] data, long databitlen, byte[] hashval) {
        digest.update(data, 0, (int) (databitlen / 8));
        // digest also resets the state for the next message
        digest.digest(hashval, 0, 32);
    }
}
