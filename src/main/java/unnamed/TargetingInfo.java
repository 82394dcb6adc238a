package unnamed;

import android.location.Location;

import java.util.Date;
import java.util.Set;

/**
 * The interface for targeting parameters.
 */
public interface TargetingInfo {

    /**
     * Returns the age of the user.
     */
    int getAge();

    /**
     * Returns the user's birthday.
     */
    Date getBirthday();

    /**
     * Returns the user's gender.
     */
    int getGender();

    /**
     * Returns the user's location.
     */
    Location getLocation();

    /**
     * Returns whether this is a test device.
     */
    boolean isTestDevice();

    /**
     * Return the set of custom keywords.
     *
     * @return The set of custom keywords.
     */
    Set<String> getKeywords();

    /**
     * Whether the user is only interested in apps designed for families.
     */
    boolean isDesignedForFamilies();
}
