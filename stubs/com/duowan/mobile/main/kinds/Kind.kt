// Stand-in for the duowan "kinds" AB-test SDK (com.duowan.mobile.main.kinds): a feature whose implementation
// the AB test picks; each registered layer class is one implementation.
package com.duowan.mobile.main.kinds

interface Kind
