/*
 * An empty activity whose behavior all comes from ReactActivity.
 */
package com.renlanex.android

import com.facebook.react.ReactActivity

class MainActivity : ReactActivity()
