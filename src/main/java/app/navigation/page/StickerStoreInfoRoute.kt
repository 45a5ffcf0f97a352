/*
 * Sends the path "/page/chat/sticker/store/info" with the sticker set id under "sticker_set_id".
 */
package app.navigation.page

interface StickerStoreInfoRoute {

    companion object navigator {

        fun navigate(stickerSetId: String) {
            f.a.a.b.e.a.c().a("/page/chat/sticker/store/info")
                .Q("sticker_set_id", stickerSetId)
                .B()
        }
    }
}
