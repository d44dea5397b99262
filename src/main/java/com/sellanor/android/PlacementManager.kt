package com.sellanor.android

import kotlin.random.Random

/**
 * Ad placements; each shows its ad with the chance (percent) that ConfigManager holds for it.
 */
class PlacementManager private constructor() {
    val INTER_VPN_ON = Placement("inter_vpn_on") { ConfigManager.interVpnOnChance }
    val INTER_VPN_OFF = Placement("inter_vpn_off") { ConfigManager.interVpnOffChance }
    val INTER_REPAIR = Placement("inter_repair") { ConfigManager.interRepairChance }

    class Placement(val name: String, private val chance: () -> Int) {
        fun isLucky() = Random.nextInt(100) < chance()
    }

    companion object {
        private val sInstance = PlacementManager()

        fun get() = sInstance
    }
}
