/*
 * Holds the tagged callback that handles this channel's messages; it stays null until something
 * assigns it.
 */
package channels

import callbacks.TaggedCallback

class MessageChannel {
    var handler: TaggedCallback? = null
}
