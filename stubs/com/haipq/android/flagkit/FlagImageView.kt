// Stand-in for FlagKit's flag view: an image view (the app sets its flag drawables itself).
package com.haipq.android.flagkit

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class FlagImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)
