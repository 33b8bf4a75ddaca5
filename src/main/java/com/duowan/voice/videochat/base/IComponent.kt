package com.duowan.voice.videochat.base

/** A part of the component version of the call page, kept by [ComponentManager] under its interface. */
interface IComponent {
    fun initViews()

    fun initData()

    fun destroyView()
}
