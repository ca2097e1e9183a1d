package com.valrimex.flash.util

import co.uk.rushorm.core.RushColumn
import co.uk.rushorm.core.RushStringSanitizer
import com.google.gson.reflect.TypeToken

// stores List<String> fields (payment modes of TaskItem) as a JSON text column
class StringArrayColumn : RushColumn<List<String>> {
    override fun sqlColumnType(): String = "varchar(255)"

    override fun serialize(list: List<String>?, sanitizer: RushStringSanitizer): String =
        sanitizer.sanitize(gson.toJson(list))

    override fun deserialize(value: String?): List<String>? =
        gson.fromJson(value, object : TypeToken<List<String>>() {}.type)

    override fun classesColumnSupports(): Array<Class<*>> = arrayOf(List::class.java, ArrayList::class.java)
}
