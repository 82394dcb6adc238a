/*
 * Parses a dotted version string into integer parts and orders versions by comparing those parts
 * from left to right.
 */
package unnamed;

import android.support.annotation.NonNull;

public class SdkEvent implements Comparable {
    @NonNull
    public final int[] parts;

    @Override
    public int compareTo(@NonNull Object other) {
        // An argument that is not an SdkEvent throws ClassCastException.
        return compareVersions((SdkEvent) other);
    }

    public SdkEvent(@NonNull String version) {
        // Parse version.
        String[] tokens = version.split("-")[0].split("\\.");
        parts = new int[tokens.length];
        for (int i = 0; i < tokens.length; ++i) {
            parts[i] = Integer.valueOf(tokens[i]);
        }
    }

    public int compareVersions(@NonNull SdkEvent other) {
        int thisLen = this.parts.length;
        int otherLen = other.parts.length;

        int maxLen = Math.max(thisLen, otherLen);

        for (int i = 0; i < maxLen; ++i) {
            // Missing parts count as 0, so "1.2" equals "1.2.0", and "1.10" is newer than "1.9"
            // because 10 > 9.
            int thisVal = ((i < thisLen) ? this.parts[i] : 0);
            int otherVal = ((i < otherLen) ? other.parts[i] : 0);

            if (thisVal != otherVal) {
                return thisVal < otherVal ? -1 : 1;
            }
        }
        return 0;
    }

    public boolean isNewerOrEqual(SdkEvent other) {
        int result = this.compareVersions(other);

        // compareVersions returns only -1, 0 or 1, so these exact checks cover every result.
        return result == 1 || result == 0;
    }

    public boolean isOlderOrEqual(SdkEvent other) {
        int result = this.compareVersions(other);

        return result == -1 || result == 0;
    }

    public boolean isOlder(SdkEvent other) {
        return (this.compareVersions(other) == -1);
    }

    public boolean isNewer(SdkEvent other) {
        return (this.compareVersions(other) == 1);
    }
}
