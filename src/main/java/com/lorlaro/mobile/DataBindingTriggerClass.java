/*
 * An empty public class that declares no fields or methods.
 */
package com.lorlaro.mobile;

public class DataBindingTriggerClass {
}
