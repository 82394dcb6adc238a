package unnamed;

/**
 * Script interpreter.
 * Each instance is a bytecode interpreter with its own value stack,
 * call frames, and local slots. Instances form a tree: children belong
 * to the effect that spawned them and are stopped together with their parent.
 *
 * Pooled instances are created once and reused by {@link #call} for
 * synchronous function calls.
 */
public final class Effect2 implements Debugger.Traceable {

	private static boolean debugEnabled;

	/** Buffer sizes requested for the next child effect; reset once consumed */
	private static int pendingStackSize;
	private static int pendingBufSize;

	/** Currently running effect - read by {@link #stackTrace()} when an error is raised */
	private static Effect2 currentEffect;

	private static int pendingRegSize;
	private static int pendingPriority;

	public static final ObjectHashMap globals;

	private final Variant returnVal;
	private ObjectHashMap functions;
	private ObjectHashMap variables;
	private float[] floats;
	private int[] ints;
	private String[] stringTable;
	/** Effects registered by the script built-ins; the last entry is the one allowed to run (see {@link #canRun}) */
	private static final ObjectList activeEffects;
	private ObjectList children;

	private static final Variant[] returnValues;
	private Effect2 parent;
	private static final Effect2[] pool;
	private static final int[] maxPriority;
	private static final int[] callCounts;
	private static int poolIndex;

	private int layer;
	private Variant[] slots;
	private FunctionDef func;
	private int priority;
	private int callDepth;
	private Variant[] stack;
	private ScriptHost host;
	private int frameBase;
	private short[] code;
	private boolean started;
	private boolean suspended;
	private String scriptName;
	private int pc;
	private boolean running;
	private int sp;
	private boolean pooled;
	private CallFrame[] callFrames;
	private ObjectList funcStack = new ObjectList();
	private ObjectList childStack = new ObjectList();
	private int memBytes;
	private int waiting;
	private int serial;
	private static int frameSerial;
	private final int id;
	private static int idCounter;
	private static StringBuffer nameBuilder;
	private static final Variant[][] argPools;
	private static MemoryBuffer memoryBuffer;
	private static Object sentinel;

	static {
		memoryBuffer = new MemoryBuffer(1048576, 2097152);
		MemoryBudget.register(memoryBuffer);
		globals = new ObjectHashMap(128);
		pool = new Effect2[6];
		argPools = new Variant[6][];
		returnValues = new Variant[9];
		for (int i = 0; i < pool.length; i++) {
			pool[i] = new Effect2(null, 16, 32, 128);
			pool[i].pooled = true;
			Variant[] arg3 = new Variant[9];
			for (int i1 = 0; i1 < arg3.length; i1++) {
				arg3[i1] = new Variant();
			}
			argPools[i] = arg3;
			returnValues[i] = new Variant();
		}
		poolIndex = 1;
		sentinel = new Object();
		frameSerial = 0;
		idCounter = 0;
		nameBuilder = new StringBuffer();
		activeEffects = new ObjectList();
		maxPriority = new int[8];
		callCounts = new int[2];
	}

	/**
	 * Builds an effect with its own function and variable tables bound to a host
	 */
	private Effect2(final ScriptHost host, final int stackSize, final int regSize, final int bufSize) {
		this.returnVal = new Variant();
		this.functions = new ObjectHashMap(256);
		this.variables = new ObjectHashMap(128);
		this.children = new ObjectList();
		this.id = ++idCounter;
		this.init(host, stackSize, regSize, bufSize);
	}

	/**
	 * Builds a child effect that shares the function and variable tables
	 * of {@code parent}, but runs on its own value stack
	 *
	 * @param parent the effect that spawns this one
	 */
	private Effect2(final Effect2 parent) {
		this.returnVal = new Variant();
		this.functions = parent.functions;
		this.variables = parent.variables;
		this.children = new ObjectList();
		this.id = ++idCounter;

		// Any missing size makes the child use default sizes; the pending sizes are cleared only
		// when they are used.
		if (pendingStackSize < 1 || pendingRegSize < 1 || pendingBufSize < 1) {
			this.init(parent.host, 16, 32, 64);
		} else {
			this.init(parent.host, pendingStackSize, pendingRegSize, pendingBufSize);
			pendingStackSize = 0;
			pendingRegSize = 0;
			pendingBufSize = 0;
		}
		this.parent = parent;
		this.scriptName = parent.scriptName;
	}

	/**
	 * Runs the bytecode loop until the script ends or the effect starts waiting
	 * (the loop is re-entered later to resume)
	 *
	 * @return true when the script has finished executing
	 */

