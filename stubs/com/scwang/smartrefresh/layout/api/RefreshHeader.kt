// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): the pull-to-refresh header part.
package com.scwang.smartrefresh.layout.api

interface RefreshHeader : RefreshInternal
