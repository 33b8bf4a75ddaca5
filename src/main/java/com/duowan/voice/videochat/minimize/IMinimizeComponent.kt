package com.duowan.voice.videochat.minimize

import com.duowan.voice.videochat.base.IComponent

/** The minimize component: [com.duowan.voice.videochat.base.ComponentManager] keeps its views while the call is minimized. */
interface IMinimizeComponent : IComponent
