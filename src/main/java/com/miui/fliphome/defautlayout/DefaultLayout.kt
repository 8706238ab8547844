/*
 * Builds the default list of app shortcuts from an XML layout. International builds ask a layout
 * provider for a package and resource name and load that package's XML. Second-space users get a
 * private-mode resource, and all others get the bundled layout. parseAppsFromXml walks the
 * pull-parser events and turns each appicon element that has both packageName and className into a
 * ShortcutInfo for the current process user. A missing remote layout yields an empty list rather
 * than the bundled one.
 */
package com.miui.fliphome.defautlayout

import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.res.XmlResourceParser
import android.database.Cursor
import android.net.Uri
import android.os.Process
import android.text.TextUtils

import com.miui.creation.logger.FLLog
import com.miui.fliphome.R
import com.miui.fliphome.shortcut.ShortcutInfo
import com.miui.fliphome.utils.DeviceConfig

import org.xmlpull.v1.XmlPullParser

object DefaultLayout {
    fun obtainAppsFromDefaultLayout(context: Context): List<ShortcutInfo> {
        val xmlResourceParser = if (DeviceConfig.mIsInternational) getInternationalLayoutID(context)
        else if (DeviceConfig.isInSecondSpace()) context.resources.getXml(R.xml.defalut_layout_private_model)
        else context.resources.getXml(R.xml.defalut_layout)
        // try/finally closes the parser even when parsing throws, and a null parser yields an
        // empty ArrayList.
        return  xmlResourceParser?.let { try { parseAppsFromXml(it) } finally { it.close() } } ?: ArrayList()
    }

    private fun parseAppsFromXml(xmlResourceParser: XmlResourceParser): List<ShortcutInfo> {
        val tempList = mutableListOf<ShortcutInfo>()
        // Holds the entry between an appicon start tag and its end tag; null means the current
        // element is skipped.
        var shortcutInfo : ShortcutInfo? = null
        with(xmlResourceParser) {
            // Local copy of the parser's eventType property, advanced by next() on each pass.
            var eventType = eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG ->{
                        val name = name
                        if (TAG_APP_ICON == name) {
                            val className = getAttributeValue(null, TAG_CLASS_NAME)
                            val packageName = getAttributeValue(null, TAG_PACKAGE_NAME)
                            // An element missing either attribute is skipped. next() is called
                            // here because continue bypasses the call at the bottom, and
                            // shortcutInfo stays null, so the matching end tag adds nothing.
                            if(className.isNullOrEmpty() || packageName.isNullOrEmpty()) {
                                eventType = next()
                                continue
                            }
                            val componentName = ComponentName(packageName, className)
                            shortcutInfo = ShortcutInfo(componentName, Process.myUserHandle())
                            FLLog.v(TAG, "$packageName/$className")
                        }
                    }
                    XmlPullParser.END_TAG ->{
                        val name = name
                        // Added on the closing tag, so <appicon packageName="a" className="a.B"/>
                        // yields one entry, a/a.B, because a self-closing tag produces START_TAG
                        // then END_TAG.
                        if (TAG_APP_ICON == name) {
                            shortcutInfo?.let {
                                tempList.add(it)
                            }
                            shortcutInfo = null
                        }
                    }
                }
                eventType = next()
            }
        }
        return tempList
    }

    @Suppress("DEPRECATION")
    private fun getInternationalLayoutID(context: Context): XmlResourceParser? {
        var cursor: Cursor? = null
        var xmlResourceParser: XmlResourceParser? = null
        try {
            val contentUri =
                Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITIES)
                    .path(DEFAULT_LAYOUT_PATH).build()
            cursor = context.contentResolver.query(contentUri, null, null, null, null)
            // Only the first row is read.
            if (cursor != null && cursor.moveToNext()) {
                val remotePackage =
                    cursor.getString(getColumnIndex(cursor, COLUMN_PACKAGE_NAME))
                val remoteName = cursor.getString(getColumnIndex(cursor, COLUMN_LAYOUT_NAME))
                if (!TextUtils.isEmpty(remotePackage) && !TextUtils.isEmpty(remoteName)) {
                    val remoteResources =
                        context.packageManager.getResourcesForApplication(remotePackage)
                    // getIdentifier returns 0 for an unknown name, which is why the check is id >
                    // 0.
                    val id = remoteResources.getIdentifier(remoteName, "xml", remotePackage)
                    if (id > 0) {
                        FLLog.d(TAG, "get remote config:$remotePackage,$remoteName")
                        xmlResourceParser = remoteResources.getXml(id)
                    } else {
                        FLLog.d(TAG, "get xml error:$remotePackage,$remoteName")
                    }
                } else {
                    FLLog.d(TAG, "get error info:$remotePackage,$remoteName")
                }
            } else {
                FLLog.d(TAG, "get error cursor")
            }
        } catch (e: Exception) {
            FLLog.e(TAG, "get remote config error", e)
        } finally {
            // The cursor is closed on every path, but the returned parser stays open for the
            // caller to close.
            cursor?.close()
        }
        return xmlResourceParser
    }

    private fun getColumnIndex(c: Cursor, key: String): Int {
        // A missing column gives -1, which is coerced to 0, so getString reads the first column
        // instead of being passed -1.
        return c.getColumnIndex(key).coerceAtLeast(0)
    }
}
