/*
 * Declares the Dagger 1 module behind the object graph. It holds the Context it was built with and
 * exposes AuthService and DBManager from their static getInstance accessors. It binds
 * ConversationService, MessageBuilder, UserService, MessageService and CloudSettingService to
 * their implementation classes, each scoped @Singleton. It also asks the graph for static
 * injection into IMService.
 */
package com.alibaba.wukong.im.context;

import android.content.Context;

import com.alibaba.bee.DBManager;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.CloudSettingService;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.MessageService;
import com.alibaba.wukong.im.UserService;
import com.alibaba.wukong.im.base.IMService;
import com.alibaba.wukong.im.cloud.CloudSettingServiceImpl;
import com.alibaba.wukong.im.conversation.ConversationServiceImpl;
import com.alibaba.wukong.im.message.MessageBuilderImpl;
import com.alibaba.wukong.im.message.MessageServiceImpl;
import com.alibaba.wukong.im.user.UserServiceImpl;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

@Module(
        injects = {
                AuthService.class,
                ConversationService.class,
                DBManager.class,
                MessageBuilder.class,
                UserService.class,
                MessageService.class,
                CloudSettingService.class
        },
        staticInjections = { IMService.class }
)
public class IMModule {

    // provideContext returns this field unchanged, so the graph hands out whatever object was
    // passed to the constructor, null included.
    private Context mContext;

    public IMModule(Context context) {
        mContext = context;
    }

    @Provides @Named Context provideContext() {
        return mContext;
    }

    @Provides @Singleton AuthService provideAuth() {
        return AuthService.getInstance();
    }

    @Provides @Singleton DBManager provideDBManager() {
        return DBManager.getInstance();
    }

    // The graph builds ConversationServiceImpl itself and passes it here. Returning it unchanged
    // binds the interface to that implementation, and the four methods below follow the same
    // pattern.
    @Provides @Singleton ConversationService provideConversationService(ConversationServiceImpl conversationService) {
        return conversationService;
    }

    @Provides @Singleton MessageBuilder provideMessageBuilder(MessageBuilderImpl messageBuilder) {
        return messageBuilder;
    }

    @Provides @Singleton UserService provideUserService(UserServiceImpl userService) {
        return userService;
    }

    @Provides @Singleton MessageService provideMessageService(MessageServiceImpl messageService) {
        return messageService;
    }

    @Provides @Singleton CloudSettingService provideCloudSettingService(CloudSettingServiceImpl cloudSettingService) {
        return cloudSettingService;
    }
}
