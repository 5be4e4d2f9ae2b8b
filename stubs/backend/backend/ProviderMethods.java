/* Stand-in for the app's backend, which can't be had here: the methods behind the app's providers. */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * hub.settings and stage.config (no session) give those of data.json. With a session: ads.all [rev]
 * the ads after rev (all for null) by rev, a page at a time; attendee.me the user's attendee;
 * profile.get the user's profile, kept per device from data.json's; profile.settings [key, value]
 * sets one setting; profile.connect [network, token] connects with the token as account id;
 * profile.connectLinkedIn [code] and profile.connectTwitter [token, secret] check the credentials of
 * data.json's social accounts, connect the account, store its metadata under "network_metadata" and
 * give its info; profile.disconnect [network, accountId] drops a connection of that account;
 * profile.account [network] gives the connected account's info; social.authUrl [network] the
 * network's authorization URL.
 */
final class ProviderMethods {
    private ProviderMethods() {
    }

    static void register(StandInBackend backend) {
        JsonNode data = backend.data;
        Map<String, ObjectNode> profiles = new ConcurrentHashMap<>();
        backend.method("hub.settings", false, call -> data.path("hubSettings"));
        backend.method("stage.config", false, call -> data.path("stageConfig"));
        backend.method("ads.all", true, call -> {
            List<JsonNode> ads = new ArrayList<>();
            data.path("ads").forEach(ad -> {
                if (call.param(0).isNull() || ad.path("rev").asText().compareTo(call.param(0).asText()) > 0) {
                    ads.add(ad);
                }
            });
            ads.sort(Comparator.comparing(ad -> ad.path("rev").asText()));
            ObjectNode page = backend.mapper.createObjectNode();
            page.putArray("items").addAll(ads.subList(0, Math.min(ads.size(), data.path("adsPageSize").asInt())));
            return page;
        });
        backend.method("attendee.me", true, call -> {
            for (JsonNode attendee : data.path("attendees")) {
                if (attendee.path("id").equals(data.path("me").path("attendeeId"))) {
                    return attendee;
                }
            }
            throw new StandInBackend.RpcError(StandInBackend.BAD_PARAMS, "no attendee");
        });
        backend.method("profile.get", true, call -> profile(profiles, data, call));
        backend.method("profile.settings", true, call -> {
            ((ObjectNode) profile(profiles, data, call).path("settings")).put(call.param(0).asText(), call.param(1).asText());
            return true;
        });
        backend.method("profile.connect", true, call -> {
            ((ObjectNode) profile(profiles, data, call).path("social")).put(network(call, data), call.param(1).asText());
            return true;
        });
        backend.method("profile.connectLinkedIn", true, call -> connect(profiles, data, call, "linkedin",
                data.path("social").path("linkedin").path("code").equals(call.param(0))));
        backend.method("profile.connectTwitter", true, call -> connect(profiles, data, call, "twitter",
                data.path("social").path("twitter").path("token").equals(call.param(0))
                        && data.path("social").path("twitter").path("secret").equals(call.param(1))));
        backend.method("profile.disconnect", true, call -> {
            ObjectNode profile = profile(profiles, data, call);
            String network = network(call, data);
            if (!profile.path("social").path(network).equals(call.param(1))) {
                throw new StandInBackend.RpcError(StandInBackend.BAD_PARAMS, "not connected to that account");
            }
            ((ObjectNode) profile.path("social")).remove(network);
            ((ObjectNode) profile.path("settings")).remove(network + "_metadata");
            return true;
        });
        backend.method("profile.account", true, call -> {
            String network = network(call, data);
            if (profile(profiles, data, call).path("social").path(network).isMissingNode()) {
                throw new StandInBackend.RpcError(StandInBackend.BAD_PARAMS, "not connected to " + network);
            }
            return data.path("social").path(network).path("account");
        });
        backend.method("social.authUrl", true, call -> {
            JsonNode url = data.path("social").path(network(call, data)).path("authUrl");
            if (url.isMissingNode()) {
                throw new StandInBackend.RpcError(StandInBackend.BAD_PARAMS, "no web authorization");
            }
            return backend.mapper.createObjectNode().set("url", url);
        });
    }

    private static ObjectNode profile(Map<String, ObjectNode> profiles, JsonNode data, StandInBackend.Call call) {
        return profiles.computeIfAbsent(call.device, device -> (ObjectNode) data.path("me").path("profile").deepCopy());
    }

    private static String network(StandInBackend.Call call, JsonNode data) throws StandInBackend.RpcError {
        String network = call.param(0).asText();
        if (!data.path("hubSettings").path("socialNetworks").toString().contains('"' + network + '"')) {
            throw new StandInBackend.RpcError(StandInBackend.BAD_PARAMS, "unknown network " + network);
        }
        return network;
    }

    private static JsonNode connect(Map<String, ObjectNode> profiles, JsonNode data, StandInBackend.Call call,
                                    String network, boolean credentialsValid) throws StandInBackend.RpcError {
        if (!credentialsValid) {
            throw new StandInBackend.RpcError(StandInBackend.ACCESS_DENIED, network + " credentials rejected");
        }
        JsonNode account = data.path("social").path(network);
        ObjectNode profile = profile(profiles, data, call);
        ((ObjectNode) profile.path("social")).put(network, account.path("account").path("userId").asText());
        ((ObjectNode) profile.path("settings")).put(network + "_metadata", account.path("metadata").toString());
        return account.path("account");
    }
}
