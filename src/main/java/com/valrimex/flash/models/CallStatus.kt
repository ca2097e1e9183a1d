package com.valrimex.flash.models

import co.uk.rushorm.core.Rush
import co.uk.rushorm.core.RushCallback
import co.uk.rushorm.core.RushCore
import java.io.Serializable

/**
 * All three flags are nullable, so null stays distinct from false. Persistence goes through the
 * shared RushCore instance.
 */
data class CallStatus(var cancel: Boolean?, var postpone: Boolean?, var notAtHome: Boolean?) :
    Rush, Serializable {
    /** To save the object to RushCore */
    override fun save() {
        RushCore.getInstance().save(this)
    }

    /** To save the object to RushCore with a callback */
    override fun save(callback: RushCallback?) {
        RushCore.getInstance().save(this, callback)
    }

    /** To get a unique ID for the object  */
    override fun getId(): String {
        // The id comes from RushCore for this object, not from any field here.
        return RushCore.getInstance().getId(this)
    }

    /** To delete the object from RushCore  */
    override fun delete() {
        RushCore.getInstance().delete(this)
    }

    /** To delete the object from RushCore with a callback  */
    override fun delete(callback: RushCallback?) {
        RushCore.getInstance().delete(this, callback)
    }

    /**
     * Builds an instance with all three flags null.
     */
    constructor() : this(null, null, null) {}


}