	private boolean execute() {
		from_1:
		while (this.waiting == 0 && this.pc < this.code.length) {
			++callCounts[1];
			// The short is widened without sign so the operand is read from the full 16 bits; e.g.
			// 0x8043 gives opcode 3 and arg 1026, i.e. operand 2.
			final int instruction = this.code[this.pc++] & 0xffff;
			// low 5 bits: opcode, high bits: operand biased by 1024
			final int nextCode = instruction & 0x1f;
			final int arg = instruction >> 5;
			// Operands are stored biased by 1024, so i2 ranges from -1024 to 1023 while jump
			// targets use the unbiased arg directly.
			final int i2 = arg - 1024;
			if (Debugger.enabled) {
				Debugger.trace(this, this.func.owner, this.func.name, this.pc - 1, nextCode);
			}
			switch (nextCode) {
				case 1 -> {
					this.stack[this.sp].setBoolean(i2 != 0);
					++this.sp;
				}
				case 2 -> {
					this.stack[this.sp].setInt(i2);
					++this.sp;
				}
				case 3 -> {
					this.stack[this.sp].setInt(this.ints[i2]);
					++this.sp;
				}
				case 4 -> {
					this.stack[this.sp].setString(this.stringTable[i2]);
					++this.sp;
				}
				case 5 -> {
					final Variant v = this.slots[this.frameBase + i2].resolve();
					this.stack[this.sp].assign(v);
					++this.sp;
				}
				case 6 -> {
					final Variant v = this.resolveOperand(i2, false);
					this.stack[this.sp].assign(v);
					++this.sp;
				}
				case 7 -> {
					--this.sp;
					Variant v = this.slots[this.frameBase + i2];
					// a reference slot is followed unless a reference is stored into it
					if (v.getType() == 6 && this.stack[this.sp].getType() != 6) {
						v = v.resolve();
					}
					v.assign(this.stack[this.sp]);
				}
				case 8 -> this.assign(i2);
				case 9 -> --this.sp;
				case 10 -> {
					this.stack[this.sp].reset();
					++this.sp;
				}
				case 11 -> {
					this.sp -= 2;
					this.slots[this.frameBase + i2].resolve().binaryOp(this.stack[this.sp], this.stack[this.sp + 1].asInt());
				}
				case 12 -> this.storeIndexed(i2);
				case 13 -> {
					--this.sp;
					final int objNum = this.stack[this.sp].asInt();
					final String s = this.stringTable[i2];
					int args = this.argCount(s);
					final String funcName = this.popFunctionName(s, args);
					String name;
					if (funcName != null) {
						name = funcName;
						--args;
					} else {
						name = s;
					}
					FunctionDef func = this.resolveFunction(name, args);
					if (func != null) {
						this.funcStack.append(func);
						this.pushCall(objNum, func, args);
						this.childStack.append(Effect2.sentinel);
					}
				}
				case 14 -> {
					// At depth zero the outermost function is returning, so the pc is moved past
					// the end and execute reports the script as finished.
					if (this.callDepth < 1) {
						this.pc = this.code.length;
					} else {
						this.funcStack.removeLast();
						this.popCall();
						// stop the children spawned by the returning function
						while (true) {
							final Object element = this.childStack.removeLast();
							if (element == sentinel) {
								continue from_1;
							}
							((Effect2) element).stop();
						}
					}
				}
				case 15 -> {
					--this.sp;
					if (!this.stack[this.sp].asCondition()) {
						this.pc = arg;
					}
				}
				case 16 -> this.pc = arg;
				case 17 -> {
					// The compared value stays on the stack when there is no match so the next
					// comparison can reuse it; it is dropped only on a match.
					if (this.stack[this.sp - 1].equals(this.stack[this.sp - 2])) {
						this.sp -= 2;
						this.pc = arg;
					} else {
						--this.sp;
					}
				}
				case 18 -> this.stack[this.sp - 1].unaryOp(i2);
				case 19 -> {
					--this.sp;
					this.stack[this.sp - 1].binaryOp(this.stack[this.sp], i2);
				}
				case 20 -> {
					final Variant v = this.slots[i2 + this.frameBase];
					this.stack[this.sp].setRefer(v);
					++this.sp;
				}
				case 21 -> {
					final Variant v5 = this.resolveOperand(i2, true);
					this.stack[this.sp].setRefer(v5);
					++this.sp;
				}
				case 22 -> {
					--this.sp;
					this.slots[this.frameBase + i2].assign(this.stack[this.sp]);
				}
				case 23 -> {
					final Variant v6 = this.slots[this.frameBase + i2];
					ObjectList list2;
					if ((list2 = v6.getArray()) == null) {
						list2 = new ObjectList();
						v6.setArray(list2);
					}
					--this.sp;
					list2.add(new Variant(this.stack[this.sp]));
				}
				case 24 -> {
					if (this.stack[this.sp - 1].asCondition()) {
						this.pc = arg;
					}
				}
				case 25 -> {
					if (!this.stack[this.sp - 1].asCondition()) {
						this.pc = arg;
					}
				}
				case 26 -> {
					// When debug is off the following i2 instructions are skipped; when it is on
					// they run.
					if (!Effect2.debugEnabled) {
						this.pc += i2;
					}
				}
				case 27 -> {
					this.stack[this.sp].setFloat(this.floats[i2]);
					++this.sp;
				}
				case 28 -> {
					final Variant v7 = this.slots[this.frameBase + i2];
					ObjectHashMap map2;
					if ((map2 = v7.getMap()) == null) {
						map2 = new ObjectHashMap();
						v7.setMap(map2);
					}
					--this.sp;
					final Variant value = this.stack[this.sp];
					--this.sp;
					final Variant key = this.stack[this.sp];
					map2.put(new Variant(key), new Variant(value));
				}
				default -> throw new GameException("Invalid command " + nextCode);
			}
		}
		// Returning false while waiting lets update call execute again on a later frame, resuming
		// at the saved pc.
		return this.pc >= this.code.length;
	}

	/**
	 * Walks a chain of reference/array accesses starting from {@code current}
	 * without auto-creating missing entries
	 *
	 * @param current the base variant
	 * @param start   the index of the first parameter on the stack
	 * @param count   the number of parameters
	 * @return the resolved variant, or null when an entry is missing
	 */
	private Variant readPath(Variant current, int start, int count) {
		Variant next;
		for (int i = 0; i < count; ++i) {
			final Variant arg = this.stack[start + i];
			switch (current.getType()) {
				case 5: {
					final ObjectList list = current.getArray();
					final int index = arg.asInt();
					// An index past the end gives null without growing the array, unlike walkPath.
					if (list.size() <= index) {
						return null;
					}
					next = (Variant) list.get(index);
					break;
				}
				case 8: {
					next = current.getMapValue(arg);
					if (next == null) {
						return null;
					}
					break;
				}
				default: {
					throw new GameException("Unable to access " + arg);
				}
			}
			current = next;
		}
		return current.resolve();
	}

