/*
 * Lists a fixed set of text-formatting shortcuts as rows with an icon and a label, and reports the
 * tapped shortcut to the click callback. The list is built lazily once per adapter and serves both
 * the item count and binding by position. Each ViewHolder keeps its bound model as data so its
 * click listener can pass it on.
 */
package com.u17173.ark_client_android.page.channel.chat.viewbinder.fastphrase

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.syvonia.scaffold.base.BaseViewHolder
import com.u17173.ark_client_android.R

class FastPhraseAdapter(
    private val context: Context,
    private val onPhraseClick: (FastPhraseModel) -> Unit
) : RecyclerView.Adapter<FastPhraseAdapter.ViewHolder>() {

    /**
     * Each entry's index is half the length of its text, so "****" has 2 and "【】" has 1. The "> "
     * entry is the exception, with 0. The index is only carried in the model for the click
     * callback and is not used here.
     */
    private val phrases by lazy {
        listOf(
            FastPhraseModel(
                "加粗",
                R.drawable.chat_fast_phrase_bold,
                "****",
                2
            ),
            FastPhraseModel(
                "斜体",
                R.drawable.chat_fast_phrase_italic,
                "__",
                1
            ),
            FastPhraseModel(
                "防剧透",
                R.drawable.chat_fast_pharse_secret,
                "||||",
                2
            ),
            FastPhraseModel(
                "删除线",
                R.drawable.chat_fast_phrase_delete_line,
                "~~~~",
                2
            ),
            FastPhraseModel(
                "引用",
                R.drawable.chat_fast_phrase_quote,
                "> ",
                0
            ),
            FastPhraseModel(
                "代码块",
                R.drawable.chat_fast_phrase_code_block,
                "``",
                1
            ),
            FastPhraseModel(
                "黑括号",
                R.drawable.chat_fast_phrase_brackets,
                "【】",
                1
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(phrases[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.channel_chat_recycler_item_fast_phrase, parent, false)
        )
    }

    override fun getItemCount(): Int = phrases.size

    /**
     * An inner class, so its click listener can reach the adapter's onPhraseClick. Taps before
     * setData has stored a model do nothing.
     */
    inner class ViewHolder(private val rootView: View) : BaseViewHolder<FastPhraseModel>(rootView) {

        init {
            rootView.setOnClickListener {
                data?.let(onPhraseClick)
            }
        }

        override fun setData(itemData: FastPhraseModel) {
            super.setData(itemData)

            rootView.findViewById<ImageView>(R.id.ivShow).setImageResource(itemData.show)
            rootView.findViewById<TextView>(R.id.tvName).text = itemData.name
        }
    }

    /**
     * A data class, so two models with equal fields compare equal. The show field holds a drawable
     * resource id.
     */
    data class FastPhraseModel(
        val name: String,
        @DrawableRes val show: Int,
        val text: String,
        val index: Int
    )
}
