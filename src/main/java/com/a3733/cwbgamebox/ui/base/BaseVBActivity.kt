/*
 * Gives each screen a typed binding: onCreate finds the binding class from the subclass's type
 * argument and calls its bind on the layout root. Everything the subclasses do runs after the
 * binding and toolbar exist, so initViews and init may use both.
 */
package com.a3733.cwbgamebox.ui.base

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.a3733.cwbgamebox.widget.TitleToolbar
import com.fxwff.yxh05.R
import java.lang.reflect.ParameterizedType

/**
 * A screen with a view binding: it shows layoutId, binds it through the binding class's static
 * bind(View), sets up the toolbar (R.id.toolbar, if the layout has one), then calls initViews and
 * init.
 */
abstract class BaseVBActivity<VB : Any> : AppCompatActivity() {
    lateinit var binding: VB
    lateinit var mActivity: Activity
    var mToolbar: TitleToolbar? = null

    abstract val layoutId: Int

    /** Whether the screen may be closed by a swipe from its edge; this base adds no swipe of its own. */
    open val isSupportSwipe: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = this
        setContentView(layoutId)
        // The first child of the content frame is the root of layoutId, which is the view bind
        // expects.
        val root = (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
        // This cast holds only for a class that extends BaseVBActivity<SomeBinding> directly; a
        // subclass of such a class has a non-generic superclass and fails here with
        // ClassCastException.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        @Suppress("UNCHECKED_CAST")
        binding = type.getMethod("bind", View::class.java).invoke(null, root) as VB
        initToolbar()
        initViews()
        init()
    }

    open fun initToolbar() {
        mToolbar = findViewById(R.id.toolbar)
    }

    /** The toolbar's back arrow closes the screen. */
    open fun initToolbarView() {
        // onCreate never calls this; it has an effect only after initToolbar has found a toolbar.
        mToolbar?.run {
            setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            setNavigationOnClickListener { finish() }
        }
    }

    fun setTitleText(title: CharSequence?) {
        mToolbar?.title = title
    }

    fun setToolbarLineViewVisibility(visibility: Int) {
        findViewById<View>(R.id.toolbarLine)?.visibility = visibility
    }

    abstract fun initViews()

    abstract fun init()
}