	/**
	 * 获取变量，如果没有获取到则新建一个变量，填入指定的变量表中
	 *
	 * @param parent 变量表
	 * @param key    变量名
	 * @return 找到或新建的变量
	 */
	private static Variant lookupOrCreate(final ObjectHashMap parent, final String key) {
		Variant current = (Variant) parent.get(key);
		if (current == null) {
			current = new Variant();
			parent.put(key, current);
		}
		return current;
	}

	/**
	 * 在当前虚拟机扩展函数哈希表上查找指定名称的函数
	 * 如果找到了这个函数，则返回，否则作为内置函数调用，将返回值加入调用栈顶
	 *
	 * @param funcName 函数名
	 * @param argCount 参数个数
	 * @return 找到的函数，否则为 null
	 */
	private FunctionDef resolveFunction(final String funcName, final int argCount) {
		FunctionDef nextFunc = (FunctionDef) this.functions.get(funcName);
		if (nextFunc == null) {
			// Pooled effects use the argument pool of the current nesting level so a nested
			// synchronous call does not overwrite the arguments of the caller.
			final Variant[] args = Effect2.argPools[this.pooled ? Effect2.poolIndex : 0];
			this.sp -= argCount;
			for (int i = 0; i < argCount; ++i) {
				args[i].assign(this.stack[this.sp + i]);
			}
			final Variant result = this.callNative(funcName, args);
			// The native result is pushed even when it is null, so assign must accept null here;
			// the stack depth then matches a script call.
			this.stack[this.sp].assign(result);
			++this.sp;
			// Returning null tells opcode 13 that the call already completed natively and no frame
			// should be pushed.
			nextFunc = null;
		}
		return nextFunc;
	}

	/**
	 * Moves the runnable active effect with the highest layer/serial key
	 * to the end of the run queue and resets the per-frame counters
	 */
	public static void tickAll() {
		int longest = -1;
		int best = Effect2.activeEffects.size() - 1;
		int topKey = -1;
		int j = 0;
		while (j <= best) {
			final Effect2 effect = (Effect2) Effect2.activeEffects.get(j);
			// Suspended effects and effects whose dialog engine is not finished are never moved to
			// the front of the run order.
			if (effect.suspended || !effect.host.getEngine().isFinished()) {
				++j;
			} else {
				// The sort key puts layer in the high 16 bits and frame serial in the low bits, so
				// a higher layer always wins; e.g. layer 2 serial 5 gives 131077.
				final int packed = effect.layer << 16;
				final int key = effect.serial | packed;
				if (key < topKey) {
					++j;
				} else {
					topKey = key;
					longest = j;
					++j;
				}
			}
		}
		if (longest >= 0 && longest != best) {
			Effect2.activeEffects.swap(longest, best);
		}
		for (int i = 0; i < Effect2.maxPriority.length; ++i) {
			Effect2.maxPriority[i] = 0;
		}
		Effect2.callCounts[0] = Effect2.callCounts[1];
		Effect2.callCounts[1] = 0;
		// The Debug global is read once per frame, which sets whether opcode 26 skips its block.
		final Variant debugVar = getGlobalAsync("Debug");
		if (debugVar != null) {
			Effect2.debugEnabled = debugVar.isTrue();
		} else {
			Effect2.debugEnabled = false;
		}
		Effect2.frameSerial = 0;
	}

	/**
	 * Assigns the top of stack to a variable (and optional nested path).
	 *
	 * @param base encoded base slot (-1 = variable table, other negative = globals, non-negative = local slot)
	 */
	private void assign(final int base) {
		final Variant value = this.stack[this.sp - 1];
		int depth = this.stack[this.sp - 2].asInt();
		// The stack holds path entries, then depth, then the value; all depth+2 entries are popped
		// together.
		this.sp -= depth + 2;
		int pathIndex = this.sp;
		Variant target;
		if (base >= 0) {
			target = this.slots[this.frameBase + base].resolve();
		} else {
			ObjectHashMap map;
			if (base == -1) {
				map = this.variables;
			} else {
				map = globals;
			}
			// For table bases the first path entry is the variable name, so depth 1 assigns
			// straight to the variable.
			target = lookupOrCreate(map, this.stack[pathIndex].getString()).resolve();
			if (depth == 1) {
				target.assign(value);
				return;
			}
			++pathIndex;
			--depth;
		}
		this.walkPath(target, pathIndex, depth).assign(value);
	}

	/**
	 * Removes a global variable
	 */
	public static void removeGlobalAsync(final String name) {
		removeVariable(globals, name);
	}

	/**
	 * Kicks off a new script or function execution
	 *
	 * @param name the function name (encoded with its argument count)
	 * @param arg  extra arguments
	 */

	private void start(final String name, final Variant[] arg) {
		// A nonzero pc means the effect has already started, so a repeat start does nothing.
		if (this.pc != 0) {
			return;
		}
		this.setupFunction(name);
		this.pushArgs(this.argCount(name), arg);
		this.funcStack.append(this.func);
		this.childStack.append(Effect2.sentinel);
		this.started = true;
	}

	/**
	 * Extracts the argument count encoded at the tail of a function name
	 * (the name string ends with a single decimal digit 0-9)
	 *
	 * @param name encoded function name
	 * @return argument count
	 */
	private int argCount(final String name) {
		// Only a single trailing digit is read, so counts above 9 cannot be encoded; "Main_0"
		// gives 0.
		return name.charAt(name.length() - 1) - 48;
	}

	/**
	 * Returns the number of effects updated so far in the current frame
	 */
	public static int getFrameSerial() {
		return Effect2.frameSerial;
	}

