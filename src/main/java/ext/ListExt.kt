/*
 * Checks an index against 0 to size - 1, so -1 fails, and on an empty list every index fails.
 */
package ext

fun <T> List<T>.isValidIndex(index: Int) = index in indices
