package candidates;

import fr.cryptohash.JH256;

/**
 * JH-256 hash with a 256-bit digest. The digest comes from saphir-hash-core's JH256.
 * Only whole bytes are hashed: the first databitlen / 8 bytes of data.
 * <p>
 * The digest instance is static, so only one hash can be computed at a time.
 */
public class JH {
    private static final JH256 digest = new JH256();

    public static void Hash(byte[] data, long databitlen, byte[] hashval) {
        digest.update(data, 0, (int) (databitlen / 8));
        // digest also resets the state for the next message
        digest.digest(hashval, 0, 32);
    }
}
