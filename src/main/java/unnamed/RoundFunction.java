package unnamed;

/** One round of a bitsliced circuit over the CipherState its implementation was built with. */
interface RoundFunction {
	void transform(byte[] input, byte[] output);
}
