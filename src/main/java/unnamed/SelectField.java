/*
 * A form field that offers a list of options, each a value with a display label, shown either as
 * pills or as a picker. Copying goes through Copyable: the field's copy runs its options through
 * MessageListUtils.deepCopy, and each Option can copy itself. DisplayStyle.parse chooses the style
 * from a raw string and falls back on the option count.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.util.List;

public class SelectField extends FormField implements Copyable<SelectField> {

    public final List<Option> options;
    public final DisplayStyle style;

    public SelectField(String label,
                       boolean required,
                       String hint,
                       String defaultValue,
                       List<Option> options,
                       DisplayStyle style) {
        super(label, required, hint, defaultValue);
        this.options = options;
        this.style = style;
    }

    private SelectField(SelectField copy) {
        super(copy);
        // The options go through MessageListUtils.deepCopy, while the style enum constant is
        // reused as it is.
        options = MessageListUtils.deepCopy(copy.options);
        style = copy.style;
    }

    @Override
    public SelectField copy() {
        return new SelectField(this);
    }

    public static class Option implements Copyable<Option> {

        public final String value;
        public final String label;

        public Option(String value, String label) {
            this.value = value;
            this.label = label;
        }

        private Option(Option copy) {
            this.value = copy.value;
            this.label = copy.label;
        }

        @Override public boolean equals(Object o) {
            boolean equal = false;

            if (o instanceof Option) {
                Option that = (Option) o;
                // Two options match only when both their value and their label are equal.
                equal = that.value.equals(value) && that.label.equals(label);
            }

            return equal;
        }

        @Override
        public Option copy() {
            return new Option(this);
        }
    }

    public enum DisplayStyle {
        PILL("pill"), PICKER("picker");

        private final String value;

        DisplayStyle(String value) {
            this.value = value;
        }

        @NonNull @Override public String toString() {
            return value;
        }

        /**
         * A recognised raw string wins. Anything else, null included, falls back on the count:
         * null with 5 options gives PILL, and null with 6 gives PICKER.
         */
        public static DisplayStyle parse(String raw, int optionCount) {
            if ("pill".equals(raw)) {
                return PILL;
            } else if ("picker".equals(raw)) {
                return PICKER;
            }

            if (optionCount <= 5) {
                return PILL;
            }

            return PICKER;
        }
    }
}
