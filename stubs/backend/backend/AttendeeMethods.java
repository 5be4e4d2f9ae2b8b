/* Stand-in for the app's backend, which can't be had here: the attendee methods. */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * attendees.initial [config] gives the first page sorted by config.sorting, attendees.page [cursor]
 * the page a cursor names ("sorting:offset"; null after the last page), attendees.filters the values
 * the attendees' profiles hold per filter field. All need a session.
 */
final class AttendeeMethods {
    private AttendeeMethods() {
    }

    static void register(StandInBackend backend) {
        backend.method("attendees.initial", true, call -> page(backend, call.param(0).path("sorting").asText("firstName"), 0));
        backend.method("attendees.page", true, call -> {
            String[] cursor = call.param(0).asText("").split(":");
            if (cursor.length != 2 || !cursor[1].matches("\\d+")) {
                throw new StandInBackend.RpcError(StandInBackend.BAD_PARAMS, "bad cursor");
            }
            return page(backend, cursor[0], Integer.parseInt(cursor[1]));
        });
        backend.method("attendees.filters", true, call -> {
            TreeMap<String, TreeSet<String>> filters = new TreeMap<>();
            for (JsonNode field : backend.data.path("attendeeFilters")) {
                TreeSet<String> values = filters.computeIfAbsent(field.asText(), f -> new TreeSet<>());
                backend.data.path("attendees").forEach(a -> values.add(a.path("profile").path(field.asText()).asText()));
            }
            return backend.mapper.createObjectNode().putPOJO("filters", filters);
        });
    }

    private static ObjectNode page(StandInBackend backend, String sorting, int offset) throws StandInBackend.RpcError {
        if (!sorting.equals("firstName") && !sorting.equals("lastName")) {
            throw new StandInBackend.RpcError(StandInBackend.BAD_PARAMS, "unknown sorting " + sorting);
        }
        String other = sorting.equals("firstName") ? "lastName" : "firstName";
        List<JsonNode> attendees = new ArrayList<>();
        backend.data.path("attendees").forEach(attendees::add);
        attendees.sort(Comparator.<JsonNode, String>comparing(a -> a.path(sorting).asText())
                .thenComparing(a -> a.path(other).asText()).thenComparing(a -> a.path("id").asText()));
        int end = Math.min(attendees.size(), offset + backend.data.path("attendeesPageSize").asInt());
        ObjectNode page = backend.mapper.createObjectNode();
        ArrayNode items = page.putArray("items");
        attendees.subList(Math.min(offset, end), end).forEach(items::add);
        return page.put("cursor", end < attendees.size() ? sorting + ":" + end : null);
    }
}
