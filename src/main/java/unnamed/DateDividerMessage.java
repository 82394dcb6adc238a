/*
 * A date divider in the message list, built as a system message with an empty body and a hidden
 * flag; it renders its creation time as a long date and counts two dividers as equal when their
 * ISO timestamps match.
 */
package unnamed;

import java.util.Date;
import java.util.Locale;

public class DateDividerMessage extends SystemMessage {

    public boolean isHidden;

    public DateDividerMessage(String isoTimestamp, long createdMillis, boolean isHidden) {
        super("", isoTimestamp, createdMillis, MessageType.SYSTEM_DATE);
        this.isHidden = isHidden;
    }

    /**
     * Returns a new instance with values cloned from an existing message.
     */
    public DateDividerMessage copyDateDivider() {
        return new DateDividerMessage(this);
    }

    @Override
    public SystemMessage copySystemMessage() {
        return copyDateDivider();
    }

    @Override
    public Message3 copy() {
        return copyDateDivider();
    }

    private DateDividerMessage(DateDividerMessage source) {
        super(source);
        this.isHidden = source.isHidden;
    }

    public String formatDate() {
        // Needs attach to have run first, since the locale comes from the attached app context.
        Locale locale = appContext.getDownloader().getSdkLocale();
        Date date = new Date(getCreatedMillis());

        // The pattern gives the full weekday, the full month name, a two-digit day and a
        // four-digit year in the SDK locale.
        DateFormatter2 displayFormat = DateFormatter.create("EEEE, MMMM dd, yyyy", locale);
        return displayFormat.format(date);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DateDividerMessage)) {
            return false;
        }

        // Only the ISO timestamp is compared, so the hidden flag and the creation millis play no
        // part in equality.
        return ((DateDividerMessage) obj).getIsoTimestamp().equals(getIsoTimestamp());
    }
}
