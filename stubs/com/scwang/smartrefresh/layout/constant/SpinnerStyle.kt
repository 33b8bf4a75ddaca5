// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): how a part moves with the drag.
package com.scwang.smartrefresh.layout.constant

enum class SpinnerStyle { Translate, Scale, FixedBehind, FixedFront, MatchLayout }
