/*
 * Styles a run of text with a text appearance and carries the AddressModel that the run stands
 * for, so code holding the span can get the address back from the styled text. The constructors
 * only forward to TextAppearanceSpan, and the model is attached afterwards through setAddressModel
 * and read back with getAddressModel.
 */
package com.alibaba.alimei.ui.library.mail.richtext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Parcel;
import android.text.style.TextAppearanceSpan;

import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.ui.library.StyleIds;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class AddressSpan extends TextAppearanceSpan {
    private static transient IpChange $ipChange;
    private AddressModel addressModel;

    /**
     * Uses the appearance style from StyleIds.textAppearance; addressModel stays null until
     * setAddressModel is called.
     */
    public AddressSpan(Context context) {
        super(context, StyleIds.textAppearance);
    }

    public AddressSpan(Context context, int i) {
        super(context, i);
    }

    public AddressSpan(Context context, int i, int i2) {
        super(context, i, i2);
    }

    public AddressSpan(String str, int i, int i2, ColorStateList colorStateList, ColorStateList colorStateList2) {
        super(str, i, i2, colorStateList, colorStateList2);
    }

    /**
     * Restores only what TextAppearanceSpan reads from the parcel, so addressModel stays null
     * here.
     */
    public AddressSpan(Parcel parcel) {
        super(parcel);
    }

    public AddressModel getAddressModel() {
        IpChange ipChange = $ipChange;
        // When the runtime reports support for this id, ipChange handles the call and the field
        // below is not read; the same guard opens the other methods of this class.
        if (AndroidInstantRuntime.support(ipChange, "-1500110816")) {
            return (AddressModel) ipChange.ipc$dispatch("-1500110816", new Object[]{this});
        }
        return this.addressModel;
    }

    public void setAddressModel(AddressModel addressModel) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1857746184")) {
            ipChange.ipc$dispatch("1857746184", new Object[]{this, addressModel});
            return;
        }
        this.addressModel = addressModel;
    }

    @Override
    public String toString() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1906978983")) {
            return (String) ipChange.ipc$dispatch("1906978983", new Object[]{this});
        }
        return "AtTextSpan = [addressModel = " + this.addressModel + "]; ";
    }
}
