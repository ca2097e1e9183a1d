/*
 * Holds the signed-in user's profile: token, name, id, roles, assigned asset and two feature
 * flags. Equality and hashing cover all eight fields.
 */
package com.valrimex.flash.models

class Profile {
    val token: String? = null
    val name: String? = null
    val userId: String? = null
    val roles: List<String>? = null
    val assignedAssetName: String? = null
    val enablePackaging: Boolean = false
    val assignedAssetId: String? = null
    val adhocPickupEnabled: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Profile) return false

        // The token is part of equality, so the same user with a new token is not equal to the old
        // profile.
        if (token != other.token) return false
        if (name != other.name) return false
        if (userId != other.userId) return false
        // Roles are compared as an ordered list, so ["a","b"] and ["b","a"] are not equal.
        if (roles != other.roles) return false
        if (assignedAssetName != other.assignedAssetName) return false
        if (enablePackaging != other.enablePackaging) return false
        if (assignedAssetId != other.assignedAssetId) return false
        if (adhocPickupEnabled != other.adhocPickupEnabled) return false

        return true
    }

    override fun hashCode(): Int {
        var result = token?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + (roles?.hashCode() ?: 0)
        result = 31 * result + (assignedAssetName?.hashCode() ?: 0)
        // Boolean.hashCode gives 1231 for true and 1237 for false, so each flag changes the hash.
        result = 31 * result + enablePackaging.hashCode()
        result = 31 * result + (assignedAssetId?.hashCode() ?: 0)
        result = 31 * result + adhocPickupEnabled.hashCode()
        return result
    }

    override fun toString(): String {
        return "Profile(token=$token, name=$name, userId=$userId, roles=$roles, assignedAssetName=$assignedAssetName, enablePackaging=$enablePackaging, assignedAssetId=$assignedAssetId, adhocPickupEnabled=$adhocPickupEnabled)"
    }


}
