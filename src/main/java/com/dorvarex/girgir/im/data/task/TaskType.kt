package com.dorvarex.girgir.im.data.task

/** How a session goes: DELETE drops its row, DELETEALL its messages too. */
enum class TaskType { DELETE, DELETEALL }
