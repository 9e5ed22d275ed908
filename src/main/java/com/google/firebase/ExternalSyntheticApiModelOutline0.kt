/*
 * Each method except noop forwards to one Android platform or Material Components constructor or
 * method on the object passed in, returning its result unchanged. The methods share no state and
 * need no call order. @JvmStatic lets Java code call them directly on the object's class, with no
 * instance.
 */
package com.google.firebase

import android.content.res.loader.ResourcesLoader
import android.view.ViewStructure
import android.view.autofill.AutofillId
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.search.SearchBar
import com.google.android.material.textfield.TextInputLayout
import java.util.Collection
import java.util.Spliterator

object ExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun newResourcesLoader(): ResourcesLoader {
        return ResourcesLoader()
    }

    @JvmStatic
    fun autofillIdOf(layout: TextInputLayout): AutofillId? {
        return layout.getAutofillId()
    }

    @JvmStatic
    fun spliteratorOf(collection: Collection<*>): Spliterator<*>? {
        return collection.spliterator()
    }

    /**
     * The empty body means a call has no effect and returns Unit.
     */
    @JvmStatic
    fun noop() {
    }

    @JvmStatic
    fun setDefaultFocusHighlightEnabled(view: NavigationBarItemView, enabled: Boolean) {
        view.setDefaultFocusHighlightEnabled(enabled)
    }

    /**
     * The four offsets go through in left, top, right, bottom order, matching the SearchBar
     * method's parameters.
     */
    @JvmStatic
    fun setHandwritingBoundsOffsets(bar: SearchBar, left: Float, top: Float, right: Float, bottom: Float) {
        bar.setHandwritingBoundsOffsets(left, top, right, bottom)
    }

    @JvmStatic
    fun setHandwritingDelegatorCallback(bar: SearchBar, callback: Runnable?) {
        // A null callback is passed through as is.
        bar.setHandwritingDelegatorCallback(callback)
    }

    @JvmStatic
    fun provideAutofillStructure(layout: TextInputLayout, structure: ViewStructure, flags: Int) {
        // The structure and flags are passed through unchanged.
        layout.onProvideAutofillStructure(structure, flags)
    }

    @JvmStatic
    fun provideAutofillVirtualStructure(layout: TextInputLayout, structure: ViewStructure, flags: Int) {
        layout.onProvideAutofillVirtualStructure(structure, flags)
    }
}
