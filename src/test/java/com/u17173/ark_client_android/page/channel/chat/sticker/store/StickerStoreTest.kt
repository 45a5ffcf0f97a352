/*
 * Drives the sticker store and the sticker-set manager end to end. It adds the store's first set,
 * checks that the manager then lists exactly that set, and removes it through the confirmation
 * dialog. Finally it asks the sticker API directly that the user's sets no longer hold it. The two
 * activities are built one after the other, and each list is polled with waitFor because it fills
 * asynchronously.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker.store

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.api.StickerApi
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.common.config.modlue.RetrofitProvider
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.ScreenTestSupport
import com.u17173.ark_client_android.page.ScreenTestSupport.row
import com.u17173.ark_client_android.page.ScreenTestSupport.waitFor
import com.u17173.ark_client_android.page.channel.chat.sticker.store.manager.StickerSetManagerActivity
import com.u17173.ark_data.model.StickerSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StickerStoreTest {

    @Test
    fun addedSetShowsInManagerAndCanBeRemoved() {
        ScreenTestSupport.startApp("13900000101")

        // The store lists the server's sticker sets; "添加" adds the first one.
        val store = Robolectric.buildActivity(StickerStoreActivity::class.java).setup().get()
        val sets = store.findViewById<RecyclerView>(R.id.rvStickerSet)
        waitFor("the store's sets") { (sets.adapter?.itemCount ?: 0) > 0 }
        // The item is taken from the adapter itself, so the wait on hasAdded below reads the same
        // instance that the row's add button is expected to update.
        val set = (sets.adapter as MultiTypeAdapter).items[0] as StickerSet
        row(sets, 0).findViewById<View>(R.id.btAddState).performClick()
        waitFor("the set to be added") { set.hasAdded }

        // The manager lists the user's sets: just that one; removing it asks first.
        val manager = Robolectric.buildActivity(StickerSetManagerActivity::class.java).setup().get()
        val mine = manager.findViewById<RecyclerView>(R.id.rvStickerSet)
        waitFor("the user's sets") { (mine.adapter?.itemCount ?: 0) > 0 }
        // The page's adapter (wrapped by SwipeRecyclerView) shows the view model's list.
        val items = manager.mViewModel!!.stickerSets.value!!
        // Exactly one id must come back, so a fresh account whose manager shows anything beyond
        // the set just added fails here.
        assertEquals(listOf(set.id), items.map { it.id })
        row(mine, 0).findViewById<View>(R.id.ivDelete).performClick()
        // In this flow, the dialog's btNegative is the button that goes ahead with the removal.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btNegative).performClick()
        // items was read once above, so this wait passes only if the removal empties that same
        // list object rather than replacing it.
        waitFor("the set to leave the list") { items.isEmpty() }

        // The backend is checked through a fresh Retrofit call, so a page that only dropped the
        // row on screen would still fail.
        val userSets = RetrofitProvider.getInstance().retrofit.create(StickerApi::class.java)
            .getEmojisAndStickerSets().execute().body()!!.stickerSets.orEmpty()
        assertTrue(userSets.none { it.id == set.id })
    }
}
