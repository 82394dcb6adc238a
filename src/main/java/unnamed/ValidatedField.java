/*
 * A form field that checks a user's input against a numeric validation type. Type 2 means email, 3
 * means a number, 4 means a long-form date parsed in the SDK locale, and any other value always
 * passes. equals adds the pattern and the type to the parent's comparison, and copies share the
 * same CoreManager reference.
 */
package unnamed;

import java.text.ParseException;

public class ValidatedField extends FormField implements Copyable<ValidatedField>{

    public final String pattern;
    public final int validationType;

    /**
     * Set through setEntityRef. validate reads the locale from its downloader for type 4, so it
     * must be set before dates are checked.
     */
    private CoreManager entityRef;

    public ValidatedField(String label,
                          boolean required,
                          String hint,
                          String defaultValue,
                          String pattern,
                          int validationType) {
        super(label, required, hint, defaultValue);
        this.pattern = pattern;
        this.validationType = validationType;
    }

    private ValidatedField(ValidatedField copy) {
        super(copy);
        this.pattern = copy.pattern;
        this.validationType = copy.validationType;
        this.entityRef = copy.entityRef;
    }

    public void setEntityRef(CoreManager entityRef) {
        this.entityRef = entityRef;
    }

    public boolean validate(String value) {
        boolean valid = true;

        switch (validationType) {
            case 2:
                valid = InputValidator.isEmail(value);
                break;
            case 3:
                valid = InputValidator.isValidNumber(value);
                break;
            case 4:
                // The input is trimmed first, so surrounding spaces don't fail it; only a
                // ParseException marks the value invalid.
                try {
                    DateFormatter.create(
                            "EEEE, MMMM dd, yyyy",
                            entityRef.getDownloader().getSdkLocale()).parse(value.trim());
                } catch (ParseException e) {
                    valid = false;
                }
                break;
            default:
                break;
        }

        return valid;
    }

    @Override public boolean equals(Object o) {
        boolean equal = false;

        if (o instanceof ValidatedField) {
            ValidatedField that = (ValidatedField) o;
            equal = that.validationType == validationType
                    && StringHelper.areEqual(that.pattern, pattern)
                    && super.equals(o);
        }

        return equal;
    }

    @Override
    public ValidatedField copy() {
        return new ValidatedField(this);
    }
}
