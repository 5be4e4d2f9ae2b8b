/* Stand-in for the app's backend, which can't be had here: the timeline methods. */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The timeline of timeline.json, changed by the calls; all need a session and act as data.json's
 * user ("me"). Each change gives the item the next revision (six digits, so they sort as text).
 * timeline.updates [rev]: the items changed after rev (all for null) by revision, a page at a time;
 * a photo comes as a group of one with the photo's id and revision, a removed item without text or
 * photos, liked telling whether the caller's device likes it. timeline.create [text, attachments,
 * sharedTo]: a photo when an attachment is a photo (text is its title), else a post; attachments get
 * ids; replies {id, revision, crossPosts}. timeline.editPost / editPhoto [id, rev, text,
 * attachments]: only the owner's, only at the item's revision. timeline.like [id, like],
 * timeline.remove [id] (owner only), timeline.complain [id] (kept per item). timeline.crossPost [id,
 * networks]. Mutations reply [id, revision]. Posting to a network works when the user's profile is
 * connected to it (profile.get).
 */
final class TimelineMethods {
    static final int CONFLICT = -32010;

    private final StandInBackend backend;
    private final Map<String, ObjectNode> items = new LinkedHashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, Set<String>> complaints = new HashMap<>();
    private int revision;
    private int attachmentIds;

    private TimelineMethods(StandInBackend backend) throws IOException {
        this.backend = backend;
        JsonNode timeline = backend.mapper.readTree(StandInBackend.class.getResource("timeline.json"));
        for (JsonNode item : timeline.path("items")) {
            items.put(item.path("id").asText(), (ObjectNode) item);
            revision = Math.max(revision, item.path("rev").asInt());
        }
        int pageSize = timeline.path("pageSize").asInt();
        backend.method("timeline.updates", true, call -> updates(call, pageSize));
        backend.method("timeline.create", true, this::create);
        backend.method("timeline.editPost", true, call -> edit(call, "post", "text"));
        backend.method("timeline.editPhoto", true, call -> edit(call, "photo", "title"));
        backend.method("timeline.like", true, call -> {
            synchronized (this) {
                ObjectNode item = item(call.param(0).asText());
                Set<String> devices = likes.computeIfAbsent(item.path("id").asText(), id -> new HashSet<>());
                if (call.param(1).asBoolean() ? devices.add(call.device) : devices.remove(call.device)) {
                    nextRevision(item);
                }
                return reply(item);
            }
        });
        backend.method("timeline.remove", true, call -> {
            synchronized (this) {
                ObjectNode item = own(item(call.param(0).asText()));
                item.put("removed", true);
                nextRevision(item);
                return reply(item);
            }
        });
        backend.method("timeline.complain", true, call -> {
            synchronized (this) {
                ObjectNode item = item(call.param(0).asText());
                complaints.computeIfAbsent(item.path("id").asText(), id -> new HashSet<>()).add(call.device);
                return reply(item);
            }
        });
        backend.method("timeline.crossPost", true, call -> {
            synchronized (this) {
                ObjectNode item = own(item(call.param(0).asText()));
                return response(item, call, call.param(1));
            }
        });
    }

    static void register(StandInBackend backend) throws IOException {
        new TimelineMethods(backend);
    }

    private synchronized ArrayNode updates(StandInBackend.Call call, int pageSize) {
        String after = call.param(0).isNull() || call.param(0).isMissingNode() ? "" : call.param(0).asText();
        List<ObjectNode> changed = new ArrayList<>();
        for (ObjectNode item : items.values()) {
            if (item.path("rev").asText().compareTo(after) > 0) {
                changed.add(item);
            }
        }
        changed.sort(Comparator.comparing(item -> item.path("rev").asText()));
        ArrayNode page = backend.mapper.createArrayNode();
        for (ObjectNode item : changed.subList(0, Math.min(pageSize, changed.size()))) {
            ObjectNode copy = item.deepCopy();
            boolean removed = copy.path("removed").asBoolean();
            copy.remove("removed");
            ObjectNode entry = (ObjectNode) copy.path("entry");
            entry.put("liked", likes.getOrDefault(copy.path("id").asText(), new HashSet<>()).contains(call.device));
            if (copy.path("type").asText().equals("post")) {
                if (removed) {
                    entry.putObject("attrs").put("text", "");
                }
                page.add(copy);
            } else {
                ObjectNode group = page.addObject().put("type", "group").put("id", copy.path("id").asText())
                        .put("rev", copy.path("rev").asText());
                ArrayNode photos = group.putArray("entry");
                if (!removed) {
                    photos.add(copy);
                }
            }
        }
        return page;
    }

