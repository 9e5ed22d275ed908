package com.lorlaro.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorlaro.mobile.R;

/**
 * Generated view binding for activity_barcode_scanner.xml
 * Contains references to all views with IDs and provides type-safe access.
 */
public final class ActivityBarcodeScannerBinding implements ViewBinding {
    
    private final ConstraintLayout rootView;
    
    public final PreviewView viewFinder;

    private ActivityBarcodeScannerBinding(ConstraintLayout rootView, PreviewView viewFinder) {
        this.rootView = rootView;
        this.viewFinder = viewFinder;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate the binding from layout
     * @param inflater LayoutInflater
     * @return Generated ViewBinding
     */
    public static ActivityBarcodeScannerBinding inflate(LayoutInflater inflater) {
        // No parent, so the root takes no layout params from a container.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate the binding from layout
     * @param inflater LayoutInflater
     * @param parent The parent ViewGroup
     * @param attachToParent Whether to attach to parent
     * @return Generated ViewBinding
     */
    public static ActivityBarcodeScannerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached so the call returns the layout root, not the parent; parent
        // only supplies layout params. With attachToParent true, parent must be non-null.
        View root = inflater.inflate(R.layout.activity_barcode_scanner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind the view to the binding
     * @param rootView The root view
     * @return Generated ViewBinding
     */
    public static ActivityBarcodeScannerBinding bind(View rootView) {
        int id;
        
        id = R.id.viewFinder;
        PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
        if (viewFinder == null) {
            // Fails fast naming the missing id rather than returning a binding with a null view.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        
        // Throws ClassCastException if the layout root is not a ConstraintLayout.
        return new ActivityBarcodeScannerBinding((ConstraintLayout) rootView, viewFinder);
    }
}
