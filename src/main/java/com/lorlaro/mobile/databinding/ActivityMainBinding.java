package com.lorlaro.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorlaro.mobile.R;

/**
 * Generated view binding for activity_main.xml
 * Contains references to all views with IDs and provides type-safe access.
 */
public final class ActivityMainBinding implements ViewBinding {
    
    private final LinearLayout rootView;
    
    public final ProgressBar progressBar;
    
    public final WebView web;

    private ActivityMainBinding(LinearLayout rootView, ProgressBar progressBar, WebView web) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.web = web;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate the binding from layout
     * @param inflater LayoutInflater
     * @return Generated ViewBinding
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // Null parent: the root takes no layout params from a container.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate the binding from layout
     * @param inflater LayoutInflater
     * @param parent The parent ViewGroup
     * @param attachToParent Whether to attach to parent
     * @return Generated ViewBinding
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the return value the inflated root for bind; attaching by hand
        // afterwards needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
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
    public static ActivityMainBinding bind(View rootView) {
        // One variable carries the current id so each failure message names the missing view.
        int id;
        
        id = R.id.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
            // Views are checked in order, so only the first missing one is reported.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        
        id = R.id.web;
        WebView web = ViewBindings.findChildViewById(rootView, id);
        if (web == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        
        // The root must itself be a LinearLayout or this cast throws.
        return new ActivityMainBinding((LinearLayout) rootView, progressBar, web);
    }
}
