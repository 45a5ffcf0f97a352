// Stands in for the Skeleton library's screen (com.ethanhua.skeleton.SkeletonScreen) under its lost name: a() = hide.
// The stand-in shows no placeholder rows, so there is nothing to hide.
package f.g.a

interface a {
    fun a()
}
