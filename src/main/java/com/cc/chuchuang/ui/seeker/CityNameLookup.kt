/*
 * Gets a city name from the device's last cached position, without asking for a new location fix.
 */
package com.cc.chuchuang.ui.seeker

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager

import java.util.Locale

/**
 * 获取城市中文名：从 LocationManager 取缓存坐标 → Geocoder 反向解码 → 返回城市名
 * 如果没有定位权限或定位失败，返回 null，调用方自行校验。
 */
@Suppress("DEPRECATION")
suspend fun lookupCityName(context: Context): String? {
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    // Any exception here gives null, such as a SecurityException when location permission is
    // missing.
    val loc: Location? = try {
        // 先取 GPS 缓存位置，没有则取网络缓存位置
        manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
    } catch (e: Exception) {
        null
    }

    if (loc != null) {
        return try {
            val geocoder = Geocoder(context, Locale.CHINA)
            // Asks for at most one address. A null list, an empty list or a missing locality all
            // give null.
            geocoder.getFromLocation(loc.latitude, loc.longitude, 1)
                ?.firstOrNull()?.locality
        } catch (e: Exception) {
            null
        }
    }
    return null
}
