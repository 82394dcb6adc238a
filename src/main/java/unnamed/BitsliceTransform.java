/*
 * Runs one fixed sequence of bitwise gates over the word fields of a shared CipherState, as this
 * class's implementation of RoundFunction. The constructor binds the state object, and each
 * transform call then reads and overwrites its fields in place. Only &, |, ^ and ~ appear, with no
 * shifts or arithmetic, so each bit position of the words is computed independently of the others.
 * The gates run in stages: a stage builds a value, XORs it into one stored word, and later gates
 * use that updated word as an operand. Statement order is therefore part of the result.
 */
package unnamed;

/**
 * Keeps nothing except the reference to the shared CipherState, so every result of a call is left
 * in that object's fields.
 */
final class BitsliceTransform implements RoundFunction  {

    /**
     * Assigned only in the constructor, so every call on this instance mutates the same object,
     * and any other holder of that reference sees the changes.
     */
    private CipherState state;

    /**
     * Stores the reference and copies nothing, so results appear directly in the caller's
     * CipherState.
     */
    BitsliceTransform(CipherState cipherState) {
        state = cipherState;
    }

    /**
     * Evaluates one fixed boolean circuit over the bitsliced words held in the
     * shared state. Neither argument is read or written.
     */
    @Override
    public final void transform(byte[] input, byte[] output) {

        // These two XORs leave slice0 holding slice0 ^ slice1 ^ slice2. In a lane where slice1 =
        // 1, slice0 = 0 and slice2 = 1, the first XOR gives 1 and the second gives 0.
        state.slice0 = state.slice1 ^ state.slice0;
        state.slice0 = state.slice0 ^ state.slice2;
        // slice3 takes this combined slice0 before slice0 is overwritten a few gates later with
        // slice5 ^ slice8. Moving this line down would change slice3.
        state.slice3 = state.slice0 ^ state.slice3;
        // slice4 gets (slice2 & slice4) ^ slice5 using the incoming slice5. The next gate
        // reassigns slice5, so this pair must stay ahead of it.
        state.slice4 = state.slice2 & state.slice4;
        state.slice4 = state.slice5 ^ state.slice4;
        // From here on, slice5 means slice6 ^ slice7 to every gate that reads it.
        state.slice5 = state.slice6 ^ state.slice7;
        state.slice0 = state.slice5 ^ state.slice8;
        // An OR followed by an XOR with slice5 yields slice8 & ~slice5. With slice8 = 1 and slice5
        // = 0, the OR is 1 and the XOR keeps 1. With slice5 = 1, the OR is 1 and the XOR clears
        // it.
        state.slice1 = state.slice8 | state.slice5;
        state.slice1 = state.slice5 ^ state.slice1;
        // The value is folded into slice9, after which slice1 is free to be reused as scratch.
        state.slice9 = state.slice1 ^ state.slice9;
        // The OR is recomputed because slice1 was overwritten two gates earlier. It is then masked
        // with ~slice10 and XORed with slice11 before being folded into slice12.
        state.slice1 = state.slice8 | state.slice5;
        state.slice1 = state.slice1 & ~state.slice10;
        state.slice1 = state.slice11 ^ state.slice1;
        state.slice12 = state.slice1 ^ state.slice12;
        // slice1 is rebuilt from scratch as (slice6 & ~slice8) ^ slice7, then ORed with slice10,
        // XORed with the incoming slice13, ORed with slice14 and finally XORed with the slice9
        // updated above.
        state.slice1 = state.slice6 & ~state.slice8;
        state.slice1 = state.slice7 ^ state.slice1;
        state.slice1 = state.slice10 | state.slice1;
        state.slice1 = state.slice13 ^ state.slice1;
        state.slice1 = state.slice14 | state.slice1;
        state.slice1 = state.slice9 ^ state.slice1;
        // slice9 is reused as (slice6 ^ slice15) & slice2, XORed with the incoming slice16,
        // inverted and masked with slice10, then XORed with slice4. slice16 must be read here,
        // before it is replaced by slice7 & slice6.
        state.slice9 = state.slice6 ^ state.slice15;
        state.slice9 = state.slice9 & state.slice2;
        state.slice9 = state.slice16 ^ state.slice9;
        state.slice9 = state.slice10 & ~state.slice9;
        state.slice9 = state.slice4 ^ state.slice9;
        // The slice9 result goes into slice17, and the updated slice17 into slice18, so slice18
        // afterwards carries both contributions.
        state.slice17 = state.slice9 ^ state.slice17;
        state.slice18 = state.slice17 ^ state.slice18;
        // slice17 and slice9 become the masks slice18 & ~slice19 and slice19 | slice18 of the
        // fresh slice18. Both are combined again once slice132 is known.
        state.slice17 = state.slice18 & ~state.slice19;
        state.slice9 = state.slice19 | state.slice18;
        // slice16 now holds slice7 & slice6. slice7 still has its incoming value here, because it
        // is overwritten only much later by the slice34 result.
        state.slice16 = state.slice7 & state.slice6;
        // slice13 = ((slice16 & slice10) ^ slice20) & ~slice14, built from the incoming slice20
        // and slice14.
        state.slice13 = state.slice16 & state.slice10;
        state.slice13 = state.slice20 ^ state.slice13;
        state.slice13 = state.slice13 & ~state.slice14;
        // slice21, then slice22, accumulate slice16 by XOR. slice22 is then ORed with slice14 and
        // is not read again until the later slice16 chain folds into it.
        state.slice21 = state.slice16 ^ state.slice21;
        state.slice22 = state.slice21 ^ state.slice22;
        state.slice22 = state.slice14 | state.slice22;
        // slice21 is rebuilt as (slice16 & ~slice8) ^ slice5, ORed with slice10 and XORed with
        // slice0. Here slice5 and slice0 still hold the values set at the top of the method.
        state.slice21 = state.slice16 & ~state.slice8;
        state.slice21 = state.slice5 ^ state.slice21;
        state.slice21 = state.slice10 | state.slice21;
        state.slice21 = state.slice0 ^ state.slice21;
        // The result goes into slice23, is ORed with slice24, XORed with slice25 and folded into
        // slice26. slice25 is read before the next lines overwrite it.
        state.slice23 = state.slice21 ^ state.slice23;
        state.slice23 = state.slice23 | state.slice24;
        state.slice23 = state.slice25 ^ state.slice23;
        state.slice26 = state.slice23 ^ state.slice26;
        // Both masks use the freshly updated slice26: slice23 = slice19 & ~slice26 and slice25 =
        // slice18 & ~slice26.
        state.slice23 = state.slice19 & ~state.slice26;
        state.slice25 = state.slice18 & ~state.slice26;
        // slice21 = slice27 ^ (slice8 | slice16) reads slice27 before the next two lines overwrite
        // it.
        state.slice21 = state.slice8 | state.slice16;
        state.slice21 = state.slice27 ^ state.slice21;
        // These two gates give slice16 ^ (slice16 & ~slice8), which equals slice16 & slice8. Where
        // slice16 = 1 and slice8 = 1, the AND-NOT is 0 and the XOR leaves 1. Where slice8 = 0,
        // both terms are 1 and cancel.
        state.slice27 = state.slice16 & ~state.slice8;
        state.slice27 = state.slice16 ^ state.slice27;
        // slice5 = (slice27 & ~slice10) ^ slice28 uses the incoming slice28. slice13 picks this
        // up, is ORed with slice24, XORed with slice1 and folded into slice29.
        state.slice5 = state.slice27 & ~state.slice10;
        state.slice5 = state.slice28 ^ state.slice5;
        state.slice13 = state.slice5 ^ state.slice13;
        state.slice13 = state.slice13 | state.slice24;
        state.slice13 = state.slice1 ^ state.slice13;
        state.slice29 = state.slice13 ^ state.slice29;
        // The gates down to the slice44 chain are driven by the new slice29 together with slice30
        // and slice31, neither of which has been written at this point.
        state.slice13 = state.slice30 & state.slice29;
        // slice1 = ((slice30 & ~slice29) & slice31) ^ slice29. With slice29 = 0, slice30 = 1 and
        // slice31 = 1, the masked term is 1 and the result is 1. With slice29 = 1, the masked term
        // is 0 and the result is again 1.
        state.slice1 = state.slice30 & ~state.slice29;
        state.slice1 = state.slice1 & state.slice31;
        state.slice1 = state.slice29 ^ state.slice1;
        // slice32 accumulates slice29 and is consumed by the slice20 chain before slice32 is
        // reassigned to slice33 | slice29.
        state.slice32 = state.slice29 ^ state.slice32;
        // slice28 and slice5 both receive slice30 & (slice29 & ~slice33). The two copies then
        // diverge: slice5 keeps changing here, while slice28 waits until slice55 is known.
        state.slice5 = state.slice29 & ~state.slice33;
        state.slice28 = state.slice30 & state.slice5;
        state.slice5 = state.slice30 & state.slice5;
        // After an XOR with slice29, slice5 updates slice34. Only then is it masked with ~slice31
        // and XORed with slice29 again for its later use.
        state.slice5 = state.slice29 ^ state.slice5;
        state.slice34 = state.slice5 ^ state.slice34;
        state.slice5 = state.slice5 & ~state.slice31;
        state.slice5 = state.slice29 ^ state.slice5;
        // slice20 = slice33 & ~slice29 feeds two results. The first is slice11 = ((slice30 &
        // slice20) ^ slice20) & ~slice31, which equals slice20 & ~slice30 & ~slice31. The second
        // is a new slice20 = slice32 ^ (slice31 & ~(slice30 & slice20)).
        state.slice20 = state.slice33 & ~state.slice29;
        state.slice11 = state.slice30 & state.slice20;
        state.slice11 = state.slice20 ^ state.slice11;
        state.slice11 = state.slice11 & ~state.slice31;
        state.slice20 = state.slice30 & state.slice20;
        state.slice20 = state.slice31 & ~state.slice20;
        state.slice20 = state.slice32 ^ state.slice20;
        state.slice32 = state.slice33 | state.slice29;
        // slice35 = slice30 & ~(slice33 | slice29) is held until slice55 is available.
        state.slice35 = state.slice30 & ~state.slice32;
        // slice13 becomes slice31 & ~(slice32 ^ slice13) and is later XORed with slice43.
        state.slice13 = state.slice32 ^ state.slice13;
        state.slice13 = state.slice31 & ~state.slice13;
        // slice32 & ~slice29 reduces to slice33 & ~slice29, because slice32 is slice33 | slice29.
        // The result is then inverted and masked with slice30, and XORed with slice32.
        state.slice36 = state.slice32 & ~state.slice29;
        state.slice36 = state.slice30 & ~state.slice36;
        state.slice36 = state.slice32 ^ state.slice36;
        // With slice32 reassigned to slice33 & slice29, slice38 = slice29 & ~slice32 reduces to
        // slice29 & ~slice33.
        state.slice32 = state.slice33 & state.slice29;
        // slice37 = slice31 | (slice32 ^ slice30) is later XORed with slice38.
        state.slice37 = state.slice32 ^ state.slice30;
        state.slice37 = state.slice31 | state.slice37;
        state.slice38 = state.slice29 & ~state.slice32;
        // slice40 is taken from slice39 before slice39 is ORed with slice31 and XORed with
        // slice41, which is why the AND comes first.
        state.slice39 = state.slice30 & ~state.slice38;
        state.slice40 = state.slice39 & state.slice31;
        state.slice39 = state.slice31 | state.slice39;
        // slice41 is read with its incoming value here and in the slice42 chain, before it is
        // reassigned to slice33 ^ slice29.
        state.slice39 = state.slice41 ^ state.slice39;
        state.slice38 = state.slice30 & ~state.slice38;
        state.slice38 = state.slice32 ^ state.slice38;
        state.slice37 = state.slice38 ^ state.slice37;
        state.slice42 = state.slice32 ^ state.slice42;
        state.slice42 = state.slice31 & state.slice42;
        state.slice42 = state.slice41 ^ state.slice42;
        state.slice41 = state.slice33 ^ state.slice29;
        state.slice43 = state.slice30 & ~state.slice41;
        state.slice43 = state.slice32 ^ state.slice43;
        state.slice13 = state.slice43 ^ state.slice13;
        // slice41 becomes slice33 ^ slice29 ^ slice30 and is XORed into slice40, after slice43 has
        // already used the two-input form.
        state.slice41 = state.slice41 ^ state.slice30;
        state.slice40 = state.slice41 ^ state.slice40;
        // slice44 = ((((slice27 ^ slice44) | slice14) ^ slice45) & ~slice24) ^ slice12 is then
        // folded into slice46. Here slice27 is slice16 & slice8, and slice45 still has its
        // incoming value.
        state.slice44 = state.slice27 ^ state.slice44;
        state.slice44 = state.slice14 | state.slice44;
        state.slice44 = state.slice45 ^ state.slice44;
        state.slice44 = state.slice44 & ~state.slice24;
        state.slice44 = state.slice12 ^ state.slice44;
        state.slice46 = state.slice44 ^ state.slice46;
        // With slice16 = slice7 & slice6, slice7 & ~slice16 reduces to slice7 & ~slice6. It is
        // then ORed with slice8 and XORed with the incoming slice47.
        state.slice16 = state.slice7 & ~state.slice16;
        state.slice16 = state.slice8 | state.slice16;
        state.slice16 = state.slice47 ^ state.slice16;
        // slice47 is overwritten with (slice10 & ~slice16) ^ slice0 only after its incoming value
        // was used. That result is folded into slice48.
        state.slice47 = state.slice10 & ~state.slice16;
        state.slice47 = state.slice0 ^ state.slice47;
        state.slice48 = state.slice47 ^ state.slice48;
        // The opposite mask, slice16 & ~slice10, is XORed with slice21 and combined with slice22.
        // It is then masked by ~slice24, XORed with slice48 and folded into slice49.
        state.slice16 = state.slice16 & ~state.slice10;
        state.slice16 = state.slice21 ^ state.slice16;
        state.slice22 = state.slice16 ^ state.slice22;
        state.slice22 = state.slice22 & ~state.slice24;
        state.slice22 = state.slice48 ^ state.slice22;
        state.slice49 = state.slice22 ^ state.slice49;
        // The new slice49 and slice50 drive the next gates. slice48, slice47 and slice44 all
        // receive slice49 & slice50, and slice22 and slice12 both receive slice49 & ~slice50. Each
        // copy is later changed on its own without disturbing the others.
        state.slice22 = state.slice49 & ~state.slice50;
        state.slice48 = state.slice49 & state.slice50;
        // slice16 and slice21 both receive slice48 & ~slice51 and are extended separately further
        // down.
        state.slice16 = state.slice48 & ~state.slice51;
        state.slice21 = state.slice48 & ~state.slice51;
        state.slice47 = state.slice49 & state.slice50;
        // slice50 ^ (slice49 & ~slice50) equals slice49 | slice50, because the two terms never
        // share a set bit. slice49 = 1 with slice50 = 0 gives 0 ^ 1 = 1, and slice49 = 0 with
        // slice50 = 1 gives 1 ^ 0 = 1.
        state.slice0 = state.slice49 & ~state.slice50;
        state.slice0 = state.slice50 ^ state.slice0;
        state.slice44 = state.slice49 & state.slice50;
        state.slice12 = state.slice49 & ~state.slice50;
        // slice45 is reused as slice52 & ~slice6 and stays unchanged until the slice67 update
        // further on, which reads this same value.
        state.slice45 = state.slice52 & ~state.slice6;
        // ((slice45 ^ slice53) & ~slice10) ^ slice4 is folded into slice54 and then slice55.
        // slice4 here is still (slice2 & slice4) ^ slice5 from the top.
        state.slice53 = state.slice45 ^ state.slice53;
        state.slice53 = state.slice53 & ~state.slice10;
        state.slice53 = state.slice4 ^ state.slice53;
        state.slice54 = state.slice53 ^ state.slice54;
        state.slice55 = state.slice54 ^ state.slice55;
        // The updated slice55 gates three values prepared from slice29. slice28, slice36 and
        // slice11 are each ORed with slice55, then XORed with slice1, slice38 and slice37
        // respectively.
        state.slice28 = state.slice55 | state.slice28;
        state.slice28 = state.slice1 ^ state.slice28;
        state.slice36 = state.slice55 | state.slice36;
        state.slice36 = state.slice38 ^ state.slice36;
        state.slice11 = state.slice55 | state.slice11;
        state.slice11 = state.slice37 ^ state.slice11;
        state.slice56 = state.slice55 ^ state.slice56;
        // slice37 is reassigned only after the slice11 gate has read it. With slice37 = slice57 |
        // slice55, slice38 = slice37 & ~slice55 reduces to slice57 & ~slice55.
        state.slice37 = state.slice57 | state.slice55;
        state.slice38 = state.slice37 & ~state.slice55;
        // slice1 = (slice58 & ~slice38) ^ slice57. slice54 and slice53 both start as slice58 &
        // ~slice37; slice54 is then XORed with slice37, and slice53 later with slice59.
        state.slice1 = state.slice58 & ~state.slice38;
        state.slice1 = state.slice57 ^ state.slice1;
        state.slice54 = state.slice58 & ~state.slice37;
        state.slice54 = state.slice37 ^ state.slice54;
        state.slice53 = state.slice58 & ~state.slice37;
        // slice4 = slice57 & slice55. The three copies of slice58 & slice4 in slice27, slice41 and
        // slice43 are later adjusted separately.
        state.slice4 = state.slice57 & state.slice55;
        state.slice27 = state.slice58 & state.slice4;
        state.slice27 = state.slice57 ^ state.slice27;
        state.slice41 = state.slice58 & state.slice4;
        state.slice43 = state.slice58 & state.slice4;
        state.slice43 = state.slice55 ^ state.slice43;
        // slice59 = slice57 & ~slice55. slice60, slice62, slice63, slice64 and finally slice59
        // itself each get slice58 & slice59. slice59 is narrowed last, so slice53, slice61 and
        // these copies all see the unmasked value.
        state.slice59 = state.slice57 & ~state.slice55;
        state.slice53 = state.slice59 ^ state.slice53;
        state.slice60 = state.slice58 & state.slice59;
        state.slice61 = state.slice59 ^ state.slice58;
        state.slice62 = state.slice58 & state.slice59;
        state.slice62 = state.slice55 ^ state.slice62;
        state.slice63 = state.slice58 & state.slice59;
        state.slice64 = state.slice58 & state.slice59;
        state.slice64 = state.slice4 ^ state.slice64;
        state.slice59 = state.slice58 & state.slice59;
        // slice32, which is slice33 & slice29, is masked with ~slice55 and XORed with slice35
        // before slice35 is reassigned on the next line.
        state.slice32 = state.slice32 & ~state.slice55;
        state.slice32 = state.slice35 ^ state.slice32;
        state.slice35 = state.slice58 & state.slice55;
        state.slice35 = state.slice4 ^ state.slice35;
        // slice65 = slice55 & ~slice57 is XORed into slice60 first and only then narrowed to
        // slice58 & slice65.
        state.slice65 = state.slice55 & ~state.slice57;
        state.slice60 = state.slice65 ^ state.slice60;
        state.slice65 = state.slice58 & state.slice65;
        // slice13 is finished by ORing with slice55 and XORing with slice20. slice20 is read here
        // before it is reassigned to (slice58 & slice55) ^ slice57.
        state.slice13 = state.slice55 | state.slice13;
        state.slice13 = state.slice20 ^ state.slice13;
        state.slice20 = state.slice58 & state.slice55;
        state.slice20 = state.slice57 ^ state.slice20;
        // slice34 and slice39 are each masked with ~slice55 and XORed with slice42 and slice40,
        // which still hold their earlier values. Both are reassigned just after.
        state.slice34 = state.slice34 & ~state.slice55;
        state.slice34 = state.slice42 ^ state.slice34;
        state.slice39 = state.slice39 & ~state.slice55;
        state.slice39 = state.slice40 ^ state.slice39;
        // slice40 = slice57 ^ slice55 is used by slice42, slice65 and slice63 before slice40 is
        // narrowed to (slice58 & ~slice40) ^ slice57.
        state.slice40 = state.slice57 ^ state.slice55;
        state.slice42 = state.slice58 & ~state.slice40;
        state.slice65 = state.slice40 ^ state.slice65;
        state.slice63 = state.slice40 ^ state.slice63;
        state.slice40 = state.slice58 & ~state.slice40;
        state.slice40 = state.slice57 ^ state.slice40;
        // slice5 is masked with ~slice55 and XORed with slice66, closing the chain that began from
        // slice29.
        state.slice5 = state.slice5 & ~state.slice55;
        state.slice5 = state.slice66 ^ state.slice5;
        // slice45 (slice52 & ~slice6) passes through slice67, slice68 and slice69. The slice69
        // value is then inverted and masked with slice70, XORed with slice71 and folded into
        // slice72.
        state.slice67 = state.slice45 ^ state.slice67;
        state.slice68 = state.slice67 ^ state.slice68;
        state.slice69 = state.slice68 ^ state.slice69;
        state.slice69 = state.slice70 & ~state.slice69;
        state.slice69 = state.slice71 ^ state.slice69;
        state.slice72 = state.slice69 ^ state.slice72;
        // The new slice72 and slice51 yield two copies of slice51 & ~slice72, in slice69 and
        // slice71, and two of slice72 | slice51, in slice68 and slice67. Each copy is extended
        // differently once slice77 is known.
        state.slice69 = state.slice51 & ~state.slice72;
        state.slice71 = state.slice51 & ~state.slice72;
        state.slice68 = state.slice72 | state.slice51;
        state.slice67 = state.slice72 | state.slice51;
        // slice6 ^ (slice15 | slice6) equals slice15 & ~slice6. With slice15 = 1 and slice6 = 0,
        // the OR is 1 and the XOR keeps 1. With slice6 = 1, both terms are 1 and cancel.
        state.slice45 = state.slice15 | state.slice6;
        state.slice45 = state.slice6 ^ state.slice45;
        // The result is masked by slice2, XORed with slice73 and folded into slice74. It is then
        // inverted and masked with slice70, XORed with slice3 (the XOR made at the top) and folded
        // into slice75.
        state.slice45 = state.slice45 & state.slice2;
        state.slice45 = state.slice73 ^ state.slice45;
        state.slice74 = state.slice45 ^ state.slice74;
        state.slice74 = state.slice70 & ~state.slice74;
        state.slice74 = state.slice3 ^ state.slice74;
        state.slice75 = state.slice74 ^ state.slice75;
        // slice76 is masked with the incoming slice77, which is not reassigned until much further
        // down. The chain through slice79 ends in slice82.
        state.slice76 = state.slice76 & ~state.slice77;
        state.slice76 = state.slice78 ^ state.slice76;
        state.slice79 = state.slice76 ^ state.slice79;
        state.slice79 = state.slice80 | state.slice79;
        state.slice79 = state.slice81 ^ state.slice79;
        state.slice82 = state.slice79 ^ state.slice82;
        // The new slice82 acts as a selector. Each gate of the form (slice82 & x) ^ y or (slice82
        // & ~x) ^ y yields just y in lanes where slice82 is 0. Here slice83 becomes (slice82 &
        // slice83) ^ slice84 and is then ORed with slice85.
        state.slice83 = state.slice82 & state.slice83;
        state.slice83 = state.slice84 ^ state.slice83;
        state.slice83 = state.slice83 | state.slice85;
        // slice84 is read by the slice83 gate before being reassigned here. slice86 is read here
        // before its own selector update a few lines on.
        state.slice84 = state.slice82 & state.slice86;
        state.slice84 = state.slice87 ^ state.slice84;
        state.slice84 = state.slice88 | state.slice84;
        state.slice89 = state.slice82 & state.slice89;
        state.slice89 = state.slice90 ^ state.slice89;
        state.slice91 = state.slice82 & ~state.slice91;
        state.slice91 = state.slice92 ^ state.slice91;
        state.slice93 = state.slice82 & state.slice93;
        state.slice93 = state.slice94 ^ state.slice93;
        state.slice93 = state.slice93 | state.slice85;
        // slice95 keeps its incoming value until its second selector gate further down, so both
        // gates see the same slice95.
        state.slice94 = state.slice82 & ~state.slice95;
        state.slice94 = state.slice96 ^ state.slice94;
        state.slice84 = state.slice94 ^ state.slice84;
        state.slice86 = state.slice82 & state.slice86;
        state.slice86 = state.slice97 ^ state.slice86;
        state.slice86 = state.slice88 | state.slice86;
        state.slice98 = state.slice82 & state.slice98;
        state.slice98 = state.slice99 ^ state.slice98;
        state.slice98 = state.slice98 & ~state.slice85;
        // slice100 is combined with slice83 and folded into slice102. The new slice102 drives the
        // gates that follow on slice49, slice50, slice51 and slice57.
        state.slice100 = state.slice82 & ~state.slice100;
        state.slice100 = state.slice101 ^ state.slice100;
        state.slice83 = state.slice100 ^ state.slice83;
        state.slice102 = state.slice83 ^ state.slice102;
        // slice83 is reused for slice50 & slice102. slice100 becomes slice83 ^ (slice49 &
        // ~(slice50 & ~slice83)), and slice101 keeps slice49 & slice83 for a later XOR with
        // slice12.
        state.slice83 = state.slice50 & state.slice102;
        state.slice44 = state.slice83 ^ state.slice44;
        state.slice44 = state.slice51 | state.slice44;
        state.slice100 = state.slice50 & ~state.slice83;
        state.slice100 = state.slice49 & ~state.slice100;
        state.slice100 = state.slice83 ^ state.slice100;
        state.slice101 = state.slice49 & state.slice83;
        // slice99 = slice49 & slice102 is first masked by ~slice51 to build slice97, and is then
        // widened by ORing with slice51.
        state.slice99 = state.slice49 & state.slice102;
        state.slice97 = state.slice99 & ~state.slice51;
        state.slice97 = state.slice0 ^ state.slice97;
        state.slice99 = state.slice51 | state.slice99;
        // slice94 = (slice50 & ~slice102) ^ slice49 is XORed into slice21, which is then masked
        // with ~slice57.
        state.slice94 = state.slice50 & ~state.slice102;
        state.slice94 = state.slice94 ^ state.slice49;
        state.slice21 = state.slice94 ^ state.slice21;
        state.slice21 = state.slice21 & ~state.slice57;
        // slice96 = slice102 & ~slice50 is read by slice92, slice47 and slice97 before it is
        // widened with slice51.
        state.slice96 = state.slice102 & ~state.slice50;
        state.slice92 = state.slice49 & state.slice96;
        state.slice92 = state.slice83 ^ state.slice92;
        state.slice92 = state.slice51 | state.slice92;
        state.slice92 = state.slice100 ^ state.slice92;
        state.slice47 = state.slice96 ^ state.slice47;
        // slice100 keeps slice47 & ~slice51, and slice47 becomes slice51 & ~slice47. Both are
        // XORed with slice22, then slice100 is masked by ~slice57 while slice47 is ORed with
        // slice57.
        state.slice100 = state.slice47 & ~state.slice51;
        state.slice100 = state.slice22 ^ state.slice100;
        state.slice100 = state.slice100 & ~state.slice57;
        state.slice100 = state.slice97 ^ state.slice100;
        state.slice47 = state.slice51 & ~state.slice47;
        state.slice47 = state.slice22 ^ state.slice47;
        state.slice47 = state.slice57 | state.slice47;
        state.slice97 = state.slice96 & ~state.slice57;
        state.slice96 = state.slice96 | state.slice51;
        // slice83 is reused once more, now as slice102 | slice50.
        state.slice83 = state.slice102 | state.slice50;
        state.slice90 = state.slice83 ^ state.slice49;
        state.slice44 = state.slice90 ^ state.slice44;
        // slice90 = slice83 & ~slice50 reduces to slice102 & ~slice50, because slice83 is slice102
        // | slice50.
        state.slice90 = state.slice83 & ~state.slice50;
        state.slice12 = state.slice90 ^ state.slice12;
        // slice87 and slice12 both start from slice12 | slice51. slice87 is computed first, so the
        // in-place update of slice12 does not affect it.
        state.slice87 = state.slice12 | state.slice51;
        state.slice87 = state.slice48 ^ state.slice87;
        state.slice87 = state.slice87 & ~state.slice57;
        state.slice12 = state.slice12 | state.slice51;
        state.slice12 = state.slice94 ^ state.slice12;
        state.slice47 = state.slice12 ^ state.slice47;
        // slice12 is rebuilt as slice83 ^ (slice49 & ~slice83), which is slice49 | slice83. It is
        // then inverted and masked with slice51, XORed with slice0 and added into slice97.
        state.slice12 = state.slice49 & ~state.slice83;
        state.slice12 = state.slice83 ^ state.slice12;
        state.slice12 = state.slice51 & ~state.slice12;
        state.slice12 = state.slice0 ^ state.slice12;
        state.slice97 = state.slice12 ^ state.slice97;
        // slice12 is reassigned a third time, to slice102 ^ slice50, and that value feeds slice0,
        // slice99, slice16 and slice101.
        state.slice12 = state.slice102 ^ state.slice50;
        state.slice0 = state.slice49 & state.slice12;
        state.slice0 = state.slice90 ^ state.slice0;
        state.slice96 = state.slice0 ^ state.slice96;
        state.slice96 = state.slice96 & ~state.slice57;
        state.slice96 = state.slice92 ^ state.slice96;
        state.slice99 = state.slice12 ^ state.slice99;
        state.slice21 = state.slice99 ^ state.slice21;
        state.slice16 = state.slice12 ^ state.slice16;
        state.slice16 = state.slice57 | state.slice16;
        state.slice16 = state.slice44 ^ state.slice16;
        state.slice101 = state.slice12 ^ state.slice101;
        state.slice101 = state.slice51 & state.slice101;
        state.slice101 = state.slice22 ^ state.slice101;
        state.slice87 = state.slice101 ^ state.slice87;
        // Further selector gates on slice82 extend slice86 and slice95 and build slice106, which
        // is folded into slice108.
        state.slice103 = state.slice82 & state.slice103;
        state.slice103 = state.slice104 ^ state.slice103;
        state.slice86 = state.slice103 ^ state.slice86;
        state.slice95 = state.slice82 & ~state.slice95;
        state.slice95 = state.slice105 ^ state.slice95;
        state.slice95 = state.slice95 | state.slice88;
        state.slice106 = state.slice82 & ~state.slice106;
        state.slice106 = state.slice107 ^ state.slice106;
        state.slice106 = state.slice106 & ~state.slice85;
        state.slice106 = state.slice91 ^ state.slice106;
        state.slice108 = state.slice106 ^ state.slice108;
        // The new slice108 finishes chains held back since slice55: slice32, slice28, slice36 and
        // slice34 are each gated by slice108 and XORed with one partner. The results go into
        // slice109, slice70, slice110 and slice7 respectively.
        state.slice32 = state.slice108 & ~state.slice32;
        state.slice32 = state.slice39 ^ state.slice32;
        state.slice109 = state.slice32 ^ state.slice109;
        state.slice28 = state.slice28 & state.slice108;
        state.slice28 = state.slice5 ^ state.slice28;
        // slice70 changes here. The slice117 masks further on see this new value, while the
        // slice69 and slice74 gates earlier read the incoming one.
        state.slice70 = state.slice28 ^ state.slice70;
        state.slice36 = state.slice108 & ~state.slice36;
        state.slice36 = state.slice13 ^ state.slice36;
        state.slice110 = state.slice36 ^ state.slice110;
        state.slice34 = state.slice108 & ~state.slice34;
        state.slice34 = state.slice11 ^ state.slice34;
        // This is the only write to slice7 in the method; every earlier gate read its incoming
        // value.
        state.slice7 = state.slice34 ^ state.slice7;
        // slice111 feeds slice95, and (slice113 & slice95) ^ slice86 is folded into slice114.
        // slice114 then selects among the values built from slice55.
        state.slice111 = state.slice82 & ~state.slice111;
        state.slice111 = state.slice112 ^ state.slice111;
        state.slice95 = state.slice111 ^ state.slice95;
        state.slice111 = state.slice113 & state.slice95;
        state.slice111 = state.slice86 ^ state.slice111;
        state.slice114 = state.slice111 ^ state.slice114;
        // The next chains mask a word with slice114 or its complement and XOR in a partner;
        // several also gate by slice33 and OR with slice115. For example, slice111 = slice33 &
        // ~((slice64 & ~slice114) ^ slice40).
        state.slice111 = state.slice64 & ~state.slice114;
        state.slice111 = state.slice40 ^ state.slice111;
        state.slice111 = state.slice33 & ~state.slice111;
        // slice40 is reused as (slice1 & ~slice114) ^ slice43 after its value entered the slice111
        // chain.
        state.slice40 = state.slice1 & ~state.slice114;
        state.slice40 = state.slice43 ^ state.slice40;
        state.slice37 = state.slice37 & ~state.slice114;
        state.slice37 = state.slice27 ^ state.slice37;
        state.slice37 = state.slice33 & ~state.slice37;
        state.slice62 = state.slice62 & ~state.slice114;
        state.slice62 = state.slice1 ^ state.slice62;
        state.slice27 = state.slice114 & ~state.slice60;
        state.slice27 = state.slice4 ^ state.slice27;
        state.slice54 = state.slice54 & ~state.slice114;
        state.slice54 = state.slice55 ^ state.slice54;
        state.slice37 = state.slice54 ^ state.slice37;
        // slice37 is ORed with slice115, XORed with a combination of slice20 and slice54, and
        // folded into slice116.
        state.slice37 = state.slice115 | state.slice37;
        state.slice54 = state.slice1 & ~state.slice114;
        state.slice54 = state.slice64 ^ state.slice54;
        state.slice54 = state.slice33 & state.slice54;
        state.slice20 = state.slice114 | state.slice20;
        state.slice20 = state.slice61 ^ state.slice20;
        state.slice54 = state.slice20 ^ state.slice54;
        state.slice37 = state.slice54 ^ state.slice37;
        state.slice116 = state.slice37 ^ state.slice116;
        // slice87 is masked with ~slice114, XORed with slice47 and folded into slice24. This is
        // the only write to slice24 in the method.
        state.slice87 = state.slice87 & ~state.slice114;
        state.slice87 = state.slice47 ^ state.slice87;
        state.slice24 = state.slice87 ^ state.slice24;
        // The updated slice24 and slice7 give the masks used later: slice87 = slice24 | slice7,
        // and slice37 and slice61 = slice24 & ~slice7. Also slice54 = slice7 & slice24, slice20
        // and slice112 = slice7 & ~slice24, and slice43 = slice24 ^ slice7.
        state.slice87 = state.slice24 | state.slice7;
        state.slice37 = state.slice87 & ~state.slice7;
        state.slice54 = state.slice7 & state.slice24;
        state.slice20 = state.slice7 & ~state.slice54;
        state.slice61 = state.slice24 & ~state.slice7;
        state.slice43 = state.slice24 ^ state.slice7;
        state.slice112 = state.slice7 & ~state.slice24;
        // slice63 and slice38 are finished with slice114. slice38 is gated by slice33 and XORed
        // with the slice62 set a few lines earlier.
        state.slice63 = state.slice63 & ~state.slice114;
        state.slice63 = state.slice38 ^ state.slice63;
        state.slice38 = state.slice114 | state.slice65;
        state.slice38 = state.slice53 ^ state.slice38;
        state.slice38 = state.slice33 & ~state.slice38;
        state.slice38 = state.slice62 ^ state.slice38;
        // slice100 = (slice114 | slice100) ^ slice21 ^ slice88, where slice21 is still its
        // slice57-masked value. slice21 is reassigned right after.
        state.slice100 = state.slice114 | state.slice100;
        state.slice100 = state.slice21 ^ state.slice100;
        state.slice100 = state.slice100 ^ state.slice88;
        // The new slice21 chain ends by ORing with slice115, XORing with slice38 and folding into
        // slice52.
        state.slice21 = state.slice114 & ~state.slice57;
        state.slice21 = state.slice64 ^ state.slice21;
        state.slice21 = state.slice33 & state.slice21;
        state.slice21 = state.slice27 ^ state.slice21;
        state.slice21 = state.slice115 | state.slice21;
        state.slice21 = state.slice38 ^ state.slice21;
        state.slice52 = state.slice21 ^ state.slice52;
        // slice41 is masked, XORed with slice59, gated by slice33 and finally XORed with the
        // slice40 computed above.
        state.slice41 = state.slice41 & ~state.slice114;
        state.slice41 = state.slice59 ^ state.slice41;
        state.slice41 = state.slice33 & ~state.slice41;
        state.slice41 = state.slice40 ^ state.slice41;
        // slice35 = (slice114 | slice35) ^ slice60 is XORed into slice111.
        state.slice35 = state.slice114 | state.slice35;
        state.slice35 = state.slice60 ^ state.slice35;
        state.slice111 = state.slice35 ^ state.slice111;
        // slice96 is gated by slice114, XORed with slice47 and folded into slice159, after which
        // slice96 is reused as scratch.
        state.slice96 = state.slice114 & ~state.slice96;
        state.slice96 = state.slice47 ^ state.slice96;
        state.slice159 = state.slice96 ^ state.slice159;
        // slice96 restarts as slice33 & ~((slice57 & ~slice114) ^ slice56) and waits until slice1
        // is ready.
        state.slice96 = state.slice57 & ~state.slice114;
        state.slice96 = state.slice56 ^ state.slice96;
        state.slice96 = state.slice33 & ~state.slice96;
        // slice97 becomes (slice97 & ~slice114) ^ slice16 and is folded into slice117.
        state.slice97 = state.slice97 & ~state.slice114;
        state.slice97 = state.slice16 ^ state.slice97;
        state.slice117 = state.slice97 ^ state.slice117;
        // slice97, slice16, slice47, slice60 and slice40 all receive slice70 & slice117, and
        // slice56 and slice35 receive slice70 & ~slice117. XORing slice35 with slice117 then gives
        // slice70 | slice117.
        state.slice97 = state.slice70 & state.slice117;
        state.slice16 = state.slice70 & state.slice117;
        state.slice56 = state.slice70 & ~state.slice117;
        state.slice47 = state.slice70 & state.slice117;
        state.slice35 = state.slice70 & ~state.slice117;
        state.slice35 = state.slice117 ^ state.slice35;
        state.slice60 = state.slice70 & state.slice117;
        state.slice40 = state.slice70 & state.slice117;
        // slice1 = (slice114 | slice1) ^ slice42 is added into slice96. slice96 is then masked
        // with ~slice115, XORed with slice41 and folded into slice85.
        state.slice1 = state.slice114 | state.slice1;
        state.slice1 = state.slice42 ^ state.slice1;
        state.slice96 = state.slice1 ^ state.slice96;
        state.slice96 = state.slice96 & ~state.slice115;
        state.slice96 = state.slice41 ^ state.slice96;
        state.slice85 = state.slice96 ^ state.slice85;
        // slice96 now holds slice85 ^ slice24 and is later masked by the fresh slice129.
        state.slice96 = state.slice85 ^ state.slice24;
        // slice4 collects slice114, slice65, slice33, slice63, slice115, slice111 and slice113 in
        // turn, so it must follow every earlier update to those words.
        state.slice4 = state.slice114 | state.slice4;
        state.slice4 = state.slice65 ^ state.slice4;
        state.slice4 = state.slice33 & ~state.slice4;
        state.slice4 = state.slice63 ^ state.slice4;
        state.slice4 = state.slice115 | state.slice4;
        state.slice4 = state.slice111 ^ state.slice4;
        state.slice4 = state.slice4 ^ state.slice113;
        // slice95 is ORed with slice113, XORed with slice86 and folded into slice118. slice118,
        // with slice119, slice120 and slice121, drives the gates that follow.
        state.slice95 = state.slice95 | state.slice113;
        state.slice95 = state.slice86 ^ state.slice95;
        state.slice118 = state.slice95 ^ state.slice118;
        // slice95 = slice118 ^ (slice120 & ~(slice119 | slice118)). In lanes where slice118 is 1,
        // the masked term is 0, so the result is 1.
        state.slice95 = state.slice119 | state.slice118;
        state.slice95 = state.slice120 & ~state.slice95;
        state.slice95 = state.slice118 ^ state.slice95;
        // slice86 = slice118 & ~slice119, so slice111 = slice118 & ~slice86 reduces to slice118 &
        // slice119.
        state.slice86 = state.slice118 & ~state.slice119;
        state.slice111 = state.slice118 & ~state.slice86;
        state.slice63 = state.slice121 | state.slice111;
        // (slice120 & slice86) ^ slice86 equals slice86 & ~slice120. slice41 keeps slice120 &
        // slice86 for later.
        state.slice65 = state.slice120 & state.slice86;
        state.slice65 = state.slice86 ^ state.slice65;
        // slice122 and slice125 are each masked by slice121 and combined with slice123 or
        // slice118, then ANDed with slice30. Finally they are combined with slice29, by AND-NOT
        // for slice122 and by OR for slice125.
        state.slice122 = state.slice86 ^ state.slice122;
        state.slice122 = state.slice122 & ~state.slice121;
        state.slice122 = state.slice123 ^ state.slice122;
        state.slice122 = state.slice30 & state.slice122;
        state.slice41 = state.slice120 & state.slice86;
        state.slice124 = state.slice86 ^ state.slice124;
        state.slice122 = state.slice124 ^ state.slice122;
        state.slice122 = state.slice122 & ~state.slice29;
        // slice124 is reused as slice120 & ~slice118 just after its earlier value was XORed into
        // slice122.
        state.slice124 = state.slice120 & ~state.slice118;
        state.slice125 = state.slice118 ^ state.slice125;
        state.slice125 = state.slice125 & ~state.slice121;
        state.slice125 = state.slice118 ^ state.slice125;
        state.slice125 = state.slice30 & state.slice125;
        state.slice125 = state.slice95 ^ state.slice125;
        state.slice125 = state.slice29 | state.slice125;
        // slice95 = slice29 | (slice126 ^ (slice30 & ((slice118 & ~slice121) ^ slice65))) reads
        // slice126 before it is reassigned on the next line.
        state.slice95 = state.slice118 & ~state.slice121;
        state.slice95 = state.slice65 ^ state.slice95;
        state.slice95 = state.slice30 & state.slice95;
        state.slice95 = state.slice126 ^ state.slice95;
        state.slice95 = state.slice29 | state.slice95;
        // slice126 = slice119 & ~slice118 feeds slice1, slice41 and slice42. It then becomes
        // slice30 & ~(((slice120 & slice126) ^ slice119) & slice121).
        state.slice126 = state.slice119 & ~state.slice118;
        state.slice1 = state.slice120 & ~state.slice126;
        state.slice1 = state.slice118 ^ state.slice1;
        state.slice1 = state.slice121 | state.slice1;
        state.slice1 = state.slice41 ^ state.slice1;
        state.slice1 = state.slice30 & state.slice1;
        state.slice41 = state.slice120 & ~state.slice126;
        state.slice41 = state.slice41 & ~state.slice121;
        state.slice42 = state.slice126 & ~state.slice121;
        state.slice126 = state.slice120 & state.slice126;
        state.slice126 = state.slice119 ^ state.slice126;
        state.slice126 = state.slice126 & state.slice121;
        state.slice126 = state.slice30 & ~state.slice126;
        // slice59 = slice119 & slice118 feeds slice21 first. It is then XORed with slice120,
        // masked by slice121, XORed with the incoming slice123 and ANDed with slice30.
        state.slice59 = state.slice119 & state.slice118;
        state.slice21 = state.slice120 & state.slice59;
        state.slice21 = state.slice118 ^ state.slice21;
        state.slice21 = state.slice21 & ~state.slice121;
        state.slice21 = state.slice65 ^ state.slice21;
        state.slice21 = state.slice30 & ~state.slice21;
        state.slice59 = state.slice59 ^ state.slice120;
        state.slice59 = state.slice59 & state.slice121;
        state.slice59 = state.slice123 ^ state.slice59;
        state.slice59 = state.slice30 & state.slice59;
        // slice123 is reassigned to slice119 ^ slice118 only after the slice59 gate has read its
        // incoming value.
        state.slice123 = state.slice119 ^ state.slice118;
        state.slice65 = state.slice120 & ~state.slice123;
        state.slice65 = state.slice111 ^ state.slice65;
        state.slice63 = state.slice65 ^ state.slice63;
        state.slice59 = state.slice63 ^ state.slice59;
        // slice63 = slice123 ^ slice120 and slice65 = slice63 ^ slice121 join slice126 and
        // slice125, and their sum is folded into slice127.
        state.slice63 = state.slice123 ^ state.slice120;
        state.slice65 = state.slice63 ^ state.slice121;
        state.slice126 = state.slice65 ^ state.slice126;
        state.slice125 = state.slice126 ^ state.slice125;
        state.slice127 = state.slice125 ^ state.slice127;
        // slice35 is masked by the new slice127, and slice125 is reused as slice127 & slice70.
        state.slice35 = state.slice35 & ~state.slice127;
        state.slice125 = state.slice127 & state.slice70;
        // The remaining terms collapse through slice124, slice41 and slice21 into slice95, which
        // is folded into slice128.
        state.slice124 = state.slice123 ^ state.slice124;
        state.slice41 = state.slice124 ^ state.slice41;
        state.slice21 = state.slice41 ^ state.slice21;
        state.slice95 = state.slice21 ^ state.slice95;
        state.slice128 = state.slice95 ^ state.slice128;
        // slice128 and slice110 give these masks: slice95 = slice128 ^ slice110 and slice21 =
        // slice128 | slice110. Also slice41 and slice124 = slice128 & ~slice110, slice126 =
        // slice110 & slice128, and slice65 = slice110 & ~slice128.
        state.slice95 = state.slice128 ^ state.slice110;
        state.slice21 = state.slice128 | state.slice110;
        state.slice41 = state.slice21 & ~state.slice110;
        state.slice124 = state.slice128 & ~state.slice110;
        state.slice126 = state.slice110 & state.slice128;
        state.slice65 = state.slice110 & ~state.slice126;
        // (slice120 & slice123) ^ slice86 is XORed into slice42 and gated by slice30 and slice29.
        // The result is XORed with slice59 and folded into slice129, which then masks slice96.
        state.slice111 = state.slice120 & state.slice123;
        state.slice111 = state.slice86 ^ state.slice111;
        state.slice42 = state.slice111 ^ state.slice42;
        state.slice111 = state.slice30 & state.slice42;
        state.slice111 = state.slice42 ^ state.slice111;
        state.slice111 = state.slice29 | state.slice111;
        state.slice111 = state.slice59 ^ state.slice111;
        state.slice129 = state.slice111 ^ state.slice129;
        state.slice96 = state.slice96 & ~state.slice129;
        // slice111 is reused once more, XORed through slice1 and slice122, and folded into
        // slice15. This is the only write to slice15 in the method.
        state.slice111 = state.slice120 & ~state.slice123;
        state.slice111 = state.slice123 ^ state.slice111;
        state.slice111 = state.slice121 | state.slice111;
        state.slice111 = state.slice63 ^ state.slice111;
        state.slice1 = state.slice111 ^ state.slice1;
        state.slice122 = state.slice1 ^ state.slice122;
        state.slice15 = state.slice122 ^ state.slice15;
        // A selector gate on slice82 yields slice130, which is XORed with slice98 and folded into
        // slice132.
        state.slice130 = state.slice82 & ~state.slice130;
        state.slice130 = state.slice131 ^ state.slice130;
        state.slice98 = state.slice130 ^ state.slice98;
        state.slice132 = state.slice98 ^ state.slice132;
        // slice133 = slice75 & ~((slice132 | slice133) ^ slice134) reads the incoming slice134
        // before the next line reassigns it.
        state.slice133 = state.slice132 | state.slice133;
        state.slice133 = state.slice134 ^ state.slice133;
        state.slice133 = state.slice75 & ~state.slice133;
        // slice134 = slice18 & slice132, so slice98 = slice132 & ~slice134 reduces to slice132 &
        // ~slice18.
        state.slice134 = state.slice18 & state.slice132;
        state.slice98 = state.slice132 & ~state.slice134;
        // slice130 = (slice19 | slice98) ^ slice134. slice131 and slice122 are slice26 ORed with
        // slice130 and with slice98 respectively.
        state.slice130 = state.slice19 | state.slice98;
        state.slice130 = state.slice134 ^ state.slice130;
        state.slice131 = state.slice26 | state.slice130;
        state.slice122 = state.slice26 | state.slice98;
        // slice9, held since the top as slice19 | slice18, absorbs slice98, and slice98 then
        // absorbs slice19.
        state.slice9 = state.slice98 ^ state.slice9;
        state.slice98 = state.slice98 ^ state.slice19;
        // slice1 is built twice from slice19 | slice134. First it is XORed with slice132 and used
        // for slice17. Then it is XORed with slice134, which leaves slice19 & ~slice134, and ORed
        // with slice26.
        state.slice1 = state.slice19 | state.slice134;
        state.slice1 = state.slice132 ^ state.slice1;
        state.slice17 = state.slice134 ^ state.slice17;
        state.slice17 = state.slice26 | state.slice17;
        state.slice17 = state.slice1 ^ state.slice17;
        state.slice1 = state.slice19 | state.slice134;
        state.slice1 = state.slice134 ^ state.slice1;
        state.slice1 = state.slice26 | state.slice1;
        state.slice111 = state.slice19 | state.slice134;
        // slice63, slice133 and slice138 draw on the incoming slice135, slice136, slice137,
        // slice138, slice139 and slice141 through slice132 masks. slice135 and slice136 are read
        // before their own reassignment lines.
        state.slice63 = state.slice135 & state.slice132;
        state.slice63 = state.slice136 ^ state.slice63;
        state.slice63 = state.slice75 & ~state.slice63;
        state.slice123 = state.slice132 & ~state.slice19;
        state.slice59 = state.slice26 | state.slice123;
        state.slice59 = state.slice98 ^ state.slice59;
        state.slice135 = state.slice135 & ~state.slice132;
        state.slice135 = state.slice141 ^ state.slice135;
        state.slice133 = state.slice135 ^ state.slice133;
        state.slice136 = state.slice132 | state.slice136;
        state.slice136 = state.slice137 ^ state.slice136;
        state.slice137 = state.slice18 & ~state.slice132;
        state.slice138 = state.slice132 | state.slice138;
        state.slice138 = state.slice139 ^ state.slice138;
        state.slice63 = state.slice138 ^ state.slice63;
        state.slice140 = state.slice140 & state.slice132;
        state.slice140 = state.slice141 ^ state.slice140;
        // slice141 becomes slice18 ^ slice132 only after the slice135 and slice140 gates took its
        // incoming value.
        state.slice141 = state.slice18 ^ state.slice132;
        state.slice111 = state.slice141 ^ state.slice111;
        state.slice111 = state.slice111 & ~state.slice26;
        state.slice138 = state.slice141 & ~state.slice19;
        state.slice135 = state.slice19 | state.slice141;
        state.slice135 = state.slice137 ^ state.slice135;
        state.slice25 = state.slice135 ^ state.slice25;
        state.slice135 = state.slice141 & ~state.slice19;
        state.slice135 = state.slice18 ^ state.slice135;
        // slice142 = slice136 ^ (slice75 & ((slice142 & ~slice132) ^ slice139)) is split by
        // slice26. The slice26 & ~slice142 form, XORed with slice133, goes into slice10; the
        // slice142 & ~slice26 form, XORed with slice133, goes into slice143.
        state.slice142 = state.slice142 & ~state.slice132;
        state.slice142 = state.slice139 ^ state.slice142;
        state.slice142 = state.slice75 & state.slice142;
        state.slice142 = state.slice136 ^ state.slice142;
        state.slice136 = state.slice26 & ~state.slice142;
        state.slice136 = state.slice133 ^ state.slice136;
        state.slice10 = state.slice136 ^ state.slice10;
        state.slice142 = state.slice142 & ~state.slice26;
        state.slice142 = state.slice133 ^ state.slice142;
        state.slice143 = state.slice142 ^ state.slice143;
        // slice142, slice133 and slice136 each get slice143 | slice109. slice136 is then XORed
        // with slice109, giving slice143 & ~slice109, and slice139 = slice109 ^ slice143.
        state.slice142 = state.slice143 | state.slice109;
        state.slice133 = state.slice143 | state.slice109;
        state.slice136 = state.slice143 | state.slice109;
        state.slice136 = state.slice109 ^ state.slice136;
        state.slice139 = state.slice109 ^ state.slice143;
        // slice144 reaches two outputs. ORed with slice26 and XORed with slice63, it goes into
        // slice146; ANDed with slice26 and XORed with the same slice63, it goes into slice147.
        state.slice144 = state.slice144 & ~state.slice132;
        state.slice144 = state.slice145 ^ state.slice144;
        state.slice144 = state.slice75 & state.slice144;
        state.slice144 = state.slice140 ^ state.slice144;
        state.slice140 = state.slice26 | state.slice144;
        state.slice140 = state.slice63 ^ state.slice140;
        state.slice146 = state.slice140 ^ state.slice146;
        // The new slice146 with slice127 gives slice140 = slice127 & ~slice146 and slice145 =
        // slice127 & ~slice140, which equals slice127 & slice146. Further masks include slice98 =
        // slice146 & ~slice127, slice27 = slice146 ^ slice127 and slice64 = slice146 | slice127,
        // some also ANDed with slice116.
        state.slice140 = state.slice127 & ~state.slice146;
        state.slice145 = state.slice127 & ~state.slice140;
        state.slice137 = state.slice146 & state.slice127;
        state.slice98 = state.slice146 & ~state.slice127;
        state.slice42 = state.slice127 | state.slice98;
        state.slice86 = state.slice98 & state.slice116;
        state.slice38 = state.slice98 & state.slice116;
        state.slice27 = state.slice146 ^ state.slice127;
        state.slice64 = state.slice146 | state.slice127;
        state.slice62 = state.slice116 & ~state.slice64;
        state.slice53 = state.slice116 & ~state.slice64;
        state.slice34 = state.slice64 & state.slice116;

        state.slice144 = state.slice144 & state.slice26;
        state.slice144 = state.slice63 ^ state.slice144;
        state.slice147 = state.slice144 ^ state.slice147;
        state.slice144 = state.slice132 & ~state.slice19;
        state.slice144 = state.slice141 ^ state.slice144;
        state.slice1 = state.slice144 ^ state.slice1;
        state.slice144 = state.slice132 & ~state.slice18;
        // slice63 and slice11 both start from slice144 & ~slice19. XORing slice11 with slice144
        // then gives slice144 & slice19.
        state.slice63 = state.slice144 & ~state.slice19;
        state.slice63 = state.slice134 ^ state.slice63;
        state.slice11 = state.slice144 & ~state.slice19;
        state.slice11 = state.slice144 ^ state.slice11;
        state.slice111 = state.slice11 ^ state.slice111;
        state.slice144 = state.slice144 & ~state.slice19;
        state.slice144 = state.slice141 ^ state.slice144;
        state.slice131 = state.slice144 ^ state.slice131;
        state.slice144 = state.slice132 & ~state.slice19;
        state.slice144 = state.slice134 ^ state.slice144;
        state.slice144 = state.slice144 & ~state.slice26;
        // slice134 becomes slice132 | slice18 only after every use of slice18 & slice132. slice141
        // then becomes slice123 ^ (slice26 & slice134 & slice19).
        state.slice134 = state.slice132 | state.slice18;
        state.slice144 = state.slice134 ^ state.slice144;
        state.slice141 = state.slice134 & ~state.slice19;
        state.slice141 = state.slice134 ^ state.slice141;
        state.slice141 = state.slice26 & state.slice141;
        state.slice141 = state.slice123 ^ state.slice141;
        // slice123 is replaced by slice134 ^ (slice19 | slice134), which equals slice19 &
        // ~slice134, and feeds slice11, slice122, slice130 and slice36.
        state.slice123 = state.slice19 | state.slice134;
        state.slice123 = state.slice134 ^ state.slice123;
        state.slice11 = state.slice26 | state.slice123;
        state.slice11 = state.slice130 ^ state.slice11;
        state.slice122 = state.slice123 ^ state.slice122;
        state.slice130 = state.slice123 & state.slice26;
        // slice134 & ~slice132 equals slice18 & ~slice132, since slice134 is now slice132 |
        // slice18. It is XORed into slice23 and slice130 before being widened by slice26.
        state.slice36 = state.slice134 & ~state.slice132;
        state.slice23 = state.slice36 ^ state.slice23;
        state.slice130 = state.slice36 ^ state.slice130;
        state.slice36 = state.slice26 | state.slice36;
        state.slice36 = state.slice123 ^ state.slice36;
        // slice138 = slice9 ^ (slice26 | (slice134 ^ slice138)) reads slice9 before the gates that
        // follow reuse it.
        state.slice138 = state.slice134 ^ state.slice138;
        state.slice138 = state.slice26 | state.slice138;
        state.slice138 = state.slice9 ^ state.slice138;
        // A selector gate on slice82 leads through slice93 into slice77, the only write to slice77
        // in the method.
        state.slice148 = state.slice82 & ~state.slice148;
        state.slice148 = state.slice149 ^ state.slice148;
        state.slice93 = state.slice148 ^ state.slice93;
        state.slice77 = state.slice93 ^ state.slice77;
        // slice77 ^ (slice18 & ~slice77) equals slice77 | slice18, because the two terms never
        // share a set bit.
        state.slice93 = state.slice18 & ~state.slice77;
        state.slice93 = state.slice77 ^ state.slice93;
        // The gates down to the slice150 update form masks of slice77 against slice72, slice51,
        // slice50 and slice46. They also extend the copies made earlier from slice72 and slice51.
        state.slice148 = state.slice77 & ~state.slice72;
        state.slice149 = state.slice77 ^ state.slice72;
        state.slice9 = state.slice77 & ~state.slice51;
        state.slice134 = state.slice9 & ~state.slice72;
        state.slice68 = state.slice9 ^ state.slice68;
        state.slice68 = state.slice50 & ~state.slice68;
        state.slice9 = state.slice77 & ~state.slice46;
        state.slice123 = state.slice72 | state.slice77;
        // slice13 = slice51 & slice77, so slice5 = slice77 & ~slice13 reduces to slice77 &
        // ~slice51.
        state.slice13 = state.slice51 & state.slice77;
        state.slice28 = state.slice13 & ~state.slice72;
        state.slice134 = state.slice13 ^ state.slice134;
        state.slice134 = state.slice50 | state.slice134;
        state.slice123 = state.slice13 ^ state.slice123;
        state.slice123 = state.slice123 ^ state.slice50;
        state.slice5 = state.slice77 & ~state.slice13;
        // slice32 = slice72 | slice5 gives slice39 when masked by ~slice50, and is then widened by
        // ORing with slice50.
        state.slice32 = state.slice72 | state.slice5;
        state.slice39 = state.slice32 & ~state.slice50;
        state.slice32 = state.slice32 | state.slice50;
        state.slice148 = state.slice5 ^ state.slice148;
        state.slice106 = state.slice13 & ~state.slice50;
        state.slice91 = state.slice77 & ~state.slice50;
        // slice103 and slice104 both receive slice107 & ~slice72, with slice107 = slice51 &
        // ~slice77. slice103 is then XORed with the widened slice107 (slice51 | slice77) and
        // passed to slice91 before being rebuilt.
        state.slice107 = state.slice51 & ~state.slice77;
        state.slice103 = state.slice107 & ~state.slice72;
        state.slice104 = state.slice107 & ~state.slice72;
        state.slice104 = state.slice77 ^ state.slice104;
        state.slice104 = state.slice50 & state.slice104;
        state.slice104 = state.slice5 ^ state.slice104;
        state.slice69 = state.slice107 ^ state.slice69;
        state.slice69 = state.slice69 & ~state.slice50;
        state.slice107 = state.slice51 | state.slice77;
        state.slice103 = state.slice107 ^ state.slice103;
        state.slice91 = state.slice103 ^ state.slice91;
        state.slice103 = state.slice72 | state.slice107;
        state.slice103 = state.slice13 ^ state.slice103;
        state.slice103 = state.slice103 | state.slice50;
        state.slice103 = state.slice107 ^ state.slice103;
        state.slice107 = state.slice72 | state.slice107;
        state.slice68 = state.slice107 ^ state.slice68;
        state.slice106 = state.slice107 ^ state.slice106;
        state.slice107 = state.slice107 | state.slice50;
        // slice13 is reused as slice77 & ~slice72. slice101 = (slice13 & ~slice50) ^ slice149
        // reads slice149 as slice77 ^ slice72, before it is replaced by slice51 ^ slice77.
        state.slice13 = state.slice77 & ~state.slice72;
        state.slice101 = state.slice13 & ~state.slice50;
        state.slice101 = state.slice149 ^ state.slice101;
        state.slice149 = state.slice51 ^ state.slice77;
        state.slice22 = state.slice72 | state.slice149;
        state.slice22 = state.slice22 | state.slice50;
        state.slice12 = state.slice72 | state.slice149;
        state.slice12 = state.slice77 ^ state.slice12;
        state.slice22 = state.slice12 ^ state.slice22;
        // slice71, slice67 and slice28 absorb slice149 = slice51 ^ slice77 and pass it on to
        // slice107, slice69 and slice134. slice149 is then XORed with slice72 and added into
        // slice39.
        state.slice71 = state.slice149 ^ state.slice71;
        state.slice107 = state.slice71 ^ state.slice107;
        state.slice71 = state.slice149 & ~state.slice72;
        state.slice71 = state.slice50 & state.slice71;
        state.slice71 = state.slice13 ^ state.slice71;
        state.slice67 = state.slice149 ^ state.slice67;
        state.slice69 = state.slice67 ^ state.slice69;
        state.slice28 = state.slice149 ^ state.slice28;
        state.slice134 = state.slice28 ^ state.slice134;
        state.slice149 = state.slice149 ^ state.slice72;
        state.slice39 = state.slice149 ^ state.slice39;
        // slice150 is masked with ~slice82 and XORed with slice105. slice88 then reads its own
        // incoming value before being reassigned.
        state.slice150 = state.slice150 & ~state.slice82;
        state.slice150 = state.slice105 ^ state.slice150;
        state.slice88 = state.slice150 & ~state.slice88;
        state.slice88 = state.slice89 ^ state.slice88;
        // (slice113 & slice88) ^ slice84 is folded into slice151. slice151, with slice18, slice77,
        // slice46, slice153 and slice154, drives the gates that follow.
        state.slice89 = state.slice113 & state.slice88;
        state.slice89 = state.slice84 ^ state.slice89;
        state.slice151 = state.slice89 ^ state.slice151;
        // slice138 and slice36 are completed with slice151 before the slice151 masks are formed,
        // and slice36 is then gated by slice152.
        state.slice138 = state.slice151 | state.slice138;
        state.slice138 = state.slice23 ^ state.slice138;
        state.slice36 = state.slice36 & ~state.slice151;
        state.slice36 = state.slice130 ^ state.slice36;
        state.slice36 = state.slice152 & ~state.slice36;
        // slice105 = (slice151 | slice77) & ~slice77 reduces to slice151 & ~slice77. slice149,
        // slice28 and slice105 all receive slice18 & ~slice105, and only slice105 is extended at
        // once.
        state.slice130 = state.slice18 & state.slice151;
        state.slice23 = state.slice130 & ~state.slice46;
        state.slice89 = state.slice151 | state.slice77;
        state.slice150 = state.slice89 | state.slice46;
        state.slice105 = state.slice89 & ~state.slice77;
        state.slice149 = state.slice18 & ~state.slice105;
        state.slice28 = state.slice18 & ~state.slice105;
        state.slice105 = state.slice18 & ~state.slice105;
        state.slice105 = state.slice77 ^ state.slice105;
        state.slice105 = state.slice105 & ~state.slice46;
        state.slice67 = state.slice18 & ~state.slice89;
        state.slice67 = state.slice46 | state.slice67;
        // slice13 = slice77 & slice151, so slice99 = (slice18 & slice13) ^ slice13 equals slice13
        // & ~slice18.
        state.slice13 = state.slice77 & state.slice151;
        state.slice28 = state.slice13 ^ state.slice28;
        state.slice12 = state.slice28 & ~state.slice46;
        state.slice44 = state.slice77 & ~state.slice13;
        state.slice99 = state.slice18 & state.slice13;
        state.slice99 = state.slice13 ^ state.slice99;
        state.slice150 = state.slice99 ^ state.slice150;
        // slice122 gathers slice59, slice152 and slice138 and is folded into slice14, the only
        // write to slice14 in the method. slice14 & slice87 is kept immediately in slice122.
        state.slice122 = state.slice122 & ~state.slice151;
        state.slice122 = state.slice59 ^ state.slice122;
        state.slice122 = state.slice152 & ~state.slice122;
        state.slice122 = state.slice138 ^ state.slice122;
        state.slice14 = state.slice122 ^ state.slice14;
        state.slice122 = state.slice14 & state.slice87;
        // slice135 = slice152 & ~((slice135 & ~slice151) ^ slice141). slice141 is still the
        // slice123 and slice26 combination here and is reassigned two lines later.
        state.slice135 = state.slice135 & ~state.slice151;
        state.slice135 = state.slice141 ^ state.slice135;
        state.slice135 = state.slice152 & ~state.slice135;
        // slice141 = slice151 & ~slice77, and slice138 and slice150 both start from slice18 &
        // slice141.
        state.slice141 = state.slice151 & ~state.slice77;
        state.slice138 = state.slice18 & state.slice141;
        state.slice138 = state.slice13 ^ state.slice138;
        state.slice23 = state.slice138 ^ state.slice23;
        // slice23 and slice138 are gated by slice153, and slice23 also by ~slice154. slice138
        // keeps its gated value until its final use near the end.
        state.slice23 = state.slice153 & state.slice23;
        state.slice23 = state.slice150 ^ state.slice23;
        state.slice23 = state.slice23 & ~state.slice154;
        state.slice138 = state.slice153 & state.slice138;
        state.slice150 = state.slice18 & state.slice141;
        state.slice150 = state.slice89 ^ state.slice150;
        state.slice150 = state.slice150 | state.slice46;
        state.slice150 = state.slice93 ^ state.slice150;
        state.slice150 = state.slice153 & ~state.slice150;
        // ((slice151 | slice63) ^ slice1) ^ slice135 is folded into slice158. slice158 with
        // slice128 then gives slice135 = slice128 ^ slice158, slice63 = slice109 & ~slice135, and
        // slice1 = slice128 | slice158.
        state.slice63 = state.slice151 | state.slice63;
        state.slice63 = state.slice1 ^ state.slice63;
        state.slice135 = state.slice63 ^ state.slice135;
        state.slice158 = state.slice135 ^ state.slice158;
        state.slice135 = state.slice128 ^ state.slice158;
        state.slice63 = state.slice109 & ~state.slice135;
        state.slice135 = state.slice109 & ~state.slice135;
        state.slice1 = state.slice158 & ~state.slice128;
        state.slice1 = state.slice128 ^ state.slice1;
        // slice93 and slice12 are each built from slice18 & ~slice151 and gated by slice153, and
        // slice93 is later masked by ~slice154.
        state.slice93 = state.slice18 & ~state.slice151;
        state.slice93 = state.slice13 ^ state.slice93;
        state.slice12 = state.slice93 ^ state.slice12;
        state.slice12 = state.slice153 & ~state.slice12;
        state.slice93 = state.slice18 & ~state.slice151;
        state.slice93 = state.slice77 ^ state.slice93;
        state.slice93 = state.slice93 & ~state.slice46;
        state.slice93 = state.slice28 ^ state.slice93;
        state.slice93 = state.slice153 & state.slice93;
        // slice28 = slice77 & ~slice151 and slice89 = slice28 ^ slice18 feed slice59, slice13 and
        // slice130. slice28 is narrowed to slice18 & slice28 before its second use in slice13.
        state.slice28 = state.slice77 & ~state.slice151;
        state.slice13 = state.slice18 & state.slice28;
        state.slice13 = state.slice151 ^ state.slice13;
        state.slice13 = state.slice13 | state.slice46;
        state.slice89 = state.slice28 ^ state.slice18;
        state.slice59 = state.slice46 & state.slice89;
        state.slice59 = state.slice130 ^ state.slice59;
        state.slice59 = state.slice153 & state.slice59;
        state.slice130 = state.slice89 & ~state.slice46;
        state.slice9 = state.slice89 ^ state.slice9;
        state.slice93 = state.slice9 ^ state.slice93;
        state.slice93 = state.slice93 & ~state.slice154;
        state.slice28 = state.slice18 & state.slice28;
        state.slice13 = state.slice28 ^ state.slice13;
        state.slice13 = state.slice153 & state.slice13;
        // slice28 is reused as slice151 ^ slice77. slice130 = slice28 ^ slice46 passes through
        // slice12 and slice93 into slice8, the only write to slice8 in the method.
        state.slice28 = state.slice151 ^ state.slice77;
        state.slice9 = state.slice18 & ~state.slice28;
        state.slice9 = state.slice141 ^ state.slice9;
        state.slice9 = state.slice46 & state.slice9;
        state.slice9 = state.slice99 ^ state.slice9;
        state.slice9 = state.slice153 & ~state.slice9;
        state.slice130 = state.slice28 ^ state.slice130;
        state.slice59 = state.slice130 ^ state.slice59;
        state.slice59 = state.slice59 | state.slice154;
        state.slice130 = state.slice28 ^ state.slice46;
        state.slice12 = state.slice130 ^ state.slice12;
        state.slice93 = state.slice12 ^ state.slice93;
        state.slice8 = state.slice93 ^ state.slice8;
        // slice8, slice24, slice14, slice10 and slice85 are not written again in the method, so
        // every gate below sees the same values of them.
        state.slice93 = state.slice8 | state.slice24;
        state.slice93 = state.slice93 & ~state.slice14;
        // slice122 combines slice24 & ~slice8 with slice14 & slice87, and is then inverted and
        // masked with slice10.
        state.slice12 = state.slice24 & ~state.slice8;
        state.slice122 = state.slice12 ^ state.slice122;
        state.slice122 = state.slice10 & ~state.slice122;
        state.slice12 = state.slice8 | state.slice24;
        state.slice12 = state.slice87 ^ state.slice12;
        // slice130 and slice12 both receive ((slice8 | slice24) ^ slice87) & slice14 and later go
        // different ways.
        state.slice130 = state.slice12 & state.slice14;
        state.slice12 = state.slice12 & state.slice14;
        state.slice99 = state.slice8 | state.slice24;
        state.slice99 = state.slice54 ^ state.slice99;
        state.slice141 = state.slice14 & ~state.slice99;
        // slice43 becomes (slice8 | (slice24 ^ slice7)) ^ slice24.
        state.slice43 = state.slice8 | state.slice43;
        state.slice43 = state.slice24 ^ state.slice43;
        // slice85 ^ (slice85 & ~slice8) equals slice85 & slice8. slice0 and slice90 take this
        // masked by ~slice24 and by ~slice129.
        state.slice92 = state.slice85 & ~state.slice8;
        state.slice92 = state.slice85 ^ state.slice92;
        state.slice0 = state.slice92 & ~state.slice24;
        state.slice90 = state.slice92 & ~state.slice129;
        state.slice83 = state.slice87 & ~state.slice8;
        state.slice83 = state.slice37 ^ state.slice83;
        state.slice12 = state.slice83 ^ state.slice12;
        state.slice12 = state.slice10 & ~state.slice12;
        // slice85 ^ (slice8 | slice85) equals slice8 & ~slice85. slice94 and slice83 both get it
        // ANDed with slice24.
        state.slice83 = state.slice8 | state.slice85;
        state.slice83 = state.slice85 ^ state.slice83;
        state.slice94 = state.slice83 & state.slice24;
        state.slice83 = state.slice83 & state.slice24;
        // slice48 = slice8 | slice20, with slice20 still slice7 & ~slice24, feeds slice79 and
        // slice130. slice20 is then widened the same way and XORed with slice87.
        state.slice48 = state.slice8 | state.slice20;
        state.slice79 = state.slice14 | state.slice48;
        state.slice79 = state.slice99 ^ state.slice79;
        state.slice122 = state.slice79 ^ state.slice122;
        state.slice130 = state.slice48 ^ state.slice130;
        state.slice130 = state.slice10 & ~state.slice130;
        state.slice20 = state.slice8 | state.slice20;
        state.slice20 = state.slice87 ^ state.slice20;
        state.slice141 = state.slice20 ^ state.slice141;
        // slice48 is reused as slice10 & ((((slice24 & ~slice8) ^ slice112) & ~slice14) ^
        // slice20), later XORed with slice80.
        state.slice48 = state.slice24 & ~state.slice8;
        state.slice48 = state.slice112 ^ state.slice48;
        state.slice48 = state.slice48 & ~state.slice14;
        state.slice48 = state.slice20 ^ state.slice48;
        state.slice48 = state.slice10 & state.slice48;
        // slice79 = slice7 ^ (slice61 & ~slice8) feeds slice93 and slice12, and the AND-NOT term
        // is kept again in slice93.
        state.slice79 = state.slice61 & ~state.slice8;
        state.slice79 = state.slice7 ^ state.slice79;
        state.slice93 = state.slice79 ^ state.slice93;
        state.slice12 = state.slice93 ^ state.slice12;
        state.slice93 = state.slice61 & ~state.slice8;
        // slice99 = slice129 | (slice24 & ~(slice8 | slice85)).
        state.slice99 = state.slice8 | state.slice85;
        state.slice99 = state.slice24 & ~state.slice99;
        state.slice99 = state.slice129 | state.slice99;
        // slice81 = slice8 | slice87 is read by the slice80 chain before slice87 is rebuilt as
        // (slice87 ^ slice8) & slice14.
        state.slice81 = state.slice8 | state.slice87;
        state.slice80 = state.slice8 | state.slice37;
        state.slice80 = state.slice54 ^ state.slice80;
        state.slice80 = state.slice14 & ~state.slice80;
        state.slice80 = state.slice81 ^ state.slice80;
        state.slice48 = state.slice80 ^ state.slice48;
        state.slice87 = state.slice87 ^ state.slice8;
        state.slice87 = state.slice87 & state.slice14;
        // slice37 ^ (slice8 | slice37) equals slice8 & ~slice37 and feeds slice87 and slice81.
        state.slice80 = state.slice8 | state.slice37;
        state.slice80 = state.slice37 ^ state.slice80;
        state.slice87 = state.slice80 ^ state.slice87;
        state.slice87 = state.slice10 & state.slice87;
        state.slice81 = state.slice80 & ~state.slice14;
        state.slice81 = state.slice20 ^ state.slice81;
        state.slice130 = state.slice81 ^ state.slice130;
        // slice61 becomes (slice61 & ~slice8) ^ slice54. slice54 is then reused as (slice14 &
        // ~slice61) ^ slice43, before slice43 is reassigned.
        state.slice61 = state.slice61 & ~state.slice8;
        state.slice61 = state.slice54 ^ state.slice61;
        state.slice54 = state.slice14 & ~state.slice61;
        state.slice54 = state.slice43 ^ state.slice54;
        // slice43 = slice79 ^ (slice14 & ~(slice8 | slice7)) is added into slice87.
        state.slice43 = state.slice8 | state.slice7;
        state.slice43 = state.slice14 & ~state.slice43;
        state.slice43 = state.slice79 ^ state.slice43;
        state.slice87 = state.slice43 ^ state.slice87;
        state.slice43 = state.slice8 | state.slice85;
        state.slice79 = state.slice14 & ~state.slice8;
        state.slice79 = state.slice93 ^ state.slice79;
        state.slice79 = state.slice10 & ~state.slice79;
        state.slice79 = state.slice54 ^ state.slice79;
        // slice54 is reused as slice85 ^ slice8 and feeds slice0 and slice112, each of which ends
        // ORed with slice129.
        state.slice54 = state.slice85 ^ state.slice8;
        state.slice0 = state.slice54 ^ state.slice0;
        state.slice0 = state.slice129 | state.slice0;
        // slice37 becomes slice141 ^ (slice10 & ~(slice80 ^ ((slice37 ^ slice8) & slice14))).
        state.slice37 = state.slice37 ^ state.slice8;
        state.slice37 = state.slice37 & state.slice14;
        state.slice37 = state.slice80 ^ state.slice37;
        state.slice37 = state.slice10 & ~state.slice37;
        state.slice37 = state.slice141 ^ state.slice37;
        // slice141 and slice112 are finished from slice8 and slice112, which is still slice7 &
        // ~slice24 until rebuilt here. slice112 is then rebuilt once more from slice85, slice24,
        // slice54 and slice129.
        state.slice141 = state.slice112 ^ state.slice8;
        state.slice141 = state.slice14 & ~state.slice141;
        state.slice141 = state.slice61 ^ state.slice141;
        state.slice141 = state.slice10 & state.slice141;
        state.slice112 = state.slice112 & ~state.slice8;
        state.slice112 = state.slice24 ^ state.slice112;
        state.slice112 = state.slice14 & ~state.slice112;
        state.slice141 = state.slice112 ^ state.slice141;
        state.slice112 = state.slice85 & ~state.slice8;
        state.slice112 = state.slice24 | state.slice112;
        state.slice112 = state.slice54 ^ state.slice112;
        state.slice112 = state.slice129 | state.slice112;

        // The values derived from slice151 are completed in slice149, slice67, slice13 and slice59
        // and folded into slice155. slice28 is still slice151 ^ slice77 here.
        state.slice149 = state.slice28 ^ state.slice149;
        state.slice67 = state.slice149 ^ state.slice67;
        state.slice150 = state.slice67 ^ state.slice150;
        state.slice67 = state.slice46 & state.slice28;
        state.slice67 = state.slice89 ^ state.slice67;
        state.slice13 = state.slice67 ^ state.slice13;
        state.slice59 = state.slice13 ^ state.slice59;
        state.slice155 = state.slice59 ^ state.slice155;
        // The new slice155 is combined with the slice128 and slice110 masks and with slice4,
        // slice146 and slice159. slice59 and slice13 both start as slice21 & ~slice155, where
        // slice21 is slice128 | slice110.
        state.slice59 = state.slice21 & ~state.slice155;
        state.slice13 = state.slice21 & ~state.slice155;
        state.slice13 = state.slice41 ^ state.slice13;
        // slice4 & slice13 is held in slice67 until the slice41 chain adds to it.
        state.slice67 = state.slice4 & state.slice13;
        state.slice89 = state.slice126 & ~state.slice155;
        state.slice89 = state.slice4 & state.slice89;
        state.slice149 = state.slice124 & ~state.slice155;
        state.slice149 = state.slice65 ^ state.slice149;
        state.slice149 = state.slice146 & ~state.slice149;
        // slice128 & ~slice155 and slice155 | slice128 are recomputed into separate words such as
        // slice61, slice80, slice93 and slice81, so each can be combined with a different partner.
        state.slice61 = state.slice155 | state.slice128;
        state.slice61 = state.slice110 ^ state.slice61;
        state.slice61 = state.slice4 & state.slice61;
        state.slice80 = state.slice128 & ~state.slice155;
        state.slice80 = state.slice110 ^ state.slice80;
        state.slice93 = state.slice128 & ~state.slice155;
        state.slice93 = state.slice21 ^ state.slice93;
        state.slice93 = state.slice4 & state.slice93;
        state.slice81 = state.slice128 & ~state.slice155;
        state.slice81 = state.slice41 ^ state.slice81;
        state.slice93 = state.slice81 ^ state.slice93;
        state.slice93 = state.slice146 & ~state.slice93;
        state.slice81 = state.slice155 | state.slice126;
        state.slice20 = state.slice4 & ~state.slice81;
        // slice76 is rebuilt several times with slice155. Before each rebuild, its previous value
        // has been absorbed into slice89, slice78 or slice149.
        state.slice76 = state.slice124 ^ state.slice155;
        state.slice89 = state.slice76 ^ state.slice89;
        state.slice76 = state.slice21 & ~state.slice155;
        state.slice76 = state.slice128 ^ state.slice76;
        state.slice76 = state.slice76 | state.slice4;
        state.slice76 = state.slice80 ^ state.slice76;
        state.slice78 = state.slice95 ^ state.slice155;
        state.slice78 = state.slice4 & state.slice78;
        state.slice78 = state.slice59 ^ state.slice78;
        state.slice78 = state.slice146 & ~state.slice78;
        state.slice78 = state.slice76 ^ state.slice78;
        state.slice76 = state.slice155 | state.slice95;
        state.slice76 = state.slice4 & state.slice76;
        state.slice76 = state.slice13 ^ state.slice76;
        state.slice149 = state.slice76 ^ state.slice149;
        state.slice76 = state.slice128 & ~state.slice155;
        state.slice76 = state.slice95 ^ state.slice76;
        state.slice76 = state.slice4 & ~state.slice76;
        // slice124 is narrowed by ~slice155 and XORed with slice21 before slice21 itself is
        // rebuilt.
        state.slice124 = state.slice124 & ~state.slice155;
        state.slice124 = state.slice21 ^ state.slice124;
        // slice21 = slice159 & ~(slice89 ^ (slice146 & (slice81 ^ ((slice126 ^ (slice155 |
        // slice128)) | slice4)))). It is then XORed with slice93 and slice153.
        state.slice21 = state.slice155 | state.slice128;
        state.slice21 = state.slice126 ^ state.slice21;
        state.slice21 = state.slice21 | state.slice4;
        state.slice21 = state.slice81 ^ state.slice21;
        state.slice21 = state.slice146 & state.slice21;
        state.slice21 = state.slice89 ^ state.slice21;
        state.slice21 = state.slice159 & ~state.slice21;
        state.slice41 = state.slice155 | state.slice41;
        state.slice41 = state.slice126 ^ state.slice41;
        state.slice67 = state.slice41 ^ state.slice67;
        // slice41 = slice65 ^ slice155 feeds slice89 and slice80 before being narrowed by ~slice4.
        state.slice41 = state.slice65 ^ state.slice155;
        state.slice89 = state.slice4 & state.slice41;
        state.slice89 = state.slice80 ^ state.slice89;
        state.slice80 = state.slice41 ^ state.slice4;
        state.slice93 = state.slice80 ^ state.slice93;
        state.slice21 = state.slice93 ^ state.slice21;
        state.slice21 = state.slice21 ^ state.slice153;
        state.slice41 = state.slice4 & ~state.slice41;
        state.slice41 = state.slice124 ^ state.slice41;
        state.slice41 = state.slice146 & state.slice41;
        state.slice41 = state.slice65 ^ state.slice41;
        state.slice41 = state.slice159 & ~state.slice41;
        // slice128 ^ (slice128 & ~slice155) equals slice128 & slice155.
        state.slice65 = state.slice128 & ~state.slice155;
        state.slice65 = state.slice128 ^ state.slice65;
        state.slice76 = state.slice65 ^ state.slice76;
        state.slice76 = state.slice146 & ~state.slice76;
        state.slice76 = state.slice67 ^ state.slice76;
        // The slice76 and slice41 terms are summed and folded into slice115.
        state.slice41 = state.slice76 ^ state.slice41;
        state.slice115 = state.slice41 ^ state.slice115;
        // slice41 is rebuilt from slice155 | slice110 and XORed with slice126. slice61 is then
        // gated by slice146 and slice159, XORed with slice78 and folded into slice30, the only
        // write to slice30 in the method.
        state.slice41 = state.slice155 | state.slice110;
        state.slice41 = state.slice126 ^ state.slice41;
        state.slice61 = state.slice41 ^ state.slice61;
        state.slice61 = state.slice146 & ~state.slice61;
        state.slice61 = state.slice89 ^ state.slice61;
        state.slice61 = state.slice61 & state.slice159;
        state.slice61 = state.slice78 ^ state.slice61;
        state.slice30 = state.slice61 ^ state.slice30;
        // slice20 = (slice155 | slice128) ^ slice20. slice95 becomes slice95 & ~slice155, is gated
        // by slice146, XORed with slice20, gated by slice159, XORed with slice149 and folded into
        // slice156.
        state.slice61 = state.slice155 | state.slice128;
        state.slice20 = state.slice61 ^ state.slice20;
        state.slice95 = state.slice95 & ~state.slice155;
        state.slice95 = state.slice146 & state.slice95;
        state.slice95 = state.slice20 ^ state.slice95;
        state.slice95 = state.slice159 & state.slice95;
        state.slice95 = state.slice149 ^ state.slice95;
        state.slice156 = state.slice95 ^ state.slice156;

        // slice28, still slice151 ^ slice77, is narrowed to slice18 & slice28 and XORed with
        // slice44 (slice77 & ~slice151). It is then combined with slice138, slice154 and slice150
        // and folded into slice157.
        state.slice28 = state.slice18 & state.slice28;
        state.slice28 = state.slice44 ^ state.slice28;
        state.slice138 = state.slice28 ^ state.slice138;
        state.slice138 = state.slice154 | state.slice138;
        state.slice138 = state.slice150 ^ state.slice138;
        state.slice157 = state.slice138 ^ state.slice157;
        // The new slice157 and slice143 with slice109 give the last masks: slice138 = slice157 |
        // slice109, slice150 = slice109 ^ (slice143 | slice138), slice28 = slice143 & ~slice157
        // and slice44 = slice157 & ~slice143.
        state.slice138 = state.slice157 | state.slice109;
        state.slice150 = state.slice143 | state.slice138;
        state.slice150 = state.slice109 ^ state.slice150;
        state.slice28 = state.slice143 | state.slice157;
        state.slice28 = state.slice157 ^ state.slice28;
        state.slice44 = state.slice157 & ~state.slice143;


    }


}
