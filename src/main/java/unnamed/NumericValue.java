/*
 * Turns Variant operands into doubles and applies arithmetic or comparison operators to them,
 * writing each result back into the left-hand Variant. Type codes 2, 9 and 7 are read as int, big
 * number and float; any other type makes an operation throw a GameException. Arithmetic changes
 * the big number reached through the left operand in place, while comparisons replace the left
 * operand with a boolean.
 */
package unnamed;

/**
 * Boxed double used by {@link Variant} for big-number arithmetic and comparisons.
 */
public final class NumericValue {
    public double value;

    public NumericValue() {}

    public NumericValue(Variant v) {
        switch (v.getType()) {
            case 2:
                value = (double) v.asInt();
                break;
            case 9:
                value = v.getBigNumber().value;
                break;
            case 7:
                value = (double) v.getFloat();
                break;
            default:
                // Any other type is parsed as text; Double.parseDouble throws
                // NumberFormatException for non-numeric strings.
                value = Double.parseDouble(v.getString());
                break;
        }
    }

    // --- Operations ------------------------------------------------------

    private static double asDouble(Variant v) {
        switch (v.getType()) {
            case 2:  return (double) v.asInt();
            case 9:  return v.getBigNumber().value;
            case 7:  return (double) v.getFloat();
            default: throw new GameException("Invalid operation: bigger and " + v.typeName());
        }
    }

    /**
     * For int or float operands the value is converted through setBigNumber; the NumericValue it
     * returns is the object the arithmetic cases then change.
     */
    private static NumericValue fromOperand(Variant rhs) {
        switch (rhs.getType()) {
            case 2:  return rhs.setBigNumber((double) rhs.asInt());
            case 9:  return rhs.getBigNumber();
            case 7:  return rhs.setBigNumber((double) rhs.getFloat());
            default: throw new GameException("Invalid operation: bigger and " + rhs.typeName());
        }
    }

    /**
     * Apply arithmetic/comparison operator to a bigger value.
     * Results written to {@code lhs} in place.
     */
    public static void applyOp(Variant lhs, Variant rhs, int op) {
        // The right operand is checked first, so an unsupported right-hand type throws before the
        // left operand is changed.
        double rhsVal = asDouble(rhs);

        // Arithmetic - mutate lhs in place
        switch (op) {
            case 11: { // add
                NumericValue target = fromOperand(lhs);
                target.value = rhsVal + target.value;
                return;
            }
            case 12: // subtract
                fromOperand(lhs).value -= rhsVal;
                return;
            case 13: { // multiply
                NumericValue target = fromOperand(lhs);
                target.value = rhsVal * target.value;
                return;
            }
            case 14: // divide
                fromOperand(lhs).value /= rhsVal;
                return;
            case 16: // remainder
                fromOperand(lhs).value %= rhsVal;
                return;
        }

        // Comparison - lhs receives the boolean result
        double a = asDouble(lhs);
        switch (op) {
            case 2: lhs.setBoolean(a > rhsVal);  return;
            case 3: lhs.setBoolean(a < rhsVal);  return;
            case 4: lhs.setBoolean(a == rhsVal); return;
            case 5: lhs.setBoolean(a <= rhsVal); return;
            case 6: lhs.setBoolean(a >= rhsVal); return;
            case 7: lhs.setBoolean(a != rhsVal); return;
        }

        // Codes in neither set, such as 15, end here.
        throw new GameException("Invalid operation: bigger "
            + Variant.operatorSymbol(op) + " " + rhs.typeName());
    }

    // --- Conversions -----------------------------------------------------

    public int toInt() {
        // Clamps to the int range, so 3.0e9 gives Integer.MAX_VALUE and -3.0e9 gives
        // Integer.MIN_VALUE.
        return value > 0 ? (int) Math.min(Integer.MAX_VALUE, value) : (int) Math.max(Integer.MIN_VALUE, value);
    }

    public float toFloat() {
        return (float) Math.min(value > 0 ? Float.MAX_VALUE : Float.MIN_VALUE, value);
    }

    @Override
    public boolean equals(Object o) {
        return value == ((NumericValue) o).value;
    }

    @Override
    public int hashCode() {
        // Hashes the float-rounded value, so equal doubles always share a hash code.
        return Float.floatToIntBits((float) value);
    }

    @Override
    public String toString() {
        return Double.toString(value);
    }
}
