/*
 * Applies one fixed, branch-free sequence of AND, OR, XOR and AND-NOT operations to the many word
 * fields of a CipherState, changing them in place. BitsliceRound keeps the state reference given
 * at construction. Each transform call reads fields, overwrites fields used as scratch, and
 * XOR-folds results into other fields, so the outcome depends on what the state holds when the
 * call starts. No shifts or arithmetic occur, so bit position i of every field after the call
 * depends only on bit position i of the fields before it. The statement order is the algorithm:
 * many fields are read with their incoming value and later overwritten, so moving a line changes
 * the result.
 */
package unnamed;

/**
 * One fixed sequence of bitwise boolean operations applied in place to the
 * words held by the shared cipher state. The byte array arguments are not
 * read here.
 */
final class BitsliceRound implements RoundFunction
{
	/**
	 * Holds the reference, not a copy, so every write in transform lands in the CipherState object
	 * the caller passed and is visible to anyone else holding that object.
	 */
	private CipherState state;

	/**
	 * Stores the given state without checking it. With null, construction succeeds, but the first
	 * statement of transform throws NullPointerException.
	 */
	BitsliceRound(CipherState state)
	{
		this.state = state;
	}

	/**
	 * Runs straight through with no loops or branches, so each call performs the same fixed list
	 * of field operations whatever the values are. A second call starts from the values the first
	 * call left behind.
	 */
	@Override
	public final void transform(byte[] msg, byte[] key)
	{
		// bA is first replaced by aS ^ bA and then masked. z & ~bA keeps only bits where z is 1
		// and the new bA is 0; for example, z = 1100 and bA = 1010 give 0100.
		state.bA = state.aS ^ state.bA;
		state.bA = state.z & ~state.bA;
		// ah, by and F are each XOR-accumulated in turn, so the new ah feeds by and the new by
		// feeds F. Reordering these three lines changes all of them.
		state.ah = state.aj ^ state.ah;
		state.by = state.ah ^ state.by;
		state.F = state.by ^ state.F;
		state.bA = state.F ^ state.bA;
		state.V = state.bA ^ state.V;
		state.bk = state.V ^ state.bk;
		state.bA = state.Er | state.bk;
		// F's accumulated value has already been folded into bA just above, so F can be reused
		// here as scratch holding a ^ V.
		state.F = state.a ^ state.V;
		state.bl = state.F ^ state.bl;
		state.bl = state.bl & ~state.Er;
		// These two steps compute F ^ (aX | F), which equals aX & ~F. For example, aX = 1010 and F
		// = 0110 give 1000, which is then ORed with Er.
		state.by = state.aX | state.F;
		state.by = state.F ^ state.by;
		state.by = state.Er | state.by;
		// ah now holds the bits set in a but clear in V. The next three lines build V ^ ((ah | V)
		// & ~aX) into aS.
		state.ah = state.a & ~state.V;
		state.aS = state.ah | state.V;
		state.aS = state.aS & ~state.aX;
		state.aS = state.V ^ state.aS;
		state.aK = state.ah ^ state.aK;
		state.by = state.aK ^ state.by;
		state.aK = state.aX | state.ah;
		state.aK = state.V ^ state.aK;
		state.aK = state.Er & state.aK;
		state.g = state.ah & ~state.aX;
		state.g = state.F ^ state.g;
		state.F = state.Er | state.g;
		state.aK = state.g ^ state.aK;
		state.bl = state.g ^ state.bl;
		state.bl = state.eH & ~state.bl;
		state.bl = state.by ^ state.bl;
		// by and bl both derive from the same bl value. by must take aG & bl before bl is
		// overwritten with aG | bl on the next line.
		state.by = state.aG & state.bl;
		state.bl = state.aG | state.bl;
		state.g = state.a | state.V;
		state.a2 = state.Er | state.g;
		state.a2 = state.bk ^ state.a2;
		state.a2 = state.eH & ~state.a2;
		state.a2 = state.aK ^ state.a2;
		// aK is reused as g ^ aX, with g still holding a | V from a few lines above.
		state.aK = state.g ^ state.aX;
		state.F = state.aK ^ state.F;
		state.ab = state.g ^ state.ab;
		state.ab = state.ab & ~state.Er;
		state.g = state.V & ~state.a;
		state.aK = state.g & ~state.aX;
		state.aK = state.ah ^ state.aK;
		state.bA = state.aK ^ state.bA;
		state.bA = state.eH & state.bA;
		state.g = state.V & ~state.g;
		state.g = state.aX | state.g;
		state.ab = state.g ^ state.ab;
		state.ab = state.eH & state.ab;
		state.ab = state.F ^ state.ab;
		state.by = state.ab ^ state.by;
		// by is mixed with z here. z is read several more times with its incoming value before it
		// is replaced in the aO block, so all those reads must stay above that replacement.
		state.by = state.by ^ state.z;
		state.bl = state.ab ^ state.bl;
		// at receives bl by XOR rather than by assignment, so its incoming value stays folded into
		// the result.
		state.at = state.bl ^ state.at;
		state.bl = state.aX | state.V;
		state.bl = state.V ^ state.bl;
		state.bl = state.Er | state.bl;
		state.bl = state.aS ^ state.bl;
		state.bA = state.bl ^ state.bA;
		state.bl = state.aG & state.bA;
		state.bl = state.a2 ^ state.bl;
		// bj and Ub each take one of two values derived from the same bA: aG & bA and aG | bA,
		// each XORed with a2. bA is overwritten only after bl reads it, so this order must hold.
		state.bj = state.bl ^ state.bj;
		state.bA = state.aG | state.bA;
		state.bA = state.a2 ^ state.bA;
		state.Ub = state.bA ^ state.Ub;
		// aj is masked by ~Tb and XORed with aN. This must happen before aN is overwritten on the
		// next line, so aj has to read aN first.
		state.aj = state.aj & ~state.Tb;
		state.aj = state.aN ^ state.aj;
		// aN is recomputed as cG & BG and becomes the shared input for bz, aj and u below. cG
		// still holds its incoming value at this point.
		state.aN = state.cG & state.BG;
		state.bz = state.aN ^ state.bz;
		state.be = state.bz ^ state.be;
		state.be = state.fC & state.be;
		state.be = state.aj ^ state.be;
		// be is built from bz, fC and aj and then masked by z before being XORed into T4 further
		// down.
		state.be = state.be & state.z;
		state.aj = state.Tb & ~state.aN;
		state.aj = state.u ^ state.aj;
		state.u = state.Tb & state.aN;
		state.u = state.X ^ state.u;
		state.u = state.fC & ~state.u;
		state.u = state.aj ^ state.u;
		state.ad = state.u ^ state.ad;
		state.e = state.ad ^ state.e;
		// m, Q, bt and N are each combined with the new e in a two-step pattern: mask by e, then
		// XOR with another field. Here m becomes e & ~m, so only bits set in e can survive.
		state.m = state.e & ~state.m;
		state.m = state.ac ^ state.m;
		state.BK = state.m ^ state.BK;
		state.Q = state.e & state.Q;
		state.Q = state.bx ^ state.Q;
		state.aq = state.Q ^ state.aq;
		state.bt = state.e & ~state.bt;
		state.bt = state.w ^ state.bt;
		state.zA = state.bt ^ state.zA;
		state.N = state.e & ~state.N;
		state.N = state.bc ^ state.N;
		state.N = state.N ^ state.cG;
		state.aN = state.Tb & ~state.aN;
		state.aN = state.bh ^ state.aN;
		state.aN = state.fC & ~state.aN;
		state.aN = state.bm ^ state.aN;
		state.be = state.aN ^ state.be;
		// T4 is accumulated here and is the input read most often in the section that follows.
		state.T4 = state.be ^ state.T4;
		// be becomes c ^ T4, the pivot for the next three derived values. bm, bh and bc all read
		// it before be is overwritten with s & ~bc.
		state.be = state.c ^ state.T4;
		state.bm = state.k & ~state.be;
		// These two steps give be ^ (k & be), which reduces to be & ~k. With be = 1100 and k =
		// 1010, the result is 0100.
		state.bh = state.k & state.be;
		state.bh = state.be ^ state.bh;
		// be ^ (k & ~be) reduces to be | k. With be = 1100 and k = 1010, this gives 1110.
		state.bc = state.k & ~state.be;
		state.bc = state.be ^ state.bc;
		// be must read bc before bc is replaced by bc ^ s on the next line.
		state.be = state.s & ~state.bc;
		state.bc = state.bc ^ state.s;
		state.bt = state.T4 & ~state.c;
		state.aB = state.bt ^ state.aB;
		state.w = state.s & ~state.aB;
		state.Q = state.T4 & ~state.bt;
		state.bx = state.k & ~state.Q;
		state.bx = state.T4 ^ state.bx;
		state.Q = state.k & ~state.Q;
		// m, ac and ad all start from the same value, k & ~T4, and then diverge through different
		// later steps, so each of these lines seeds a separate working value.
		state.m = state.k & ~state.T4;
		state.ac = state.k & ~state.T4;
		state.ac = state.c ^ state.ac;
		state.ac = state.s | state.ac;
		state.ad = state.k & ~state.T4;
		// u holds c & T4. It feeds aj, m and w, and it is masked by k further down, so those uses
		// must come before that reassignment.
		state.u = state.c & state.T4;
		state.aj = state.u & ~state.s;
		state.aj = state.bm ^ state.aj;
		state.aj = state.A | state.aj;
		state.m = state.u ^ state.m;
		state.X = state.m & ~state.s;
		state.X = state.aB ^ state.X;
		state.X = state.X & ~state.A;
		state.m = state.m & state.s;
		state.m = state.G ^ state.m;
		state.m = state.m & ~state.A;
		state.m = state.w ^ state.m;
		state.m = state.aa & state.m;
		state.w = state.k & state.u;
		state.w = state.c ^ state.w;
		// G and w both become w & s from the same w, so G is taken before w is overwritten.
		state.G = state.w & state.s;
		state.w = state.w & state.s;
		state.u = state.k & state.u;
		// aB is reassigned to c & ~T4. Its earlier value had already been consumed when w was
		// built above.
		state.aB = state.c & ~state.T4;
		state.bz = state.s & ~state.aB;
		state.bz = state.bh ^ state.bz;
		state.aj = state.bz ^ state.aj;
		state.bz = state.k & ~state.aB;
		state.bz = state.bt ^ state.bz;
		state.be = state.bz ^ state.be;
		state.av = state.be ^ state.av;
		state.m = state.av ^ state.m;
		state.t = state.m ^ state.t;
		state.aB = state.k & state.aB;
		// m is reused as T4 | c, which feeds Q, ap, u and ad below.
		state.m = state.T4 | state.c;
		state.Q = state.m ^ state.Q;
		state.ac = state.Q ^ state.ac;
		state.ac = state.A | state.ac;
		state.ac = state.bc ^ state.ac;
		state.G = state.Q ^ state.G;
		state.Q = state.k & ~state.m;
		state.Q = state.Q & state.s;
		state.Q = state.aB ^ state.Q;
		state.X = state.Q ^ state.X;
		state.X = state.aa & ~state.X;
		state.X = state.aj ^ state.X;
		// X is settled here by XOR with Tb, and aj then combines it with N. Neither X nor N is
		// assigned again in this method, although both are read many times later.
		state.X = state.X ^ state.Tb;
		state.aj = state.X & ~state.N;
		// ap's incoming value is folded with m into w, and ap is then reused as scratch.
		state.ap = state.m ^ state.ap;
		state.w = state.ap ^ state.w;
		state.ap = state.k & ~state.m;
		state.ap = state.bt ^ state.ap;
		state.u = state.m ^ state.u;
		state.u = state.s & ~state.u;
		state.u = state.bm ^ state.u;
		state.ad = state.m ^ state.ad;
		state.m = state.s & ~state.ad;
		state.m = state.bx ^ state.m;
		state.m = state.A | state.m;
		state.m = state.u ^ state.m;
		state.m = state.aa & state.m;
		state.ad = state.s & ~state.ad;
		state.ad = state.ap ^ state.ad;
		state.ad = state.ad & ~state.A;
		state.ad = state.w ^ state.ad;
		state.ad = state.aa & ~state.ad;
		state.ad = state.ac ^ state.ad;
		// O7 is XOR-accumulated here and is read only later, in the block built on aU and oQ.
		state.O7 = state.ad ^ state.O7;
		state.ad = state.s & state.T4;
		state.ad = state.bh ^ state.ad;
		state.ad = state.A | state.ad;
		state.ad = state.G ^ state.ad;
		state.m = state.ad ^ state.m;
		state.aJ = state.m ^ state.aJ;
		// i5 starts a section driven by y. y itself is produced from i5 through aD, so these four
		// lines must run in order.
		state.i5 = state.cG | state.i5;
		state.i5 = state.p ^ state.i5;
		state.aD = state.i5 ^ state.aD;
		state.y = state.aD ^ state.y;
		// T5 ^ (y | T5) reduces to y & ~T5; for example, y = 1100 and T5 = 1010 give 0100. The
		// result is then masked by fU and XORed back with y.
		state.aD = state.y | state.T5;
		state.aD = state.T5 ^ state.aD;
		state.aD = state.fU & state.aD;
		state.aD = state.y ^ state.aD;
		state.i5 = state.B & ~state.y;
		state.i5 = state.H0 ^ state.i5;
		state.p = state.Er & ~state.y;
		state.p = state.B ^ state.p;
		// m and ad split q by p: m holds the bits of q that are also in p, and ad holds those not
		// in p. Together they cover q with no overlap.
		state.m = state.q & state.p;
		state.ad = state.q & ~state.p;
		// G becomes B & ~y & ~q and is then turned into the mask T5 & ~G.
		state.G = state.B & ~state.y;
		state.G = state.G & ~state.q;
		state.G = state.T5 & ~state.G;
		state.bh = state.c & ~state.y;
		state.bh = state.bh & ~state.T4;
		state.ac = state.y | state.aY;
		state.ac = state.aL ^ state.ac;
		state.w = state.C & ~state.y;
		state.w = state.aW ^ state.w;
		state.w = state.fU & ~state.w;
		state.ap = state.H0 & ~state.y;
		state.ap = state.a ^ state.ap;
		state.ap = state.q & ~state.ap;
		state.ap = state.i5 ^ state.ap;
		state.ap = state.T5 & state.ap;
		// i5's earlier value was already folded into ap above. Here it becomes PI ^ (y | a), is
		// folded straight into m, and is then reset.
		state.i5 = state.y | state.a;
		state.i5 = state.PI ^ state.i5;
		state.m = state.i5 ^ state.m;
		state.i5 = state.B & ~state.y;
		state.i5 = state.a ^ state.i5;
		state.i5 = state.q & ~state.i5;
		state.u = state.c & ~state.y;
		state.u = state.C ^ state.u;
		state.u = state.u & state.fU;
		state.u = state.bb ^ state.u;
		state.C = state.y | state.aL;
		state.C = state.T5 ^ state.C;
		state.bx = state.fU | state.C;
		state.bx = state.bb ^ state.bx;
		state.bx = state.bx & ~state.T4;
		state.C = state.C & ~state.fU;
		state.aY = state.aY & ~state.y;
		state.aY = state.c ^ state.aY;
		state.aY = state.fU & ~state.aY;
		state.aY = state.ac ^ state.aY;
		state.aY = state.T4 | state.aY;
		state.ac = state.y | state.bd;
		state.ac = state.B ^ state.ac;
		// bm holds a ^ y here. ar reads it further down before bm is rebuilt from q & P.
		state.bm = state.a ^ state.y;
		// l is XOR-accumulated via T5 ^ (y | l) and feeds bb and ac further down.
		state.l = state.y | state.l;
		state.l = state.T5 ^ state.l;
		state.bd = state.y | state.bd;
		state.bd = state.H0 ^ state.bd;
		state.ad = state.bd ^ state.ad;
		state.bd = state.bb & ~state.y;
		state.bd = state.bb ^ state.bd;
		state.bd = state.bd & ~state.fU;
		state.bd = state.T4 | state.bd;
		state.bt = state.Er & ~state.y;
		state.bt = state.Bs ^ state.bt;
		state.bt = state.q & ~state.bt;
		// Bs is overwritten with Er ^ y only after bt has read its previous value on the line
		// above.
		state.Bs = state.Er ^ state.y;
		state.R = state.Bs ^ state.R;
		state.ap = state.R ^ state.ap;
		state.bb = state.y | state.bb;
		state.bb = state.K ^ state.bb;
		state.bb = state.T4 | state.bb;
		state.bb = state.l ^ state.bb;
		state.bb = state.LY | state.bb;
		state.ar = state.ar & ~state.y;
		state.ar = state.a ^ state.ar;
		state.ar = state.q & ~state.ar;
		state.ar = state.bm ^ state.ar;
		// aW is XORed with y in place. w, aY and bb then chain through it, and the result is
		// folded into n.
		state.aW = state.aW ^ state.y;
		state.w = state.aW ^ state.w;
		state.aY = state.w ^ state.aY;
		state.bb = state.aY ^ state.bb;
		state.n = state.bb ^ state.n;
		// bb, aY and w all start from n | Ub and are later combined with different terms derived
		// from dc.
		state.bb = state.n | state.Ub;
		state.aY = state.n | state.Ub;
		state.w = state.n | state.Ub;
		state.aW = state.Ub & ~state.n;
		// P is XORed with y in place. The term q & P is computed twice, once for each of the two
		// bm values below.
		state.P = state.P ^ state.y;
		state.bm = state.q & state.P;
		state.bm = state.ac ^ state.bm;
		state.ac = state.T5 & ~state.bm;
		state.ac = state.bm ^ state.ac;
		state.ac = state.ac & ~state.i;
		state.bm = state.q & state.P;
		state.bm = state.Bs ^ state.bm;
		state.bm = state.T5 & state.bm;
		state.bm = state.ar ^ state.bm;
		state.ac = state.bm ^ state.ac;
		state.oQ = state.ac ^ state.oQ;
		// P is combined with q only after both uses of bm above, because this reassignment
		// replaces P.
		state.P = state.P | state.q;
		state.P = state.T5 & ~state.P;
		state.ac = state.y | state.aL;
		state.ac = state.ac & ~state.T4;
		state.ac = state.aD ^ state.ac;
		state.ac = state.ac & ~state.LY;
		state.aD = state.y | state.B;
		state.aD = state.Er ^ state.aD;
		state.i5 = state.aD ^ state.i5;
		state.G = state.i5 ^ state.G;
		state.ae = state.aD ^ state.ae;
		state.ae = state.T5 & ~state.ae;
		state.ae = state.ad ^ state.ae;
		state.ad = state.y | state.aL;
		state.ad = state.aL ^ state.ad;
		state.bh = state.ad ^ state.bh;
		state.bh = state.bh | state.LY;
		state.ad = state.y | state.Er;
		state.ad = state.q & ~state.ad;
		state.ad = state.H0 ^ state.ad;
		state.ad = state.T5 & ~state.ad;
		state.ad = state.a ^ state.ad;
		state.ad = state.ad | state.i;
		state.ad = state.ap ^ state.ad;
		// so is XOR-accumulated here. ad and ap then take zA & ~so and so ^ zA.
		state.so = state.ad ^ state.so;
		state.ad = state.zA & ~state.so;
		state.ap = state.so ^ state.zA;
		state.H0 = state.q & ~state.y;
		state.H0 = state.p ^ state.H0;
		state.P = state.H0 ^ state.P;
		state.P = state.i | state.P;
		state.P = state.G ^ state.P;
		// dc is accumulated here and then combined with n and Ub over the following block,
		// producing many masks such as dc & ~n and n | dc that later sections read.
		state.dc = state.P ^ state.dc;
		state.P = state.dc & ~state.n;
		state.G = state.dc & ~state.Ub;
		state.H0 = state.G & ~state.n;
		state.p = state.G & ~state.n;
		state.aD = state.G & ~state.n;
		// dc ^ (n | dc) reduces to n & ~dc.
		state.i5 = state.n | state.dc;
		state.i5 = state.dc ^ state.i5;
		state.bm = state.Ub ^ state.dc;
		state.ar = state.bm & ~state.n;
		state.P = state.bm ^ state.P;
		state.Bs = state.bm & ~state.n;
		state.bm = state.n | state.bm;
		state.bm = state.Ub ^ state.bm;
		state.w = state.dc ^ state.w;
		state.K = state.n | state.dc;
		state.K = state.G ^ state.K;
		state.R = state.dc ^ state.n;
		state.Q = state.dc & ~state.n;
		state.aB = state.dc & ~state.n;
		state.bc = state.Ub | state.dc;
		state.aW = state.bc ^ state.aW;
		state.av = state.n | state.bc;
		state.av = state.G ^ state.av;
		state.aD = state.bc ^ state.aD;
		state.aB = state.bc ^ state.aB;
		state.G = state.bc & ~state.dc;
		state.bb = state.G ^ state.bb;
		state.G = state.n | state.bc;
		state.be = state.n | state.dc;
		state.bz = state.Ub & ~state.dc;
		state.bA = state.bz & ~state.n;
		state.bA = state.Ub ^ state.bA;
		state.Q = state.bz ^ state.Q;
		state.a2 = state.bz & ~state.n;
		state.a2 = state.bc ^ state.a2;
		state.Bs = state.bz ^ state.Bs;
		state.bz = state.Ub & state.dc;
		state.ar = state.bz ^ state.ar;
		state.aY = state.bz ^ state.aY;
		state.p = state.bz ^ state.p;
		state.bl = state.n | state.bz;
		state.bl = state.Ub ^ state.bl;
		// bz becomes dc & ~(Ub & dc), which equals dc & ~Ub.
		state.bz = state.dc & ~state.bz;
		state.aS = state.aL & ~state.y;
		state.aS = state.c ^ state.aS;
		state.aw = state.aS ^ state.aw;
		state.aw = state.aw & ~state.T4;
		state.aw = state.u ^ state.aw;
		state.aw = state.LY | state.aw;
		state.C = state.aS ^ state.C;
		state.bx = state.C ^ state.bx;
		state.bh = state.bx ^ state.bh;
		state.aH = state.bh ^ state.aH;
		// bh and bx capture the parts of dc and t outside aH immediately after aH is accumulated.
		state.bh = state.dc & ~state.aH;
		state.bx = state.t & ~state.aH;
		state.PI = state.PI & ~state.y;
		state.PI = state.B ^ state.PI;
		state.bt = state.PI ^ state.bt;
		state.bt = state.T5 & state.bt;
		state.bt = state.m ^ state.bt;
		state.bt = state.i | state.bt;
		state.bt = state.ae ^ state.bt;
		// bt is settled by XOR with LQ, which leaves LQ free for reuse. ae, m and PI read the
		// settled bt.
		state.bt = state.bt ^ state.LQ;
		state.ae = state.N | state.bt;
		state.m = state.bt & ~state.N;
		state.PI = state.X | state.bt;
		state.aL = state.aL & ~state.y;
		state.aL = state.aL & ~state.fU;
		state.aL = state.y ^ state.aL;
		state.aL = state.T4 | state.aL;
		state.aL = state.ao ^ state.aL;
		state.ac = state.aL ^ state.ac;
		state.BG = state.ac ^ state.BG;
		state.ac = state.c & ~state.y;
		state.ac = state.T5 ^ state.ac;
		state.ac = state.ac & ~state.fU;
		state.ac = state.l ^ state.ac;
		state.bd = state.ac ^ state.bd;
		state.aw = state.bd ^ state.aw;
		// r is accumulated here, and aw reads it together with by on the next line.
		state.r = state.aw ^ state.r;
		state.aw = state.r | state.by;
		// bp is masked by ~cG. cG still holds its incoming value until it is rebuilt in the aO
		// block.
		state.bp = state.bp & ~state.cG;
		state.bp = state.Ua ^ state.bp;
		state.bp = state.z & state.bp;
		state.bp = state.D ^ state.bp;
		// yk is accumulated here and then drives the next section through masks with aT, aA, aa
		// and ax.
		state.yk = state.bp ^ state.yk;
		state.bp = state.bi ^ state.yk;
		state.D = state.yk & ~state.aT;
		state.Ua = state.aa & state.D;
		state.D = state.aa & ~state.D;
		state.D = state.br ^ state.D;
		state.D = state.ax & state.D;
		state.bd = state.yk & ~state.aA;
		state.bd = state.aT ^ state.bd;
		state.bd = state.aa & state.bd;
		state.ac = state.yk & ~state.aT;
		state.ac = state.aA ^ state.ac;
		state.l = state.aa & state.ac;
		state.l = state.bp ^ state.l;
		state.D = state.l ^ state.D;
		state.l = state.aa | state.ac;
		state.l = state.ax & state.l;
		state.bp = state.yk & state.aT;
		state.bp = state.S ^ state.bp;
		// aL and bp both become aa & bp from the same bp, so aL must be set first.
		state.aL = state.aa & state.bp;
		state.bp = state.aa & state.bp;
		state.ao = state.yk & state.aT;
		state.ao = state.aA ^ state.ao;
		state.ao = state.aa & ~state.ao;
		state.B = state.yk & ~state.aT;
		state.B = state.S ^ state.B;
		state.bp = state.B ^ state.bp;
		state.bp = state.ax & ~state.bp;
		state.B = state.yk & ~state.aT;
		state.B = state.br ^ state.B;
		state.B = state.aa & state.B;
		state.B = state.ax & ~state.B;
		state.S = state.br ^ state.yk;
		state.bd = state.S ^ state.bd;
		state.S = state.S & ~state.aa;
		// Z is masked by yk against its own previous value before it is reused as yk & ~H further
		// down.
		state.Z = state.yk & ~state.Z;
		state.Z = state.br ^ state.Z;
		state.S = state.Z ^ state.S;
		state.S = state.ax & state.S;
		state.S = state.bd ^ state.S;
		state.S = state.A | state.S;
		state.bd = state.aT ^ state.yk;
		state.bd = state.aa & state.bd;
		state.bd = state.Z ^ state.bd;
		state.Z = state.yk & ~state.H;
		state.Ua = state.Z ^ state.Ua;
		state.bp = state.Ua ^ state.bp;
		state.bp = state.bp & state.A;
		state.bi = state.yk & ~state.bi;
		state.bi = state.H ^ state.bi;
		state.aZ = state.bi ^ state.aZ;
		state.aZ = state.ax & ~state.aZ;
		state.aZ = state.A & ~state.aZ;
		state.aZ = state.D ^ state.aZ;
		state.d = state.aZ ^ state.d;
		state.aL = state.bi ^ state.aL;
		state.aL = state.ax & state.aL;
		state.aL = state.bd ^ state.aL;
		state.aL = state.aL & state.A;
		state.bd = state.yk & state.aT;
		state.bd = state.aT ^ state.bd;
		state.bd = state.aa & ~state.bd;
		state.bd = state.ac ^ state.bd;
		state.B = state.bd ^ state.B;
		state.aL = state.B ^ state.aL;
		// pR is accumulated here. The block that follows derives many pairwise combinations of pR
		// with so, zA and by.
		state.pR = state.aL ^ state.pR;
		state.aL = state.pR & ~state.so;
		// pR & ~(pR & ~so) reduces to pR & so. For example, pR = 1100 and so = 1010 give 1000,
		// which is then XORed with zA.
		state.bd = state.pR & ~state.aL;
		state.bd = state.bd ^ state.zA;
		state.ac = state.by | state.pR;
		state.bi = state.r | state.ac;
		// D = pR & ~(pR & ~by) reduces to pR & by.
		state.aZ = state.pR & ~state.by;
		state.D = state.pR & ~state.aZ;
		state.H = state.zA & ~state.pR;
		state.Ua = state.pR & state.so;
		state.H = state.Ua ^ state.H;
		state.Z = state.zA & state.Ua;
		state.br = state.by ^ state.pR;
		state.C = state.zA & state.pR;
		state.C = state.aL ^ state.C;
		state.aS = state.zA & state.pR;
		state.aS = state.Ua ^ state.aS;
		state.Ua = state.so & ~state.pR;
		state.u = state.Ua | state.pR;
		state.u = state.u ^ state.zA;
		state.Z = state.Ua ^ state.Z;
		state.ab = state.zA & state.pR;
		state.ab = state.Ua ^ state.ab;
		state.Ua = state.zA & ~state.pR;
		state.Ua = state.aL ^ state.Ua;
		state.F = state.zA & ~state.pR;
		state.g = state.by & ~state.pR;
		state.aK = state.pR | state.g;
		state.ah = state.so ^ state.pR;
		// ah ^ (zA & ~ah) reduces to ah | zA. The next pair computes ah ^ (zA & ah), which is ah &
		// ~zA.
		state.bk = state.zA & ~state.ah;
		state.bk = state.ah ^ state.bk;
		state.Y = state.zA & state.ah;
		state.Y = state.ah ^ state.Y;
		state.F = state.ah ^ state.F;
		state.bg = state.zA & state.ah;
		state.bg = state.pR ^ state.bg;
		state.ay = state.zA & state.pR;
		state.ay = state.so ^ state.ay;
		state.aM = state.by & state.pR;
		state.S = state.B ^ state.S;
		state.FM = state.S ^ state.FM;
		state.W = state.yk & state.W;
		state.W = state.aT ^ state.W;
		state.ao = state.W ^ state.ao;
		state.l = state.ao ^ state.l;
		state.bp = state.l ^ state.bp;
		// WB is accumulated and immediately used to mask bh.
		state.WB = state.bp ^ state.WB;
		state.bh = state.WB & ~state.bh;
		// LQ's previous value was folded into bt above, so it can be rebuilt here from cG, E and
		// Tb.
		state.LQ = state.LQ & state.cG;
		state.LQ = state.E ^ state.LQ;
		state.LQ = state.Tb | state.LQ;
		state.an = state.LQ ^ state.an;
		state.an = state.an & ~state.z;
		state.an = state.aN ^ state.an;
		// bo is accumulated here and keeps this value until its second XOR near the end. Every
		// read of bo in between sees this intermediate value.
		state.bo = state.an ^ state.bo;
		// aN and an both become gv | (bo & ~bv). aN's earlier value was already consumed into be.
		state.an = state.bo & ~state.bv;
		state.aN = state.gv | state.an;
		state.an = state.gv | state.an;
		state.af = state.bo & state.af;
		state.af = state.bB ^ state.af;
		state.af = state.M & ~state.af;
		state.bu = state.bo & ~state.bu;
		state.bu = state.bD ^ state.bu;
		state.bD = state.bo & ~state.bv;
		state.bD = state.bv ^ state.bD;
		state.bD = state.gv & state.bD;
		state.al = state.bo & ~state.al;
		state.al = state.az ^ state.al;
		state.al = state.M & ~state.al;
		state.bn = state.bn & ~state.bo;
		state.az = state.bo & ~state.gv;
		state.bB = state.bo & state.bv;
		state.LQ = state.bo & ~state.O;
		state.LQ = state.am ^ state.LQ;
		state.Tb = state.bo & state.bq;
		state.Tb = state.bf ^ state.Tb;
		state.Tb = state.M & ~state.Tb;
		state.Df = state.bo & ~state.Df;
		state.Df = state.J ^ state.Df;
		state.Df = state.M & ~state.Df;
		state.Df = state.bu ^ state.Df;
		// bv ^ (bo & bv) reduces to bv & ~bo.
		state.bu = state.bo & state.bv;
		state.bu = state.bv ^ state.bu;
		state.bu = state.bu & ~state.gv;
		state.J = state.v | state.bo;
		state.J = state.am ^ state.J;
		state.Tb = state.J ^ state.Tb;
		state.J = state.bo & state.am;
		state.J = state.bw ^ state.J;
		state.J = state.M & state.J;
		state.J = state.aI ^ state.J;
		state.J = state.aG & ~state.J;
		state.J = state.Df ^ state.J;
		// j receives J by XOR, after which J is reused as scratch.
		state.j = state.J ^ state.j;
		state.ak = state.bo & ~state.ak;
		state.ak = state.v ^ state.ak;
		state.ak = state.M & state.ak;
		state.ak = state.LQ ^ state.ak;
		state.aP = state.bo & ~state.aP;
		state.aP = state.bw ^ state.aP;
		state.af = state.aP ^ state.af;
		state.bq = state.bo & state.bq;
		state.bq = state.bs ^ state.bq;
		state.bq = state.aG & ~state.bq;
		state.bq = state.af ^ state.bq;
		// VU is accumulated and then combined with dc, aH and WB in the block that ends by
		// updating q and A.
		state.VU = state.bq ^ state.VU;
		state.bq = state.VU | state.dc;
		state.af = state.VU & ~state.aH;
		state.bs = state.VU ^ state.dc;
		state.aP = state.bs & ~state.aH;
		state.aP = state.VU ^ state.aP;
		state.aP = state.WB & ~state.aP;
		state.bw = state.bs & ~state.aH;
		state.bw = state.bq ^ state.bw;
		state.bw = state.WB & ~state.bw;
		state.bq = state.bs & ~state.aH;
		state.bq = state.dc ^ state.bq;
		state.bh = state.bq ^ state.bh;
		state.af = state.bs ^ state.af;
		state.af = state.WB & state.af;
		state.bq = state.aH | state.bs;
		state.bq = state.VU ^ state.bq;
		state.bw = state.bq ^ state.bw;
		// aH | bs XORed with bs reduces to aH & ~bs. The next two lines split it by WB, and bs
		// takes its part before bq is narrowed.
		state.bq = state.aH | state.bs;
		state.bq = state.bs ^ state.bq;
		state.bs = state.bq & state.WB;
		state.bq = state.bq & ~state.WB;
		state.LQ = state.dc & ~state.VU;
		state.v = state.aH | state.LQ;
		state.J = state.WB & ~state.LQ;
		state.bs = state.LQ ^ state.bs;
		state.bs = state.BK | state.bs;
		state.Df = state.LQ & ~state.aH;
		state.aI = state.aH | state.VU;
		state.bf = state.dc & state.VU;
		state.aI = state.bf ^ state.aI;
		state.af = state.aI ^ state.af;
		state.bs = state.af ^ state.bs;
		state.af = state.VU & ~state.dc;
		state.aI = state.af & ~state.aH;
		state.aI = state.LQ ^ state.aI;
		state.J = state.aI ^ state.J;
		state.J = state.BK | state.J;
		state.J = state.bw ^ state.J;
		// bw reads J before the next line masks J with ~aJ.
		state.bw = state.aJ & ~state.J;
		state.J = state.J & ~state.aJ;
		state.aI = state.WB & ~state.af;
		state.aI = state.Df ^ state.aI;
		state.aI = state.aI & ~state.BK;
		state.v = state.af ^ state.v;
		state.aP = state.v ^ state.aP;
		state.aI = state.aP ^ state.aI;
		state.aP = state.aJ | state.aI;
		state.aP = state.bs ^ state.aP;
		// sK accumulates (aJ | aI) ^ bs. After that, aI is narrowed to aI & aJ.
		state.sK = state.aP ^ state.sK;
		state.aI = state.aI & state.aJ;
		state.aI = state.bs ^ state.aI;
		state.aI = state.aI ^ state.M;
		state.bq = state.af ^ state.bq;
		state.bq = state.BK | state.bq;
		state.bq = state.bh ^ state.bq;
		state.J = state.bq ^ state.J;
		// q and A are updated by XOR only after every earlier read of their incoming values in the
		// y and T4 sections.
		state.q = state.J ^ state.q;
		state.bw = state.bq ^ state.bw;
		state.A = state.bw ^ state.A;
		state.am = state.bo & ~state.am;
		state.am = state.T ^ state.am;
		state.al = state.am ^ state.al;
		state.al = state.aG & ~state.al;
		state.al = state.ak ^ state.al;
		// aR is accumulated and then masked against aH, t and ad to give the values read below.
		state.aR = state.al ^ state.aR;
		state.al = state.aR | state.ad;
		state.ak = state.aR & ~state.aH;
		state.am = state.aR & ~state.aH;
		state.T = state.am & state.t;
		state.am = state.am & state.t;
		state.bw = state.t | state.aR;
		state.bw = state.bw & ~state.BK;
		state.bq = state.aH | state.aR;
		state.J = state.t & ~state.bq;
		state.bq = state.t & state.bq;
		state.O = state.bo & state.O;
		state.O = state.as ^ state.O;
		state.O = state.M & ~state.O;
		state.O = state.bn ^ state.O;
		state.O = state.aG & ~state.O;
		state.O = state.Tb ^ state.O;
		// aU is accumulated and, together with oQ, FM and Ub, drives the next block. oQ and FM
		// already hold their values accumulated in this call.
		state.aU = state.O ^ state.aU;
		state.O = state.aU & ~state.oQ;
		state.O = state.O & ~state.bj;
		state.Tb = state.aU | state.FM;
		state.bn = state.oQ | state.Tb;
		state.bn = state.Tb ^ state.bn;
		state.bn = state.Ub & state.bn;
		state.as = state.Tb & ~state.oQ;
		state.as = state.aU ^ state.as;
		state.bh = state.Ub & state.as;
		state.as = state.as & ~state.Ub;
		state.af = state.Tb & ~state.oQ;
		state.bs = state.Tb & ~state.oQ;
		state.aP = state.Tb & ~state.FM;
		state.v = state.oQ | state.aP;
		state.v = state.aU ^ state.v;
		state.aP = state.oQ | state.aP;
		state.aP = state.aP | state.Ub;
		state.Df = state.aU & ~state.FM;
		state.LQ = state.Df & ~state.oQ;
		state.LQ = state.FM ^ state.LQ;
		state.Df = state.Df & ~state.oQ;
		state.bf = state.aU & ~state.oQ;
		// E holds aU ^ FM here. Its previous value was folded into LQ earlier.
		state.E = state.aU ^ state.FM;
		state.bp = state.E & ~state.oQ;
		state.l = state.Ub | state.bp;
		state.l = state.v ^ state.l;
		state.bp = state.bp & ~state.Ub;
		state.bp = state.LQ ^ state.bp;
		state.bs = state.E ^ state.bs;
		state.bs = state.bs & ~state.Ub;
		state.bs = state.v ^ state.bs;
		state.bs = state.bs | state.aq;
		state.as = state.E ^ state.as;
		state.Df = state.E ^ state.Df;
		state.LQ = state.Ub & state.Df;
		state.LQ = state.aq | state.LQ;
		state.LQ = state.l ^ state.LQ;
		state.Df = state.Ub & ~state.Df;
		state.Df = state.v ^ state.Df;
		state.bs = state.Df ^ state.bs;
		state.Df = state.aU & ~state.oQ;
		state.Df = state.aU ^ state.Df;
		state.v = state.Df & ~state.Ub;
		state.bn = state.Df ^ state.bn;
		state.l = state.oQ | state.aU;
		state.l = state.Tb ^ state.l;
		state.l = state.l | state.Ub;
		state.l = state.oQ ^ state.l;
		state.l = state.aq | state.l;
		state.l = state.as ^ state.l;
		// as is reused first as aU & FM and then as FM & ~aU. Tb and ao read the first value
		// before the reassignment.
		state.as = state.aU & state.FM;
		state.Tb = state.FM & ~state.as;
		state.Tb = state.oQ | state.Tb;
		state.ao = state.as ^ state.oQ;
		state.bh = state.ao ^ state.bh;
		state.bh = state.bh & ~state.aq;
		state.v = state.as ^ state.v;
		state.v = state.v & ~state.aq;
		state.as = state.FM & ~state.aU;
		state.W = state.as & ~state.Ub;
		state.W = state.Df ^ state.W;
		state.W = state.W & ~state.aq;
		state.W = state.bn ^ state.W;
		state.W = state.O7 & ~state.W;
		state.bn = state.as & ~state.oQ;
		state.aP = state.bn ^ state.aP;
		state.aP = state.O7 & state.aP;
		state.aP = state.bs ^ state.aP;
		state.i = state.aP ^ state.i;
		state.Tb = state.as ^ state.Tb;
		state.Tb = state.Ub & ~state.Tb;
		state.Tb = state.E ^ state.Tb;
		state.bh = state.Tb ^ state.bh;
		state.W = state.bh ^ state.W;
		// c is updated here after all earlier reads of its incoming value. W, bh and Tb read the
		// new c.
		state.c = state.W ^ state.c;
		state.W = state.c & state.A;
		state.bh = state.c & ~state.A;
		// (c & ~A) ^ A reduces to c | A.
		state.Tb = state.c & ~state.A;
		state.Tb = state.A ^ state.Tb;
		state.af = state.as ^ state.af;
		state.af = state.af & ~state.Ub;
		state.af = state.ao ^ state.af;
		state.v = state.af ^ state.v;
		state.v = state.O7 & ~state.v;
		state.v = state.l ^ state.v;
		// Y4 is accumulated here and is later masked against the updated bo.
		state.Y4 = state.v ^ state.Y4;
		state.as = state.as ^ state.oQ;
		state.as = state.Ub & ~state.as;
		state.as = state.oQ ^ state.as;
		state.as = state.as | state.aq;
		state.as = state.bp ^ state.as;
		state.as = state.O7 & state.as;
		state.as = state.LQ ^ state.as;
		state.aT = state.as ^ state.aT;
		// cG is rebuilt from its own incoming value. Every earlier read of the old cG lies above
		// this line.
		state.cG = state.au & ~state.cG;
		state.cG = state.aQ ^ state.cG;
		state.cG = state.z & ~state.cG;
		state.cG = state.I ^ state.cG;
		// aO is accumulated and drives this block through I = bv & aO.
		state.aO = state.cG ^ state.aO;
		state.bB = state.aO ^ state.bB;
		state.bB = state.bB | state.gv;
		state.cG = state.bo & state.aO;
		state.I = state.bv & state.aO;
		// z becomes aO & ~(bv & aO), which is aO & ~bv. z's incoming value was read for the last
		// time above.
		state.z = state.aO & ~state.I;
		state.aQ = state.bo & ~state.z;
		state.aQ = state.z ^ state.aQ;
		state.aQ = state.aQ | state.gv;
		state.z = state.bo & ~state.I;
		state.z = state.I ^ state.z;
		state.z = state.z & ~state.gv;
		state.au = state.gv & ~state.I;
		state.as = state.bo & ~state.I;
		state.LQ = state.gv & state.I;
		state.bp = state.bo & ~state.I;
		state.v = state.bo & state.I;
		state.v = state.aO ^ state.v;
		state.an = state.v ^ state.an;
		state.an = state.aC & state.an;
		state.z = state.v ^ state.z;
		state.l = state.aO & ~state.bv;
		state.af = state.bo & state.l;
		state.af = state.l ^ state.af;
		state.au = state.af ^ state.au;
		state.au = state.aC & ~state.au;
		state.af = state.af & ~state.gv;
		state.ao = state.bo & state.l;
		state.ao = state.bv ^ state.ao;
		state.aN = state.ao ^ state.aN;
		state.aN = state.aC & ~state.aN;
		state.aN = state.af ^ state.aN;
		state.aN = state.M & ~state.aN;
		state.cG = state.l ^ state.cG;
		state.bB = state.cG ^ state.bB;
		state.bB = state.aC & ~state.bB;
		state.cG = state.bo & state.l;
		state.cG = state.I ^ state.cG;
		state.LQ = state.cG ^ state.LQ;
		state.LQ = state.aC & ~state.LQ;
		state.LQ = state.z ^ state.LQ;
		state.z = state.gv & ~state.cG;
		state.z = state.v ^ state.z;
		state.bB = state.z ^ state.bB;
		state.bB = state.M & state.bB;
		state.z = state.aO & ~state.gv;
		state.v = state.bv ^ state.aO;
		state.I = state.bo & ~state.v;
		state.af = state.v ^ state.bo;
		state.aQ = state.af ^ state.aQ;
		state.af = state.bo & ~state.v;
		state.af = state.l ^ state.af;
		state.af = state.af ^ state.gv;
		state.as = state.v ^ state.as;
		state.bu = state.as ^ state.bu;
		state.an = state.bu ^ state.an;
		state.an = state.M & ~state.an;
		state.bu = state.gv & ~state.aO;
		state.bu = state.cG ^ state.bu;
		state.bu = state.aC & state.bu;
		state.cG = state.aO | state.bv;
		state.bp = state.cG ^ state.bp;
		state.z = state.bp ^ state.z;
		state.bu = state.z ^ state.bu;
		state.bB = state.bu ^ state.bB;
		// fC is accumulated here. Earlier sections read its incoming value, and everything below
		// reads this one.
		state.fC = state.bB ^ state.fC;
		state.bB = state.fC & ~state.X;
		state.bB = state.fC ^ state.bB;
		state.bB = state.N | state.bB;
		state.bu = state.fC ^ state.oQ;
		state.z = state.aU & state.bu;
		state.z = state.oQ ^ state.z;
		state.bp = state.bu ^ state.aU;
		state.as = state.bj | state.bu;
		state.v = state.aU & state.bu;
		state.l = state.aU & state.fC;
		state.ao = state.oQ | state.fC;
		state.ao = state.aU & ~state.ao;
		state.ao = state.ao & ~state.bj;
		state.E = state.fC & state.oQ;
		state.aP = state.aU & state.E;
		state.aP = state.E ^ state.aP;
		state.as = state.aP ^ state.as;
		state.as = state.d & ~state.as;
		state.as = state.BG | state.as;
		state.aP = state.aP & ~state.bj;
		state.bs = state.bj | state.E;
		state.bs = state.bp ^ state.bs;
		state.E = state.E & ~state.bj;
		state.E = state.z ^ state.E;
		state.E = state.d & ~state.E;
		state.bp = state.fC & ~state.bt;
		state.bn = state.bp ^ state.X;
		state.bn = state.bn & ~state.N;
		state.Df = state.X | state.bp;
		state.Df = state.bp ^ state.Df;
		state.bn = state.Df ^ state.bn;
		state.Df = state.bp & ~state.X;
		state.S = state.bt | state.bp;
		state.B = state.S & ~state.X;
		// Fw holds S ^ X. It is read on the next line and again in the last line of the method.
		state.Fw = state.S ^ state.X;
		state.aE = state.N | state.Fw;
		state.aE = state.B ^ state.aE;
		state.aE = state.aE & ~state.BG;
		state.S = state.S & ~state.X;
		state.ba = state.fC & ~state.X;
		state.ag = state.X | state.fC;
		state.ai = state.fC & ~state.X;
		state.L = state.oQ & ~state.fC;
		state.ao = state.L ^ state.ao;
		state.E = state.ao ^ state.E;
		state.E = state.E & ~state.BG;
		state.ao = state.aU & state.L;
		state.ao = state.ao & ~state.bj;
		state.aF = state.bj & state.L;
		state.L = state.oQ & ~state.L;
		state.v = state.L ^ state.v;
		state.KQ = state.aU & ~state.L;
		state.KQ = state.bu ^ state.KQ;
		state.KQ = state.bj | state.KQ;
		state.l = state.L ^ state.l;
		state.L = state.aU & ~state.fC;
		state.aP = state.L ^ state.aP;
		state.aP = state.d & ~state.aP;
		state.aP = state.bs ^ state.aP;
		state.E = state.aP ^ state.E;
		state.E = state.E ^ state.gv;
		state.aP = state.E & ~state.aI;
		// aI ^ (E & aI) reduces to aI & ~E. The next pair computes aI ^ (E & ~aI), which is aI |
		// E.
		state.bs = state.E & state.aI;
		state.bs = state.aI ^ state.bs;
		state.L = state.E & state.aI;
		state.aV = state.E & ~state.aI;
		state.aV = state.aI ^ state.aV;
		state.bF = state.E & state.aI;
		state.U = state.fC ^ state.bt;
		state.ai = state.U ^ state.ai;
		state.bE = state.ai & ~state.N;
		state.bE = state.BG | state.bE;
		state.U = state.U ^ state.X;
		state.m = state.U ^ state.m;
		state.U = state.bt & ~state.fC;
		state.bC = state.X | state.U;
		state.ae = state.bC ^ state.ae;
		state.bC = state.ae & ~state.BG;
		state.bC = state.ae ^ state.bC;
		state.bC = state.by & ~state.bC;
		state.ba = state.U ^ state.ba;
		state.bB = state.ba ^ state.bB;
		state.bB = state.BG | state.bB;
		state.bB = state.m ^ state.bB;
		state.bC = state.bB ^ state.bC;
		// e is updated here, after its incoming value was read in the m, Q, bt and N steps near
		// the start.
		state.e = state.bC ^ state.e;
		state.ba = state.N & ~state.ba;
		state.ba = state.BG | state.ba;
		state.S = state.U ^ state.S;
		state.bC = state.U ^ state.X;
		state.bC = state.N & ~state.bC;
		state.bC = state.ai ^ state.bC;
		state.ba = state.bC ^ state.ba;
		state.Df = state.U ^ state.Df;
		state.aj = state.Df ^ state.aj;
		state.bE = state.aj ^ state.bE;
		state.U = state.bt & ~state.U;
		state.PI = state.U ^ state.PI;
		state.PI = state.N & state.PI;
		state.PI = state.B ^ state.PI;
		state.aE = state.PI ^ state.aE;
		state.aE = state.aE & ~state.by;
		state.aE = state.ba ^ state.aE;
		// This is bo's second and last XOR in the method. The lines after it read the updated bo.
		state.bo = state.aE ^ state.bo;
		state.aE = state.aI & ~state.bo;
		state.L = state.aE ^ state.L;
		state.aE = state.bo ^ state.aI;
		state.PI = state.E & state.aE;
		state.PI = state.bo ^ state.PI;
		state.B = state.E & state.aE;
		state.B = state.aI ^ state.B;
		state.aj = state.E & state.aE;
		state.Df = state.Y4 & ~state.bo;
		state.bC = state.bo & state.aI;
		// bB becomes E & ~(aI & ~(bo & aI)), which equals E & ~(aI & ~bo).
		state.ai = state.E & ~state.bC;
		state.bB = state.aI & ~state.bC;
		state.bB = state.E & ~state.bB;
		state.m = state.Y4 & state.bo;
		state.ae = state.bo | state.aI;
		state.x = state.E & state.ae;
		state.x = state.aE ^ state.x;
		state.bF = state.ae ^ state.bF;
		state.di = state.E & ~state.ae;
		state.bG = state.E & state.ae;
		state.bG = state.aI ^ state.bG;
		state.bH = state.ae ^ state.E;
		state.ai = state.ae ^ state.ai;
		state.bI = state.ae & ~state.aI;
		state.bI = state.E & ~state.bI;
		state.bJ = state.E & ~state.ae;
		state.bJ = state.bo ^ state.bJ;
		state.bK = state.bo & ~state.aI;
		state.aj = state.bK ^ state.aj;
		state.bL = state.E & state.bK;
		state.bB = state.bK ^ state.bB;
		state.bK = state.E & state.bK;
		state.bK = state.ae ^ state.bK;
		state.ag = state.U ^ state.ag;
		state.U = state.ag & ~state.N;
		state.U = state.S ^ state.U;
		state.U = state.BG | state.U;
		state.ag = state.ag & ~state.N;
		state.ag = state.X ^ state.ag;
		state.ag = state.BG | state.ag;
		state.ag = state.bn ^ state.ag;
		state.ag = state.by & state.ag;
		state.ag = state.bE ^ state.ag;
		// V is XOR-accumulated with ag after all reads of its incoming value at the start of the
		// method.
		state.V = state.ag ^ state.V;
		state.ag = state.fC & ~state.oQ;
		state.bE = state.aU & state.ag;
		state.bE = state.ag ^ state.bE;
		state.bn = state.d & ~state.bE;
		state.S = state.bj | state.ag;
		state.S = state.l ^ state.S;
		state.S = state.d & state.S;
		state.S = state.bE ^ state.S;
		state.S = state.BG | state.S;
		state.bE = state.aU & ~state.ag;
		state.l = state.oQ | state.ag;
		state.bM = state.l ^ state.aU;
		state.ao = state.bM ^ state.ao;
		state.ao = state.d & state.ao;
		state.bE = state.l ^ state.bE;
		state.bE = state.bE & ~state.bj;
		state.bE = state.v ^ state.bE;
		state.O = state.l ^ state.O;
		state.l = state.aU & ~state.ag;
		state.l = state.ag ^ state.l;
		state.l = state.l & state.bj;
		state.l = state.bu ^ state.l;
		state.bn = state.l ^ state.bn;
		state.S = state.bn ^ state.S;
		// fU is updated last among the accumulated fields. Only S is rebuilt after this.
		state.fU = state.S ^ state.fU;
		// S is rebuilt from fC, X, bp, N and Fw after fU has consumed its previous value, and this
		// final S is left in the state when transform returns.
		state.S = state.fC & ~state.X;
		state.S = state.bp ^ state.S;
		state.S = state.N | state.S;
		state.S = state.Fw ^ state.S;
	}
}
