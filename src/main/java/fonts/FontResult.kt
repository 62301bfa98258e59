/*
 * Holds a typeface, which may be null, together with an integer result code.
 */
package fonts

import android.graphics.Typeface

class FontResult(val typeface: Typeface?, val resultCode: Int)
