/*
 * Checks a math helper of the demo kit and the link between the IM engine's conversation service
 * and SessionServiceFacade. Conversations created through the service and then removed in one call
 * must each reach the facade's onRemoved action. The test idles the main looper after each service
 * call, so callbacks posted there have run before the lists they fill are read.
 */
package com.alibaba.openim.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.openim.demo.imkit.base.Functional;
import com.alibaba.openim.demo.imkit.business.SessionServiceFacade;
import com.alibaba.openim.demo.util.MathUtil;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules of the IM demo kit, run under the Robolectric host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class ImKitRulesTest {

    /**
     * A mean that dropped the zeros would give sqrt(36 / 1) = 6 for each group instead of the
     * expected 4.
     */
    @Test
    public void quadraticMeansTakeEveryValueOfTheirGroup() {
        // step 2: groups [0, 6] and [0, 6], each sqrt(36 / 2) = 4
        assertEquals(Arrays.asList(4, 4), MathUtil.selectQuadraticList(Arrays.asList(0, 6, 0, 6), 2));
    }

    @Test
    public void everyConversationOfARemovalBatchReachesTheAction() {
        // A current user is set before the service is fetched and used.
        IMEngine.setCurrentUser(1L, "me");
        ConversationService service = IMEngine.getIMService(ConversationService.class);
        final List<String> created = new ArrayList<String>();
        Callback<Conversation> onCreated = new Callback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                created.add(conversation.conversationId());
            }

            @Override
            public void onException(String code, String reason) {
            }

            @Override
            public void onProgress(Conversation conversation, int progress) {
            }
        };
        // Two group conversations whose arguments differ only in title and last value. Only a
        // successful creation adds an id to created.
        service.createConversation(onCreated, "one", null, null, Conversation.TYPE_GROUP, 2L, 3L);
        service.createConversation(onCreated, "two", null, null, Conversation.TYPE_GROUP, 2L, 4L);
        // Lets the creation callbacks run, so created holds both ids before they are removed.
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> removed = new ArrayList<String>();
        // The action is registered on the facade singleton before the removal starts, so it can
        // see every id of the batch.
        SessionServiceFacade.getInstance().onRemoved(new Functional.Action<String>() {
            @Override
            public void action(String id) {
                removed.add(id);
            }
        });
        service.removeConversations(new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onException(String code, String reason) {
            }

            @Override
            public void onProgress(Void data, int progress) {
            }
        }, created.toArray(new String[0]));
        shadowOf(Looper.getMainLooper()).idle();
        // List equality also checks order, so the ids must reach the action in the order they were
        // created.
        assertEquals(created, removed);
    }
}