    private synchronized ObjectNode create(StandInBackend.Call call) throws Exception {
        ArrayNode attachments = attachments(call.param(1));
        boolean photo = false;
        for (JsonNode attachment : attachments) {
            photo |= attachment.path("type").asText().equals("photo");
        }
        ObjectNode item = backend.mapper.createObjectNode().put("type", photo ? "photo" : "post")
                .put("id", (photo ? "photo-" : "post-") + (items.size() + 1));
        ObjectNode entry = item.putObject("entry");
        long now = System.currentTimeMillis();
        entry.put("createdAt", now).put("updatedAt", now);
        entry.putObject("attrs").set(photo ? "title" : "text", call.param(0));
        entry.set("attachments", attachments);
        entry.set("owner", me());
        entry.putObject("hidden").put("hidden", false);
        items.put(item.path("id").asText(), item);
        nextRevision(item);
        return response(item, call, call.param(2));
    }

    private synchronized ArrayNode edit(StandInBackend.Call call, String type, String textField) throws StandInBackend.RpcError {
        ObjectNode item = own(item(call.param(0).asText()));
        if (!item.path("type").asText().equals(type) || item.path("removed").asBoolean()) {
            throw new StandInBackend.RpcError(StandInBackend.BAD_PARAMS, "no " + type + " " + call.param(0).asText());
        }
        if (!item.path("rev").asText().equals(call.param(1).asText())) {
            throw new StandInBackend.RpcError(CONFLICT, "revision " + call.param(1).asText() + " is out of date");
        }
        ObjectNode entry = (ObjectNode) item.path("entry");
        ((ObjectNode) entry.path("attrs")).set(textField, call.param(2));
        entry.set("attachments", attachments(call.param(3)));
        entry.put("updatedAt", System.currentTimeMillis());
        nextRevision(item);
        return reply(item);
    }

    private ObjectNode item(String id) throws StandInBackend.RpcError {
        ObjectNode item = items.get(id);
        if (item == null) {
            throw new StandInBackend.RpcError(StandInBackend.BAD_PARAMS, "no item " + id);
        }
        return item;
    }

    private ObjectNode own(ObjectNode item) throws StandInBackend.RpcError {
        if (!item.path("entry").path("owner").path("id").equals(me().path("id"))) {
            throw new StandInBackend.RpcError(StandInBackend.ACCESS_DENIED, "not the user's item");
        }
        return item;
    }

    /** data.json's attendee that is the user. */
    private JsonNode me() {
        for (JsonNode attendee : backend.data.path("attendees")) {
            if (attendee.path("id").equals(backend.data.path("me").path("attendeeId"))) {
                return attendee;
            }
        }
        return backend.mapper.nullNode();
    }

    /** A copy of the attachments, each with an id. */
    private ArrayNode attachments(JsonNode attachments) {
        ArrayNode copy = backend.mapper.createArrayNode();
        for (JsonNode attachment : attachments) {
            ObjectNode stored = copy.addObject().setAll((ObjectNode) attachment);
            if (!stored.hasNonNull("id")) {
                stored.put("id", "att-new-" + ++attachmentIds);
            }
        }
        return copy;
    }

    private void nextRevision(ObjectNode item) {
        item.put("rev", String.format("%06d", ++revision));
    }

    private ArrayNode reply(ObjectNode item) {
        return backend.mapper.createArrayNode().add(item.path("id").asText()).add(item.path("rev").asText());
    }

    /** {id, revision, crossPosts}: per network asked for, whether posting there worked. */
    private ObjectNode response(ObjectNode item, StandInBackend.Call call, JsonNode networks) throws Exception {
        JsonNode social = ((JsonNode) backend.invoke("profile.get", call)).path("social");
        ObjectNode response = backend.mapper.createObjectNode().put("id", item.path("id").asText())
                .put("revision", item.path("rev").asText());
        ObjectNode crossPosts = response.putObject("crossPosts");
        networks.fields().forEachRemaining(network -> {
            if (network.getValue().asBoolean()) {
                crossPosts.put(network.getKey(), social.hasNonNull(network.getKey()));
            }
        });
        return response;
    }
}
