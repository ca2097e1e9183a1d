package com.valrimex.flash.type

enum class PriorityType { HIGH, NORMAL }
