/*
 * A parcelable task command that, when run, builds an EasSendMeetingResponseTask for the meeting
 * mail with the given server id. Its fields are written after the parent's and read back in the
 * same order by the private constructor. genBizUUID keys the command by account name and message
 * server id.
 */
package com.alibaba.alimei.eas.adapter.sdk.task.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

import app.eas.task.EasSendMeetingResponseTask;

/**
 * Answers the meeting invitation of one mail (by its server id) through EasSendMeetingResponseTask.
 */
public class EasSendMeetingResponseCommand extends AbstractTaskCommand {

    private final long mAccountId;
    private final String mMessageServerId;
    private final String mOrganizerName;
    private final String mOrganizerEmail;
    private final int mResponse;

    /**
     * Unlike the other commands, the account id comes before the account name here.
     */
    public EasSendMeetingResponseCommand(long accountId, String accountName, String messageServerId, String organizerName,
                                         String organizerEmail, int response) {
        super(accountName);
        this.mAccountId = accountId;
        this.mMessageServerId = messageServerId;
        this.mOrganizerName = organizerName;
        this.mOrganizerEmail = organizerEmail;
        this.mResponse = response;
    }

    private EasSendMeetingResponseCommand(Parcel in) {
        // Parent fields are read first; the order below must follow writeToParcel field by field.
        buildFromParcel(in);
        this.mAccountId = in.readLong();
        this.mMessageServerId = in.readString();
        this.mOrganizerName = in.readString();
        this.mOrganizerEmail = in.readString();
        // The response is kept as a plain int, not as an EasMeetingResponse.
        this.mResponse = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeToParcelParent(out, flags);
        out.writeLong(mAccountId);
        out.writeString(mMessageServerId);
        out.writeString(mOrganizerName);
        out.writeString(mOrganizerEmail);
        out.writeInt(mResponse);
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new EasSendMeetingResponseTask(mAccountId, mMessageServerId, mMessageServerId, null, mOrganizerEmail, mResponse);
    }

    /** One answer per mail. */
    @Override
    public String genBizUUID(Context context) {
        // The key takes the form EasSendMeetingResponseCommand:accountName:messageServerId. The
        // response value is not part of it, so two different answers to one mail share a key.
        return EasSendMeetingResponseCommand.class.getSimpleName() + ":" + mAccountName + ":" + mMessageServerId;
    }

    /**
     * Parcelable requires this CREATOR to rebuild the command through the private constructor.
     */
    public static final Parcelable.Creator<EasSendMeetingResponseCommand> CREATOR = new Parcelable.Creator<EasSendMeetingResponseCommand>() {
        @Override
        public EasSendMeetingResponseCommand createFromParcel(Parcel source) {
            return new EasSendMeetingResponseCommand(source);
        }

        @Override
        public EasSendMeetingResponseCommand[] newArray(int size) {
            return new EasSendMeetingResponseCommand[size];
        }
    };
}
