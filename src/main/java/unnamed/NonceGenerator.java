package unnamed;

/**
 * Source of nonces.
 */
interface NonceGenerator {
    byte[] nextNonce();
}
