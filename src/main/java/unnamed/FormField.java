/*
 * An immutable form field that holds a label, a required flag, a hint and a default value, with
 * equals and hashCode based on all four values. The protected copy constructor lets subclasses
 * build their copies field by field.
 */
package unnamed;

public class FormField {

    public final String label;
    public final boolean required;
    public final String hint;
    public final String defaultValue;

    public FormField(String label, boolean required, String hint, String defaultValue) {
        this.label = label;
        this.required = required;
        this.hint = hint;
        this.defaultValue = defaultValue;
    }

    /**
     * Used by the subclass copy constructors; the new field points at the same String objects as
     * the source.
     */
    protected FormField(FormField copy) {
        this.label = copy.label;
        this.required = copy.required;
        this.hint = copy.hint;
        this.defaultValue = copy.defaultValue;
    }

    /**
     * All four fields take part; StringHelper.areEqual is used for the strings, which may be null.
     * hashCode is overridden alongside, over the same four fields.
     */
    @Override public boolean equals(Object o) {
        boolean equal = false;

        if (o instanceof FormField) {
            FormField that = (FormField) o;

            equal = that.required == this.required
                    && StringHelper.areEqual(that.hint, this.hint)
                    && StringHelper.areEqual(that.defaultValue, this.defaultValue)
                    && StringHelper.areEqual(that.label, this.label);
        }

        return equal;
    }

    /**
     * Combines the four fields with the usual 31 multiplier, with each null counting as 0. For
     * example, a null label, required true, and a null hint and default give 0, then 1, 31 and
     * 961.
     */
    @Override public int hashCode() {
        int result = label != null ? label.hashCode() : 0;
        result = 31 * result + (required ? 1 : 0);
        result = 31 * result + (hint != null ? hint.hashCode() : 0);
        result = 31 * result + (defaultValue != null ? defaultValue.hashCode() : 0);
        return result;
    }
}
