// Stands in for the ImagePreview library's load strategy (cc.shinichi.library.ImagePreview.LoadStrategy, JitPack
// only) under its lost name.
package e.a.a.a

enum class b {
    Default, AlwaysThumb, AlwaysOrigin, NetworkAuto
}
