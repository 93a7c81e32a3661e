/*
 * Lifecycle points where BaseActivity can end bound streams; only DESTROY exists.
 */
package com.lormevio.rx.rxlife.event;

public enum LifecycleEvent {
    DESTROY
}