	/**
	 * 读取栈顶的路径长度，按路径取出变量（deep 为 true 时自动创建缺失的项）
	 *
	 * @param base 变量位置（-1 为变量表，其他负数为全局表，非负数为局部槽位）
	 * @param deep 是否自动创建缺失的项
	 * @return 取到的变量
	 */
	private Variant resolveOperand(final int base, final boolean deep) {
		Variant root;
		int depth = this.stack[this.sp - 1].asInt();
		this.sp -= depth + 1;
		int pathIndex = this.sp;
		Variant v2;
		if (base < 0) {
			ObjectHashMap map;
			if (base == -1) {
				map = this.variables;
			} else {
				map = globals;
			}
			root = lookupOrCreate(map, this.stack[pathIndex].getString()).resolve();
			if (depth == 1) {
				return root;
			}
			++pathIndex;
			--depth;
		} else {
			root = this.slots[this.frameBase + base].resolve();
		}
		if (deep) {
			v2 = this.walkPath(root, pathIndex, depth);
		} else {
			v2 = this.readPath(root, pathIndex, depth);
		}
		return v2;
	}

	/**
	 * Walks a chain of reference/array accesses starting from {@code current},
	 * auto-creating missing map/array entries
	 *
	 * @param current base variant
	 * @param start   index of the first parameter on the stack
	 * @param count   number of parameters
	 * @return the resolved variant
	 */
	private Variant walkPath(Variant current, int start, int count) {
		Variant next;
		for (int i = 0; i < count; ++i) {
			final Variant arg = this.stack[start + i];
			switch (current.getType()) {
				case 8: {
					next = current.getMapValue(arg);
					if (next == null) {
						next = current.putMapEntry(arg, new Variant());
						break;
					}
					break;
				}
				case 5: {
					next = current.arrayElementAt(arg.asInt());
					break;
				}
				default: {
					throw new GameException("Unable to access " + arg);
				}
			}
			current = next;
		}
		return current.resolve();
	}

	/**
	 * Looks up a variable by name, returning null if missing
	 */
	private static Variant getVariable(final ObjectHashMap parent, final String key) {
		return (Variant) parent.get(key);
	}

	/**
	 * Looks up a global variable by name
	 */
	public static Variant getGlobalAsync(final String key) {
		return getVariable(globals, key);
	}

	/**
	 * 加载脚本中的函数，并按需启动主函数
	 *
	 * @param priority 为 true 时启动 Main_0
	 * @return 新建的虚拟机
	 */
	public static Effect2 create(final ScriptHost host, final int stackSize, final int regSize, final int bufSize, final String path, final boolean priority) {
		final Effect2 effect = new Effect2(host, stackSize, regSize, bufSize);
		effect.load(path, priority);
		return effect;
	}

	/**
	 * Starts the function named by {@code args[0]} in a new child effect
	 */
	private Effect2 spawn(final Effect2 mainEff, final String funcName, final Variant[] args, final boolean priority) {
		Effect2 eff;
		if (priority) {
			eff = this.root();
		} else if (!mainEff.pooled) {
			eff = mainEff;
		} else {
			eff = mainEff.parent;
		}
		// The child shares the function and variable tables of eff; a pooled caller passes its
		// parent because pooled effects drop those tables after the call.
		final Effect2 child = new Effect2(eff);
		final int argCount = this.argCount(funcName) - 1;
		// The target name is rebuilt with the count of the remaining arguments; e.g. name "Run"
		// and spawn arity 3 give "Run_2".
		Effect2.nameBuilder.append(args[0].getString()).append('_').append(argCount);
		final String addFuncName = Effect2.nameBuilder.toString();
		Effect2.nameBuilder.setLength(0);

		// Arguments are shifted down by one to drop the function name held in args[0].
		for (int i = 0; i < argCount; ++i) {
			args[i].assign(args[i + 1]);
		}
		eff.children.add(child);
		child.start(addFuncName, args);
		// A child spawned from a pooled call gets an extra wait so its first run waits for the
		// following update.
		if (mainEff.pooled) {
			++child.waiting;
		}
		// A pending priority from the sizing built-in applies to only one child and is then
		// cleared.
		if (Effect2.pendingPriority <= 0) {
			child.priority = eff.priority;
		} else {
			child.priority = Effect2.pendingPriority;
			Effect2.pendingPriority = 0;
		}
		final Dialog2 dialog = child.host.getEngine();
		// A child whose priority is lower than the highest priority already run on this dialog
		// this frame runs once at once, because its turn this frame has passed.
		if (child.priority < Effect2.maxPriority[dialog.getId()]) {
			dialog.addPending(child);
			child.execute();
			--child.waiting;
		} else {
			dialog.insertEffect(child);
		}
		return child;
	}

	/**
	 * For the indirect-call built-ins, takes the real function name from the first
	 * argument and shifts the remaining arguments down over it
	 *
	 * @param name     encoded function name
	 * @param argCount argument count
	 * @return the called function name, or null if {@code name} is not an indirect call
	 */
	private String popFunctionName(final String name, int argCount) {
		String cleanName = null;
		// The hash range covers nine consecutive names that differ only in the trailing digit, one
		// for each argument count from 0 to 8.
		if (name.hashCode() >= -1442983381 && name.hashCode() <= -1442983373) {
			cleanName = this.stack[this.sp - argCount].getString();
			// The indirect target must take one argument fewer than the call, because the first
			// argument was the name itself.
			if (this.argCount(cleanName) != argCount - 1) {
				throw new GameException("Don't call function " + cleanName);
			}
			// Each remaining argument is moved down one slot over the name, then sp drops by one
			// so the argument count matches the target.
			while (argCount > 0) {
				this.stack[this.sp - argCount].assign(this.stack[this.sp - argCount + 1]);
				--argCount;
			}
			--this.sp;
		}
		return cleanName;
	}

	/**
	 * Releases the script resource cache
	 */
	public static void releaseCache() {
		Effect2.memoryBuffer.clear();
	}

