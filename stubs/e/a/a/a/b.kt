// Stands in for the ImagePreview library's load strategy (cc.shinichi.library.ImagePreview.LoadStrategy) under its
// lost name; see e.a.a.a.k.
package e.a.a.a

enum class b {
    Default
}
