// Stand-in for the share plugin's receiver of the chosen share target: [a] holds the last share
// result.
package dev.fluttercommunity.plus.share

class SharePlusPendingIntent {
    companion object {
        @JvmField
        var a: String = ""
    }
}
