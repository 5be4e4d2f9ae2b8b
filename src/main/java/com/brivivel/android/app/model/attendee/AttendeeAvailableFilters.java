package com.brivivel.android.app.model.attendee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The values the attendee list can be filtered by, per filter name.
 */
public class AttendeeAvailableFilters {
    public Map<String, List<String>> filters = new HashMap<>();

    public static AttendeeAvailableFilters empty() {
        return new AttendeeAvailableFilters();
    }
}