	/**
	 * Pushes a CallFrame (function, return PC, frame base, stack top)
	 *
	 * @param adjust  adjustment to the frame base
	 * @param newFunc the function to jump into
	 * @param argCount number of arguments
	 */
	private void pushCall(final int adjust, final FunctionDef newFunc, final int argCount) {
		try {
			// The saved stack top excludes the arguments, so popCall leaves only the return value
			// above the caller's stack.
			this.callFrames[this.callDepth].save(this.func, this.pc, this.frameBase, this.sp - argCount);
			++this.callDepth;
		} catch (IndexOutOfBoundsException ex) {
			// The number of nested calls is limited by the size of callFrames, at least 16.
			throw new GameException("Function stack overflow");
		}
		this.func = newFunc;
		this.frameBase += adjust;
		this.stringTable = this.func.strings;
		this.floats = this.func.floats;
		this.ints = this.func.ints;
		this.code = this.func.code;
		this.pc = 0;
	}

	/**
	 * Pushes the arguments of a function call onto the value stack
	 *
	 * @param argCount number of arguments
	 * @param args     the argument pool
	 */
	private void pushArgs(final int argCount, final Variant[] args) {
		for (int i = 0; i < argCount; ++i) {
			this.stack[this.sp++].assign(args[i]);
		}
	}

	/**
	 * 初始化虚拟机
	 */
	private void init(final ScriptHost host, final int stackSize, final int regSize, final int bufSize) {
		this.host = host;
		this.running = true;
		// Each buffer has a lower bound, so requested sizes below 16, 32 or 64 are raised.
		this.callFrames = new CallFrame[Math.max(stackSize, 16)];
		for (int j = 0; j < this.callFrames.length; ++j) {
			this.callFrames[j] = this.new CallFrame();
		}

		this.slots = new Variant[Math.max(bufSize, 64)];
		for (int i = 0; i < this.slots.length; ++i) {
			this.slots[i] = new Variant();
		}

		this.stack = new Variant[Math.max(regSize, 32)];
		for (int k = 0; k < this.stack.length; ++k) {
			this.stack[k] = new Variant();
		}

		// The byte estimate is based on slot count; e.g. 64 slots give (64+32)*28+2048 = 4736
		// bytes, which stop returns to the budget.
		this.memBytes = (this.slots.length + 32) * 28 + 2048;
		MemoryBudget.allocate(this.memBytes);
	}

	/**
	 * Sets a variable (creating it when missing)
	 */
	private static void setVariable(final ObjectHashMap parent, final String title, final Variant value) {
		Variant exist = (Variant) parent.get(title);
		if (exist == null) {
			parent.put(title, new Variant(value));
		} else {
			exist.assign(value);
		}
	}

	/**
	 * Sets a global variable
	 */
	public static void setGlobalAsync(final String name, final Variant value) {
		setVariable(globals, name, value);
	}

	/**
	 * Loads functions from a script file and indexes them by name
	 *
	 * @param path      script file name
	 * @param startMain when true, starts executing {@code Main_0} after loading
	 */

	private void load(final String path, final boolean startMain) {
		this.functions.clear();
		this.variables.clear();
		ScriptResource scriptResource = (ScriptResource) Effect2.memoryBuffer.getBlock(path);
		if (scriptResource == null) {
			scriptResource = ScriptResource.load(path);
			Effect2.memoryBuffer.addBlock(scriptResource);
		}
		for (int i = 0; i < scriptResource.names.length; ++i) {
			final String elementAt = scriptResource.names[i];
			final FunctionDef e = new FunctionDef(path, elementAt, scriptResource.stringRows[i], scriptResource.floatRows[i], scriptResource.intRows[i], scriptResource.shortRows[i]);
			this.functions.put(elementAt, e);
		}
		this.scriptName = path;
		if (startMain) {
			this.priority = 50;
			this.host.getEngine().insertEffect(this);
			this.start("Main_0", null);
		}
	}

	/**
	 * Returns how many bytecode instructions were executed during the previous frame
	 */
	public static int getLastCallCount() {
		return Effect2.callCounts[0];
	}

	/**
	 * Looks up and stages a function for execution (resets pc/frameBase)
	 *
	 * @param name encoded function name (callable with {@link #argCount})
	 */
	private void setupFunction(final String name) {
		final FunctionDef nextFunc = (FunctionDef) this.functions.get(name);
		if (nextFunc != null) {
			this.func = nextFunc;
			this.frameBase = 0;
			this.stringTable = this.func.strings;
			this.floats = this.func.floats;
			this.ints = this.func.ints;
			this.code = this.func.code;
			this.callDepth = 0;
			this.sp = 0;
			this.pc = 0;
			return;
		}
		throw new GameException("Invalid function " + name);
	}

	/**
	 * Pops the top call frame, restoring function/return PC and stack top,
	 * and move the return value (top of stack) down to the call site
	 */

	private void popCall() {
		--this.callDepth;
		final CallFrame v = this.callFrames[this.callDepth];
		this.func = v.func;
		this.frameBase = v.frameBase;
		this.pc = v.returnPc;
		// The return value is copied to the first argument position, and sp ends one above the
		// caller's saved top.
		final int n = v.stackTop + 1;
		if (this.sp != n) {
			this.stack[n - 1].assign(this.stack[this.sp - 1]);
		}
		this.sp = n;
		this.stringTable = this.func.strings;
		this.floats = this.func.floats;
		this.ints = this.func.ints;
		this.code = this.func.code;
	}

