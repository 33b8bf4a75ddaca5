package com.duowan.voice.videochat.minimize
