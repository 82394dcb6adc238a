package unnamed;

/**
 * Weights of the FAQ search index: terms near the start of a document weigh more.
 */
public class Scoring {

    /**
     * 50 for a term at position 0, one less for each later position, at least 1.
     */
    public static int positionScore(int length, int position) {
        // Position 10 gives 40; position 49 and later give 1.
        return Math.max(1, 50 - position);
    }

    /**
     * 1 at position 0, falling to 0.5 at position 50 and beyond.
     */
    public static double lengthBoost(int position) {
        // Position 20 gives 0.8. A negative position gives more than 1.
        return 1.0 - Math.min(position, 50) / 100.0;
    }
}
