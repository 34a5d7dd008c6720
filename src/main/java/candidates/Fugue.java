package candidates;

import fr.cryptohash.Fugue256;

/**
 * Fugue-256 hash with a 256-bit digest. The digest comes from saphir-hash-core's Fugue256.
 * Only whole bytes are hashed: the first databitlen / 8 bytes of data.
 * <p>
 * The digest instance is static, so only one hash can be computed at a time.
 */
public class Fugue {
    private static final Fugue256 digest = new Fugue256();

    public static void Hash(byte[] data, long databitlen, byte[] hashval) {
        digest.update(data, 0, (int) (databitlen / 8));
        // digest also resets the state for the next message
        digest.digest(hashval, 0, 32);
    }
}
