/*
 * Runs one fixed pass of a bitwise logic network over the numbered words of a CipherState held by
 * reference, reading some words as inputs and overwriting others in a strict sequence. The
 * constructor binds the state object, and each call to transform then mutates it in place, so a
 * later call reads words that the earlier call left behind. Every operator used is &, |, ^ or ~,
 * so each bit position is evaluated on its own and one call runs the network once per bit lane of
 * a word. Many words are reused as scratch registers several times, so the order of the statements
 * is part of the result.
 */
package unnamed;

/**
 * Applies a fixed boolean circuit of AND, OR, XOR and AND-NOT steps to the words of a shared {@link CipherState}.
 */
final class RoundTransform implements RoundFunction {

    /** state for this transform */
    private CipherState state;

    /**
     * Stores the caller's CipherState reference itself, not a copy, so changes made by transform
     * are visible to any other holder of the same object. A null argument is not checked here; it
     * would only fail with a NullPointerException at the first field access inside transform.
     */
    RoundTransform(final CipherState cipherState) {
        this.state = cipherState;
    }

    /**
     * Updates the shared state in place; the byte arrays are neither read nor written.
     */
    @Override
    public final void transform(byte[] input, byte[] output) {
        // word0 must change before word2, because the next statement reads the new word0. Per bit,
        // word1=1100 and word0=1010 give word0=0110; with the two lines swapped, word2 would
        // absorb the old word0 instead.
        state.word0 = state.word1 ^ state.word0;
        state.word2 = state.word0 ^ state.word2;

        // word0 and word4 get the same AND, and word5 and word6 get the same AND-NOT, so four
        // copies exist that are later combined along different paths. Example: word2=1100,
        // word3=1010 give AND=1000 and AND-NOT=0100. This overwrites the word0 set just above,
        // which has already been consumed by word2.
        state.word0 = state.word2 & state.word3;
        state.word4 = state.word2 & state.word3;
        state.word5 = state.word2 & ~state.word3;
        state.word6 = state.word2 & ~state.word3;

        // word7 holds this AND long enough to feed the word10 chain and the word25 update; only
        // after both reads is it masked by word28, so moving that later statement up would change
        // both results.
        state.word7 = state.word8 & state.word9;
        state.word10 = state.word7 & state.word11;
        state.word10 = state.word12 ^ state.word10;
        state.word10 = state.word10 & ~state.word13;
        state.word10 = state.word14 ^ state.word10;
        state.word10 = state.word15 | state.word10;
        // This reads word1 before it is reassigned further down, so it still holds the value the
        // state had on entry. The chain gives word10 = (((((word7 & word11) ^ word12) & ~word13) ^
        // word14) | word15) ^ word1.
        state.word10 = state.word1 ^ state.word10;

        // The chain result survives only inside word16, because word10 is reused on the next line
        // as word16 AND word17.
        state.word16 = state.word10 ^ state.word16;
        state.word10 = state.word16 & state.word17;

        // word1 is overwritten here, after its last reads as an input, and becomes a scratch value
        // derived from word16 and word17.
        state.word1 = state.word16 ^ state.word17;
        state.word14 = state.word18 | state.word1;
        state.word12 = state.word17 | state.word16;
        state.word19 = state.word16 & ~state.word17;
        // word20 equals word17 OR word16, the same value word12 just received: per bit,
        // word17=1010 and word16=1100 give word19=0100 and word20=1110.
        state.word20 = state.word17 | state.word19;
        state.word21 = state.word17 & ~state.word16;
        state.word22 = state.word18 | state.word21;

        // word23 works out to word17 AND word16, the same value word10 now holds: word17 &
        // ~(word17 & ~word16) keeps only bits set in both. With 1010 and 1100 that is 1000.
        state.word23 = state.word17 & ~state.word21;
        state.word24 = state.word18 | state.word23;
        // These three statements cascade the XOR: word27 ends as word7 ^ old word25 ^ old word26 ^
        // old word27, and each intermediate word keeps its partial sum. Reordering them changes
        // which old values are mixed in.
        state.word25 = state.word7 ^ state.word25;
        state.word26 = state.word25 ^ state.word26;
        state.word27 = state.word26 ^ state.word27;

        // word7 is masked only now, after word25 read its AND value; from here it carries (word7 &
        // ~word28) ^ word29 into the word29 and word34 updates.
        state.word7 = state.word7 & ~state.word28;
        state.word7 = state.word29 ^ state.word7;
        // word29 is rebuilt from word11, the new word7 and word30, then pushed down the word31,
        // word32, word33 cascade in the same way as the word25 chain above.
        state.word29 = state.word11 & ~state.word7;
        state.word29 = state.word30 ^ state.word29;
        state.word31 = state.word29 ^ state.word31;
        state.word32 = state.word31 ^ state.word32;
        state.word33 = state.word32 ^ state.word33;
        state.word34 = state.word7 ^ state.word34;
        state.word34 = state.word15 | state.word34;
        // word34 must already include word27 from the cascade above before being folded into
        // word35; word35 then drives the four masks that follow.
        state.word34 = state.word27 ^ state.word34;
        state.word35 = state.word34 ^ state.word35;

        // The old word34 and word27 are consumed at this point, so they are free to be
        // overwritten. word34 and word27 both become word36 AND word35, and word7 and word32 both
        // become word36 AND NOT word35, giving two copies of each mask for later separate updates.
        state.word34 = state.word36 & state.word35;
        state.word27 = state.word36 & state.word35;
        state.word7 = state.word36 & ~state.word35;
        state.word32 = state.word36 & ~state.word35;

        state.word37 = state.word38 ^ state.word37;
        state.word39 = state.word37 ^ state.word39;
        // These two steps reduce to word40 AND NOT word41, since (a | b) ^ b clears exactly the
        // bits of b. Example: word40=1100, word41=1010 give 1110, then 0100.
        state.word40 = state.word40 | state.word41;
        state.word40 = state.word41 ^ state.word40;
        state.word42 = state.word40 ^ state.word42;
        state.word43 = state.word42 ^ state.word43;
        state.word43 = state.word43 & ~state.word44;
        state.word43 = state.word39 ^ state.word43;
        // word45 is the last term of this block and becomes the selector that most of the
        // following statements mask with, so everything below depends on this value.
        state.word45 = state.word43 ^ state.word45;

        state.word43 = state.word45 & state.word46;
        state.word43 = state.word47 ^ state.word43;
        state.word39 = state.word45 & state.word48;
        // word39 ends as word48 AND NOT word45, because (a & b) ^ b keeps the bits of b where a is
        // clear; before that it is masked by word49, mixed with word50 and ORed with word51.
        state.word39 = state.word48 ^ state.word39;
        state.word39 = state.word39 & ~state.word49;
        state.word39 = state.word50 ^ state.word39;
        state.word39 = state.word51 | state.word39;
        state.word42 = state.word45 & state.word50;
        state.word42 = state.word52 ^ state.word42;
        state.word37 = state.word45 & state.word53;
        // Same pattern as word39: word37 becomes word53 AND NOT word45 before word49 is XORed in
        // and the result is merged into word39.
        state.word37 = state.word53 ^ state.word37;
        state.word37 = state.word37 ^ state.word49;
        state.word39 = state.word37 ^ state.word39;
        state.word37 = state.word45 & ~state.word50;
        state.word37 = state.word54 ^ state.word37;
        state.word37 = state.word37 ^ state.word49;
        // word55 accumulates the word54-based term here, and is folded into word59 before word59
        // is pushed into word60.
        state.word55 = state.word37 ^ state.word55;
        state.word37 = state.word45 & ~state.word47;
        state.word37 = state.word50 ^ state.word37;
        state.word38 = state.word45 & ~state.word48;
        state.word38 = state.word52 ^ state.word38;
        state.word31 = state.word45 & ~state.word54;
        state.word31 = state.word56 ^ state.word31;
        // word31 is reused several times in this block; this first version, AND word49 then XOR
        // word46, is folded into word57, which is then ORed with word58.
        state.word31 = state.word49 & state.word31;
        state.word31 = state.word46 ^ state.word31;
        state.word57 = state.word31 ^ state.word57;
        state.word57 = state.word57 | state.word58;
        state.word31 = state.word45 & state.word48;
        state.word31 = state.word54 ^ state.word31;
        state.word31 = state.word31 & ~state.word49;
        state.word31 = state.word42 ^ state.word31;
        state.word59 = state.word31 ^ state.word59;
        // word59 is cleared where word58 is set, then combined with word55 and XORed into word60;
        // word60 is the selector for the following group.
        state.word59 = state.word59 & ~state.word58;
        state.word59 = state.word55 ^ state.word59;
        state.word60 = state.word59 ^ state.word60;

        // word59 and word55 are rebuilt from word60 together with word61 and word62; their earlier
        // values have already been consumed.
        state.word59 = state.word61 & ~state.word60;
        state.word55 = state.word62 & ~state.word60;

        // word31 and word42 both equal word61 AND word62 AND NOT word60, since word55 now holds
        // word62 AND NOT word60.
        state.word31 = state.word61 & state.word55;
        state.word42 = state.word61 & state.word55;

        state.word54 = state.word63 & ~state.word60;
        state.word46 = state.word60 & ~state.word62;

        // word64 accumulates word60 AND NOT word62 before word46 is reused for (word61 AND that
        // mask) XOR word62.
        state.word64 = state.word46 ^ state.word64;
        state.word46 = state.word61 & state.word46;
        state.word46 = state.word62 ^ state.word46;

        state.word56 = state.word60 & state.word65;
        // word29 is reassigned here; its earlier value was consumed by word31. It now holds word60
        // XOR word62 for the statements below.
        state.word29 = state.word60 ^ state.word62;

        state.word30 = state.word29 ^ state.word61;
        state.word26 = state.word61 & state.word29;
        state.word26 = state.word60 ^ state.word26;
        state.word42 = state.word29 ^ state.word42;
        state.word25 = state.word61 & state.word29;
        // word25 becomes word29 AND NOT word61 by the (a & b) ^ b pattern, while word66 takes the
        // complementary split word61 AND NOT word29.
        state.word25 = state.word29 ^ state.word25;
        state.word66 = state.word61 & ~state.word29;

        state.word67 = state.word61 & state.word60;
        // word67 must read word55 before the next two statements overwrite word55 with (word61 &
        // word60) ^ word29.
        state.word67 = state.word55 ^ state.word67;
        state.word55 = state.word61 & state.word60;
        state.word55 = state.word29 ^ state.word55;
        state.word68 = state.word62 | state.word60;

        state.word66 = state.word68 ^ state.word66;
        state.word31 = state.word68 ^ state.word31;
        state.word69 = state.word68 & ~state.word62;
        // word68 AND NOT word62 equals word60 AND NOT word62, because word68 is word62 OR word60;
        // word69 therefore keeps word61 wherever that bit is clear, before word29 is XORed in.
        state.word69 = state.word61 & ~state.word69;
        state.word69 = state.word29 ^ state.word69;

        // word29 is reassigned a third time, after word69 read it, and now holds word60 AND
        // word63.
        state.word29 = state.word60 & state.word63;
        state.word70 = state.word61 & state.word60;
        state.word71 = state.word60 & state.word62;

        state.word72 = state.word61 & ~state.word71;
        // The two steps give word72 = word61 OR word71, since (a & ~b) ^ b sets every bit of b and
        // keeps a elsewhere. Example: word61=1100, word71=1010 give 0100, then 1110.
        state.word72 = state.word71 ^ state.word72;
        state.word73 = state.word62 & ~state.word71;

        state.word59 = state.word73 ^ state.word59;
        state.word74 = state.word61 & state.word71;
        // word74 and word75 start equal, as word61 AND word71, but only word75 is XORed with
        // word60; word74 is extended later through word44.
        state.word75 = state.word61 & state.word71;

        state.word75 = state.word60 ^ state.word75;
        state.word76 = state.word45 & ~state.word53;
        // word76 reads word53 and word50 while they still hold their state values; both are
        // reassigned further on.
        state.word76 = state.word50 ^ state.word76;

        // word52 picks up word45 and is then used three ways: ORed with word49 for word77 and
        // word43, and masked by word49 for its own update.
        state.word52 = state.word52 ^ state.word45;
        state.word77 = state.word52 | state.word49;
        state.word77 = state.word43 ^ state.word77;
        state.word43 = state.word52 | state.word49;
        state.word43 = state.word76 ^ state.word43;
        // word43 is rebuilt from the word52 OR word49 term and word76 and then ORed with word51;
        // its earlier value was already used in word77.
        state.word43 = state.word51 | state.word43;
        state.word52 = state.word52 & ~state.word49;
        state.word52 = state.word38 ^ state.word52;
        state.word52 = state.word51 | state.word52;
        state.word52 = state.word77 ^ state.word52;
        state.word77 = state.word45 & ~state.word50;
        state.word77 = state.word53 ^ state.word77;
        state.word77 = state.word77 & ~state.word49;
        state.word77 = state.word37 ^ state.word77;
        state.word43 = state.word77 ^ state.word43;
        state.word43 = state.word43 & ~state.word58;
        state.word43 = state.word52 ^ state.word43;
        // word78 accumulates the result of the whole word43 chain and, like word60, becomes a
        // selector paired with word2 and word3.
        state.word78 = state.word43 ^ state.word78;

        // word43 and word52 are overwritten as masks of word78 against word2 and word3; both
        // earlier values were consumed in word78.
        state.word43 = state.word78 | state.word2;
        state.word52 = state.word78 & ~state.word3;

        state.word77 = state.word45 & ~state.word50;
        state.word77 = state.word77 & ~state.word49;
        state.word77 = state.word38 ^ state.word77;
        state.word79 = state.word77 ^ state.word79;
        state.word57 = state.word79 ^ state.word57;
        // word80 accumulates the word57 chain and is the selector for the block below, which
        // splits word16 to word23 against it and against word18.
        state.word80 = state.word57 ^ state.word80;
        state.word57 = state.word80 | state.word16;
        state.word57 = state.word20 ^ state.word57;
        // word79 must take word18 AND NOT word57 before word57 is masked by word18 on the next
        // line; swapping them would hand word79 an already masked value.
        state.word79 = state.word18 & ~state.word57;
        state.word57 = state.word57 & ~state.word18;
        state.word77 = state.word19 & ~state.word80;
        state.word77 = state.word10 ^ state.word77;
        state.word77 = state.word77 & ~state.word18;
        state.word77 = state.word80 ^ state.word77;
        state.word38 = state.word80 | state.word12;
        state.word38 = state.word23 ^ state.word38;
        state.word38 = state.word18 & state.word38;
        state.word37 = state.word17 & ~state.word80;
        // word37 reduces to word17 AND word80, because (a & ~b) ^ a keeps the bits of a where b is
        // set; it is rebuilt as word17 AND NOT word80 on the statements after next.
        state.word37 = state.word17 ^ state.word37;
        state.word14 = state.word37 ^ state.word14;
        state.word37 = state.word17 & ~state.word80;
        state.word37 = state.word1 ^ state.word37;
        // word24 and word38 both take the word37 value built from word1; word38 already holds the
        // word80 OR word12 term masked by word18.
        state.word24 = state.word37 ^ state.word24;
        state.word38 = state.word37 ^ state.word38;
        state.word37 = state.word80 | state.word1;
        state.word37 = state.word12 ^ state.word37;
        state.word37 = state.word37 & ~state.word18;
        state.word53 = state.word80 | state.word23;
        state.word53 = state.word1 ^ state.word53;
        state.word76 = state.word80 | state.word19;
        state.word76 = state.word1 ^ state.word76;
        state.word81 = state.word19 & ~state.word80;
        state.word81 = state.word16 ^ state.word81;
        state.word81 = state.word81 & state.word18;
        state.word82 = state.word20 & ~state.word80;
        state.word82 = state.word10 ^ state.word82;
        state.word82 = state.word82 & ~state.word18;
        state.word23 = state.word80 | state.word23;
        // word23 is rebuilt from word80 and word16, folded into word79, then masked by word18 and
        // XORed with word80. Each step reads the one before, so the order is fixed.
        state.word23 = state.word16 ^ state.word23;
        state.word79 = state.word23 ^ state.word79;
        state.word23 = state.word23 & ~state.word18;
        state.word23 = state.word80 ^ state.word23;
        state.word10 = state.word80 | state.word19;
        state.word10 = state.word16 ^ state.word10;
        // word83 must take word18 AND word10 before word10 is replaced by word18 OR word10 and
        // then XORed with word53.
        state.word83 = state.word18 & state.word10;
        state.word10 = state.word18 | state.word10;
        state.word10 = state.word53 ^ state.word10;
        state.word12 = state.word80 | state.word12;
        state.word12 = state.word19 ^ state.word12;
        state.word37 = state.word12 ^ state.word37;
        state.word83 = state.word12 ^ state.word83;
        state.word19 = state.word19 & ~state.word80;
        state.word82 = state.word19 ^ state.word82;
        state.word22 = state.word19 ^ state.word22;
        // word1 is reused once more: word1 AND NOT word80, XOR word20, masked by word18, then XOR
        // word21.
        state.word1 = state.word1 & ~state.word80;
        state.word1 = state.word20 ^ state.word1;
        state.word1 = state.word1 & ~state.word18;
        state.word1 = state.word21 ^ state.word1;
        state.word21 = state.word21 & ~state.word80;
        // word21 is masked by word80 before word57 absorbs it; word57 last took word57 AND NOT
        // word18 above.
        state.word57 = state.word21 ^ state.word57;

        state.word50 = state.word45 & state.word50;
        // word50 becomes word45 AND word50 AND NOT word49 and starts the chain that ends in
        // word85.
        state.word50 = state.word50 & ~state.word49;
        state.word84 = state.word50 ^ state.word84;
        state.word84 = state.word58 | state.word84;
        state.word84 = state.word39 ^ state.word84;
        // word85 is the new accumulated value; together with word35, word36, word86, word87 and
        // word88 it drives the next group of masks.
        state.word85 = state.word84 ^ state.word85;
        state.word84 = state.word86 & state.word85;
        state.word39 = state.word85 & ~state.word35;
        state.word50 = state.word36 & state.word39;
        state.word34 = state.word39 ^ state.word34;

        state.word21 = state.word87 & state.word34;
        state.word20 = state.word87 & state.word34;
        state.word19 = state.word87 & ~state.word34;
        // word19 works out to word87 OR word34: the first step keeps word87 where word34 is clear,
        // and XOR with word34 adds every bit of word34.
        state.word19 = state.word34 ^ state.word19;
        state.word39 = state.word36 & state.word39;
        state.word12 = state.word86 & ~state.word85;
        state.word12 = state.word12 & state.word88;
        state.word53 = state.word85 | state.word35;
        state.word7 = state.word53 ^ state.word7;
        // word89 and word90 split word87 by word7, and word7 itself is masked by word87 only after
        // both reads.
        state.word89 = state.word87 & state.word7;
        state.word90 = state.word87 & ~state.word7;
        state.word90 = state.word34 ^ state.word90;
        state.word7 = state.word7 & ~state.word87;
        // word34 is overwritten only after word21, word20, word19 and word90 have read it, and
        // then becomes the part of word87 outside word53.
        state.word34 = state.word87 & ~state.word53;

        state.word91 = state.word36 & state.word53;
        state.word34 = state.word91 ^ state.word34;
        // word91 is recomputed from word53 XOR word36, masked by word87, after the earlier word91
        // value was folded into word34.
        state.word91 = state.word53 ^ state.word36;
        state.word91 = state.word91 & ~state.word87;
        state.word92 = state.word36 & ~state.word53;
        state.word92 = state.word35 ^ state.word92;
        state.word20 = state.word92 ^ state.word20;
        state.word92 = state.word53 & ~state.word35;
        state.word93 = state.word92 ^ state.word36;
        state.word94 = state.word87 & ~state.word93;
        state.word93 = state.word87 & state.word93;
        state.word50 = state.word92 ^ state.word50;
        state.word7 = state.word50 ^ state.word7;
        state.word95 = state.word50 ^ state.word95;
        state.word92 = state.word86 & ~state.word85;
        state.word92 = state.word85 ^ state.word92;
        // word92 reduces to word88 AND NOT (word86 OR word85), since (a & ~b) ^ b is a OR b.
        state.word92 = state.word88 & ~state.word92;

        state.word96 = state.word86 & state.word85;
        state.word97 = state.word35 & state.word85;
        state.word97 = state.word36 & state.word97;
        // word98 holds word85 XOR word35 and is the mask for the word99, word32, word27 and word53
        // updates below.
        state.word98 = state.word85 ^ state.word35;

        state.word99 = state.word36 & ~state.word98;
        state.word32 = state.word98 ^ state.word32;
        state.word32 = state.word32 ^ state.word87;
        state.word27 = state.word98 ^ state.word27;
        state.word21 = state.word27 ^ state.word21;
        // word27 is first folded into word21 and then rebuilt from word36, word98, word53 and
        // word87; this order lets word21 receive the older value.
        state.word27 = state.word36 & ~state.word98;
        state.word27 = state.word53 ^ state.word27;
        state.word27 = state.word87 & state.word27;
        state.word53 = state.word36 & ~state.word98;
        state.word53 = state.word98 ^ state.word53;
        state.word94 = state.word53 ^ state.word94;
        // word53 is reassigned as word35 AND NOT word85 only after its previous value fed word27
        // and word94.
        state.word53 = state.word35 & ~state.word85;
        state.word99 = state.word53 ^ state.word99;
        state.word27 = state.word99 ^ state.word27;
        state.word39 = state.word53 ^ state.word39;
        state.word91 = state.word39 ^ state.word91;
        state.word93 = state.word39 ^ state.word93;
        state.word89 = state.word39 ^ state.word89;
        state.word39 = state.word36 & ~state.word85;
        // word39 becomes word87 AND NOT (word36 AND NOT word85), XOR word97; the previous word39
        // was just folded into word91, word93 and word89.
        state.word39 = state.word87 & ~state.word39;
        state.word39 = state.word97 ^ state.word39;
        state.word97 = state.word88 & ~state.word85;
        // This starts a group built from word100 to word102 and word40; word40 here still holds
        // word40 AND NOT word41 from the start of the call.
        state.word53 = state.word100 & ~state.word40;
        state.word53 = state.word101 & ~state.word53;
        state.word100 = state.word40 & state.word100;
        state.word100 = state.word102 ^ state.word100;
        state.word53 = state.word100 ^ state.word53;
        state.word103 = state.word53 ^ state.word103;
        // word104 accumulates this group's value and is the selector for the following statements,
        // which pair it with word11, word110, word8 and word107.
        state.word104 = state.word103 ^ state.word104;
        state.word105 = state.word105 & ~state.word104;
        state.word105 = state.word106 ^ state.word105;
        // word105 = word107 AND NOT ((word105 AND NOT word104) XOR word106); word106 is reused on
        // the next line only after this read.
        state.word105 = state.word107 & ~state.word105;

        state.word106 = state.word108 & ~state.word104;
        state.word106 = state.word109 ^ state.word106;
        state.word106 = state.word106 & state.word107;

        state.word103 = state.word110 & state.word104;
        state.word103 = state.word103 & ~state.word8;
        state.word53 = state.word11 & state.word104;
        // word100 must read word53 (word11 AND word104) before word53 is overwritten with word110
        // AND that value.
        state.word100 = state.word110 & state.word53;
        state.word100 = state.word100 & ~state.word8;
        state.word53 = state.word110 & state.word53;

        state.word111 = state.word104 | state.word111;
        state.word111 = state.word112 ^ state.word111;
        state.word113 = state.word104 | state.word113;
        state.word113 = state.word114 ^ state.word113;
        state.word115 = state.word115 & ~state.word104;
        state.word115 = state.word116 ^ state.word115;
        state.word115 = state.word107 & ~state.word115;
        state.word115 = state.word111 ^ state.word115;
        // word111 is a scratch register in this block, reassigned many times; each use reads
        // whatever the statement just before left.
        state.word111 = state.word11 & ~state.word104;
        state.word116 = state.word110 & state.word111;
        state.word114 = state.word110 & state.word111;
        state.word53 = state.word111 ^ state.word53;
        state.word53 = state.word53 & ~state.word8;
        state.word111 = state.word104 | state.word111;
        // word112 and the new word111 are the same AND of word110 and word111; only word111 is
        // then XORed with word104 and folded into word103.
        state.word112 = state.word110 & state.word111;
        state.word111 = state.word110 & state.word111;
        state.word111 = state.word104 ^ state.word111;
        state.word103 = state.word111 ^ state.word103;
        state.word111 = state.word104 & ~state.word11;
        state.word116 = state.word111 ^ state.word116;
        state.word116 = state.word8 & state.word116;
        state.word116 = state.word104 ^ state.word116;
        state.word116 = state.word117 & state.word116;
        state.word102 = state.word110 & ~state.word111;
        state.word40 = state.word111 & ~state.word8;
        // word101 equals word104 AND word11, since word111 now holds word104 AND NOT word11.
        // Example: word104=1100, word11=1010 give word111=0100 and word101=1000.
        state.word101 = state.word104 & ~state.word111;

        state.word99 = state.word110 & ~state.word101;
        state.word98 = state.word110 & ~state.word111;

        state.word98 = state.word111 ^ state.word98;
        state.word118 = state.word8 & ~state.word98;
        // word118 reduces to word8 OR word98 by the (a & ~b) ^ b pattern, before it is masked by
        // word117.
        state.word118 = state.word98 ^ state.word118;
        state.word118 = state.word117 & state.word118;
        state.word40 = state.word98 ^ state.word40;
        state.word119 = state.word111 ^ state.word119;
        state.word119 = state.word117 & ~state.word119;
        state.word119 = state.word40 ^ state.word119;
        state.word119 = state.word120 & ~state.word119;
        // word40 is reused as word11 OR word104, and word111 must read it before word40 is masked
        // by word110 on the following line.
        state.word40 = state.word11 | state.word104;
        state.word111 = state.word40 | state.word8;
        state.word40 = state.word110 & ~state.word40;
        state.word40 = state.word11 ^ state.word40;
        state.word98 = state.word40 & ~state.word8;
        state.word98 = state.word11 ^ state.word98;
        state.word98 = state.word117 & ~state.word98;
        state.word121 = state.word110 & state.word104;

        state.word121 = state.word101 ^ state.word121;
        state.word101 = state.word121 ^ state.word8;
        // word101 must take word121 XOR word8 before word121 is ORed with word8.
        state.word121 = state.word121 | state.word8;
        state.word122 = state.word110 & state.word104;
        state.word122 = state.word11 ^ state.word122;
        state.word111 = state.word122 ^ state.word111;
        state.word111 = state.word117 & ~state.word111;

        state.word123 = state.word123 & ~state.word104;
        state.word123 = state.word124 ^ state.word123;
        // word124 is set to word11 XOR word104 and kept for much later, where it feeds word112 and
        // word110.
        state.word124 = state.word11 ^ state.word104;
        state.word122 = state.word110 & ~state.word124;
        state.word122 = state.word8 & state.word122;
        state.word122 = state.word104 ^ state.word122;
        state.word122 = state.word117 & ~state.word122;
        state.word122 = state.word101 ^ state.word122;
        state.word101 = state.word124 & ~state.word8;
        state.word101 = state.word40 ^ state.word101;
        state.word101 = state.word117 & state.word101;
        state.word101 = state.word100 ^ state.word101;
        state.word101 = state.word120 & ~state.word101;
        state.word99 = state.word124 ^ state.word99;
        state.word121 = state.word99 ^ state.word121;
        state.word116 = state.word121 ^ state.word116;
        state.word102 = state.word124 ^ state.word102;
        state.word111 = state.word102 ^ state.word111;
        state.word111 = state.word111 & state.word120;
        state.word111 = state.word122 ^ state.word111;
        // word44 absorbs the final word111 of this block; it then acts as the selector for the
        // word60 to word75 values stored earlier, mostly as word44 OR x.
        state.word44 = state.word111 ^ state.word44;
        state.word46 = state.word44 | state.word46;
        state.word46 = state.word64 ^ state.word46;
        // word125 masks many of the following results; with word125 clear in a bit lane, word46,
        // word42, word68 and word59 are zero there at this step.
        state.word46 = state.word125 & state.word46;
        state.word74 = state.word44 | state.word74;
        state.word74 = state.word42 ^ state.word74;
        state.word42 = state.word44 | state.word30;
        state.word42 = state.word75 ^ state.word42;
        state.word42 = state.word125 & ~state.word42;
        state.word73 = state.word44 | state.word73;
        state.word73 = state.word59 ^ state.word73;
        state.word68 = state.word44 | state.word68;
        state.word68 = state.word64 ^ state.word68;
        state.word68 = state.word125 & ~state.word68;
        state.word68 = state.word73 ^ state.word68;
        state.word73 = state.word55 & ~state.word44;
        state.word73 = state.word69 ^ state.word73;
        state.word42 = state.word73 ^ state.word42;
        state.word126 = state.word126 & ~state.word44;
        state.word126 = state.word63 ^ state.word126;
        state.word126 = state.word60 | state.word126;
        state.word73 = state.word44 | state.word63;
        state.word73 = state.word65 ^ state.word73;
        state.word73 = state.word60 & state.word73;
        state.word59 = state.word44 | state.word59;
        state.word59 = state.word72 ^ state.word59;
        state.word59 = state.word125 & state.word59;
        // word72 reads word170 before word170 is rebuilt further down.
        state.word72 = state.word170 & ~state.word44;
        state.word72 = state.word63 ^ state.word72;
        state.word25 = state.word44 | state.word25;
        state.word25 = state.word30 ^ state.word25;
        state.word127 = state.word44 | state.word127;
        state.word127 = state.word65 ^ state.word127;
        state.word29 = state.word127 ^ state.word29;
        // word33 masks several results of this block; word33 is the end of the cascade started
        // from word29 near the start.
        state.word29 = state.word33 & ~state.word29;
        state.word30 = state.word44 | state.word128;
        state.word30 = state.word129 ^ state.word30;
        state.word54 = state.word30 ^ state.word54;
        state.word54 = state.word33 & ~state.word54;
        state.word56 = state.word30 ^ state.word56;
        state.word30 = state.word31 ^ state.word44;
        state.word30 = state.word125 & ~state.word30;
        state.word30 = state.word31 ^ state.word30;
        state.word31 = state.word44 | state.word63;
        state.word31 = state.word17 ^ state.word31;
        state.word129 = state.word31 & ~state.word60;
        state.word129 = state.word17 ^ state.word129;
        state.word129 = state.word33 & state.word129;
        state.word126 = state.word31 ^ state.word126;
        state.word54 = state.word126 ^ state.word54;

        // word126 must take word54 AND word130 before word54 is replaced by word130 OR word54.
        state.word126 = state.word54 & state.word130;
        state.word54 = state.word130 | state.word54;
        state.word70 = state.word70 & state.word44;
        state.word70 = state.word125 & ~state.word70;
        state.word70 = state.word74 ^ state.word70;
        state.word170 = state.word170 & ~state.word44;
        state.word170 = state.word128 ^ state.word170;
        state.word170 = state.word60 | state.word170;
        state.word170 = state.word72 ^ state.word170;
        state.word29 = state.word170 ^ state.word29;
        // As with word54, word170 takes word130 OR word29 before word29 is narrowed to word29 AND
        // word130.
        state.word170 = state.word130 | state.word29;
        state.word29 = state.word29 & state.word130;
        state.word72 = state.word44 | state.word63;
        // word72 reduces to word44 AND NOT word63, because (a | b) ^ b clears the bits of b.
        state.word72 = state.word63 ^ state.word72;
        state.word63 = state.word72 | state.word60;
        state.word63 = state.word127 ^ state.word63;
        state.word129 = state.word63 ^ state.word129;
        state.word126 = state.word129 ^ state.word126;
        // word131, word15 and word132 accumulate results of this block. word15 was read at the
        // start of the call, so a following call sees the changed value.
        state.word131 = state.word126 ^ state.word131;
        state.word54 = state.word129 ^ state.word54;
        state.word15 = state.word54 ^ state.word15;
        state.word73 = state.word72 ^ state.word73;
        state.word73 = state.word33 & ~state.word73;
        state.word73 = state.word56 ^ state.word73;
        state.word170 = state.word73 ^ state.word170;
        state.word132 = state.word170 ^ state.word132;
        state.word29 = state.word73 ^ state.word29;
        // word29 is XORed with word110, which still holds its entry value because word110 is only
        // reassigned later in the call.
        state.word29 = state.word29 ^ state.word110;
        state.word71 = state.word44 & ~state.word71;
        state.word71 = state.word55 ^ state.word71;
        state.word46 = state.word71 ^ state.word46;
        state.word67 = state.word67 & ~state.word44;
        state.word67 = state.word66 ^ state.word67;
        state.word67 = state.word125 & ~state.word67;
        state.word55 = state.word44 | state.word55;
        state.word55 = state.word61 ^ state.word55;
        state.word59 = state.word55 ^ state.word59;
        state.word26 = state.word26 & ~state.word44;
        state.word26 = state.word125 & ~state.word26;

        state.word26 = state.word25 ^ state.word26;
        // word112 is built from word124 (word11 XOR word104) and, through word53 and word98, feeds
        // word101 and then word133, the selector for the next group.
        state.word112 = state.word124 ^ state.word112;
        state.word53 = state.word112 ^ state.word53;
        state.word98 = state.word53 ^ state.word98;
        state.word101 = state.word98 ^ state.word101;
        state.word133 = state.word101 ^ state.word133;

        state.word134 = state.word133 ^ state.word134;
        state.word134 = state.word134 & ~state.word135;
        state.word101 = state.word136 & ~state.word133;
        state.word101 = state.word133 ^ state.word101;
        state.word101 = state.word16 & state.word101;
        state.word98 = state.word136 & ~state.word133;
        // word53 becomes word18 XOR word133 and is read again much later in this group, after
        // word129 is rebuilt.
        state.word53 = state.word18 ^ state.word133;
        state.word112 = state.word136 & ~state.word53;
        state.word25 = state.word136 & state.word133;
        state.word55 = state.word16 & ~state.word133;
        state.word66 = state.word18 | state.word133;
        state.word134 = state.word66 ^ state.word134;
        state.word134 = state.word16 & state.word134;
        state.word71 = state.word66 & ~state.word135;
        state.word73 = state.word66 ^ state.word136;
        state.word170 = state.word136 & state.word66;
        state.word112 = state.word66 ^ state.word112;
        state.word112 = state.word135 & ~state.word112;
        state.word56 = state.word136 & state.word66;
        state.word56 = state.word133 ^ state.word56;
        state.word56 = state.word135 | state.word56;
        state.word56 = state.word73 ^ state.word56;
        state.word73 = state.word136 & ~state.word66;
        state.word73 = state.word73 & ~state.word135;
        // word66 is narrowed to word66 AND NOT word133 only after word71, word73, word170, word112
        // and word56 have read the wider word18 OR word133.
        state.word66 = state.word66 & ~state.word133;
        state.word98 = state.word66 ^ state.word98;
        state.word72 = state.word135 | state.word98;
        state.word137 = state.word98 ^ state.word137;
        state.word137 = state.word16 & state.word137;
        state.word98 = state.word133 & state.word18;
        state.word138 = state.word98 ^ state.word138;
        state.word138 = state.word138 & ~state.word135;
        state.word138 = state.word66 ^ state.word138;
        state.word170 = state.word98 ^ state.word170;
        state.word66 = state.word135 | state.word170;
        state.word139 = state.word98 ^ state.word139;

        state.word54 = state.word139 & ~state.word135;
        state.word129 = state.word135 | state.word139;
        state.word129 = state.word16 & ~state.word129;
        state.word129 = state.word138 ^ state.word129;
        state.word129 = state.word36 & ~state.word129;
        state.word138 = state.word139 & ~state.word135;
        state.word138 = state.word98 ^ state.word138;
        state.word139 = state.word139 & ~state.word135;
        state.word139 = state.word170 ^ state.word139;
        state.word139 = state.word16 & state.word139;
        state.word139 = state.word112 ^ state.word139;
        state.word139 = state.word36 & ~state.word139;
        state.word112 = state.word136 & state.word98;
        state.word112 = state.word98 ^ state.word112;
        state.word25 = state.word98 ^ state.word25;
        state.word72 = state.word25 ^ state.word72;
        state.word55 = state.word72 ^ state.word55;
        state.word139 = state.word55 ^ state.word139;
        // word58 is updated here; reads above saw the entry value, and the word49 masks and later
        // reads below see this new value.
        state.word58 = state.word139 ^ state.word58;

        state.word98 = state.word98 ^ state.word136;
        state.word54 = state.word98 ^ state.word54;
        state.word54 = state.word16 & ~state.word54;
        state.word54 = state.word56 ^ state.word54;
        state.word56 = state.word98 & ~state.word135;
        state.word56 = state.word112 ^ state.word56;
        state.word56 = state.word16 & state.word56;
        state.word56 = state.word138 ^ state.word56;
        state.word56 = state.word36 & ~state.word56;

        state.word56 = state.word54 ^ state.word56;
        // word11 changes here; it was read as an input near the start and in the word104 group,
        // and every read after this point sees the new value.
        state.word11 = state.word56 ^ state.word11;
        state.word71 = state.word98 ^ state.word71;
        state.word134 = state.word71 ^ state.word134;
        state.word129 = state.word134 ^ state.word129;
        state.word140 = state.word129 ^ state.word140;
        state.word129 = state.word133 & ~state.word18;
        state.word134 = state.word136 & state.word129;
        state.word134 = state.word18 ^ state.word134;
        state.word73 = state.word134 ^ state.word73;
        state.word137 = state.word73 ^ state.word137;
        state.word137 = state.word36 & state.word137;
        state.word129 = state.word136 & state.word129;
        state.word129 = state.word53 ^ state.word129;
        state.word66 = state.word129 ^ state.word66;
        state.word101 = state.word66 ^ state.word101;
        state.word137 = state.word101 ^ state.word137;
        // word141 accumulates the result of the word137 chain and is the mask for the
        // word164/word160 splits near the end.
        state.word141 = state.word137 ^ state.word141;
        state.word110 = state.word124 ^ state.word110;
        // word110 takes word124 and word8, where word8 still holds its entry value, and then feeds
        // word118, word119 and word142.
        state.word110 = state.word110 ^ state.word8;
        state.word118 = state.word110 ^ state.word118;
        state.word119 = state.word118 ^ state.word119;
        state.word142 = state.word119 ^ state.word142;
        state.word143 = state.word143 & ~state.word142;
        state.word143 = state.word61 ^ state.word143;
        state.word119 = state.word104 | state.word144;
        state.word119 = state.word145 ^ state.word119;
        state.word119 = state.word107 & ~state.word119;
        state.word119 = state.word113 ^ state.word119;
        // word119 is reused here; its earlier value was just consumed by word142. It is rebuilt
        // from word144, word145, word107 and word113 and masked by word146.
        state.word119 = state.word119 & ~state.word146;

        state.word144 = state.word104 & ~state.word144;
        state.word147 = state.word147 & ~state.word104;
        state.word147 = state.word107 & ~state.word147;
        state.word147 = state.word123 ^ state.word147;
        state.word123 = state.word104 & ~state.word148;
        state.word123 = state.word108 ^ state.word123;
        state.word123 = state.word107 & ~state.word123;
        state.word149 = state.word149 & ~state.word104;
        state.word105 = state.word149 ^ state.word105;
        state.word105 = state.word146 | state.word105;
        state.word150 = state.word104 | state.word150;
        state.word150 = state.word151 ^ state.word150;
        state.word152 = state.word150 ^ state.word152;
        state.word119 = state.word152 ^ state.word119;

        // word153 accumulates this chain and selects between pairs of the word24, word37, word1,
        // word76, word14, word81 and word22 values.
        state.word153 = state.word119 ^ state.word153;
        state.word24 = state.word24 & ~state.word153;
        state.word24 = state.word57 ^ state.word24;
        state.word24 = state.word130 | state.word24;
        state.word37 = state.word37 & ~state.word153;
        state.word37 = state.word79 ^ state.word37;
        state.word1 = state.word153 | state.word1;
        state.word1 = state.word38 ^ state.word1;

        state.word24 = state.word1 ^ state.word24;
        // word49 is updated, and the lines after it split it against the new word58, e.g.
        // word49=1100, word58=1010 give word38=0100, word79=1000, word119=0010, word152=0110.
        state.word49 = state.word24 ^ state.word49;
        state.word24 = state.word49 | state.word58;
        state.word1 = state.word24 & ~state.word58;
        state.word38 = state.word49 & ~state.word58;
        state.word79 = state.word49 & state.word58;
        state.word57 = state.word58 & ~state.word79;
        state.word119 = state.word58 & ~state.word49;
        state.word152 = state.word49 ^ state.word58;

        state.word150 = state.word153 | state.word76;
        // The two steps give word153 AND NOT word76 by the (a | b) ^ b pattern.
        state.word150 = state.word76 ^ state.word150;
        state.word150 = state.word130 | state.word150;
        state.word150 = state.word37 ^ state.word150;
        state.word168 = state.word150 ^ state.word168;
        state.word14 = state.word14 & ~state.word153;
        state.word14 = state.word23 ^ state.word14;
        state.word14 = state.word130 | state.word14;
        state.word81 = state.word153 | state.word81;
        state.word81 = state.word83 ^ state.word81;
        state.word22 = state.word153 | state.word22;
        state.word22 = state.word82 ^ state.word22;
        state.word22 = state.word22 & ~state.word130;
        state.word22 = state.word81 ^ state.word22;
        // word22 is XORed with word120 and then forms the pair with word29 that the word81 and
        // word82 masks below are built from.
        state.word22 = state.word22 ^ state.word120;
        state.word81 = state.word22 & state.word29;
        state.word82 = state.word29 ^ state.word22;
        state.word82 = state.word11 & ~state.word82;
        state.word77 = state.word77 & ~state.word153;
        state.word77 = state.word10 ^ state.word77;
        state.word14 = state.word77 ^ state.word14;
        state.word154 = state.word14 ^ state.word154;

        state.word14 = state.word154 & ~state.word58;
        state.word77 = state.word154 & ~state.word58;
        // word77 becomes word154 OR word58 by the (a & ~b) ^ b pattern, while word14 keeps the
        // plain word154 AND NOT word58.
        state.word77 = state.word58 ^ state.word77;
        state.word10 = state.word154 & state.word58;
        state.word155 = state.word104 | state.word155;
        state.word155 = state.word148 ^ state.word155;
        state.word106 = state.word155 ^ state.word106;
        state.word105 = state.word106 ^ state.word105;
        // word156 accumulates the word105 chain and selects against word2, word3, word78, word61,
        // word125 and word142 in the next block.
        state.word156 = state.word105 ^ state.word156;
        state.word105 = state.word2 & ~state.word156;
        state.word105 = state.word78 | state.word105;
        state.word106 = state.word2 & state.word156;
        state.word6 = state.word156 ^ state.word6;
        state.word6 = state.word78 & state.word6;
        state.word155 = state.word156 ^ state.word125;
        state.word155 = state.word155 ^ state.word142;
        state.word148 = state.word61 ^ state.word156;
        state.word83 = state.word125 & ~state.word148;
        state.word148 = state.word148 ^ state.word125;
        state.word23 = state.word125 & ~state.word156;
        state.word23 = state.word156 ^ state.word23;
        state.word150 = state.word142 & state.word156;
        state.word37 = state.word3 | state.word156;

        state.word76 = state.word2 & ~state.word37;
        state.word149 = state.word2 & ~state.word37;
        state.word108 = state.word125 & ~state.word156;
        state.word113 = state.word61 & ~state.word156;
        state.word145 = state.word125 & state.word113;
        state.word145 = state.word142 | state.word145;
        state.word118 = state.word125 & ~state.word113;
        state.word110 = state.word125 & state.word113;
        state.word110 = state.word113 ^ state.word110;
        state.word110 = state.word142 & state.word110;
        state.word110 = state.word2 | state.word110;
        state.word113 = state.word156 | state.word113;
        state.word124 = state.word113 ^ state.word125;
        state.word124 = state.word142 & state.word124;
        state.word83 = state.word113 ^ state.word83;
        state.word113 = state.word2 & state.word156;
        state.word113 = state.word37 ^ state.word113;
        state.word137 = state.word3 & state.word156;
        state.word137 = state.word2 & state.word137;
        state.word137 = state.word156 ^ state.word137;
        state.word101 = state.word3 ^ state.word156;
        state.word66 = state.word2 & state.word101;
        state.word66 = state.word156 ^ state.word66;
        state.word129 = state.word78 & ~state.word66;
        state.word66 = state.word78 | state.word66;
        state.word53 = state.word2 & ~state.word101;
        // word73 and the new word53 both start as the same value with word78 cleared; only word53
        // is then XORed with word137.
        state.word73 = state.word53 & ~state.word78;
        state.word53 = state.word53 & ~state.word78;
        state.word53 = state.word137 ^ state.word53;
        state.word137 = state.word3 & ~state.word156;
        state.word134 = state.word156 | state.word137;
        state.word71 = state.word2 & state.word134;
        state.word5 = state.word134 ^ state.word5;
        state.word134 = state.word2 & ~state.word137;
        state.word134 = state.word101 ^ state.word134;
        state.word4 = state.word137 ^ state.word4;
        state.word101 = state.word4 & ~state.word78;
        state.word101 = state.word134 ^ state.word101;
        state.word4 = state.word4 ^ state.word78;
        state.word149 = state.word137 ^ state.word149;
        // word134 must read word149 before word149 is masked by word78 on the line after next.
        state.word134 = state.word149 & ~state.word78;
        state.word134 = state.word113 ^ state.word134;
        state.word149 = state.word149 & ~state.word78;
        state.word113 = state.word2 & ~state.word137;
        // word113 and word137 both take word2 AND NOT word137; the second line overwrites word137,
        // so it must run after the first reads it.
        state.word137 = state.word2 & ~state.word137;
        state.word137 = state.word37 ^ state.word137;
        state.word137 = state.word78 | state.word137;

        state.word137 = state.word5 ^ state.word137;
        state.word37 = state.word156 & ~state.word3;
        state.word98 = state.word156 & ~state.word37;
        // word0 still holds word2 AND word3 from the start of the call and absorbs word98 here;
        // that new word0 then feeds word43 and word105.
        state.word0 = state.word98 ^ state.word0;
        state.word43 = state.word0 ^ state.word43;
        state.word105 = state.word0 ^ state.word105;
        state.word66 = state.word98 ^ state.word66;
        state.word106 = state.word98 ^ state.word106;
        state.word129 = state.word106 ^ state.word129;
        state.word106 = state.word78 | state.word106;
        state.word71 = state.word37 ^ state.word71;
        state.word73 = state.word71 ^ state.word73;
        state.word71 = state.word2 & state.word37;
        state.word71 = state.word71 & ~state.word78;
        state.word71 = state.word76 ^ state.word71;
        state.word113 = state.word37 ^ state.word113;
        state.word149 = state.word113 ^ state.word149;
        state.word6 = state.word113 ^ state.word6;
        state.word113 = state.word2 & ~state.word156;
        state.word113 = state.word156 ^ state.word113;
        state.word113 = state.word78 & ~state.word113;
        state.word113 = state.word5 ^ state.word113;
        state.word5 = state.word61 & state.word156;
        state.word37 = state.word125 & state.word5;
        state.word169 = state.word5 ^ state.word169;
        state.word169 = state.word169 & ~state.word142;
        state.word169 = state.word83 ^ state.word169;
        state.word169 = state.word169 & ~state.word2;
        state.word118 = state.word5 ^ state.word118;
        state.word118 = state.word118 & ~state.word2;
        state.word5 = state.word156 | state.word61;
        state.word108 = state.word5 ^ state.word108;
        state.word108 = state.word108 | state.word142;
        state.word108 = state.word23 ^ state.word108;
        state.word83 = state.word5 | state.word2;
        state.word83 = state.word37 ^ state.word83;
        state.word83 = state.word83 & ~state.word157;
        state.word37 = state.word156 & ~state.word61;
        state.word76 = state.word125 & ~state.word37;
        state.word76 = state.word5 ^ state.word76;
        state.word118 = state.word76 ^ state.word118;
        state.word118 = state.word118 | state.word157;
        state.word124 = state.word76 ^ state.word124;
        state.word110 = state.word124 ^ state.word110;
        state.word124 = state.word125 & ~state.word37;
        state.word76 = state.word142 & ~state.word124;
        state.word76 = state.word23 ^ state.word76;
        state.word76 = state.word76 & ~state.word2;
        state.word124 = state.word124 & ~state.word142;
        state.word124 = state.word148 ^ state.word124;
        state.word76 = state.word124 ^ state.word76;
        state.word83 = state.word76 ^ state.word83;
        // word158 accumulates this chain and pairs with word162 in the masks below.
        state.word158 = state.word83 ^ state.word158;
        state.word83 = state.word125 & state.word37;
        state.word83 = state.word2 | state.word83;
        state.word83 = state.word143 ^ state.word83;
        state.word83 = state.word157 | state.word83;
        state.word37 = state.word125 & state.word37;
        state.word37 = state.word61 ^ state.word37;
        state.word143 = state.word142 & ~state.word37;
        state.word143 = state.word61 ^ state.word143;
        state.word143 = state.word2 | state.word143;
        state.word143 = state.word155 ^ state.word143;
        state.word83 = state.word143 ^ state.word83;

        // word83 is XORed with word8, still at its entry value, and then serves as the mask in the
        // word22/word67/word29 group.
        state.word83 = state.word83 ^ state.word8;
        state.word150 = state.word37 ^ state.word150;
        state.word150 = state.word150 & ~state.word2;
        state.word150 = state.word108 ^ state.word150;
        state.word150 = state.word157 | state.word150;
        state.word150 = state.word110 ^ state.word150;
        state.word159 = state.word150 ^ state.word159;
        state.word150 = state.word154 & ~state.word159;
        state.word150 = state.word15 | state.word150;
        state.word110 = state.word125 & ~state.word156;
        state.word110 = state.word61 ^ state.word110;
        state.word145 = state.word110 ^ state.word145;
        state.word169 = state.word145 ^ state.word169;
        state.word118 = state.word169 ^ state.word118;
        state.word160 = state.word118 ^ state.word160;
        // word118 takes word141 OR word160 here and is XORed with word0 in the word164 group.
        state.word118 = state.word141 | state.word160;
        state.word151 = state.word104 & ~state.word151;
        state.word123 = state.word151 ^ state.word123;
        state.word123 = state.word146 | state.word123;
        state.word123 = state.word147 ^ state.word123;
        // word161 accumulates this chain and masks the word50, word19, word21, word95, word27,
        // word7 and word89 values prepared earlier.
        state.word161 = state.word123 ^ state.word161;
        state.word50 = state.word161 & ~state.word50;
        state.word50 = state.word93 ^ state.word50;
        state.word19 = state.word161 & state.word19;
        state.word19 = state.word32 ^ state.word19;
        state.word21 = state.word161 & ~state.word21;
        state.word21 = state.word39 ^ state.word21;
        state.word21 = state.word135 | state.word21;
        state.word21 = state.word19 ^ state.word21;
        // word28, read at the start to mask word7, is updated here, so the next call starts from
        // this new value.
        state.word28 = state.word21 ^ state.word28;
        state.word95 = state.word161 & state.word95;
        state.word95 = state.word20 ^ state.word95;
        state.word95 = state.word95 & ~state.word135;
        state.word27 = state.word161 & state.word27;
        state.word27 = state.word7 ^ state.word27;
        state.word27 = state.word135 | state.word27;
        state.word7 = state.word161 & ~state.word94;
        state.word7 = state.word94 ^ state.word7;

        state.word7 = state.word7 & ~state.word135;
        state.word7 = state.word50 ^ state.word7;
        state.word51 = state.word7 ^ state.word51;
        state.word7 = state.word51 & ~state.word58;
        state.word50 = state.word152 ^ state.word51;
        state.word92 = state.word161 & state.word92;
        state.word89 = state.word161 & ~state.word89;

        state.word89 = state.word90 ^ state.word89;
        state.word27 = state.word89 ^ state.word27;
        state.word109 = state.word27 ^ state.word109;
        state.word34 = state.word161 & ~state.word34;
        state.word34 = state.word91 ^ state.word34;
        state.word95 = state.word34 ^ state.word95;
        // word162 accumulates this chain; word95 is then set to word158 XOR word162.
        state.word162 = state.word95 ^ state.word162;

        state.word95 = state.word158 ^ state.word162;

        // word34, word90 and word19 all become word168 OR word162. word20 equals word27, since
        // word162 AND NOT (word162 AND NOT word158) is word162 AND word158, and word93 equals
        // word39 (word158 OR word162).
        state.word34 = state.word168 | state.word162;
        state.word91 = state.word162 & ~state.word168;
        state.word27 = state.word158 & state.word162;
        state.word89 = state.word131 & state.word27;
        state.word90 = state.word168 | state.word162;
        state.word94 = state.word162 & ~state.word158;
        state.word20 = state.word162 & ~state.word94;
        state.word21 = state.word131 & state.word162;
        state.word19 = state.word168 | state.word162;
        state.word39 = state.word158 | state.word162;
        state.word32 = state.word158 & ~state.word162;
        state.word93 = state.word162 | state.word32;
        state.word163 = state.word104 & ~state.word163;
        state.word163 = state.word163 & state.word107;
        state.word163 = state.word144 ^ state.word163;
        state.word163 = state.word146 | state.word163;
        state.word163 = state.word115 ^ state.word163;
        // word41 accumulates the word163 chain and then masks word67, word68, word30 and word59,
        // pulling in results from the word44 block.
        state.word41 = state.word163 ^ state.word41;
        state.word67 = state.word41 & ~state.word67;
        state.word67 = state.word70 ^ state.word67;
        // word67, word29, word22 and word11 are the four operands from which the masks below are
        // built, with word83 as the final mask.
        state.word67 = state.word67 ^ state.word104;
        state.word70 = state.word67 | state.word29;
        state.word163 = state.word22 & ~state.word70;
        state.word115 = state.word70 & ~state.word11;
        state.word144 = state.word70 ^ state.word22;
        state.word144 = state.word144 & state.word11;
        state.word123 = state.word22 & state.word70;
        state.word123 = state.word11 & ~state.word123;
        state.word123 = state.word22 ^ state.word123;
        state.word147 = state.word70 & ~state.word29;
        state.word151 = state.word22 & ~state.word147;
        state.word151 = state.word67 ^ state.word151;
        state.word151 = state.word151 & state.word11;
        state.word169 = state.word22 & ~state.word147;
        state.word163 = state.word147 ^ state.word163;
        state.word163 = state.word11 & ~state.word163;
        state.word147 = state.word22 & ~state.word70;
        state.word145 = state.word22 & state.word67;
        state.word145 = state.word70 ^ state.word145;
        // word70 is overwritten with word29 AND NOT word67 only after word163, word115, word144,
        // word123 and word147 have read the earlier word67 OR word29.
        state.word70 = state.word29 & ~state.word67;
        state.word110 = state.word22 & ~state.word67;
        state.word110 = state.word29 ^ state.word110;
        state.word110 = state.word11 & ~state.word110;
        state.word108 = state.word67 & state.word11;
        state.word37 = state.word67 & state.word29;
        state.word143 = state.word22 & state.word37;
        state.word143 = state.word11 & ~state.word143;
        state.word155 = state.word29 & ~state.word37;
        state.word76 = state.word11 & ~state.word155;
        state.word76 = state.word145 ^ state.word76;
        state.word76 = state.word83 & ~state.word76;
        state.word147 = state.word155 ^ state.word147;
        state.word147 = state.word11 | state.word147;
        state.word147 = state.word22 ^ state.word147;
        state.word76 = state.word147 ^ state.word76;
        state.word147 = state.word37 ^ state.word22;
        state.word155 = state.word147 & state.word11;
        state.word155 = state.word29 ^ state.word155;
        state.word155 = state.word83 & state.word155;
        state.word115 = state.word147 ^ state.word115;
        state.word169 = state.word37 ^ state.word169;
        state.word82 = state.word169 ^ state.word82;
        state.word169 = state.word22 & ~state.word67;
        state.word144 = state.word169 ^ state.word144;
        state.word144 = state.word83 & ~state.word144;
        state.word144 = state.word123 ^ state.word144;
        state.word123 = state.word22 & state.word67;
        state.word123 = state.word123 & state.word11;
        // word155 must absorb word123 before word123 is reduced to word83 AND NOT word123 on the
        // next line.
        state.word155 = state.word123 ^ state.word155;
        state.word123 = state.word83 & ~state.word123;
        state.word169 = state.word67 & ~state.word29;
        state.word110 = state.word169 ^ state.word110;
        state.word110 = state.word83 & state.word110;
        state.word110 = state.word82 ^ state.word110;
        state.word169 = state.word22 & state.word169;
        state.word169 = state.word37 ^ state.word169;
        state.word82 = state.word11 | state.word169;
        state.word82 = state.word83 & ~state.word82;
        state.word82 = state.word115 ^ state.word82;
        state.word108 = state.word169 ^ state.word108;
        state.word108 = state.word83 & ~state.word108;
        state.word169 = state.word67 ^ state.word29;
        state.word81 = state.word169 ^ state.word81;
        state.word143 = state.word81 ^ state.word143;
        state.word123 = state.word143 ^ state.word123;
        state.word143 = state.word22 & state.word169;
        state.word143 = state.word37 ^ state.word143;
        state.word151 = state.word143 ^ state.word151;
        state.word151 = state.word151 ^ state.word83;
        state.word169 = state.word22 & ~state.word169;
        state.word169 = state.word70 ^ state.word169;
        state.word163 = state.word169 ^ state.word163;
        state.word108 = state.word163 ^ state.word108;

        state.word68 = state.word68 & state.word41;
        state.word68 = state.word46 ^ state.word68;
        state.word164 = state.word68 ^ state.word164;
        state.word68 = state.word164 & ~state.word141;
        state.word46 = state.word141 | state.word164;
        state.word163 = state.word164 ^ state.word160;
        state.word169 = state.word141 | state.word163;
        state.word70 = state.word141 | state.word163;
        // The two steps give word70 = word141 AND NOT word163 by the (a | b) ^ b pattern.
        state.word70 = state.word163 ^ state.word70;
        state.word143 = state.word163 ^ state.word141;
        state.word68 = state.word163 ^ state.word68;
        state.word163 = state.word160 & ~state.word164;
        state.word37 = state.word163 & ~state.word141;
        state.word37 = state.word163 ^ state.word37;
        state.word81 = state.word164 & ~state.word160;
        state.word115 = state.word81 & ~state.word141;
        state.word147 = state.word164 & state.word160;
        // word145 equals word160 AND NOT word164, the same value word163 holds, because word147 is
        // word164 AND word160.
        state.word145 = state.word160 & ~state.word147;
        state.word124 = state.word141 | state.word145;
        state.word124 = state.word147 ^ state.word124;
        state.word148 = state.word141 | state.word145;
        state.word148 = state.word145 ^ state.word148;
        state.word23 = state.word141 | state.word145;
        state.word23 = state.word164 ^ state.word23;
        state.word5 = state.word147 ^ state.word141;
        state.word98 = state.word147 & ~state.word141;
        // word0 is reused once more as word160 OR word164; its previous value was consumed by
        // word43 and word105.
        state.word0 = state.word160 | state.word164;
        state.word56 = state.word0 & ~state.word141;
        state.word56 = state.word145 ^ state.word56;
        state.word145 = state.word141 | state.word0;
        state.word145 = state.word0 ^ state.word145;
        state.word54 = state.word0 & ~state.word141;
        state.word54 = state.word147 ^ state.word54;
        state.word118 = state.word0 ^ state.word118;
        state.word138 = state.word0 & ~state.word160;
        state.word112 = state.word141 | state.word138;
        state.word112 = state.word160 ^ state.word112;

        state.word138 = state.word141 | state.word138;
        state.word138 = state.word81 ^ state.word138;
        state.word169 = state.word0 ^ state.word169;
        state.word81 = state.word164 & ~state.word141;
        state.word81 = state.word0 ^ state.word81;
        state.word0 = state.word164 & ~state.word141;
        state.word0 = state.word163 ^ state.word0;
        state.word30 = state.word41 & state.word30;
        state.word30 = state.word26 ^ state.word30;

        // word45, the selector of the early block, is updated here, so the next call masks with
        // the new value.
        state.word45 = state.word30 ^ state.word45;
        state.word59 = state.word41 & ~state.word59;
        state.word59 = state.word42 ^ state.word59;
        state.word9 = state.word59 ^ state.word9;
        state.word59 = state.word9 & ~state.word11;
        // word42 equals word9 AND word11, the same value word30 gets next, because word59 is word9
        // AND NOT word11.
        state.word42 = state.word9 & ~state.word59;
        state.word30 = state.word9 & state.word11;

        state.word26 = state.word11 & ~state.word9;

        // word163 and word139 both end as word11 OR word9.
        state.word163 = state.word26 | state.word9;
        state.word139 = state.word11 | state.word9;
        state.word55 = state.word28 & state.word9;

        // word8 is rebuilt only here, after all reads of its entry value; word165 absorbs it, but
        // the word8 stored at the end is word86 AND word97 from a later line.
        state.word8 = state.word104 & ~state.word8;
        state.word8 = state.word114 ^ state.word8;
        state.word8 = state.word117 & ~state.word8;
        state.word8 = state.word103 ^ state.word8;
        state.word8 = state.word120 & state.word8;
        state.word8 = state.word116 ^ state.word8;
        state.word165 = state.word8 ^ state.word165;
        state.word134 = state.word165 | state.word134;
        state.word134 = state.word4 ^ state.word134;
        state.word71 = state.word165 | state.word71;
        state.word71 = state.word105 ^ state.word71;
        state.word73 = state.word73 & ~state.word165;
        state.word73 = state.word43 ^ state.word73;
        // word166 masks several results of this block; word167 then accumulates the combined
        // word73 value.
        state.word73 = state.word73 & state.word166;
        state.word137 = state.word165 | state.word137;
        state.word137 = state.word149 ^ state.word137;
        state.word73 = state.word137 ^ state.word73;
        state.word167 = state.word73 ^ state.word167;
        state.word73 = state.word165 & ~state.word85;
        // word137 reduces to word85 OR word165 before it is masked by word86 and XORed with
        // word165.
        state.word137 = state.word85 | state.word73;
        state.word137 = state.word86 & state.word137;
        state.word137 = state.word165 ^ state.word137;
        state.word12 = state.word137 ^ state.word12;
        state.word12 = state.word161 & state.word12;
        state.word149 = state.word86 & state.word73;
        state.word43 = state.word88 & ~state.word73;
        state.word105 = state.word86 & state.word73;
        // word105 becomes word73 AND NOT word86 by the (a & b) ^ b pattern.
        state.word105 = state.word73 ^ state.word105;
        state.word66 = state.word66 & ~state.word165;
        state.word66 = state.word52 ^ state.word66;

        state.word66 = state.word166 & ~state.word66;
        state.word52 = state.word165 | state.word85;
        state.word73 = state.word86 & ~state.word52;
        state.word97 = state.word73 ^ state.word97;
        state.word92 = state.word97 ^ state.word92;
        state.word92 = state.word166 & ~state.word92;
        state.word84 = state.word52 ^ state.word84;
        state.word84 = state.word88 & ~state.word84;
        state.word52 = state.word52 ^ state.word86;
        state.word52 = state.word88 & ~state.word52;
        state.word97 = state.word85 & ~state.word165;
        // word4 equals word85 AND word165, because word97 holds word85 AND NOT word165 at this
        // point.
        state.word4 = state.word85 & ~state.word97;
        state.word96 = state.word4 ^ state.word96;
        state.word8 = state.word86 & state.word97;
        state.word97 = state.word97 ^ state.word86;
        state.word116 = state.word97 & ~state.word88;
        state.word116 = state.word161 & ~state.word116;
        state.word43 = state.word97 ^ state.word43;
        state.word97 = state.word97 & ~state.word88;
        state.word97 = state.word73 ^ state.word97;
        state.word97 = state.word161 & state.word97;
        state.word120 = state.word86 & state.word165;
        // word120 ends as word165 AND NOT word86; it was last read as a mask for word8.
        state.word120 = state.word165 ^ state.word120;
        state.word103 = state.word165 ^ state.word85;
        state.word114 = state.word103 ^ state.word86;
        state.word114 = state.word114 & state.word88;
        // word114 ends as ((word165 XOR word85 XOR word86) AND word88) XOR word137. As with every
        // word left changed here, the next call reads it.
        state.word114 = state.word137 ^ state.word114;
    }
}