	/**
	 * Dispatches a built-in VM call (spawning, waiting, type inspection,
	 * collection helpers) by function name, falling back to the host
	 *
	 * @param name function name
	 * @param args argument pool
	 * @return a variant holding the return value, or null for calls without a result
	 */
	private Variant callNative(final String name, final Variant[] args) {
		Variant variant = null;
		switch (name.hashCode()) {
			case -1323136907: {
				this.returnVal.setInt(this.priority);
				variant = this.returnVal;
				break;
			}
			case -342935076: {
				this.returnVal.setString(this.scriptName);
				variant = this.returnVal;
				break;
			}
			case -979743746: {
				this.returnVal.setBoolean(this.canRun());
				variant = this.returnVal;
				break;
			}
			case -1579197247: {
				final Variant v = new Variant(new NumericValue(args[0]).value);
				this.returnVal.assign(v);
				variant = this.returnVal;
				break;
			}
			case -1316897676: {
				this.returnVal.setBoolean(Effect2.activeEffects.indexOf(this) >= 0);
				variant = this.returnVal;
				break;
			}
			case -448178345: {
				this.returnVal.assign(args[0].removeByKey(args[1]));
				variant = this.returnVal;
				break;
			}
			case -611829181: {
				this.returnVal.setString(args[0].typeName());
				variant = this.returnVal;
				break;
			}
			case -1773536609: {
				if (args[0].getType() == 5) {
					args[0].getArray().clear();
				} else {
					args[0].getMap().clear();
				}
				variant = null;
				break;
			}
			case -791767488:
			case -791767487:
			case -791767486:
			case -791767485:
			case -791767484:
			case -791767483:
			case -791767482:
			case -791767481:
			case -791767480: {
				final Effect2 effect3 = this.spawn(this, name, args, false);
				this.childStack.append(effect3);
				this.returnVal.setInt(effect3.id);
				variant = this.returnVal;
				break;
			}
			case -28462027:
			case -28462026:
			case -28462025:
			case -28462024:
			case -28462023:
			case -28462022:
			case -28462021:
			case -28462020:
			case -28462019: {
				final Effect2 effect4 = this.spawn(this, name, args, true);
				this.returnVal.setInt(effect4.id);
				variant = this.returnVal;
				break;
			}
			case -1161610552:
			case -1161610551:
			case -1161610550:
			case -1161610549:
			case -1161610548:
			case -1161610547:
			case -1161610546:
			case -1161610545:
			case -1161610544: {
				final Effect2 effect5 = this.spawn(this, name, args, false);
				this.returnVal.setInt(effect5.id);
				variant = this.returnVal;
				break;
			}
			case 205528677: {
				this.loadFunctions(args[0].getString());
				variant = null;
				break;
			}
			case 74111469: {
				this.returnVal.setMap(new ObjectHashMap());
				variant = this.returnVal;
				break;
			}
			case 73596374: {
				Logger3.log(args[0].toString());
				variant = null;
				break;
			}
			case -526561474: {
				this.returnVal.setString(args[0].toString());
				variant = this.returnVal;
				break;
			}
			case -526561473: {
				this.returnVal.setString(ValueUtil.format(args[0], args[1].asInt()));
				variant = this.returnVal;
				break;
			}
			case 606431309: {
				final Variant v2 = args[0].setArrayElement(args[1].asInt(), args[2]);
				this.returnVal.assign(v2);
				variant = this.returnVal;
				break;
			}
			case 930210730: {
				this.returnVal.setArray(new ObjectList());
				variant = this.returnVal;
				break;
			}
			case 1237835885: {
				final Variant v3 = args[0].append2(args[1]);
				this.returnVal.assign(v3);
				variant = this.returnVal;
				break;
			}
			case 1434120217: {
				this.returnVal.setString(this.getCurrentFunctionName());
				variant = this.returnVal;
				break;
			}
			case -2060038241: {
				Effect2.activeEffects.remove(this);
				variant = null;
				break;
			}
			case -240364744: {
				if (Effect2.activeEffects.indexOf(this) < 0) {
					Effect2.activeEffects.append(this);
				}
				variant = null;
				break;
			}
			case 168237322: {
				Effect2.pendingStackSize = Math.max(args[0].asInt(), 16);
				Effect2.pendingRegSize = Math.max(args[1].asInt(), 32);
				Effect2.pendingBufSize = Math.max(args[2].asInt(), 64);
				variant = null;
				break;
			}
			case 168237323: {
				Effect2.pendingStackSize = Math.max(args[0].asInt(), 16);
				Effect2.pendingRegSize = Math.max(args[1].asInt(), 32);
				Effect2.pendingBufSize = Math.max(args[2].asInt(), 64);
				Effect2.pendingPriority = args[3].asInt();
				variant = null;
				break;
			}
			case 2001045816: {
				this.returnVal.setInt(args[0].size());
				variant = this.returnVal;
				break;
			}
			case 2004637079: {
				this.unloadScript(args[0].getString());
				variant = null;
				break;
			}
			case 464674174: {
				this.host.getEngine().removeEffect(args[0].asInt());
				variant = null;
				break;
			}
			case 1252859529: {
				this.waiting = 1;
				variant = null;
				break;
			}
			case 1252859530: {
				this.waiting = args[0].asInt();
				variant = null;
				break;
			}
			case 1264181185: {
				this.returnVal.setBoolean(this.hasFunction(args[0].getString()));
				variant = this.returnVal;
				break;
			}
			case 1397383784: {
				final Variant v4 = args[0].copy();
				this.returnVal.assign(v4);
				variant = this.returnVal;
				break;
			}
			case 1538270043: {
				this.returnVal.setObject(this);
				variant = this.returnVal;
				break;
			}
			case 1593011047: {
				if (args[0].getType() == 5) {
					this.returnVal.setInt(args[0].getArray().indexOf(args[1]));
				} else {
					final Object value = args[0].getMap().get(args[1]);
					this.returnVal.setObject(value);
				}
				variant = this.returnVal;
				break;
			}
			case 86957174: {
				this.returnVal.setInt(args[0].size());
				variant = this.returnVal;
				break;
			}
			default: {
				variant = this.host.dispatch(this, name, args);
				break;
			}
		}
		return variant;
	}

