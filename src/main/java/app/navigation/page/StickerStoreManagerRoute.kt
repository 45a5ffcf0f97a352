/*
 * Takes no arguments and sends only the path "/page/chat/sticker/store/manager".
 */
package app.navigation.page

interface StickerStoreManagerRoute {

    companion object navigator {

        fun navigate() {
            f.a.a.b.e.a.c().a("/page/chat/sticker/store/manager").B()
        }
    }

}
