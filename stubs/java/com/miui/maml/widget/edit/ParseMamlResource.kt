/*
 * Stand-in for the animation-markup library's ParseMamlResource: unpacks a widget package (.mtz,
 * a zip) and lists its widgets. The stand-in reads this layout of a package folder:
 *   manifest.xml           <manifest version=".." typeTag="tagId:package" widgetCategory="..">
 *                            <title>Default title</title> <title locale="zh_CN">..</title>
 *                          </manifest>
 *   <x>x<y>/               one resource folder per widget size, e.g. 2x3/
 *   widget_<x>x<y>.png     its preview, and widget_<x>x<y>_dark.png the dark one
 */
package com.miui.maml.widget.edit

import android.util.Pair
import android.util.Xml
import com.miui.maml.widget.edit.local.Manifest
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.util.zip.ZipFile

object ParseMamlResource {
    private const val MANIFEST = "manifest.xml"
    private val SIZE_DIR = Regex("(\\d+)x(\\d+)")

    /**
     * Unzips zipPath into a folder named fileName beside it and returns that folder, or null when
     * the zip can't be read.
     */
    fun importMamlResource(fileName: String, zipPath: String): String? {
        val zip = File(zipPath)
        val target = File(zip.parentFile, fileName)
        val targetPath = target.canonicalPath + File.separator
        try {
            ZipFile(zip).use { zipFile ->
                for (entry in zipFile.entries()) {
                    val out = File(target, entry.name)
                    // An entry whose name leads out of the target folder is not written.
                    if (!out.canonicalPath.startsWith(targetPath)) continue
                    if (entry.isDirectory) {
                        out.mkdirs()
                        continue
                    }
                    out.parentFile?.mkdirs()
                    zipFile.getInputStream(entry).use { input ->
                        out.outputStream().use { input.copyTo(it) }
                    }
                }
            }
        } catch (e: Exception) {
            return null
        }
        return target.absolutePath
    }

    /** One MamlWidget per size folder; empty when the folder has no readable manifest. */
    fun generateMamlWidget(dir: File): List<MamlWidget> {
        val info = readManifest(File(dir, MANIFEST)) ?: return emptyList()
        val sizeDirs = dir.listFiles { f -> f.isDirectory && SIZE_DIR.matches(f.name) } ?: return emptyList()
        return sizeDirs.sortedBy { it.name }.map { sizeDir ->
            val (x, y) = SIZE_DIR.matchEntire(sizeDir.name)!!.destructured
            val preview = File(dir, "widget_${sizeDir.name}").path
            MamlWidget(info, sizeDir.absolutePath, Pair(x.toInt(), y.toInt()), "$preview.png", "${preview}_dark.png")
        }
    }

    private fun readManifest(file: File): MamlResource? {
        if (!file.isFile) return null
        val manifest = Manifest()
        try {
            file.inputStream().use { input ->
                val parser = Xml.newPullParser()
                parser.setInput(input, null)
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.eventType != XmlPullParser.START_TAG) continue
                    when (parser.name) {
                        "manifest" -> {
                            manifest.version = parser.getAttributeValue(null, "version")
                            manifest.typeTag = parser.getAttributeValue(null, "typeTag")
                            manifest.widgetCategory = parser.getAttributeValue(null, "widgetCategory")
                        }
                        "title" -> {
                            val locale = parser.getAttributeValue(null, "locale") ?: ""
                            manifest.titles[locale] = parser.nextText()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            return null
        }
        val titleMap = manifest.titles.filterKeys { it.isNotEmpty() }
        val title = manifest.titles[""] ?: titleMap.values.firstOrNull() ?: ""
        return MamlResource(title, titleMap, manifest.version?.toIntOrNull() ?: 0,
            manifest.widgetCategory, manifest.typeTag)
    }
}
