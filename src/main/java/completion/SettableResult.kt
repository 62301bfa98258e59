/*
 * Another name for a CompletableFuture of any value; it is the same type as ResultCompleter.
 */
package completion

import java.util.concurrent.CompletableFuture

typealias SettableResult = CompletableFuture<Any?>
