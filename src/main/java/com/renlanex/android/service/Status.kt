package com.renlanex.android.service

/**
 * The VPN service's state. getStatus answers with the ordinal and statusChanged with toInt, so the
 * two must stay equal.
 */
enum class Status {
    Stopped,
    Connecting,
    Connected,
    Invalid;

    fun toInt(): Int = ordinal
}
