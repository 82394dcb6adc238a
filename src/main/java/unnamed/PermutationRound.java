/*
 * Updates a shared CipherState in place through one long, fixed run of word-wide Boolean steps,
 * and serves as a RoundFunction whose transform ignores its byte arguments. The constructor only
 * stores the state reference. Each transform call then reads words as they stand when it starts
 * and as earlier lines of the same call have rewritten them, and it writes every result back into
 * the same fields. Many fields first act as inputs carried in from before the call and are later
 * reused as scratch registers, so the meaning of a word at any step depends on which step last
 * wrote it. The steps use only XOR, OR, AND, and AND with a complemented operand.
 */
package unnamed;

/**
 * Round function that mixes the shared cipher state words with a fixed
 * sequence of bitwise operations.
 */
final class PermutationRound implements RoundFunction
{
  /**
   * Only the reference is held, so any other code holding the same CipherState sees every word
   * this round rewrites. The outcome of a call depends on all the words as they stand when it
   * begins, including words left by a previous call. The method takes no lock, so the caller must
   * keep calls that share one state from overlapping.
   */
  private CipherState state;
  
  /**
   * A null state is accepted here and only fails with a NullPointerException on the first field
   * access in transform.
   */
  PermutationRound(CipherState state)
  {
    // No copy is taken here, so later writes to this CipherState through other references are
    // exactly what transform will read.
    this.state = state;
  }
  
