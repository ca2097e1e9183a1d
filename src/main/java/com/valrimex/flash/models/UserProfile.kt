/*
 * Stores a user's profile as a Serializable record that RushOrm can persist. Each Rush method
 * hands this instance, and any callback, to the RushCore singleton, so saving, deleting and id
 * lookup are all decided there.
 */
package com.valrimex.flash.models

import co.uk.rushorm.core.Rush
import co.uk.rushorm.core.RushCallback
import co.uk.rushorm.core.RushCore
import java.io.Serializable

/**
 * Every constructor parameter has a null default, so Kotlin also emits a no-argument constructor
 * on the JVM.
 */
data class UserProfile(
    var name: String? = null,
    var email: String? = null,
    var mobile: String? = null,
    var serviceCity: String? = null,
    var assignedAssetId: String? = null,
    var assignedAssetName: String? = null
) : Rush, Serializable {
    override fun save() {
        return RushCore.getInstance().save(this)
    }

    /**
     * The callback goes to RushCore unchanged; this class does nothing of its own when the save
     * ends.
     */
    override fun save(callback: RushCallback) {
        RushCore.getInstance().save(this, callback)
    }

    /**
     * The id is not kept in a field here but fetched from RushCore for this instance on each call.
     */
    override fun getId(): String {
        return RushCore.getInstance().getId(this)
    }

    override fun delete() {
        RushCore.getInstance().delete(this)
    }

    override fun delete(callback: RushCallback) {
        RushCore.getInstance().delete(this, callback)
    }

    /**
     * Replaces the data-class toString with the same six fields in declaration order, each
     * preceded by a space.
     */
    override fun toString(): String {
        return "UserProfile(" +
                " name=$name," +
                " email=$email," +
                " mobile=$mobile," +
                " serviceCity=$serviceCity," +
                " assignedAssetId=$assignedAssetId," +
                " assignedAssetName=$assignedAssetName)"
    }
}
