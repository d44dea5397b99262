/*
 * Outcome of a scan: still loading, succeeded or failed.
 */
package com.sellanor.android.dto

enum class ScanningResult { LOADING, SUCCESS, FAILURE }
