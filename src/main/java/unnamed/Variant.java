/*
 * Dynamically typed script value whose type field selects which storage is meaningful: intValue
 * holds booleans as 0/1 and numbers, floatValue holds decimals, and payload holds strings, arrays,
 * maps, objects, refer targets and the NumericValue of a bigger. Scalar setters switch type and
 * drop the payload, while the array and map mutators turn any other value into an empty container
 * first. binaryOp and unaryOp overwrite this value with the result, promoting to boolean for
 * comparisons and to decimal when a decimal takes part. Variants serve as map keys, so equals and
 * hashCode read the same per-type fields, and copy deep-copies arrays and maps.
 */
package unnamed;

public final class Variant {
    /**
     * Incremented once by each constructor.
     */
    public static int instanceCount;
    /**
     * String, ObjectList, ObjectHashMap, plain object, refer target or NumericValue depending on
     * type; the boolean, number and decimal setters null it when switching type.
     */
    private Object payload;
    /**
     * Holds a boolean as 0 or 1, or the value of a number.
     */
    private int intValue;
    // 0 null, 1 boolean, 2 number, 3 string, 4 object, 5 array, 6 refer, 7 decimal, 8 map, 9 bigger
    private int type;
    /**
     * Only read as the value for decimals; the other setters leave it unchanged.
     */
    private float floatValue;

    public Variant() {
        instanceCount++;
    }

    public Variant(double value) {
        setBigNumber(value);
        instanceCount++;
    }

    public Variant(float value) {
        setFloat(value);
        instanceCount++;
    }

    public Variant(int value) {
        setInt(value);
        instanceCount++;
    }

    /**
     * Goes through assign, so payloads are shared with variant, except that a bigger gets its own
     * NumericValue.
     */
    public Variant(Variant variant) {
        assign(variant);
        instanceCount++;
    }

    public Variant(ObjectHashMap map) {
        setMap(map);
        instanceCount++;
    }

    public Variant(ObjectList array) {
        setArray(array);
        instanceCount++;
    }

    public Variant(String value) {
        setString(value);
        instanceCount++;
    }

    public Variant(boolean value) {
        setBoolean(value);
        instanceCount++;
    }

    /**
     * Copies each element with copy, so nested arrays and maps are duplicated at every depth.
     */
    private Variant copyArray() {
        ObjectList value = new ObjectList();
        ObjectList source = getArray();
        for (int i = 0; i < source.size(); i++) {
            value.add(((Variant) source.get(i)).copy());
        }
        return new Variant(value);
    }

    /**
     * Prints key:value pairs using the toString of each key and value, e.g. {name:bob}; a null
     * value leaves out its pair.
     */
    private String formatMap() {
        StringBuffer s = new StringBuffer();
        s.append('{');
        ObjectHashMap map = (ObjectHashMap) this.payload;
        ObjectHashMap.MapView keys = map.keys();
        while (keys.hasNext()) {
            Object key = keys.next();
            Object value = map.get(key);
            if (value != null) {
                s.append(key).append(":").append(value.toString());
            }
            if (keys.hasNext()) {
                s.append(',');
            }
        }
        s.append('}');
        return s.toString();
    }

    /**
     * Both keys and values are copied; the copied key still finds the source value because equals
     * and hashCode compare contents, not identity.
     */
    private Variant copyMap() {
        ObjectHashMap value = new ObjectHashMap();
        ObjectHashMap source = getMap();
        ObjectHashMap.MapView keys = source.keys();
        while (keys.hasNext()) {
            Variant key = ((Variant) keys.next()).copy();
            value.put(key, ((Variant) source.get(key)).copy());
        }
        return new Variant(value);
    }