  // The byte arrays are not read; the round works on the state words only.
  @Override
  public final void transform(byte[] input, byte[] output)
  {
    // Every operator acts on each bit position separately, so bit i of any result depends only on
    // bit i of the words it reads. Looking at four bits, word2 = 0110 and word1 = 0011 leave word1
    // = 0101 after this step.
    state.word1 = state.word2 ^ state.word1;
    // This step reads the word1 just written above, not the value word1 had on entry, so swapping
    // these two statements would change word3 and everything derived from it.
    state.word3 = state.word1 ^ state.word3;
    state.word3 = state.word4 | state.word3;
    state.word5 = state.word6 | state.word5;
    state.word5 = state.word7 ^ state.word5;
    state.word8 = state.word5 ^ state.word8;
    state.word9 = state.word8 ^ state.word9;
    // word8 was just XORed into word9 one step earlier and now becomes a scratch value. It is
    // reassigned many more times below, so each read of word8 sees only its latest write.
    state.word8 = state.word10 & state.word9;
    state.word5 = state.word8 ^ state.word11;
    state.word7 = state.word9 ^ state.word10;
    state.word1 = state.word7 ^ state.word11;
    // The form a & ~b keeps the bits of a where b is 0. For example, word7 = 1010 and word12 =
    // 0110 give 1010 & 1001 = 1000, which the next step XORs with the new word1.
    state.word2 = state.word7 & ~state.word12;
    state.word2 = state.word1 ^ state.word2;
    // Over these two steps, word13 ends as word12 with every bit cleared where both word11 and
    // word7 are set.
    state.word13 = state.word11 & state.word7;
    state.word13 = state.word12 & ~state.word13;
    state.word14 = state.word9 | state.word10;
    // Steps of the form x = y ^ x fold a fresh value into a word carried from before the call, so
    // the result depends on that incoming word; word15 is folded here and then passed on into
    // word16.
    state.word15 = state.word14 ^ state.word15;
    state.word16 = state.word15 ^ state.word16;
    state.word17 = state.word9 ^ state.word17;
    state.word15 = state.word12 & ~state.word17;
    state.word14 = state.word10 & ~state.word9;
    state.word18 = state.word14 ^ state.word18;
    state.word19 = state.word18 & state.word12;
    state.word19 = state.word1 ^ state.word19;
    // Because word14 is word10 & ~word9, this step leaves word20 equal to word10 & word9. With
    // word10 = 1100 and word9 = 1010, word14 = 0100 and word20 = 1100 & 1011 = 1000.
    state.word20 = state.word10 & ~state.word14;
    state.word21 = state.word11 & ~state.word20;
    state.word21 = state.word8 ^ state.word21;
    state.word22 = state.word20 ^ state.word22;
    state.word23 = state.word22 ^ state.word23;
    // The pair of steps x & ~y followed by ^ y gives x | y, because the two parts share no set
    // bits. With word11 = 0110 and word14 = 0100 the result is 0010 ^ 0100 = 0110, which is then
    // masked by word12 and XORed with word1.
    state.word22 = state.word11 & ~state.word14;
    state.word22 = state.word14 ^ state.word22;
    state.word22 = state.word22 & state.word12;
    state.word22 = state.word1 ^ state.word22;
    // word8 is rebuilt twice in quick succession. The first product is consumed at once by word15,
    // and the second starts a new chain that ends by folding in word21.
    state.word8 = state.word11 & state.word14;
    state.word15 = state.word8 ^ state.word15;
    state.word8 = state.word11 & ~state.word14;
    state.word8 = state.word9 ^ state.word8;
    state.word8 = state.word12 & ~state.word8;
    state.word8 = state.word21 ^ state.word8;
    // word21 becomes word9 & ~word10, so OR-ing word10 back in gives word9 | word10. With word9 =
    // 1010 and word10 = 1100, 0010 | 1100 = 1110.
    state.word21 = state.word9 & ~state.word10;
    state.word24 = state.word21 | state.word10;
    state.word24 = state.word11 & state.word24;
    state.word24 = state.word7 ^ state.word24;
    state.word24 = state.word12 & state.word24;
    state.word24 = state.word5 ^ state.word24;
    // The product word11 & word21 is formed several times in the following steps. word21 does not
    // change between them, so each copy starts from the same bits before taking its own chain of
    // masks and XORs.
    state.word5 = state.word11 & state.word21;
    state.word5 = state.word9 ^ state.word5;
    state.word13 = state.word5 ^ state.word13;
    state.word7 = state.word12 & ~state.word5;
    state.word7 = state.word1 ^ state.word7;
    // The old word1 was last read just above; from here word1 is a scratch product of word11,
    // word21 and word12.
    state.word1 = state.word11 & state.word21;
    state.word1 = state.word1 & state.word12;
    state.word25 = state.word21 ^ state.word25;
    state.word26 = state.word25 & ~state.word12;
    state.word26 = state.word17 ^ state.word26;
    state.word25 = state.word12 | state.word25;
    state.word25 = state.word18 ^ state.word25;
    state.word17 = state.word11 & state.word21;
    state.word17 = state.word14 ^ state.word17;
    state.word17 = state.word12 | state.word17;
    state.word17 = state.word5 ^ state.word17;
    state.word5 = state.word11 & ~state.word21;
    state.word5 = state.word21 ^ state.word5;
    state.word5 = state.word12 & state.word5;
    state.word5 = state.word9 ^ state.word5;
    // This time word21 itself receives the product, so every later read of word21 sees the product
    // and no longer sees word9 & ~word10.
    state.word21 = state.word11 & state.word21;
    state.word21 = state.word10 ^ state.word21;
    state.word21 = state.word12 | state.word21;
    state.word21 = state.word18 ^ state.word21;
    state.word18 = state.word11 & state.word9;
    state.word18 = state.word20 ^ state.word18;
    state.word1 = state.word18 ^ state.word1;
    // Here a second group of steps starts, driven by other incoming words. word18 is overwritten
    // with word27 & word6, and these two words are read before either is reassigned further down.
    state.word18 = state.word27 & state.word6;
    state.word28 = state.word18 ^ state.word28;
    state.word28 = state.word29 & state.word28;
    state.word28 = state.word30 ^ state.word28;
    state.word31 = state.word28 ^ state.word31;
    // word28 is rebuilt through a chain of alternating masks and XORs, each step reading the one
    // before. A change to any of word18, word32, word33, word29, word34, word35 or word36
    // therefore reaches word37.
    state.word28 = state.word18 & ~state.word32;
    state.word28 = state.word33 ^ state.word28;
    state.word28 = state.word29 & ~state.word28;
    state.word28 = state.word34 ^ state.word28;
    state.word28 = state.word35 | state.word28;
    state.word28 = state.word36 ^ state.word28;
    state.word37 = state.word28 ^ state.word37;
    // word38 becomes the pivot for the next long stretch. Most of the following steps either mask
    // a word with word38, OR it in, or clear bits by ~word38, so any bit that differs in word38
    // can change all of them.
    state.word38 = state.word37 ^ state.word38;
    state.word23 = state.word38 & ~state.word23;
    state.word23 = state.word17 ^ state.word23;
    state.word23 = state.word23 & state.word39;
    state.word15 = state.word38 & ~state.word15;
    state.word15 = state.word13 ^ state.word15;
    state.word13 = state.word40 | state.word38;
    state.word13 = state.word41 ^ state.word13;
    state.word13 = state.word42 | state.word13;
    state.word17 = state.word38 & state.word43;
    state.word17 = state.word40 ^ state.word17;
    state.word17 = state.word42 | state.word17;
    state.word40 = state.word44 & ~state.word38;
    state.word40 = state.word45 ^ state.word40;
    state.word17 = state.word40 ^ state.word17;
    state.word17 = state.word17 & ~state.word46;
    // word47 is read here with its incoming value. word57, read on the next step, is also not yet
    // written in this call; it is assigned only further down, so this step sees the value it had
    // before transform began.
    state.word47 = state.word47 | state.word38;
    state.word47 = state.word57 ^ state.word47;
    state.word47 = state.word42 | state.word47;
    state.word8 = state.word38 & state.word8;
    state.word8 = state.word25 ^ state.word8;
    state.word48 = state.word48 & ~state.word38;
    state.word48 = state.word45 ^ state.word48;
    state.word49 = state.word48 ^ state.word49;
    state.word50 = state.word50 & ~state.word38;
    state.word50 = state.word12 ^ state.word50;
    state.word50 = state.word50 & ~state.word42;
    state.word51 = state.word51 & ~state.word38;
    state.word51 = state.word42 | state.word51;
    state.word16 = state.word38 & ~state.word16;
    state.word16 = state.word1 ^ state.word16;
    state.word16 = state.word39 & ~state.word16;
    state.word16 = state.word15 ^ state.word16;
    state.word52 = state.word16 ^ state.word52;
    // Unlike the surrounding masks, word38 is XORed in directly here, so every set bit of word38
    // flips the matching bit of word53 before word53 is folded into word54.
    state.word53 = state.word53 ^ state.word38;
    state.word54 = state.word53 ^ state.word54;
    state.word5 = state.word38 & ~state.word5;
    state.word5 = state.word7 ^ state.word5;
    state.word23 = state.word5 ^ state.word23;
    state.word55 = state.word23 ^ state.word55;
    state.word56 = state.word56 & ~state.word38;
    state.word56 = state.word41 ^ state.word56;
    state.word13 = state.word56 ^ state.word13;
    state.word13 = state.word13 & ~state.word46;
    state.word13 = state.word54 ^ state.word13;
    // word58 receives the XOR of several chains built on word38. Only after that is word13 reused
    // to hold word59 | word58, so the value word13 held just before is used only through word58.
    state.word58 = state.word13 ^ state.word58;
    state.word13 = state.word59 | state.word58;
    state.word19 = state.word38 & state.word19;
    state.word19 = state.word22 ^ state.word19;
    state.word19 = state.word39 & ~state.word19;
    state.word60 = state.word38 & state.word60;
    state.word60 = state.word42 | state.word60;
    state.word26 = state.word38 & ~state.word26;
    state.word26 = state.word24 ^ state.word26;
    state.word26 = state.word39 & state.word26;
    state.word26 = state.word8 ^ state.word26;
    state.word61 = state.word26 ^ state.word61;
    // Clearing the bits set in word38 and then XORing in word2 means that, at positions where
    // word38 is 1, word21 simply becomes word2.
    state.word21 = state.word38 & ~state.word21;
    state.word21 = state.word2 ^ state.word21;
    state.word19 = state.word21 ^ state.word19;
    // word4 is folded in with its incoming value; it is not assigned until a later group, so this
    // step does not see the later contents.
    state.word19 = state.word19 ^ state.word4;
    state.word62 = state.word62 & ~state.word38;
    state.word62 = state.word12 ^ state.word62;
    state.word50 = state.word62 ^ state.word50;
    state.word50 = state.word46 | state.word50;
    state.word50 = state.word49 ^ state.word50;
    state.word63 = state.word50 ^ state.word63;
    // word49 ends as (word52 | word63) ^ word63, which equals word52 & ~word63. With word52 = 1100
    // and word63 = 1010, the OR is 1110 and the XOR leaves 0100.
    state.word50 = state.word52 | state.word63;
    state.word49 = state.word52 | state.word63;
    state.word49 = state.word63 ^ state.word49;
    // word62, word21 and word2 all receive the same value word63 & ~word52. Each copy is later
    // changed by a different chain, so they must stay separate fields.
    state.word62 = state.word63 & ~state.word52;
    state.word21 = state.word63 & ~state.word52;
    state.word2 = state.word63 & ~state.word52;
    state.word64 = state.word64 | state.word38;
    state.word64 = state.word44 ^ state.word64;
    state.word47 = state.word64 ^ state.word47;
    state.word65 = state.word65 | state.word38;
    state.word60 = state.word65 ^ state.word60;
    state.word60 = state.word46 | state.word60;
    state.word60 = state.word47 ^ state.word60;
    state.word66 = state.word60 ^ state.word66;
    // word60 keeps the bits of word66 where word67 is 0; the earlier word60 value was consumed by
    // the word66 update just above.
    state.word60 = state.word66 & ~state.word67;
    state.word68 = state.word68 | state.word38;
    state.word68 = state.word57 ^ state.word68;
    state.word51 = state.word68 ^ state.word51;
    state.word17 = state.word51 ^ state.word17;
    state.word69 = state.word17 ^ state.word69;
    state.word17 = state.word61 & ~state.word69;
    // word18 still holds word27 & word6 from the start of this group, because nothing in between
    // writes it. Both word51 and the new word18 start from that value with word32's bits cleared,
    // and word18 is overwritten only after word51 has read it.
    state.word51 = state.word18 & ~state.word32;
    state.word51 = state.word29 & state.word51;
    state.word18 = state.word18 & ~state.word32;
    state.word18 = state.word70 ^ state.word18;
    state.word51 = state.word18 ^ state.word51;
    state.word51 = state.word35 | state.word51;
    state.word51 = state.word71 ^ state.word51;
    state.word3 = state.word51 ^ state.word3;
    // word72 receives the folded value and then drives the whole next group through word73, word74
    // and word75. word3 is free for reuse at once because its old value was consumed in the step
    // before.
    state.word72 = state.word3 ^ state.word72;
    state.word3 = state.word73 | state.word72;
    state.word51 = state.word74 | state.word72;
    state.word71 = state.word51 & ~state.word75;
    state.word18 = state.word73 | state.word51;
    state.word70 = state.word51 & ~state.word75;
    state.word68 = state.word51 & ~state.word74;
    state.word57 = state.word75 | state.word51;
    state.word47 = state.word72 ^ state.word74;
    // word65 is built twice in this group from the same OR. The first version feeds word76; the
    // second replaces it and feeds word18.
    state.word65 = state.word75 | state.word47;
    state.word65 = state.word72 ^ state.word65;
    state.word64 = state.word47 & ~state.word73;
    state.word76 = state.word47 ^ state.word76;
    state.word76 = state.word76 & ~state.word73;
    state.word76 = state.word65 ^ state.word76;
    // (word75 | word47) ^ word47 equals word75 & ~word47. For example, word75 = 1100 and word47 =
    // 1010 give 1110 ^ 1010 = 0100.
    state.word65 = state.word75 | state.word47;
    state.word65 = state.word47 ^ state.word65;
    state.word18 = state.word65 ^ state.word18;
    state.word18 = state.word77 | state.word18;
    state.word18 = state.word76 ^ state.word18;
    state.word18 = state.word18 & ~state.word78;
    state.word76 = state.word47 ^ state.word75;
    state.word65 = state.word79 & state.word72;
    state.word44 = state.word72 ^ state.word77;
    state.word26 = state.word44 ^ state.word79;
    // Both word24 and, three steps later, word8 are formed as word79 & ~word8 from the same OR of
    // word77 and word72. That leaves word8 equal to the word24 value that was just XORed into
    // word80.
    state.word8 = state.word77 | state.word72;
    state.word24 = state.word79 & ~state.word8;
    state.word80 = state.word24 ^ state.word80;
    state.word80 = state.word81 & ~state.word80;
    state.word8 = state.word79 & ~state.word8;
    state.word24 = state.word72 & ~state.word74;
    state.word22 = state.word24 & ~state.word75;
    state.word22 = state.word68 ^ state.word22;
    state.word22 = state.word73 | state.word22;
    state.word70 = state.word24 ^ state.word70;
    state.word70 = state.word70 & ~state.word73;
    state.word54 = state.word24 & ~state.word75;
    state.word54 = state.word72 ^ state.word54;
    state.word22 = state.word54 ^ state.word22;
    state.word24 = state.word24 & ~state.word75;
    state.word24 = state.word47 ^ state.word24;
    state.word82 = state.word24 ^ state.word82;
    state.word82 = state.word82 & ~state.word77;
    state.word82 = state.word22 ^ state.word82;
    state.word82 = state.word82 | state.word78;
    // Since word22 is word72 & word74, word24 becomes word74 & ~word72. With word74 = 1100 and
    // word72 = 1010, word22 = 1000 and word24 = 1100 & 0111 = 0100.
    state.word22 = state.word72 & state.word74;
    state.word24 = state.word74 & ~state.word22;
    state.word47 = state.word75 | state.word24;
    state.word47 = state.word68 ^ state.word47;
    state.word47 = state.word47 & ~state.word73;
    state.word68 = state.word75 | state.word24;
    state.word3 = state.word68 ^ state.word3;
    state.word3 = state.word3 & ~state.word77;
    state.word68 = state.word73 | state.word68;
    state.word68 = state.word76 ^ state.word68;
    state.word57 = state.word24 ^ state.word57;
    state.word64 = state.word57 ^ state.word64;
    state.word64 = state.word64 & ~state.word77;
    state.word57 = state.word57 & ~state.word73;
    state.word57 = state.word72 ^ state.word57;
    state.word64 = state.word57 ^ state.word64;
    state.word64 = state.word78 | state.word64;
    state.word57 = state.word22 & ~state.word75;
    state.word57 = state.word22 ^ state.word57;
    state.word57 = state.word57 & ~state.word73;
    // word71 still holds the value formed from word51 and word75 near the start of this group,
    // because it has not been written since. Here word22 and then word73 are XORed directly into
    // it.
    state.word71 = state.word22 ^ state.word71;
    state.word71 = state.word71 ^ state.word73;
    state.word24 = state.word75 | state.word22;
    state.word24 = state.word51 ^ state.word24;
    state.word70 = state.word24 ^ state.word70;
    state.word22 = state.word22 & ~state.word75;
    state.word22 = state.word72 ^ state.word22;
    state.word57 = state.word22 ^ state.word57;
    state.word57 = state.word57 & ~state.word77;
    state.word57 = state.word71 ^ state.word57;
    state.word64 = state.word57 ^ state.word64;
    // word27 is folded only now, so the earlier read of word27 in the word18 product used its
    // incoming value. The later reads that combine word27 with word109 and word29 see this new
    // value.
    state.word27 = state.word64 ^ state.word27;
    // word64 is reused as word74 & ~word72, which starts the word83 and word84 chain folding into
    // word85.
    state.word64 = state.word74 & ~state.word72;
    state.word83 = state.word64 ^ state.word83;
    state.word84 = state.word83 ^ state.word84;
    state.word84 = state.word77 | state.word84;
    state.word84 = state.word70 ^ state.word84;
    state.word82 = state.word84 ^ state.word82;
    state.word85 = state.word82 ^ state.word85;
    // Five words receive the same value word85 | word58, and word51 then becomes word85 & ~word58
    // through the identity (a | b) ^ b = a & ~b. With word85 = 1100 and word58 = 1010, the OR is
    // 1110 and word51 is 0100.
    state.word82 = state.word85 | state.word58;
    state.word84 = state.word58 & ~state.word85;
    state.word70 = state.word85 | state.word58;
    state.word57 = state.word59 & state.word70;
    state.word57 = state.word84 ^ state.word57;
    state.word57 = state.word55 | state.word57;
    state.word70 = state.word70 & ~state.word55;
    state.word71 = state.word58 & ~state.word85;
    state.word22 = state.word85 | state.word58;
    state.word24 = state.word85 | state.word58;
    state.word51 = state.word85 | state.word58;
    state.word51 = state.word58 ^ state.word51;
    state.word47 = state.word83 ^ state.word47;
    state.word47 = state.word47 ^ state.word77;
    state.word18 = state.word47 ^ state.word18;
    // word86 is folded here, and from it word18 is rebuilt as word86 ^ word63. The following steps
    // derive a family of values from word86, word63 and word52 that the word140 group consumes
    // later.
    state.word86 = state.word18 ^ state.word86;
    state.word18 = state.word86 ^ state.word63;
    state.word21 = state.word18 ^ state.word21;
    state.word47 = state.word18 & ~state.word52;
    state.word47 = state.word86 ^ state.word47;
    state.word83 = state.word18 ^ state.word52;
    state.word76 = state.word86 & state.word63;
    state.word50 = state.word76 ^ state.word50;
    // word54 ends as word63 & ~(word63 & ~word86), which is word63 & word86. With word63 = 1100
    // and word86 = 1010, word76 = 0100 and word54 = 1000.
    state.word76 = state.word63 & ~state.word86;
    state.word54 = state.word63 & ~state.word76;
    state.word56 = state.word76 & ~state.word52;
    state.word56 = state.word63 ^ state.word56;
    state.word41 = state.word76 ^ state.word52;
    state.word23 = state.word76 & ~state.word52;
    state.word23 = state.word86 ^ state.word23;
    state.word5 = state.word86 & ~state.word63;
    state.word62 = state.word5 ^ state.word62;
    state.word7 = state.word52 | state.word5;
    state.word7 = state.word5 ^ state.word7;
    state.word53 = state.word52 | state.word5;
    state.word16 = state.word5 & ~state.word52;
    state.word5 = state.word63 | state.word5;
    state.word15 = state.word5 & ~state.word52;
    state.word5 = state.word5 & ~state.word52;
    state.word5 = state.word54 ^ state.word5;
    // word1 and then word48 are rebuilt from word63 | word86, and the old word1 is no longer
    // needed because it was consumed when word16 was formed.
    state.word1 = state.word63 | state.word86;
    state.word15 = state.word1 ^ state.word15;
    state.word48 = state.word52 | state.word1;
    state.word48 = state.word18 ^ state.word48;
    state.word64 = state.word64 & ~state.word73;
    state.word3 = state.word64 ^ state.word3;
    state.word3 = state.word78 | state.word3;
    state.word64 = state.word77 | state.word64;
    state.word64 = state.word68 ^ state.word64;
    state.word3 = state.word64 ^ state.word3;
    // word87 is folded here and then serves as the mask in the word140 group, where several
    // intermediate values are ORed with or cleared by word87.
    state.word87 = state.word3 ^ state.word87;
    state.word3 = state.word72 & state.word77;
    state.word65 = state.word3 ^ state.word65;
    state.word3 = state.word79 & state.word3;
    // word64 becomes word77 & ~word72, and word65 two steps later becomes word77 & ~word64, which
    // is word77 & word72.
    state.word64 = state.word77 & ~state.word72;
    state.word68 = state.word64 | state.word10;
    state.word68 = state.word65 ^ state.word68;
    state.word68 = state.word81 & ~state.word68;
    state.word65 = state.word77 & ~state.word64;
    state.word45 = state.word65 & ~state.word10;
    state.word25 = state.word79 & ~state.word65;
    state.word25 = state.word72 ^ state.word25;
    state.word65 = state.word10 | state.word65;
    state.word65 = state.word72 ^ state.word65;
    state.word65 = state.word81 & ~state.word65;
    state.word40 = state.word79 & state.word64;
    state.word88 = state.word64 ^ state.word88;
    state.word88 = state.word88 | state.word10;
    state.word88 = state.word25 ^ state.word88;
    state.word25 = state.word79 & state.word64;
    state.word3 = state.word64 ^ state.word3;
    // word37 is free to reuse because its value from the first group was last read when word38 was
    // formed; here it becomes word72 & ~word77.
    state.word37 = state.word72 & ~state.word77;
    state.word28 = state.word79 & state.word37;
    state.word28 = state.word64 ^ state.word28;
    state.word64 = state.word28 | state.word10;
    state.word64 = state.word89 ^ state.word64;
    state.word28 = state.word28 | state.word10;
    state.word28 = state.word3 ^ state.word28;
    state.word68 = state.word28 ^ state.word68;
    state.word68 = state.word68 & ~state.word39;
    state.word25 = state.word37 ^ state.word25;
    state.word8 = state.word37 ^ state.word8;
    state.word28 = state.word10 | state.word8;
    state.word28 = state.word26 ^ state.word28;
    state.word65 = state.word28 ^ state.word65;
    state.word45 = state.word8 ^ state.word45;
    state.word45 = state.word81 & ~state.word45;
    state.word45 = state.word88 ^ state.word45;
    state.word8 = state.word81 & state.word8;
    state.word8 = state.word90 ^ state.word8;
    state.word8 = state.word39 | state.word8;
    state.word8 = state.word45 ^ state.word8;
    // word91 is written only here in this method, so its new value is left in the state for code
    // that reads it after the call.
    state.word91 = state.word8 ^ state.word91;
    state.word37 = state.word77 | state.word37;
    state.word8 = state.word37 & ~state.word10;
    state.word8 = state.word25 ^ state.word8;
    state.word8 = state.word81 & ~state.word8;
    state.word8 = state.word64 ^ state.word8;
    state.word8 = state.word39 & ~state.word8;
    state.word8 = state.word65 ^ state.word8;
    // word92 is folded here and then acts with word66 and word67 as the selector for the dense
    // block that follows, whose outputs are consumed when word116 is applied.
    state.word92 = state.word8 ^ state.word92;
    state.word8 = state.word66 & state.word92;
    state.word64 = state.word92 ^ state.word67;
    state.word8 = state.word64 ^ state.word8;
    state.word25 = state.word66 & ~state.word64;
    state.word25 = state.word92 ^ state.word25;
    // word66 & ~word92 is assigned to word45, word90, word20, word101 and word102 in the steps
    // that follow. Each assignment reads word66 and word92 unchanged, so all five start from equal
    // bits.
    state.word45 = state.word66 & ~state.word92;
    state.word90 = state.word66 & ~state.word92;
    state.word88 = state.word92 & ~state.word52;
    state.word28 = state.word92 & ~state.word88;
    state.word3 = state.word52 & state.word92;
    // word89 is word92 & ~word67, and OR-ing word67 back in gives word33 = word92 | word67. For
    // example, word92 = 1100 and word67 = 1010 give word89 = 0100 and word33 = 1110.
    state.word89 = state.word92 & ~state.word67;
    state.word36 = state.word66 & state.word89;
    state.word34 = state.word66 & state.word89;
    state.word33 = state.word89 | state.word67;
    state.word30 = state.word66 & state.word33;
    state.word30 = state.word89 ^ state.word30;
    state.word33 = state.word66 & state.word33;
    state.word20 = state.word67 & state.word92;
    state.word36 = state.word20 ^ state.word36;
    state.word14 = state.word66 & state.word20;
    state.word90 = state.word20 ^ state.word90;
    state.word20 = state.word66 & ~state.word92;
    state.word20 = state.word64 ^ state.word20;
    // word94 ends as word92 | (word52 & ~word92), which is word92 | word52, and is used later as a
    // mask against word140.
    state.word93 = state.word52 & ~state.word92;
    state.word94 = state.word92 | state.word93;
    // word98 becomes word67 & ~(word67 & ~word92), which is word67 & word92. With word67 = 1010
    // and word92 = 1100, word95 = 0010 and word98 = 1000.
    state.word95 = state.word67 & ~state.word92;
    state.word96 = state.word66 & state.word95;
    state.word96 = state.word64 ^ state.word96;
    state.word97 = state.word66 & state.word95;
    state.word98 = state.word67 & ~state.word95;
    state.word60 = state.word98 ^ state.word60;
    state.word99 = state.word66 & ~state.word98;
    state.word99 = state.word67 ^ state.word99;
    state.word14 = state.word98 ^ state.word14;
    state.word95 = state.word66 & state.word95;
    state.word95 = state.word67 ^ state.word95;
    state.word100 = state.word52 ^ state.word92;
    state.word101 = state.word66 & ~state.word92;
    state.word101 = state.word92 ^ state.word101;
    state.word102 = state.word92 | state.word67;
    state.word45 = state.word102 ^ state.word45;
    state.word103 = state.word66 & ~state.word102;
    state.word103 = state.word64 ^ state.word103;
    state.word97 = state.word102 ^ state.word97;
    state.word34 = state.word102 ^ state.word34;
    state.word102 = state.word66 & ~state.word92;
    state.word102 = state.word67 ^ state.word102;
    state.word64 = state.word79 & state.word37;
    state.word64 = state.word10 & state.word64;
    state.word64 = state.word26 ^ state.word64;
    state.word104 = state.word64 ^ state.word104;
    state.word68 = state.word104 ^ state.word68;
    // word105 is folded here and later pairs with word150 and word155 to build masks against
    // word63.
    state.word105 = state.word68 ^ state.word105;
    state.word37 = state.word79 & state.word37;
    state.word37 = state.word44 ^ state.word37;
    state.word37 = state.word37 | state.word10;
    state.word37 = state.word40 ^ state.word37;
    state.word80 = state.word37 ^ state.word80;
    state.word80 = state.word39 | state.word80;
    state.word80 = state.word65 ^ state.word80;
    // word32 is XORed in with its incoming value, because it is assigned only at the start of the
    // word120 chain below.
    state.word80 = state.word80 ^ state.word32;
    // Here a group driven by word110 through word115 starts. word106, word107 and word108 take
    // their incoming values here and are immediately reused as scratch.
    state.word106 = state.word106 & ~state.word6;
    state.word106 = state.word107 ^ state.word106;
    state.word106 = state.word108 & ~state.word106;
    state.word106 = state.word109 ^ state.word106;
    // This is the first of two folds into word110 in one call; the second comes much later, after
    // word144 is rebuilt.
    state.word110 = state.word106 ^ state.word110;
    // word109 becomes word111 & ~(word110 & word111), which is word111 & ~word110. With word110 =
    // 1100 and word111 = 1010, word106 = 1000 and word109 = 0010.
    state.word106 = state.word110 & state.word111;
    state.word109 = state.word111 & ~state.word106;
    state.word108 = state.word112 & state.word106;
    state.word108 = state.word106 ^ state.word108;
    state.word107 = state.word112 & ~state.word106;
    state.word107 = state.word106 ^ state.word107;
    state.word107 = state.word113 & state.word107;
    state.word65 = state.word112 & ~state.word106;
    state.word65 = state.word109 ^ state.word65;
    state.word65 = state.word113 & ~state.word65;
    state.word109 = state.word112 & ~state.word106;
    state.word37 = state.word112 & state.word106;
    // word112 & ~word106 is formed four times, and this last one overwrites word106 itself. The
    // earlier copies in word107, word65 and word109 therefore saw the product word110 & word111.
    state.word106 = state.word112 & ~state.word106;
    state.word40 = state.word110 ^ state.word111;
    state.word44 = state.word113 & ~state.word40;
    state.word44 = state.word108 ^ state.word44;
    state.word44 = state.word114 | state.word44;
    state.word37 = state.word40 ^ state.word37;
    state.word107 = state.word37 ^ state.word107;
    state.word37 = state.word113 & ~state.word40;
    state.word108 = state.word112 & state.word40;
    state.word108 = state.word111 ^ state.word108;
    state.word65 = state.word108 ^ state.word65;
    state.word108 = state.word112 & state.word40;
    state.word108 = state.word110 ^ state.word108;
    state.word68 = state.word113 & ~state.word108;
    state.word68 = state.word110 ^ state.word68;
    state.word68 = state.word68 & ~state.word114;
    state.word104 = state.word113 & ~state.word108;
    state.word104 = state.word109 ^ state.word104;
    state.word104 = state.word114 | state.word104;
    state.word104 = state.word107 ^ state.word104;
    state.word107 = state.word110 | state.word111;
    state.word109 = state.word112 & state.word107;
    state.word109 = state.word111 ^ state.word109;
    state.word109 = state.word113 | state.word109;
    state.word109 = state.word108 ^ state.word109;
    state.word44 = state.word109 ^ state.word44;
    // word109 must read word44 before word44 is widened by OR with word115 on the next step;
    // swapping the two steps would leave word109 equal to word115 & (word44 | word115), which is
    // simply word115.
    state.word109 = state.word115 & state.word44;
    state.word44 = state.word44 | state.word115;
    state.word108 = state.word112 & ~state.word107;
    state.word108 = state.word40 ^ state.word108;
    state.word37 = state.word108 ^ state.word37;
    state.word37 = state.word37 & ~state.word114;
    state.word37 = state.word65 ^ state.word37;
    state.word65 = state.word37 & ~state.word115;
    state.word65 = state.word104 ^ state.word65;
    // word116 is folded here and then selects, bit by bit, among the word66 to word103
    // intermediates in the following steps. Several of those results are also masked by word85.
    state.word116 = state.word65 ^ state.word116;
    state.word65 = state.word116 & ~state.word20;
    state.word65 = state.word25 ^ state.word65;
    state.word65 = state.word85 | state.word65;
    state.word98 = state.word116 & ~state.word98;
    state.word98 = state.word33 ^ state.word98;
    state.word30 = state.word30 | state.word116;
    state.word30 = state.word99 ^ state.word30;
    state.word33 = state.word116 & state.word34;
    state.word33 = state.word60 ^ state.word33;
    state.word102 = state.word116 & state.word102;
    state.word102 = state.word103 ^ state.word102;
    state.word102 = state.word85 | state.word102;
    state.word25 = state.word67 & ~state.word116;
    state.word25 = state.word36 ^ state.word25;
    state.word108 = state.word116 & ~state.word34;
    state.word108 = state.word20 ^ state.word108;
    state.word108 = state.word108 & ~state.word85;
    state.word108 = state.word33 ^ state.word108;
    state.word33 = state.word116 & state.word36;
    state.word33 = state.word36 ^ state.word33;
    state.word33 = state.word85 | state.word33;
    state.word33 = state.word98 ^ state.word33;
    state.word97 = state.word116 & ~state.word97;
    state.word97 = state.word92 ^ state.word97;
    state.word97 = state.word97 & ~state.word85;
    state.word97 = state.word30 ^ state.word97;
    state.word90 = state.word116 & state.word90;
    state.word90 = state.word99 ^ state.word90;
    state.word90 = state.word90 & ~state.word85;
    state.word99 = state.word45 | state.word116;
    state.word99 = state.word34 ^ state.word99;
    state.word99 = state.word99 & ~state.word85;
    state.word99 = state.word25 ^ state.word99;
    state.word45 = state.word116 & ~state.word45;
    state.word45 = state.word101 ^ state.word45;
    state.word90 = state.word45 ^ state.word90;
    state.word8 = state.word116 & ~state.word8;
    state.word8 = state.word89 ^ state.word8;
    state.word65 = state.word8 ^ state.word65;
    state.word101 = state.word116 & state.word101;
    state.word101 = state.word103 ^ state.word101;
    state.word102 = state.word101 ^ state.word102;
    state.word95 = state.word95 & ~state.word116;
    state.word95 = state.word60 ^ state.word95;
    state.word95 = state.word85 | state.word95;
    state.word14 = state.word116 & ~state.word14;
    state.word14 = state.word96 ^ state.word14;
    state.word95 = state.word14 ^ state.word95;
    state.word37 = state.word115 & ~state.word37;
    state.word37 = state.word104 ^ state.word37;
    state.word117 = state.word37 ^ state.word117;
    state.word106 = state.word107 ^ state.word106;
    state.word118 = state.word106 ^ state.word118;
    state.word68 = state.word118 ^ state.word68;
    state.word44 = state.word68 ^ state.word44;
    // word119 is written only here in this method, so its new value is left for whatever reads the
    // state afterward.
    state.word119 = state.word44 ^ state.word119;
    state.word109 = state.word68 ^ state.word109;
    // word6 is still its incoming value here; it is reassigned only later from word27 and word125.
    state.word109 = state.word109 ^ state.word6;
    state.word68 = state.word27 & state.word109;
    state.word68 = state.word109 ^ state.word68;
    state.word44 = state.word27 & state.word109;
    state.word118 = state.word27 & ~state.word109;
    // (word32 | word6) ^ word6 equals word32 & ~word6. For example, word32 = 1100 and word6 = 1010
    // give 1110 ^ 1010 = 0100. This clears from word32 every bit set in word6 before it is folded
    // into word120.
    state.word32 = state.word32 | state.word6;
    state.word32 = state.word6 ^ state.word32;
    state.word120 = state.word32 ^ state.word120;
    state.word120 = state.word120 & ~state.word35;
    state.word120 = state.word121 ^ state.word120;
    state.word120 = state.word120 & ~state.word4;
    state.word120 = state.word31 ^ state.word120;
    // word122 is folded here, and the steps after it mix word122 with pairs of incoming words and
    // with word115 to build word120 and several helper words.
    state.word122 = state.word120 ^ state.word122;
    // word123 is read with its incoming value and replaced in two steps by word115 & ~(word123 &
    // ~word122).
    state.word123 = state.word123 & ~state.word122;
    state.word123 = state.word115 & ~state.word123;
    state.word120 = state.word122 & state.word124;
    state.word120 = state.word125 ^ state.word120;
    state.word123 = state.word120 ^ state.word123;
    state.word126 = state.word122 & state.word126;
    state.word126 = state.word127 ^ state.word126;
    state.word126 = state.word115 & state.word126;
    state.word120 = state.word122 & ~state.word128;
    state.word120 = state.word129 ^ state.word120;
    state.word120 = state.word115 & ~state.word120;
    state.word129 = state.word122 & ~state.word130;
    state.word129 = state.word131 ^ state.word129;
    state.word132 = state.word122 & ~state.word132;
    state.word132 = state.word133 ^ state.word132;
    state.word134 = state.word122 & ~state.word134;
    state.word134 = state.word135 ^ state.word134;
    state.word134 = state.word115 & ~state.word134;
    state.word124 = state.word124 | state.word122;
    state.word124 = state.word130 ^ state.word124;
    state.word120 = state.word124 ^ state.word120;
    state.word120 = state.word120 & ~state.word136;
    state.word120 = state.word123 ^ state.word120;
    // word29 is folded only here, so its three earlier reads in this call used the value it had
    // before the call.
    state.word29 = state.word120 ^ state.word29;
    state.word120 = state.word27 & state.word29;
    state.word123 = state.word29 & ~state.word109;
    state.word124 = state.word123 ^ state.word27;
    state.word123 = state.word27 & state.word123;
    state.word135 = state.word109 & ~state.word29;
    state.word118 = state.word135 ^ state.word118;
    state.word133 = state.word27 & state.word135;
    state.word133 = state.word135 ^ state.word133;
    state.word44 = state.word29 ^ state.word44;
    // word31 ends as (word29 | word109) & ~word109, which is word29 & ~word109. For example,
    // word29 = 1100 and word109 = 1010 give 1110 & 0101 = 0100.
    state.word125 = state.word29 | state.word109;
    state.word31 = state.word125 & ~state.word109;
    state.word121 = state.word27 & ~state.word31;
    state.word6 = state.word27 & ~state.word125;
    state.word6 = state.word125 ^ state.word6;
    state.word106 = state.word29 & state.word109;
    state.word107 = state.word27 & ~state.word106;
    state.word37 = state.word27 & state.word106;
    state.word37 = state.word106 ^ state.word37;
    state.word104 = state.word109 & ~state.word106;
    state.word107 = state.word104 ^ state.word107;
    state.word14 = state.word27 & ~state.word104;
    state.word14 = state.word135 ^ state.word14;
    state.word96 = state.word27 & ~state.word104;
    state.word96 = state.word125 ^ state.word96;
    // word104 is cleared by word27 twice in a row with the same mask, so the second AND-NOT leaves
    // it unchanged. The result is then used to clear bits from word80.
    state.word104 = state.word27 & ~state.word104;
    state.word104 = state.word80 & ~state.word104;
    state.word60 = state.word27 & state.word106;
    state.word60 = state.word125 ^ state.word60;
    state.word101 = state.word29 ^ state.word109;
    state.word103 = state.word27 & state.word29;
    state.word103 = state.word135 ^ state.word103;
    state.word128 = state.word128 | state.word122;
    state.word128 = state.word137 ^ state.word128;
    state.word134 = state.word128 ^ state.word134;
    state.word138 = state.word138 & ~state.word122;
    state.word138 = state.word115 & ~state.word138;
    state.word138 = state.word132 ^ state.word138;
    state.word139 = state.word122 | state.word139;
    state.word139 = state.word131 ^ state.word139;
    state.word126 = state.word139 ^ state.word126;
    state.word126 = state.word126 & ~state.word136;
    state.word126 = state.word134 ^ state.word126;
    // word140 is folded here and then drives the next stretch together with word117, word141 and
    // word87. That stretch feeds the folds into word74, word79, word142 and word111.
    state.word140 = state.word126 ^ state.word140;
    state.word126 = state.word52 & ~state.word140;
    state.word126 = state.word3 ^ state.word126;
    state.word126 = state.word126 & ~state.word87;
    state.word134 = state.word94 & ~state.word140;
    state.word134 = state.word87 | state.word134;
    state.word1 = state.word1 | state.word140;
    state.word1 = state.word49 ^ state.word1;
    state.word1 = state.word117 & state.word1;
    state.word23 = state.word23 & ~state.word140;
    state.word23 = state.word53 ^ state.word23;
    state.word53 = state.word140 & ~state.word94;
    state.word53 = state.word94 ^ state.word53;
    state.word53 = state.word87 | state.word53;
    state.word16 = state.word16 & ~state.word140;
    state.word16 = state.word86 ^ state.word16;
    state.word16 = state.word16 & state.word117;
    state.word50 = state.word50 | state.word140;
    state.word50 = state.word86 ^ state.word50;
    state.word50 = state.word117 & ~state.word50;
    state.word50 = state.word23 ^ state.word50;
    state.word50 = state.word141 & state.word50;
    state.word23 = state.word41 & ~state.word140;
    state.word23 = state.word23 & state.word117;
    state.word54 = state.word140 | state.word54;
    state.word54 = state.word5 ^ state.word54;
    state.word5 = state.word140 & ~state.word92;
    state.word5 = state.word87 | state.word5;
    state.word47 = state.word140 & state.word47;
    state.word47 = state.word86 ^ state.word47;
    state.word47 = state.word117 & ~state.word47;
    state.word49 = state.word41 & ~state.word140;
    state.word49 = state.word15 ^ state.word49;
    state.word49 = state.word117 & ~state.word49;
    state.word49 = state.word54 ^ state.word49;
    state.word2 = state.word140 & state.word2;
    state.word2 = state.word2 & state.word117;
    state.word54 = state.word88 & ~state.word140;
    state.word54 = state.word54 & ~state.word87;
    state.word48 = state.word48 & ~state.word140;
    state.word23 = state.word48 ^ state.word23;
    state.word23 = state.word141 & ~state.word23;
    state.word23 = state.word49 ^ state.word23;
    // word74 receives the combined chain only now, so all earlier reads of word74 in this call
    // used its incoming value.
    state.word74 = state.word23 ^ state.word74;
    state.word7 = state.word7 | state.word140;
    state.word7 = state.word18 ^ state.word7;
    state.word1 = state.word7 ^ state.word1;
    state.word50 = state.word1 ^ state.word50;
    state.word79 = state.word50 ^ state.word79;
    state.word21 = state.word140 & ~state.word21;
    state.word21 = state.word86 ^ state.word21;
    state.word2 = state.word21 ^ state.word2;
    state.word2 = state.word141 & state.word2;
    state.word41 = state.word140 | state.word41;
    state.word41 = state.word76 ^ state.word41;
    state.word41 = state.word117 & ~state.word41;
    state.word41 = state.word62 ^ state.word41;
    state.word41 = state.word141 & ~state.word41;
    state.word56 = state.word140 & state.word56;
    state.word56 = state.word83 ^ state.word56;
    state.word47 = state.word56 ^ state.word47;
    state.word2 = state.word47 ^ state.word2;
    // word142 is written only here in this method, so its new value is left for readers of the
    // state after the call.
    state.word142 = state.word2 ^ state.word142;
    state.word83 = state.word83 ^ state.word140;
    state.word16 = state.word83 ^ state.word16;
    state.word41 = state.word16 ^ state.word41;
    // word111 is folded here, after the word110 group has already used its incoming value. The
    // second word110 group further down reads this new value.
    state.word111 = state.word41 ^ state.word111;
    state.word143 = state.word122 & state.word143;
    state.word143 = state.word130 ^ state.word143;
    state.word143 = state.word115 & state.word143;
    state.word143 = state.word129 ^ state.word143;
    state.word144 = state.word122 & ~state.word144;
    state.word144 = state.word145 ^ state.word144;
    state.word144 = state.word115 & state.word144;
    state.word146 = state.word122 & ~state.word146;
    state.word146 = state.word137 ^ state.word146;
    state.word144 = state.word146 ^ state.word144;
    state.word144 = state.word144 | state.word136;
    state.word144 = state.word143 ^ state.word144;
    // word147 is folded here and then updates four words in turn: word65 (then XORed with word43),
    // word81, word115 and word148.
    state.word147 = state.word144 ^ state.word147;
    state.word65 = state.word147 & state.word65;
    state.word65 = state.word108 ^ state.word65;
    state.word65 = state.word65 ^ state.word43;
    state.word102 = state.word147 & ~state.word102;
    state.word102 = state.word33 ^ state.word102;
    state.word81 = state.word102 ^ state.word81;
    state.word90 = state.word147 & state.word90;
    state.word90 = state.word97 ^ state.word90;
    // word115 is rewritten here, after serving as a mask in the word110 and word122 groups, so all
    // those earlier uses saw its value from before the call.
    state.word115 = state.word90 ^ state.word115;
    state.word99 = state.word147 & ~state.word99;
    state.word99 = state.word95 ^ state.word99;
    state.word148 = state.word99 ^ state.word148;
    state.word149 = state.word122 & state.word149;
    state.word149 = state.word127 ^ state.word149;
    state.word149 = state.word136 | state.word149;
    state.word149 = state.word138 ^ state.word149;
    state.word150 = state.word149 ^ state.word150;
    state.word149 = state.word105 & ~state.word150;
    state.word138 = state.word105 & state.word150;
    state.word138 = state.word150 ^ state.word138;
    state.word138 = state.word63 | state.word138;
    state.word151 = state.word32 ^ state.word151;
    state.word32 = state.word151 & ~state.word35;
    state.word32 = state.word151 ^ state.word32;
    state.word32 = state.word4 | state.word32;
    state.word32 = state.word152 ^ state.word32;
    // word153 is folded here and, with word114, word46, word43, word154 and word112, builds the
    // chain that ends in word158.
    state.word153 = state.word32 ^ state.word153;
    state.word32 = state.word153 & ~state.word46;
    state.word152 = state.word114 | state.word153;
    // word4 is reused here as word114 ^ word153. Its incoming value has already been read for the
    // last time, by the word32 update a few steps above.
    state.word4 = state.word114 ^ state.word153;
    // word151 ends as (word46 | word4) ^ word4, which is word46 & ~word4, before being masked by
    // word43 and then by word154.
    state.word151 = state.word46 | state.word4;
    state.word151 = state.word4 ^ state.word151;
    state.word151 = state.word151 & ~state.word43;
    state.word151 = state.word154 & ~state.word151;
    state.word127 = state.word46 | state.word4;
    state.word99 = state.word153 & ~state.word114;
    state.word95 = state.word99 & ~state.word46;
    state.word95 = state.word152 ^ state.word95;
    state.word95 = state.word43 & ~state.word95;
    state.word95 = state.word32 ^ state.word95;
    state.word95 = state.word154 & ~state.word95;
    state.word32 = state.word99 & ~state.word46;
    state.word32 = state.word99 ^ state.word32;
    state.word32 = state.word32 & state.word43;
    state.word90 = state.word114 & ~state.word153;
    state.word97 = state.word90 ^ state.word46;
    state.word102 = state.word46 | state.word90;
    state.word102 = state.word114 ^ state.word102;
    state.word155 = state.word102 ^ state.word155;
    state.word155 = state.word154 & ~state.word155;
    state.word102 = state.word46 | state.word90;
    state.word102 = state.word99 ^ state.word102;
    state.word99 = state.word153 | state.word90;
    state.word33 = state.word99 & ~state.word46;
    state.word33 = state.word153 ^ state.word33;
    state.word33 = state.word43 & ~state.word33;
    state.word33 = state.word97 ^ state.word33;
    state.word95 = state.word33 ^ state.word95;
    state.word127 = state.word99 ^ state.word127;
    state.word99 = state.word43 | state.word127;
    state.word99 = state.word97 ^ state.word99;
    state.word151 = state.word99 ^ state.word151;
    state.word99 = state.word90 & ~state.word46;
    state.word99 = state.word90 ^ state.word99;
    state.word156 = state.word99 ^ state.word156;
    state.word156 = state.word154 & state.word156;
    state.word156 = state.word32 ^ state.word156;
    state.word156 = state.word112 | state.word156;
    state.word32 = state.word46 | state.word90;
    state.word32 = state.word43 | state.word32;
    state.word32 = state.word46 ^ state.word32;
    state.word32 = state.word154 & state.word32;
    state.word99 = state.word46 | state.word90;
    state.word99 = state.word152 ^ state.word99;
    state.word157 = state.word99 ^ state.word157;
    state.word155 = state.word157 ^ state.word155;
    state.word155 = state.word155 & ~state.word112;
    state.word155 = state.word151 ^ state.word155;
    // word158 is folded here, and word155 becomes word158 ^ word150. The long block that follows
    // combines these with word61, word69, word80, word105 and word109.
    state.word158 = state.word155 ^ state.word158;
    state.word155 = state.word158 ^ state.word150;
    state.word151 = state.word105 & ~state.word155;
    state.word151 = state.word63 | state.word151;
    state.word157 = state.word105 & state.word155;
    state.word152 = state.word105 & ~state.word155;
    state.word97 = state.word105 & ~state.word158;
    state.word33 = state.word158 ^ state.word61;
    state.word33 = state.word80 | state.word33;
    state.word108 = state.word69 ^ state.word158;
    state.word144 = state.word108 & ~state.word80;
    state.word143 = state.word108 ^ state.word61;
    state.word146 = state.word158 & ~state.word150;
    // The two steps give word146 = word105 & word158 & ~word150; word146 is later rebuilt before
    // it reaches word151 and word138.
    state.word146 = state.word105 & state.word146;
    state.word137 = state.word69 & state.word158;
    state.word145 = state.word61 & state.word137;
    state.word145 = state.word137 ^ state.word145;
    state.word145 = state.word80 | state.word145;
    state.word129 = state.word158 & ~state.word137;
    state.word41 = state.word61 & ~state.word129;
    state.word41 = state.word108 ^ state.word41;
    state.word16 = state.word129 ^ state.word61;
    state.word83 = state.word80 & ~state.word16;
    state.word16 = state.word16 ^ state.word80;
    state.word2 = state.word137 ^ state.word61;
    state.word47 = state.word61 & state.word137;
    state.word47 = state.word47 & ~state.word80;
    state.word56 = state.word61 & ~state.word137;
    state.word62 = state.word61 & ~state.word158;
    state.word62 = state.word108 ^ state.word62;
    state.word62 = state.word62 & state.word80;
    state.word108 = state.word158 & state.word150;
    state.word76 = state.word105 & ~state.word108;
    state.word76 = state.word108 ^ state.word76;
    state.word97 = state.word108 ^ state.word97;
    state.word97 = state.word97 & ~state.word63;
    state.word152 = state.word108 ^ state.word152;
    state.word152 = state.word63 | state.word152;
    state.word157 = state.word108 ^ state.word157;
    state.word21 = state.word63 & ~state.word157;
    state.word21 = state.word76 ^ state.word21;
    state.word21 = state.word21 & ~state.word86;
    state.word157 = state.word63 & state.word157;
    state.word108 = state.word108 & ~state.word63;
    state.word50 = state.word105 & state.word158;
    state.word50 = state.word155 ^ state.word50;
    state.word97 = state.word50 ^ state.word97;
    state.word21 = state.word97 ^ state.word21;
    state.word97 = state.word158 & ~state.word69;
    state.word50 = state.word97 & state.word80;
    state.word50 = state.word143 ^ state.word50;
    state.word143 = state.word61 & state.word97;
    state.word144 = state.word97 ^ state.word144;
    state.word144 = state.word144 & state.word109;
    state.word56 = state.word97 ^ state.word56;
    state.word56 = state.word56 & state.word80;
    state.word97 = state.word61 & state.word158;
    state.word97 = state.word129 ^ state.word97;
    state.word155 = state.word61 & state.word158;
    state.word155 = state.word137 ^ state.word155;
    state.word62 = state.word155 ^ state.word62;
    state.word62 = state.word109 & ~state.word62;
    state.word155 = state.word158 | state.word150;
    state.word146 = state.word155 ^ state.word146;
    state.word151 = state.word146 ^ state.word151;
    state.word146 = state.word155 & ~state.word150;
    state.word146 = state.word105 & ~state.word146;
    state.word1 = state.word63 | state.word155;
    state.word1 = state.word76 ^ state.word1;
    state.word1 = state.word1 & ~state.word86;
    state.word155 = state.word105 & state.word155;
    state.word157 = state.word155 ^ state.word157;
    state.word157 = state.word157 | state.word86;
    state.word108 = state.word155 ^ state.word108;
    state.word108 = state.word108 & ~state.word86;
    state.word108 = state.word151 ^ state.word108;
    state.word151 = state.word108 & ~state.word61;
    state.word108 = state.word61 & ~state.word108;
    state.word155 = state.word69 | state.word158;
    state.word76 = state.word155 & ~state.word158;
    state.word17 = state.word76 ^ state.word17;
    state.word17 = state.word80 & ~state.word17;
    state.word17 = state.word97 ^ state.word17;
    state.word17 = state.word109 & ~state.word17;
    state.word97 = state.word61 & ~state.word76;
    state.word97 = state.word137 ^ state.word97;
    state.word97 = state.word80 & ~state.word97;
    state.word7 = state.word80 & ~state.word76;
    state.word18 = state.word109 & ~state.word76;
    state.word18 = state.word16 ^ state.word18;
    state.word143 = state.word155 ^ state.word143;
    state.word7 = state.word143 ^ state.word7;
    state.word143 = state.word61 & state.word155;
    state.word143 = state.word76 ^ state.word143;
    state.word97 = state.word143 ^ state.word97;
    state.word17 = state.word97 ^ state.word17;
    state.word97 = state.word61 & state.word155;
    state.word97 = state.word158 ^ state.word97;
    state.word56 = state.word97 ^ state.word56;
    state.word144 = state.word56 ^ state.word144;
    state.word144 = state.word159 & ~state.word144;
    state.word144 = state.word18 ^ state.word144;
    // This second fold into word110 in the same call uses the value left by the first fold, so
    // calling the earlier steps out of order would change the result.
    state.word110 = state.word144 ^ state.word110;
    // word144 becomes word110 & ~(word111 & word110), which is word110 & ~word111. The next steps
    // also form word111 | word110, word111 ^ word110 and word111 & ~word110 from the same pair.
    state.word144 = state.word111 & state.word110;
    state.word144 = state.word110 & ~state.word144;
    state.word18 = state.word111 | state.word110;
    state.word56 = state.word18 & ~state.word110;
    state.word143 = state.word111 ^ state.word110;
    state.word76 = state.word110 & ~state.word111;
    state.word16 = state.word111 & ~state.word110;
    state.word33 = state.word97 ^ state.word33;
    state.word62 = state.word33 ^ state.word62;
    state.word62 = state.word159 & ~state.word62;
    state.word62 = state.word17 ^ state.word62;
    state.word62 = state.word62 ^ state.word46;
    // word17 and word33 split word62 by word65, so they never share a set bit and their OR is
    // word62.
    state.word17 = state.word62 & ~state.word65;
    state.word33 = state.word62 & state.word65;
    state.word155 = state.word61 & state.word155;
    state.word155 = state.word69 ^ state.word155;
    state.word47 = state.word155 ^ state.word47;
    state.word47 = state.word109 & ~state.word47;
    state.word47 = state.word50 ^ state.word47;
    state.word50 = state.word69 & ~state.word158;
    state.word50 = state.word61 & state.word50;
    state.word50 = state.word158 ^ state.word50;
    state.word50 = state.word80 & state.word50;
    state.word50 = state.word41 ^ state.word50;
    state.word50 = state.word109 & state.word50;
    state.word50 = state.word7 ^ state.word50;
    state.word7 = state.word150 & ~state.word158;
    state.word149 = state.word7 ^ state.word149;
    state.word152 = state.word149 ^ state.word152;
    state.word1 = state.word152 ^ state.word1;
    state.word152 = state.word1 | state.word61;
    state.word152 = state.word21 ^ state.word152;
    state.word152 = state.word152 ^ state.word154;
    state.word149 = state.word65 & ~state.word152;
    state.word1 = state.word61 & state.word1;
    state.word1 = state.word21 ^ state.word1;
    // word39 is folded only here, so its many earlier uses as a mask in this call saw its incoming
    // value.
    state.word39 = state.word1 ^ state.word39;
    state.word146 = state.word7 ^ state.word146;
    state.word138 = state.word146 ^ state.word138;
    state.word157 = state.word138 ^ state.word157;
    state.word108 = state.word157 ^ state.word108;
    // word136 is folded here. Next, word108, word146 and word7 each take word148 & ~word136, and
    // word108 is then also masked by word74.
    state.word136 = state.word108 ^ state.word136;
    state.word108 = state.word148 & ~state.word136;
    state.word108 = state.word108 & state.word74;
    state.word138 = state.word148 & state.word136;
    state.word146 = state.word148 & ~state.word136;
    state.word7 = state.word148 & ~state.word136;
    state.word151 = state.word157 ^ state.word151;
    state.word75 = state.word151 ^ state.word75;
    state.word151 = state.word61 & ~state.word158;
    state.word151 = state.word137 ^ state.word151;
    state.word151 = state.word80 & ~state.word151;
    state.word151 = state.word2 ^ state.word151;
    state.word151 = state.word109 & ~state.word151;
    state.word151 = state.word145 ^ state.word151;
    state.word151 = state.word159 & state.word151;
    state.word151 = state.word47 ^ state.word151;
    state.word73 = state.word151 ^ state.word73;
    // word151 is rebuilt as word75 | word73 from the two words folded just above. The chain that
    // follows reuses word151 as scratch.
    state.word151 = state.word75 | state.word73;
    state.word47 = state.word61 & ~state.word158;
    state.word47 = state.word129 ^ state.word47;
    state.word83 = state.word47 ^ state.word83;
    state.word83 = state.word109 & ~state.word83;
    state.word83 = state.word155 ^ state.word83;
    state.word83 = state.word159 & ~state.word83;
    state.word83 = state.word50 ^ state.word83;
    // word9 is folded a second time in this call; the first fold happened in the opening steps, so
    // its final value depends on both chains.
    state.word9 = state.word83 ^ state.word9;
    state.word99 = state.word154 & state.word99;
    state.word90 = state.word46 | state.word90;
    state.word90 = state.word4 ^ state.word90;
    state.word4 = state.word43 & state.word90;
    state.word4 = state.word127 ^ state.word4;
    state.word99 = state.word4 ^ state.word99;
    state.word99 = state.word99 | state.word112;
    state.word99 = state.word95 ^ state.word99;
    // word160 is folded here, and the closing steps combine it with word58, word85 and word59,
    // masked by ~word55.
    state.word160 = state.word99 ^ state.word160;
    state.word99 = state.word160 & ~state.word58;
    state.word95 = state.word85 | state.word99;
    state.word4 = state.word160 & ~state.word99;
    state.word127 = state.word85 | state.word4;
    state.word83 = state.word85 | state.word4;
    state.word83 = state.word99 ^ state.word83;
    state.word50 = state.word59 & ~state.word83;
    state.word82 = state.word99 ^ state.word82;
    state.word99 = state.word82 & state.word59;
    state.word155 = state.word160 & ~state.word85;
    state.word155 = state.word58 ^ state.word155;
    state.word47 = state.word58 ^ state.word160;
    // word24 still holds word85 | word58 from the word85 group, since nothing writes it after
    // that. Here it is XORed with word58 ^ word160.
    state.word24 = state.word47 ^ state.word24;
    state.word129 = state.word24 & ~state.word59;
    state.word129 = state.word84 ^ state.word129;
    state.word129 = state.word129 & ~state.word55;
    state.word47 = state.word85 | state.word47;
    state.word50 = state.word47 ^ state.word50;
    state.word84 = state.word160 | state.word58;
    state.word145 = state.word58 & ~state.word160;
    state.word2 = state.word145 & state.word59;
    state.word2 = state.word58 ^ state.word2;
    state.word2 = state.word2 & ~state.word55;
    state.word137 = state.word145 & ~state.word85;
    state.word137 = state.word59 & ~state.word137;
    state.word137 = state.word24 ^ state.word137;
    state.word57 = state.word137 ^ state.word57;
    state.word22 = state.word145 ^ state.word22;
    state.word22 = state.word59 & ~state.word22;
    state.word22 = state.word51 ^ state.word22;
    state.word22 = state.word22 & ~state.word55;
    state.word127 = state.word145 ^ state.word127;
    state.word51 = state.word85 | state.word145;
    state.word51 = state.word84 ^ state.word51;
    state.word51 = state.word51 & state.word59;
    state.word51 = state.word83 ^ state.word51;
    state.word129 = state.word51 ^ state.word129;
    state.word129 = state.word129 & ~state.word116;
    state.word51 = state.word85 | state.word145;
    state.word51 = state.word59 & ~state.word51;
    state.word51 = state.word127 ^ state.word51;
    // word145 is word58 & ~word160 at this point, so OR-ing word160 gives word160 | word58 before
    // it is XORed into word71.
    state.word145 = state.word160 | state.word145;
    state.word71 = state.word145 ^ state.word71;
    state.word71 = state.word71 & ~state.word59;
    state.word71 = state.word82 ^ state.word71;
    state.word71 = state.word71 & ~state.word55;
    state.word71 = state.word51 ^ state.word71;
    // This last step keeps word71 only where word116 is set, so with word116 = 0011 and word71 =
    // 0110 the stored result is 0010. The method returns with every field holding the value of its
    // last write.
    state.word71 = state.word116 & state.word71;
  }
}
