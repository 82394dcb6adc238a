package unnamed;

/**
 * Nonce backed by an in-memory counter, restarting from 1 with each new instance.
 */
class CounterNonce implements NonceGenerator {

    private long counter;

    @Override
    public byte[] nextNonce() {
        // Ensure the counter is never 0.
        counter = Math.max(counter + 1L, 1L);
        return Utf8Codec.toBytes(String.valueOf(counter));
    }
}
