/*
 * Collects SupportLanguageModel entries for one account name into separate added, changed and
 * deleted lists, and carries them across a Parcel. Callers fill the lists through the add methods,
 * which ignore null arguments. isEmpty reports whether any of the three lists holds an entry. The
 * Parcel constructor, reached through CREATOR, must read the fields in exactly the order
 * writeToParcel writes them.
 */
package com.alibaba.alimei.sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.alimei.framework.datasource.DataGroupModel

class SupportTranslateGroupModel(private val mAccountName: String?) : DataGroupModel() {
    private val addModels: MutableList<SupportLanguageModel> = ArrayList()
    private val changeModels: MutableList<SupportLanguageModel> = ArrayList()
    private val deleteModels: MutableList<SupportLanguageModel> = ArrayList()

    /**
     * The account name is read first, through the primary constructor, and the three lists are
     * filled afterwards; reordering the reads would put models into the wrong lists.
     */
    constructor(parcel: Parcel) : this(parcel.readString()) {
        // The SupportLanguageModel class loader lets readList rebuild each element of the list.
        parcel.readList(addModels, SupportLanguageModel::class.java.classLoader)
        parcel.readList(changeModels, SupportLanguageModel::class.java.classLoader)
        parcel.readList(deleteModels, SupportLanguageModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Same order as the Parcel constructor reads it back
        parcel.writeString(mAccountName)
        parcel.writeList(addModels)
        parcel.writeList(changeModels)
        parcel.writeList(deleteModels)
    }


    fun addAddedModel(model: SupportLanguageModel?) {
        if (model != null) {
            this.addModels.add(model)
        }
    }

    fun addAddedModels(models: List<SupportLanguageModel>?) {
        if (models != null) {
            this.addModels.addAll(models)
        }
    }

    fun addChangedModel(model: SupportLanguageModel?) {
        if (model != null) {
            this.changeModels.add(model)
        }
    }

    fun addChangedModels(models: List<SupportLanguageModel>?) {
        if (models != null) {
            this.changeModels.addAll(models)
        }
    }

    fun addDeletedModels(models: List<SupportLanguageModel>?) {
        if (models != null) {
            this.deleteModels.addAll(models)
        }
    }

    /**
     * A null model leaves deleteModels unchanged.
     */
    fun addDeletedModels(model: SupportLanguageModel?) {
        if (model != null) {
            this.deleteModels.add(model)
        }
    }
    /**
     * Only true when no model has been queued in any of the three lists.
     */
    fun isEmpty(): Boolean {
        return (changeModels.isEmpty() && addModels.isEmpty() && deleteModels.isEmpty())
    }

    companion object  CREATOR : Parcelable.Creator<SupportTranslateGroupModel> {
            override fun createFromParcel(parcel: Parcel): SupportTranslateGroupModel {
                return SupportTranslateGroupModel(parcel)
            }

            override fun newArray(size: Int): Array<SupportTranslateGroupModel?> {
                return arrayOfNulls(size)
            }
    }
}
