/*
 * Builds share intents for text or for files and always starts them through the system chooser.
 * share sends plain text. shareFiles turns each path into a file URI, picks a single or a multiple
 * send action, chooses a MIME type and grants read access to the URIs. Both methods end in
 * startChooser.
 */
package handlers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import java.io.File

class ShareHandler(private val context: Context) {
    fun share(text: String, subject: String?) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        startChooser(intent)
    }

    /**
     * One file goes as ACTION_SEND, several as ACTION_SEND_MULTIPLE; the type is the files' common
     * MIME type, else any.
     */
    fun shareFiles(paths: List<*>, mimeTypes: List<*>?, text: String?, subject: String?) {
        val uris = ArrayList<Uri>()
        for (path in paths) {
            // Each path must be a String; any other element throws ClassCastException before any
            // intent is built.
            uris.add(Uri.fromFile(File(path as String)))
        }
        val intent = Intent()
        // Exactly one URI is sent as a single stream; zero or several URIs are sent as a list.
        if (uris.size == 1) {
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            intent.action = Intent.ACTION_SEND_MULTIPLE
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        intent.type = (mimeTypes?.distinct()?.singleOrNull() as String?) ?: "*/*"
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text)
        }
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startChooser(intent)
    }

    private fun startChooser(intent: Intent) {
        val chooser = Intent.createChooser(intent, null)
        // An activity started from a context that is not an Activity needs a new task, or the
        // start fails.
        if (context !is Activity) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)
    }
}
