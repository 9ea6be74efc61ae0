package standin.mailserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in part of the mail server (not the product's server): the IMAP/SMTP server settings it
 * knows per mail domain, answered by /v3/imapconfig/get ({"email": domain or address}) before any
 * account exists, in the client's ImapConfigInfo form ({"domain", "domainInfos": {"ImapServer" or
 * "ImapServerSSL", "SmtpServer" or "SmtpServerSSL": {"ip", "port"}}}); an unknown domain answers
 * no data (the client then tries imap.domain and smtp.domain). The data file may give them under
 * "imapConfig": {domain: {"imapHost", "imapPort", "imapSSL", "smtpHost", "smtpPort", "smtpSSL"}},
 * pointing at a mail server on this machine.
 */
public final class ImapConfigBook {
    static final String PATH = "/v3/imapconfig/get";

    private final Map<String, JsonObject> domains = new HashMap<>();

    void load(JsonObject root) {
        JsonElement section = root.get("imapConfig");
        if (section != null && section.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : section.getAsJsonObject().entrySet()) {
                domains.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().getAsJsonObject());
            }
        }
    }

    JsonElement answer(JsonObject data) {
        String asked = MailStore.str(data, "email");
        if (asked == null) {
            return JsonNull.INSTANCE;
        }
        String domain = asked.substring(asked.indexOf('@') + 1).toLowerCase(Locale.ROOT);
        JsonObject config = domains.get(domain);
        if (config == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject infos = new JsonObject();
        infos.add(bool(config, "imapSSL") ? "ImapServerSSL" : "ImapServer", server(config, "imapHost", "imapPort"));
        infos.add(bool(config, "smtpSSL") ? "SmtpServerSSL" : "SmtpServer", server(config, "smtpHost", "smtpPort"));
        JsonObject answer = new JsonObject();
        answer.addProperty("domain", domain);
        answer.add("domainInfos", infos);
        return answer;
    }

    private static boolean bool(JsonObject o, String name) {
        return o.has(name) && o.get(name).getAsBoolean();
    }

    private static JsonObject server(JsonObject config, String host, String port) {
        JsonObject server = new JsonObject();
        server.addProperty("ip", MailStore.str(config, host));
        server.addProperty("port", config.get(port).getAsInt());
        return server;
    }
}
