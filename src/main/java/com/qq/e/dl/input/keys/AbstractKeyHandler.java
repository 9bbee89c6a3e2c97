/*
 * Adds six typed callbacks to the key-action dispatch of the base handler. The base class always
 * gets the first chance at an action. Only when it declines does the action name go through a
 * switch of fixed codes. A matching code converts the KeyEvent to text, an int, or a value
 * computed by KeyEventUtil, and passes it to one abstract callback.
 */
package com.qq.e.dl.input.keys;

import com.qq.e.dl.ViewContext;
import com.qq.e.dl.event.KeyEvent;
import com.qq.e.dl.event.KeyEventUtil;
import com.qq.e.dl.input.AbstractKeyHandlerBase;

abstract class AbstractKeyHandler extends AbstractKeyHandlerBase {

    public AbstractKeyHandler(ViewContext viewContext) {
        super(viewContext);
    }

    @Override
    protected boolean handleKeyAction(String name, KeyEvent event) {
        // Codes the base class handles never reach the switch, so a code added here has no effect
        // if the base already claims it.
        boolean handled = super.handleKeyAction(name, event);
        if (!handled) {
            // An unmatched name leaves handled false, so the caller sees the action as unhandled.
            // A null name reaches this switch only when the base returns false, and switching on a
            // null String throws NullPointerException.
            switch (name) {
                case "71":
                    onText(event.toString());
                    handled = true;
                    break;
                case "72":
                    onProgressChanged(event.intValue());
                    handled = true;
                    break;
                case "73":
                    // Conversion is left to KeyEventUtil, whereas the progress, volume and seek
                    // codes read event.intValue() directly.
                    onStateChanged(KeyEventUtil.stateOf(event));
                    handled = true;
                    break;
                case "14":
                    onPositionChanged(KeyEventUtil.positionOf(event));
                    handled = true;
                    break;
                case "75":
                    onVolumeChanged(event.intValue());
                    handled = true;
                    break;
                case "74":
                    onSeekChanged(event.intValue());
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    protected abstract void onText(CharSequence text);

    protected abstract void onProgressChanged(int progress);

    protected abstract void onStateChanged(int state);

    protected abstract void onPositionChanged(int position);

    protected abstract void onVolumeChanged(int volume);

    protected abstract void onSeekChanged(int seek);
}
