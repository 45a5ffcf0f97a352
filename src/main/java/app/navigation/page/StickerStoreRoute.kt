/*
 * Takes no arguments and sends only the path "/page/chat/sticker/store".
 */
package app.navigation.page

interface StickerStoreRoute {

    companion object StickerStoreNavigator {

        fun navigate() {
            f.a.a.b.e.a.c().a("/page/chat/sticker/store").B()
        }
    }
}
