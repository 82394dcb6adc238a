/*
 * Runs one fixed network of bitwise logic over the integer fields of a shared CipherState,
 * entirely in place. Each statement combines two state fields with &, | or ^, sometimes
 * complementing one operand, so every bit position is an independent lane and no carries or
 * overflow arise. The class keeps only the CipherState reference given to its constructor, and
 * transform ignores its byte arrays, acting solely through those fields. Many fields are scratch
 * values overwritten several times, while others take a new result by XOR with their earlier
 * content, so the statement order decides every result and whatever else reads the same
 * CipherState sees the values this call leaves.
 */
package unnamed;

/**
 * Implements RoundFunction over the CipherState it was built with; beyond that reference it holds
 * nothing, so two instances built over one CipherState act on the very same fields.
 */
final class BitsliceTransform3 implements RoundFunction {

    /**
     * Mutable state shared with whoever created this object; every read and write in transform
     * goes through it, and nothing shown reassigns it after construction.
     */
    private CipherState state;

    /**
     * Stores the reference without copying, so updates made by transform are visible through the
     * caller's CipherState; a null argument is accepted here and only fails with a
     * NullPointerException when transform first dereferences it.
     */
    BitsliceTransform3(CipherState state) {
        this.state = state;
    }

    // Updates the bitsliced state in place; the byte arrays are not used.
    @Override
    public final void transform(byte[] input, byte[] output) {

        // Opening chain: U is rebuilt from S, by and ba, then XORed into T4, which most terms down
        // to the c/T4 block read. The AND-NOT step keeps bits set in by and clear in the new U;
        // with by=1100 and U=1010 it yields 0100. S and ba are read here with their incoming
        // values, a few statements before both are overwritten.
        state.U = state.S ^ state.U;
        state.U = state.by & ~state.U;
        state.U = state.ba ^ state.U;
        state.T4 = state.U ^ state.T4;
        state.U = state.fU | state.T4;
        // From here ba is A | T4 and S is T4 & A, and Fw, bn, bM and the recomputed ba read these
        // values before their next rewrite, so moving either assignment changes those terms.
        state.ba = state.A | state.T4;
        state.S = state.T4 & state.A;
        state.Fw = state.c & state.S;

        // bp = A ^ T4 is the pivot for the next terms: bn and bu both start from c & ~bp, l
        // reduces to bp & ~c because bp ^ (c & bp) clears exactly the bits shared with c, and ag
        // is bp ^ c. With bp=0110 and c=0101, l=0010.
        state.bp = state.A ^ state.T4;
        state.bn = state.c & ~state.bp;
        state.bn = state.ba ^ state.bn;
        state.l = state.c & state.bp;
        state.l = state.bp ^ state.l;

        state.bu = state.c & ~state.bp;
        state.ag= state.bp ^ state.c;

        // v is c & ~T4 and bM is (c & T4) ^ (A | T4); ba is then recomputed as (c & T4) ^ S while
        // S still holds T4 & A, so these steps must stay ahead of the S rewrite that follows.
        state.v =  state.c & ~state.T4;
        state.bM =  state.c & state.T4;
        state.bM = state.ba ^ state.bM;
        state.ba =  state.c & state.T4;
        state.ba = state.S ^ state.ba;


        // S switches to T4 & fU and keeps that value untouched until it masks T5 much further
        // down. bN = A & ~T4 makes bP = bN | T4 equal to A | T4 by absorption; with A=0110 and
        // T4=0011, bN=0100 and bP=0111.
        state.S = state.T4 & state.fU;
        state.bN = state.A & ~state.T4;
        state.bO = state.c & ~state.bN;
        state.bP = state.bN | state.T4;
        state.bQ = state.c & state.bP;
        state.bQ = state.bN ^ state.bQ;
        state.bh =  state.bP ^ state.bh;
        // bP is rewritten in place as (c & bP) ^ bp while bp still equals A ^ T4, and only
        // afterwards is bp recycled as (c & T4) ^ A; swapping these steps would feed the wrong bp
        // into bP.
        state.bP =  state.c & state.bP;
        state.bP =  state.bp ^ state.bP;
        state.bN =  state.c & ~state.bN;
        state.bp =  state.c & state.T4;
        state.bp = state.A ^ state.bp;
        state.bR =  state.c & ~state.T4;
        // bS = T4 & ~A, so bT = T4 & ~bS reduces to T4 & A; with A=0110 and T4=0011 this gives
        // bS=0001 and bT=0010. bT is folded into bO and W before being reused as (c & ~bS) ^ bS.
        state.bS = state.T4 & ~state.A;
        state.bT = state.T4 & ~state.bS;
        state.bO = state.bT ^ state.bO;
        state.W =  state.bT ^ state.W;
        state.bT =  state.c & ~state.bS;
        state.bT = state.bS ^ state.bT;
        state.bR = state.bS ^ state.bR;
        state.bU =  state.c & ~state.bS;
        state.bU  = state.T4 ^ state.bU;
        state.bV = state.bS ^ state.c;

        // bf takes fC by XOR; fC here is the value held on entry, since fC is only rewritten near
        // the end of the method. The new bf feeds both the bW chain, gated by d, and the aF chain,
        // gated by d and then cleared where BG is 1; d and BG are also still their incoming values
        // here.
        state.bf =  state.fC ^ state.bf;
        state.bW =  state.bf & state.bj;
        state.bW = state.z ^ state.bW;
        state.bW =  state.d & ~state.bW;
        state.bW = state.bE ^ state.bW;
        // as takes bW and is at once XORed into a, so a changes by bW ^ (old as) each call; the
        // new a pairs with T5 to form the bz/bb/p/aW/P family below.
        state.as =  state.bW ^ state.as;
        state.a = state.as ^ state.a;
        state.aF =  state.bf ^ state.aF;
        state.aF =  state.d & ~state.aF;
        state.aF =  state.O ^ state.aF;
        state.aF =  state.aF & ~state.BG;
        // KQ and ao chain the same way as as and a; aa finally changes by aF, which already
        // includes the new ao, so aa depends on bf along two paths.
        state.KQ =  state.bf ^ state.KQ;
        state.ao =  state.KQ ^ state.ao;
        state.aF =  state.ao ^ state.aF;
        state.aa =  state.aF ^ state.aa;


        state.cG =  state.cG & ~state.aO;
        state.bD = state.cG ^ state.bD;
        state.au = state.bD ^ state.au;
        // M & ~au passes M only where au is clear, then LQ is XORed in; the result goes into f,
        // which selects the inputs of the next long block.
        state.au =  state.M &  ~state.au;
        state.au = state.LQ ^ state.au;
        state.f =  state.au ^ state.f;

        // f now acts as a per-lane selector: f & x keeps x where f is 1, f & ~x keeps lanes where
        // f is 1 and x is 0, and FM adds a second gate. With f=1100 and R=1010, R becomes f & ~R =
        // 0100. R, bb, be, P, Bs, bz and p are overwritten from their own old values, and aJ still
        // holds its incoming value.
        state.au = state.bm ^ state.f;
        state.R = state.f & ~state.R;
        state.bb = state.f & state.bb;
        state.bb = state.bl ^ state.bb;
        state.bb =  state.FM &  ~state.bb;
        state.bl = state.f & ~state.Ub;
        state.bl = state.H0 ^ state.bl;
        state.bl =  state.FM &  state.bl;
        state.H0 =  state.f &  state.n;
        state.H0 = state.w ^ state.H0;
        state.be =  state.f & state.be;
        state.be =  state.FM & state.be;
        state.be = state.R ^ state.be;
        state.be =  state.aJ | state.be;
        state.P = state.f & state.P;
        state.P = state.aY ^ state.P;
        state.Bs = state.f & state.Bs;
        state.Bs =  state.FM &  ~state.Bs;
        state.bz =  state.f & ~state.bz;
        state.bz = state.bm ^ state.bz;
        state.bz =  state.FM &  ~state.bz;
        state.bz = state.P ^ state.bz;
        state.bz =  state.aJ | state.bz;
        state.p =  state.f & ~state.p;
        state.p = state.aW ^ state.p;
        state.bb = state.p ^ state.bb;
        state.bz = state.bb ^ state.bz;
        state.T5 =  state.bz ^ state.T5;
        state.S = state.T5 & ~state.S;

        // Fixes the combinations of T5 and the new a: bz = T5 & ~a, bb = a | T5, p = bb & ~a
        // (again T5 & ~a), aW = T5 & a and P = a & ~T5. With T5=1100 and a=1010: bz=0100, bb=1110,
        // p=0100, aW=1000, P=0010. They stay unchanged until the y block reads them.
        state.bz = state.T5 & ~state.a;
        state.bb = state.a | state.T5;
        state.p = state.bb & ~state.a;
        state.aW =  state.T5 & state.a;
        state.P = state.a & ~state.T5;



        // Q and av are gated by f and FM like the terms above and folded into bl, whose result
        // goes into k; H0 was read with its incoming value before being rebuilt as w ^ (f & n), so
        // that order matters. W then becomes k & ~W, set only where k is 1 and the W from the bT
        // fold is 0.
        state.Q = state.f & state.Q;
        state.Q = state.ar ^ state.Q;
        state.bl = state.Q ^ state.bl;
        state.bl =  state.aJ | state.bl;
        state.av = state.f & ~state.av;
        state.av = state.aB ^ state.av;
        state.av =  state.FM & state.av;
        state.av = state.H0 ^ state.av;
        state.bl = state.av ^ state.bl;
        state.k = state.bl ^ state.k;

        state.W = state.k & ~state.W;
        // bA, bc and K repeat the f-then-FM gating with other inputs; K is cleared where the
        // incoming aJ is 1 before bA is XORed in, and the total goes into bv. K is then
        // overwritten with bv | aT, kept until the aC block reads it.
        state.bA = state.f & state.bA;
        state.bA = state.i5 ^ state.bA;
        state.bA =  state.FM & state.bA;
        state.bA = state.au ^ state.bA;
        state.bc = state.f & ~state.bc;
        state.bc = state.aD ^ state.bc;
        state.K = state.f & ~state.K;
        state.K = state.G ^ state.K;
        state.K =  state.FM &  ~state.K;
        state.K = state.bc ^ state.K;
        state.K =  state.K &  ~state.aJ;
        state.K = state.bA ^ state.K;
        state.bv = state.K ^ state.bv;
        state.K =  state.bv | state.aT;



        // a2 is cleared wherever the new f is 1, combined with aY, and merged through Bs and be,
        // the FM/aJ-gated terms built above, into aX.
        state.a2 =  state.a2 &  ~state.f;
        state.a2 = state.aY ^ state.a2;
        state.Bs = state.a2 ^ state.Bs;
        state.be = state.Bs ^ state.be;
        state.aX = state.be ^ state.aX;

        // gv is cleared by the masked cG, then aC & ~gv keeps aC only where that result is 0; aC
        // still holds its incoming value, since it is only updated in the later aC block. The
        // chain ends in b, the selector for the longest block below.
        state.gv =  state.gv &  ~state.cG;
        state.gv =  state.aC & ~state.gv;
        state.gv = state.aQ ^ state.gv;
        state.aN = state.gv ^ state.aN;
        state.b = state.aN ^ state.b;
        // b selects among many inputs (D, g, by, br, pR, ac, aL, aZ and others), with r and N as
        // masks. Z, bd, ab, bg, C and bk are rebuilt from their own old values, and a2, bc, al, ap
        // and u are rewritten repeatedly as scratch. r and N are read with their incoming values;
        // both are updated by XOR later, so this block must run first.
        state.aN =  state.b &  ~state.D;
        state.aN =  state.g ^ state.aN;
        state.gv =  state.aN &  ~state.r;
        state.aN =  state.r | state.aN;
        state.aQ = state.br ^ state.b;
        state.be = state.aQ & ~state.r;
        state.aw = state.aQ ^ state.aw;
        state.Bs = state.aK ^ state.b;
        state.Bs = state.Bs &  ~state.r;
        state.a2 =  state.b & state.by;
        state.a2 = state.g ^ state.a2;
        state.Z =  state.Z | state.b;
        state.Z = state.Ua ^ state.Z;
        state.bd =  state.b | state.bd;
        state.bd = state.ap ^ state.bd;
        state.bd =  state.aR | state.bd;
        state.ap = state.u ^ state.b;
        state.al = state.ap ^ state.al;
        state.ap =  state.b &  ~state.by;
        state.ap = state.br ^ state.ap;
        state.ab =  state.ab | state.b;
        state.ab = state.ah ^ state.ab;
        state.Ua =  state.F | state.b;
        state.Ua =  state.aR | state.Ua;
        state.aY =  state.b &  state.g;
        state.bA = state.aY & ~state.r;
        state.bc =  state.b &  state.pR;
        state.bc = state.pR ^ state.bc;
        state.be = state.bc ^ state.be;
        state.bc =  state.b &  ~state.ac;
        state.bc = state.g ^ state.bc;
        state.gv = state.bc ^ state.gv;
        state.gv =  state.N | state.gv;
        state.bg =  state.b &  state.bg;
        state.bg = state.aL ^ state.bg;
        // aS & ~b keeps the incoming aS only where b is 0; after the aR mask, ay, the t gate and
        // al, the chain is XORed into ax. aS itself is reread later via b & ~aS before being
        // overwritten.
        state.bc = state.aS & ~state.b;
        state.bc = state.ad ^ state.bc;
        state.bc =  state.bc &  ~state.aR;
        state.bc = state.ay ^ state.bc;
        state.bc =  state.t &  ~state.bc;
        state.bc = state.al ^ state.bc;
        state.ax = state.bc ^ state.ax;
        state.bc =  state.b &  state.pR;
        state.bc =  state.bc &  ~state.r;
        state.al =  state.b &  ~state.pR;
        state.al = state.g ^ state.al;
        state.al =  state.al &  ~state.r;
        state.al = state.ap ^ state.al;
        state.al =  state.al &  ~state.N;
        state.al = state.a2 ^ state.al;
        // al, ac, Bs and u each end with an OR against j or an AND-NOT with j, so j sets or clears
        // those lanes before they reach yk, aG, y and aO.
        state.al =  state.j | state.al;
        state.a2 =  state.b &  state.aL;
        state.Ua = state.a2 ^ state.Ua;
        state.Ua =  state.t & state.Ua;
        state.a2 =  state.b &  ~state.by;
        state.a2 = state.aZ ^ state.a2;
        state.ap =  state.r | state.a2;
        state.bc = state.a2 ^ state.bc;
        state.bk =  state.bk | state.b;
        state.bk = state.Y ^ state.bk;
        state.bk =  state.bk &  ~state.aR;
        state.bk = state.Z ^ state.bk;
        state.Z =  state.b &  state.by;
        state.Z = state.aZ ^ state.Z;
        state.Bs = state.Z ^ state.Bs;
        state.Bs =  state.N | state.Bs;
        state.Bs = state.be ^ state.Bs;
        state.Bs =  state.Bs | state.j;
        state.be =  state.b &  state.br;
        state.be = state.aZ ^ state.be;
        state.C =  state.b &  state.C;
        state.C = state.H ^ state.C;
        state.bd = state.C ^ state.bd;
        state.C =  state.b &  ~state.aZ;
        state.C = state.br ^ state.C;
        state.bi = state.C ^ state.bi;
        state.bA = state.C ^ state.bA;
        state.bA =  state.bA &  ~state.N;
        state.u =  state.u | state.b;
        state.u = state.H ^ state.u;
        state.u =  state.aR | state.u;
        state.u = state.ab ^ state.u;
        state.u =  state.t & state.u;
        // o takes the u chain, after which u restarts as (b & pR) ^ ac; ac is read here with its
        // incoming value and only then overwritten as r & ~u, so these two steps cannot be
        // swapped.
        state.u = state.bd ^ state.u;
        state.o = state.u ^ state.o;
        state.u =  state.b &  state.pR;
        state.u = state.ac ^ state.u;
        state.ac =  state.r & ~state.u;
        state.ac = state.C ^ state.ac;
        state.ac =  state.ac &  ~state.N;
        state.ac = state.bc ^ state.ac;
        state.ac =  state.j | state.ac;
        state.u =  state.r | state.u;
        state.u = state.aY ^ state.u;
        state.u =  state.N | state.u;
        state.u = state.bi ^ state.u;
        state.u =  state.u &  ~state.j;
        state.bi =  state.b &  ~state.D;
        state.bi =  state.r | state.bi;
        state.bi = state.be ^ state.bi;
        state.gv = state.bi ^ state.gv;
        state.al = state.gv ^ state.al;
        // yk takes al, then its combinations with aT and A are formed: al = yk ^ aT, bi and aY =
        // aT & ~yk, and bc reduces to yk & ~aT because yk ^ (aT & yk) drops the shared bits. With
        // yk=1100 and aT=1010: al=0110, bi=0010, bc=0100. gv ends as aa & ~gv; all of these stay
        // untouched until the aA block reads them.
        state.yk =  state.al ^ state.yk;
        state.al = state.yk ^ state.aT;
        state.gv = state.al & ~state.A;
        state.bi = state.aT & ~state.yk;
        state.be = state.bi &  state.A;
        state.aY = state.aT & ~state.yk;
        state.bc = state.aT &  state.yk;
        state.bc = state.yk ^ state.bc;
        state.gv = state.bc ^ state.gv;
        state.gv =  state.aa & ~state.gv;
        state.aS =  state.b &  ~state.aS;
        state.aS = state.aL ^ state.aS;
        state.aS =  state.aR | state.aS;
        state.aS = state.bg ^ state.aS;
        state.aS =  state.t &  ~state.aS;
        state.aS = state.bk ^ state.aS;
        // s takes the aS chain and then selects among the T4/A/c terms built at the top of the
        // method (ba, bN, bO, bu, bh, bV, bS, bR, bT, bQ, bU, bM, Fw, l), with k and aa gating
        // each result, so k and aa must already hold their updated values.
        state.s = state.aS ^ state.s;
        state.ba =  state.ba &  state.s;
        state.ba = state.bn ^ state.ba;
        state.ba =  state.k &  ~state.ba;
        state.bN =  state.s | state.bN;
        state.bN = state.bn ^ state.bN;
        state.W =  state.bN ^ state.W;
        state.v =  state.v &  ~state.s;
        state.v = state.bh ^ state.v;
        state.v = state.k & state.v;
        state.bN =  state.bO & state.s;
        state.bN = state.bu ^ state.bN;
        state.ba =  state.bN ^ state.ba;
        state.ba = state.aa & ~state.ba;
        state.ba = state.W ^ state.ba;
        state.X = state.ba ^ state.X;
        state.ba = state.s & state.bh;
        state.ba =  state.A ^ state.ba;
        state.bV =  state.s &  ~state.bV;
        state.bV = state.Tb ^ state.bV;
        state.bV = state.k &  ~state.bV;
        state.bS = state.bS & state.s;
        state.bS = state.bQ ^ state.bS;
        state.bS =  state.k &  ~state.bS;
        state.bS = state.ba ^ state.bS;
        state.ba = state.bR & state.s;
        state.ba = state.bT ^ state.ba;
        state.ba = state.k & state.ba;
        state.bT =  state.s | state.A;
        state.bT = state.ag ^ state.bT;
        state.bQ = state.s & ~state.ag;
        state.bQ = state.bp ^ state.bQ;
        state.bQ =  state.k &  state.bQ;
        state.bQ = state.bT ^ state.bQ;
        state.bU =  state.bU &  ~state.s;
        state.bU = state.bh ^ state.bU;
        state.bO =  state.s &  ~state.bO;
        state.bO =  state.A ^ state.bO;
        state.bV =  state.bO ^ state.bV;
        state.bV = state.aa & ~state.bV;
        state.bV = state.bQ ^ state.bV;
        // t has not yet been written in this method, so bV takes the incoming t as its last XOR
        // term; the resulting bV is the partner of so in the zA block.
        state.bV = state.bV ^ state.t;
        state.bM = state.s & ~state.bM;
        state.bM = state.ag ^ state.bM;
        state.v =  state.bM ^ state.v;
        state.Fw =  state.Fw & state.s;
        state.Fw =  state.l ^ state.Fw;
        state.ba =  state.Fw ^ state.ba;
        state.ba = state.aa & ~state.ba;
        state.ba = state.bS ^ state.ba;
        // O7 and aJ each take one branch of the s block; every aJ mask after this point reads the
        // new aJ, while those above read the incoming one.
        state.O7 = state.ba ^ state.O7;
        state.bR =  state.bR & state.s;
        state.bR =  state.bP ^ state.bR;
        state.bR =  state.k &  ~state.bR;
        state.bR =  state.bU ^ state.bR;
        state.bR =  state.aa & state.bR;
        state.bR =  state.v ^ state.bR;
        state.aJ =  state.bR ^ state.aJ;

        // b still selects here: the ah, F, aQ and aK chains combine with the scratch left by the b
        // block (ap, bA, u, ac, a2) and reach aO and aG; aG then gives ac = aG | Y4 and aK = bo &
        // ~aG.
        state.ah =  state.b &  ~state.ah;
        state.ah =  state.F ^ state.ah;
        state.ah =  state.ah &  ~state.aR;
        state.F =  state.b &  ~state.pR;
        state.F =  state.aZ ^ state.F;
        state.F =  state.F & state.r;
        state.F =  state.aQ ^ state.F;
        state.aQ =  state.b &  ~state.by;
        state.aQ =  state.aK ^ state.aQ;
        state.ap =  state.aQ ^ state.ap;
        state.bA =  state.ap ^ state.bA;
        state.u =  state.bA ^ state.u;
        state.aO =  state.u ^ state.aO;
        state.aK =  state.b & state.aK;
        state.aK = state.pR ^ state.aK;
        state.aK =  state.r | state.aK;
        state.aK =  state.a2 ^ state.aK;
        state.aK =  state.aK &  ~state.N;
        state.aK =  state.F ^ state.aK;
        state.ac =  state.aK ^ state.ac;
        state.aG = state.ac ^ state.aG;
        state.ac =  state.aG | state.Y4;
        state.aK = state.bo & ~state.aG;
        // D is rebuilt from b & ~D, reading the incoming D just as the two earlier b & ~D terms
        // did, so those reads must stay above; the aN chain then closes into Bs and y.
        state.D =  state.b &  ~state.D;
        state.D = state.aM ^ state.D;
        state.aN =  state.D ^ state.aN;
        state.aN =  state.N | state.aN;
        state.aN = state.aw ^ state.aN;
        state.Bs =  state.aN ^ state.Bs;
        state.y = state.Bs ^ state.y;
        // y now selects among T5, a, aW, P, p, bb, fU and T4. aQ = y | T4 gives aZ = aQ & ~T4 = y
        // & ~T4, and bU = y & T4 gives bP = T4 & ~y; with y=1100 and T4=1010: aQ=1110, aZ=0100,
        // bU=1000, bP=0010. aM = T4 & ~y equals that bP.
        state.Bs =  state.y &  ~state.T5;
        state.aN =  state.y & state.T5;
        state.aN =  state.a ^ state.aN;
        state.aw =  state.y & state.aW;
        state.D =  state.y & state.T5;
        state.D =  state.bb ^ state.D;
        state.aM =  state.T4 & ~state.y;
        state.F =  state.y & ~state.fU;
        state.a2 =  state.y & state.P;
        state.a2 = state.aW ^ state.a2;
        state.u =  state.y &  ~state.T5;
        state.u =  state.aW ^ state.u;
        state.bA =  state.y &  ~state.a;
        state.bA =  state.bb ^ state.bA;
        state.ap =  state.p ^ state.y;
        state.aQ =  state.y | state.T4;
        state.aZ =  state.aQ & ~state.T4;
        state.bR =  state.fU | state.aQ;
        state.v =  state.aQ & ~state.fU;

        state.bU =  state.y & state.T4;
        state.bP =  state.T4 & ~state.bU;
        state.ba =  state.bP & ~state.fU;
        state.bS =  state.fU | state.bP;
        state.Fw =  state.bb ^ state.y;
        state.l =  state.y & state.T5;
        state.bM =  state.y ^ state.T4;
        state.ag =  state.y & ~state.aW;
        state.ag =  state.T5 ^ state.ag;
        state.p =  state.y &  ~state.p;
        state.p =  state.a ^ state.p;

        state.bQ =  state.y & state.P;
        state.bQ =  state.T5 ^ state.bQ;
        state.bO =  state.y & ~state.T4;
        state.bO =  state.bO & ~state.fU;
        state.bh =  state.y & state.bz;
        state.bh =  state.aW ^ state.bh;
        state.bT =  state.y & state.T5;
        state.bT =  state.aW ^ state.bT;
        // aW is recycled only after its last read as T5 & a above, and starts the chain that goes
        // into Er.
        state.aW =  state.b &  ~state.pR;
        state.aW =  state.ay ^ state.aW;
        state.ah =  state.aW ^ state.ah;
        state.Ua =  state.ah ^ state.Ua;
        state.Er =  state.Ua ^ state.Er;
        // Er gates each y-derived term by AND-NOT, OR or AND, q then filters the result the same
        // way, and i gates the combined branches. bh, D, P and p are overwritten several times, so
        // each statement reads the nearest assignment above it.
        state.Ua =  state.Er &  ~state.T5;
        state.Ua =  state.aN ^ state.Ua;
        state.bQ =  state.bQ &  ~state.Er;
        state.bQ =  state.Fw ^ state.bQ;
        state.Fw =  state.aw &  ~state.Er;
        state.Fw =  state.a ^ state.Fw;
        state.Fw =  state.Fw &  ~state.q;
        state.bh =  state.bh &  ~state.Er;
        state.bh =  state.l ^ state.bh;
        state.bb =  state.bb | state.Er;
        state.bb =  state.D ^ state.bb;
        state.bb =  state.bb &  ~state.q;
        state.D =  state.bT &  ~state.Er;
        state.D =  state.P ^ state.D;
        state.D =  state.D &  ~state.q;
        state.P =  state.bz &  ~state.Er;
        state.P =  state.bT ^ state.P;
        state.P =  state.P &  ~state.q;
        state.P =  state.bh ^ state.P;
        state.P =  state.i &  ~state.P;
        state.bh =  state.Er &  ~state.T5;
        state.bh =  state.bz ^ state.bh;
        state.bz =  state.a2 &  ~state.Er;
        state.bz =  state.p ^ state.bz;
        state.D =  state.bz ^ state.D;
        state.D =  state.i &  ~state.D;
        state.bz =  state.aX &  ~state.Er;
        state.p =  state.Er | state.ap;
        state.p =  state.p &  ~state.q;
        state.bA =  state.bA | state.Er;
        state.bA =  state.u ^ state.bA;
        state.bA =  state.q | state.bA;
        state.bA =  state.Ua ^ state.bA;
        state.P =  state.bA ^ state.P;
        state.oQ =  state.P ^ state.oQ;

        // P restarts as Er & Bs, where Bs still holds y & ~T5; oQ, bt, dc and so each take one
        // Er/q/i branch.
        state.P =  state.Er & state.Bs;
        state.P =  state.P &  ~state.q;
        state.P =  state.bh ^ state.P;
        state.P =  state.i &  ~state.P;
        state.bh =  state.ag &  ~state.Er;
        state.bh =  state.aN ^ state.bh;
        state.p =  state.bh ^ state.p;
        state.D =  state.p ^ state.D;
        state.bt =  state.D ^ state.bt;
        state.aw =  state.Er &  ~state.aw;
        state.aw =  state.ag ^ state.aw;
        state.Fw =  state.aw ^ state.Fw;
        state.ap =  state.Er &  ~state.ap;
        state.ap =  state.aN ^ state.ap;
        state.bb =  state.ap ^ state.bb;
        state.bb =  state.i &  ~state.bb;
        state.bb =  state.Fw ^ state.bb;
        state.dc =  state.bb ^ state.dc;
        state.Bs =  state.Er & state.Bs;
        state.Bs =  state.a2 ^ state.Bs;
        state.Bs =  state.q | state.Bs;
        state.Bs =  state.bQ ^ state.Bs;
        state.P =  state.Bs ^ state.P;
        state.so =  state.P ^ state.so;
        // Builds the combinations of bV and so for the zA block: P = bV | so, Bs = bV ^ so, bQ =
        // bV & ~so, a2 = bQ | so (= bV | so), bb = so & ~bV, Fw = so & ~bb (= so & bV), ap = so &
        // bV. With bV=1100 and so=1010: P=1110, Bs=0110, bQ=0100, a2=1110, bb=0010, Fw=1000,
        // ap=1000.
        state.P =  state.bV | state.so;
        state.Bs = state.bV ^ state.so;
        state.bQ = state.bV & ~state.so;
        state.a2 =  state.bQ | state.so;
        state.bb = state.so & ~state.bV;
        state.Fw =  state.so & ~state.bb;
        state.ap =  state.so & state.bV;
        state.I =  state.cG ^ state.I;
        state.az = state.I ^ state.az;
        state.az =  state.aC & ~state.az;
        state.az =  state.af ^ state.az;
        state.an = state.az ^ state.an;
        state.h = state.an ^ state.h;
        // an and az both become h & ~aR & ~aH; an is then rewritten several times as scratch while
        // az keeps this value until it is XORed with h ^ aR.
        state.an = state.h & ~state.aR ;
        state.az = state.an &  ~state.aH;
        state.an = state.an &  ~state.aH;
        // af = aR | h, and I = (aH | af) ^ af reduces to aH & ~af; with aH=1100 and af=1010,
        // I=0100. T takes this and is set wherever BK is 1.
        state.af = state.aR | state.h;
        state.I = state.aH | state.af;
        state.I = state.af ^ state.I;
        state.T = state.I ^ state.T;
        state.T = state.BK | state.T;
        state.I = state.af &  ~state.aR;
        state.I = state.aH | state.I;
        state.an = state.af ^ state.an;
        state.an =  state.t &  ~state.an;
        state.an = state.aR ^ state.an;
        state.bw = state.an ^ state.bw;
        state.bw =  state.at | state.bw;
        state.an = state.aR & ~state.h;
        state.ak =  state.an ^ state.ak;
        state.ak =  state.t & state.ak;
        state.T = state.ak ^ state.T;
        state.T =  state.T &  ~state.at;
        state.ak = state.an &  ~state.aH;
        state.ak =  state.ak &  ~state.t;
        state.ak =  state.BK | state.ak;
        state.an = state.an &  ~state.aH ;
        state.an =  state.af ^ state.an;
        state.am =  state.an ^ state.am;
        state.am =  state.BK | state.am;
        state.an =  state.h ^ state.aR;
        state.cG =  state.aH | state.an;
        state.cG =  state.af ^ state.cG;
        state.aN = state.t & ~state.cG;
        state.az =  state.an ^ state.az;
        state.az =  state.t | state.az;
        // aw = h & aR drives J, ag, bx and D. T, ak, am, J, ag and bx are each ORed with BK at
        // some step, setting lanes where BK is 1 before later XORs, and T and ag are also cleared
        // where at is 1.
        state.aw =  state.h & state.aR;
        state.J =  state.aw ^ state.J;
        state.J =  state.BK | state.J;
        state.ag =  state.aw &  ~state.aH;
        state.ag =  state.af ^ state.ag;
        state.ag =  state.BK | state.ag;
        state.D =  state.aH | state.aw;
        state.D =  state.aw ^ state.D;
        state.bx = state.D ^ state.bx;
        state.bx =  state.BK | state.bx;
        state.D =  state.aw & state.t;
        state.p =  state.aH | state.aw;
        state.p =  state.an ^ state.p;
        state.D =  state.p ^ state.D;
        state.ak =  state.D ^ state.ak;
        state.D =  state.aR &  ~state.aw;
        state.p =  state.aH | state.D;
        state.p = state.t & ~state.p;
        state.bh =  state.aH | state.D;
        state.bh =  state.af ^ state.bh;
        state.p =  state.bh ^ state.p;
        state.ag =  state.p ^ state.ag;
        state.ag =  state.ag &  ~state.at;
        state.I =  state.D ^ state.I;
        state.bq = state.I ^ state.bq;
        state.J =  state.bq ^ state.J;
        state.bw = state.J ^ state.bw;
        // LY takes bw, the sum of the h-block branches; aZ is still y & ~T4 here, and LY then
        // selects among the y/T4/fU terms from the y block, with T5 and c as gates.
        state.LY = state.bw ^ state.LY;
        state.bw =  state.aZ ^ state.LY;
        state.J =  state.fU | state.bw;
        state.bq = state.bw & state.fU;
        state.bq =  state.bw ^ state.bq;
        state.bq =  state.T5 & ~state.bq;
        state.bw =  state.LY &  ~state.bU;
        state.bw =  state.aQ ^ state.bw;
        state.F =  state.bw ^ state.F;
        state.F =  state.T5 &  ~state.F;
        state.D =  state.LY & state.bM;
        state.D =  state.aQ ^ state.D;
        state.D =  state.fU | state.D;
        state.p =  state.LY &  ~state.aQ;
        state.p =  state.aM ^ state.p;
        state.J =  state.p ^ state.J;
        state.J =  state.T5 &  ~state.J;
        state.p =  state.LY & state.y;
        state.D =  state.p ^ state.D;
        state.J =  state.D ^ state.J;
        state.J =  state.c & state.J;
        state.D =  state.LY &  ~state.bU;
        state.D =  state.aM ^ state.D;
        state.bO =  state.D ^ state.bO;
        state.F =  state.bO ^ state.F;
        state.F =  state.c & state.F;
        state.bO =  state.LY & state.y;
        state.bO =  state.T4 ^ state.bO;
        state.ba =  state.bO ^ state.ba;
        state.ba =  state.T5 & state.ba;
        state.bO =  state.LY &  ~state.aQ;
        state.bO = state.aZ ^ state.bO;
        state.ba =  state.bO ^ state.ba;
        state.ba =  state.c &  ~state.ba;
        state.bM =  state.LY & ~state.bM;
        state.bM =  state.bU ^ state.bM;
        state.v =  state.bM ^ state.v;
        state.bM =  state.LY & state.aQ;
        state.bM =  state.bP ^ state.bM;
        state.bS =  state.bM ^ state.bS;
        state.bS =  state.T5 & state.bS;
        // U still holds fU | T4 from the top of the method and absorbs bM, then S (still T5 & ~(T4
        // & fU)); aH takes the result, so aH is read with its incoming value throughout the h
        // block and with its new value only afterwards.
        state.U =  state.bM ^ state.U;
        state.S =  state.U ^ state.S;
        state.ba =  state.S ^ state.ba;
        state.aH =  state.ba ^ state.aH;
        state.S =  state.LY & state.y;
        state.S =  state.y ^ state.S;
        state.S =  state.S & state.fU;
        state.S =  state.T5 &  ~state.S;
        state.S =  state.v ^ state.S;
        state.v =  state.LY &  ~state.aQ;
        state.v =  state.aQ ^ state.v;
        state.bR =  state.v ^ state.bR;
        state.bR =  state.T5 & state.bR;
        state.bR =  state.c &  ~state.bR;
        state.bR =  state.S ^ state.bR;
        // BG takes the S/bR branch. bR, S and v all receive BG & ~bt and are then altered
        // separately below, while aQ = (bt | BG) ^ BG reduces to bt & ~BG. With bt=1100 and
        // BG=1010: BG & ~bt=0010, aQ=0100, U=1110.
        state.BG =  state.bR ^ state.BG;
        state.bR =  state.BG &  ~state.bt;
        state.S = state.BG & ~state.bt;
        state.v = state.BG & ~state.bt;
        state.aQ =  state.bt | state.BG;
        state.aQ = state.BG ^ state.aQ;
        state.U =  state.bt | state.BG;
        state.bM =  state.LY &  ~state.y;
        state.bM = state.aZ ^ state.bM;
        // aZ is recycled as bM ^ fU and reaches n through bS and F. n and dc then give F = dc | n,
        // bS = n & dc, aZ = n ^ dc, bP = dc & ~n, bU = dc & ~bP (= dc & n), bO = n & ~dc and D =
        // dc | bO. With n=1100 and dc=1010: F=1110, aZ=0110, bP=0010, bU=1000, bO=0100.
        state.aZ =  state.bM ^ state.fU;
        state.bS =  state.aZ ^ state.bS;
        state.F =  state.bS ^ state.F;
        state.n =  state.F ^ state.n;
        state.F =  state.dc | state.n;
        state.bS =  state.n & state.dc;
        state.aZ = state.n ^ state.dc;
        state.bP = state.dc & ~state.n;
        state.bU = state.dc & ~state.bP;
        state.bO =  state.n & ~state.dc;
        state.D =  state.dc | state.bO;
        // bM is finished with fU and bw and, through bq and J, goes into r; r is updated only
        // here, after all its reads as a mask in the b block.
        state.bM = state.fU | state.bM;
        state.bM = state.bw ^ state.bM;
        state.bq =  state.bM ^ state.bq;
        state.J =  state.bq ^ state.J;
        state.r =  state.J ^ state.r;
        state.I = state.t | state.I;
        state.I =  state.cG ^ state.I;
        state.I =  state.I &  ~state.BK;
        state.aw =  state.t | state.aw;
        state.bx =  state.aw ^ state.bx;



        state.bx = state.at | state.bx;
        state.bx = state.ak ^ state.bx;
        state.aC =  state.bx ^ state.aC;
        // From aC and aT come bx = aC & ~aT, bs = aT & ~aC, aP = aT | aC, u = aT & aC and bK = aT
        // ^ aC; with aC=1100 and aT=1010 these are 0100, 0010, 1110, 1000 and 0110. sK, bv and e
        // act on them as further masks.
        state.bx =  state.aC &  ~state.aT;
        state.ak =  state.bx &  ~state.sK;
        state.ak =  state.aC ^ state.ak;
        state.aw =  state.bv | state.ak;
        state.aw =  state.aC ^ state.aw;
        state.aw = state.e | state.aw;
        // t and cG both take bx & ~bv; t keeps this value until it is XORed with bQ, while cG is
        // combined with p and e.
        state.t =  state.bx & ~state.bv;
        state.cG =  state.bx &  ~state.bv;
        // bs first uses its incoming value through aC & ~bs and the incoming PI, feeding PI and J;
        // only afterwards is it recycled as aT & ~aC.
        state.bs =  state.aC &  ~state.bs;
        state.bs = state.PI ^ state.bs;
        state.PI =  state.aO & state.bs;
        state.J =  state.aC | state.E;
        state.J =  state.J &  ~state.aO;
        state.J =  state.bs ^ state.J;
        state.bs =  state.aT & ~state.aC;
        state.bq =  state.bs &  ~state.sK;
        state.bM =  state.bq &  ~state.bv;
        state.bq =  state.bv | state.bq;
        state.aP =  state.aC | state.aP;
        state.aP =  state.B ^ state.aP;
        state.PI =  state.aP ^ state.PI;
        state.aP =  state.aT | state.aC;
        state.bw =  state.sK | state.aP;

        state.aM = state.bv | state.aP;
        state.aM = state.aP ^ state.aM;
        // p, bh and Ua each start from aP & ~sK and diverge: p through aT and later bK and bv, bh
        // through ah, and Ua through bv.
        state.p = state.aP & ~state.sK;
        state.p = state.aT ^ state.p;
        state.cG = state.p ^ state.cG;
        state.cG = state.e | state.cG;
        state.p = state.aP & ~state.sK;
        state.bh = state.aP & ~state.sK;
        state.af = state.aP & ~state.aC;
        state.bA = state.sK | state.af;
        state.bA = state.bx ^ state.bA;
        state.Ua = state.aP & ~state.sK;
        state.Ua = state.bv | state.Ua;
        state.bC = state.aC & state.bC;
        state.bC = state.aO & ~state.bC;
        state.u = state.aT & state.aC;
        state.bT = state.u & ~state.sK;
        state.bT = state.aC ^ state.bT;
        state.l = state.bv | state.bT;
        state.bT = state.bT & state.bv;
        state.bT = state.aC ^ state.bT;
        state.bT = state.e | state.bT;
        state.ah = state.aC & ~state.u;
        state.aW = state.sK | state.ah;
        state.aW = state.aP ^ state.aW;
        state.bq = state.aW ^ state.bq;
        state.aw = state.bq ^ state.aw;
        state.bh = state.ah ^ state.bh;
        state.K = state.bh ^ state.K;
        state.K =  state.K & ~state.e;
        state.K = state.aM ^ state.K;
        state.K =  state.ax & ~state.K;
        state.bM = state.u ^ state.bM;
        state.aM =  state.u &  ~state.sK;
        state.aM = state.bs ^ state.aM;
        state.bs = state.sK | state.aC;
        state.bs = state.aP ^ state.bs;
        state.bs =  state.bv & ~state.bs;
        state.bs =  state.aC ^ state.bs;
        state.bs = state.bs &  ~state.e;
        // di, L, bG, ae, aE, bH, bI, bF, bJ and B are first combined with aC while still holding
        // incoming values, before being recycled as scratch for the N/BG/fC and d/fC combinations.
        state.di =  state.di &  ~state.aC;
        state.L =  state.aC & state.L;
        state.L = state.aj ^ state.L;
        state.L = state.aO & state.L;
        state.L = state.bK ^ state.L;
        state.L =  state.bv | state.L;
        state.L = state.PI ^ state.L;
        // f takes the L chain, so from here f differs from the selector used in the first half;
        // the L, PI and FM-block terms below read this new f.
        state.f = state.L ^ state.f;

        // L = aJ | (n ^ (f & ~bU)) uses the new aJ, n and f, and PI = f & ~bO; both are held until
        // the closing XORs at the end of the method.
        state.L = state.f & ~state.bU;
        state.L = state.n ^ state.L;
        state.L =  state.aJ | state.L;
        state.PI = state.f & ~state.bO;
        state.bK =  state.aT ^ state.aC;
        state.aj = state.bK &  ~state.sK;
        state.aj =  state.u ^ state.aj;
        state.l =  state.aj ^ state.l;
        state.bT = state.l ^ state.bT;
        state.bw =  state.bK ^ state.bw;
        state.Ua =  state.bw ^ state.Ua;
        state.cG = state.Ua ^ state.cG;
        state.K = state.cG ^ state.K;
        // zA takes K and then selects among the bV/so combinations; each term is zA & x or zA & ~x
        // XORed with another combination. With bV=1100, so=1010 and zA=1001, K = (zA & bV) ^ bV =
        // 0100.
        state.zA = state.K ^ state.zA;
        state.K = state.zA & state.bV;
        state.K = state.bV ^ state.K;
        state.cG = state.P ^ state.zA;
        state.Ua = state.zA & state.bV;
        state.Ua = state.so ^ state.Ua;
        state.bw = state.zA & state.bb;
        state.l = state.zA & ~state.bV;
        state.l = state.bV ^ state.l;
        state.aj = state.zA & state.so;
        state.aj = state.bb ^ state.aj;
        state.u = state.zA & state.bQ;
        state.u = state.a2 ^ state.u;
        state.a2 = state.zA & state.a2;
        state.a2 = state.ap ^ state.a2;

        state.aP = state.zA & ~state.Bs;
        state.aP = state.bb ^ state.aP;
        state.bh = state.zA & ~state.bV;
        state.bh = state.so ^ state.bh;
        state.ah = state.zA & ~state.bV;
        state.ah = state.bQ ^ state.ah;
        state.bq = state.zA & state.Bs;
        state.bq = state.Bs ^ state.bq;
        state.aW = state.zA & ~state.P;
        state.aW = state.ap ^ state.aW;
        state.ap = state.zA & state.bV;
        state.ap = state.bQ ^ state.ap;
        // bQ is recycled from bK and bx, then t and bQ are gated by e and ax; aq takes the bQ
        // branch and BK the t branch, so every BK read above sees the incoming BK.
        state.bQ =  state.bK &  ~state.sK;
        state.bQ =  state.bx ^ state.bQ;
        state.t =  state.bQ ^ state.t;
        state.t =  state.t & ~state.e;
        state.t =  state.ax & ~state.t;
        state.bQ = state.bv | state.bK;
        state.bQ =  state.ak ^ state.bQ;
        state.bQ =  state.bQ &  ~state.e;
        state.bQ =  state.bM ^ state.bQ;
        state.bQ =  state.ax & state.bQ;
        state.bQ =  state.aw ^ state.bQ;
        state.aq =  state.bQ ^ state.aq;
        state.p =  state.bK ^ state.p;
        state.p =  state.bv | state.p;
        state.p =  state.bA ^ state.p;
        state.bs =  state.p ^ state.bs;
        state.t =  state.bs ^ state.t;
        state.BK =  state.t ^ state.BK;
        state.bG =  state.bG &  ~state.aC;
        state.ae =  state.aC & state.ae;
        state.ae = state.aO & state.ae;
        state.aE = state.aC & ~state.aE;
        state.aE = state.bL ^ state.aE;
        state.aE = state.aO & state.aE;
        state.aE =  state.di ^ state.aE;
        state.aE = state.bv | state.aE;
        state.bH =  state.aC & state.bH;
        state.bH = state.ai ^ state.bH;
        state.bH = state.aO & state.bH;
        state.bH = state.bG ^ state.bH;
        state.bH =  state.bv | state.bH;
        state.bH = state.J ^ state.bH;
        state.b = state.bH ^ state.b;
        state.bH = state.bv | state.aC;
        state.bH = state.aM ^ state.bH;
        state.bH =  state.e | state.bH;
        state.bI =  state.aC & ~state.bI;
        state.bI = state.x ^ state.bI;
        state.x = state.sK | state.aC;
        state.x = state.bv | state.x;
        state.x = state.af ^ state.x;
        state.bH = state.x ^ state.bH;
        state.bH =  state.ax & ~state.bH;
        state.bH = state.bT ^ state.bH;
        state.N = state.bH ^ state.N;
        // N takes bH, and N, BG and bt give the terms used with fC: bH = BG | N, bT = bt | bH, x =
        // N ^ BG, af = bt | x, aM = x & ~bt, J = x ^ bt, bG = BG & ~N, di = (N & BG) ^ bt and bL =
        // N & ~BG.
        state.bH = state.BG | state.N;
        state.bT = state.bt | state.bH;
        state.bH =  state.bt | state.bH;
        state.bH = state.N ^ state.bH;
        state.x = state.N ^ state.BG;
        state.af = state.bt | state.x;
        state.aM = state.x & ~state.bt;
        state.J = state.x ^ state.bt;
        state.bG = state.BG &  ~state.N;
        state.ai = state.BG & ~state.bG;
        state.ai = state.bt | state.ai;
        state.ai = state.bG ^ state.ai;
        // bR, aM, v, t and bs are finished with bG or bL while fC still holds its incoming value;
        // t becomes N ^ ((BG | bL) & ~bt).
        state.bR = state.bG ^ state.bR;
        state.aM = state.bG ^ state.aM;
        state.di = state.N & state.BG;
        state.di = state.di ^ state.bt;
        state.bL = state.N & ~state.BG;
        state.t = state.BG | state.bL;
        state.af = state.t ^ state.af;
        state.t = state.t & ~state.bt;
        state.t = state.N ^ state.t;
        state.bs = state.bt | state.bL;
        state.bs = state.x ^ state.bs;
        state.x = state.bL & ~state.bt;
        state.v = state.bL ^ state.v;
        // bF, aE and fC close the aC-selected chain; fC takes aE and selects the next block, in
        // which each result is gated by X using X & ~y or X & y.
        state.bF = state.aC &  ~state.bF;
        state.bF = state.bo ^ state.bF;
        state.bF = state.aO & ~state.bF;
        state.bF = state.bI ^ state.bF;
        state.aE = state.bF ^ state.aE;
        state.fC = state.aE ^ state.fC;
        state.bH = state.bH & ~state.fC;
        state.bH = state.J ^ state.bH;
        // aE, aQ, U, bG, bH, di and v are each an fC-gated N/BG term, then X-gated and XORed with
        // another term; for example U = t ^ (X & ~(aM ^ (fC & ~U))), where U starts as bt | BG.
        state.aE = state.aQ & state.fC;
        state.aE = state.U ^ state.aE;
        state.aE = state.X & ~state.aE;
        state.t = state.fC | state.t;
        state.S = state.fC & ~state.S;
        state.S = state.af ^ state.S;
        state.aQ = state.aQ & state.fC;
        state.aQ = state.bT ^ state.aQ;
        state.aE = state.aQ ^ state.aE;
        state.aQ = state.bG & ~state.fC;
        state.aQ = state.bG ^ state.aQ;
        state.aQ = state.X & ~state.aQ;
        state.aQ = state.S ^ state.aQ;
        state.bs = state.fC & ~state.bs;
        state.bs = state.J ^ state.bs;
        state.U = state.fC & ~state.U;
        state.U = state.aM ^ state.U;
        state.U = state.X & ~state.U;
        state.U = state.t ^ state.U;
        state.bG = state.fC & ~state.bG;
        state.bG = state.N ^ state.bG;
        state.bG = state.X & ~state.bG;
        state.bG = state.bH ^ state.bG;
        state.ai = state.ai ^ state.fC;
        state.bH = state.fC & ~state.di;
        state.bH = state.N ^ state.bH;
        state.bH =  state.bH & state.X;
        state.bH = state.ai ^ state.bH;
        state.di = state.fC | state.di;
        state.di = state.J ^ state.di;
        state.di = state.X & ~state.di;
        // J, bs and x take fC and BG; x then absorbs BG and is XORed into di, after which x is
        // reset to fC & ~BG for the d/fC combinations below.
        state.J = state.BG | state.fC;
        state.v = state.v & state.fC;
        state.v = state.bR ^ state.v;
        state.v = state.X & ~state.v;
        state.v = state.bs ^ state.v;
        state.bs = state.fC & ~state.BG;
        state.x =  state.x & state.fC;
        state.x =  state.BG ^ state.x;
        state.di =  state.x ^ state.di;
        state.x = state.fC & ~state.BG;

        state.bJ = state.aC & state.bJ;
        state.bJ = state.aV ^ state.bJ;
        state.ae =  state.bJ ^ state.ae;
        state.ae = state.ae & ~state.bv;
        state.B = state.aC & ~state.B;
        state.B = state.bB ^ state.B;
        state.bC = state.B ^ state.bC;
        state.ae = state.bC ^ state.ae;
        state.h =  state.ae ^ state.h;
        state.aH =  state.h & ~state.aH;
        state.aH = state.an ^ state.aH;
        state.az = state.aH ^ state.az;
        state.I = state.az ^ state.I;
        state.ag = state.I ^ state.ag;
        state.aA =  state.ag ^ state.aA;
        // aA, yk, aT and A give the final selection for pR, d and WB: az = aA & yk, al = aA & ~yk,
        // I = aA ^ yk, and ag = ((aT & ~(yk | aA)) & A) ^ al, where al is still yk ^ aT. With
        // aA=1100 and yk=1010: az=1000, al=0100, I=0110.
        state.ag =  state.yk & ~state.aA;
        state.I =  state.aT &  state.ag;
        state.az =  state.aA &  state.yk;
        state.an =  state.aT &  state.az;
        state.an =  state.ag ^ state.an;
        state.an =  state.A | state.an;
        state.ag =  state.yk |  state.aA;
        state.ag =  state.aT & ~state.ag;
        state.ag =  state.ag & state.A;
        state.ag =  state.al ^ state.ag;
        state.al =  state.aA & ~state.yk;
        state.h =  state.aT &  state.al;
        state.h =  state.al ^ state.h;
        state.h =  state.h &  state.A;
        state.I =  state.al ^ state.I;
        state.bC =  state.A | state.I;
        state.I =  state.I &  state.A;
        state.al =  state.yk | state.al;
        state.B =  state.aT &  state.al;
        state.B =  state.az ^ state.B;
        state.I =  state.B ^ state.I;
        state.al =  state.al ^ state.aT;
        state.al =  state.A &  state.al;
        state.al =  state.bc ^ state.al;
        // aa gates each branch by AND or AND-NOT, and ax then clears (bc, ag) or sets (bi) whole
        // lanes at the end of those chains.
        state.al =  state.aa & ~state.al;
        state.bc =  state.aA & ~ state.A;
        state.bc =  state.bi ^ state.bc;
        state.bc =  state.aa & ~state.bc;
        state.bc =  state.I ^ state.bc;
        state.bc =  state.bc & ~state.ax;
        state.I =  state.aA ^ state.yk;
        state.be =  state.I ^ state.be;
        state.be =  state.aa &  state.be;
        state.be =  state.ag ^ state.be;
        state.ag =  state.aT & ~state.I;
        state.ag =  state.yk ^ state.ag;
        state.bi =  state.A | state.ag;
        state.ag =  state.A | state.ag;
        state.B =  state.aT & ~ state.I;
        state.B =  state.aA ^ state.B;
        state.ag =  state.B ^ state.ag;
        state.ag =  state.aa & ~state.ag;
        state.ag =  state.bC ^ state.ag;
        state.ag =  state.ag & ~state.ax;
        state.bC =  state.aT & ~ state.I;
        state.bC =  state.A | state.bC;
        state.az =  state.aT & ~state.aA;
        state.az =  state.I ^ state.az;
        state.az =  state.az ^ state.A;
        state.aY =  state.aA ^ state.aY;
        state.an =  state.aY ^ state.an;
        state.gv =  state.an ^ state.gv;
        state.ag =  state.gv ^ state.ag;
        // pR takes this branch; Ua, still (zA & bV) ^ so, is then cleared wherever the new pR is
        // 1, while every pR read in the b block used the incoming pR.
        state.pR =  state.ag ^ state.pR;
        state.Ua =  state.Ua &  ~state.pR;
        state.ag =  state.aa &  state.aY;
        state.ag =  state.az ^ state.ag;
        state.bc =  state.ag ^ state.bc;
        // d takes bc, then d, fC and BG give the terms stored in bc, ag, az, gv, an, bB, bJ, aV,
        // x, bR, ai, J, t, aM, S, bT, af and bF. af = (d & ~BG) ^ d reduces to d & BG, and t = fC
        // & ~d gives aM = fC & d; with d=1100, BG=1010 and fC=1010: af=1000, t=0010, aM=1000.
        state.d =  state.bc ^ state.d;
        state.bc =  state.d ^ state.fC;
        state.ag =  state.BG | state.d;
        state.ag =  state.bc ^ state.ag;
        state.az =  state.d & ~state.fC;
        state.gv =  state.az & ~state.BG;
        state.an =  state.az & ~state.BG;
        state.bB = state.fC | state.az;
        state.bJ =  state.bB & ~state.BG;
        state.aV =  state.bB & ~state.BG;
        state.aV =  state.fC ^ state.aV;
        state.x =  state.az ^ state.x;
        state.bR =  state.az & ~state.BG;
        state.bR =  state.fC ^ state.bR;
        state.ai =  state.d | state.fC;

        state.J =  state.ai ^ state.J;
        state.ai =  state.d & ~state.BG;
        state.t =  state.fC & ~state.d;
        state.an =  state.t ^ state.an;
        state.aM =  state.fC & ~state.t;
        state.bJ =  state.aM ^ state.bJ;
        state.S = state.BG | state.aM;
        state.S =  state.t ^ state.S;
        state.bT =  state.t & ~state.BG;
        state.bT =  state.bB ^ state.bT;
        state.bB =  state.t ^ state.BG;
        state.af =  state.d & ~state.BG;
        state.af =  state.d ^ state.af;
        state.bF =  state.d & state.fC;
        state.bF =  state.bF & ~state.BG;
        state.bF =  state.aM ^ state.bF;
        // bi collects aY, bC and be under aa and ax and goes into WB, then is recycled for the
        // final FM branch.
        state.bi =  state.aY ^ state.bi;
        state.bi =  state.aa & state.bi;
        state.bC =  state.aY ^ state.bC;
        state.bi =  state.bC ^ state.bi;
        state.bi =  state.bi | state.ax;
        state.bi =  state.be ^ state.bi;
        state.WB =  state.bi ^ state.WB;
        state.bi =  state.aT & state.aA;
        state.bi =  state.I ^ state.bi;
        state.I =  state.A & state.bi;
        state.I =  state.aY ^ state.I;
        state.al =  state.I ^ state.al;
        state.bi =  state.A & ~state.bi;
        state.bi =  state.B ^ state.bi;
        state.bi =  state.aa & state.bi;
        state.bi =  state.h ^ state.bi;
        state.bi =  state.ax | state.bi;
        state.bi =  state.al ^ state.bi;
        // FM takes the last aA branch and, with dc, n and the n/dc terms (bO, aZ, bP, bU, F), is
        // gated by the new f, with the new aJ masking several results. bi = dc ^ (FM & dc) reduces
        // to dc & ~FM; with FM=1100 and dc=1010, bi=0010 before f & ~bi.
        state.FM =  state.bi ^ state.FM;
        state.bi =  state.FM & state.dc;
        state.bi = state.dc ^ state.bi;

        state.bi = state.f & ~state.bi;
        state.al =  state.FM & state.bO;
        state.al = state.dc ^ state.al;
        // h reads al before al is overwritten with the same expression, so both end up as f &
        // ~((FM & bO) ^ dc).
        state.h = state.f & ~ state.al;
        state.al = state.f & ~ state.al;
        state.B = state.dc ^  state.FM;
        state.B = state.f & ~ state.B;

        state.I = state.FM & state.aZ;
        state.I = state.aZ ^ state.I;
        state.aY = state.f & ~ state.FM;
        state.be = state.FM & state.dc;
        state.be = state.bU ^ state.be;
        state.be = state.f & ~ state.be;
        state.bC = state.FM & ~state.bO;
        state.bC = state.bP ^ state.bC;
        state.aY = state.bC ^ state.aY;
        state.bi = state.bC ^ state.bi;
        state.bi =  state.bi & ~state.aJ;
        state.bC = state.FM & ~state.dc;
        state.bC = state.bP ^ state.bC;
        state.bC = state.f & state.bC;
        state.aM = state.FM & state.bP;
        state.aM = state.bP ^ state.aM;
        state.bI = state.FM & ~state.bP;
        state.bI = state.n ^ state.bI;
        state.B = state.bI ^ state.B;
        state.B =  state.B & ~state.aJ;

        // F still holds dc | n, so FM & ~F is FM & ~dc & ~n; it is then cleared where f is 1 and
        // set where aJ is 1.
        state.F = state.FM & ~ state.F;
        state.F = state.F & ~ state.f;
        state.F =  state.aJ | state.F;
        state.F = state.aY ^ state.F;
        state.aY = state.FM & state.n;
        state.aY = state.bU ^ state.aY;
        state.aY = state.f & ~ state.aY;
        state.bI = state.FM & state.dc;
        state.bI = state.f & ~ state.bI;
        state.bI = state.I ^ state.bI;
        state.bI = state.bI & ~state.aJ;

        // The method ends by folding bL = dc ^ (FM & ~bP) into PI, itself f & ~bO, and PI into L,
        // so L's final value depends on f, FM, n, dc and aJ.
        state.bL = state.FM & ~state.bP;
        state.bL = state.dc ^ state.bL;
        state.PI = state.bL ^ state.PI;
        state.L = state.PI ^ state.L;
    }

}
