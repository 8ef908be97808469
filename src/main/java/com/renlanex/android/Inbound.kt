package com.renlanex.android

/**
 * One node as the script side lists it for pingAll: inbound is a comma-separated host:port list.
 */
data class Inbound(val nodeID: String, val id: String, val inbound: String)
