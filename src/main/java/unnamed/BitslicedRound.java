/*
 * Applies one fixed boolean circuit to the wires of a shared CipherState. Each wire is an integer
 * field combined only by AND, OR, XOR and NOT, so bit i of every result depends only on bit i of
 * its inputs and each bit position works as a separate lane. The constructor stores the state
 * reference, and transform then runs one long straight-line sequence of assignments that read and
 * overwrite those fields in place; the block arguments play no part. Many wires serve as scratch
 * values that are reused several times, and others are updated by XORing a new term into their
 * previous value. The order of the statements therefore fixes the result, and a second call starts
 * from whatever the first one left in the state.
 */
package unnamed;

/**
 * Package-private and final; apart from the state reference it keeps no data, so two instances
 * built on the same CipherState act on the same wires and interleave their writes on them.
 */
final class BitslicedRound implements RoundFunction {
	
	/**
	 * This is the same CipherState object the caller passed in. Every write in transform changes
	 * that object directly, and every other holder of the reference sees the change.
	 */
	private CipherState state;
	/**
	 * Keeps the reference it is given rather than building a new state. A null argument is stored
	 * as is, and transform would then fail on its first field access.
	 */
	BitslicedRound(CipherState cipherState) {
		this.state=cipherState;
	}
	
	// One round of the bitsliced circuit: each wire is a field of the shared state and is updated in place.
	// The block arguments are not read here.
	@Override
	public final void transform(byte[] inBlock, byte[] outBlock){
		
		// Bit lanes are independent: with wire1=1100, wire2=1010, wire3=0110, wire4=0001 and
		// wire5=0011 in binary, these four steps give 1000, 1110, 1111 and finally 1100 in wire0.
		state.wire0 = state.wire1 & state.wire2;
		state.wire0 = state.wire3 ^ state.wire0;
		state.wire0 = state.wire0 | state.wire4;
		state.wire0 = state.wire0 & ~state.wire5;
		// wire9 receives wire8 ^ (wire1 & ~wire7) folded into its incoming value, and wire0 then
		// absorbs the updated wire9, so wire9 must be updated before wire0 reads it.
		state.wire6 = state.wire1 & ~state.wire7;
		state.wire6 = state.wire8 ^ state.wire6;
		state.wire9 = state.wire6 ^ state.wire9;
		state.wire0 = state.wire9 ^ state.wire0;
		// The incoming wire10 is used as an inverted mask on wire1; for example wire1=1010 and
		// wire10=0110 give 1000, and wire11 is then XORed in.
		state.wire10 = state.wire1 & ~state.wire10;
		state.wire10 = state.wire11 ^ state.wire10;
		// wire12 briefly holds wire10 ^ wire12 and is consumed by wire13 before being reused as
		// scratch, so moving the reassignment of wire12 above this read would change wire13.
		state.wire12 = state.wire10 ^ state.wire12;
		state.wire13 = state.wire12 ^ state.wire13;
		// wire1 & ~wire7 is evaluated again here because wire6, which held it, was overwritten by
		// the XOR with wire8.
		state.wire12 = state.wire1 & ~state.wire7;
		state.wire12 = state.wire2 ^ state.wire12;
		state.wire14 = state.wire12 ^ state.wire14;
		state.wire15 = state.wire14 ^ state.wire15;
		state.wire14 = state.wire1 & ~state.wire8;
		state.wire16 = state.wire14 ^ state.wire16;
		state.wire17 = state.wire16 ^ state.wire17;
		// wire3 becomes wire18 ^ (wire1 & wire3) and is folded into wire19, then narrowed by wire4
		// and XORed with wire20; wire18, wire19 and wire20 are read here with their incoming
		// values, since all three are reassigned further down.
		state.wire3 = state.wire1 & state.wire3;
		state.wire3 = state.wire18 ^ state.wire3;
		state.wire19 = state.wire3 ^ state.wire19;
		state.wire3 = state.wire4 & state.wire3;
		state.wire3 = state.wire20 ^ state.wire3;
		// wire21 becomes wire4 & ~(wire21 ^ wire1), so a lane survives only where wire4 is 1 and
		// wire21 agreed with wire1; for example wire4=1, wire21=1 and wire1=1 give 1.
		state.wire21 = state.wire21 ^ state.wire1;
		state.wire21 = state.wire4 & ~state.wire21;
		state.wire21 = state.wire22 ^ state.wire21;
		// The OR with wire5 sets every lane where wire5 is 1 before the XOR with wire19, which at
		// this point holds the value formed just above, not its incoming one.
		state.wire21 = state.wire5 | state.wire21;
		state.wire21 = state.wire19 ^ state.wire21;
		// Each link in this chain XORs the previous link into its own incoming value, so wire27
		// ends as the XOR of the incoming wire23, wire24, wire25, wire26 and wire27.
		state.wire23 = state.wire24 ^ state.wire23;
		state.wire25 = state.wire23 ^ state.wire25;
		state.wire26 = state.wire25 ^ state.wire26;
		state.wire27 = state.wire26 ^ state.wire27;
		state.wire26 = state.wire28 | state.wire27;
		state.wire25 = state.wire29 | state.wire26;
		// (wire28 | wire27) & ~wire28 reduces to wire27 & ~wire28: wire27=1 with wire28=0 gives 1,
		// and any lane with wire28=1 gives 0.
		state.wire23 = state.wire26 & ~state.wire28;
		state.wire26 = state.wire26 & ~state.wire29;
		state.wire26 = state.wire27 ^ state.wire26;
		state.wire24 = state.wire27 & state.wire28;
		state.wire19 = state.wire29 | state.wire24;
		state.wire19 = state.wire23 ^ state.wire19;
		state.wire30 = state.wire19 ^ state.wire30;
		// (wire29 | wire24) ^ wire24 equals wire29 & ~wire24: wire29=1 with wire24=0 gives 1,
		// while wire24=1 gives 1 ^ 1 = 0.
		state.wire23 = state.wire29 | state.wire24;
		state.wire23 = state.wire24 ^ state.wire23;
		state.wire22 = state.wire24 & ~state.wire29;
		state.wire20 = state.wire29 | state.wire24;
		state.wire20 = state.wire31 & state.wire20;
		// (wire24 & ~wire29) ^ wire24 reduces to wire24 & wire29, so after the next step wire18 is
		// wire31 & ~(wire24 & wire29).
		state.wire18 = state.wire24 & ~state.wire29;
		state.wire18 = state.wire24 ^ state.wire18;
		state.wire18 = state.wire31 & ~state.wire18;
		// wire24 is reassigned only after every read of the wire27 & wire28 value it held above.
		state.wire24 = state.wire32 & ~state.wire27;
		state.wire33 = state.wire24 ^ state.wire33;
		state.wire33 = state.wire34 | state.wire33;
		// (wire35 & ~wire24) ^ wire24 equals wire35 | wire24, because the two terms never share a
		// set bit; the result is then cleared wherever wire34 is 1.
		state.wire16 = state.wire35 & ~state.wire24;
		state.wire16 = state.wire24 ^ state.wire16;
		state.wire16 = state.wire16 & ~state.wire34;
		state.wire14 = state.wire35 & ~state.wire24;
		state.wire14 = state.wire27 ^ state.wire14;
		state.wire33 = state.wire14 ^ state.wire33;
		state.wire14 = state.wire35 & ~state.wire24;
		// wire12 holds wire27 | wire24 just long enough to feed wire2, wire36 and wire10, then is
		// overwritten by wire35 & wire12 and XORed with wire24.
		state.wire12 = state.wire27 | state.wire24;
		state.wire2 = state.wire12 & ~state.wire34;
		state.wire36 = state.wire12 ^ state.wire36;
		state.wire10 = state.wire12 ^ state.wire35;
		state.wire12 = state.wire35 & state.wire12;
		state.wire12 = state.wire24 ^ state.wire12;
		state.wire11 = state.wire12 & ~state.wire34;
		state.wire9 = state.wire35 & ~state.wire27;
		state.wire6 = state.wire34 | state.wire9;
		state.wire6 = state.wire10 ^ state.wire6;
		// The OR sets every lane where wire37 is 1; wire37 still has its incoming value here, and
		// it is replaced only much later, when a long chain is XORed into it.
		state.wire6 = state.wire37 | state.wire6;
		// wire10 is recycled as wire27 ^ wire28 for the block below; wire40 is read there with its
		// incoming value, up to the point where a new term is folded into wire40 itself.
		state.wire10 = state.wire27 ^ state.wire28;
		state.wire38 = state.wire10 & ~state.wire29;
		state.wire38 = state.wire27 ^ state.wire38;
		state.wire39 = state.wire31 & ~state.wire10;
		state.wire39 = state.wire26 ^ state.wire39;
		state.wire39 = state.wire40 & ~state.wire39;
		state.wire25 = state.wire10 ^ state.wire25;
		state.wire25 = state.wire31 & ~state.wire25;
		state.wire25 = state.wire38 ^ state.wire25;
		// wire38 is recomputed from wire10 because its earlier value was consumed by wire25; this
		// time it is XORed with wire28 rather than wire27.
		state.wire38 = state.wire10 & ~state.wire29;
		state.wire38 = state.wire28 ^ state.wire38;
		state.wire26 = state.wire31 & ~state.wire38;
		state.wire26 = state.wire27 ^ state.wire26;
		state.wire26 = state.wire40 & state.wire26;
		state.wire26 = state.wire30 ^ state.wire26;
		state.wire38 = state.wire31 & ~state.wire38;
		state.wire38 = state.wire23 ^ state.wire38;
		state.wire38 = state.wire40 & ~state.wire38;
		// wire23 is rebuilt from wire19 as formed in the block above, and its combination with
		// wire25 is then split into an OR with wire34, stored in wire25, and an AND with wire34,
		// stored in wire23.
		state.wire23 = state.wire31 & ~state.wire10;
		state.wire23 = state.wire19 ^ state.wire23;
		state.wire23 = state.wire40 & state.wire23;
		state.wire23 = state.wire25 ^ state.wire23;
		state.wire25 = state.wire34 | state.wire23;
		state.wire23 = state.wire23 & state.wire34;
		state.wire22 = state.wire10 ^ state.wire22;
		state.wire18 = state.wire22 ^ state.wire18;
		state.wire39 = state.wire18 ^ state.wire39;
		state.wire18 = state.wire34 | state.wire39;
		state.wire18 = state.wire26 ^ state.wire18;
		state.wire41 = state.wire18 ^ state.wire41;
		state.wire18 = state.wire42 ^ state.wire41;
		// wire39 is ANDed with wire34 here after being ORed with it one step earlier; both forms
		// are XORed with wire26, and the OR form went into wire41 while the AND form goes into
		// wire43.
		state.wire39 = state.wire34 & state.wire39;
		state.wire39 = state.wire26 ^ state.wire39;
		state.wire43 = state.wire39 ^ state.wire43;
		// The incoming wire44 gates wire43 before the incoming wire45 is XORed in, and the result
		// accumulates into wire46; wire44 and wire45 are then rewritten from wire43 and wire47
		// alone.
		state.wire44 = state.wire43 & state.wire44;
		state.wire44 = state.wire45 ^ state.wire44;
		state.wire46 = state.wire44 ^ state.wire46;
		state.wire44 = state.wire43 ^ state.wire47;
		state.wire45 = state.wire47 & state.wire43;
		// wire48, and wire50 a few steps below, use their incoming value as an inverted mask on
		// wire43 and then XOR in another wire; wire48 feeds wire40 and wire50 feeds wire52.
		state.wire48 = state.wire43 & ~state.wire48;
		state.wire48 = state.wire49 ^ state.wire48;
		state.wire40 = state.wire48 ^ state.wire40;
		// wire48 and wire49 are both left as wire47 & ~wire43, and wire50 is left as wire47 &
		// wire43.
		state.wire48 = state.wire47 & ~state.wire43;
		state.wire49 = state.wire47 & ~state.wire43;
		state.wire50 = state.wire43 & ~state.wire50;
		state.wire50 = state.wire51 ^ state.wire50;
		state.wire52 = state.wire50 ^ state.wire52;
		state.wire50 = state.wire47 & state.wire43;
		// wire53 becomes (wire53 & ~wire43) ^ wire51 ^ wire32, with wire51 and wire32 still
		// carrying their incoming values; both are reassigned later.
		state.wire53 = state.wire53 & ~state.wire43;
		state.wire53 = state.wire51 ^ state.wire53;
		state.wire53 = state.wire53 ^ state.wire32;
		// wire20 combines two scratch values built in the block above, and wire38 and wire25 chain
		// onto it before the result accumulates into wire54.
		state.wire20 = state.wire22 ^ state.wire20;
		state.wire38 = state.wire20 ^ state.wire38;
		state.wire25 = state.wire38 ^ state.wire25;
		state.wire54 = state.wire25 ^ state.wire54;
		// Once wire54 is updated, it gates wire15, wire13 and wire17 in turn; each gated value
		// takes another XOR term and is folded into wire56, wire57 and wire59 respectively.
		state.wire15 = state.wire54 & state.wire15;
		state.wire15 = state.wire55 ^ state.wire15;
		state.wire56 = state.wire15 ^ state.wire56;
		state.wire13 = state.wire54 & state.wire13;
		state.wire13 = state.wire21 ^ state.wire13;
		state.wire57 = state.wire13 ^ state.wire57;
		state.wire17 = state.wire54 & ~state.wire17;
		state.wire17 = state.wire58 ^ state.wire17;
		state.wire59 = state.wire17 ^ state.wire59;
		// Four wires start from the same wire59 & wire52 and are then developed separately further
		// down, each picking up a different XOR term.
		state.wire17 = state.wire59 & state.wire52;
		state.wire58 = state.wire59 & state.wire52;
		state.wire13 = state.wire59 & state.wire52;
		state.wire21 = state.wire59 & state.wire52;
		// wire3 is gated by ~wire54, XORed with wire0 and accumulated into wire28; the new wire28
		// then gives wire3 = wire40 | wire28, and later reads of wire28 see this updated value.
		state.wire3 = state.wire54 & ~state.wire3;
		state.wire3 = state.wire0 ^ state.wire3;
		state.wire28 = state.wire3 ^ state.wire28;
		state.wire3 = state.wire40 | state.wire28;
		// wire60 is set once from wire23 ^ wire38 and is the common selector for the block below,
		// where most steps gate a wire with wire60 or ~wire60, XOR in a partner, and OR or mask
		// the result with wire65.
		state.wire23 = state.wire38 ^ state.wire23;
		state.wire60 = state.wire23 ^ state.wire60;
		// The incoming wire61 is consumed by the AND before wire61 is reassigned, so its value
		// from before the call is gone after this step.
		state.wire61 = state.wire61 & state.wire60;
		state.wire61 = state.wire62 ^ state.wire61;
		state.wire63 = state.wire63 & state.wire60;
		state.wire63 = state.wire64 ^ state.wire63;
		state.wire63 = state.wire63 & ~state.wire65;
		state.wire63 = state.wire61 ^ state.wire63;
		// wire61 is rebuilt from wire66 and wire67 only after wire63 has taken its previous value.
		state.wire61 = state.wire60 & ~state.wire66;
		state.wire61 = state.wire67 ^ state.wire61;
		state.wire61 = state.wire61 | state.wire65;
		state.wire67 = state.wire60 & ~state.wire68;
		state.wire67 = state.wire69 ^ state.wire67;
		state.wire67 = state.wire67 | state.wire65;
		// The incoming wire70 acts as an inverted mask: wire60=1 with wire70=0 leaves 1, wire68 is
		// then XORed in, and the result is kept only where wire65 is 1.
		state.wire70 = state.wire60 & ~state.wire70;
		state.wire70 = state.wire68 ^ state.wire70;
		state.wire70 = state.wire65 & state.wire70;
		state.wire71 = state.wire71 & state.wire60;
		state.wire71 = state.wire72 ^ state.wire71;
		// wire62 is overwritten from wire60 | wire62 and wire66, and that value is XORed into both
		// wire61 and wire70.
		state.wire62 = state.wire60 | state.wire62;
		state.wire62 = state.wire66 ^ state.wire62;
		state.wire61 = state.wire62 ^ state.wire61;
		state.wire70 = state.wire62 ^ state.wire70;
		// XOR with wire60 flips every lane where wire60 is 1; for example wire73=0110 with
		// wire60=0011 gives 0101.
		state.wire73 = state.wire73 ^ state.wire60;
		state.wire67 = state.wire73 ^ state.wire67;
		state.wire74 = state.wire60 & state.wire74;
		state.wire74 = state.wire64 ^ state.wire74;
		state.wire74 = state.wire74 | state.wire65;
		state.wire74 = state.wire71 ^ state.wire74;
		state.wire71 = state.wire69 & ~state.wire60;
		state.wire71 = state.wire65 | state.wire71;
		state.wire64 = state.wire60 & ~state.wire64;
		state.wire64 = state.wire75 ^ state.wire64;
		state.wire71 = state.wire64 ^ state.wire71;
		state.wire64 = state.wire60 & ~state.wire76;
		state.wire64 = state.wire77 ^ state.wire64;
		state.wire64 = state.wire64 & ~state.wire65;
		state.wire69 = state.wire69 ^ state.wire60;
		state.wire64 = state.wire69 ^ state.wire64;
		state.wire78 = state.wire60 & ~state.wire78;
		state.wire78 = state.wire79 ^ state.wire78;
		state.wire78 = state.wire65 | state.wire78;
		state.wire80 = state.wire60 & state.wire80;
		state.wire80 = state.wire81 ^ state.wire80;
		state.wire78 = state.wire80 ^ state.wire78;
		// From here wire35, wire27, wire32 and wire34 drive a second block; wire27 holds the XOR
		// chain formed near the top of the method, and wire32 still holds its incoming value.
		state.wire80 = state.wire35 & ~state.wire27;
		state.wire81 = state.wire35 & ~state.wire27;
		state.wire81 = state.wire24 ^ state.wire81;
		state.wire81 = state.wire81 & ~state.wire34;
		state.wire79 = state.wire32 | state.wire27;
		// wire69, wire77 and wire24 all start as wire35 & ~wire79, with wire79 = wire32 | wire27;
		// wire77 then absorbs the wire32 & ~wire27 value still in wire24, and wire24 becomes
		// (wire35 & ~wire79) ^ wire79, which equals wire35 | wire79.
		state.wire69 = state.wire35 & ~state.wire79;
		state.wire77 = state.wire35 & ~state.wire79;
		state.wire77 = state.wire24 ^ state.wire77;
		state.wire24 = state.wire35 & ~state.wire79;
		state.wire24 = state.wire79 ^ state.wire24;
		// wire79 is reused for wire32 & wire27 only after its OR form has been consumed.
		state.wire79 = state.wire32 & state.wire27;
		// wire75 = wire27 & ~wire32 is the masking term for the steps below: wire27=1 with
		// wire32=0 gives 1, and any lane with wire32=1 gives 0.
		state.wire75 = state.wire27 & ~state.wire32;
		state.wire81 = state.wire75 ^ state.wire81;
		state.wire81 = state.wire37 | state.wire81;
		state.wire81 = state.wire33 ^ state.wire81;
		// (wire35 & ~wire75) ^ wire75 equals wire35 | wire75, which is then kept only where wire34
		// is 0.
		state.wire33 = state.wire35 & ~state.wire75;
		state.wire33 = state.wire75 ^ state.wire33;
		state.wire33 = state.wire34 & ~state.wire33;
		state.wire33 = state.wire9 ^ state.wire33;
		state.wire33 = state.wire37 | state.wire33;
		state.wire9 = state.wire27 & ~state.wire75;
		state.wire73 = state.wire34 | state.wire9;
		state.wire82 = state.wire9 ^ state.wire82;
		state.wire6 = state.wire82 ^ state.wire6;
		// (wire35 & wire75) ^ wire75 reduces to wire75 & ~wire35: wire75=1 with wire35=1 gives 1 ^
		// 1 = 0, and wire75=1 with wire35=0 gives 0 ^ 1 = 1.
		state.wire82 = state.wire35 & state.wire75;
		state.wire82 = state.wire75 ^ state.wire82;
		state.wire62 = state.wire82 & state.wire34;
		state.wire62 = state.wire9 ^ state.wire62;
		state.wire62 = state.wire37 | state.wire62;
		state.wire2 = state.wire82 ^ state.wire2;
		state.wire2 = state.wire37 | state.wire2;
		// wire9 is reassigned from wire34 | wire82 and wire12 after its previous value was used by
		// wire73, wire82 and wire62.
		state.wire9 = state.wire34 | state.wire82;
		state.wire9 = state.wire12 ^ state.wire9;
		state.wire62 = state.wire9 ^ state.wire62;
		state.wire73 = state.wire82 ^ state.wire73;
		state.wire73 = state.wire73 & ~state.wire37;
		// wire82 is reset to wire32 ^ wire27 and not reassigned again until the final statement,
		// so every read of wire82 in between sees this XOR.
		state.wire82 = state.wire32 ^ state.wire27;
		state.wire14 = state.wire82 ^ state.wire14;
		state.wire14 = state.wire14 & ~state.wire34;
		state.wire14 = state.wire24 ^ state.wire14;
		state.wire73 = state.wire14 ^ state.wire73;
		// wire83 gates the inverse of wire73 here; wire83 is read but never assigned in this
		// method.
		state.wire73 = state.wire83 & ~state.wire73;
		state.wire73 = state.wire62 ^ state.wire73;
		// wire84 accumulates the result, and from here wire84, wire1, wire54, wire85 and wire86
		// feed a block that rebuilds many scratch wires.
		state.wire84 = state.wire73 ^ state.wire84;
		state.wire73 = state.wire1 & state.wire84;
		state.wire73 = state.wire73 & ~state.wire54;
		state.wire73 = state.wire85 | state.wire73;
		// wire62 = wire86 ^ wire84 and its combinations with wire1, an AND into wire14 and an XOR
		// into wire24, are reused several times below.
		state.wire62 = state.wire86 ^ state.wire84;
		state.wire14 = state.wire1 & state.wire62;
		state.wire24 = state.wire62 ^ state.wire1;
		// wire9 = wire86 & ~wire84 is shared by wire12, wire68 and wire38; wire12 and wire68 both
		// start as wire1 & wire9 and then diverge.
		state.wire9 = state.wire86 & ~state.wire84;
		state.wire12 = state.wire1 & state.wire9;
		state.wire12 = state.wire86 ^ state.wire12;
		state.wire66 = state.wire12 | state.wire54;
		state.wire66 = state.wire86 ^ state.wire66;
		state.wire66 = state.wire85 | state.wire66;
		state.wire68 = state.wire1 & state.wire9;
		state.wire23 = state.wire54 & ~state.wire68;
		state.wire23 = state.wire86 ^ state.wire23;
		state.wire38 = state.wire54 & ~state.wire68;
		state.wire38 = state.wire62 ^ state.wire38;
		state.wire68 = state.wire54 & state.wire68;
		state.wire68 = state.wire1 ^ state.wire68;
		state.wire68 = state.wire68 & ~state.wire85;
		state.wire68 = state.wire38 ^ state.wire68;
		state.wire38 = state.wire1 & ~state.wire9;
		state.wire38 = state.wire84 ^ state.wire38;
		// (wire1 & ~wire84) ^ wire84 equals wire1 | wire84: wire1=1 with wire84=0 gives 1,
		// wire84=1 gives 0 ^ 1 = 1, and only both 0 gives 0.
		state.wire0 = state.wire1 & ~state.wire84;
		state.wire0 = state.wire84 ^ state.wire0;
		state.wire15 = state.wire0 & ~state.wire54;
		state.wire15 = state.wire1 ^ state.wire15;
		state.wire15 = state.wire85 | state.wire15;
		state.wire0 = state.wire0 & ~state.wire54;
		// wire84 & ~wire67 uses the current wire67 as an inverted mask; after the XOR with wire70
		// the result is folded into wire29, which every read above saw with its incoming value.
		state.wire67 = state.wire84 & ~state.wire67;
		state.wire67 = state.wire70 ^ state.wire67;
		state.wire29 = state.wire67 ^ state.wire29;
		// The new wire29 and wire57 yield several two-input functions; for example wire55 = wire29
		// & ~(wire57 & wire29) reduces to wire29 & ~wire57, the same value as wire25.
		state.wire67 = state.wire57 ^ state.wire29;
		state.wire70 = state.wire57 & state.wire29;
		state.wire55 = state.wire29 & ~state.wire70;
		state.wire25 = state.wire29 & ~state.wire57;
		state.wire20 = state.wire57 | state.wire29;
		state.wire22 = state.wire20 & ~state.wire29;
		state.wire51 = state.wire57 & ~state.wire29;
		state.wire74 = state.wire84 & ~state.wire74;
		state.wire74 = state.wire61 ^ state.wire74;
		// wire162 accumulates here and every later read sees the updated value; wire74 is then
		// recycled for a fresh chain built from wire84, wire86, wire1 and wire9.
		state.wire162 = state.wire74 ^ state.wire162;
		state.wire74 = state.wire84 & state.wire86;
		state.wire74 = state.wire1 & state.wire74;
		state.wire74 = state.wire9 ^ state.wire74;
		state.wire74 = state.wire54 & state.wire74;
		// wire61 = wire86 | wire84 serves wire39, wire9 and wire14; wire9 is reassigned to wire61
		// ^ wire1 only after wire39 has read its previous value.
		state.wire61 = state.wire86 | state.wire84;
		state.wire39 = state.wire1 & ~state.wire61;
		state.wire39 = state.wire9 ^ state.wire39;
		state.wire39 = state.wire39 & ~state.wire54;
		state.wire9 = state.wire61 ^ state.wire1;
		state.wire74 = state.wire9 ^ state.wire74;
		state.wire66 = state.wire74 ^ state.wire66;
		state.wire14 = state.wire61 ^ state.wire14;
		state.wire14 = state.wire14 | state.wire54;
		state.wire14 = state.wire12 ^ state.wire14;
		// wire63, and wire64 further down, follow the wire67 pattern: the wire's own value,
		// inverted, is masked by wire84, a partner is XORed in, and the result is folded into
		// wire87 or wire89.
		state.wire63 = state.wire84 & ~state.wire63;
		state.wire63 = state.wire78 ^ state.wire63;
		state.wire87 = state.wire63 ^ state.wire87;
		state.wire63 = state.wire1 & ~state.wire84;
		state.wire63 = state.wire54 & ~state.wire63;
		// wire78 runs a chain of alternating mask and XOR steps over wire1, wire84, wire62,
		// wire54, wire86, wire85, wire14, wire65 and wire66 before being folded into wire88.
		state.wire78 = state.wire1 & state.wire84;
		state.wire78 = state.wire62 ^ state.wire78;
		state.wire78 = state.wire78 | state.wire54;
		state.wire78 = state.wire86 ^ state.wire78;
		state.wire78 = state.wire78 & ~state.wire85;
		state.wire78 = state.wire14 ^ state.wire78;
		state.wire78 = state.wire65 & ~state.wire78;
		state.wire78 = state.wire66 ^ state.wire78;
		state.wire88 = state.wire78 ^ state.wire88;
		state.wire64 = state.wire84 & ~state.wire64;
		state.wire64 = state.wire71 ^ state.wire64;
		state.wire89 = state.wire64 ^ state.wire89;
		// With wire64 = wire84 & ~wire86, the next step wire84 & ~wire64 reduces to wire84 &
		// wire86.
		state.wire64 = state.wire84 & ~state.wire86;
		state.wire71 = state.wire84 & ~state.wire64;
		state.wire71 = state.wire54 & ~state.wire71;
		state.wire71 = state.wire85 | state.wire71;
		state.wire71 = state.wire23 ^ state.wire71;
		state.wire71 = state.wire65 & ~state.wire71;
		state.wire0 = state.wire64 ^ state.wire0;
		state.wire0 = state.wire85 | state.wire0;
		state.wire0 = state.wire39 ^ state.wire0;
		state.wire0 = state.wire65 & state.wire0;
		state.wire0 = state.wire68 ^ state.wire0;
		// wire90 accumulates the wire0 chain; wire0 is then reused as wire90 & wire52, and the
		// block below derives many values from wire59, wire52, wire90, wire57 and wire162.
		state.wire90 = state.wire0 ^ state.wire90;
		state.wire0 = state.wire90 & state.wire52;
		state.wire68 = state.wire59 & state.wire0;
		state.wire68 = state.wire90 ^ state.wire68;
		state.wire68 = state.wire162 & ~state.wire68;
		state.wire39 = state.wire59 & state.wire0;
		// wire23 becomes (wire52 ^ (wire59 & ~wire90)) | wire162, so lanes where wire162 is 1 end
		// as 1; wire59=1, wire90=0, wire52=1 and wire162=0 give 1 ^ 1 = 0, then 0.
		state.wire23 = state.wire59 & ~state.wire90;
		state.wire23 = state.wire52 ^ state.wire23;
		state.wire23 = state.wire23 | state.wire162;
		state.wire78 = state.wire90 & state.wire57;
		state.wire66 = state.wire57 & ~state.wire78;
		state.wire21 = state.wire90 ^ state.wire21;
		state.wire14 = state.wire59 & ~state.wire90;
		state.wire62 = state.wire90 & ~state.wire57;
		// wire74 = wire52 ^ wire90 is shared by wire9, wire26, wire10, wire19, wire58 and wire30,
		// which gate it with wire59 in different polarities.
		state.wire74 = state.wire52 ^ state.wire90;
		state.wire9 = state.wire59 & ~state.wire74;
		state.wire9 = state.wire52 ^ state.wire9;
		state.wire9 = state.wire162 & state.wire9;
		state.wire9 = state.wire90 ^ state.wire9;
		state.wire26 = state.wire59 & ~state.wire74;
		state.wire26 = state.wire0 ^ state.wire26;
		state.wire26 = state.wire26 & ~state.wire162;
		state.wire10 = state.wire59 & state.wire74;
		state.wire19 = state.wire59 & state.wire74;
		// wire58 still holds wire59 & wire52 from the four equal starts, so this gives (wire59 &
		// wire52) ^ wire52 ^ wire90 before the mask by ~wire162.
		state.wire58 = state.wire74 ^ state.wire58;
		state.wire58 = state.wire58 & ~state.wire162;
		state.wire30 = state.wire59 & ~state.wire74;
		state.wire91 = state.wire90 & state.wire89;
		// wire92 = wire52 | wire90 feeds wire14 and is then narrowed to wire59 & ~wire92, the
		// lanes where wire59 is 1 and both wire52 and wire90 are 0.
		state.wire92 = state.wire52 | state.wire90;
		state.wire14 = state.wire92 ^ state.wire14;
		state.wire93 = state.wire14 | state.wire162;
		state.wire93 = state.wire19 ^ state.wire93;
		state.wire68 = state.wire14 ^ state.wire68;
		state.wire92 = state.wire59 & ~state.wire92;
		state.wire92 = state.wire0 ^ state.wire92;
		state.wire58 = state.wire92 ^ state.wire58;
		state.wire92 = state.wire162 & state.wire92;
		state.wire0 = state.wire57 & ~state.wire90;
		state.wire14 = state.wire52 & ~state.wire90;
		state.wire10 = state.wire14 ^ state.wire10;
		state.wire23 = state.wire10 ^ state.wire23;
		state.wire10 = state.wire14 | state.wire162;
		state.wire94 = state.wire59 & ~state.wire14;
		// wire13 still holds wire59 & wire52, so it becomes (wire59 & wire52) ^ (wire52 &
		// ~wire90), which feeds wire95 and then its own masked form.
		state.wire13 = state.wire14 ^ state.wire13;
		state.wire95 = state.wire13 & ~state.wire162;
		state.wire95 = state.wire21 ^ state.wire95;
		state.wire13 = state.wire13 & ~state.wire162;
		state.wire13 = state.wire52 ^ state.wire13;
		// (wire52 & ~wire90) | wire90 equals wire52 | wire90, the value wire96, wire30 and wire19
		// use next.
		state.wire14 = state.wire14 | state.wire90;
		state.wire96 = state.wire59 & state.wire14;
		state.wire96 = state.wire96 & ~state.wire162;
		state.wire30 = state.wire14 ^ state.wire30;
		state.wire30 = state.wire162 & state.wire30;
		state.wire30 = state.wire19 ^ state.wire30;
		// (wire59 & wire14) ^ wire14 reduces to wire14 & ~wire59, which is masked by ~wire162 and
		// XORed with wire21.
		state.wire19 = state.wire59 & state.wire14;
		state.wire19 = state.wire14 ^ state.wire19;
		state.wire19 = state.wire19 & ~state.wire162;
		state.wire19 = state.wire21 ^ state.wire19;
		// wire21 is reused as wire90 | wire57 after its previous value was read, and wire14 =
		// wire21 & ~wire57 then equals wire90 & ~wire57.
		state.wire21 = state.wire90 | state.wire57;
		state.wire14 = state.wire21 & ~state.wire57;
		state.wire97 = state.wire89 | state.wire14;
		state.wire98 = state.wire90 & ~state.wire52;
		state.wire39 = state.wire98 ^ state.wire39;
		state.wire92 = state.wire39 ^ state.wire92;
		state.wire39 = state.wire39 & ~state.wire162;
		state.wire39 = state.wire90 ^ state.wire39;
		state.wire94 = state.wire98 ^ state.wire94;
		state.wire10 = state.wire94 ^ state.wire10;
		state.wire94 = state.wire59 & state.wire98;
		state.wire94 = state.wire74 ^ state.wire94;
		state.wire96 = state.wire94 ^ state.wire96;
		// wire17 still holds wire59 & wire52; XORing wire98 = wire90 & ~wire52 into it gives a
		// value that is masked, used for wire94, and then XORed with wire59.
		state.wire17 = state.wire98 ^ state.wire17;
		state.wire94 = state.wire17 & ~state.wire162;
		state.wire94 = state.wire98 ^ state.wire94;
		state.wire17 = state.wire17 & ~state.wire162;
		state.wire17 = state.wire59 ^ state.wire17;
		state.wire98 = state.wire90 ^ state.wire57;
		state.wire74 = state.wire1 & state.wire64;
		state.wire63 = state.wire74 ^ state.wire63;
		state.wire63 = state.wire63 & ~state.wire85;
		state.wire74 = state.wire54 & ~state.wire64;
		state.wire74 = state.wire24 ^ state.wire74;
		state.wire63 = state.wire74 ^ state.wire63;
		state.wire71 = state.wire63 ^ state.wire71;
		// wire71 takes wire35 as its last XOR term; wire35 is read but never assigned in this
		// method.
		state.wire71 = state.wire71 ^ state.wire35;
		state.wire64 = state.wire1 & ~state.wire64;
		state.wire64 = state.wire61 ^ state.wire64;
		state.wire61 = state.wire54 & ~state.wire64;
		state.wire61 = state.wire38 ^ state.wire61;
		state.wire15 = state.wire61 ^ state.wire15;
		state.wire15 = state.wire65 & ~state.wire15;
		state.wire64 = state.wire54 & state.wire64;
		state.wire64 = state.wire12 ^ state.wire64;
		state.wire73 = state.wire64 ^ state.wire73;
		state.wire15 = state.wire73 ^ state.wire15;
		// wire99 accumulates here, and wire15 and wire73 both restart as wire57 & wire99.
		state.wire99 = state.wire15 ^ state.wire99;
		state.wire15 = state.wire57 & state.wire99;
		state.wire73 = state.wire57 & state.wire99;
		// wire22 still holds wire57 & ~wire29 from the functions of wire57 and wire29, and is now
		// used as an inverted mask on wire99.
		state.wire22 = state.wire99 & ~state.wire22;
		// wire69, wire80 and wire16 each take wire82 = wire32 ^ wire27, and the chain through
		// wire33 and wire77 ends folded into wire100.
		state.wire69 = state.wire82 ^ state.wire69;
		state.wire11 = state.wire69 ^ state.wire11;
		state.wire80 = state.wire82 ^ state.wire80;
		state.wire16 = state.wire80 ^ state.wire16;
		state.wire33 = state.wire16 ^ state.wire33;
		state.wire16 = state.wire35 & ~state.wire82;
		state.wire16 = state.wire32 ^ state.wire16;
		state.wire16 = state.wire16 & ~state.wire37;
		state.wire16 = state.wire77 ^ state.wire16;
		state.wire16 = state.wire83 & ~state.wire16;
		state.wire16 = state.wire33 ^ state.wire16;
		state.wire100 = state.wire16 ^ state.wire100;
		// (wire7 | wire100) & ~wire7 reduces to wire100 & ~wire7: wire100=1 with wire7=0 keeps 1,
		// and wire7=1 gives 0. wire7 is read but not assigned in this method.
		state.wire16 = state.wire7 | state.wire100;
		state.wire16 = state.wire16 & ~state.wire7;
		state.wire33 = state.wire101 | state.wire16;
		state.wire33 = state.wire7 ^ state.wire33;
		// wire77, wire32 and wire80 all start as wire101 | wire16 and then take separate XOR and
		// mask terms; wire32 loses its incoming value here.
		state.wire77 = state.wire101 | state.wire16;
		state.wire32 = state.wire101 | state.wire16;
		state.wire80 = state.wire101 | state.wire16;
		state.wire69 = state.wire7 & ~state.wire100;
		state.wire69 = state.wire69 & ~state.wire101;
		state.wire69 = state.wire16 ^ state.wire69;
		state.wire69 = state.wire102 & ~state.wire69;
		// With wire16 = wire100 & wire7, wire7 & ~wire16 reduces to wire7 & ~wire100.
		state.wire16 = state.wire100 & state.wire7;
		state.wire64 = state.wire7 & ~state.wire16;
		state.wire12 = state.wire101 | state.wire64;
		state.wire12 = state.wire16 ^ state.wire12;
		state.wire16 = state.wire100 & ~state.wire7;
		state.wire77 = state.wire16 ^ state.wire77;
		state.wire77 = state.wire102 & ~state.wire77;
		state.wire61 = state.wire16 & ~state.wire101;
		state.wire61 = state.wire102 & ~state.wire61;
		state.wire16 = state.wire16 & ~state.wire101;
		state.wire16 = state.wire64 ^ state.wire16;
		state.wire77 = state.wire16 ^ state.wire77;
		state.wire61 = state.wire16 ^ state.wire61;
		state.wire16 = state.wire102 & state.wire100;
		// wire64 is reset to wire100 ^ wire7, and later reads in this block see this XOR rather
		// than the masked form it held just before.
		state.wire64 = state.wire100 ^ state.wire7;
		state.wire32 = state.wire64 ^ state.wire32;
		state.wire16 = state.wire32 ^ state.wire16;
		state.wire32 = state.wire102 & state.wire64;
		state.wire32 = state.wire33 ^ state.wire32;
		state.wire32 = state.wire32 & state.wire103;
		state.wire33 = state.wire101 | state.wire64;
		state.wire33 = state.wire100 ^ state.wire33;
		state.wire69 = state.wire33 ^ state.wire69;
		state.wire32 = state.wire69 ^ state.wire32;
		// wire5 & ~wire32 and wire32 & ~wire5 never share a set bit, since one needs wire5=1 and
		// the other wire5=0; wire32 must be read here before the next step overwrites it. wire5
		// still holds its incoming value.
		state.wire69 = state.wire5 & ~state.wire32;
		state.wire32 = state.wire32 & ~state.wire5;
		state.wire33 = state.wire101 | state.wire64;
		state.wire33 = state.wire7 ^ state.wire33;
		state.wire38 = state.wire102 & ~state.wire33;
		state.wire38 = state.wire80 ^ state.wire38;
		state.wire38 = state.wire103 & state.wire38;
		state.wire38 = state.wire77 ^ state.wire38;
		state.wire69 = state.wire38 ^ state.wire69;
		// wire104 accumulates here and then gates eight values built in the wire59/wire90 block,
		// each by AND or AND-NOT followed by an XOR with a partner.
		state.wire104 = state.wire69 ^ state.wire104;
		state.wire94 = state.wire104 & state.wire94;
		state.wire94 = state.wire39 ^ state.wire94;
		state.wire68 = state.wire104 & state.wire68;
		state.wire68 = state.wire10 ^ state.wire68;
		state.wire95 = state.wire104 & ~state.wire95;
		state.wire95 = state.wire19 ^ state.wire95;
		state.wire13 = state.wire104 & ~state.wire13;
		state.wire13 = state.wire96 ^ state.wire13;
		state.wire26 = state.wire104 & ~state.wire26;
		state.wire26 = state.wire58 ^ state.wire26;
		state.wire93 = state.wire104 & state.wire93;
		state.wire93 = state.wire30 ^ state.wire93;
		state.wire92 = state.wire104 & ~state.wire92;
		state.wire92 = state.wire23 ^ state.wire92;
		state.wire17 = state.wire104 & state.wire17;
		state.wire17 = state.wire9 ^ state.wire17;
		// wire32 still holds the lanes where wire5 is 0; XORed with wire38 it is folded into
		// wire105.
		state.wire32 = state.wire38 ^ state.wire32;
		state.wire105 = state.wire32 ^ state.wire105;
		state.wire33 = state.wire102 & ~state.wire33;
		state.wire33 = state.wire7 ^ state.wire33;
		state.wire33 = state.wire103 & ~state.wire33;
		state.wire33 = state.wire16 ^ state.wire33;
		state.wire64 = state.wire102 & state.wire64;
		state.wire64 = state.wire12 ^ state.wire64;
		state.wire64 = state.wire103 & state.wire64;
		state.wire64 = state.wire61 ^ state.wire64;
		// wire61 and wire64 split by wire5 as wire69 and wire32 did: one side goes into wire106,
		// and the other, after an XOR with wire83, stays in wire64 for the steps against wire53.
		state.wire61 = state.wire5 & ~state.wire64;
		state.wire61 = state.wire33 ^ state.wire61;
		state.wire106 = state.wire61 ^ state.wire106;
		// (wire106 & ~wire46) ^ wire46 equals wire106 | wire46, and (wire106 & wire46) ^ wire46
		// two steps later equals wire46 & ~wire106.
		state.wire61 = state.wire106 & ~state.wire46;
		state.wire61 = state.wire46 ^ state.wire61;
		state.wire12 = state.wire106 & state.wire46;
		state.wire16 = state.wire106 & state.wire46;
		state.wire16 = state.wire46 ^ state.wire16;
		state.wire32 = state.wire16 & ~state.wire88;
		state.wire32 = state.wire12 ^ state.wire32;
		state.wire16 = state.wire16 & ~state.wire88;
		state.wire12 = state.wire106 & ~state.wire46;
		state.wire64 = state.wire64 & ~state.wire5;
		state.wire64 = state.wire33 ^ state.wire64;
		state.wire64 = state.wire64 ^ state.wire83;
		// wire38 = (wire64 & ~wire53) | wire53 reduces to wire64 | wire53, the same value wire9
		// takes next.
		state.wire33 = state.wire64 & ~state.wire53;
		state.wire38 = state.wire33 | state.wire53;
		state.wire9 = state.wire64 | state.wire53;
		// wire23 and wire30 both start as wire87 | wire9; wire30 then takes wire19 = wire53 &
		// ~wire64, while wire23 waits for a term from the wire132 block.
		state.wire23 = state.wire87 | state.wire9;
		state.wire30 = state.wire87 | state.wire9;
		state.wire58 = state.wire64 ^ state.wire53;
		state.wire96 = state.wire53 & state.wire64;
		state.wire19 = state.wire53 & ~state.wire64;
		state.wire30 = state.wire19 ^ state.wire30;
		state.wire10 = state.wire53 & ~state.wire19;
		// wire39 = (wire35 & wire82) ^ wire79, with wire79 = wire32 & wire27, is folded into the
		// incoming wire107 and carried through masks by wire37 and wire83 into wire108.
		state.wire39 = state.wire35 & state.wire82;
		state.wire39 = state.wire79 ^ state.wire39;
		state.wire107 = state.wire39 ^ state.wire107;
		state.wire107 = state.wire107 & ~state.wire37;
		state.wire107 = state.wire11 ^ state.wire107;
		state.wire107 = state.wire83 & state.wire107;
		state.wire107 = state.wire81 ^ state.wire107;
		// wire108 accumulates here and its updated value is read from now on, while wire109 still
		// holds its incoming value when wire109 ^ wire108 is formed.
		state.wire108 = state.wire107 ^ state.wire108;
		state.wire107 = state.wire109 ^ state.wire108;
		state.wire81 = state.wire101 | state.wire108;
		// wire11, wire39 and wire111 each combine wire108 with an incoming wire, XOR in a partner
		// and OR with wire112; wire112 is read but not assigned in this method.
		state.wire11 = state.wire108 & ~state.wire110;
		state.wire11 = state.wire111 ^ state.wire11;
		state.wire11 = state.wire112 | state.wire11;
		state.wire39 = state.wire113 & ~state.wire108;
		state.wire39 = state.wire114 ^ state.wire39;
		state.wire39 = state.wire112 | state.wire39;
		// The incoming wire115 is an inverted mask on wire108, so wire108=1 with wire115=0 gives
		// 1; wire116 is then XORed in and the result merges into wire11.
		state.wire115 = state.wire108 & ~state.wire115;
		state.wire115 = state.wire116 ^ state.wire115;
		state.wire11 = state.wire115 ^ state.wire11;
		// wire117 is read here with its incoming value; a new term is folded into it only much
		// later, after the wire121 chain.
		state.wire115 = state.wire108 & state.wire117;
		state.wire115 = state.wire118 ^ state.wire115;
		state.wire115 = state.wire112 | state.wire115;
		state.wire115 = state.wire107 ^ state.wire115;
		state.wire111 = state.wire108 & ~state.wire111;
		state.wire111 = state.wire110 ^ state.wire111;
		state.wire111 = state.wire112 | state.wire111;
		// (wire108 & wire113) ^ wire113 reduces to wire113 & ~wire108, and (wire110 & ~wire112) ^
		// wire110 then reduces to wire110 & wire112 before the OR with wire47.
		state.wire110 = state.wire108 & state.wire113;
		state.wire110 = state.wire113 ^ state.wire110;
		state.wire107 = state.wire110 & ~state.wire112;
		state.wire107 = state.wire110 ^ state.wire107;
		state.wire107 = state.wire107 | state.wire47;
		// wire110 = wire108 & ~wire42 is a shared term for wire118, wire116, wire79 and several
		// values below, and it is not reassigned until the wire27 block near the end.
		state.wire110 = state.wire108 & ~state.wire42;
		state.wire118 = state.wire41 & state.wire110;
		state.wire116 = state.wire110 ^ state.wire41;
		state.wire116 = state.wire116 & state.wire101;
		state.wire116 = state.wire116 & ~state.wire114;
		state.wire79 = state.wire110 & state.wire101;
		// wire119 and wire121 chain into wire107, which after the OR with wire47 is folded into
		// wire122; the new wire122 is then combined with wire46, wire106 and wire88.
		state.wire119 = state.wire108 & ~state.wire119;
		state.wire119 = state.wire120 ^ state.wire119;
		state.wire121 = state.wire119 ^ state.wire121;
		state.wire107 = state.wire121 ^ state.wire107;
		state.wire122 = state.wire107 ^ state.wire122;
		// wire107 is reused as wire46 ^ wire122, and (wire106 & ~wire107) ^ wire107 below reduces
		// to wire106 | wire107 before the OR with wire88.
		state.wire107 = state.wire46 ^ state.wire122;
		state.wire121 = state.wire107 ^ state.wire106;
		state.wire121 = state.wire121 | state.wire88;
		state.wire119 = state.wire106 & ~state.wire107;
		state.wire120 = state.wire106 & ~state.wire107;
		state.wire120 = state.wire107 ^ state.wire120;
		state.wire120 = state.wire120 | state.wire88;
		// wire69 = wire122 & ~wire46, so wire122=1 with wire46=0 gives 1; wire122 & ~wire69 a few
		// steps later reduces to wire122 & wire46.
		state.wire69 = state.wire122 & ~state.wire46;
		state.wire12 = state.wire69 ^ state.wire12;
		state.wire12 = state.wire88 & state.wire12;
		state.wire12 = state.wire61 ^ state.wire12;
		state.wire77 = state.wire122 & ~state.wire69;
		state.wire77 = state.wire106 & ~state.wire77;
		state.wire77 = state.wire69 ^ state.wire77;
		state.wire77 = state.wire77 | state.wire88;
		state.wire80 = state.wire106 & state.wire69;
		state.wire80 = state.wire80 & ~state.wire88;
		state.wire63 = state.wire69 & ~state.wire88;
		state.wire63 = state.wire106 ^ state.wire63;
		state.wire74 = state.wire69 ^ state.wire106;
		state.wire24 = state.wire74 | state.wire88;
		state.wire24 = state.wire61 ^ state.wire24;
		// wire107 must take wire61 | wire88 before wire61 is replaced by wire61 ^ wire88, so these
		// two steps must stay in this order.
		state.wire61 = state.wire106 & ~state.wire69;
		state.wire61 = state.wire107 ^ state.wire61;
		state.wire107 = state.wire61 | state.wire88;
		state.wire61 = state.wire61 ^ state.wire88;
		// With wire123 = wire46 & ~wire122, wire122 | wire123 reduces to wire122 | wire46, which
		// wire124, wire125, wire74 and wire126 then gate with wire106 or wire88.
		state.wire123 = state.wire46 & ~state.wire122;
		state.wire119 = state.wire123 ^ state.wire119;
		state.wire16 = state.wire119 ^ state.wire16;
		state.wire119 = state.wire122 | state.wire123;
		state.wire124 = state.wire106 & state.wire119;
		state.wire124 = state.wire123 ^ state.wire124;
		state.wire125 = state.wire88 & state.wire119;
		state.wire125 = state.wire74 ^ state.wire125;
		state.wire74 = state.wire106 & state.wire119;
		state.wire74 = state.wire69 ^ state.wire74;
		state.wire74 = state.wire74 ^ state.wire88;
		state.wire126 = state.wire106 & state.wire119;
		state.wire126 = state.wire122 ^ state.wire126;
		state.wire126 = state.wire126 | state.wire88;
		state.wire123 = state.wire106 & state.wire123;
		state.wire123 = state.wire69 ^ state.wire123;
		state.wire126 = state.wire123 ^ state.wire126;
		// wire123 takes wire106 & wire122 twice, with wire77 reading it in between; the second
		// copy is XORed with wire69 = wire46 & wire122 and merged into wire120.
		state.wire123 = state.wire106 & state.wire122;
		state.wire77 = state.wire123 ^ state.wire77;
		state.wire123 = state.wire106 & state.wire122;
		state.wire69 = state.wire46 & state.wire122;
		state.wire123 = state.wire69 ^ state.wire123;
		state.wire120 = state.wire123 ^ state.wire120;
		state.wire69 = state.wire69 ^ state.wire106;
		state.wire107 = state.wire69 ^ state.wire107;
		// wire106 & ~(wire122 | wire46) keeps lanes where wire106 is 1 and both others are 0;
		// wire119, ~wire88 and wire124 then shape the value that wire126 and wire74 read later.
		state.wire69 = state.wire122 | state.wire46;
		state.wire69 = state.wire106 & ~state.wire69;
		state.wire69 = state.wire119 ^ state.wire69;
		state.wire69 = state.wire69 & ~state.wire88;
		state.wire69 = state.wire124 ^ state.wire69;
		// wire127 uses its incoming value as an inverted mask, and wire128 is reused as wire42 ^
		// wire108 only after wire127 has read the incoming wire128.
		state.wire127 = state.wire108 & ~state.wire127;
		state.wire127 = state.wire128 ^ state.wire127;
		state.wire127 = state.wire127 & ~state.wire112;
		state.wire128 = state.wire42 ^ state.wire108;
		state.wire79 = state.wire128 ^ state.wire79;
		state.wire79 = state.wire114 | state.wire79;
		// wire119 = wire42 & wire108 here; (wire41 & ~wire119) ^ wire119 below reduces to wire41 |
		// wire119.
		state.wire124 = state.wire41 & state.wire108;
		state.wire119 = state.wire42 & state.wire108;
		state.wire124 = state.wire119 ^ state.wire124;
		state.wire124 = state.wire101 | state.wire124;
		state.wire123 = state.wire41 & ~state.wire119;
		state.wire123 = state.wire119 ^ state.wire123;
		state.wire123 = state.wire123 & ~state.wire114;
		state.wire129 = state.wire41 & ~state.wire119;
		state.wire129 = state.wire110 ^ state.wire129;
		state.wire129 = state.wire129 & ~state.wire101;
		state.wire130 = state.wire41 & ~state.wire119;
		state.wire130 = state.wire108 ^ state.wire130;
		state.wire129 = state.wire130 ^ state.wire129;
		state.wire116 = state.wire129 ^ state.wire116;
		state.wire116 = state.wire102 | state.wire116;
		state.wire129 = state.wire41 & state.wire119;
		state.wire129 = state.wire110 ^ state.wire129;
		state.wire129 = state.wire129 & ~state.wire101;
		// With wire119 = wire42 & wire108, wire108 & ~wire119 reduces to wire108 & ~wire42, so
		// wire130 becomes wire41 & ~(wire108 & ~wire42).
		state.wire130 = state.wire108 & ~state.wire119;
		state.wire130 = state.wire41 & ~state.wire130;
		state.wire131 = state.wire41 & state.wire119;
		state.wire131 = state.wire101 | state.wire131;
		state.wire131 = state.wire128 ^ state.wire131;
		state.wire123 = state.wire131 ^ state.wire123;
		state.wire116 = state.wire123 ^ state.wire116;
		// wire132 accumulates the result and then gates many values from the wire53/wire64/wire87
		// block and from the wire106/wire122 block.
		state.wire132 = state.wire116 ^ state.wire132;
		state.wire38 = state.wire132 & state.wire38;
		state.wire38 = state.wire19 ^ state.wire38;
		state.wire38 = state.wire87 | state.wire38;
		state.wire116 = state.wire132 & ~state.wire19;
		// (wire132 & ~wire19) ^ wire19 equals wire132 | wire19, so wire132=0 with wire19=1 gives 0
		// ^ 1 = 1; wire131 keeps the plain wire132 & ~wire19.
		state.wire116 = state.wire19 ^ state.wire116;
		state.wire123 = state.wire87 | state.wire116;
		state.wire131 = state.wire132 & ~state.wire19;
		state.wire128 = state.wire132 & state.wire19;
		state.wire128 = state.wire53 ^ state.wire128;
		state.wire77 = state.wire132 & state.wire77;
		state.wire77 = state.wire107 ^ state.wire77;
		state.wire107 = state.wire132 & state.wire64;
		state.wire107 = state.wire58 ^ state.wire107;
		// wire133 and wire134 both start as wire87 | wire107 and later take different XOR terms,
		// wire96 and wire128.
		state.wire133 = state.wire87 | state.wire107;
		state.wire134 = state.wire87 | state.wire107;
		state.wire135 = state.wire132 & state.wire58;
		state.wire23 = state.wire135 ^ state.wire23;
		state.wire135 = state.wire132 & state.wire33;
		state.wire136 = state.wire132 & state.wire64;
		state.wire136 = state.wire136 & ~state.wire87;
		state.wire136 = state.wire128 ^ state.wire136;
		state.wire121 = state.wire132 & ~state.wire121;
		state.wire121 = state.wire63 ^ state.wire121;
		state.wire121 = state.wire56 & state.wire121;
		state.wire33 = state.wire33 ^ state.wire132;
		state.wire33 = state.wire87 | state.wire33;
		state.wire33 = state.wire116 ^ state.wire33;
		state.wire116 = state.wire132 & state.wire19;
		state.wire116 = state.wire19 ^ state.wire116;
		state.wire116 = state.wire116 & ~state.wire87;
		// wire63 is reused as wire87 & ~wire132 after its previous value was consumed by wire121.
		state.wire63 = state.wire87 & ~state.wire132;
		state.wire19 = state.wire132 & state.wire19;
		state.wire19 = state.wire64 ^ state.wire19;
		state.wire19 = state.wire87 | state.wire19;
		// wire128 is rebuilt as wire53 ^ (wire132 & ~wire64) for wire137 and wire134, after
		// wire136 consumed the earlier form built from wire132 & wire19.
		state.wire128 = state.wire132 & ~state.wire64;
		state.wire128 = state.wire53 ^ state.wire128;
		state.wire137 = state.wire128 & state.wire87;
		state.wire137 = state.wire107 ^ state.wire137;
		state.wire134 = state.wire128 ^ state.wire134;
		state.wire96 = state.wire132 & state.wire96;
		state.wire96 = state.wire9 ^ state.wire96;
		state.wire133 = state.wire96 ^ state.wire133;
		state.wire96 = state.wire132 & ~state.wire53;
		state.wire96 = state.wire64 ^ state.wire96;
		state.wire19 = state.wire96 ^ state.wire19;
		state.wire126 = state.wire132 & ~state.wire126;
		state.wire126 = state.wire69 ^ state.wire126;
		state.wire96 = state.wire132 & ~state.wire64;
		state.wire96 = state.wire9 ^ state.wire96;
		// The current wire80 is used as an inverted mask on wire132; the result passes through
		// wire61 and wire121 into wire117.
		state.wire80 = state.wire132 & ~state.wire80;
		state.wire80 = state.wire61 ^ state.wire80;
		state.wire121 = state.wire80 ^ state.wire121;
		state.wire117 = state.wire121 ^ state.wire117;
		state.wire121 = state.wire132 & ~state.wire58;
		state.wire121 = state.wire10 ^ state.wire121;
		state.wire121 = state.wire87 | state.wire121;
		state.wire121 = state.wire96 ^ state.wire121;
		// (wire132 & wire64) ^ wire64 reduces to wire64 & ~wire132, which is merged into wire123.
		state.wire96 = state.wire132 & state.wire64;
		state.wire96 = state.wire64 ^ state.wire96;
		state.wire123 = state.wire96 ^ state.wire123;
		state.wire74 = state.wire74 | state.wire132;
		state.wire74 = state.wire69 ^ state.wire74;
		state.wire120 = state.wire132 & ~state.wire120;
		state.wire120 = state.wire12 ^ state.wire120;
		state.wire120 = state.wire120 & state.wire56;
		state.wire120 = state.wire77 ^ state.wire120;
		// wire85 accumulates the wire120 chain; every earlier read of wire85 in this method saw
		// its incoming value.
		state.wire85 = state.wire120 ^ state.wire85;
		state.wire16 = state.wire132 & state.wire16;
		state.wire16 = state.wire32 ^ state.wire16;
		state.wire16 = state.wire56 & ~state.wire16;
		state.wire16 = state.wire126 ^ state.wire16;
		// wire16 is XORed with wire138 and its complement is kept in wire126, so both polarities
		// stay available; wire24 and wire74 follow the same pattern with the incoming wire101.
		state.wire16 = state.wire16 ^ state.wire138;
		state.wire126 = ~state.wire16;
		state.wire24 = state.wire132 & ~state.wire24;
		state.wire24 = state.wire125 ^ state.wire24;
		state.wire24 = state.wire56 & ~state.wire24;
		state.wire24 = state.wire74 ^ state.wire24;
		state.wire24 = state.wire24 ^ state.wire101;
		state.wire74 = ~state.wire24;
		// wire58 is XORed with wire132 and merged into wire38, then reused a few steps later for a
		// term from wire41 and wire108.
		state.wire58 = state.wire58 ^ state.wire132;
		state.wire38 = state.wire58 ^ state.wire38;
		// The incoming wire139 is gated by wire108, and the chain through wire114 and wire111 is
		// ORed with wire47.
		state.wire139 = state.wire108 & state.wire139;
		state.wire139 = state.wire114 ^ state.wire139;
		state.wire111 = state.wire139 ^ state.wire111;
		state.wire111 = state.wire47 | state.wire111;
		// (wire41 & wire108) ^ wire108 reduces to wire108 & ~wire41, which is masked by ~wire101,
		// XORed with wire42 and ORed with wire114.
		state.wire139 = state.wire41 & state.wire108;
		state.wire139 = state.wire108 ^ state.wire139;
		state.wire139 = state.wire139 & ~state.wire101;
		state.wire139 = state.wire42 ^ state.wire139;
		state.wire139 = state.wire114 | state.wire139;
		state.wire58 = state.wire41 & ~state.wire108;
		state.wire58 = state.wire58 & ~state.wire101;
		// wire109, and wire156 further down, both read wire157 while it still holds its incoming
		// value; moving the later reassignment of wire157 above them would change both.
		state.wire109 = state.wire108 & ~state.wire109;
		state.wire109 = state.wire157 ^ state.wire109;
		state.wire39 = state.wire109 ^ state.wire39;
		state.wire111 = state.wire39 ^ state.wire111;
		// wire37 accumulates here; earlier reads of wire37 saw its incoming value, and reads from
		// wire111 and wire39 onward see the new one.
		state.wire37 = state.wire111 ^ state.wire37;
		state.wire111 = state.wire37 & ~state.wire71;
		state.wire39 = state.wire37 & ~state.wire71;
		state.wire140 = state.wire108 & ~state.wire140;
		state.wire140 = state.wire113 ^ state.wire140;
		state.wire140 = state.wire140 & ~state.wire112;
		state.wire141 = state.wire108 & ~state.wire141;
		state.wire141 = state.wire142 ^ state.wire141;
		state.wire127 = state.wire141 ^ state.wire127;
		state.wire127 = state.wire127 & ~state.wire47;
		state.wire127 = state.wire11 ^ state.wire127;
		// wire143 accumulates and then gates wire13, wire17, wire94 and wire95, each followed by
		// an XOR with a partner from the wire104 block.
		state.wire143 = state.wire127 ^ state.wire143;
		state.wire13 = state.wire143 & ~state.wire13;
		state.wire13 = state.wire92 ^ state.wire13;
		// wire5 is reassigned only here, and wire13 receives its complement; every earlier read of
		// wire5, including the splits on wire5, saw its incoming value.
		state.wire5 = state.wire13 ^ state.wire5;
		state.wire13 = ~state.wire5;
		state.wire17 = state.wire143 & state.wire17;
		state.wire17 = state.wire26 ^ state.wire17;
		// wire17 is XORed with wire114 and its complement is kept in wire26, the same two-polarity
		// pattern as wire16 and wire126.
		state.wire17 = state.wire17 ^ state.wire114;
		state.wire26 = ~state.wire17;
		state.wire94 = state.wire143 & ~state.wire94;
		state.wire94 = state.wire93 ^ state.wire94;
		state.wire144 = state.wire94 ^ state.wire144;
		state.wire94 = ~state.wire144;
		state.wire95 = state.wire143 & state.wire95;
		state.wire95 = state.wire68 ^ state.wire95;
		state.wire86 = state.wire95 ^ state.wire86;
		// wire95 = wire108 ^ wire41 feeds wire124 and is then reused as wire42 | wire108, which
		// wire68, wire119 and wire118 combine with wire41.
		state.wire95 = state.wire108 ^ state.wire41;
		state.wire124 = state.wire95 ^ state.wire124;
		state.wire95 = state.wire42 | state.wire108;
		state.wire68 = state.wire41 & ~state.wire95;
		state.wire68 = state.wire119 ^ state.wire68;
		// (wire41 & wire95) ^ wire95 reduces to wire95 & ~wire41.
		state.wire119 = state.wire41 & state.wire95;
		state.wire119 = state.wire95 ^ state.wire119;
		state.wire119 = state.wire101 | state.wire119;
		state.wire119 = state.wire68 ^ state.wire119;
		state.wire118 = state.wire95 ^ state.wire118;
		state.wire118 = state.wire118 & ~state.wire114;
		state.wire118 = state.wire119 ^ state.wire118;
		state.wire119 = state.wire41 & ~state.wire95;
		state.wire119 = state.wire42 ^ state.wire119;
		state.wire119 = state.wire119 & ~state.wire101;
		// wire18 here holds wire42 ^ wire41, computed from the updated wire41.
		state.wire119 = state.wire18 ^ state.wire119;
		state.wire79 = state.wire119 ^ state.wire79;
		state.wire119 = state.wire41 & ~state.wire95;
		state.wire119 = state.wire110 ^ state.wire119;
		state.wire119 = state.wire119 & state.wire101;
		state.wire119 = state.wire42 ^ state.wire119;
		state.wire139 = state.wire119 ^ state.wire139;
		state.wire139 = state.wire139 | state.wire102;
		state.wire139 = state.wire118 ^ state.wire139;
		// A new term is folded into wire27, replacing the XOR chain it has held since the top of
		// the method; the block below derives many values from the new wire27 with wire28, wire37,
		// wire40 and wire71.
		state.wire27 = state.wire139 ^ state.wire27;
		state.wire139 = state.wire27 & ~state.wire40;
		state.wire118 = state.wire27 & ~state.wire71;
		// With wire118 = wire27 & ~wire71, wire27 & ~wire118 reduces to wire27 & wire71: wire27=1
		// and wire71=1 give wire118=0 and 1 here, before the inverted mask on wire37.
		state.wire119 = state.wire27 & ~state.wire118;
		state.wire119 = state.wire37 & ~state.wire119;
		state.wire39 = state.wire118 ^ state.wire39;
		state.wire110 = state.wire118 ^ state.wire37;
		state.wire18 = state.wire37 & state.wire118;
		state.wire68 = state.wire37 & state.wire118;
		state.wire93 = state.wire27 & ~state.wire40;
		state.wire93 = state.wire28 ^ state.wire93;
		state.wire92 = state.wire27 & ~state.wire28;
		state.wire127 = state.wire27 ^ state.wire28;
		state.wire11 = state.wire40 | state.wire127;
		state.wire141 = state.wire127 & ~state.wire40;
		state.wire142 = state.wire40 | state.wire127;
		state.wire113 = state.wire127 & ~state.wire40;
		state.wire109 = state.wire37 & state.wire27;
		state.wire125 = state.wire37 & ~state.wire27;
		state.wire32 = state.wire40 | state.wire27;
		state.wire32 = state.wire127 ^ state.wire32;
		// wire127 holds wire28 | wire27 and feeds wire120 before it is narrowed to wire27 &
		// ~wire28, so that read must stay ahead of the narrowing.
		state.wire127 = state.wire28 | state.wire27;
		state.wire120 = state.wire40 | state.wire127;
		state.wire127 = state.wire127 & ~state.wire28;
		state.wire77 = state.wire40 | state.wire127;
		state.wire120 = state.wire127 ^ state.wire120;
		state.wire127 = state.wire37 & state.wire27;
		state.wire12 = state.wire37 & ~state.wire27;
		state.wire69 = state.wire71 | state.wire27;
		state.wire96 = state.wire69 ^ state.wire37;
		state.wire10 = state.wire37 & ~state.wire69;
		state.wire10 = state.wire71 ^ state.wire10;
		state.wire80 = state.wire37 & ~state.wire69;
		state.wire111 = state.wire69 ^ state.wire111;
		state.wire111 = state.wire64 & ~state.wire111;
		state.wire69 = state.wire37 & ~state.wire27;
		state.wire69 = state.wire118 ^ state.wire69;
		// wire28 & ~(wire27 & wire28) reduces to wire28 & ~wire27, which feeds wire11, wire113 and
		// wire128.
		state.wire61 = state.wire27 & state.wire28;
		state.wire9 = state.wire28 & ~state.wire61;
		state.wire11 = state.wire9 ^ state.wire11;
		state.wire113 = state.wire9 ^ state.wire113;
		state.wire128 = state.wire40 | state.wire9;
		state.wire128 = state.wire9 ^ state.wire128;
		// wire3 still holds wire40 | wire28 from after wire28 was updated, and now takes wire27 &
		// wire28 as an XOR term.
		state.wire3 = state.wire61 ^ state.wire3;
		// wire61 = wire71 & ~wire27 is the shared term for the next dozen values, which combine it
		// with wire37, wire27 and earlier scratch values.
		state.wire61 = state.wire71 & ~state.wire27;
		state.wire9 = state.wire37 & ~state.wire61;
		state.wire119 = state.wire61 ^ state.wire119;
		state.wire127 = state.wire61 ^ state.wire127;
		state.wire68 = state.wire61 ^ state.wire68;
		state.wire107 = state.wire61 | state.wire27;
		state.wire18 = state.wire107 ^ state.wire18;
		state.wire9 = state.wire107 ^ state.wire9;
		state.wire9 = state.wire64 & state.wire9;
		state.wire107 = state.wire37 & ~state.wire61;
		state.wire107 = state.wire61 ^ state.wire107;
		state.wire145 = state.wire37 & state.wire61;
		state.wire145 = state.wire118 ^ state.wire145;
		state.wire12 = state.wire61 ^ state.wire12;
		state.wire146 = state.wire61 ^ state.wire37;
		state.wire147 = state.wire37 & state.wire27;
		state.wire147 = state.wire71 ^ state.wire147;
		state.wire148 = state.wire71 ^ state.wire27;
		state.wire149 = state.wire37 & state.wire148;
		state.wire149 = state.wire71 ^ state.wire149;
		state.wire150 = state.wire148 ^ state.wire37;
		state.wire125 = state.wire148 ^ state.wire125;
		state.wire148 = state.wire28 & ~state.wire27;
		state.wire139 = state.wire148 ^ state.wire139;
		state.wire151 = state.wire27 ^ state.wire40;
		// wire95 still holds wire42 | wire108, so this reduces to wire42 & ~wire108; wire101 is
		// updated only here, by ORing this into its incoming value.
		state.wire95 = state.wire95 & ~state.wire108;
		state.wire101 = state.wire101 | state.wire95;
		state.wire101 = state.wire130 ^ state.wire101;
		state.wire101 = state.wire101 & ~state.wire114;
		// (wire41 & ~wire108) ^ wire108 equals wire41 | wire108.
		state.wire130 = state.wire41 & ~state.wire108;
		state.wire130 = state.wire108 ^ state.wire130;
		state.wire129 = state.wire130 ^ state.wire129;
		state.wire101 = state.wire129 ^ state.wire101;
		state.wire101 = state.wire101 & ~state.wire102;
		state.wire101 = state.wire79 ^ state.wire101;
		// wire152 accumulates here, and wire101 is then reused as wire162 & ~wire152, the value it
		// keeps at the end of the method.
		state.wire152 = state.wire101 ^ state.wire152;
		state.wire101 = state.wire162 & ~state.wire152;
		state.wire79 = state.wire162 ^ state.wire152;
		state.wire129 = state.wire152 | state.wire162;
		state.wire130 = state.wire162 & ~state.wire152;
		state.wire153 = state.wire152 | state.wire162;
		state.wire154 = state.wire162 & ~state.wire152;
		// (wire162 & ~wire152) ^ wire162 reduces to wire162 & wire152; after the masks, a lane of
		// wire155 is 1 only where wire88 is 1 and not all of wire162, wire152 and wire122 are 1.
		state.wire155 = state.wire162 & ~state.wire152;
		state.wire155 = state.wire162 ^ state.wire155;
		state.wire155 = state.wire155 & state.wire122;
		state.wire155 = state.wire88 & ~state.wire155;
		state.wire156 = state.wire108 & ~state.wire156;
		state.wire156 = state.wire157 ^ state.wire156;
		state.wire140 = state.wire156 ^ state.wire140;
		state.wire140 = state.wire140 | state.wire47;
		state.wire140 = state.wire115 ^ state.wire140;
		// wire31 accumulates here; reads above saw its incoming value, and the block below builds
		// many values from the new wire31 with wire20, wire29, wire51, wire57, wire99 and wire105.
		state.wire31 = state.wire140 ^ state.wire31;
		state.wire140 = state.wire20 & ~state.wire31;
		state.wire140 = state.wire29 ^ state.wire140;
		state.wire140 = state.wire99 | state.wire140;
		// (wire51 & ~wire31) ^ wire51 reduces to wire51 & wire31, so wire51=1 with wire31=1 gives
		// 0 ^ 1 = 1.
		state.wire115 = state.wire51 & ~state.wire31;
		state.wire115 = state.wire51 ^ state.wire115;
		state.wire156 = state.wire115 & ~state.wire99;
		state.wire92 = state.wire92 & state.wire31;
		state.wire92 = state.wire128 ^ state.wire92;
		state.wire92 = state.wire29 & state.wire92;
		// wire157 is reassigned here, after its incoming value was read for wire109 and wire156.
		state.wire157 = state.wire31 | state.wire20;
		state.wire157 = state.wire57 ^ state.wire157;
		state.wire157 = state.wire99 & ~state.wire157;
		state.wire141 = state.wire31 & ~state.wire141;
		state.wire141 = state.wire120 ^ state.wire141;
		state.wire120 = state.wire25 & ~state.wire31;
		// (wire31 | wire29) ^ wire29 reduces to wire31 & ~wire29.
		state.wire158 = state.wire31 | state.wire29;
		state.wire158 = state.wire29 ^ state.wire158;
		state.wire156 = state.wire158 ^ state.wire156;
		state.wire15 = state.wire158 ^ state.wire15;
		state.wire15 = state.wire105 & ~state.wire15;
		state.wire15 = state.wire156 ^ state.wire15;
		state.wire158 = state.wire158 & ~state.wire99;
		// wire156 is reused as wire31 | wire57 after its earlier value was merged into wire15;
		// wire99 & ~wire156 is then taken three times with different XOR partners.
		state.wire156 = state.wire31 | state.wire57;
		state.wire159 = state.wire99 & ~state.wire156;
		state.wire159 = state.wire25 ^ state.wire159;
		state.wire159 = state.wire105 & state.wire159;
		state.wire160 = state.wire99 & ~state.wire156;
		state.wire160 = state.wire120 ^ state.wire160;
		state.wire159 = state.wire160 ^ state.wire159;
		state.wire156 = state.wire99 & ~state.wire156;
		state.wire156 = state.wire29 ^ state.wire156;
		state.wire156 = state.wire105 & ~state.wire156;
		// wire55 still holds wire29 & ~wire57; it is widened by wire31 and XORed with wire20 =
		// wire57 | wire29 before joining wire22 and wire156.
		state.wire55 = state.wire31 | state.wire55;
		state.wire55 = state.wire20 ^ state.wire55;
		state.wire22 = state.wire55 ^ state.wire22;
		state.wire156 = state.wire22 ^ state.wire156;
		// wire22 is reset to wire67 ^ wire31, where wire67 still holds wire57 ^ wire29.
		state.wire22 = state.wire67 ^ state.wire31;
		state.wire158 = state.wire22 ^ state.wire158;
		state.wire11 = state.wire11 & ~state.wire31;
		state.wire11 = state.wire128 ^ state.wire11;
		state.wire11 = state.wire29 & ~state.wire11;
		// wire70 still holds wire57 & wire29; both wire128 here and the later rebuild of wire70
		// mask it with ~wire31.
		state.wire128 = state.wire70 & ~state.wire31;
		state.wire128 = state.wire51 ^ state.wire128;
		state.wire73 = state.wire128 ^ state.wire73;
		state.wire73 = state.wire105 & state.wire73;
		state.wire140 = state.wire128 ^ state.wire140;
		state.wire70 = state.wire70 & ~state.wire31;
		state.wire70 = state.wire99 & ~state.wire70;
		state.wire70 = state.wire22 ^ state.wire70;
		state.wire93 = state.wire31 & state.wire93;
		state.wire93 = state.wire151 ^ state.wire93;
		// wire151 is reused as wire99 | wire31 after its earlier value, wire27 ^ wire40, was read
		// by wire93.
		state.wire151 = state.wire99 | state.wire31;
		state.wire73 = state.wire151 ^ state.wire73;
		state.wire142 = state.wire31 | state.wire142;
		state.wire142 = state.wire148 ^ state.wire142;
		state.wire142 = state.wire29 & state.wire142;
		state.wire142 = state.wire93 ^ state.wire142;
		state.wire148 = state.wire31 & state.wire148;
		state.wire148 = state.wire77 ^ state.wire148;
		state.wire148 = state.wire29 & ~state.wire148;
		state.wire148 = state.wire141 ^ state.wire148;
		state.wire141 = state.wire51 & ~state.wire31;
		state.wire141 = state.wire67 ^ state.wire141;
		state.wire141 = state.wire141 & ~state.wire99;
		state.wire141 = state.wire115 ^ state.wire141;
		state.wire141 = state.wire105 & ~state.wire141;
		state.wire139 = state.wire31 & state.wire139;
		state.wire139 = state.wire32 ^ state.wire139;
		state.wire11 = state.wire139 ^ state.wire11;
		state.wire113 = state.wire31 & ~state.wire113;
		state.wire113 = state.wire3 ^ state.wire113;
		state.wire92 = state.wire113 ^ state.wire92;
		state.wire113 = state.wire20 & ~state.wire31;
		state.wire113 = state.wire25 ^ state.wire113;
		state.wire113 = state.wire113 & ~state.wire99;
		state.wire113 = state.wire22 ^ state.wire113;
		state.wire141 = state.wire113 ^ state.wire141;
		// wire67 is reassigned only after all reads of its wire57 ^ wire29 form.
		state.wire67 = state.wire31 | state.wire67;
		state.wire67 = state.wire20 ^ state.wire67;
		state.wire157 = state.wire67 ^ state.wire157;
		state.wire157 = state.wire105 & ~state.wire157;
		state.wire157 = state.wire158 ^ state.wire157;
		// (wire57 & ~wire31) ^ wire57 reduces to wire57 & wire31, which is then masked by ~wire99,
		// XORed with wire31, gated by wire105 and joined to wire140.
		state.wire158 = state.wire57 & ~state.wire31;
		state.wire158 = state.wire57 ^ state.wire158;
		state.wire158 = state.wire158 & ~state.wire99;
		state.wire158 = state.wire31 ^ state.wire158;
		state.wire158 = state.wire105 & state.wire158;
		state.wire158 = state.wire140 ^ state.wire158;
		// wire51 & ~wire31 & wire99 is used as an inverted mask on wire105, so lanes with
		// wire105=0 give 0 before wire70 is XORed in.
		state.wire51 = state.wire51 & ~state.wire31;
		state.wire51 = state.wire51 & state.wire99;
		state.wire51 = state.wire105 & ~state.wire51;
		state.wire51 = state.wire70 ^ state.wire51;
		// wire70 = wire41 & (wire42 & ~wire108) is used by both wire81 and wire58, and the two
		// chains meet in wire81 before it is folded into wire161.
		state.wire70 = state.wire42 & ~state.wire108;
		state.wire70 = state.wire41 & state.wire70;
		state.wire81 = state.wire70 ^ state.wire81;
		state.wire81 = state.wire114 | state.wire81;
		state.wire81 = state.wire95 ^ state.wire81;
		state.wire81 = state.wire81 & ~state.wire102;
		state.wire58 = state.wire70 ^ state.wire58;
		state.wire58 = state.wire114 | state.wire58;
		state.wire58 = state.wire124 ^ state.wire58;
		state.wire81 = state.wire58 ^ state.wire81;
		state.wire161 = state.wire81 ^ state.wire161;
		// wire82 still holds wire32 ^ wire27 from before wire32 and wire27 were reassigned, so
		// this last step stores wire35 with those lanes cleared.
		state.wire82 = state.wire35 & ~state.wire82;
	}
}
