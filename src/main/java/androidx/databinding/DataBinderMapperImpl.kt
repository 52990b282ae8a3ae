package androidx.databinding

import android.view.View

import com.dc7.android.R
import com.dc7.android.databinding.ActivityMainBinding

/**
 * The mapper that DataBindingUtil creates by this name; written by hand, as the data binding
 * compiler would generate it, for the one layout that DataBindingUtil inflates.
 */
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.activity_main) ActivityMainBinding(bindingComponent, view) else null

    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
