/* Stand-in for the app's backend, which can't be had here: the twitter method. */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * twitter.feed [feedName, lastTweetId]: the newest page of the named feed (newest first), or the page
 * after the tweet lastTweetId; an unknown feed or tweet is an error. No session needed.
 */
final class TwitterMethods {
    private TwitterMethods() {
    }

    static void register(StandInBackend backend) {
        backend.method("twitter.feed", false, call -> {
            JsonNode tweets = backend.data.path("twitter").get(call.param(0).asText());
            if (tweets == null) {
                throw new StandInBackend.RpcError(StandInBackend.BAD_PARAMS, "unknown feed " + call.param(0));
            }
            int start = 0;
            if (!call.param(1).isNull() && !call.param(1).isMissingNode()) {
                while (start < tweets.size() && !tweets.get(start).path("id").asText().equals(call.param(1).asText())) {
                    start++;
                }
                if (start++ == tweets.size()) {
                    throw new StandInBackend.RpcError(StandInBackend.BAD_PARAMS, "unknown tweet " + call.param(1));
                }
            }
            ObjectNode page = backend.mapper.createObjectNode();
            ArrayNode items = page.putArray("items");
            for (int i = start; i < Math.min(tweets.size(), start + backend.data.path("tweetsPageSize").asInt()); i++) {
                items.add(tweets.get(i));
            }
            return page;
        });
    }
}
