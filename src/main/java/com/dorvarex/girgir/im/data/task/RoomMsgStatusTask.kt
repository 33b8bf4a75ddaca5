package com.dorvarex.girgir.im.data.task

import com.dorvarex.girgir.im.data.entity.Msg

/** Status messages to send; [silent] ones go to the peer without being kept in the local chat. */
class RoomMsgStatusTask(val silent: Boolean, val msgs: List<Msg>)
