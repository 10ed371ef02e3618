/*
 * Callback that a NumberSpin invokes after each redraw of its numbers.
 */
package com.lannozo.android.gogosports;

public interface SpinUpdate {
   public void update();
}
