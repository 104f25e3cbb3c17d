/*
 * Feeds a chat message list into a RecyclerView and asks for more messages as scrolling nears the
 * end. getItemViewType maps each item to an ordinal of ChatItem.Type. onCreateViewHolder turns
 * that ordinal into one of four view holders with its layout, and onBindViewHolder passes the item
 * at the same position to that holder. A scroll listener added on attach records the first visible
 * position, which areListScrolledDown reads, and gives the LoadMoreListener the last author
 * message's id. The items list is read by all of these and may be null everywhere except in
 * getItemViewType.
 */
package ru.jaltatec.app.ui.main.sections.communication.chatDetails.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.jaltatec.app.R
import ru.jaltatec.chat.data.ChatItem
import ru.jaltatec.chat.data.ChatMessageDivider
import ru.jaltatec.chat.data.ChatMessageWithAuthor
import ru.jaltatec.chat.data.ChatNewMessageDivider

/*
 * Адаптер для ленты сообщения чата
 * items - список элементов
 * chatItemClickListener - объект, посылающий событие клика на ленте сообщений для отображения диалогов действий
 * loadMoreListener - объект, запрашивающий подгрузку следующих сообщений
 * */
class ChatAdapter(
    var items: List<ChatItem>?,
    private val chatItemClickListener: ChatItem.ClickListener,
    val loadMoreListener: LoadMoreListener
) :
    RecyclerView.Adapter<ChatItem.ViewHolder<ChatItem>>() {

    /**
     * How many positions past the last visible one still trigger loading. With 120 items and
     * position 70 last visible, 70 + 50 = 120 is not below 120, so more messages are requested.
     */
    private val visibleThreshold = 50

    /**
     * Set only by the scroll listener. It stays -1 until the first scroll callback, so
     * areListScrolledDown returns false before then.
     */
    private var firstVisibleItem: Int = -1

    // создаем viewholder в зависимости от типа элемента в списке
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatItem.ViewHolder<ChatItem> {
        val layoutInflater = LayoutInflater.from(parent.context)
        // The viewType always comes from getItemViewType, so each branch pairs with one branch
        // there. The casts drop each holder's specific item type so a single adapter type can hold
        // all four holders.
        return when {
            viewType == ChatItem.Type.MessageWithUser.ordinal -> {
                ChatMessageViewHolder(
                    layoutInflater.inflate(
                        R.layout.item_chat_message,
                        parent,
                        false
                    ), chatItemClickListener
                ) as ChatItem.ViewHolder<ChatItem>
            }

            viewType == ChatItem.Type.SystemMessage.ordinal -> {
                ChatSystemMessageViewHolder(
                    layoutInflater.inflate(
                        R.layout.item_chat_system_message,
                        parent,
                        false
                    )
                ) as ChatItem.ViewHolder<ChatItem>
            }

            viewType == ChatItem.Type.Divider.ordinal -> {
                ChatMessageDividerViewHolder(
                    layoutInflater.inflate(
                        R.layout.item_chat_text_divider,
                        parent,
                        false
                    )
                ) as ChatItem.ViewHolder<ChatItem>
            }

            viewType == ChatItem.Type.NewMessagesDivider.ordinal -> {
                ChatNewMessageDividerViewHolder(
                    layoutInflater.inflate(
                        R.layout.item_chat_text_new_messages_divider,
                        parent,
                        false
                    )
                ) as ChatItem.ViewHolder<ChatItem>
            }

            else -> throw Exception("NewChatMessage history item must implement ChatItem interface")
        }
    }

    // возвращаем количество объектов списка
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    // возвращаем идентификатор типа элемента в зависимости от фактического типа объекта по текущему индексу
    override fun getItemViewType(position: Int): Int {
        // The !! holds in practice because a null list gives a count of zero, so no position is
        // asked for. A message with isSystem true gets the system layout; null or false counts as
        // a user message.
        val item = items!![position]
        return when (item) {
            is ChatMessageWithAuthor -> if (item.message.isSystem == true) ChatItem.Type.SystemMessage.ordinal else ChatItem.Type.MessageWithUser.ordinal
            is ChatMessageDivider -> ChatItem.Type.Divider.ordinal
            is ChatNewMessageDivider -> ChatItem.Type.NewMessagesDivider.ordinal
            else -> throw Exception("NewChatMessage history item must implement ChatItem interface")
        }
    }

    // проверяем конец списка или прокручен список в самый вниз
    fun areListScrolledDown(): Boolean {
        return firstVisibleItem == 0 // проверка на видимый элемент первый в списке
    }

    // передаем текущий элемент в соответствующий view holder
    override fun onBindViewHolder(holder: ChatItem.ViewHolder<ChatItem>, position: Int) {
        // The holder was created for this position's view type, so bindTo gets the item type it
        // expects. A mismatch would only fail at run time, with a ClassCastException inside the
        // holder's bindTo.
        items?.get(position)?.let {
            holder.bindTo(it)
        }
    }

    // при прокрутке близко к концу списка запрашиваем подгрузку сообщений, начиная с последнего сообщения
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Throws if the RecyclerView uses a layout manager that is not a
                // LinearLayoutManager or a subclass of it.
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                val totalItemCount = linearLayoutManager.itemCount
                val lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
                Log.i("ChatAdapter", "$firstVisibleItem")

                // Checked on every scroll callback, so while the end stays within the threshold
                // each further scroll repeats the request with the same id until the list grows.
                // Only ChatMessageWithAuthor items carry an id, so dividers are skipped when
                // picking the last one, and no request is made if there is none.
                if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    val lastMessageId =
                        items?.filterIsInstance<ChatMessageWithAuthor>()?.lastOrNull()?.message?.extId
                    if (lastMessageId != null) {
                        loadMoreListener.loadMoreMessages(lastMessageId)
                    }
                }
            }
        })
    }

}
