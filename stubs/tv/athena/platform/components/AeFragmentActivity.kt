// Stand-in for the tv.athena platform SDK: the base activity type of the SDK's UI components.
package tv.athena.platform.components

import androidx.appcompat.app.AppCompatActivity

open class AeFragmentActivity : AppCompatActivity()
