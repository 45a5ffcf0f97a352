// Stands in for Retrofit's nullable await (retrofit2.KotlinExtensions, served) under its JVM name awaitNullable, which
// Kotlin code can't call by that name: hands on to Retrofit's await for Call<T?>, so an empty body (Call<Void>, a 204)
// completes with null instead of failing.
package retrofit2

@Suppress("UNCHECKED_CAST")
suspend fun <T : Any> Call<T>.awaitNullable(): T? = (this as Call<T?>).await()