	/**
	 * Builds a human-readable call stack for the most recently running effect
	 *
	 * @return call stack message
	 */
	public static String stackTrace() {
		final StringBuffer sb = new StringBuffer("Script function stack\r\n");
		sb.append("\tfrom ").append(Effect2.currentEffect.scriptName).append("\r\n");
		final ObjectList funcStack = Effect2.currentEffect.funcStack;
		for (int i = 0; i < funcStack.size(); ++i) {
			final FunctionDef entry = (FunctionDef) funcStack.get(i);
			sb.append("\tcall ").append(entry.name).append(" (").append(entry.owner).append(")\r\n");
		}
		return sb.toString();
	}

	/**
	 * 对对象的属性做复合赋值，嵌套赋值，有点像树的叶子操作
	 *
	 * @param base 变量位置（-1 为变量表，其他负数为全局表，非负数为局部槽位）
	 */
	private void storeIndexed(final int base) {
		final int operator = this.stack[this.sp - 1].asInt();
		final Variant value = this.stack[this.sp - 2];
		int depth = this.stack[this.sp - 3].asInt();
		// Path, depth, value and operator are popped together before the compound operator is
		// applied.
		this.sp -= depth + 3;
		int pathIndex = this.sp;
		Variant v;
		if (base >= 0) {
			v = this.slots[this.frameBase + base].resolve();
		} else {
			ObjectHashMap parent;
			if (base == -1) {
				parent = this.variables;
			} else {
				parent = globals;
			}
			v = lookupOrCreate(parent, this.stack[pathIndex].getString()).resolve();
			if (depth == 1) {
				v.binaryOp(value, operator);
				return;
			}
			++pathIndex;
			--depth;
		}
		this.walkPath(v, pathIndex, depth).binaryOp(value, operator);
	}

	/**
	 * Removes a variable from a table
	 */
	private static void removeVariable(final ObjectHashMap parent, final String name) {
		parent.remove(name);
	}

	/**
	 * Walks up the parent chain to the top-level root effect
	 */
	public Effect2 root() {
		Effect2 root = this;
		while (root.parent != null) {
			root = root.parent;
		}
		return root;
	}

