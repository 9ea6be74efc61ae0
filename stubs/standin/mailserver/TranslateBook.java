package standin.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN, not the product's server: the gateway paths of the stand-in mail server
 * ({@link MailStandInServer}) for mail translation and the account settings it rests on (part
 * sdk-mailui), each answered from this book's state.
 * <ul>
 * <li>/api/feature/list: the account's feature switches; every account starts with
 * translateEnable "true" (this server translates).</li>
 * <li>/api/translate/languages: the languages of {@link #LANGUAGES}.</li>
 * <li>/api/translate/detect: {@link #detect}: a text holding a CJK letter is "zh", one holding a
 * Latin letter "en", else unknown.</li>
 * <li>/api/translate: every text of "texts" turned into "target" by {@link #translate}: the text
 * outside HTML tags (and entities) upper-cased, after a "[target] " mark; per text its detected
 * language and word count. An unknown target answers HTTP 400.</li>
 * <li>/api/user/settings/get and /update: the account's user settings (default target language,
 * hint switch, ...): update keeps the non-null fields it is sent, get answers the named columns.</li>
 * </ul>
 * Added with {@link #register(MailStandInServer)}.
 */
public final class TranslateBook {

    /** The languages this server translates into: code, shown name. */
    static final Map<String, String> LANGUAGES = new LinkedHashMap<>();

    static {
        LANGUAGES.put("en", "English");
        LANGUAGES.put("zh", "中文");
        LANGUAGES.put("fr", "Français");
        LANGUAGES.put("de", "Deutsch");
        LANGUAGES.put("ja", "日本語");
    }

    private final Map<String, JsonObject> settings = new HashMap<>();
    private final Map<String, Map<String, String>> features = new HashMap<>();

    private TranslateBook() {
    }

    public static TranslateBook register(MailStandInServer server) {
        TranslateBook book = new TranslateBook();
        server.addRoute("/api/feature/list", call -> book.features(call.account.email));
        server.addRoute("/api/translate/languages", call -> languages());
        server.addRoute("/api/translate/detect", call -> detectAnswer(MailStore.str(call.data, "content")));
        server.addRoute("/api/translate", call -> translateAnswer(call.data));
        server.addRoute("/api/user/settings/get", call -> book.settingsOf(call.account.email, MailStore.str(call.data, "columns")));
        server.addRoute("/api/user/settings/update", call -> book.update(call.account.email, call.data));
        return book;
    }

    /** The account's stored settings (a copy), e.g. translatorDefaultTargetLang. */
    public JsonObject settings(String email) {
        return settingsFor(email).deepCopy();
    }

    private JsonObject settingsFor(String email) {
        return settings.computeIfAbsent(email.toLowerCase(Locale.ROOT), k -> new JsonObject());
    }

    private JsonElement features(String email) {
        Map<String, String> own = features.computeIfAbsent(email.toLowerCase(Locale.ROOT), k -> {
            Map<String, String> start = new LinkedHashMap<>();
            start.put("translateEnable", "true");
            return start;
        });
        JsonArray list = new JsonArray();
        own.forEach((key, value) -> {
            JsonObject item = new JsonObject();
            item.addProperty("featureKey", key);
            item.addProperty("featureValue", value);
            list.add(item);
        });
        JsonObject answer = new JsonObject();
        answer.add("features", list);
        return answer;
    }

    private static JsonElement languages() {
        JsonArray list = new JsonArray();
        LANGUAGES.forEach((code, name) -> {
            JsonObject item = new JsonObject();
            item.addProperty("language", code);
            item.addProperty("name", name);
            list.add(item);
        });
        JsonObject answer = new JsonObject();
        answer.add("supportedLanguages", list);
        return answer;
    }

    /** "zh" for a text with a CJK letter, "en" for one with a Latin letter, else null. */
    static String detect(String text) {
        if (text == null) {
            return null;
        }
        String plain = text.replaceAll("<[^>]*>|&[#\\w]+;", " ");
        if (plain.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN)) {
            return "zh";
        }
        return plain.codePoints().anyMatch(c -> c < 128 && Character.isLetter(c)) ? "en" : null;
    }

    private static JsonElement detectAnswer(String content) {
        String language = detect(content);
        JsonObject answer = new JsonObject();
        answer.addProperty("language", language);
        answer.addProperty("unknown", language == null);
        return answer;
    }

    /** "[target] " then the text with every letter outside tags and entities upper-cased. */
    static String translate(String text, String target) {
        StringBuilder out = new StringBuilder("[").append(target).append("] ");
        boolean markup = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<' || c == '&') {
                markup = true;
            }
            out.append(markup ? c : Character.toUpperCase(c));
            if (c == '>' || c == ';') {
                markup = false;
            }
        }
        return out.toString();
    }

    private static JsonElement translateAnswer(JsonObject data) {
        String target = MailStore.str(data, "target");
        if (target == null || !LANGUAGES.containsKey(target)) {
            throw new MailStandInServer.Failure(400, MailStandInServer.CODE_BAD_REQUEST, "no such target language: " + target);
        }
        JsonObject translated = new JsonObject();
        JsonObject texts = data.has("texts") && data.get("texts").isJsonObject() ? data.getAsJsonObject("texts") : new JsonObject();
        for (Map.Entry<String, JsonElement> text : texts.entrySet()) {
            String value = text.getValue().isJsonNull() ? "" : text.getValue().getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("code", "200");
            String plain = value.replaceAll("<[^>]*>|&[#\\w]+;", " ").trim();
            item.addProperty("wordCount", plain.isEmpty() ? 0 : plain.split("\\s+").length);
            String detected = detect(value);
            item.addProperty("detectedLanguage", detected == null ? "" : detected);
            item.addProperty("translated", translate(value, target));
            translated.add(text.getKey(), item);
        }
        JsonObject answer = new JsonObject();
        answer.add("translated", translated);
        return answer;
    }

    private JsonElement settingsOf(String email, String columns) {
        JsonObject own = settingsFor(email);
        if (columns == null || columns.isEmpty()) {
            return own.deepCopy();
        }
        JsonObject answer = new JsonObject();
        for (String column : columns.split(",")) {
            if (own.has(column.trim())) {
                answer.add(column.trim(), own.get(column.trim()).deepCopy());
            }
        }
        return answer;
    }

    private JsonElement update(String email, JsonObject data) {
        JsonObject own = settingsFor(email);
        String target = MailStore.str(data, "translatorDefaultTargetLang");
        if (target != null && !LANGUAGES.containsKey(target)) {
            throw new MailStandInServer.Failure(400, MailStandInServer.CODE_BAD_REQUEST, "no such target language: " + target);
        }
        for (Map.Entry<String, JsonElement> field : data.entrySet()) {
            if (!field.getValue().isJsonNull()) {
                own.add(field.getKey(), field.getValue().deepCopy());
            }
        }
        return new JsonObject();
    }
}
