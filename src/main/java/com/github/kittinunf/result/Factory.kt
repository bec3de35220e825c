/*
 * Runs a block and returns Result.success with its value, or Result.error with any Exception it
 * throws.
 */
package com.github.kittinunf.result

inline fun <V> runCatching(block: () -> V): Result<V, Exception> = try {
    Result.success(block())
} catch(e: Exception) {
    Result.error(e)
}

inline fun <T, V> T.runCatching(block: (T.() -> V)): Result<V, Exception> = try {
    Result.success(block())
} catch(e: Exception) {
    Result.error(e)
}
