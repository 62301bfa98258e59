/*
 * A name for a CompletableFuture of any value, which is completed by some other code.
 */
package completion

import java.util.concurrent.CompletableFuture

typealias ResultCompleter = CompletableFuture<Any?>
