/*
 * A full-screen image view that looks up its message off the main thread and loads the image from
 * the best source found. onViewCreated fills the header from the arguments. Then, on the view's
 * lifecycle scope, it reads the message on IO, picks a local file or the URL, and hands it to
 * ImageLoader. Both sources are kept in fields so that share uses the same one later. The close
 * callback fires from onDestroyView, whenever the view is torn down.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.customviews.ZoomableImageView
import com.zoho.livechat.android.utils.LiveChatUtil
import images.ImageLoader
import java.io.File
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the image of one message full screen, over the chat (ChatFragment.openImageViewer adds it
 * to siq_articles_framelayout with a back-stack entry). Arguments: chat_id and message_id name the
 * message, display_name and time are shown in its bar, file_name names a shared copy. The image is
 * the message's local file when there is one, else its URL. The close listener runs when the viewer
 * goes (Back or its back button).
 */
class ImageViewerFragment : Fragment() {

    /**
     * A plain field, so it is lost if the fragment is recreated.
     */
    private var onClose: (() -> Unit)? = null
    private var localFile: File? = null
    private var remoteUrl: String? = null

    fun setOnCloseListener(listener: () -> Unit) {
        onClose = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.siq_fragment_image_viewer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments act as an empty bundle: a blank name, time 0 and null ids.
        val args = arguments ?: Bundle()
        ViewCompat.requireViewById<TextView>(view, R.id.siq_imagesender).text = args.getString("display_name").orEmpty()
        val time = args.getLong("time", 0L)
        ViewCompat.requireViewById<TextView>(view, R.id.siq_imagesenttime).text =
            if (time > 0L) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(time)) else ""
        ViewCompat.requireViewById<ImageView>(view, R.id.siq_image_viewer_back).setOnClickListener {
            // Popping the back stack removes this fragment, which leads to onDestroyView and the
            // close callback.
            parentFragmentManager.popBackStack()
        }
        ViewCompat.requireViewById<ImageView>(view, R.id.share_image).setOnClickListener { share() }
        val image = ViewCompat.requireViewById<ZoomableImageView>(view, R.id.siq_image_viewer_image)
        image.setFitToView(true)
        val chatId = args.getString("chat_id")
        val messageId = args.getString("message_id")
        // Tied to the view's lifecycle, so the load is cancelled if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            val message = withContext(Dispatchers.IO) { findMessage(chatId, messageId) }
            localFile = message?.let { localFileOf(it) }
            remoteUrl = message?.attachment?.url
            // A local file wins over the URL; with neither, the image stays empty.
            val source: Any? = localFile ?: remoteUrl
            if (source != null) {
                ImageLoader.loadImage(image, source)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs on every view teardown, whatever the reason the view is destroyed.
        onClose?.invoke()
    }

    /**
     * A direct lookup by id comes first; otherwise the chat's messages are scanned for a matching
     * id.
     */
    private fun findMessage(chatId: String?, messageId: String?): Message? =
        CursorUtility.getMessage(chatId, messageId)
            ?: CursorUtility.getMessages(chatId).firstOrNull { it.id == messageId }

    /**
     * The first non-empty path that points at an existing regular file wins, in the order listed,
     * so a stale extras path is skipped in favour of a valid attachment path.
     */
    private fun localFileOf(message: Message): File? =
        listOf(message.extras?.localFilePath, message.extras?.localPath, message.attachment?.localPath)
            .firstOrNull { !it.isNullOrEmpty() && File(it).isFile }
            ?.let { File(it) }

    /** Shares the image file through the library's FileProvider, or its address when only that is known. */
    private fun share() {
        val context = context ?: return
        val intent = Intent(Intent.ACTION_SEND)
        val file = localFile
        if (file != null) {
            val uri = runCatching {
                // The authority is the package name plus ".siqfileprovider". A file the provider
                // cannot map throws; the error is logged and share ends.
                FileProvider.getUriForFile(context, context.packageName + ".siqfileprovider", file)
            }.onFailure { LiveChatUtil.log(it) }.getOrNull() ?: return
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the chosen app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            // With neither a file nor a URL there is nothing to share.
            val url = remoteUrl ?: return
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, url)
        }
        val fileName = arguments?.getString("file_name")
        if (!fileName.isNullOrEmpty()) intent.putExtra(Intent.EXTRA_TITLE, fileName)
        // A failure to start the chooser is logged rather than thrown.
        runCatching { startActivity(Intent.createChooser(intent, null)) }.onFailure { LiveChatUtil.log(it) }
    }
}
