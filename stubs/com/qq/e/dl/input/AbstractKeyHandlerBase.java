/* Stand-in for the ad SDK's dynamic-layout code (not the real SDK): only the members this project calls. */
package com.qq.e.dl.input;

import com.qq.e.dl.ViewContext;
import com.qq.e.dl.event.KeyEvent;

public abstract class AbstractKeyHandlerBase {

    protected final ViewContext viewContext;

    public AbstractKeyHandlerBase(ViewContext viewContext) {
        this.viewContext = viewContext;
    }

    /**
     * Handles no name itself; subclasses dispatch the names they know.
     */
    protected boolean handleKeyAction(String name, KeyEvent event) {
        return false;
    }
}
