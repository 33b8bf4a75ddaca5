// Stand-in for the UriGo router (net.urigo), under the obfuscated name the code uses: ᛔ() initialises the router.
package net.urigo.runtime

object u16d4 {
    @JvmStatic
    fun ᛔ() = UriNavigator.init()
}
