/*
 * Interface for looking up camera dynamic-range data: supported ranges, profiles for a query, and
 * the DynamicRangeProfiles object.
 */
package unnamed;

import android.hardware.camera2.params.DynamicRangeProfiles;

import java.util.Set;

public interface DynamicRangeSource {
    Set getProfilesFor(DynamicRangeQuery query);

    DynamicRangeProfiles getDynamicRangeProfiles();

    Set getSupportedRanges();
}
