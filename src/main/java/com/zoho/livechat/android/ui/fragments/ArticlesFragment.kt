package com.zoho.livechat.android.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The articles of one chat (argument "chid"), shown over the chat (ChatFragment.openArticles adds
 * it to siq_articles_framelayout with a back-stack entry). They are the chat's stored messages of
 * type Article, newest first; tapping one opens its link (the attachment's URL, else the first web
 * address in its text). A chat without articles shows the empty state.
 */
class ArticlesFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.siq_fragment_articles, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = ViewCompat.requireViewById<ListView>(view, R.id.siq_articles_list)
        val progress = ViewCompat.requireViewById<ProgressBar>(view, R.id.siq_articles_progress)
        val empty = ViewCompat.requireViewById<TextView>(view, R.id.siq_articles_emptystate)
        val chatId = arguments?.getString("chid")
        viewLifecycleOwner.lifecycleScope.launch {
            val articles = withContext(Dispatchers.IO) { articlesOf(chatId) }
            progress.visibility = View.GONE
            if (articles.isEmpty()) {
                empty.visibility = View.VISIBLE
                list.visibility = View.GONE
                return@launch
            }
            empty.visibility = View.GONE
            list.visibility = View.VISIBLE
            list.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1, articles.map { titleOf(it) })
            list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                linkOf(articles[position])?.let { open(it) }
            }
        }
    }

    private fun articlesOf(chatId: String?): List<Message> =
        CursorUtility.getMessages(chatId)
            .filter { it.messageType == Message.Type.Article && !it.isDeleted }
            .sortedByDescending { it.sortTime }

    private fun titleOf(article: Message): String =
        article.content?.takeIf { it.isNotBlank() } ?: article.attachment?.fileName ?: linkOf(article).orEmpty()

    private fun linkOf(article: Message): String? {
        article.attachment?.url?.takeIf { it.isNotBlank() }?.let { return it }
        val text = article.content ?: return null
        val matcher = Patterns.WEB_URL.matcher(text)
        return if (matcher.find()) matcher.group() else null
    }

    private fun open(link: String) {
        val uri = Uri.parse(if (link.contains("://")) link else "https://$link")
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, uri)) }.onFailure { LiveChatUtil.log(it) }
    }
}
