package com.dorvarex.girgir.video.videochat.repository

/** The 1v1 call RPCs live in data.VideoChatRepository; this package's callers reach them under these names. */
typealias VideoChatRepository = com.dorvarex.girgir.video.videochat.data.VideoChatRepository

typealias CostStandardRepository = com.dorvarex.girgir.video.videochat.data.VideoChatRepository

typealias LiveDataRepository = com.dorvarex.girgir.video.videochat.data.VideoChatRepository
