package com.valrimex.flash.type

enum class UserRoles { SPRINTER }
