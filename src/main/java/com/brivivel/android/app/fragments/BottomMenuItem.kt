package com.brivivel.android.app.fragments

import android.os.Parcelable

/**
 * A row of a bottom-sheet menu. Items travel to the sheet in its arguments, hence Parcelable.
 */
interface BottomMenuItem : Parcelable
