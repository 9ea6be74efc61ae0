/*
 * Declares the notes module's service surface: getInterfaceImpl obtains the implementation from
 * InterfaceFactory, init and nav2NoteActivity are overridable no-ops, and each method first
 * forwards through the shared $ipChange hook when AndroidInstantRuntime.support accepts its key.
 */
package com.alibaba.alimei.noteinterface.library;

import android.app.Application;
import android.content.Context;

import com.alibaba.alimei.base.interfaces.BaseInterface;
import com.alibaba.alimei.base.interfaces.InterfaceFactory;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class AliMailNoteInterface extends BaseInterface {
    private static transient IpChange $ipChange;

    /**
     * Static, so the dispatch array is empty; otherwise the factory builds the implementation
     * registered for this class.
     */
    public static AliMailNoteInterface getInterfaceImpl() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-63130879")) {
            return (AliMailNoteInterface) ipChange.ipc$dispatch("-63130879", new Object[0]);
        }
        return InterfaceFactory.getInstance().createImpl(AliMailNoteInterface.class);
    }

    @Override
    public void init(Application application) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1144064941")) {
            ipChange.ipc$dispatch("-1144064941", new Object[]{this, application});
        }
    }

    /**
     * Opens nothing by default; only an override or the hook starts the notes page.
     */
    public void nav2NoteActivity(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1447027492")) {
            ipChange.ipc$dispatch("-1447027492", new Object[]{this, context});
        }
    }
}