    /**
     * Turns the operator codes of unaryOp and binaryOp into text for the error messages built
     * below. 12 is binary minus and 15 unary negation, both printed as -, and unknown codes print
     * as their number.
     */
    public static String operatorSymbol(int operator) {
        switch (operator) {
            case 2:
                return ">";
            case 3:
                return "<";
            case 4:
                return "==";
            case 5:
                return "<=";
            case 6:
                return ">=";
            case 7:
                return "!=";
            case 8:
                return "||";
            case 9:
                return "&&";
            case 10:
                return "!";
            case 11:
                return "+";
            case 12:
            case 15:
                return "-";
            case 13:
                return "*";
            case 14:
                return "/";
            case 16:
                return "%";
            case 17:
                return "|";
            case 18:
                return "&";
            case 19:
                return "<<";
            case 20:
                return ">>";
            default:
                return String.valueOf(operator);
        }
    }

    /**
     * Elements print with their own toString, so nested arrays recurse, e.g. [1,[true,x]].
     */
    private String formatArray() {
        StringBuffer s = new StringBuffer();
        s.append('[');
        ObjectList array = (ObjectList) this.payload;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            s.append(array.get(i).toString());
            if (i < size - 1) {
                s.append(',');
            }
        }
        s.append(']');
        return s.toString();
    }

    /**
     * Makes the value null (type 0); floatValue is left unchanged.
     */
    public void reset() {
        this.type = 0;
        this.intValue = 0;
        this.payload = null;
    }

    public int size() {
        switch (this.type) {
            case 2:
                // For numbers this is ValueUtil.numberLength of the value, not a byte count; -1 for
                // types without a size.
                return ValueUtil.numberLength(this.intValue);
            case 3:
                return ((String) this.payload).length();
            case 5:
                return ((ObjectList) this.payload).size();
            case 8:
                return ((ObjectHashMap) this.payload).size();
            default:
                return -1;
        }
    }

    /**
     * Returns null for any non-map value; map lookups match keys through Variant equals and
     * hashCode.
     */
    public Variant getMapValue(Variant key) {
        if (this.type == 8) {
            return (Variant) ((ObjectHashMap) this.payload).get(key);
        }
        return null;
    }

    /**
     * Payload is cleared only on a type change, which drops the NumericValue of a former bigger.
     */
    public void setInt(int value) {
        if (this.type != 2) {
            this.type = 2;
            this.payload = null;
        }
        this.intValue = value;
    }

    /**
     * Stricter than isTrue: null counts as false, but any type other than boolean or null throws
     * GameException.
     */
    public boolean asCondition() {
        if (this.type == 1) {
            return this.intValue != 0;
        }
        if (this.type != 0) {
            throw new GameException("Condition not boolean");
        }
        return false;
    }

    /**
     * On a non-array this replaces the value with a new empty array, so it doubles as
     * get-or-create.
     */
    public ObjectList getArray() {
        if (this.type != 5) {
            this.type = 5;
            this.payload = new ObjectList();
            this.intValue = 0;
        }
        return (ObjectList) this.payload;
    }

    /**
     * Unlike getArray, this does not convert the value; callers check for type 8 first, as copy
     * does.
     */
    public ObjectHashMap getMap() {
        return (ObjectHashMap) this.payload;
    }

    /**
     * Type 4 and any unlisted code report as object.
     */
    public String typeName() {
        switch (this.type) {
            case 0:
                return "null";
            case 1:
                return "boolean";
            case 2:
                return "number";
            case 3:
                return "string";
            case 5:
                return "array";
            case 6:
                return "refer";
            case 7:
                return "decimal";
            case 8:
                return "map";
            case 9:
                return "bigger";
            default:
                return "object";
        }
    }

    /**
     * A decimal returns floatValue and a bigger converts its NumericValue; every other type casts
     * intValue, so boolean true gives 1.0.
     */
    public float getFloat() {
        return this.type == 7 ? this.floatValue : this.type == 9 ? ((NumericValue) this.payload).toFloat() : (float) this.intValue;
    }

    /**
     * For arrays, a number key removes by index and any other key removes the element matching
     * that key's payload. Maps remove by Variant key, and other types return null and change
     * nothing.
     */
    public Variant removeByKey(Variant key) {
        if (this.type == 5) {
            ObjectList array = (ObjectList) this.payload;
            return (Variant) (key.type == 2 ? array.removeAt(key.intValue) : array.remove(key.payload));
        } else if (this.type == 8) {
            return (Variant) ((ObjectHashMap) this.payload).remove(key);
        } else {
            return null;
        }
    }

    /**
     * Stores a copy made by the copy constructor and returns the argument, not the stored copy.
     */
    public Variant setArrayElement(int index, Variant value) {
        if (this.type != 5) {
            this.type = 5;
            this.intValue = 0;
            this.payload = new ObjectList();
        }
        ((ObjectList) this.payload).insert(index, new Variant(value));
        return value;
    }

    /**
     * The key is copied so that later reassigning the caller's key cannot change its hash inside
     * the map; value is stored as given and stays shared.
     */
    public Variant putMapEntry(Variant key, Variant value) {
        if (this.type != 8) {
            this.type = 8;
            this.intValue = 0;
            this.payload = new ObjectHashMap();
        }
        ((ObjectHashMap) this.payload).put(new Variant(key), value);
        return value;
    }

    /**
     * Returns the live NumericValue, so changes through it alter this Variant; it is only
     * meaningful for a bigger.
     */
    public NumericValue getBigNumber() {
        return (NumericValue) this.payload;
    }

    /**
     * When the value is already a bigger, its existing NumericValue is updated in place and
     * returned.
     */
    public NumericValue setBigNumber(double value) {
        if (this.type != 9) {
            this.type = 9;
            this.payload = new NumericValue();
            this.intValue = 0;
        }
        NumericValue ref = (NumericValue) this.payload;
        ref.value = value;
        return ref;
    }

    public void setFloat(float value) {
        if (this.type != 7) {
            this.type = 7;
            this.payload = null;
        }
        this.floatValue = value;
    }

    /**
     * Operator 15 negates a bigger, number or decimal, and operator 10 flips a boolean and turns
     * null into true. Any other combination throws; for example, 15 on a string gives Invalid
     * operation: string -.
     */
    public void unaryOp(int operator) {
        if (operator == 15) {
            if (this.type == 9) {
                NumericValue ref = (NumericValue) this.payload;
                ref.value = -ref.value;
                return;
            } else if (this.type == 2) {
                this.intValue = -this.intValue;
                return;
            } else if (this.type == 7) {
                this.floatValue = -this.floatValue;
                return;
            }
        }
        if (operator == 10) {
            if (this.type == 1) {
                this.intValue = this.intValue == 0 ? 1 : 0;
                return;
            } else if (this.type == 0) {
                this.intValue = 1;
                this.type = 1;
                return;
            }
        }
        throw new GameException(new StringBuffer().append("Invalid operation: ").append(typeName()).append(" ").append(operatorSymbol(operator)).toString());
    }

    /**
     * Copies every field, so strings, arrays, maps and refer targets are shared with value; a
     * bigger instead gets a fresh NumericValue through setBigNumber, and null input resets to
     * null.
     */
    public void assign(Variant value) {
        if (value != null) {
            if (value.type == 9) {
                setBigNumber(((NumericValue) value.payload).value);
                return;
            }
            this.floatValue = value.floatValue;
            this.intValue = value.intValue;
            this.type = value.type;
            this.payload = value.payload;
            return;
        }
        reset();
    }

    /**
     * Computes this operator rhs and stores the result in this. Cases are tried in order, and a
     * case whose switch lacks the operator falls through to the next. The chain ends in bigger
     * delegation, generic equality, string concatenation for 11, or GameException.
     */
    public void binaryOp(Variant rhs, int operator) {
        // Two booleans support ==, !=, || and &&. Other operators fall through, so true + false
        // ends as the string truefalse and true > false throws.
        if (this.type == 1 && rhs.type == 1) {
            switch (operator) {
                case 4:
                    this.intValue = this.intValue == rhs.intValue ? 1 : 0;
                    return;
                case 7:
                    this.intValue = this.intValue != rhs.intValue ? 1 : 0;
                    return;
                case 8:
                    this.intValue = (this.intValue != 0 || rhs.intValue != 0) ? 1 : 0;
                    return;
                case 9:
                    this.intValue = (this.intValue == 0 || rhs.intValue == 0) ? 0 : 1;
                    return;
            }
        }
        float operand;
        // A decimal on the left with a number or decimal on the right gives a boolean for
        // comparisons and keeps a decimal for arithmetic. Each nested ternary is 1 only when the
        // plain comparison holds: 2.5 > 2 gives 1 > 0, which is true.
        if (this.type == 7 && (rhs.type == 2 || rhs.type == 7)) {
            if (rhs.type == 2) {
                operand = (float) rhs.intValue;
            } else {
                operand = rhs.floatValue;
            }
            switch (operator) {
                case 2:
                    this.type = 1;
                    this.intValue = (this.floatValue > operand ? 1 : (this.floatValue == operand ? 0 : -1)) > 0 ? 1 : 0;
                    return;
                case 3:
                    this.type = 1;
                    this.intValue = (this.floatValue < operand ? 1 : (this.floatValue == operand ? 0 : -1)) > 0 ? 1 : 0;
                    return;
                case 4:
                    this.type = 1;
                    this.intValue = this.floatValue == operand ? 1 : 0;
                    return;
                case 5:
                    this.type = 1;
                    this.intValue = (this.floatValue <= operand ? 1 : (this.floatValue == operand ? 0 : -1)) > 0 ? 1 : 0;
                    return;
                case 6:
                    this.type = 1;
                    this.intValue = (this.floatValue >= operand ? 1 : (this.floatValue == operand ? 0 : -1)) > 0 ? 1 : 0;
                    return;
                case 7:
                    this.type = 1;
                    this.intValue = this.floatValue != operand ? 1 : 0;
                    return;
                case 11:
                    this.floatValue += operand;
                    return;
                case 12:
                    this.type = 7;
                    this.floatValue -= operand;
                    return;
                case 13:
                    this.type = 7;
                    this.floatValue *= operand;
                    return;
                case 14:
                    this.type = 7;
                    this.floatValue /= operand;
                    return;
                case 16:
                    this.type = 7;
                    this.floatValue %= operand;
                    return;
            }
        }
        // A number on the left with a decimal on the right widens the int to float, and the result
        // is a decimal or a boolean: 3 / 2.0 gives decimal 1.5.
        if (this.type == 2 && rhs.type == 7) {
            switch (operator) {
                case 2:
                    this.type = 1;
                    this.intValue = (((float) this.intValue) > rhs.floatValue ? 1 : (((float) this.intValue) == rhs.floatValue ? 0 : -1)) > 0 ? 1 : 0;
                    return;
                case 3:
                    this.type = 1;
                    this.intValue = (((float) this.intValue) < rhs.floatValue ? 1 : (((float) this.intValue) == rhs.floatValue ? 0 : -1)) > 0 ? 1 : 0;
                    return;
                case 4:
                    this.type = 1;
                    this.intValue = ((float) this.intValue) == rhs.floatValue ? 1 : 0;
                    return;
                case 5:
                    this.type = 1;
                    this.intValue = (((float) this.intValue) <= rhs.floatValue ? 1 : (((float) this.intValue) == rhs.floatValue ? 0 : -1)) > 0 ? 1 : 0;
                    return;
                case 6:
                    this.type = 1;
                    this.intValue = (((float) this.intValue) >= rhs.floatValue ? 1 : (((float) this.intValue) == rhs.floatValue ? 0 : -1)) > 0 ? 1 : 0;
                    return;
                case 7:
                    this.type = 1;
                    this.intValue = ((float) this.intValue) != rhs.floatValue ? 1 : 0;
                    return;
                case 11:
                    this.type = 7;
                    this.floatValue = ((float) this.intValue) + rhs.floatValue;
                    return;
                case 12:
                    this.type = 7;
                    this.floatValue = ((float) this.intValue) - rhs.floatValue;
                    return;
                case 13:
                    this.type = 7;
                    this.floatValue = ((float) this.intValue) * rhs.floatValue;
                    return;
                case 14:
                    this.type = 7;
                    this.floatValue = ((float) this.intValue) / rhs.floatValue;
                    return;
                case 16:
                    this.type = 7;
                    this.floatValue = ((float) this.intValue) % rhs.floatValue;
                    return;
            }
        }
        // Two plain numbers use Java int arithmetic. 7 / 2 gives 3, overflow wraps, and a zero
        // divisor throws ArithmeticException. Shifts use only the low five bits of rhs, so 1 << 33
        // gives 2.
        if (!(this.type != 2 || rhs.type != 2 || this.type == 9 || rhs.type == 9)) {
            switch (operator) {
                case 2:
                    this.type = 1;
                    this.intValue = this.intValue > rhs.intValue ? 1 : 0;
                    return;
                case 3:
                    this.type = 1;
                    this.intValue = this.intValue < rhs.intValue ? 1 : 0;
                    return;
                case 4:
                    this.type = 1;
                    this.intValue = this.intValue != rhs.intValue ? 0 : 1;
                    return;
                case 5:
                    this.type = 1;
                    this.intValue = this.intValue <= rhs.intValue ? 1 : 0;
                    return;
                case 6:
                    this.type = 1;
                    this.intValue = this.intValue >= rhs.intValue ? 1 : 0;
                    return;
                case 7:
                    this.type = 1;
                    this.intValue = this.intValue != rhs.intValue ? 1 : 0;
                    return;
                case 11:
                    this.intValue += rhs.intValue;
                    return;
                case 12:
                    this.intValue -= rhs.intValue;
                    return;
                case 13:
                    this.intValue *= rhs.intValue;
                    return;
                case 14:
                    this.intValue /= rhs.intValue;
                    return;
                case 16:
                    this.intValue %= rhs.intValue;
                    return;
                case 17:
                    this.intValue |= rhs.intValue;
                    return;
                case 18:
                    this.intValue &= rhs.intValue;
                    return;
                case 19:
                    this.intValue <<= rhs.intValue;
                    return;
                case 20:
                    this.intValue >>= rhs.intValue;
                    return;
            }
        }
        // Any remaining pair with a bigger on either side, such as number with bigger, is handled
        // by NumericValue.applyOp.
        if (this.type == 9 || rhs.type == 9) {
            NumericValue.applyOp(this, rhs, operator);
        } else if (operator == 4 || operator == 7) {
            boolean equal;
            if (this.type == rhs.type) {
                switch (this.type) {
                    case 0:
                        equal = true;
                        break;
                    default:
                        equal = this.payload.equals(rhs.payload);
                        break;
                }
            } else {
                equal = false;
            }
            if (operator == 7) {
                equal = !equal;
            }
            this.type = 1;
            this.intValue = equal ? 1 : 0;
        } else if (operator == 11) {
            setString(new StringBuffer().append(toString()).append(rhs.toString()).toString());
        } else {
            throw new GameException(new StringBuffer().append("Invalid operation: ").append(typeName()).append(" ").append(operatorSymbol(operator)).append(" ").append(rhs.typeName()).toString());
        }
    }

    public void setMap(ObjectHashMap value) {
        if (this.type != 8) {
            this.type = 8;
            this.intValue = 0;
        }
        this.payload = value;
    }

    /**
     * Null input makes the value null (type 0); setObject and setString do the same.
     */
    public void setArray(ObjectList value) {
        if (value == null) {
            reset();
            return;
        }
        if (this.type != 5) {
            this.type = 5;
            this.intValue = 0;
        }
        this.payload = value;
    }

    public void setObject(Object value) {
        if (value == null) {
            reset();
            return;
        }
        if (this.type != 4) {
            this.type = 4;
            this.intValue = 0;
        }
        this.payload = value;
    }

    public void setString(String value) {
        if (value == null) {
            reset();
            return;
        }
        if (this.type != 3) {
            this.type = 3;
            this.intValue = 0;
        }
        this.payload = value;
    }

    public void setBoolean(boolean value) {
        if (this.type != 1) {
            this.type = 1;
            this.payload = null;
        }
        this.intValue = value ? 1 : 0;
    }

    public int asInt() {
        return this.type == 2 ? this.intValue : this.type == 9 ? ((NumericValue) this.payload).toInt() : (int) this.floatValue;
    }

    /**
     * Stores the end of the chain, never another refer, so resolve needs only one step. Example:
     * if b refers to c, a.setRefer(b) stores c. A chain ending at this would form a cycle and
     * throws GameException.
     */
    public void setRefer(Variant value) {
        // Follow the reference chain to its final target.
        Variant target = value;
        while (target.type == 6) {
            target = (Variant) target.payload;
        }
        if (target == this) {
            throw new GameException("Self refer error");
        }
        if (this.type != 6) {
            this.type = 6;
            this.intValue = 0;
        }
        this.payload = target;
    }

    public Object getObject() {
        return this.payload;
    }

    public String getString() {
        return (String) this.payload;
    }

    /**
     * Types must match. Booleans and numbers compare intValue, decimals compare floatValue with
     * ==, and the rest delegate to payload equals; two nulls are equal.
     */
    @Override
    public boolean equals(Object other) {
        boolean z = true;
        Variant value = (Variant) other;
        if (this.type != value.type) {
            return false;
        }
        switch (this.type) {
            case 0:
                return true;
            case 1:
            case 2:
                if (this.intValue != value.intValue) {
                    z = false;
                }
                return z;
            case 7:
                if (this.floatValue != value.floatValue) {
                    z = false;
                }
                return z;
            default:
                return this.payload.equals(value.payload);
        }
    }

    /**
     * Uses the same field that equals compares for each type, which lets Variants serve as
     * ObjectHashMap keys; a decimal hashes its float bits.
     */
    @Override
    public int hashCode() {
        switch (this.type) {
            case 0:
                return 0;
            case 1:
            case 2:
                return this.intValue;
            case 7:
                return Float.floatToIntBits(this.floatValue);
            default:
                return this.payload.hashCode();
        }
    }

    /**
     * Pads the array with null Variants up to index and returns the stored element itself, so
     * assigning into it changes the array. Example: size 2 and index 4 give count 3, and the size
     * becomes 5.
     */
    public Variant arrayElementAt(int index) {
        if (this.type != 5) {
            this.type = 5;
            this.intValue = 0;
            this.payload = new ObjectList();
        }
        ObjectList array = (ObjectList) this.payload;
        int count = (index + 1) - array.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                array.add(new Variant());
            }
        }
        return (Variant) array.get(index);
    }

    /**
     * Appends a copy made by the copy constructor and returns the argument, like setArrayElement.
     */
    public Variant append2(Variant value) {
        if (this.type != 5) {
            this.type = 5;
            this.intValue = 0;
            this.payload = new ObjectList();
        }
        ((ObjectList) this.payload).add(new Variant(value));
        return value;
    }

    public boolean asBoolean() {
        return isTrue();
    }

    /**
     * Only a boolean true is true; every other type, numbers included, is false and nothing
     * throws.
     */
    public boolean isTrue() {
        if (this.type == 1) {
            return this.intValue != 0;
        } else {
            return false;
        }
    }

    public int getType() {
        return this.type;
    }

    /**
     * Null prints as jsnull. Strings, objects, refers and bigger values use their payload's
     * toString, so a refer prints its target.
     */
    @Override
    public String toString() {
        switch (this.type) {
            case 0:
                return "jsnull";
            case 1:
                return this.intValue == 0 ? "false" : "true";
            case 2:
                return String.valueOf(this.intValue);
            case 5:
                return formatArray();
            case 7:
                return String.valueOf(this.floatValue);
            case 8:
                return formatMap();
            default:
                return this.payload.toString();
        }
    }

    /**
     * One step matches setRefer, which stores the end of the chain as it stood when setRefer was
     * called.
     */
    public Variant resolve() {
        return this.type == 6 ? (Variant) this.payload : this;
    }

    /**
     * Deep for arrays and maps through copyArray and copyMap. Other types go through the copy
     * constructor, so strings and objects stay shared and a bigger gets a new NumericValue.
     */
    public Variant copy() {
        switch (this.type) {
            case 5:
                return copyArray();
            case 8:
                return copyMap();
            default:
                return new Variant(this);
        }
    }
}
