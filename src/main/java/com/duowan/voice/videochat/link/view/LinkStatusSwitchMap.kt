package com.duowan.voice.videochat.link.view
