package standin.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Collections;

/**
 * Stand-in for the gateway's account pages (a part of the mail server that can't be had): the login history
 * /api/account/loginhistory from the server's own record of logins (MailStore.Account.logins), and the export
 * of personal data /api/account/export, which mails the account's data (a JSON file) to its own inbox.
 */
public final class AccountBook {

    private AccountBook() {
    }

    public static void register(MailStandInServer server) {
        server.addRoute("/api/account/loginhistory", call -> history(call));
        server.addRoute("/api/account/export", call -> export(server, call.account));
    }

    /** The account's logins between fromTime and toTime (epoch ms), newest first, offset/length paged. */
    private static JsonObject history(MailStandInServer.Call call) {
        long from = call.data.has("fromTime") ? call.data.get("fromTime").getAsLong() : 0;
        long to = call.data.has("toTime") ? call.data.get("toTime").getAsLong() : Long.MAX_VALUE;
        int offset = call.data.has("offset") ? call.data.get("offset").getAsInt() : 0;
        int length = call.data.has("length") ? call.data.get("length").getAsInt() : 20;
        JsonArray records = new JsonArray();
        int matched = 0;
        synchronized (call.account.logins) {
            for (int i = call.account.logins.size() - 1; i >= 0; i--) {
                long[] login = call.account.logins.get(i);
                if (login[0] < from || login[0] > to || matched++ < offset || records.size() >= length) {
                    continue;
                }
                JsonObject record = new JsonObject();
                record.addProperty("timestamp", Instant.ofEpochMilli(login[0]).toString());
                record.addProperty("isSuccess", login[1] == 1);
                record.addProperty("activity", "login");
                record.addProperty("user", call.account.email);
                record.addProperty("ip", "127.0.0.1");
                records.add(record);
            }
        }
        JsonObject data = new JsonObject();
        data.add("records", records);
        data.addProperty("hasMore", matched > offset + records.size());
        return data;
    }

    /** Mails the account's data to its inbox; answers the new mail's id. */
    private static JsonObject export(MailStandInServer server, MailStore.Account account) {
        MailStore store = server.store();
        JsonObject file = new JsonObject();
        file.addProperty("email", account.email);
        file.addProperty("nickname", account.nickname);
        JsonArray aliases = new JsonArray();
        account.aliases.forEach(aliases::add);
        file.add("aliases", aliases);
        file.addProperty("logins", account.logins.size());
        String domain = account.email.substring(account.email.indexOf('@') + 1);
        String mailId = store.addMail(account.email, "inbox", new MailStore.Addr("postmaster@" + domain, "Mail service"),
                Collections.singletonList(new MailStore.Addr(account.email, account.nickname)),
                "Your personal information", "Your personal information is attached.", server.now(), false);
        store.addAttachment(account.email, mailId, "personal-information.json", "application/json",
                file.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject data = new JsonObject();
        data.addProperty("mailId", mailId);
        return data;
    }
}
