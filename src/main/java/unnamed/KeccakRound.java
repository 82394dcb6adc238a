/*
 * Runs one fixed, straight-line network of AND, AND-NOT, OR, XOR and NOT assignments over the
 * numbered word fields of a shared CipherState, rewriting them in place. The constructor keeps the
 * state reference, and transform does all of the work without touching its byte-array arguments.
 * Every operator is bitwise, so each bit position of the words is evaluated independently, as its
 * own copy of the same network. Fields serve both as inputs and as reused temporaries, so
 * statement order matters: many fields are read in their incoming form before a later statement
 * overwrites them. Several fields are folded, meaning XORed with their own prior contents, so each
 * call continues from whatever state the previous call left.
 */
package unnamed;

final class KeccakRound implements RoundFunction {
    /**
     * The only object transform reads or writes. Two instances built on the same CipherState
     * update the same words, so their calls act on one shared set of fields.
     */
    private CipherState state;

    /**
     * Constructs a {@link KeccakRound}
     *
     * @param state the cipher state
     */
    KeccakRound(CipherState state) {
        // The reference is stored, not copied, so later changes to the state made by the caller
        // are visible to the next transform call.
        this.state = state;
    }

    /**
     * Returns nothing; its whole effect is the rewrite of state fields. Fields such as t26, t87
     * and t2 are folded with their own earlier contents, so every call starts from the values the
     * previous call left behind.
     */
    @Override
    public final void transform(byte[] input, byte[] output) {
        // Evaluates one round of the boolean circuit over the state words; input and output are not read here.
        state.t0 = state.t1 ^ state.t0;
		// Together with the XOR above and the next line, this gives t0 = ((t1 ^ t0) & ~t2) ^ t3.
		// With t1=1100, t0=1010, t2=0110 and t3=0001 in binary, the XOR is 0110, masking by ~t2
		// clears it to 0000, and the final XOR yields 0001.
		state.t0 = state.t0 & ~state.t2;
		state.t0 = state.t3 ^ state.t0;
		state.t4 = state.t0 ^ state.t4;
		// t4 is first folded with the new t0. This line then keeps a bit only where t5 is set and
		// the folded t4 is clear, and the next line XORs in t6.
		state.t4 = state.t5 & ~state.t4;
		state.t4 = state.t6 ^ state.t4;
		// t7 is folded with the t4 just computed. From here on, this t7 and the incoming t8 and t9
		// act as the main selectors for the opening section.
		state.t7 = state.t4 ^ state.t7;
		// t4 is overwritten only after the line above has consumed its previous value; swapping
		// the two would feed t7 from the masked value instead.
		state.t4 = state.t7 & ~state.t8;
		// These steps derive pairs from t9 and t7: t6 gets t9 & t4, t5 the bits of t9 outside t7,
		// and t0 the bits in both. t3 = t7 & t8 then feeds t1 = t8 & ~t3, which equals t8 & ~t7.
		state.t6 = state.t9 & state.t4;
		state.t5 = state.t9 & ~state.t7;
		state.t0 = state.t9 & state.t7;
		state.t3 = state.t7 & state.t8;
		state.t1 = state.t8 & ~state.t3;
		state.t10 = state.t3 ^ state.t10;
		state.t0 = state.t3 ^ state.t0;
		state.t11 = state.t12 & state.t0;
		// t11 took t12 & t0 just above, before this OR widens t0, so both the masked and the
		// widened forms of t0 remain available.
		state.t0 = state.t0 | state.t12;
		state.t13 = state.t9 & state.t3;
		state.t13 = state.t7 ^ state.t13;
		state.t13 = state.t13 | state.t12;
		// t14 acts as a temporary here: folded with t3, it feeds t15, t16 and t17, and it is
		// replaced by t7 | t8 once those reads are done.
		state.t14 = state.t3 ^ state.t14;
		state.t15 = state.t12 & state.t14;
		state.t15 = state.t10 ^ state.t15;
		state.t16 = state.t14 | state.t12;
		state.t16 = state.t10 ^ state.t16;
		state.t17 = state.t7 ^ state.t17;
		state.t17 = state.t12 & state.t17;
		state.t17 = state.t14 ^ state.t17;
		// Bits set in t18 are cleared from t17. Throughout the opening section t18 serves only as
		// a mask in its incoming form; it is folded much later.
		state.t17 = state.t17 & ~state.t18;
		state.t14 = state.t7 | state.t8;
		state.t10 = state.t9 & ~state.t14;
		state.t10 = state.t8 ^ state.t10;
		state.t10 = state.t12 & state.t10;
		state.t19 = state.t9 & state.t14;
		state.t19 = state.t1 ^ state.t19;
		state.t20 = state.t12 | state.t19;
		state.t20 = state.t21 ^ state.t20;
		state.t10 = state.t19 ^ state.t10;
		state.t10 = state.t10 & ~state.t18;
		state.t19 = state.t9 & state.t14;
		// This gives (t7 | t8) & ~t8, the bits of t7 outside t8. The previous t14 was consumed by
		// t19 just above, so the two lines cannot swap.
		state.t14 = state.t14 & ~state.t8;
		state.t19 = state.t14 ^ state.t19;
		state.t19 = state.t12 | state.t19;
		state.t21 = state.t9 & ~state.t14;
		state.t21 = state.t4 ^ state.t21;
		state.t21 = state.t21 & ~state.t12;
		// t22 holds the t8 bits outside t7. It is folded into t23 and kept for the t9 & t22 terms
		// further down.
		state.t22 = state.t8 & ~state.t7;
		state.t23 = state.t22 ^ state.t23;
		state.t24 = state.t23 & ~state.t12;
		state.t24 = state.t5 ^ state.t24;
		state.t24 = state.t18 | state.t24;
		state.t24 = state.t20 ^ state.t24;
		state.t20 = state.t23 & ~state.t12;
		state.t20 = state.t7 ^ state.t20;
		state.t20 = state.t18 | state.t20;
		state.t5 = state.t9 & state.t22;
		state.t5 = state.t14 ^ state.t5;
		state.t21 = state.t5 ^ state.t21;
		state.t21 = state.t18 | state.t21;
		// t14 is reset to t7 ^ t8. This value is read by t6 and by several t9 masks before t14
		// becomes a temporary again.
		state.t14 = state.t7 ^ state.t8;
		state.t6 = state.t14 ^ state.t6;
		state.t13 = state.t6 ^ state.t13;
		state.t17 = state.t13 ^ state.t17;
		state.t13 = state.t9 & ~state.t14;
		state.t13 = state.t1 ^ state.t13;
		state.t19 = state.t13 ^ state.t19;
		state.t21 = state.t19 ^ state.t21;
		state.t19 = state.t9 & ~state.t14;
		state.t19 = state.t4 ^ state.t19;
		state.t19 = state.t12 & state.t19;
		state.t19 = state.t23 ^ state.t19;
		state.t19 = state.t19 & ~state.t18;
		state.t19 = state.t15 ^ state.t19;
		// t19 becomes t25 & ~t19, set only where t25 is set and the computed t19 is clear. The t15
		// chain below instead ends as t15 & t25, so t25 decides per bit which form each branch
		// keeps.
		state.t19 = state.t25 & ~state.t19;
		state.t15 = state.t9 & state.t14;
		state.t15 = state.t4 ^ state.t15;
		state.t15 = state.t15 & ~state.t12;
		state.t15 = state.t3 ^ state.t15;
		state.t15 = state.t15 & ~state.t18;
		state.t15 = state.t16 ^ state.t15;
		state.t15 = state.t15 & state.t25;
		state.t15 = state.t21 ^ state.t15;
		// The t15 result is folded into t26, and the new t26 becomes the selector for a run of
		// AND, AND-NOT and OR selects. In the shape (x & t26) ^ y, a bit where t26 is 1 gives x ^
		// y, and a bit where t26 is 0 gives y.
		state.t26 = state.t15 ^ state.t26;
		state.t27 = state.t27 & state.t26;
		// The incoming t28 is consumed here, before the next line reuses t28 for (t26 & t29) ^
		// t30.
		state.t27 = state.t28 ^ state.t27;
		state.t28 = state.t26 & state.t29;
		state.t28 = state.t30 ^ state.t28;
		state.t31 = state.t26 & state.t31;
		state.t31 = state.t32 ^ state.t31;
		state.t31 = state.t33 & state.t31;
		state.t34 = state.t26 | state.t34;
		state.t34 = state.t29 ^ state.t34;
		state.t31 = state.t34 ^ state.t31;
		// t9 is read in its incoming form. It is not overwritten until the t87/t88 block much
		// later, so this XOR must stay above that point.
		state.t31 = state.t31 ^ state.t9;
		// Derived forms of t31 and t35. With t31=1100 and t35=1010: t34=1000, t29=0010, t32=0100,
		// t15=0110, t21=1110 and t16=0010. t29 equals t16 because t35 & ~(t31 & t35) reduces to
		// t35 & ~t31.
		state.t34 = state.t31 & state.t35;
		state.t29 = state.t35 & ~state.t34;
		state.t32 = state.t31 & ~state.t35;
		state.t30 = state.t36 & state.t31;
		state.t15 = state.t31 ^ state.t35;
		state.t21 = state.t35 | state.t31;
		state.t16 = state.t35 & ~state.t31;
		// The operand order differs from the t27 select above: t26 & ~t37 keeps t26 bits only
		// where the old t37 is clear.
		state.t37 = state.t26 & ~state.t37;
		state.t37 = state.t38 ^ state.t37;
		state.t37 = state.t33 & ~state.t37;
		// t27 from the t26 select is consumed here, before it is replaced by ~t39 a few lines
		// down. Moving that complement above this line would change t37 and hence t39.
		state.t37 = state.t27 ^ state.t37;
		state.t39 = state.t37 ^ state.t39;
		// (t39 | t40) ^ t40 reduces to t39 & ~t40. With t39=1100 and t40=1010, the OR is 1110 and
		// the XOR leaves 0100; the next step clears the bits that are set in t41.
		state.t37 = state.t39 | state.t40;
		state.t37 = state.t40 ^ state.t37;
		state.t37 = state.t37 & ~state.t41;
		// These lines store derived forms of the new t39 and t40 (complement, AND-NOT, XOR and OR)
		// in fields whose earlier values are already consumed, so the selects that follow can read
		// them directly.
		state.t27 = ~state.t39;
		state.t38 = state.t40 & ~state.t39;
		state.t38 = state.t41 | state.t38;
		state.t4 = state.t40 ^ state.t39;
		state.t23 = state.t4 & state.t41;
		state.t13 = state.t39 | state.t40;
		state.t42 = state.t42 & state.t26;
		state.t42 = state.t43 ^ state.t42;
		state.t42 = state.t33 & ~state.t42;
		state.t44 = state.t26 & ~state.t44;
		state.t44 = state.t45 ^ state.t44;
		state.t42 = state.t44 ^ state.t42;
		// This is the third fold driven by the t26 selector. The folded t46 is then masked by ~t47
		// into both t42 and t44.
		state.t46 = state.t42 ^ state.t46;
		state.t42 = state.t46 & ~state.t47;
		state.t44 = state.t46 & ~state.t47;
		state.t48 = state.t48 & state.t26;
		state.t48 = state.t49 ^ state.t48;
		state.t48 = state.t33 & ~state.t48;
		state.t48 = state.t28 ^ state.t48;
		// t50 is folded with the t26-selected value. Until it is rewritten from t59 and t9 further
		// down, every read of t50 sees this folded form.
		state.t50 = state.t48 ^ state.t50;
		state.t48 = state.t51 & ~state.t50;
		// t28 was last read in the t48 select just above, so its slot is free to hold ~t50.
		state.t28 = ~state.t50;
		// The t9, t14 and t12 used here are still the opening-section values. t49 feeds the t10
		// and t19 chain that produces the first fold into t2.
		state.t49 = state.t9 & ~state.t14;
		state.t49 = state.t8 ^ state.t49;
		state.t49 = state.t49 | state.t12;
		state.t49 = state.t5 ^ state.t49;
		state.t10 = state.t49 ^ state.t10;
		state.t19 = state.t10 ^ state.t19;
		// This is the first fold into t2, and it drives the selects that follow. A second fold
		// into t2 comes near the end, so every read in between sees this result.
		state.t2 = state.t19 ^ state.t2;
		// The selects on t2 in this stretch take the shapes x & ~t2, t2 | x and t2 & ~x. Each is
		// followed by an XOR with a partner field, often then masked by t56 or ORed with t58.
		state.t52 = state.t52 & ~state.t2;
		state.t52 = state.t53 ^ state.t52;
		state.t53 = state.t2 | state.t54;
		state.t53 = state.t55 ^ state.t53;
		state.t53 = state.t56 & ~state.t53;
		state.t53 = state.t57 ^ state.t53;
		state.t53 = state.t53 | state.t58;
		state.t59 = state.t59 & ~state.t2;
		state.t59 = state.t60 ^ state.t59;
		state.t59 = state.t56 & ~state.t59;
		state.t61 = state.t2 & ~state.t61;
		state.t61 = state.t62 ^ state.t61;
		state.t60 = state.t54 & ~state.t2;
		state.t60 = state.t62 ^ state.t60;
		state.t63 = state.t2 | state.t63;
		state.t63 = state.t64 ^ state.t63;
		state.t63 = state.t56 & ~state.t63;
		state.t63 = state.t61 ^ state.t63;
		state.t65 = state.t2 | state.t65;
		state.t65 = state.t66 ^ state.t65;
		state.t65 = state.t65 & state.t56;
		state.t65 = state.t60 ^ state.t65;
		state.t65 = state.t65 | state.t58;
		state.t65 = state.t63 ^ state.t65;
		// t67 is folded with the t65 chain. Together with t31, t34, t35, t21 and t36, it drives
		// the next block, which writes into many fields whose earlier values are already consumed.
		state.t67 = state.t65 ^ state.t67;
		state.t65 = state.t67 & ~state.t31;
		state.t65 = state.t16 ^ state.t65;
		state.t65 = state.t36 & state.t65;
		// (t67 & ~t31) ^ t31 equals t67 | t31. With t67=0110 and t31=1100, t67 & ~t31 is 0010, and
		// the XOR gives 1110.
		state.t63 = state.t67 & ~state.t31;
		state.t63 = state.t31 ^ state.t63;
		state.t65 = state.t63 ^ state.t65;
		state.t60 = state.t67 & state.t34;
		state.t60 = state.t15 ^ state.t60;
		state.t30 = state.t60 ^ state.t30;
		state.t66 = state.t67 & ~state.t34;
		state.t61 = state.t66 & ~state.t36;
		state.t61 = state.t60 ^ state.t61;
		state.t66 = state.t36 | state.t66;
		state.t66 = state.t63 ^ state.t66;
		state.t63 = state.t67 & ~state.t21;
		state.t63 = state.t21 ^ state.t63;
		state.t63 = state.t63 | state.t36;
		state.t60 = state.t67 & state.t21;
		state.t60 = state.t32 ^ state.t60;
		state.t64 = state.t67 & state.t31;
		state.t64 = state.t15 ^ state.t64;
		state.t15 = state.t67 & ~state.t35;
		state.t15 = state.t35 ^ state.t15;
		state.t62 = state.t67 & ~state.t35;
		state.t62 = state.t62 & ~state.t36;
		state.t62 = state.t15 ^ state.t62;
		state.t15 = state.t67 & state.t34;
		state.t57 = state.t67 & state.t16;
		state.t57 = state.t35 ^ state.t57;
		state.t55 = state.t67 & ~state.t34;
		state.t55 = state.t16 ^ state.t55;
		state.t19 = state.t67 & state.t32;
		state.t10 = state.t67 & state.t35;
		state.t10 = state.t32 ^ state.t10;
		state.t10 = state.t10 & ~state.t36;
		state.t10 = state.t64 ^ state.t10;
		state.t64 = state.t31 ^ state.t67;
		state.t64 = state.t64 ^ state.t36;
		state.t29 = state.t29 ^ state.t67;
		state.t29 = state.t36 & ~state.t29;
		state.t29 = state.t15 ^ state.t29;
		state.t21 = state.t67 & ~state.t21;
		state.t21 = state.t36 | state.t21;
		state.t21 = state.t57 ^ state.t21;
		state.t34 = state.t67 & state.t34;
		state.t34 = state.t35 ^ state.t34;
		state.t34 = state.t36 & state.t34;
		state.t34 = state.t15 ^ state.t34;
		// The incoming t54 has been consumed by the t53 and t60 selects above, so it can now be
		// folded with t2 and then reused.
		state.t54 = state.t54 ^ state.t2;
		state.t59 = state.t54 ^ state.t59;
		state.t54 = state.t2 | state.t68;
		state.t54 = state.t69 ^ state.t54;
		state.t70 = state.t54 ^ state.t70;
		state.t70 = state.t70 & ~state.t58;
		state.t54 = state.t71 & ~state.t2;
		state.t54 = state.t72 ^ state.t54;
		// t8 is folded here. Every earlier read of t8 used the incoming value and every later read
		// uses the folded one, with t54 keeping its complement.
		state.t8 = state.t54 ^ state.t8;
		state.t54 = ~state.t8;
		state.t69 = state.t73 & state.t2;
		state.t69 = state.t74 ^ state.t69;
		state.t75 = state.t69 ^ state.t75;
		// t75 and t51 yield a family of forms: t69 = t75 & ~t51, t57 = t51 & ~t75, t32 = both, t49
		// = t51 & ~t32 (equal to t57), t5 = exactly one, t1 = either, and t6 = t1 & ~t51 (equal to
		// t69).
		state.t69 = state.t75 & ~state.t51;
		state.t57 = state.t51 & ~state.t75;
		state.t32 = state.t75 & state.t51;
		state.t49 = state.t51 & ~state.t32;
		state.t5 = state.t75 ^ state.t51;
		state.t45 = state.t5 & state.t50;
		state.t43 = ~state.t75;
		state.t1 = state.t75 | state.t51;
		state.t6 = state.t1 & ~state.t51;
		state.t76 = state.t2 | state.t76;
		state.t76 = state.t77 ^ state.t76;
		state.t76 = state.t76 & state.t56;
		state.t71 = state.t2 & ~state.t71;
		state.t71 = state.t72 ^ state.t71;
		state.t78 = state.t71 ^ state.t78;
		// The folded t78 is masked right away by t47 and by ~t46. Neither field is written again
		// after this point.
		state.t71 = state.t78 & state.t47;
		state.t72 = state.t78 & ~state.t46;
		state.t79 = state.t2 | state.t79;
		state.t79 = state.t80 ^ state.t79;
		state.t81 = state.t79 ^ state.t81;
		// t81 and the t70 computed above (already masked by ~t58) combine, and their XOR is folded
		// into t82. t82 later pairs with t114 as a selector.
		state.t70 = state.t81 ^ state.t70;
		state.t82 = state.t70 ^ state.t82;
		state.t83 = state.t83 & state.t2;
		state.t83 = state.t68 ^ state.t83;
		state.t83 = state.t56 & ~state.t83;
		state.t83 = state.t52 ^ state.t83;
		state.t83 = state.t83 & ~state.t58;
		state.t83 = state.t59 ^ state.t83;
		state.t84 = state.t83 ^ state.t84;
		// t83 stores t84 & t39 for a later select. Its slot is free because the fold result has
		// already gone into t84.
		state.t83 = state.t84 & state.t39;
		state.t80 = state.t80 & ~state.t2;
		state.t80 = state.t85 ^ state.t80;
		state.t76 = state.t80 ^ state.t76;
		state.t53 = state.t76 ^ state.t53;
		// t7 still holds the value formed in the opening section. It is overwritten a few lines
		// later, so this XOR must stay above that point.
		state.t53 = state.t53 ^ state.t7;
		state.t76 = state.t53 | state.t41;
		state.t80 = state.t53 & state.t41;
		state.t85 = ~state.t53;
		state.t73 = state.t2 | state.t73;
		state.t73 = state.t74 ^ state.t73;
		state.t86 = state.t73 ^ state.t86;
		state.t73 = ~state.t86;
		// These lines finish the use of the opening-section t9, t12, t22 and t7. Once the result
		// is folded into t87, t9 and t12 are rewritten as temporaries.
		state.t14 = state.t9 & state.t14;
		state.t14 = state.t22 ^ state.t14;
		state.t14 = state.t12 & state.t14;
		state.t7 = state.t9 & ~state.t7;
		state.t7 = state.t3 ^ state.t7;
		state.t14 = state.t7 ^ state.t14;
		state.t14 = state.t18 | state.t14;
		state.t11 = state.t7 ^ state.t11;
		state.t14 = state.t11 ^ state.t14;
		// Again t25 gates the result: t14 becomes t25 & ~t14 before it is XORed with t17 and
		// folded into t87.
		state.t14 = state.t25 & ~state.t14;
		state.t14 = state.t17 ^ state.t14;
		state.t87 = state.t14 ^ state.t87;
		// These steps combine t87, t88, t89 and t90: t14 = t87 | t88, t17 = (t89 | t14) ^ t87, t11
		// = t14 & t90, and then t14 = (t90 & ~t14) ^ t17. Per bit, with t87=1, t88=0, t89=0 and
		// t90=1, this gives t14=1, t17=0, t11=1 and a final t14 of 0.
		state.t14 = state.t87 | state.t88;
		state.t17 = state.t89 | state.t14;
		state.t17 = state.t87 ^ state.t17;
		state.t11 = state.t14 & state.t90;
		state.t14 = state.t90 & ~state.t14;
		state.t14 = state.t17 ^ state.t14;
		state.t17 = state.t88 & ~state.t87;
		state.t3 = state.t88 & ~state.t17;
		state.t91 = state.t17 ^ state.t91;
		state.t91 = state.t91 & ~state.t90;
		state.t91 = state.t92 ^ state.t91;
		state.t93 = state.t17 ^ state.t93;
		// t9 is reused here; its incoming value was last read in the t7 step above, so it can now
		// hold t87 & ~t88.
		state.t9 = state.t87 & ~state.t88;
		state.t12 = state.t90 & ~state.t9;
		state.t12 = state.t93 ^ state.t12;
		state.t94 = state.t12 ^ state.t94;
		state.t95 = state.t9 ^ state.t95;
		state.t95 = state.t90 & ~state.t95;
		state.t95 = state.t3 ^ state.t95;
		state.t95 = state.t96 & ~state.t95;
		state.t3 = state.t88 | state.t9;
		state.t12 = state.t87 ^ state.t88;
		state.t93 = state.t12 & ~state.t89;
		state.t93 = state.t12 ^ state.t93;
		state.t93 = state.t93 & state.t90;
		state.t93 = state.t92 ^ state.t93;
		state.t93 = state.t96 & ~state.t93;
		state.t93 = state.t14 ^ state.t93;
		state.t93 = state.t97 | state.t93;
		state.t98 = state.t12 ^ state.t98;
		state.t14 = state.t98 & ~state.t90;
		state.t14 = state.t98 ^ state.t14;
		state.t92 = state.t98 & state.t90;
		state.t98 = state.t90 & ~state.t98;
		state.t98 = state.t17 ^ state.t98;
		state.t17 = state.t89 | state.t12;
		state.t17 = state.t9 ^ state.t17;
		state.t17 = state.t90 & ~state.t17;
		state.t9 = state.t12 ^ state.t89;
		state.t11 = state.t9 ^ state.t11;
		state.t95 = state.t11 ^ state.t95;
		state.t93 = state.t95 ^ state.t93;
		// t99 is folded and becomes a selector together with t84. t93 = t84 & ~t99 and t74 = t99 ^
		// t84 are kept for the t144 block.
		state.t99 = state.t93 ^ state.t99;
		state.t93 = state.t84 & ~state.t99;
		state.t11 = state.t99 & state.t1;
		state.t9 = state.t99 & state.t69;
		state.t9 = state.t6 ^ state.t9;
		// This stretch runs selects of t99 against the t75/t51 family, most of them masked by t50
		// or ~t50 before being stored.
		state.t22 = state.t99 & state.t75;
		state.t22 = state.t5 ^ state.t22;
		state.t22 = state.t22 & state.t50;
		state.t74 = state.t99 ^ state.t84;
		state.t59 = state.t99 & state.t51;
		state.t59 = state.t75 ^ state.t59;
		state.t52 = state.t59 & ~state.t50;
		state.t68 = state.t99 & ~state.t75;
		state.t68 = state.t69 ^ state.t68;
		state.t68 = state.t68 & ~state.t50;
		state.t6 = state.t99 & ~state.t6;
		state.t6 = state.t57 ^ state.t6;
		state.t6 = state.t6 & ~state.t50;
		state.t69 = state.t99 & ~state.t32;
		state.t69 = state.t1 ^ state.t69;
		state.t70 = state.t99 & state.t51;
		state.t52 = state.t70 ^ state.t52;
		state.t70 = state.t99 & ~state.t49;
		state.t70 = state.t5 ^ state.t70;
		state.t81 = state.t50 | state.t70;
		state.t79 = state.t99 & ~state.t75;
		state.t79 = state.t51 ^ state.t79;
		state.t77 = state.t50 | state.t79;
		state.t79 = state.t50 | state.t79;
		state.t57 = state.t99 & state.t57;
		state.t57 = state.t50 | state.t57;
		// Combinations of t99 and t84: t100 = both, t101 = t84 & ~t99, t104 = either, and t105 and
		// t106 each hold t99 & ~t84. t102, t107 and t108 AND t103 with these.
		state.t100 = state.t99 & state.t84;
		state.t101 = state.t84 & ~state.t100;
		state.t102 = state.t103 & state.t100;
		state.t104 = state.t99 | state.t84;
		state.t105 = state.t104 & ~state.t84;
		state.t106 = state.t99 & ~state.t84;
		state.t107 = state.t103 & state.t106;
		state.t108 = state.t103 & state.t106;
		state.t109 = state.t99 & ~state.t49;
		state.t109 = state.t1 ^ state.t109;
		state.t57 = state.t109 ^ state.t57;
		state.t81 = state.t109 ^ state.t81;
		state.t109 = state.t99 & ~state.t1;
		state.t109 = state.t1 ^ state.t109;
		state.t109 = state.t50 | state.t109;
		state.t109 = state.t11 ^ state.t109;
		state.t11 = state.t99 & ~state.t49;
		state.t110 = state.t50 | state.t11;
		state.t110 = state.t70 ^ state.t110;
		state.t77 = state.t11 ^ state.t77;
		state.t11 = state.t99 & ~state.t5;
		state.t70 = state.t11 & ~state.t50;
		state.t70 = state.t69 ^ state.t70;
		state.t45 = state.t11 ^ state.t45;
		state.t11 = state.t99 & ~state.t51;
		state.t11 = state.t51 ^ state.t11;
		state.t11 = state.t11 & ~state.t50;
		state.t11 = state.t59 ^ state.t11;
		state.t59 = state.t99 & ~state.t75;
		state.t59 = state.t5 ^ state.t59;
		state.t79 = state.t59 ^ state.t79;
		// t50 is rewritten only after all of its mask uses in this block. Later reads see (t59 &
		// ~t50) ^ t9.
		state.t50 = state.t59 & ~state.t50;
		state.t50 = state.t9 ^ state.t50;
		state.t6 = state.t59 ^ state.t6;
		state.t1 = state.t99 & state.t1;
		state.t1 = state.t32 ^ state.t1;
		state.t48 = state.t1 ^ state.t48;
		// t1 is reused as t87 & ~t89, after the t1 formed just above has been consumed into t48.
		state.t1 = state.t87 & ~state.t89;
		state.t32 = state.t1 & state.t90;
		state.t32 = state.t96 & state.t32;
		state.t32 = state.t14 ^ state.t32;
		state.t32 = state.t97 | state.t32;
		state.t14 = state.t87 & state.t88;
		state.t113 = state.t14 ^ state.t113;
		state.t113 = state.t113 & state.t90;
		state.t14 = state.t87 & ~state.t89;
		state.t14 = state.t12 ^ state.t14;
		state.t17 = state.t14 ^ state.t17;
		state.t17 = state.t96 & ~state.t17;
		state.t17 = state.t98 ^ state.t17;
		state.t17 = state.t97 & state.t17;
		state.t17 = state.t95 ^ state.t17;
		// t18 is folded here, after serving until now as a mask in its incoming form. Below, t18
		// and t41 spawn the XOR, AND, AND-NOT and OR forms used as selectors.
		state.t18 = state.t17 ^ state.t18;
		// With t41=1100 and t18=1010: t17=0110, t95=1000, t98=0100, t14 = t18 | t98 = 1110 (then
		// masked by ~t53), t12=0010, t59 = t18 & ~t12 = 1000, and t69=1110.
		state.t17 = state.t41 ^ state.t18;
		state.t95 = state.t41 & state.t18;
		state.t98 = state.t41 & ~state.t18;
		state.t14 = state.t18 | state.t98;
		state.t14 = state.t14 & ~state.t53;
		state.t12 = state.t18 & ~state.t41;
		state.t59 = state.t18 & ~state.t12;
		state.t9 = state.t59 & ~state.t53;
		state.t5 = state.t53 | state.t59;
		state.t69 = state.t41 | state.t18;
		state.t179 = ~state.t18;
		state.t111 = state.t89 | state.t87;
		state.t111 = state.t3 ^ state.t111;
		state.t3 = state.t90 | state.t111;
		state.t3 = state.t1 ^ state.t3;
		state.t3 = state.t96 & state.t3;
		state.t3 = state.t91 ^ state.t3;
		state.t32 = state.t3 ^ state.t32;
		// t112 is folded, and t32 keeps its complement. t112 later serves as an OR and AND-NOT
		// mask in the t144 block.
		state.t112 = state.t32 ^ state.t112;
		state.t32 = ~state.t112;
		state.t113 = state.t111 ^ state.t113;
		state.t113 = state.t96 & state.t113;
		state.t92 = state.t111 ^ state.t92;
		state.t113 = state.t92 ^ state.t113;
		state.t113 = state.t113 & ~state.t97;
		state.t113 = state.t94 ^ state.t113;
		// t114 is folded. With t82 it gives t113 = t82 & ~t114, t92 = t114 ^ t82, t111 = t114 &
		// ~t82, t3 = t111 | t82 (equal to t114 | t82), t91 = ~t114, and t1 = both.
		state.t114 = state.t113 ^ state.t114;
		state.t113 = state.t82 & ~state.t114;
		state.t94 = state.t113 & ~state.t47;
		state.t92 = state.t114 ^ state.t82;
		state.t111 = state.t114 & ~state.t82;
		state.t3 = state.t111 | state.t82;
		state.t91 = ~state.t114;
		state.t1 = state.t82 & state.t114;
		// t0 still holds the OR from the opening section, and t7 holds the (t9 & ~t7) ^ t3 value.
		// Their XOR enters the t20 chain that is folded into t115.
		state.t0 = state.t7 ^ state.t0;
		state.t20 = state.t0 ^ state.t20;
		state.t20 = state.t25 & state.t20;
		state.t20 = state.t24 ^ state.t20;
		state.t115 = state.t20 ^ state.t115;
		// t115 now selects among the inputs t116 to t132 through t115 & x and t115 & ~x forms,
		// with t120 and t122 masking and t128 gating the results.
		state.t20 = state.t115 & ~state.t116;
		state.t20 = state.t117 ^ state.t20;
		state.t24 = state.t115 & ~state.t118;
		state.t24 = state.t119 ^ state.t24;
		state.t24 = state.t24 & ~state.t120;
		state.t24 = state.t121 ^ state.t24;
		state.t0 = state.t115 & ~state.t118;
		state.t0 = state.t118 ^ state.t0;
		state.t0 = state.t122 | state.t0;
		state.t7 = state.t115 & state.t117;
		state.t7 = state.t118 ^ state.t7;
		state.t123 = state.t115 & state.t124;
		state.t123 = state.t125 ^ state.t123;
		state.t126 = state.t123 ^ state.t126;
		state.t123 = state.t115 & ~state.t117;
		state.t123 = state.t119 ^ state.t123;
		state.t127 = state.t115 & state.t124;
		state.t0 = state.t127 ^ state.t0;
		state.t0 = state.t128 & state.t0;
		state.t127 = state.t115 & ~state.t129;
		state.t127 = state.t120 | state.t127;
		state.t127 = state.t7 ^ state.t127;
		state.t7 = state.t115 & ~state.t116;
		state.t7 = state.t125 ^ state.t7;
		state.t130 = state.t115 & state.t124;
		state.t130 = state.t116 ^ state.t130;
		state.t130 = state.t122 | state.t130;
		state.t131 = state.t115 & ~state.t131;
		state.t131 = state.t132 ^ state.t131;
		state.t133 = state.t131 ^ state.t133;
		// t133 is folded and combined with t40, t39 and t41 into many partial terms, which later
		// feed the t186 selects.
		state.t131 = state.t133 & state.t40;
		state.t131 = state.t131 & ~state.t39;
		state.t131 = state.t40 ^ state.t131;
		state.t23 = state.t131 ^ state.t23;
		state.t132 = state.t40 & ~state.t133;
		state.t132 = state.t132 & ~state.t39;
		state.t132 = state.t40 ^ state.t132;
		state.t134 = state.t133 & ~state.t40;
		state.t135 = state.t134 & ~state.t39;
		state.t135 = state.t134 ^ state.t135;
		state.t37 = state.t135 ^ state.t37;
		state.t135 = state.t39 | state.t134;
		state.t135 = state.t40 ^ state.t135;
		state.t134 = state.t39 | state.t134;
		state.t136 = state.t133 | state.t40;
		state.t136 = state.t136 ^ state.t39;
		state.t136 = state.t136 & state.t41;
		state.t137 = state.t133 & ~state.t39;
		state.t137 = state.t40 ^ state.t137;
		state.t138 = state.t41 | state.t137;
		state.t138 = state.t131 ^ state.t138;
		state.t131 = state.t137 & ~state.t41;
		state.t131 = state.t40 ^ state.t131;
		state.t136 = state.t137 ^ state.t136;
		state.t137 = ~state.t133;
		state.t139 = state.t133 ^ state.t40;
		state.t13 = state.t139 ^ state.t13;
		state.t140 = state.t41 | state.t13;
		state.t140 = state.t134 ^ state.t140;
		state.t13 = state.t13 & ~state.t41;
		state.t134 = state.t39 | state.t139;
		state.t134 = state.t133 ^ state.t134;
		state.t141 = state.t41 | state.t134;
		state.t141 = state.t40 ^ state.t141;
		state.t134 = state.t41 | state.t134;
		state.t134 = state.t135 ^ state.t134;
		state.t135 = state.t39 | state.t139;
		state.t135 = state.t40 ^ state.t135;
		// t40 is overwritten only after every earlier read in this group. The new value (t135 &
		// ~t41) ^ t135 reduces to t135 & t41, and later uses such as t186 & ~t40 see it.
		state.t40 = state.t135 & ~state.t41;
		state.t40 = state.t135 ^ state.t40;
		state.t135 = state.t139 ^ state.t39;
		state.t38 = state.t135 ^ state.t38;
		state.t135 = state.t139 & ~state.t39;
		state.t135 = state.t133 ^ state.t135;
		state.t13 = state.t135 ^ state.t13;
		state.t139 = state.t139 & state.t41;
		state.t139 = state.t4 ^ state.t139;
		state.t133 = state.t133 & ~state.t41;
		state.t133 = state.t132 ^ state.t133;
		// t144 is folded. Together with t84, t39, t86, t103, t145, t104 and t106, it drives the
		// long block below, while t112 and t75 gate its outputs.
		state.t142 = state.t115 & ~state.t142;
		state.t142 = state.t143 ^ state.t142;
		state.t144 = state.t142 ^ state.t144;
		state.t142 = state.t103 & state.t144;
		state.t142 = state.t74 ^ state.t142;
		state.t143 = state.t84 & state.t144;
		state.t105 = state.t144 | state.t105;
		state.t105 = state.t93 ^ state.t105;
		state.t132 = state.t144 & ~state.t39;
		state.t4 = state.t132 ^ state.t84;
		state.t135 = state.t84 & state.t132;
		state.t135 = state.t132 ^ state.t135;
		state.t135 = state.t135 & state.t86;
		state.t132 = state.t104 & ~state.t144;
		state.t132 = state.t106 ^ state.t132;
		
		// t162 starts as t145 & ~(t144 | t101). It later absorbs the t4 chain and is ORed with t75
		// before being folded into t163.
		state.t162 = state.t144 | state.t101;
		state.t162 = state.t145 & ~state.t162;
		state.t100 = state.t100 ^ state.t144;
		state.t102 = state.t100 ^ state.t102;
		state.t102 = state.t145 & ~state.t102;
		state.t102 = state.t142 ^ state.t102;
		state.t142 = state.t144 | state.t104;
		state.t142 = state.t104 ^ state.t142;
		state.t107 = state.t142 ^ state.t107;
		state.t107 = state.t145 & state.t107;
		state.t100 = state.t144 | state.t39;
		state.t146 = state.t84 & ~state.t100;
		state.t146 = state.t100 ^ state.t146;
		state.t146 = state.t86 | state.t146;
		state.t135 = state.t100 ^ state.t135;
		state.t147 = state.t84 & state.t100;
		state.t148 = state.t86 | state.t100;
		state.t149 = state.t84 & state.t100;
		state.t149 = state.t39 ^ state.t149;
		state.t146 = state.t149 ^ state.t146;
		state.t146 = state.t146 & ~state.t112;
		state.t100 = state.t100 & ~state.t39;
		state.t149 = state.t93 & ~state.t144;
		state.t149 = state.t74 ^ state.t149;
		state.t150 = state.t103 & ~state.t149;
		state.t151 = state.t103 & state.t149;
		state.t152 = ~state.t144;
		state.t153 = state.t144 | state.t104;
		state.t153 = state.t101 ^ state.t153;
		state.t153 = state.t103 & state.t153;
		state.t153 = state.t105 ^ state.t153;
		state.t105 = state.t144 | state.t84;
		state.t105 = state.t104 ^ state.t105;
		state.t154 = state.t103 & ~state.t105;
		state.t155 = state.t39 & ~state.t144;
		state.t156 = state.t84 & state.t155;
		state.t156 = state.t156 & ~state.t86;
		state.t157 = state.t86 | state.t155;
		state.t157 = state.t4 ^ state.t157;
		state.t4 = state.t84 & state.t155;
		state.t155 = state.t155 & state.t86;
		state.t158 = state.t106 & ~state.t144;
		state.t158 = state.t145 & ~state.t158;
		state.t159 = state.t144 ^ state.t39;
		state.t160 = state.t159 & ~state.t86;
		state.t161 = state.t84 & ~state.t159;
		state.t161 = state.t39 ^ state.t161;
		state.t155 = state.t161 ^ state.t155;
		state.t155 = state.t112 | state.t155;
		state.t155 = state.t135 ^ state.t155;
		state.t4 = state.t159 ^ state.t4;
		state.t160 = state.t4 ^ state.t160;
		state.t160 = state.t160 & ~state.t112;
		state.t4 = state.t104 & ~state.t144;
		state.t4 = state.t74 ^ state.t4;
		state.t4 = state.t103 & state.t4;
		state.t4 = state.t149 ^ state.t4;
		state.t162 = state.t4 ^ state.t162;
		state.t162 = state.t75 | state.t162;
		state.t74 = state.t74 & ~state.t144;
		state.t151 = state.t74 ^ state.t151;
		state.t101 = state.t144 | state.t101;
		state.t101 = state.t84 ^ state.t101;
		state.t4 = state.t101 | state.t103;
		state.t4 = state.t149 ^ state.t4;
		state.t158 = state.t4 ^ state.t158;
		state.t162 = state.t158 ^ state.t162;
		state.t163 = state.t162 ^ state.t163;
		state.t150 = state.t101 ^ state.t150;
		state.t104 = state.t104 & ~state.t144;
		state.t104 = state.t84 ^ state.t104;
		state.t154 = state.t104 ^ state.t154;
		state.t104 = state.t104 & ~state.t103;
		state.t104 = state.t105 ^ state.t104;
		state.t107 = state.t104 ^ state.t107;
		state.t107 = state.t75 | state.t107;
		state.t104 = state.t144 & state.t39;
		state.t105 = state.t86 | state.t104;
		state.t105 = state.t83 ^ state.t105;
		state.t105 = state.t112 | state.t105;
		state.t147 = state.t104 ^ state.t147;
		state.t83 = state.t84 & state.t104;
		state.t101 = state.t112 | state.t83;
		state.t105 = state.t83 ^ state.t105;
		state.t83 = state.t84 & ~state.t104;
		state.t83 = state.t144 ^ state.t83;
		state.t83 = state.t83 & ~state.t86;
		state.t83 = state.t147 ^ state.t83;
		state.t147 = state.t84 & ~state.t104;
		state.t147 = state.t86 | state.t147;
		state.t147 = state.t159 ^ state.t147;
		state.t101 = state.t147 ^ state.t101;
		state.t143 = state.t104 ^ state.t143;
		state.t147 = state.t84 & ~state.t104;
		state.t147 = state.t39 ^ state.t147;
		state.t156 = state.t147 ^ state.t156;
		state.t156 = state.t156 & ~state.t112;
		state.t156 = state.t157 ^ state.t156;
		state.t104 = state.t39 & ~state.t104;
		state.t104 = state.t84 & ~state.t104;
		state.t104 = state.t100 ^ state.t104;
		state.t104 = state.t86 & ~state.t104;
		state.t100 = state.t84 & state.t144;
		state.t100 = state.t144 ^ state.t100;
		state.t100 = state.t100 & ~state.t86;
		state.t100 = state.t143 ^ state.t100;
		state.t143 = state.t84 & ~state.t144;
		state.t143 = state.t84 ^ state.t143;
		// The last read of t39 as an input was in the t104 chain above, so t39 can now hold the
		// t143, t142 and t145 result that is folded into t107.
		state.t39 = state.t143 & ~state.t103;
		state.t39 = state.t142 ^ state.t39;
		state.t39 = state.t145 & ~state.t39;
		state.t39 = state.t153 ^ state.t39;
		state.t107 = state.t39 ^ state.t107;
		// t118 still holds its incoming value here. It is rewritten in the t115 section below, so
		// this XOR must stay above that rewrite.
		state.t107 = state.t107 ^ state.t118;
		state.t143 = state.t103 & state.t143;
		state.t143 = state.t132 ^ state.t143;
		state.t143 = state.t145 & state.t143;
		state.t143 = state.t154 ^ state.t143;
		state.t143 = state.t143 & ~state.t75;
		state.t143 = state.t102 ^ state.t143;
		state.t164 = state.t143 ^ state.t164;
		state.t164 = ~state.t164;
		state.t93 = state.t93 & ~state.t144;
		state.t93 = state.t99 ^ state.t93;
		state.t108 = state.t93 ^ state.t108;
		state.t108 = state.t145 & ~state.t108;
		state.t108 = state.t150 ^ state.t108;
		state.t150 = state.t84 & state.t144;
		state.t150 = state.t159 ^ state.t150;
		state.t104 = state.t150 ^ state.t104;
		state.t146 = state.t104 ^ state.t146;
		state.t148 = state.t150 ^ state.t148;
		state.t148 = state.t148 & ~state.t112;
		state.t148 = state.t100 ^ state.t148;
		// t86 is rewritten only after its last use as a mask. The new value starts from t150 &
		// ~t86 and is gated by t112.
		state.t86 = state.t150 & ~state.t86;
		state.t86 = state.t161 ^ state.t86;
		state.t86 = state.t112 | state.t86;
		state.t86 = state.t83 ^ state.t86;
		// t144 is rewritten only after its last use as a selector, and the result is folded into
		// t96.
		state.t144 = state.t106 ^ state.t144;
		state.t144 = state.t103 & ~state.t144;
		state.t144 = state.t74 ^ state.t144;
		state.t144 = state.t145 & state.t144;
		state.t144 = state.t151 ^ state.t144;
		state.t144 = state.t75 | state.t144;
		state.t144 = state.t108 ^ state.t144;
		state.t96 = state.t144 ^ state.t96;
		// A second pass over t115 combines it with t116 through t129 and t165. The outcome is
		// folded into t166, whose complement is kept in t121.
		state.t117 = state.t115 & ~state.t117;
		state.t121 = state.t115 & ~state.t121;
		state.t121 = state.t165 ^ state.t121;
		state.t121 = state.t122 | state.t121;
		state.t121 = state.t123 ^ state.t121;
		state.t121 = state.t128 & ~state.t121;
		state.t123 = state.t115 & ~state.t165;
		state.t144 = state.t123 & ~state.t120;
		state.t144 = state.t115 ^ state.t144;
		state.t130 = state.t144 ^ state.t130;
		state.t130 = state.t128 & ~state.t130;
		state.t123 = state.t120 | state.t123;
		state.t119 = state.t115 & state.t119;
		state.t119 = state.t118 ^ state.t119;
		state.t119 = state.t119 & state.t120;
		state.t118 = state.t115 & ~state.t125;
		state.t118 = state.t165 ^ state.t118;
		state.t118 = state.t120 | state.t118;
		state.t118 = state.t20 ^ state.t118;
		state.t118 = state.t122 | state.t118;
		state.t118 = state.t127 ^ state.t118;
		state.t121 = state.t118 ^ state.t121;
		state.t166 = state.t121 ^ state.t166;
		state.t121 = ~state.t166;
		state.t125 = state.t125 ^ state.t115;
		state.t123 = state.t125 ^ state.t123;
		state.t167 = state.t115 & ~state.t167;
		state.t167 = state.t168 ^ state.t167;
		// t169 is folded and selects against values from the t67 block (t19, t30, t65, t55, t16,
		// t62, t15, t60), with the folded t18 gating. These feed folds into t170, t171, t90 and
		// t172.
		state.t169 = state.t167 ^ state.t169;
		state.t19 = state.t169 & ~state.t19;
		state.t19 = state.t61 ^ state.t19;
		state.t30 = state.t169 & ~state.t30;
		state.t30 = state.t63 ^ state.t30;
		state.t30 = state.t18 & state.t30;
		state.t65 = state.t169 & state.t65;
		state.t65 = state.t29 ^ state.t65;
		state.t30 = state.t65 ^ state.t30;
		state.t170 = state.t30 ^ state.t170;
		state.t170 = ~state.t170;
		state.t55 = state.t169 & state.t55;
		state.t55 = state.t21 ^ state.t55;
		state.t16 = state.t169 & state.t16;
		state.t16 = state.t66 ^ state.t16;
		state.t16 = state.t18 & ~state.t16;
		state.t16 = state.t19 ^ state.t16;
		state.t171 = state.t16 ^ state.t171;
		state.t62 = state.t169 & ~state.t62;
		state.t62 = state.t64 ^ state.t62;
		state.t15 = state.t169 & ~state.t15;
		state.t15 = state.t34 ^ state.t15;
		state.t15 = state.t15 & state.t18;
		state.t15 = state.t62 ^ state.t15;
		state.t90 = state.t15 ^ state.t90;
		state.t60 = state.t169 & state.t60;
		state.t60 = state.t10 ^ state.t60;
		state.t60 = state.t18 & ~state.t60;
		state.t60 = state.t55 ^ state.t60;
		state.t172 = state.t60 ^ state.t172;
		state.t172 = ~state.t172;
		state.t173 = state.t115 & state.t173;
		state.t173 = state.t174 ^ state.t173;
		// t175 is folded and selects against the t99-derived terms, with t166 gating through OR
		// and AND-NOT. These feed folds into t165, t33, t176 and t177.
		state.t175 = state.t173 ^ state.t175;
		state.t109 = state.t175 & ~state.t109;
		state.t109 = state.t110 ^ state.t109;
		state.t45 = state.t175 & state.t45;
		state.t45 = state.t50 ^ state.t45;
		state.t45 = state.t166 | state.t45;
		state.t77 = state.t175 & ~state.t77;
		state.t77 = state.t48 ^ state.t77;
		state.t77 = state.t77 & ~state.t166;
		state.t81 = state.t175 & ~state.t81;
		state.t81 = state.t6 ^ state.t81;
		state.t45 = state.t81 ^ state.t45;
		state.t165 = state.t45 ^ state.t165;
		state.t165 = ~state.t165;
		state.t22 = state.t175 & ~state.t22;
		state.t22 = state.t11 ^ state.t22;
		state.t70 = state.t175 & state.t70;
		state.t70 = state.t49 ^ state.t70;
		state.t70 = state.t166 | state.t70;
		state.t70 = state.t109 ^ state.t70;
		state.t33 = state.t70 ^ state.t33;
		state.t33 = ~state.t33;
		state.t68 = state.t175 & ~state.t68;
		state.t68 = state.t57 ^ state.t68;
		state.t77 = state.t68 ^ state.t77;
		state.t176 = state.t77 ^ state.t176;
		state.t52 = state.t175 & state.t52;
		state.t52 = state.t79 ^ state.t52;
		state.t52 = state.t166 | state.t52;
		state.t52 = state.t22 ^ state.t52;
		state.t177 = state.t52 ^ state.t177;
		state.t52 = state.t115 & ~state.t116;
		state.t52 = state.t116 ^ state.t52;
		state.t178 = state.t52 ^ state.t178;
		state.t178 = state.t178 & ~state.t122;
		state.t178 = state.t24 ^ state.t178;
		state.t178 = state.t128 & ~state.t178;
		state.t119 = state.t52 ^ state.t119;
		state.t119 = state.t122 | state.t119;
		state.t119 = state.t126 ^ state.t119;
		state.t178 = state.t119 ^ state.t178;
		// t25 is folded after its uses as a gate above. The lines that follow combine t25, t18,
		// t41, t12, t53, t8 and t31 and end in folds into t87, t2 and t26 and a complemented t76.
		state.t25 = state.t178 ^ state.t25;
		state.t178 = state.t41 ^ state.t25;
		state.t119 = state.t25 | state.t69;
		state.t119 = state.t17 ^ state.t119;
		state.t119 = state.t53 | state.t119;
		state.t126 = state.t25 | state.t18;
		state.t126 = state.t17 ^ state.t126;
		state.t9 = state.t126 ^ state.t9;
		state.t126 = state.t12 & ~state.t25;
		state.t14 = state.t126 ^ state.t14;
		state.t14 = state.t8 | state.t14;
		state.t24 = state.t25 | state.t12;
		state.t24 = state.t18 ^ state.t24;
		state.t116 = state.t17 & ~state.t25;
		state.t69 = state.t25 | state.t69;
		state.t69 = state.t41 ^ state.t69;
		state.t22 = state.t53 | state.t69;
		state.t76 = state.t69 ^ state.t76;
		state.t76 = state.t8 | state.t76;
		state.t166 = state.t95 & ~state.t25;
		state.t166 = state.t166 & ~state.t53;
		state.t166 = state.t8 | state.t166;
		state.t79 = state.t25 | state.t18;
		state.t79 = state.t59 ^ state.t79;
		state.t59 = state.t12 & ~state.t25;
		state.t59 = state.t12 ^ state.t59;
		state.t59 = state.t53 | state.t59;
		state.t77 = state.t18 & ~state.t25;
		state.t59 = state.t77 ^ state.t59;
		state.t77 = state.t25 | state.t18;
		state.t77 = state.t18 ^ state.t77;
		state.t77 = state.t77 & ~state.t53;
		state.t77 = state.t116 ^ state.t77;
		state.t116 = state.t98 & ~state.t25;
		state.t116 = state.t98 ^ state.t116;
		state.t68 = state.t53 | state.t116;
		state.t68 = state.t178 ^ state.t68;
		state.t178 = state.t41 & ~state.t25;
		state.t178 = state.t18 ^ state.t178;
		state.t119 = state.t178 ^ state.t119;
		state.t166 = state.t119 ^ state.t166;
		state.t178 = state.t53 & state.t178;
		state.t178 = state.t126 ^ state.t178;
		state.t76 = state.t178 ^ state.t76;
		state.t76 = state.t76 & ~state.t31;
		// This OR is the last read of the incoming t41. After it, t41 serves as a temporary and
		// ends holding ~t25.
		state.t41 = state.t25 | state.t41;
		state.t41 = state.t12 ^ state.t41;
		state.t22 = state.t41 ^ state.t22;
		state.t41 = state.t25 | state.t12;
		state.t41 = state.t41 & ~state.t53;
		state.t41 = state.t69 ^ state.t41;
		state.t41 = state.t8 | state.t41;
		state.t41 = state.t77 ^ state.t41;
		state.t76 = state.t41 ^ state.t76;
		// t115 still holds the fold from the t20 chain. It is overwritten much later, so this XOR
		// and the complement must stay above that point.
		state.t76 = state.t76 ^ state.t115;
		state.t76 = ~state.t76;
		state.t41 = ~state.t25;
		state.t77 = state.t12 & ~state.t25;
		state.t77 = state.t95 ^ state.t77;
		state.t95 = state.t53 | state.t77;
		state.t95 = state.t116 ^ state.t95;
		state.t95 = state.t95 & ~state.t8;
		state.t95 = state.t9 ^ state.t95;
		state.t77 = state.t77 & ~state.t53;
		state.t77 = state.t79 ^ state.t77;
		state.t77 = state.t77 & ~state.t8;
		state.t77 = state.t68 ^ state.t77;
		state.t68 = state.t98 & ~state.t25;
		state.t68 = state.t17 ^ state.t68;
		state.t80 = state.t68 ^ state.t80;
		state.t80 = state.t8 | state.t80;
		state.t80 = state.t59 ^ state.t80;
		state.t80 = state.t31 | state.t80;
		state.t80 = state.t95 ^ state.t80;
		state.t87 = state.t80 ^ state.t87;
		// t53 is rewritten only after its last OR and AND-NOT uses, and the result joins t14 in
		// the second fold into t2.
		state.t53 = state.t68 & ~state.t53;
		state.t53 = state.t24 ^ state.t53;
		state.t14 = state.t53 ^ state.t14;
		state.t14 = state.t14 & ~state.t31;
		state.t14 = state.t77 ^ state.t14;
		// This is the second fold into t2; every select on the first result has already run.
		state.t2 = state.t14 ^ state.t2;
		state.t12 = state.t25 | state.t12;
		state.t12 = state.t98 ^ state.t12;
		state.t5 = state.t12 ^ state.t5;
		state.t5 = state.t5 & ~state.t8;
		state.t5 = state.t22 ^ state.t5;
		state.t5 = state.t31 | state.t5;
		state.t5 = state.t166 ^ state.t5;
		// This is the second fold into t26, which is stored complemented.
		state.t26 = state.t5 ^ state.t26;
		state.t26 = ~state.t26;
		state.t52 = state.t120 | state.t52;
		state.t52 = state.t52 & ~state.t122;
		state.t52 = state.t123 ^ state.t52;
		state.t130 = state.t52 ^ state.t130;
		// t186 is folded and drives selects over t134, t138, t133, t148, t40, t140, t155, t141,
		// t131 and t105. These feed folds into t185, t88, t58, t180, t181 and t182 and
		// complemented t134 and t105.
		state.t186 = state.t130 ^ state.t186;
		state.t160 = state.t186 | state.t160;
		state.t160 = state.t86 ^ state.t160;
		state.t185 = state.t160 ^ state.t185;
		state.t134 = state.t186 & ~state.t134;
		state.t134 = state.t23 ^ state.t134;
		state.t134 = state.t8 & ~state.t134;
		state.t138 = state.t186 & state.t138;
		state.t138 = state.t136 ^ state.t138;
		state.t138 = state.t138 & ~state.t8;
		state.t133 = state.t186 & state.t133;
		state.t133 = state.t8 | state.t133;
		state.t148 = state.t148 | state.t186;
		state.t148 = state.t146 ^ state.t148;
		state.t88 = state.t148 ^ state.t88;
		state.t40 = state.t186 & ~state.t40;
		state.t40 = state.t38 ^ state.t40;
		state.t138 = state.t40 ^ state.t138;
		state.t58 = state.t138 ^ state.t58;
		state.t58 = ~state.t58;
		state.t134 = state.t40 ^ state.t134;
		// t122 still holds its incoming value here. It is rewritten in the t124/t129 chain right
		// after, so this line must come first; t120 in the t105 step is likewise still incoming
		// until the t183 block.
		state.t134 = state.t134 ^ state.t122;
		state.t134 = ~state.t134;
		state.t140 = state.t186 & state.t140;
		state.t140 = state.t13 ^ state.t140;
		state.t133 = state.t140 ^ state.t133;
		state.t180 = state.t133 ^ state.t180;
		state.t155 = state.t155 & ~state.t186;
		state.t155 = state.t156 ^ state.t155;
		state.t181 = state.t155 ^ state.t181;
		state.t141 = state.t186 & ~state.t141;
		state.t141 = state.t37 ^ state.t141;
		state.t8 = state.t141 & ~state.t8;
		state.t131 = state.t186 & ~state.t131;
		state.t131 = state.t139 ^ state.t131;
		state.t8 = state.t131 ^ state.t8;
		state.t182 = state.t8 ^ state.t182;
		state.t105 = state.t105 & ~state.t186;
		state.t105 = state.t101 ^ state.t105;
		state.t105 = state.t105 ^ state.t120;
		state.t105 = ~state.t105;
		// This is the last read of the folded t115 before the t183 block reuses it as a temporary.
		state.t124 = state.t115 & state.t124;
		state.t124 = state.t129 ^ state.t124;
		state.t129 = state.t124 & ~state.t120;
		state.t129 = state.t117 ^ state.t129;
		state.t122 = state.t129 & ~state.t122;
		state.t124 = state.t120 | state.t124;
		state.t124 = state.t7 ^ state.t124;
		state.t122 = state.t124 ^ state.t122;
		state.t0 = state.t122 ^ state.t0;
		// t183 is folded and selects against t78, t82, t114, t46, t47, t92 and t113, with t175
		// gating. At the end, t51 splits the combined result into t184 and t56.
		state.t183 = state.t0 ^ state.t183;
		state.t0 = state.t78 & ~state.t183;
		state.t1 = state.t1 & ~state.t183;
		state.t1 = state.t82 ^ state.t1;
		state.t1 = state.t1 & state.t47;
		state.t122 = state.t46 & state.t183;
		state.t124 = state.t122 & ~state.t47;
		state.t124 = state.t78 & state.t124;
		state.t124 = state.t67 & ~state.t124;
		state.t7 = state.t3 & ~state.t183;
		state.t7 = state.t82 ^ state.t7;
		state.t120 = state.t47 | state.t183;
		state.t129 = state.t120 & ~state.t78;
		state.t120 = state.t120 | state.t78;
		state.t117 = state.t82 & ~state.t183;
		state.t117 = state.t111 ^ state.t117;
		state.t117 = state.t47 & ~state.t117;
		state.t115 = state.t114 & ~state.t183;
		state.t115 = state.t82 ^ state.t115;
		state.t115 = state.t47 | state.t115;
		state.t115 = state.t92 ^ state.t115;
		state.t115 = state.t175 & ~state.t115;
		state.t101 = state.t183 | state.t82;
		state.t101 = state.t92 ^ state.t101;
		state.t8 = state.t101 & ~state.t47;
		state.t8 = state.t7 ^ state.t8;
		state.t1 = state.t101 ^ state.t1;
		state.t115 = state.t1 ^ state.t115;
		state.t1 = state.t46 & ~state.t183;
		state.t101 = state.t1 & ~state.t47;
		state.t101 = state.t122 ^ state.t101;
		state.t0 = state.t101 ^ state.t0;
		state.t101 = state.t78 & state.t1;
		state.t7 = state.t1 & ~state.t47;
		state.t72 = state.t7 ^ state.t72;
		state.t72 = state.t67 & state.t72;
		state.t72 = state.t129 ^ state.t72;
		state.t72 = state.t72 & ~state.t35;
		state.t1 = state.t1 ^ state.t47;
		state.t1 = state.t1 ^ state.t78;
		state.t129 = state.t183 | state.t92;
		state.t129 = state.t82 ^ state.t129;
		state.t7 = state.t183 | state.t82;
		state.t7 = state.t113 ^ state.t7;
		state.t7 = state.t7 & ~state.t47;
		state.t131 = state.t183 | state.t114;
		state.t131 = state.t82 ^ state.t131;
		state.t131 = state.t47 & ~state.t131;
		state.t131 = state.t92 ^ state.t131;
		state.t131 = state.t175 & state.t131;
		state.t139 = state.t183 & ~state.t47;
		state.t139 = state.t122 ^ state.t139;
		state.t113 = state.t113 & ~state.t183;
		state.t113 = state.t47 | state.t113;
		state.t113 = state.t129 ^ state.t113;
		state.t131 = state.t113 ^ state.t131;
		state.t92 = state.t183 | state.t92;
		state.t92 = state.t114 ^ state.t92;
		state.t7 = state.t92 ^ state.t7;
		state.t7 = state.t175 & state.t7;
		state.t7 = state.t8 ^ state.t7;
		// With s=t7 and m=t51, t8 = (s & m) ^ t115 is folded into t184, and t7 = (m | s) ^ t115 is
		// folded into t56. Per bit, with s=1, m=0 and t115=1, this gives t8=1 and t7=0.
		state.t8 = state.t7 & state.t51;
		state.t8 = state.t115 ^ state.t8;
		state.t184 = state.t8 ^ state.t184;
		state.t7 = state.t51 | state.t7;
		state.t7 = state.t115 ^ state.t7;
		state.t56 = state.t7 ^ state.t56;
		state.t117 = state.t92 ^ state.t117;
		state.t117 = state.t175 & ~state.t117;
		// These are the method's last writes, so t92 = t47 | t183 and t7 = ~t183 are exactly what
		// the state holds on return.
		state.t92 = state.t47 | state.t183;
		state.t7 = ~state.t183;
    }

}
