package com.dorvarex.girgir.framework.platform

import androidx.fragment.app.Fragment

/** Base of the app's plain fragments (those that build their own view). */
open class BaseFragment : Fragment()
