package com.sellanor.android.dto

/** TYPE_UNDEFINED: not detected yet. */
enum class NetworkType { TYPE_UNDEFINED, TYPE_WIFI, TYPE_MOBILE, TYPE_NO_CONNECTION }
