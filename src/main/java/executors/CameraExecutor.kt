/*
 * An Executor alias used for camera callbacks; any Executor fits, including one that only queues.
 */
package executors

import java.util.concurrent.Executor

typealias CameraExecutor = Executor
