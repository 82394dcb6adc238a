/*
 * Produces pseudo-random numbers from a 31-bit linear congruential sequence. The seed is the
 * current time in seconds unless setSeed is called, and getInstance returns one shared generator.
 */
package unnamed;

public class RandomGenerator {
	private static RandomGenerator shared = new RandomGenerator();
	private int seed;
	private static int modulus = Integer.MAX_VALUE;

	public static RandomGenerator getInstance() {
		return shared;
	}

	public RandomGenerator() {
		this.seed = (int) (System.currentTimeMillis() / 1000L);
	}

	public void setSeed(int value) {
		this.seed = value;
	}

	public int getSeed() {
		return this.seed;
	}

	private void nextState() {
		// The product wraps in int arithmetic, then the mask clears the sign bit, so the seed
		// stays within [0, Integer.MAX_VALUE].
		this.seed = this.seed * 214013 + 2531011 & modulus;
	}

	public float nextFloat() {
		this.nextState();
		return (float) ((double) (this.seed % modulus) / (double) modulus);
	}

	public int nextIntUpTo(int to) {
		if (to < 1) {
			throw new RuntimeException("invalid upper:" + to);
		}
		// [1,to]
		this.nextState();
		// For to = 6 and seed/modulus = 0.5: floor(3.0) + 1 = 4.
		return (int) (Math.floor((double) (this.seed % modulus) / (double) modulus * (double) to) + 1.0D);
	}

	public int nextIntInRange(int from, int to) {
		if (from < 1 || to < 1 || from > to) {
			throw new RuntimeException("invalid lower:" + from + " upper:" + to);
		}
		// [from,to]
		this.nextState();
		return (int) (Math.floor((double) (this.seed % modulus) / (double) modulus * (double) (to - from + 1)) + (double) from);
	}
}
