/*
 * Data class grouping an install's guid, audience, version name, and source and campaign ids.
 */
package com.fenlavik.android

data class TrackerInfo(val appVersionName: String?, val sourceId: Int, val campaignId: Int, val audience: String?, val installGuid: String?)
