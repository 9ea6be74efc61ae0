package standin.mailserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * STAND-IN, not the product's server: the gateway's NPS survey paths of the stand-in mail server
 * ({@link MailStandInServer}), answered from this book's state.
 * <ul>
 * <li>/api/nps/config: the survey a run set up with {@link #setSurvey} (show, bizInfo, data) as the
 * "npsConfig" string; none set up: no npsConfig (the app shows nothing).</li>
 * <li>/api/nps/submit: keeps the "feedbackInfo" it is sent ({@link #answers}) and answers respCode "0".</li>
 * </ul>
 * Added with {@link #register(MailStandInServer)}; {@link #of} finds it.
 */
public final class NpsBook {

    private static final Map<MailStandInServer, NpsBook> BOOKS = Collections.synchronizedMap(new WeakHashMap<>());

    private JsonObject survey;
    private final List<String> answers = new ArrayList<>();

    private NpsBook() {
    }

    public static NpsBook register(MailStandInServer server) {
        NpsBook book = new NpsBook();
        server.addRoute("/api/nps/config", call -> book.config());
        server.addRoute("/api/nps/submit", call -> book.submit(MailStore.str(call.data, "feedbackInfo")));
        BOOKS.put(server, book);
        return book;
    }

    public static NpsBook of(MailStandInServer server) {
        return BOOKS.get(server);
    }

    /** The survey that /api/nps/config answers from now on: show (1 shows it), bizInfo and data (JSON texts). */
    public synchronized void setSurvey(int show, String bizInfo, String data) {
        survey = new JsonObject();
        survey.addProperty("show", show);
        survey.addProperty("bizInfo", bizInfo);
        survey.addProperty("data", data);
    }

    /** The feedbackInfo texts submitted so far. */
    public synchronized List<String> answers() {
        return new ArrayList<>(answers);
    }

    private synchronized JsonObject config() {
        JsonObject body = answer();
        if (survey != null) {
            body.addProperty("npsConfig", survey.toString());
        }
        return body;
    }

    private synchronized JsonObject submit(String feedbackInfo) {
        answers.add(feedbackInfo);
        return answer();
    }

    private static JsonObject answer() {
        JsonObject body = new JsonObject();
        body.addProperty("respCode", "0");
        body.addProperty("respMsg", "ok");
        return body;
    }
}
