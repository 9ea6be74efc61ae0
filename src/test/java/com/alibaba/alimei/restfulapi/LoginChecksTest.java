/*
 * Each test starts a fresh server with one account, and StandInRestClient.init returns the map of
 * AuthInfo by account, which the client fills only on a successful login, so tests can watch
 * tokens appear. The three login helpers call the auth provider and return the recorded result,
 * whose serviceException carries the result code and error data of a refused login. The data
 * helper parses that error data into ExceptionDataModel. From it, tests take the session id that
 * the later image-code, question and SMS calls must pass back, so those calls only work after a
 * refused login has produced a session.
 */
package com.alibaba.alimei.restfulapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.alimei.framework.exception.ExceptionDataModel;
import com.alibaba.alimei.restfulapi.auth.AuthInfo;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.auth.ImageCheckcodeResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import standin.mailserver.MailStandInServer;

/**
 * The login checks the server's answer to a login drives, through the client's auth provider
 * against the stand-in server: the lock after wrong passwords (1119) and its unlock by the image
 * check code of the answer's session, the security questions (3003) and the SMS code (3015) of a
 * second verify, each carrying its errorInfo the app reads, and the follow-up logins of that
 * session that store the tokens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class LoginChecksTest {

    private static final String ACCOUNT = "frank@example.com";
    private static final String PASSWORD = "frank-pass";

    private MailStandInServer server;
    private Map<String, AuthInfo> auths;

    @Before
    public void setUp() throws Exception {
        server = MailStandInServer.start(0);
        server.store().addAccount(ACCOUNT, PASSWORD, "Frank");
        auths = StandInRestClient.init(server, ACCOUNT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wrongPasswordsLockTheAccountUntilTheCheckCodeIsGiven() {
        // With the limit at 3, the first two wrong passwords answer 3001 and the third locks the
        // account with 1119.
        server.store().setLockAfterFailures(ACCOUNT, 3);

        assertEquals(3001, login("wrong").serviceException.getResultCode());
        assertEquals(3001, login("wrong").serviceException.getResultCode());
        ServiceException locked = login("wrong").serviceException;
        assertEquals(1119, locked.getResultCode());
        // locked: the right password is refused as well
        ServiceException again = login(PASSWORD).serviceException;
        assertEquals(1119, again.getResultCode());
        // The locked answer carries a session id, and every image check code call below must use
        // it.
        String session = data(again).getSessionId();
        assertNotNull(session);

        StandInRestClient.Recorder<ImageCheckcodeResult> image = new StandInRestClient.Recorder<ImageCheckcodeResult>() {
        };
        // The test only checks that the returned base64 image text is not empty; the expected code
        // is read from the server store instead of from the image.
        AlimeiResfulApi.getAuthProvider().getImageCheckCode(false, ACCOUNT, session, 90, 40, image);
        assertTrue(image.result.value.getImgBase64().length() > 0);
        String code = server.store().imageCheckCode(session);
        StandInRestClient.Recorder<RpcCallback.Void> wrong = new StandInRestClient.Recorder<RpcCallback.Void>() {
        };
        // Appending "9" to the stored code gives a string that cannot equal it, so this verify
        // must fail.
        AlimeiResfulApi.getAuthProvider().verifyImageCheckCode(false, ACCOUNT, session, code + "9", wrong);
        assertNotNull(wrong.result.serviceException);
        // A failed verify leaves the account locked.
        assertTrue(server.store().isLocked(ACCOUNT));

        // A second image is requested and the store is read again after it, so the verify uses
        // whatever code goes with the latest image of the session.
        AlimeiResfulApi.getAuthProvider().getImageCheckCode(false, ACCOUNT, session, 90, 40, image);
        StandInRestClient.Recorder<RpcCallback.Void> right = new StandInRestClient.Recorder<RpcCallback.Void>() {
        };
        AlimeiResfulApi.getAuthProvider().verifyImageCheckCode(false, ACCOUNT, session,
                server.store().imageCheckCode(session), right);
        assertNull(right.result.serviceException);
        // Once unlocked, the right password logs in and the client stores the account's token.
        assertNull(login(PASSWORD).serviceException);
        assertNotNull(auths.get(ACCOUNT).accessToken);
    }

    @Test
    public void securityQuestionsFollowTheRightPassword() {
        // Sets two question-and-answer pairs as the second verify, with no phone.
        server.store().setSecondVerify(ACCOUNT, "questions", null, "First school?", "Hillside", "Born in?", "Lyon");

        ServiceException verify = login(PASSWORD).serviceException;
        assertEquals(3003, verify.getResultCode());
        ExceptionDataModel data = data(verify);
        assertEquals(2, data.getQuestions().size());
        // A login that stops at the second verify stores no token.
        assertTrue(auths.isEmpty());

        Map<String, String> answers = new HashMap<>();
        answers.put("First school?", "Hillside");
        answers.put("Born in?", "Paris");
        // One wrong answer makes the whole set fail with 3003 again.
        assertEquals(3003, loginWithQuestions(answers, data.getSessionId()).serviceException.getResultCode());
        // The answer is matched ignoring case and surrounding spaces, so " lyon " passes for
        // "Lyon".
        answers.put("Born in?", " lyon ");
        assertNull(loginWithQuestions(answers, data.getSessionId()).serviceException);
        assertNotNull(auths.get(ACCOUNT).accessToken);
        // the session ended with the login
        assertNotNull(loginWithQuestions(answers, data.getSessionId()).serviceException);
    }

    @Test
    public void smsCodeOfTheSessionCompletesTheLogin() {
        server.store().setSecondVerify(ACCOUNT, "sms", "13800138000");

        ServiceException verify = login(PASSWORD).serviceException;
        assertEquals(3015, verify.getResultCode());
        ExceptionDataModel data = data(verify);
        // The phone number in errorInfo is masked, keeping its first three and last four digits.
        assertEquals("138****8000", data.getSecurityPhone());
        // no code was sent yet
        assertNotNull(loginWithSms("000000", data.getSessionId()).serviceException);

        StandInRestClient.Recorder<RpcCallback.Void> sent = new StandInRestClient.Recorder<RpcCallback.Void>() {
        };
        AlimeiResfulApi.getAuthProvider().obtainSMSDynamicCode(false, ACCOUNT, data.getSessionId(), sent);
        assertNull(sent.result.serviceException);
        // The code the server sent is read from the store by phone number.
        String code = server.store().lastSms("13800138000");
        // Only requesting the code stores no token yet.
        assertFalse(auths.containsKey(ACCOUNT));
        assertNull(loginWithSms(code, data.getSessionId()).serviceException);
        assertNotNull(auths.get(ACCOUNT).accessToken);
    }

    /**
     * Fails if the exception carries no error data; otherwise it parses its errorInfo into
     * ExceptionDataModel.
     */
    private static ExceptionDataModel data(ServiceException e) {
        assertNotNull(e.getErrorData());
        return ExceptionDataModel.fromErrorInfo(e.getErrorData().getErrorInfo());
    }

    /**
     * Passes false as the first argument, as every auth call here does, and returns the recorder's
     * result straight after the call, relying on the callback having run by then.
     */
    private StandInRestClient.Result<Object> login(String password) {
        StandInRestClient.Recorder<Object> login = new StandInRestClient.Recorder<Object>() {
        };
        AlimeiResfulApi.getAuthProvider().login(false, ACCOUNT, password, login);
        return login.result;
    }

    /**
     * Sends the password again together with the answers, keyed by question text, and the session
     * from the 3003 answer.
     */
    private StandInRestClient.Result<Object> loginWithQuestions(Map<String, String> answers, String session) {
        StandInRestClient.Recorder<Object> login = new StandInRestClient.Recorder<Object>() {
        };
        AlimeiResfulApi.getAuthProvider().loginWithQuestions(false, ACCOUNT, PASSWORD, answers, session, login);
        return login.result;
    }

    /**
     * Sends the password again together with the SMS code and the session from the 3015 answer.
     */
    private StandInRestClient.Result<Object> loginWithSms(String code, String session) {
        StandInRestClient.Recorder<Object> login = new StandInRestClient.Recorder<Object>() {
        };
        AlimeiResfulApi.getAuthProvider().loginWithSMSDynamicCode(false, ACCOUNT, PASSWORD, code, session, login);
        return login.result;
    }
}
