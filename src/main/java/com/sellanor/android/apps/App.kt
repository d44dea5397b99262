/*
 * Holds an app's shown name, icon and package id. The ResolveInfo constructor loads the label and
 * icon through VpnAppsManager's package manager, so VpnAppsManager.init must have run first.
 */
package com.sellanor.android.apps

import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable

class App(val name: String, val icon: Drawable, val id: String) {
    constructor(item: ResolveInfo) : this(
        item.loadLabel(VpnAppsManager.packageManager).toString(),
        item.loadIcon(VpnAppsManager.packageManager),
        item.activityInfo.packageName
    )
}
