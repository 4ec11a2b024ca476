// Stand-in for the Tuya hybrid container's JavaScript component, which is not served: only the members this
// tree calls. Implementations have a public constructor taking the HybridContext.
package com.tuya.smart.jsbridge.base.component;

public interface JSComponent {
    /**
     * The name the page reaches the component under.
     */
    String getName();

    /**
     * True for a component added to the web view as a JavaScript object rather than an interface.
     */
    boolean isWrap();

    /**
     * True for a FossilJSComponent, called through hybrid:// URLs.
     */
    boolean isFossil();
}
