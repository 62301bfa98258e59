/*
 * An Executor alias for typeface work; any Executor implementation fits.
 */
package fonts

import java.util.concurrent.Executor

typealias FontExecutor = Executor
