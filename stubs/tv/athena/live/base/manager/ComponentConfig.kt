// Stand-in for the tv.athena live SDK: which room components to create (the broadcast component here).
package tv.athena.live.base.manager

import tv.athena.live.api.broadcast.IBroadcastComponentApi

class ComponentConfig private constructor(private val components: List<Class<*>>) {
    fun getComponents(): List<Class<*>> = components

    class Builder {
        private val components = ArrayList<Class<*>>()

        fun allComponent() = apply { components += IBroadcastComponentApi::class.java }

        fun build() = ComponentConfig(components.toList())
    }
}