	/**
	 * Runs this effect for the current frame
	 *
	 * @return true when the effect is no longer running (finished or stopped)
	 */
	public boolean update() {
		if (this.running) {
			if (!this.started || this.suspended) {
				this.serial = -1;
				this.layer = -1;
			} else {
				// Serials count the effects that actually run this frame; effects not running get
				// -1 so tickAll ranks them last.
				this.serial = Effect2.frameSerial++;
				this.layer = -1;
				final int dialogId = this.host.getEngine().getId();
				if (this.priority > Effect2.maxPriority[dialogId]) {
					Effect2.maxPriority[dialogId] = this.priority;
				}
				RenderContext.setScene(this);
				Effect2.currentEffect = this;
				if (this.execute()) {
					this.stop();
				}
				if (this.waiting > 0) {
					--this.waiting;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Whether this effect is a pooled helper
	 */
	public boolean isPooled() {
		return this.pooled;
	}

	/**
	 * Stops this effect, recursively stopping children first
	 */
	public void stop() {
		if (this.running) {
			// A child's stop removes it from this list, so repeatedly stopping the first entry
			// empties it.
			while (this.children.size() > 0) {
				((Effect2) this.children.get(0)).stop();
			}
			if (this.parent != null) {
				this.parent.childStack.remove(this);
				this.parent.children.remove(this);
			}

			activeEffects.remove(this);
			this.running = false;
			// An extra wait makes sure execute does not run again after the effect is stopped.
			++this.waiting;
			MemoryBudget.addRemaining(this.memBytes);
		}
	}

	/**
	 * Whether this effect is currently suspended
	 */
	public boolean isSuspended() {
		return this.suspended;
	}

	/**
	 * Returns the script file name this effect was loaded from / is running
	 */
	public String getScriptName() {

		return this.scriptName;
	}

	/**
	 * Returns the host that owns this effect
	 */
	public ScriptHost getHost() {
		return this.host;
	}

	/**
	 * Removes a previously-loaded script's functions from the function table
	 *
	 * @param name script file name
	 */
	public void unloadScript(final String name) {
		// Only scripts still held in the resource cache are unloaded; otherwise the call does
		// nothing.
		if (Effect2.memoryBuffer.getBlock(name) != null) {
			final ObjectHashMap.MapView iter = this.functions.values();
			final ObjectList removeScripts = new ObjectList();
			while (iter.hasNext()) {
				final FunctionDef function = (FunctionDef) iter.next();
				if (function.owner != null && function.owner.equals(name)) {
					removeScripts.add(function.name);
				}
			}
			for (int i = 0; i < removeScripts.size(); ++i) {
				this.functions.remove(removeScripts.get(i));
			}
		}
	}

	/**
	 * Synchronously invokes a named script function on a pooled effect
	 * and returns its return value
	 *
	 * @param funcName  function name
	 * @param argsLocal argument pool (first argCount entries are passed in)
	 * @return a variant holding the return value
	 */
	public Variant call(String funcName, Variant[] argsLocal) {
		// The pre-increment means nesting starts at index 2; pool entries 0 and 1 are never used
		// by call, and six entries limit nesting to four levels.
		final Effect2 callEff = Effect2.pool[++Effect2.poolIndex];
		callEff.parent = this;
		callEff.host = this.host;
		callEff.scriptName = this.scriptName;
		callEff.functions = this.functions;
		callEff.variables = this.variables;
		callEff.priority = this.priority;
		callEff.setupFunction(funcName);
		callEff.pushArgs(this.argCount(funcName), argsLocal);
		try {
			callEff.funcStack.append(this.func);
			boolean finished;
			do {
				finished = callEff.execute();
			} while (!finished);
			callEff.funcStack.removeLast();
		} catch (Exception ex) {
			--Effect2.poolIndex;
			final Effect2 prev = Effect2.currentEffect;
			Effect2.currentEffect = callEff;
			// Without a previous effect the error was raised during startup, so no script stack is
			// available.
			final String stackTrace = (prev != null) ? stackTrace() : "Initialize error";
			final GameException e = new GameException(stackTrace);
			Effect2.currentEffect = prev;
			ex.printStackTrace(System.out);
			throw e;
		}
		if (callEff.sp > 0) {
			// The result stays in the per-level slot, so it is overwritten by the next call at the
			// same nesting depth.
			Effect2.returnValues[Effect2.poolIndex].assign(callEff.stack[callEff.sp - 1]);
		} else {
			Effect2.returnValues[Effect2.poolIndex].reset();
		}
		// Shared tables and the host are cleared so a pooled effect holds no references between
		// calls.
		callEff.parent = null;
		callEff.host = null;
		callEff.scriptName = null;
		callEff.functions = null;
		callEff.variables = null;
		return Effect2.returnValues[Effect2.poolIndex--];
	}


	/**
	 * Sets the layer used for ordering concurrent scripts
	 *
	 * @param layer layer index
	 */
	public void setLayer(final int layer) {
		this.layer = layer;
	}

	/**
	 * Returns true when the script defines a function with the given name
	 *
	 * @param name function name
	 * @return true if defined
	 */
	public boolean hasFunction(String name) {
		return this.functions.get(name) != null;
	}

	/**
	 * Resumes this effect (and every child)
	 */

	public void resume() {
		for (int i = 0; i < this.children.size(); ++i) {
			((Effect2) this.children.get(i)).resume();
		}
		this.suspended = false;
		if (this.waiting > 0) {
			--this.waiting;
		}
	}

	/**
	 * Suspends this effect (and every child)
	 */

	public void suspend() {
		int i = 0;
		while (i < this.children.size()) {
			((Effect2) this.children.get(i)).suspend();
			++i;
		}
		this.suspended = true;
		++this.waiting;
	}

	/**
	 * Returns true when this effect's function table contains a function
	 * declared by {@code script}
	 *
	 * @param script script file name
	 * @return true if the script is loaded into this effect's functions
	 */
	public boolean hasFunctionFrom(String script) {
		final ObjectHashMap.MapView all = this.functions.values();
		while (all.hasNext()) {
			if (((FunctionDef) all.next()).owner.equals(script)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when this effect may advance this frame
	 * (pooled effects defer to the current scene; regular effects check the run queue)
	 *
	 * @return true to advance
	 */
	public boolean canRun() {
		if (this.pooled) {
			return RenderContext.getScene().canRun();
		}
		if (Dialog2.isBusy() || !this.host.getEngine().isFinished()) {
			return false;
		}
		if (Effect2.activeEffects.size() == 0) {
			return true;
		}
		final Effect2 top = (Effect2) Effect2.activeEffects.last();
		if (top == this) {
			return true;
		}

		// When the queued top effect cannot advance, others are not blocked.
		if (!(top.host.getEngine().isFinished() && !top.suspended)) {
			return true;
		}
		// Descendants of the top effect may run together with it.
		for (Effect2 p = this.parent; p != null; p = p.parent) {
			if (p == top) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashing by id makes list lookups such as indexOf and remove use the unique instance
		// number.
		return this.id;
	}

	/**
	 * Loads additional script functions into this effect's function table
	 *
	 * @param name extra script file name
	 */
	public void loadFunctions(final String name) {
		ScriptResource scriptResource = (ScriptResource) Effect2.memoryBuffer.getBlock(name);
		if (scriptResource == null) {
			scriptResource = ScriptResource.load(name);
			Effect2.memoryBuffer.addBlock(scriptResource);
		}
		for (int i = 0; i < scriptResource.names.length; ++i) {
			final String index = scriptResource.names[i];
			// Redefining a loaded name is an error, unlike load, which clears the table first.
			final FunctionDef existing = (FunctionDef) this.functions.get(index);
			if (existing != null) {
				throw new GameException("Already define function " + existing.name);
			}
			final FunctionDef value = new FunctionDef(name, index, scriptResource.stringRows[i], scriptResource.floatRows[i], scriptResource.intRows[i], scriptResource.shortRows[i]);
			this.functions.put(index, value);
		}
	}

	/**
	 * Returns the priority assigned to this effect
	 */
	public int getPriority() {
		return this.priority;
	}

	/**
	 * Whether this effect is still running
	 */
	public boolean isRunning() {
		return this.running;
	}


	/**
	 * @return the name of the function currently executing on the topmost
	 * runnable active effect, or null if there is no such effect
	 */
	public String getCurrentFunctionName() {
		for (int i = Effect2.activeEffects.size() - 1; i >= 0; --i) {
			final Effect2 effect = (Effect2) Effect2.activeEffects.get(i);
			if (effect.host.getEngine().isFinished() && !effect.suspended) {
				return effect.func.name;
			}
		}
		return null;
	}

	/**
	 * A saved call frame: just enough to restore the return state
	 */
	final class CallFrame {
		public FunctionDef func;
		public int returnPc;
		public int frameBase;
		public int stackTop;

		private CallFrame() {
		}

		public void save(final FunctionDef f, final int retPc, final int fb, final int st) {
			this.func = f;
			this.returnPc = retPc;
			this.frameBase = fb;
			this.stackTop = st;
		}
	}

	/**
	 * A function entry: signature + parallel arrays of constants and bytecode
	 */
	final class FunctionDef {
		public String owner;
		public String name;
		public String[] strings;
		public float[] floats;
		public int[] ints;
		public short[] code;

		public FunctionDef(final String script, final String name, final String[] strings, final float[] floats, final int[] ints, final short[] code) {
			this.owner = script;
			this.name = name;
			this.strings = strings;
			this.floats = floats;
			this.ints = ints;
			this.code = code;
		}
	}
}
