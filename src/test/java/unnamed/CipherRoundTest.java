/*
 * Checks that each round implementation changes the CipherState it is built over, and does so
 * deterministically. Two states are filled from the same seeded Random, a fresh round is built
 * over each, and reflective snapshots of their fields are compared after transform.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;
import java.util.function.Function;

import org.junit.Test;

public class CipherRoundTest {

    /**
     * Reads each declared field as an int, in the order getDeclaredFields returns them, so that
     * two snapshots of the same class line up element by element.
     */
    private static int[] words(CipherState state) throws IllegalAccessException {
        Field[] fields = CipherState.class.getDeclaredFields();
        int[] values = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = fields[i].getInt(state);
        }
        return values;
    }

    /**
     * Seed 7 gives the same nextInt sequence every time, so two states seeded alike start with
     * equal fields.
     */
    private static CipherState seeded(long seed) throws IllegalAccessException {
        CipherState state = new CipherState();
        Random random = new Random(seed);
        for (Field field : CipherState.class.getDeclaredFields()) {
            field.setInt(state, random.nextInt());
        }
        return state;
    }

    @Test
    public void eachRoundChangesItsSharedStateInPlaceAndDeterministically() throws Exception {
        // The array is raw, so each lambda's parameter is an Object and has to be cast to
        // CipherState.
        Function<CipherState, RoundFunction>[] rounds = new Function[] {
                s -> new BitsliceMixer((CipherState) s), s -> new BitsliceRound((CipherState) s),
                s -> new BitsliceTransform((CipherState) s), s -> new BitsliceTransform3((CipherState) s),
                s -> new BitslicedRound((CipherState) s), s -> new KeccakRound((CipherState) s),
                s -> new PermutationRound((CipherState) s), s -> new RoundFunction2((CipherState) s),
                s -> new RoundTransform((CipherState) s)};
        for (Function<CipherState, RoundFunction> round : rounds) {
            CipherState a = seeded(7);
            CipherState b = seeded(7);
            int[] before = words(a);
            // Empty input and output arrays leave the round's effect on the shared state as the
            // only thing checked.
            round.apply(a).transform(new byte[0], new byte[0]);
            round.apply(b).transform(new byte[0], new byte[0]);
            assertFalse(Arrays.equals(before, words(a)));
            assertTrue(Arrays.equals(words(a), words(b)));
        }
    }
}
