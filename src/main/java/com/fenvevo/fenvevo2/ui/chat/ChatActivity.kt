/*
 * Shows one chat screen. A chat key from the launching Intent builds a ChatPresenter, which sends
 * message lists to showChat and receives typed text through onSubmit. initChatAdapter runs in
 * onCreate before any showChat call can use messagesAdapter, which stays null until then. The
 * adapter calls back into this activity for date headers, selection and paging, and the input view
 * calls back for sending and attachments. Attachments first request camera and storage permission.
 */
package com.fenvevo.fenvevo2.ui.chat

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.data_model.FirebaseMessageEntity
import com.fenvevo.fenvevo2.ext.ui.load
import com.fenvevo.fenvevo2.ui.base.BaseMvpActivity
import com.fenvevo.fenvevo2.ui.chat.chat_items.IDropInActivity
import com.fenvevo.fenvevo2.ui.chat.chat_items.IncomingTextHolder
import com.fenvevo.fenvevo2.ui.chat.chat_items.OutcomingTextHolder
import com.fenvevo.fenvevo2.ui.chat.chat_items.Payload
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessageInput
import com.stfalcon.chatkit.messages.MessagesList
import com.stfalcon.chatkit.messages.MessagesListAdapter
import com.stfalcon.chatkit.utils.DateFormatter
import gun0912.tedbottompicker.TedBottomPicker
import moxy.ktx.moxyPresenter
import java.util.Date

class ChatActivity : BaseMvpActivity<ChatPresenter, ChatView>(), ChatView,
    MessageInput.InputListener,
    MessageInput.AttachmentsListener,
    DateFormatter.Formatter,
    MessagesListAdapter.SelectionListener,
    MessagesListAdapter.OnLoadMoreListener {

    override val layoutRes: Int = R.layout.activity_chat_detail
    override val mvpView: ChatView get() = this
    /**
     * The presenter is built on first access and reads chatIndex from the Intent, so the activity
     * must be started with KEY_CHAT_INDEX, as startThisActivity does; otherwise it gets an empty
     * key.
     */
    override val presenter: ChatPresenter by moxyPresenter { ChatPresenter(chatIndex) }

    private var holderPayload: Payload? = null
    protected var imageLoader: ImageLoader? = null
    protected var messagesAdapter: MessagesListAdapter<FirebaseMessageEntity>? = null

    companion object {
        private const val KEY_CHAT_INDEX = "ChatActivity.KEY_CHAT_INDEX"

        fun startThisActivity(context: Context, chatIndex: String) {
            Intent(context, ChatActivity::class.java).apply {
                putExtra(KEY_CHAT_INDEX, chatIndex)
            }.run { context.startActivity(this) }
        }
    }

    /**
     * Empty when no user is stored; the adapter compares each message author's id with this to lay
     * the message out as outgoing or incoming.
     */
    private val senderId: String
        get() {
            return preferences.fenvevoUser?.accountId ?: ""
        }

    private val chatIndex: String
        get() {
            return intent?.getStringExtra(KEY_CHAT_INDEX) ?: ""
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<MessageInput>(R.id.input).setInputListener(this)
        findViewById<MessageInput>(R.id.input).setAttachmentsListener(this)
        initChatAdapter()
    }

    @Suppress("UNCHECKED_CAST")
    private fun initChatAdapter() {
        // The same Payload object is passed to both holder configs, so incoming and outgoing text
        // holders share it.
        holderPayload =
            Payload().apply {
                dropInActivity = object : IDropInActivity {
                    override fun droppedInActivity(nothing: Any?) {
                    }
                }
            }
        val holders = MessageHolders().setIncomingTextConfig(
            IncomingTextHolder::class.java,
            R.layout.item_custom_incoming_text_message,
            holderPayload
        ).setOutcomingTextConfig(
            OutcomingTextHolder::class.java,
            R.layout.item_custom_outcoming_text_message,
            holderPayload
        )

        // Loads each URL the adapter asks for through the project's load extension; the payload
        // argument is not used.
        imageLoader =
            ImageLoader { imageView: ImageView, url: String?, payload: Any? ->
                imageView.load(
                    url
                )
            }
        // senderId is read only once here, so a user stored later does not change which messages
        // count as outgoing.
        messagesAdapter = MessagesListAdapter(senderId, holders, imageLoader)
        messagesAdapter!!.enableSelectionMode(this)
        messagesAdapter!!.setLoadMoreListener(this)
        messagesAdapter!!.setDateHeadersFormatter(this)

        findViewById<MessagesList>(R.id.messagesList).setAdapter(messagesAdapter)
    }

    /**
     * Returning true tells MessageInput the text was accepted, so it clears the field while
     * sending continues in the presenter.
     */
    override fun onSubmit(input: CharSequence?): Boolean {
        presenter.comment(input = input)
        return true
    }

    /**
     * Each call replaces the whole list rather than adding to it; the work is posted to run one
     * second later on the looper of the thread that called showChat.
     */
    override fun showChat(messages: List<FirebaseMessageEntity>) {
        Handler().postDelayed({
            messagesAdapter?.clear()
            messagesAdapter?.addToEnd(messages, true)
        }, 1000)
    }

    override fun onAddAttachments() {
        val permissionsList = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        // The picker opens only after both permissions are granted; a denial leaves the screen
        // unchanged.
        TedPermission.with(this)
            .setPermissionListener(object : PermissionListener {
                override fun onPermissionGranted() {
                    TedBottomPicker.with(this@ChatActivity)
                        .show { }
                }

                override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
                }
            })
            .setPermissions(*permissionsList)
            .check()
    }

    /**
     * Builds date header text: a message from today shows R.string.date_header_today, and one from
     * two days earlier shows its day, month and year.
     */
    override fun format(date: Date?): String {
        return if (DateFormatter.isToday(date)) {
            getString(R.string.date_header_today)
        } else if (DateFormatter.isYesterday(date)) {
            getString(R.string.date_header_yesterday)
        } else {
            DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH_YEAR)
        }
    }

    override fun onLoadMore(page: Int, totalItemsCount: Int) {
        // TODO: Impl load...
    }

    override fun onSelectionChanged(count: Int) {
        // TODO: Impl...
    }
}
